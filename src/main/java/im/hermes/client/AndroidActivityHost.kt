package im.hermes.client

import androidx.activity.ComponentActivity

/** Holds the currently attached activity for Android-only APIs. */
object AndroidActivityHost {
    /**
     * Volatile, so a detach made on one thread is seen by readers on other threads.
     */
    @Volatile
    private var activityRef: ComponentActivity? = null

    fun attach(activity: ComponentActivity) {
        activityRef = activity
    }

    fun detach() {
        activityRef = null
    }

    /**
     * This is null before attach and after detach, and callers must handle both.
     */
    fun activityOrNull(): ComponentActivity? = activityRef
}
