// Host stand-in: what Android's platform has and the JVM under Robolectric lacks, installed where a device would have it.
package host

import java.net.HttpURLConnection

object HostPlatform {
    /**
     * Android's HttpURLConnection sends PATCH; the JVM's refuses any method outside its fixed list,
     * and the ktor Android engine runs on the JVM's here. PATCH takes the unused TRACE slot.
     * Needs `--add-opens java.base/java.net=ALL-UNNAMED`.
     */
    fun install() {
        val field = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST") val methods = field.get(null) as Array<String>
        if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
    }
}
