/*
 * Turns package-prefixed broadcast actions into navigation. Most handlers first try
 * moveTaskToFrontIfRunning and, if no task was moved, start StudentLoadingActivity with a
 * "start_position" index and sometimes a "target_type" naming the screen. openTask instead
 * launches only when the app is not in the foreground. The action strings are built from
 * InitContentProvider's context when the receiver is constructed, so that provider must already
 * have run onCreate. Any exception while handling is printed and dropped.
 */
package com.renvivex.eclass.studentzone.reception

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.renvivex.eclass.studentzone.CommonApplication

class StudentZoneReceiver : BroadcastReceiver() {

    /**
     * Each action is the package name plus a suffix, so package a.b gives a.b.OPEN_TASK, and only
     * broadcasts carrying this app's own prefix match.
     */
    private val openTaskAction = InitContentProvider.getAppContext().packageName + ".OPEN_TASK" // 任务中心
    private val openCollectionAction = InitContentProvider.getAppContext().packageName + ".OPEN_COLLECTION" // 收藏课件
    private val openLearningAction = InitContentProvider.getAppContext().packageName + ".OPEN_LEARNING" // 学情分析
    private val openWrongQuestionAction = InitContentProvider.getAppContext().packageName + ".OPEN_WRONG_QUESTION" // 错题本
    private val openLatestEnAction = InitContentProvider.getAppContext().packageName + ".OPEN_LATEST_EN" // 最近上课
    private val moveToFrontAction = InitContentProvider.getAppContext().packageName + ".MOVE_TO_FRONT" // 主页
    private val feedBackAction = InitContentProvider.getAppContext().packageName + ".FEED_BACK" // 用户反馈
    private val profileAction = InitContentProvider.getAppContext().packageName + ".PROFILE" // 个人信息
    private val noticeAction = InitContentProvider.getAppContext().packageName + ".NOTICE" // 消息中心

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        try {
            // Throws ClassCastException if the application is not a CommonApplication; the catch
            // below absorbs it.
            val app = InitContentProvider.getAppContext() as CommonApplication
            // Unlisted actions do nothing; OPEN_WRONG_QUESTION is handled by openMainPage at
            // position 1.
            when (intent.action) {
                openTaskAction -> openTask(intent, app)
                openCollectionAction -> openCollection(app)
                openWrongQuestionAction -> openMainPage(app)
                openLatestEnAction -> openLatestEn(app)
                openLearningAction -> openLearning(app)
                moveToFrontAction -> openHome(app)
                feedBackAction -> openFeedback(app)
                profileAction -> openProfile(app)
                noticeAction -> openNotice(app)
            }
        } catch (e: java.lang.Exception) {
            // A failing class lookup or startActivity ends here, so that broadcast produces no
            // navigation.
            e.printStackTrace()
        }
    }

    /**
     * With no activity filter, the first task whose top activity is from this package is moved
     * while app.level is 0. Otherwise the loading screen opens at position 0.
     */
    private fun openHome(app: CommonApplication) {
        val moved = moveTaskToFrontIfRunning(app, 0, null)
        if (!moved) {
            val intent = createLoadingIntent(app)
            intent.putExtra("start_position", 0)
            app.startActivity(intent)
        }
    }

    private fun openNotice(app: CommonApplication) {
        val moved = moveTaskToFrontIfRunning(app, 3, null)
        if (!moved) {
            val intent = createLoadingIntent(app)
            intent.putExtra(
                "start_position",
                3
            )
            app.startActivity(intent)
        }
    }

    /**
     * The names are alternatives. If app.level is 2, a task's top activity is from this package
     * and hasActivity reports, say, StudentValidPwdActivity, that task is moved and nothing is
     * launched. Otherwise the loading screen opens at position 2 with target_type "profile".
     */
    private fun openProfile(app: CommonApplication) {
        val moved = moveTaskToFrontIfRunning(
            app,
            2,
            listOf("StudentProfileActivity", "StudentValidPwdActivity", "StudentUpdatePwdActivity")
        )
        if (!moved) {
            val intent = createLoadingIntent(app)
            intent.putExtra(
                "start_position",
                2
            )
            intent.putExtra("target_type", "profile")
            app.startActivity(intent)
        }
    }

    private fun openFeedback(app: CommonApplication) {
        val moved = moveTaskToFrontIfRunning(
            app,
            2,
            listOf("FeedbackActivity")
        )
        if (!moved) {
            val intent = createLoadingIntent(app)
            intent.putExtra(
                "start_position",
                2
            )
            intent.putExtra("target_type", "feed_back")
            app.startActivity(intent)
        }
    }

    /**
     * Shares position 2 with the profile, feedback, collection and latest screens but has no
     * activity filter, so any package task at level 2 satisfies it.
     */
    private fun openLearning(app: CommonApplication) {
        val moved = moveTaskToFrontIfRunning(app, 2, null)
        if (!moved) {
            val intent = createLoadingIntent(app)
            intent.putExtra(
                "start_position",
                2
            )
            app.startActivity(intent)
        }
    }

    private fun openLatestEn(app: CommonApplication) {
        val moved = moveTaskToFrontIfRunning(
            app,
            2,
            listOf("RecentCourseWareActivity")
        )
        if (!moved) {
            val intent = createLoadingIntent(app)
            intent.putExtra(
                "start_position",
                2
            )
            intent.putExtra("target_type", "latest_en")
            app.startActivity(intent)
        }
    }

    private fun openMainPage(app: CommonApplication) {
        val moved = moveTaskToFrontIfRunning(app, 1, null)
        if (!moved) {
            val intent = createLoadingIntent(app)
            intent.putExtra(
                "start_position",
                1
            )
            app.startActivity(intent)
        }
    }

    private fun openCollection(app: CommonApplication) {
        val moved = moveTaskToFrontIfRunning(app, 2, listOf("CollectionActivity"))
        if (!moved) {
            val intent = createLoadingIntent(app)
            intent.putExtra("start_position", 2)
            intent.putExtra("target_type", "collection")
            app.startActivity(intent)
        }
    }

    /**
     * When the app is already in front, nothing happens at all, not even a task move. Otherwise
     * the "data" extra is forwarded as is, or null when absent.
     */
    private fun openTask(intent: Intent, app: CommonApplication) {
        val data = intent.getStringExtra("data")
        if (!isAppInForeground(app)) { // APP后台
            val taskIntent = createLoadingIntent(app)
            taskIntent.putExtra(
                "start_position",
                0
            )
            taskIntent.putExtra(
                "target_type",
                "task"
            )
            taskIntent.putExtra("data", data)
            app.startActivity(taskIntent)
        }
    }

    /**
     * The activity class is looked up by name with Class.forName, so a missing class throws
     * ClassNotFoundException into onReceive's catch.
     */
    private fun createLoadingIntent(app: CommonApplication): Intent {
        val intent = Intent()
        intent.component = ComponentName(
            app,
            Class.forName(app.packageName + ".ui.activity.StudentLoadingActivity")
        )
        return intent
    }

    /**
     * 判断应用是否在前台
     */
    private fun isAppInForeground(context: Context): Boolean {
        // Only the app's main process at IMPORTANCE_FOREGROUND counts; other processes of the app,
        // or a lower importance, give false.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = am.runningAppProcesses
        for (processInfo in appProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                processInfo.processName == context.applicationInfo.processName) {
                return true
            }
        }
        return false
    }

    /**
     * Walks appTasks in order and moves the first task that passes the level check and the
     * optional activity filter, returning true only after such a move. Below API 23, no check runs
     * and the result is false.
     */
    private fun moveTaskToFrontIfRunning(
        context: CommonApplication?,
        targetLevel: Int,
        targetActivities: List<String>?
    ): Boolean {
        var isMoveSuccess = false
        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        activityManager?.apply {
            for (task in appTasks) {
                if (task != null) {
                    var isTargetLevel = false
                    var isTargetActivity = false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (task.taskInfo.topActivity != null) {
                            val topActityName = task.taskInfo.topActivity
                            isTargetLevel =
                                (topActityName!!.packageName == context?.packageName) &&
                                    (context?.level == targetLevel)
                            // A null or empty list disables the filter, leaving the level check to
                            // decide.
                            isTargetActivity = targetActivities.isNullOrEmpty()
                            if (!isTargetActivity) {
                                isTargetActivity = false
                                // hasActivity is asked of the application, not of this task, so
                                // the filter result is the same for every task.
                                for (className in targetActivities!!) {
                                    if (context?.hasActivity(className) == true) {
                                        isTargetActivity = true
                                        break
                                    }
                                }
                            }
                            if (isTargetLevel.and(isTargetActivity)) {
                                isMoveSuccess = true
                                task.moveToFront()
                                break
                            }
                        } else {
                            // A task without a top activity stops the search, so later tasks are
                            // never checked.
                            break
                        }
                    }
                }
            }
        }
        return isMoveSuccess
    }

}
