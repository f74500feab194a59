package mraid

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import lifecycle.ActivityLifecycleAdapter

open class MraidIntentLauncher(
    private val context: Context
) {

    open fun openUri(
        uri: String,
        name: ComponentName?,
        listener: LaunchListener
    ) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // verify if there is an application installed that can handle it
        val query = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // Nothing is started and no listener call is made when no activity resolves the intent.
        if (query.size > 0) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
            context.startActivity(intent)
            listener.onLaunched()

            // Without a component name, onReturned is never delivered.
            name?.let { app ->
                // Add activity resume callback
                (context.applicationContext as Application).let {
                    it.registerActivityLifecycleCallbacks(ActivityResumeWatcher(it, app, listener))
                }
            }
        }
    }

    /**
     * This class will trigger the calling of its listener once the corresponding activity on top of stack has resumed
     */
    private class ActivityResumeWatcher(private val application: Application, private val trackedActivity: ComponentName, private var listener: LaunchListener?): ActivityLifecycleAdapter() {
        override fun onActivityResumed(activity: Activity) {
            // Only a resume of the tracked component counts as a return.
            if (trackedActivity != activity.componentName) return

            // Clearing the listener after the first match makes onReturned fire at most once per
            // launch.
            listener?.let {
                it.onReturned()
                application.unregisterActivityLifecycleCallbacks(this)
                listener = null
            }
        }
    }
}
