/*
 * Connects the shared call, link and task hooks to Android, taking the context from HermesApp and
 * doing nothing, or returning false, when it is absent.
 */
package im.hermes.client

import im.hermes.client.call.CallLifecycleService

fun registerTaskRemovedHook(callback: () -> Unit) {
    // Only one hook is kept, so a later registration replaces the earlier callback.
    HermesApp.onTaskRemoved = callback
}

fun setCallLifecycleActive(active: Boolean) {
    if (active) startCallLifecycleAndroid() else stopCallLifecycleAndroid()
}

fun startCallLifecycleAndroid() {
    val ctx = HermesApp.appContext ?: return
    CallLifecycleService.start(ctx)
}

fun stopCallLifecycleAndroid() {
    val ctx = HermesApp.appContext ?: return
    CallLifecycleService.stop(ctx)
}

fun openUrlExternally(url: String): Boolean {
    val ctx = HermesApp.appContext ?: return false
    return try {
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
        // A non-activity context cannot start an activity unless this flag is set.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
        true
    } catch (t: Throwable) {
        false // no browser/app can handle the link, or startActivity refused
    }
}

fun minimizeApp() {
    val activity = AndroidActivityHost.activityOrNull()
    // The live activity is preferred so the fallback below can move its task back; otherwise the
    // app context is used.
    val ctx = activity ?: HermesApp.appContext ?: return
    val home = android.content.Intent(android.content.Intent.ACTION_MAIN).apply {
        addCategory(android.content.Intent.CATEGORY_HOME)
        flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
    }
    try {
        ctx.startActivity(home)
    } catch (t: Throwable) {
        activity?.moveTaskToBack(true) // fallback: send this task behind
    }
}
