/*
 * Shows the knowledge card for one KnowledgeVO that `start` passes in as an intent extra. onCreate
 * records the start time, hides the navigation bar in sticky immersive mode, reads the extras and
 * asks KnowledgesCardsModel for the card by the knowledge's uid. When a card arrives, a
 * structure-chart entry may be put at the front of its detail list, and the detail titles are
 * collected into detailTitles. showCardDetails then gives the titles to KnowledgeDisplayView and
 * the chosen detail to KnowledgeCardView. onDestroy reports how many seconds the screen was shown
 * through FridayUtil.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.KnowledgeCardView
import com.renvivex.eclass.studentzone.exercise.ui.widget.KnowledgeDisplayView
import com.renvivex.eclass.studentzone.exercise.viewmodel.KnowledgesCardsModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.KnowledgeVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.KnowledgeDetial
import com.renvivex.eclass.studentzone.repository.model.KnowledgesCard

class KnowledgeCardActivity: FragmentActivity() {
    companion object {
        private const val KEY_KNOWLEDGE = "KEY_KNOWLEDGE"
        private const val KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX"

        /**
         * readIntentExtras reads the knowledge back with getSerializableExtra and casts it to
         * KnowledgeVO, so this extra must hold that type.
         */
        fun start(context: Context, knowledge: KnowledgeVO){
            val intent = Intent(context, KnowledgeCardActivity::class.java)
            intent.putExtra(KEY_KNOWLEDGE, knowledge)
            context.startActivity(intent)
        }
    }

    /**
     * Stays null when the extra is absent; then loadCard requests nothing and onDestroy sends no
     * event.
     */
    private var knowledge: KnowledgeVO? = null
    private var currentIndex = 0
    private var card: KnowledgesCard? = null
    /**
     * Wall-clock millis taken in onCreate; onDestroy divides the elapsed time by 1000 with integer
     * division, so 95,400 ms is reported as 95.
     */
    private var startTime: Long = 0

    private var titles:MutableList<String> = mutableListOf()
    /**
     * Holds the titles in the same order as card.detail, so a position clicked in the display view
     * indexes card.detail directly.
     */
    private var detailTitles: MutableList<String> = mutableListOf()

    private val zoneViewModel: KnowledgesCardsModel by viewModelDelegate(KnowledgesCardsModel::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTime = System.currentTimeMillis()
        window.let {
            // ORs the new flags into the current bits so that existing visibility flags are kept.
            it.attributes.systemUiVisibility = (
                            it.attributes.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or    // 隐藏虚拟按键
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY      // 沉浸式粘性模式
            )
        }
        setContentView(R.layout.activity_knowledge_card)

        // Must run before loadCard, which needs knowledge to get the uid.
        readIntentExtras()

        loadCard()

        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }

    }

    override fun onDestroy() {
        val user = UserRepository.getCurrentUserInfo()
        // The event is sent only when both the user id and the knowledge uid are non-null;
        // otherwise nothing is tracked.
        user?.id?.let { id ->
            knowledge?.uid?.let { uid ->
                val props = mapOf(
                        FridayConstants.FridayPropsKey.studentId to id,
                        FridayConstants.FridayEventProps.questionId to uid,
                        FridayConstants.FridayPropsKey.knowledgePoin to knowledge!!.knowledge,
                        FridayConstants.FridayPropsKey.knowledgeDuration
                        to (System.currentTimeMillis() - startTime)/1000
                )
                FridayUtil.trackEventWithProps(
                        "click_knowledge_card_pad",
                        props
                )
            }
        }

        super.onDestroy()
    }

    private fun loadCard(){
        knowledge?.uid?.let { uid ->
            zoneViewModel.getKnowledgesCards(uid).observe(this, Observer {
                it?.let {
                    var cardList = it.data
                    cardList?.let {
                        card = it
                        // Runs before the titles are gathered, so the chart's title lands at
                        // position 0 in detailTitles, matching its index in card.detail.
                        insertStructureChart(card!!)
                        card?.let{ info ->
                            info.detail?.let { detail ->
                                detail.forEach {
                                    detailTitles.add(it.title)
                                }
                            }
                        }
                        showCardDetails(it)
                    }
                }
            })
        }
    }

    private fun showCardDetails(card: KnowledgesCard){
        // 展示知识卡片拉片
        findViewById<KnowledgeDisplayView>(R.id.knowledge_display_view)?.let {
            // The initial selection 0 matches the detail at index 0 that is shown below.
            it.setData(detailTitles, 0, object : KnowledgeDisplayView.ItemClickListener{
                override fun onItemClick(position: Int) {
                    // With a structure chart inserted, position 0 shows the chart item and
                    // position 1 shows the first detail from the server.
                    findViewById<KnowledgeCardView>(R.id.knowledge_card_view).setData(card.detail[position])
                }

            })
        }
        // 展示知识卡片
        if(!card.detail.isEmpty())
            findViewById<KnowledgeCardView>(R.id.knowledge_card_view).setData(card.detail[0])
    }

    private fun insertStructureChart(card: KnowledgesCard){
        // 知识卡片结构图作为第一项插入到列表中
        if(card.imgUrl != ""){
            val title = resources.getString(R.string.knowledge_structure_chart)
            val item = KnowledgeDetial(title = title, content =  card.imgUrl, type = 1)
            card.detail.add(0, item)
        }
    }

    private fun readIntentExtras() {
        intent.run {
            getSerializableExtra(KEY_KNOWLEDGE)?.let {
                knowledge = it as KnowledgeVO
            }
            // Falls back to 0 when the extra is absent.
            currentIndex = getIntExtra(KEY_CURRENT_INDEX, 0)
        }
    }
}
