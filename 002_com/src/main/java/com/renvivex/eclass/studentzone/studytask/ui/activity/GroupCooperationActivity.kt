/*
 * Shows a student's group-cooperation report for one study task: the toolbar title and subject
 * subtitle, the teacher's evaluation face, time used, the first member's contribution and a web
 * page loaded from the group's course resource. onCreate reads the task settings from the launch
 * intent, sets up the views and subscribes to StudyTaskDetailViewModel streams before asking it
 * for the group report. The first group report's courseId starts a resource load, and the URL that
 * comes back is loaded into the EnWebView. Requests from the web page reach the listener, are
 * posted to a Handler, and toggle full screen. The task detail is reloaded on each resume and
 * fills the side bar inside a drawer that is opened from showGroupMessage.
 */
package com.renvivex.eclass.studentzone.studytask.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.select
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.ui.listener.ENJSCallListener
import com.renvivex.eclass.studentzone.studytask.ui.widget.EnowSideBar
import com.renvivex.eclass.studentzone.studytask.ui.widget.StudyTaskGuidanceDialogView
import com.renvivex.eclass.studentzone.studytask.ui.widget.en.EnWebView
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.studytask.vo.cooperation.EnowRequestBean
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO
import com.renvivex.eclass.studentzone.utils.SubjectHelper

class GroupCooperationActivity : StudentBaseActivity() {

    companion object {

        private val subjectIds = arrayListOf(1,2,5,6,3,7,8,11)

        /**
         * The extra keys written here are the ones onCreate reads back, so a key changed in one
         * place must be changed in the other.
         */
        fun start(context: Context, taskId: String, taskName: String,
                  subjectId: Int, isPaper: Boolean, taskDifficulty: String, releaseType: String){
            context.startActivity(Intent(context, GroupCooperationActivity::class.java)
                    .putExtra("extra_study_task_id", taskId)
                    .putExtra("extra_study_task_name", taskName)
                    .putExtra("extra_study_subject_id", subjectId)
                    .putExtra("extra_study_paper_type", isPaper)
                    .putExtra("extra_study_task_difficulty", taskDifficulty)
                    .putExtra("extra_study_release_type", releaseType))
        }
    }

    private val studyTaskDetailViewModel by viewModelDelegate(StudyTaskDetailViewModel::class)
    private val taskViewModel by viewModelDelegate(StudyTaskViewModel::class)
    private var isPaperType: Boolean = false
    private var releaseType: String? = null
    /**
     * A typed array indexed by subject id; it must be obtained before updateOverviewBackground
     * indexes into it.
     */
    private lateinit var subjectOverviewBgResIds : TypedArray
    private var subjectId: Int = -1
    private lateinit var subjectNameList: List<String>
    private lateinit var taskId : String
    private lateinit var drawerLayout: DrawerLayout    //抽屉
    /**
     * Starts false, so the first toggle request from the page enters full screen.
     */
    private var isFullscreen: Boolean = false
    private var taskName: String? = null
    private var taskDifficulty: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both lookups must run before updateSubtitle and updateOverviewBackground, which index
        // into them.
        subjectOverviewBgResIds = resources.obtainTypedArray(R.array.study_task_subject_overview_bg)
        subjectNameList = SubjectHelper.getSubjectNames()
        setContentView(R.layout.activity_group_cooperation)
        initDrawer()
        // The non-null assertion makes a launch without a task id throw at once rather than later.
        taskId = intent?.getStringExtra("extra_study_task_id")!!
        isPaperType = intent?.getBooleanExtra("extra_study_paper_type", false) ?: false
        releaseType = intent?.getStringExtra("extra_study_release_type")
        taskName = intent?.getStringExtra("extra_study_task_name")
        taskDifficulty = intent?.getStringExtra("extra_study_task_difficulty")
        // Defaults to -1 when the extra is absent; both update methods below treat -1 as having no
        // subject.
        val subjectId = intent?.getIntExtra("extra_study_subject_id", -1)!!
        //根据学科id更新背景及副标题
        updateSubtitle(subjectId)
        updateOverviewBackground(subjectId)
        // The root is laid out behind the status bar (set below), so the toolbar is pushed down by
        // the status bar height.
        findViewById<RelativeLayout>(R.id.study_task_toolbar).setPadding(0, SystemUtil.getStatusBarHeight(this),0,0)
        val frame_bg = findViewById<FrameLayout>(R.id.frameLayoutRoot)
        frame_bg.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        findViewById<TextView>(R.id.textViewToolbarTitle).text =
                intent?.getStringExtra("extra_study_task_name")!!
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.textViewToolbarGuidance).setOnClickListener {
            // Inside run, this is the dialog, which the guidance view receives. Its content is set
            // after show(), once the dialog has installed its own layout, so this view replaces
            // it.
            AlertDialog.Builder(this, R.style.CustomDialog).create().run {
                show()
                setContentView(StudyTaskGuidanceDialogView(taskId, this).apply {
                    bindContent(taskName, taskDifficulty)
                })
            }
        }

        // The subscriptions are set up before loadTaskDetail requests the group report.
        studyTaskDetailViewModel.refreshSchoolBasedIP()
        subscribeData()
        loadTaskDetail()
        bindScriptListener()
    }

    /**
     * 给WebView绑定 H5交互的回调
     */
    private fun bindScriptListener() {
        // With the safe call, a layout without this web view leaves the listener unattached.
        findViewById<EnWebView>(R.id.document_preview)?.setScriptListener(enowJSCallListener)
    }

    //H5交互的监听回调
    private val enowJSCallListener = object : ENJSCallListener {
        // The request is posted to handler, so it is handled on the thread handler was built on,
        // which is the one that created the activity.
        override fun onRequest(obj: EnowRequestBean?) {
            val message = Message()
            message.obj = obj
            handler.sendMessage(message)
        }
    }

    /**
     * 初始化侧滑组件
     */
    private fun initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout.setFitsSystemWindows(false)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {

            }
            override fun onDrawerClosed(view: View) {

            }
        })
    }

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // A message whose obj is not an EnowRequestBean makes this cast throw; request types
            // other than the one below are ignored.
            val request: EnowRequestBean = msg.obj as EnowRequestBean
            when (request.type) {
                "teamwork.toggleFullscreen" -> {
                    // For example, isFullscreen false gives enterFullscreen and then true; the
                    // next request calls exitFullscreen and sets it back to false. The flag flips
                    // even when the web view is not found.
                    val willFullscreen = !isFullscreen
                    if (willFullscreen) {
                        findViewById<EnWebView>(R.id.document_preview)?.enterFullscreen()
                    } else {
                        findViewById<EnWebView>(R.id.document_preview)?.exitFullscreen()
                    }
                    isFullscreen = willFullscreen
                }
            }
        }
    }

    private fun updateSubtitle(subjectId: Int) {
        // An id outside the name list hides the subtitle; with five names, id 5 is hidden and id 2
        // shows subjectNameList[2] unless it is blank. The group name from the report later
        // replaces this text but does not change visibility.
        if(subjectId < 0 || subjectNameList.size <= subjectId) {
            findViewById<TextView>(R.id.textViewSubTitle).visibility = View.GONE
        } else {
            val sub = subjectNameList[subjectId]
            if(sub.isNotBlank()) {
                findViewById<TextView>(R.id.textViewSubTitle).text = sub
                findViewById<TextView>(R.id.textViewSubTitle).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.textViewSubTitle).visibility = View.GONE
            }
        }
    }

    private fun loadTaskDetail() {
        studyTaskDetailViewModel.loadGroupReport(taskId)
    }

    private fun showEvaluateLevel(level: String) {
        // Only "1", "2" and "3" change the views; any other level leaves the face and text as they
        // are.
        when(level) {
            "1" -> {
                findViewById<ImageView>(R.id.teacher_evaluate_iv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.evaluate_tv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.teacher_evaluate_iv).setImageResource(R.mipmap.ic_face_excellent_bee)
                findViewById<TextView>(R.id.evaluate_tv).text = resources.getString(R.string.very_perfect)
            }

            "2" -> {
                findViewById<ImageView>(R.id.teacher_evaluate_iv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.evaluate_tv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.teacher_evaluate_iv).setImageResource(R.mipmap.ic_face_well_bee)
                findViewById<TextView>(R.id.evaluate_tv).text = resources.getString(R.string.more_general)
            }

            "3" -> {
                findViewById<ImageView>(R.id.teacher_evaluate_iv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.evaluate_tv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.teacher_evaluate_iv).setImageResource(R.mipmap.ic_face_ordinary_bee)
                findViewById<TextView>(R.id.evaluate_tv).text = resources.getString(R.string.not_ideal)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, the first one included; the distinct filter in subscribeData drops
        // detail that hashes the same as last time.
        studyTaskDetailViewModel.loadStudyTaskDetail(taskId)
        findViewById<EnWebView>(R.id.document_preview)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<EnWebView>(R.id.document_preview)?.onPause()
    }

    private fun subscribeData() {
        // Only detail for this activity's task passes, and the side bar is rebound only when the
        // detail's hashCode changes.
        studyTaskDetailViewModel.observeStudyTaskDetailLoaded(this)
                .filter { it.taskId == taskId }
                .distinctUntilChanged(StudyTaskVO::hashCode)
                .subscribeBy({ studyTaskDetail ->
                    studyTaskDetail?.let { updateSideBar(it) }
                })
        // Any status other than LOADING removes the loading overlay.
        studyTaskDetailViewModel.observeStudyTaskDetailStatus(this).subscribeBy({ status ->
            val content= findViewById<FrameLayout>(R.id.frameLayoutRoot)
            if(status == RepositoryData.Status.LOADING) {
                content.addLoadingView()
            } else {
                content.removeLoadingView()
            }
        })
        // The error text "network_error" maps to true and anything else to false; select turns the
        // boolean into one of the two message ids for the toast.
        studyTaskDetailViewModel.observeStudyTaskDetailError(this)
                .map { it == "network_error" }
                .map { it.select(R.string.network_error, R.string.load_error) }
                .subscribeBy({ Toast.makeText(this, it, Toast.LENGTH_SHORT).show() })
        studyTaskDetailViewModel.observeGroupReportDetail(this).subscribeBy({ bean ->
            if (bean.groupTaskList.isNotEmpty()) {
                bean.groupTaskList.forEach {
                    it.contributionList?.forEach {

                    }
                }

                // Only the first group task is shown; an empty list leaves the screen unchanged.
                val report = bean.groupTaskList[0]

                report.courseId?.let {
                    // The resource loaded for this courseId comes back through
                    // observeGroupReportEnRes below.
                    studyTaskDetailViewModel.loadGroupEnResource(it)
                }
                report.assessLeve?.let {
                    showEvaluateLevel(it)
                }
                report.groupName?.let {
                    findViewById<TextView>(R.id.textViewSubTitle).text = it
                }
                // usedTime is shown as a count of seconds, formatted by updateTimeView.
                report.usedTime?.let { updateTimeView(it.toInt()) }
                report.contributionList?.let {
                    if (it.isNotEmpty()) {
                        findViewById<TextView>(R.id.contribution_tv).text = it[0].contribution.toString()
                    }
                }
            }
        })
        // Each resource URL emitted replaces the page in the web view.
        studyTaskDetailViewModel.observeGroupReportEnRes(this).subscribeBy({url->
            findViewById<EnWebView>(R.id.document_preview).loadUrl(url)
        })
    }

    /**
     * 时间组件的UI刷新
     */
    private fun updateTimeView(usedTime: Int) {
        // Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
        val min = usedTime / 60
        val sec = usedTime % 60
        val minStr = String.format("%02d", min)
        val secStr = String.format(":%02d", sec)
        findViewById<TextView>(R.id.time_tv).text = minStr.plus(secStr)
    }

    /**
     * 更新右侧侧边栏信息
     */
    private fun updateSideBar(report: StudyTaskVO) {
        // Called from the detail subscription, so the side bar shows the latest task detail
        // together with both view models.
        findViewById<EnowSideBar>(R.id.enow_sidebar).bind(1, report, studyTaskDetailViewModel, taskViewModel)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun updateOverviewBackground(subjectId: Int) {
        if(subjectId != -1) {
            // An id past the array's end uses the shared fallback background; with eight entries,
            // id 8 falls back and id 3 uses entry 3. getResourceId returns 0 for an entry that is
            // not a resource.
            val bgId = if(subjectId > subjectOverviewBgResIds.length() - 1) {
                R.drawable.bg_study_task_overview_other
            } else {
                subjectOverviewBgResIds.getResourceId(subjectId, 0)
            }
            findViewById<ImageView>(R.id.study_task_overview).setBackgroundResource(bgId)
        }
    }

    /**
     * 展开侧滑组件
     */
    fun showGroupMessage(view: View) {
        // The drawer is locked closed against swipes, but opening it from code still works.
        drawerLayout.openDrawer(findViewById<EnowSideBar>(R.id.enow_sidebar))
    }

    override fun onStop() {
        super.onStop()
        // The drawer is closed on stop, so the activity comes back with the side bar hidden; this
        // assumes the side bar sits on the end edge.
        drawerLayout.closeDrawer(Gravity.END)
    }
}
