/*
 * Shows a fixed-size dialog that presents one student achievement card at a time, with a
 * background, title, summary text and a QR code pointing to a share page. onCreate builds
 * key-to-background and key-to-title lookups from parallel resource arrays. bindCardInfo, which
 * needs the views and lookups from onCreate, reads the card fields of a ShareCardsInfo by
 * reflection, records the non-null ones in configured order and renders the first. refreshCard
 * renders whichever card currentCardKey names, and the replace button steps through the cards via
 * advanceCard. A loading overlay covers the card until refreshCard hides it; showLoadingFailure
 * and the reload text switch that overlay between its error and spinner states.
 */
package com.renvivex.eclass.studentzone.myzone.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.CardView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.widget.YellowProgressView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.myzone.InitContentProvider
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.common.utils.QRCodeUtil
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.repository.model.ShareCardsInfo
import org.json.JSONArray
import org.json.JSONObject

class ReportDialog(context: Context) : Dialog(context, R.style.ReportDialog) {
    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)
    private var shareCardsInfo: ShareCardsInfo? = null
    /**
     * Position in cardKeyOrder of the card on screen; refreshCard also reads shareCardNames at
     * this index.
     */
    private var cardIndex: Int = 0
    private var replaceTv: TextView? = null
    private var qrCodeImageView: ImageView? = null
    private var entryIterator: Iterator<MutableMap.MutableEntry<String, ShareCardsInfo.ShareCardInfo>>? = null
    private var studentName: String? = null
    private var currentCardKey: String? = null
    /**
     * Set once advanceCard wraps from the last card back to the first; after that refreshCard
     * stops tracking achievement events.
     */
    private var finishedCycle = false
    /**
     * Used as currentCardKey when bindCardInfo finds no non-null card; it selects the default
     * background and a QR code that carries only this type.
     */
    private val defaultCardKey = "card0"
    private var cardInfoCache = HashMap<Int, ShareCardsInfo>()
    private val resources = InitContentProvider.getAppContext().resources
    /**
     * Index i here and in the three arrays below describes the same card, and refreshCard tells
     * card kinds apart by their positions 0 to 4 in this array.
     */
    private val shareCardKeys = resources.getStringArray(R.array.share_study_achievement)
    private val shareCardNames = resources.getStringArray(R.array.share_study_achievement_name)
    private val achievementIcons = resources.obtainTypedArray(R.array.share_achievement_array)
    private val shareCardTitles = resources.getStringArray(R.array.share_study_title)

    /**
     * Keys of the non-null cards, in shareCardKeys order; advanceCard steps through it. A second
     * bindCardInfo call appends the keys again, while cardInfoMap just overwrites its entries.
     */
    private val cardKeyOrder = arrayListOf<String>()
    private val cardInfoMap = hashMapOf<String, ShareCardsInfo.ShareCardInfo>()
    private val cardBackgroundMap = hashMapOf<String, Int>()
    private val cardTitleMap = hashMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_condition_share_dialog)
        replaceTv = findViewById(R.id.replace)
        qrCodeImageView = findViewById(R.id.two_dimension_code_iv)

        // A shareCardTitles array shorter than shareCardKeys throws here; an icon entry with no
        // resource id maps to 0.
        for (i in shareCardKeys.indices) {
            cardBackgroundMap.put(shareCardKeys[i], achievementIcons.getResourceId(i, 0))
            cardTitleMap.put(shareCardKeys[i], shareCardTitles[i])
        }

        // Retrying switches the overlay back to the spinner and requests the cards again. The
        // overlay stays visible until refreshCard hides it or showLoadingFailure shows the failure
        // view.
        findViewById<TextView>(R.id.textViewReloadShare).setOnClickListener {
            findViewById<YellowProgressView>(R.id.progressBarLoadingShare).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relativeLayoutLoadingFailure).visibility = View.GONE
            findViewById<CardView>(R.id.relativeLayoutLoading).visibility = View.VISIBLE
            zoneViewModel.getShardCard()
        }
    }

    /**
     * Keeps the overlay card up but swaps the spinner for the failure view, whose reload text runs
     * the retry listener set in onCreate.
     */
    fun showLoadingFailure() {
        findViewById<YellowProgressView>(R.id.progressBarLoadingShare).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relativeLayoutLoadingFailure).visibility = View.VISIBLE
        findViewById<CardView>(R.id.relativeLayoutLoading).visibility = View.VISIBLE
    }

    fun bindCardInfo(content: ShareCardsInfo, studentName: String?) {
        findViewById<TextView>(R.id.student_name_tv).text = studentName
        this.studentName = studentName
        // Collect the non-null card fields whose names match the configured card keys
        val clz = content.javaClass
        val fields = clz.declaredFields
        // Looping over the configured keys on the outside makes cardKeyOrder follow shareCardKeys
        // order rather than field declaration order.
        for (i in shareCardKeys.indices) {
            for (field in fields) {
                if (field.name == shareCardKeys[i]) {
                    // Accessibility is put back on both branches, so the Field ends up as it was
                    // found.
                    val isAccessible = field.isAccessible
                    field.isAccessible = true
                    val tempObj = field.get(content)
                    if (tempObj == null) {
                        field.isAccessible = isAccessible
                    } else {
                        // A field with a configured name but a different type throws
                        // ClassCastException at this cast.
                        cardInfoMap[field.name] = tempObj as ShareCardsInfo.ShareCardInfo
                        cardKeyOrder.add(field.name)
                        field.isAccessible = isAccessible
                    }
                }
            }
        }
        entryIterator = cardInfoMap.entries.iterator()
        // The replace button is made visible and wired to advanceCard only with two or more cards,
        // so advanceCard always has another card to switch to.
        if (cardInfoMap.size > 1) {
            replaceTv?.visibility = View.VISIBLE
            replaceTv?.setOnClickListener { _ ->
                FridayUtil.trackEvent("zone_click_QRcode_next")
                advanceCard()
            }
        }

        // cardIndex is still 0 on the first bind, so the first card in configured order is shown.
        currentCardKey = if (cardKeyOrder.size > 0) cardKeyOrder[cardIndex] else defaultCardKey
        refreshCard()
    }

    @SuppressLint("StringFormatInvalid")
    fun refreshCard() {
        // Only report achievements until every card has been shown once
        if (!finishedCycle) {
            val eventProps = mapOf(FridayConstants.FridayPropsKey.achievementType to shareCardNames[cardIndex])
            FridayUtil.trackEventWithProps("zone_new_achievement", eventProps)
        }
        // studyMessage is the text shown on the card; sb collects query parameters, each starting
        // with '&', that are appended to the QR URL.
        var studyMessage = StringBuilder()
        val sb = StringBuilder()
        sb.append("&studentName=" + studentName);
        if (currentCardKey == shareCardKeys[3] || currentCardKey == shareCardKeys[4]) {
            val answerNum = cardInfoMap[currentCardKey]?.answerNum
            val materialNum = cardInfoMap[currentCardKey]?.materialNum
            val studyTime = cardInfoMap[currentCardKey]?.studyTime?.div(60F)
            // The stored studyTime is divided by 3600 in total and rounded to one decimal, e.g.
            // 5400 gives 90 and then round(15.0)/10 = 1.5. A null studyTime throws at the !!.
            val studyTimeSave = (Math.round(studyTime!! * 10 / 60)) / 10F
            studyMessage!!.append(resources.getString(R.string.study_message, answerNum, materialNum)
                + "\n"
                + resources.getString(R.string.study_elapsed_time, studyTimeSave))
            sb.append("&answerNum=" + answerNum + "&materialNum=" + materialNum + "&studyTime=" + studyTimeSave);
            val overRate = cardInfoMap[currentCardKey]?.overRate
            // The over-rate sentence and parameter are added only for a positive rate; zero or
            // null leaves both out.
            if (overRate != null && overRate > 0) {
                studyMessage!!.append(resources.getString(R.string.over_rate, overRate))
                sb.append("&overRate=" + overRate);
            }
        } else if (currentCardKey == shareCardKeys[0]) {
            val outstanding = cardInfoMap[currentCardKey]?.outstanding
            val superior = cardInfoMap[currentCardKey]?.superior
            var jsonarray = JSONArray();
            // With no outstanding subjects but a superior list, the superior values are summed,
            // e.g. 2 and 3 give 5. Otherwise the outstanding values are summed, which is 0 when
            // both lists are empty. A null outstanding list or a null value throws.
            if (outstanding!!.isEmpty() && superior != null) {
                var num: Int = 0
                for (super1 in superior) {
                    num = num + super1.value!!
                }
                studyMessage.append(resources.getString(R.string.acquire_superior_num, num))
                sb.append("&standoutNum=" + num + "&standoutType=优秀");
            } else {
                var num: Int = 0
                for (out in outstanding) {
                    num = num + out.value!!
                }
                studyMessage.append(resources.getString(R.string.acquire_outstanding_num, num))
                sb.append("&standoutNum=" + num + "&standoutType=卓越");
            }
            // Subjects are listed only for two or more outstanding entries. The names are joined
            // with commas, and standoutSubject gets the JSON array text, e.g. ["A","B"].
            if (outstanding.size > 1) {
                studyMessage.append("\n" + resources.getString(R.string.cover))
                for (out in outstanding) {
                    studyMessage.append(out.subjectName)
                    studyMessage.append(",")
                    jsonarray.put(out.subjectName)
                }
                // Removes the comma left after the last subject name.
                studyMessage.deleteCharAt(studyMessage.length - 1)
                studyMessage.append(resources.getString(R.string.subject_num, outstanding.size))
                sb.append("&standoutSubject=" + jsonarray);
            }
        } else if (currentCardKey == shareCardKeys[1]) {
            val subjectDetails = cardInfoMap[currentCardKey]?.subjectDetails
            var jsonarray = JSONArray();
            // Only the first subject detail is used; an empty list throws at get(0). steplist
            // holds at most one {subject, upgrade} object and is "[]" when that entry is null.
            subjectDetails!!.get(0)?.let {
                studyMessage.append(resources.getString(R.string.grasp_degree, it.subjectName, it.value)
                    + "\n")
                var jsonobj = JSONObject();
                jsonobj.put("subject", it.subjectName);
                jsonobj.put("upgrade", it.value);
                jsonarray.put(jsonobj);
            }
            sb.append("&steplist=" + jsonarray)
        } else if (currentCardKey == shareCardKeys[2]) {
            val weekStarNum = cardInfoMap[currentCardKey]?.weekStarNum
            if (weekStarNum != null && weekStarNum > 0) {
                studyMessage.append(resources.getString(R.string.acquire_start_week_num, weekStarNum))
            }
            // Appended even when the week count is zero or null, so the URL can carry
            // weekStarNum=null, unlike the history and rate parameters below.
            sb.append("&weekStarNum=" + weekStarNum);
            val historyStarNum = cardInfoMap[currentCardKey]?.historyStarNum
            if (historyStarNum != null && historyStarNum > 0) {
                if (weekStarNum != null && weekStarNum > 0) {
                    // The separator appears only when a week-star sentence is already in front of
                    // the history-star sentence.
                    studyMessage.append("，")
                }
                studyMessage.append(resources.getString(R.string.acquire_start_num, historyStarNum))
                sb.append("&historyStarNum=" + historyStarNum);
            }
            val overRate = cardInfoMap[currentCardKey]?.overRate
            if (overRate != null && overRate > 0) {
                studyMessage.append(resources.getString(R.string.upgrade_degree, overRate))
                sb.append("&upgrade=" + overRate);
            }
        }
        // The default card hides the name and dividers and leaves the message and title views
        // untouched.
        if (currentCardKey == defaultCardKey) {
            findViewById<TextView>(R.id.student_name_tv).visibility = View.GONE
            findViewById<ImageView>(R.id.divide_left).visibility = View.GONE
            findViewById<ImageView>(R.id.divide_right).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.shard_card_background).setBackgroundResource(R.drawable.bg_share_default)
            if (qrCodeImageView != null) {
                var url = "https://class.portal.example//student/share-card?type=" + currentCardKey
                val two_dimension_code_iv_size = DensityUtils.dp2px(context, 80F)
                // Uses the same 80dp size as the other branch, but passes level "H" and a URL
                // without the collected parameters.
                val qrCode = QRCodeUtil.createQRCode(url, two_dimension_code_iv_size,
                    DensityUtils.dp2px(context, 80F), "UTF-8",
                    "H", "0", Color.BLACK, Color.TRANSPARENT)
                qrCodeImageView!!.setBackgroundDrawable(BitmapDrawable(resources, qrCode))
            }
        } else {
            val bgView = findViewById<RelativeLayout>(R.id.shard_card_background)
            bgView.setBackgroundResource(cardBackgroundMap[currentCardKey]!!)
            findViewById<TextView>(R.id.study_message_tv).text = studyMessage
            findViewById<TextView>(R.id.title_tv).text = cardTitleMap[currentCardKey]
            val url = shareCardsInfo?.card3.hashCode()
            cardInfoCache[url!!]
            // For example, type=<key>&studentName=Ann&weekStarNum=2. The student name goes in
            // unencoded.
            var urlContent = "https://class.portal.example//student/share-card?type=" + currentCardKey + sb;
            if (qrCodeImageView != null) {
                val two_dimension_code_iv_size = DensityUtils.dp2px(context, 80F)
                val qrCode = QRCodeUtil.createQRCode(urlContent, two_dimension_code_iv_size,
                    DensityUtils.dp2px(context, 80F), "UTF-8",
                    "L", "0", Color.BLACK, Color.TRANSPARENT)
                qrCodeImageView!!.setBackgroundDrawable(BitmapDrawable(resources, qrCode))
            }
            Log.i("NewZoneFragment", "url: $urlContent")
        }
        // Hiding the overlay last means it stays up if any step above throws.
        findViewById<CardView>(R.id.relativeLayoutLoading).visibility = View.GONE
    }

    private fun advanceCard() {
        // With three cards the index runs 0, 1, 2 and then back to 0, and the wrap also sets
        // finishedCycle.
        if (cardIndex < cardKeyOrder.size - 1) {
            cardIndex++
        } else {
            finishedCycle = true;
            cardIndex = 0
        }
        currentCardKey = cardKeyOrder[cardIndex]
        refreshCard()
    }

    override fun show() {
        // The window attributes are changed after super.show(), so the dialog appears at a fixed
        // 384x528 dp whatever the screen size.
        super.show()
        val dialogWindow = this.window
        val lp = dialogWindow.attributes
        lp.width = DensityUtils.dp2px(context, 384F)
        lp.height = DensityUtils.dp2px(context, 528F)
        this.window.attributes = lp
    }
}
