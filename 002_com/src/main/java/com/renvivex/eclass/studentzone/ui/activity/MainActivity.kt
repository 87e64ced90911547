/*
 * Hosts the student app's main screen, a navigation bar with four tabs whose fragments come from
 * FragmentFactory and are swapped in one container by hiding and showing rather than replacing.
 * onCreate builds the tabs, wires selection to switchFragment plus event tracking, and then routes
 * the launch intent through handleIntent, which onNewIntent reuses for later intents. The
 * notification tab's badge follows the "notification_badge" shared preference: it is read once at
 * start and then kept in sync by a change listener registered at the end of onCreate and
 * unregistered in onDestroy. StudentApplication.level mirrors the selected tab index and is reset
 * to 0 on destroy.
 */
package com.renvivex.eclass.studentzone.ui.activity

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.DrawerLayout
import android.view.Gravity

import com.google.gson.Gson
import com.renvivex.eclass.client.activity.EmptyActivity
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.activity.BaseMainActivity
import com.renvivex.eclass.studentzone.base.widget.NavigationView
import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.fragment.BaseFragment
import com.renvivex.eclass.studentzone.repository.model.TaskInfo
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.ui.fragment.FragmentFactory

import me.jessyan.autosize.AutoSizeCompat

class MainActivity : BaseMainActivity() {

    private var currentFragment: Fragment? = null
    /**
     * Fires for every preference change, but only the badge key acts: it updates item 3's badge
     * and broadcasts the new visibility as a boolean extra.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
        if (key == "notification_badge") {
            val visible = SharedPreferencesUtil.getBoolean(key, false)
            val item = navigationView.getItem(3)
            item?.getItemView()?.setBadgeVisible(visible)
            sendBroadcast(Intent("com.renvivex.eclass.studentzone.MESSAGE_RECEIVE").apply {
                putExtra("key_message_receive", visible)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A count above 1 means another instance is alive, so this one finishes before any setup,
        // listener registration included.
        val activityCount = StudentApplication.getInstance().countActivityInstances(this)
        if (activityCount > 1) {
            finish()
            return
        }
        // Drops fragments the manager restored from saved state, so the container only holds
        // fragments that switchFragment adds later.
        supportFragmentManager.fragments.forEach { fragment ->
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        initLayout()
        with(drawerLayout) {
            fitsSystemWindows = false
        }
        // With fitsSystemWindows off, the drawer content is padded by the status bar height so
        // that it starts below the bar.
        drawerContent.setPadding(
            0, SystemUtil.getStatusBarHeight(this), 0, 0
        )
        navigationView.setItemTextSize(resources.getDimension(R.dimen.text_small))
        navigationView.setItemHeight(resources.getDimensionPixelSize(R.dimen.navigation_item_height))
        navigationView.setItemTextColorStateList(
            ResourcesCompat.getColorStateList(
                resources,
                R.color.navigation_item_text_color,
                null
            )
        )
        // Items are added in this order, so positions 0 to 3 are the indexes used by the selection
        // callbacks, FragmentFactory, mTitles and the badge code that targets item 3.
        navigationView.addItem(
            navigationView.createItem()
                .setIconResource(R.drawable.navigation_item_study_task_ic)
                .setTextResource(R.string.study_task)
        )
        navigationView.addItem(
            navigationView.createItem()
                .setIconResource(R.drawable.navigation_item_mistake_collection_ic)
                .setTextResource(R.string.mistake_collection)
        )
        navigationView.addItem(
            navigationView.createItem()
                .setIconResource(R.drawable.navigation_item_my_zone_ic)
                .setTextResource(R.string.my_zone)
        )
        navigationView.addItem(
            navigationView.createItem()
                .setIconResource(R.drawable.navigation_item_notification_ic)
                .setTextResource(R.string.notification)
        )
        // Tab titles in the same order as the items, sent as the tabEntry property when a tab
        // change is tracked.
        val mTitles = ArrayList<String>()
        mTitles.add(getString(R.string.study_task))
        mTitles.add(getString(R.string.mistake_collection))
        mTitles.add(getString(R.string.my_zone))
        mTitles.add(getString(R.string.notification))
        navigationView.setOnItemSelectedListener(object : NavigationView.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: NavigationView.Item) {
                // For example, selecting index 1 shows factory fragment 1, sets level to 1 and
                // tracks "change_tab" with the mistake collection title; index 3 additionally
                // tracks a notification click.
                switchFragment(FragmentFactory.getInstance().getFragment(index))
                StudentApplication.getInstance().level = index
                val props = mapOf(FridayConstants.FridayEventProps.tabEntry to mTitles[index])
                FridayUtil.trackEventWithProps("change_tab", props)
                if (3 == index) {
                    FridayUtil.trackEventWithProp(
                        "click_notification",
                        FridayConstants.FridayEventProps.notificationEntry, getString(R.string.friday_property_app)
                    )
                }
            }
        })
        navigationView.setOnItemDoubleClickListener(object :
            NavigationView.OnItemDoubleClickListener {
            override fun onItemDoubleClick(
                index: Int,
                item: NavigationView.Item
            ) {
                // A double-tap re-runs onBodyReady on that tab's fragment only once its view
                // exists; the cast requires every factory fragment to be a BaseFragment.
                val fragment = FragmentFactory.getInstance().getFragment(index)
                val base = fragment as BaseFragment
                if (base.view != null) {
                    base.onBodyReady()
                }
                if (index == 2) {
                    FridayUtil.trackEvent("click_wroquestion")
                }
            }
        })
        // Sets the initial badge state; later changes arrive through preferenceListener.
        val visible = SharedPreferencesUtil.getBoolean("notification_badge", false)
        navigationView.getItem(3)?.getItemView()?.setBadgeVisible(visible)
        with(drawerLayout) {
            isFocusableInTouchMode = false
        }
        // Swipes cannot open the drawer; onBackPressed still closes it if code has opened it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        Router.studyTask?.openTaskList(this)
        Router.exercise?.init(StudentApplication.getInstance(), this)
        // Runs after the items exist, so start_position can select one of them.
        handleIntent(intent)
        Router.notification?.run {
            // When the unread query reports true and the notification fragment has already been
            // created, the badge is cleared and its preference key is removed.
            queryUnread(this@MainActivity) { result ->
                if (result && FragmentFactory.getInstance().hasFragment(3)) {
                    navigationView.getItem(3)?.getItemView()?.setBadgeVisible(false)
                    SharedPreferencesUtil.remove("notification_badge")
                }
            }

        }
        startActivity(Intent(this, EmptyActivity::class.java))
        SharedPreferencesUtil.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // enabled is a one-shot flag: the first resume that sees it clears it and jumps back to
        // the first tab.
        if (StudentApplication.getInstance().enabled) {
            StudentApplication.getInstance().enabled = false
            navigationView.selectItem(0)
        }
    }

    private fun handleIntent(intent: Intent?) {
        // A null intent or a missing extra gives 0, so the first tab is selected; only a negative
        // start_position leaves the current selection alone.
        val position = intent?.getIntExtra("start_position", 0) ?: 0
        if (position >= 0) {
            navigationView.selectItem(position)
        }
        // target_type then opens a further screen on top of the selected tab; a missing or unknown
        // value opens nothing.
        when (intent?.getStringExtra("target_type")) {
            "latest_en" -> {
                Router.myZone?.openHomework(this)
            }
            "learning_status" -> {
                Router.myZone?.openMyZone(this)
            }
            "collection" -> {
                Router.myZone?.openCollection(this)
            }
            "feed_back" -> {
                Router.myZone?.openErrorBook(this)
            }
            "profile" -> {
                Router.myZone?.openSettings(this)
            }
            "task" -> {
                val taskJson = intent?.getStringExtra("data")
                taskJson?.run {
                    // The data extra must be TaskInfo JSON. A parse failure is printed and
                    // ignored, a blank taskId opens nothing, and null task or subject names are
                    // passed as empty strings.
                    try {
                        val taskInfo: TaskInfo = Gson().fromJson(taskJson, TaskInfo::class.java)
                        if (taskInfo.taskId.isNotBlank()) {
                            Router.studyTask?.let {
                                it.startTaskDetailActivity(
                                    this@MainActivity,
                                    taskClassId = taskInfo.taskId,
                                    title = taskInfo.taskName ?: "",
                                    subjectName = taskInfo.subjectName ?: ""
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener, resets the shared tab index and clears the factory's fragments
        // so that a later instance starts again from tab 0.
        SharedPreferencesUtil.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        StudentApplication.getInstance().level = 0
        FragmentFactory.getInstance().clear()
    }

    override fun onBackPressed() {
        // An open end drawer takes the back press first; only when it is already closed does back
        // reach the activity.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END)
            return
        }
        super.onBackPressed()
    }

    override fun getResources(): Resources {
        // Density adaptation is reapplied on every resources lookup, so any dimension read through
        // this activity uses the adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        return super.getResources()
    }

    private fun switchFragment(fragment: Fragment?) {
        // A null fragment or the current one is ignored, so reselecting the shown tab runs no
        // transaction.
        if (fragment == null || currentFragment == fragment) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // The previous fragment is hidden rather than removed, which keeps its view and state; a
        // fragment shown before is simply shown again, while a new one is added to the container.
        if (currentFragment != null) {
            transaction.hide(currentFragment!!)
        }
        if (fragment.isAdded) {
            // commitAllowingStateLoss lets a switch go through without throwing even when the
            // activity's state has already been saved, as can happen for a tab selected from
            // onNewIntent.
            transaction.show(fragment).commitAllowingStateLoss()
        } else {
            transaction.add(R.id.container, fragment).commitAllowingStateLoss()
        }
        currentFragment = fragment
    }
}
