package cn.dallator.app.utils

import android.app.Activity

/**
 * Stack of the app's live activities, oldest first. BaseActivity adds each screen once it is set
 * up and removes it in onDestroy; activities outside BaseActivity register themselves the same
 * way. Calls may come from any thread (push callbacks), so the list is guarded.
 */
object ActivityManager {

    private val activities = ArrayList<Activity>()

    /** Adds the activity on top of the stack (once). */
    fun create(activity: Activity) {
        synchronized(activities) {
            if (!activities.contains(activity)) {
                activities.add(activity)
            }
        }
    }

    /**
     * Removes the activity from the stack and finishes it if it is still running. Called from
     * onDestroy as well, where it only removes it.
     */
    fun finishActivity(activity: Activity) {
        synchronized(activities) {
            activities.remove(activity)
        }
        finishIfRunning(activity)
    }

    /**
     * Finishes every tracked activity whose class has this name, e.g. older copies of a screen
     * that is opened again. The calling activity is not tracked yet while it sets itself up, so
     * only the older copies close.
     */
    fun finishActivityByClassName(className: String) {
        val matches = synchronized(activities) {
            val found = activities.filter { it.javaClass.name == className }
            activities.removeAll(found)
            found
        }
        matches.forEach { finishIfRunning(it) }
    }

    /** Finishes every tracked activity, newest first, and empties the stack. */
    fun finishAll() {
        val all = synchronized(activities) {
            val copy = ArrayList(activities)
            activities.clear()
            copy
        }
        all.asReversed().forEach { finishIfRunning(it) }
    }

    /**
     * The most recently added activity, used to start screens from outside any activity (push).
     * Throws NoSuchElementException when no activity is alive.
     */
    fun last(): Activity {
        synchronized(activities) {
            return activities.last()
        }
    }

    private fun finishIfRunning(activity: Activity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.finish()
        }
    }
}
