package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.widget.BannerView
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.ui.activity.ReDoErrorQuestionsActivity
import com.renvivex.eclass.studentzone.fragment.BaseFragment
import com.renvivex.eclass.studentzone.repository.model.ErrorExerciseFilter
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.ui.activity.SmartReviewActivity
import com.renvivex.eclass.studentzone.wrongset.ui.widget.ChaptersTreeView
import com.renvivex.eclass.studentzone.wrongset.ui.widget.ErrorQuestionItemView
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsBooksDrawer
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsPagerAdapter
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsPopupWindow
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsRecyclerViewAdapter
import com.renvivex.eclass.studentzone.wrongset.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.ErrorQuestionItemVO
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * 错题本（主界面第二个标签）：错题、已掌握、优等生题库三页，右侧抽屉放教材列表或章节树
 */
class WrongQuestionsFragment : BaseFragment() {

    fun requireView(): View = view ?: throw IllegalStateException("WrongQuestionsFragment has no view")

    companion object {
        private const val PAGE_SIZE = 10
        private const val REQUEST_REDO = 123
    }

    private val questionsViewModel: QuestionsViewModel by viewModelDelegate(QuestionsViewModel::class)

    val booksDrawer: QuestionsBooksDrawer by lazy { QuestionsBooksDrawer(requireActivity()) }
    var wrongChaptersTree: ChaptersTreeView? = null
    var masteredChaptersTree: ChaptersTreeView? = null

    val drawerContainer: ViewGroup
        get() = requireActivity().findViewById(R.id.drawer_container)
    val drawerLayout: DrawerLayout?
        @JvmName("currentDrawerLayout") get() = getDrawerLayout()

    private val questionLists = List(3) { ArrayList<ErrorQuestionItemVO>() }
    private val adapters = ArrayList<QuestionsRecyclerViewAdapter>()
    private var pagerAdapter: QuestionsPagerAdapter? = null
    private val reasonClicks = PublishSubject.create<Any>()
    private val superiorTypeClicks = PublishSubject.create<Any>()
    private val currentPage = BehaviorSubject.createDefault(0)
    private val tabNames by lazy {
        listOf(getString(R.string.wrong_questions), getString(R.string.grasped_questions), getString(R.string.superior_questions))
    }

    fun getViewModel(): QuestionsViewModel = questionsViewModel

    /**
     * 当前页签名称，优等生题库筛选打点时作为筛选条件上报
     */
    fun getSuperiorId(): String? = view?.let { tabNames[it.findViewById<ViewPager>(R.id.viewPager).currentItem] }

    override fun createContentView(): View = booksDrawer

    override fun createBannerView(): BannerView = BannerView(requireContext()).apply {
        setTitle(getString(R.string.wrong_questions))
        tabNames.forEach { name ->
            addTab(BannerView.BannerTab(name, object : BannerView.OnBannerTabSelectListener {
                override fun onTabSelected(position: Int, tab: BannerView.BannerTab) {
                    view?.findViewById<ViewPager>(R.id.viewPager)?.currentItem = position
                }
            }))
        }
        setBannerAction(BannerView.Action(getString(R.string.all_subject), 0, R.drawable.ic_arrow_down,
                onClick = BannerActionHandler(this@WrongQuestionsFragment)))
    }

    override fun createBodyView(container: ViewGroup?, savedInstanceState: Bundle?): View {
        val body = LayoutInflater.from(context).inflate(R.layout.fragment_wrong_questions, container, false)
        val statusListener = object : ErrorQuestionItemView.IOnChangeStatusListener {
            override fun onChange(position: Int, questionId: String, questionType: Int, toGraspQuestion: Boolean) {
                ToggleGraspAction(this@WrongQuestionsFragment, questionId, toGraspQuestion, position).invoke()
            }
        }
        val redoListener = object : ErrorQuestionItemView.IOnRedoButtonClickListener {
            override fun onClick(position: Int) {
                val book = questionsViewModel.getSelectedBook()
                ReDoErrorQuestionsActivity.startFromFragment(this@WrongQuestionsFragment, position,
                        questionLists[0].size,
                        ErrorExerciseFilter(questionsViewModel.getBookId(), questionsViewModel.getChapterId(QuestionsViewModel.MODE_WRONG),
                                QuestionsViewModel.MODE_WRONG, questionsViewModel.getTypeId(QuestionsViewModel.MODE_WRONG)),
                        book?.bookName, book?.subjectName, questionLists[0][position].questionType.toString())
            }
        }
        adapters.clear()
        questionLists.forEach { adapters.add(QuestionsRecyclerViewAdapter(requireActivity(), it, statusListener, redoListener)) }
        pagerAdapter = QuestionsPagerAdapter(requireActivity(), adapters)
        body.findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = pagerAdapter
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    getBannerView()?.selectTabWhenReady(position)
                    body.findViewById<View>(R.id.textViewChapters).visibility = if (position < 2) View.VISIBLE else View.GONE
                    body.findViewById<View>(R.id.textViewReasons).visibility = if (position < 2) View.VISIBLE else View.GONE
                    body.findViewById<View>(R.id.textViewSuperiorType).visibility = if (position == 2) View.VISIBLE else View.GONE
                    booksDrawer.setQuestionType(position)
                    currentPage.onNext(position)
                }
            })
        }
        body.findViewById<View>(R.id.textViewChapters).setOnClickListener(TreeButtonClickListener(this))
        body.findViewById<View>(R.id.textViewReasons).setOnClickListener { reasonClicks.onNext(it) }
        body.findViewById<View>(R.id.textViewSuperiorType).setOnClickListener { superiorTypeClicks.onNext(it) }
        body.findViewById<View>(R.id.textViewSmartReview).setOnClickListener {
            startActivity(Intent(context, SmartReviewActivity::class.java)
                    .putExtra("extra_grasped_questions", body.findViewById<ViewPager>(R.id.viewPager).currentItem == 1))
        }
        return body
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wrongChaptersTree = ChaptersTreeView(requireActivity(), QuestionsViewModel.MODE_WRONG).apply {
            setChangeListener { name, _ -> view.findViewById<TextView>(R.id.textViewChapters).text = name }
        }
        masteredChaptersTree = ChaptersTreeView(requireActivity(), QuestionsViewModel.MODE_GRASP).apply {
            setChangeListener { name, _ -> view.findViewById<TextView>(R.id.textViewChapters).text = name }
        }
        booksDrawer.setQuestionType(0)
        booksDrawer.setOnBookChangedListener { getBannerView()?.setBannerActionText(it) }

        observePage(0, questionsViewModel.observeWrongQuestions(this), questionsViewModel.observeNoMoreWrongQuestions(this),
                questionsViewModel.observeWrongQuestionsError(this).map(WrongNetworkErrorPredicate))
        observePage(1, questionsViewModel.observeGraspQuestions(this), questionsViewModel.observeNoMoreGraspQuestions(this),
                questionsViewModel.observeGraspQuestionsError(this).map(GraspNetworkErrorPredicate))
        observePage(2, questionsViewModel.observeSuperiorQuestions(this), questionsViewModel.observeNoMoreSuperiorQuestions(this),
                questionsViewModel.observeSuperiorQuestionsError(this).map(SuperiorNetworkErrorPredicate))

        // 错因、题型筛选：每次点击按当前页和最新列表弹出一次
        reasonClicks.switchMap { click ->
            Observable.combineLatest(currentPage, questionsViewModel.observeWrongReasons(this).map { it.toMutableList() },
                    Observable.just(click), TypeWithReasonsCombiner).take(1)
        }.subscribeBy({ (page, reasons) ->
            showTypes(R.id.textViewReasons, reasons, reasons.firstOrNull { it.uid == questionsViewModel.getTypeId(page) }) {
                ReasonSelectHandler(it, this)
            }
        })
        superiorTypeClicks.switchMap { click ->
            Observable.combineLatest(questionsViewModel.observeQuestionTypes(this).map { it.toMutableList() },
                    Observable.just(click), ReasonsKeeper).take(1)
        }.subscribeBy({ types ->
            showTypes(R.id.textViewSuperiorType, types, types.firstOrNull { it.uid == questionsViewModel.getSuperiorCategoryId() }) {
                SuperiorTypeSelectHandler(it, this)
            }
        })
        questionsViewModel.refreshWrongQuestions()
        questionsViewModel.refreshGraspQuestions()
        questionsViewModel.refreshSuperiorQuestions()
    }

    private fun showTypes(anchorId: Int, types: List<QuestionsVO.Type>, selected: QuestionsVO.Type?,
                          handler: (QuestionsPopupWindow) -> (QuestionsVO.Type) -> Unit) {
        val popup = QuestionsPopupWindow(requireContext())
        popup.setSelectedType(selected)
        popup.populateTypes(types)
        popup.setListener(handler(popup))
        popup.showAsDropDownCentered(requireView().findViewById(anchorId), 0)
    }

    /**
     * 一页的题目：第 n 页（每页 10 题）替换列表中从 n*10 起的部分，第 0 页即整表刷新
     */
    private fun observePage(index: Int, questions: Observable<QuestionsVO.Entity>, noMore: Observable<Boolean>, networkError: Observable<Boolean>) {
        questions.subscribeBy({ entity ->
            val list = questionLists[index]
            list.subList(Math.min(entity.page * PAGE_SIZE, list.size), list.size).clear()
            list.addAll(entity.items.map { it.itemVO })
            adapters[index].notifyDataSetChanged()
            pagerAdapter?.getRefreshLayout(index)?.run {
                finishRefresh()
                finishLoadMore()
            }
            pagerAdapter?.getErrorTipsView(index)?.run {
                setTips(getString(R.string.no_wrong_questions))
                setReloadVisibility(View.GONE)
                visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }
        })
        noMore.subscribeBy({ adapters[index].setLoadMoreEnabled(!it) })
        networkError.subscribeBy({ isNetworkError ->
            pagerAdapter?.getRefreshLayout(index)?.run {
                finishRefresh()
                finishLoadMore()
            }
            pagerAdapter?.getErrorTipsView(index)?.run {
                setTips(getString(if (isNetworkError) R.string.network_error else R.string.server_error))
                setReloadVisibility(View.VISIBLE)
                visibility = View.VISIBLE
            }
        })
    }

    /**
     * 题目掌握状态改变后：重新加载该题所在页，并刷新另一份列表
     */
    fun onGraspChanged(toGraspQuestion: Boolean, page: Int) {
        if (toGraspQuestion) {
            questionsViewModel.loadWrongQuestionsPage(page)
            questionsViewModel.refreshGraspQuestions()
        } else {
            questionsViewModel.loadGraspQuestionsPage(page)
            questionsViewModel.refreshWrongQuestions()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_REDO && resultCode == Activity.RESULT_OK) {
            val graspedIndex = data?.getIntExtra(ReDoErrorQuestionsActivity.MIN_GRASPED_INDEX, -1) ?: -1
            if (graspedIndex >= 0) {
                ActivityResultGraspAction(graspedIndex, this).invoke()
            } else {
                questionsViewModel.loadWrongQuestionsPage(0)
            }
        }
    }
}
