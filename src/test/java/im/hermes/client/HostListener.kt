package im.hermes.client

import host.HostPlatform
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/** Installs the host stand-ins before any test runs (set as a surefire listener in pom.xml). */
class HostListener : RunListener() {
    override fun testRunStarted(description: Description?) = HostPlatform.install()
}
