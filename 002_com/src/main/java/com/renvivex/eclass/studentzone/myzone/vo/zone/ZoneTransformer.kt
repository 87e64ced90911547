/*
 * Turns repository models for the student zone into view objects for task lists, learning status,
 * subject radar charts, interaction and study charts, and collections. Resource arrays of names,
 * colors and icons are read once when the transformer is built, and the transform methods index
 * into them. Each public method is independent and takes its input as an argument. The chart
 * methods use a shared Calendar walk: setDataLabel and getDataInfoStr produce yyyyMMdd keys that
 * match daily records to chart entries, and yyyy-MM-dd text for display.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

import android.content.res.Resources
import android.content.res.TypedArray

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.common.utils.TimeUtils
import com.renvivex.eclass.studentzone.myzone.InitContentProvider
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model.StudyDataEntry
import com.renvivex.eclass.studentzone.myzone.vo.task.StudyTask
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.rep.CollectionVO
import com.renvivex.eclass.studentzone.repository.model.ChapterGrasp
import com.renvivex.eclass.studentzone.repository.model.DayStudyNum
import com.renvivex.eclass.studentzone.repository.model.GradeGraspData
import com.renvivex.eclass.studentzone.repository.model.InteractionData
import com.renvivex.eclass.studentzone.repository.model.InteractionRadar
import com.renvivex.eclass.studentzone.repository.model.LeaningStatus
import com.renvivex.eclass.studentzone.repository.model.RecentSubjectDetails
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter
import com.renvivex.eclass.studentzone.repository.model.SubjectGrasp
import com.renvivex.eclass.studentzone.repository.model.SubjectSituation
import com.renvivex.eclass.studentzone.repository.model.TaskInfo
import com.renvivex.eclass.studentzone.repository.model.TaskWrapData
import com.renvivex.eclass.studentzone.repository.model.WeakKnowledge
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionWrapModel
import com.renvivex.eclass.studentzone.utils.SubjectHelper

import java.text.DecimalFormat
import java.util.Calendar

/**
 * Holds no per-call state; the only fields are resource arrays filled at construction, so one
 * instance can be reused across transforms.
 */
class ZoneTransformer {

    /**
     * Resolved through InitContentProvider's application context during construction, so that
     * context must be ready before the first instance is created.
     */
    private val resources: Resources = InitContentProvider.getAppContext().resources
    /**
     * typeNames and typeColors are both indexed by TaskInfo.taskType, and each is bounds-checked
     * on its own in toStudyTask.
     */
    private val typeNames: Array<String> = resources.getStringArray(R.array.study_task_type_name)
    private val typeColors: IntArray = resources.getIntArray(R.array.study_task_type_color)
    /**
     * subjectColors and subjectBgResIds are indexed by the position that
     * SubjectHelper.indexOfSubjectCode returns for a subject code.
     */
    private val subjectColors: IntArray = resources.getIntArray(R.array.study_task_subject_color)
    /**
     * Obtained once and kept for the life of the instance; getResourceId reads from it on every
     * conversion.
     */
    private val subjectBgResIds: TypedArray = resources.obtainTypedArray(R.array.study_task_subject_icon)
    /**
     * starResIds and mottoArray are indexed by a 1-based star level minus one.
     */
    private val starResIds: TypedArray = resources.obtainTypedArray(R.array.learning_status_star_icon)
    private val mottoArray: Array<String> = resources.getStringArray(R.array.learning_status_star_motto)
    /**
     * Handed to InteractionRadarVO as a pair, so a code and its display name must sit at the same
     * position in both arrays.
     */
    private val actionTypeArray: Array<String> = resources.getStringArray(R.array.interaction_type_name)
    private val actionCodeArray: Array<String> = resources.getStringArray(R.array.interaction_type_code)


    /**
     * Wraps the list in a TaskWrapData so that conversion goes through the single path in
     * toStudyTask.
     */
    fun transformTaskList(taskList: List<TaskInfo>): StudyTask {
        val data = TaskWrapData().apply {
            this.taskList = taskList
        }
        return toStudyTask(data)
    }

    /**
     * Creates one StudyTask.Item per TaskInfo, in input order; a null taskList yields a StudyTask
     * with no items.
     */
    private fun toStudyTask(data: TaskWrapData): StudyTask {
        val studyTask = StudyTask()
        data.taskList?.forEach { taskInfo ->
            val item = StudyTask.Item()
            item.taskId = taskInfo.taskId
            // A null task name keeps the Item's own default instead of storing null.
            item.taskName = taskInfo.taskName ?: item.taskName
            item.createTime = taskInfo.createTime
            item.enNum = taskInfo.enNum
            item.fileNum = taskInfo.fileNum
            item.videoNum = taskInfo.videoNum
            item.voiceNum = taskInfo.voiceNum
            item.photoNum = taskInfo.photoNum
            item.materialNum = taskInfo.materialNum
            item.questionNum = taskInfo.questionNum
            item.learningNum = taskInfo.learningNum
            item.materialCompleteNum = taskInfo.materialCompleteNum
            item.finishExercises = taskInfo.finishExercises
            item.paper = taskInfo.paper

            // type
            val typeLength = typeNames.size
            // Any taskType outside 0..size-1 falls back to the generic "others" string; for
            // example, with 5 type names a taskType of 5 or -1 is shown as others.
            val typeName: String = if (taskInfo.taskType !in 0 until typeLength) {
                resources.getString(R.string.others)
            } else {
                typeNames[taskInfo.taskType]
            }

            val typeColorLength = typeColors.size
            // The color lookup checks against the color array's own length, so a type can get a
            // valid name and still fall back for its color when the two arrays differ in size.
            val typeColor: Int = if (taskInfo.taskType !in 0 until typeColorLength) {
                R.color.primary
            } else {
                typeColors[taskInfo.taskType]
            }

            item.type = StudyTask.Type(id = taskInfo.taskType, name = typeName, color = typeColor)

            // subject
            val subjectName: String = taskInfo.subjectName ?: resources.getString(R.string.subject_name_default)
            // A missing subject code falls back to the code of SubjectHelper's subject at index 0,
            // and that code then drives the icon and color lookups below.
            val subjectCode: String = taskInfo.subjectCode ?: SubjectHelper.getSubject(0).subjectCode
            val subjectIndex = SubjectHelper.indexOfSubjectCode(subjectCode)

            val subjectBgLength = subjectBgResIds.length()
            val subjectColorLength = subjectColors.size

            // Only the upper bound is checked. With 4 icons, index 3 reads getResourceId(3, 0),
            // which yields 0 when that slot holds no resource, and index 4 falls back to
            // transparent.
            val subjectBgResId = if (subjectIndex <= subjectBgLength - 1) {
                subjectBgResIds.getResourceId(subjectIndex, 0)
            } else {
                R.color.transparent
            }

            val subjectColor = if (subjectIndex <= subjectColorLength - 1) {
                subjectColors[subjectIndex]
            } else {
                R.color.subject_other_type
            }

            item.subject = StudyTask.Subject(name = subjectName,
                code = subjectCode,
                id = subjectIndex,
                bgResId = subjectBgResId,
                typeColor = subjectColor)
            studyTask.items.add(item)
        }
        return studyTask
    }

    /**
     * Copies the counts directly from the model; hasData becomes true when either the course count
     * or the question count is positive.
     */
    fun transformLearningStatus(it: LeaningStatus): LearningStatusVO {
        val statusView = LearningStatusVO()
        statusView.star = it.star
        statusView.courseNum = it.courses
        statusView.questionNum = it.questions

        statusView.allTodayTaskNum = it.allTodayTaskNum
        statusView.finishTodayTask = it.finishTodayTaskNum

        statusView.hasData = (it.courses > 0 || it.questions > 0)
        // star res
        val index = statusView.star - 1
        statusView.starResId = if (index < 0 || index >= starResIds.length()) {
            R.drawable.ic_star_level_1
        } else {
            starResIds.getResourceId(index, R.drawable.ic_star_level_1)
        }

        // motto
        statusView.motto = if (index < 0 || index >= mottoArray.size) {
            mottoArray[0]
        } else {
            mottoArray[index]
        }
        return statusView
    }

    /**
     * 构建各学科作答状况
     * */
    fun transformSubjectData(model: SubjectGrasp): SubjectGraspVO {
        // Builds radar items for the subjects that have data, then pads with default subjects so
        // the radar has at least three axes.
        val subjectGraspVO = SubjectGraspVO()
        // 没有数据
        if (model.subjectGrasps == null || model.subjectGrasps.isEmpty()) {
            subjectGraspVO.hasSubjectData = false
        }
        // 先构造有数据的学科
        model.subjectGrasps.forEach {
            // Both subjectCode and subjectName must be non-null; a null in either throws a
            // NullPointerException.
            val code = it.subjectCode!!
            val name = it.subjectName!!
            val accuracy = it.accuracy
            val radarItem = RadarItemVO(code, name, accuracy)
            subjectGraspVO.subjectList.add(radarItem)
        }

        // 不足三个学科时，用默认的前三个学科补齐
        if (subjectGraspVO.subjectList.size < 3) {
            // Starts from the codes of SubjectHelper's first three subjects and removes those
            // already present. If only subject 1 is present, subjects 0 and 2 are added with
            // accuracy 0. Two present subjects outside the first three add all three defaults,
            // giving five items.
            val list = arrayListOf(SubjectHelper.getSubject(0).subjectCode,
                SubjectHelper.getSubject(1).subjectCode, SubjectHelper.getSubject(2).subjectCode)
            val subjectCodes = ArrayList<String>()
            subjectGraspVO.subjectList.forEach {
                subjectCodes.add(it.code)
            }
            list.removeAll(subjectCodes)

            // Default names are picked by the SubjectHelper index of each code, so the
            // subject_default array must follow SubjectHelper's ordering.
            val defaultSubjectNames = resources.getStringArray(R.array.subject_default)
            list.forEach {
                val subjectId: Int = SubjectHelper.indexOfSubjectCode(it)
                subjectGraspVO.subjectList.add(RadarItemVO(it, defaultSubjectNames[subjectId], 0))
            }
        }

        return subjectGraspVO
    }

    /**
     * Builds one MM-dd label per day from firstDay up to, but not including, lastDay. It counts
     * how many labels after the first fall at or before limitStart, then pairs each label with the
     * record at the same position in dataList.
     */
    fun transformInteractionData(dataList: List<InteractionData>, firstDay: Long, lastDay: Long, limitStart: Long): InteractionVO {
        val interactionData = InteractionVO()

        // The "00" pattern zero-pads to two digits, so month 3 becomes "03".
        val localFormat = DecimalFormat("00")

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = firstDay
        val m1 = localFormat.format(calendar.get(Calendar.MONTH) + 1)
        val d1 = localFormat.format(calendar.get(Calendar.DAY_OF_MONTH))
        // The first day is always added, even when firstDay is not before lastDay.
        interactionData.timeList.add("$m1-$d1")

        var first = firstDay
        do {
            // Steps a fixed 86,400,000 ms before testing the bound. With lastDay three days after
            // firstDay, labels are day 0, day 1 and day 2, and the break fires when the step
            // reaches day 3.
            first += 86400000L

            if (first >= lastDay) break

            // The first day is never counted here; only later days that are at or before
            // limitStart add to limitedNum.
            if (first <= limitStart) {
                interactionData.limitedNum += 1
            }

            calendar.timeInMillis = first
            val month = localFormat.format(calendar.get(Calendar.MONTH) + 1)
            val day = localFormat.format(calendar.get(Calendar.DAY_OF_MONTH))
            interactionData.timeList.add("$month-$day")
        } while (first < lastDay)

        // An empty dataList leaves no records at all. Otherwise, labels beyond dataList's size get
        // an empty interaction list.
        if (!dataList.isEmpty()) {
            val max = dataList.size
            interactionData.timeList.forEachIndexed { index, timeStr ->
                if (index >= max) {
                    interactionData.addRecord(Pair(timeStr, emptyList()))
                } else {
                    interactionData.addRecord(Pair(timeStr, dataList[index].interactions))
                }
            }
        }

        return interactionData
    }

    //周 dateRangType = 0
    //月 dateRangType = 1
    //学期 dateRangType = 2 /3
    fun transformInteractionRadar(data: InteractionRadar, dateRangType: Int, fixMaxScale: Int, calenderStart: Long, weekLabels: Array<String>): InteractionRadarVO {
        // Fills the interaction chart from activeInfo, gives every entry a running total and a
        // date, and builds a text summary and radar items from the radar list.
        val interactionRadarVO = InteractionRadarVO(actionCodeArray, actionTypeArray, fixMaxScale)
        // Marks the result as empty but keeps going, so the chart entries still get labels, dates
        // and zero totals.
        if (data.activeInfo.isNullOrEmpty()) {
            interactionRadarVO.hasData = false
        }

        // For semester ranges, every entry is keyed by consecutive yyyyMMdd dates starting at
        // calenderStart. A record whose belongTime string matches no key is silently ignored.
        if (dateRangType >= 2) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = calenderStart

            val dataEntryList: MutableMap<String, StudyDataEntry> = LinkedHashMap()
            interactionRadarVO.chartDataList.forEach {
                setDataLabel(calendar, it, dataEntryList)
            }

            data.activeInfo.forEach {
                val entry = dataEntryList[it.belongTime.toString()]
                entry?.value = it.activeNum.toFloat()
            }

        } else {
            // Week and month ranges place values by the weekday index SystemUtil derives from
            // belongTime. Labels come from weekLabels by position, so weekLabels must have at
            // least as many entries as chartDataList.
            data.activeInfo.forEach {
                val index = SystemUtil.getWeekdayIndex(it.belongTime.toString())
                interactionRadarVO.setChartData(index, it.activeNum)
            }

            interactionRadarVO.chartDataList.forEachIndexed { index, dataEntry ->
                dataEntry.dateLabel = weekLabels[index]
            }
        }

        // A fresh Calendar is needed because the one used for labelling has already been advanced.
        // interactionNum is cumulative: values 2, 0, 3 give 2, 2, 5 and a totalCount of 5.
        var total = 0
        val c = Calendar.getInstance()
        c.timeInMillis = calenderStart
        interactionRadarVO.chartDataList.forEachIndexed { _, dataEntry ->
            val date = getDataInfoStr(c)

            total += dataEntry.value.toInt()
            dataEntry.interactionNum = total
            dataEntry.dateInfo = date[0]
            c.add(Calendar.DAY_OF_YEAR, 1)
        }

        interactionRadarVO.totalCount = total

        // Skips negative radar values and joins the rest as "name value | name value"; for example
        // a 3, b -1, c 5 becomes "a 3 | c 5". The trailing separator is cut off, and a buffer of
        // three characters or fewer is kept as is.
        val sb = StringBuilder()
        data.radar.filter {
            it.value >= 0
        }.forEach {
            sb.append("${it.name} ${it.value}")
            sb.append(" | ")
        }
        interactionRadarVO.statusSummary = if (sb.length > 3) {
            sb.substring(0, sb.lastIndexOf(" | "))
        } else {
            sb.toString()
        }

        // Unlike the summary text, the radar data keeps items with negative values. Each item's
        // included actions are joined with "、" as its summary line.
        if (!data.radar.isNullOrEmpty()) {
            data.radar.forEach {
                interactionRadarVO.addRadarData(RadarItemVO(it.code, it.name, it.value))
                interactionRadarVO.addSummaryData(it.name, it.includes.joinToString("、") { action ->
                    "${action.name} ${action.value}"
                })
            }
        }
        return interactionRadarVO
    }

    /**
     * Gives the entry a label and registers it under a yyyyMMdd key, then moves the calendar
     * forward one day. Calling it in order over a list therefore assigns consecutive dates.
     */
    private fun setDataLabel(calendar: Calendar, dataEntry: StudyDataEntry, dataEntryList: MutableMap<String, StudyDataEntry>, label: String? = null) {
        val year = String.format("%02d", calendar[Calendar.YEAR])
        val month = String.format("%02d", calendar[Calendar.MONTH] + 1)
        val day = String.format("%02d", calendar[Calendar.DATE])
        val mapKey = "$year$month$day"
        // The parameter is shadowed by this local. Without a given label, month 2 and day 5
        // produce ".../02/05" after the four-digit year.
        val label = label ?: "" + year + "/" + month + "/" + day
        dataEntry.dateLabel = label
        dataEntryList[mapKey] = dataEntry

        calendar.add(Calendar.DAY_OF_YEAR, 1)
    }

    /**
     * Builds a study chart with loadedSize entries, where each value is the day's material count
     * plus question count, and records running material and question totals for each entry.
     */
    fun transformSummeryStatus(dataList: List<DayStudyNum>, dateRangType: Int, loadedSize: Int, calenderStart: Long, weekLabels: Array<String>): LearningChartVO {
        val chartData = LearningChartVO(loadedSize)

        // A negative range type skips labelling and value assignment, but totals and date info are
        // still filled in below.
        if (dateRangType >= 0) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = calenderStart

            val dataEntryList: MutableMap<String, StudyDataEntry> = LinkedHashMap()

            // Week and month ranges use weekLabels by position while they last, then fall back to
            // yyyy/MM/dd; other ranges always use the date format.
            if (dateRangType in 0..1) {
                chartData.chartDataList.forEachIndexed { index, dataEntry ->
                    setDataLabel(calendar, dataEntry, dataEntryList, if (index < weekLabels.size) weekLabels[index] else null)
                }
            } else {
                chartData.chartDataList.forEach {
                    setDataLabel(calendar, it, dataEntryList)
                }
            }
            // belongTime must be a yyyyMMdd string to match a key. When several records share a
            // day, the last one's sum overwrites the earlier ones.
            dataList.forEach {
                val entry = dataEntryList[it.belongTime]
                entry?.value = (it.meterialNum + it.questionNum).toFloat()
            }
        }

        // Only days with a positive count add to the totals. With duplicate belongTime values both
        // are added to the totals, but the map keeps only the last.
        val dataMap = HashMap<String, DayStudyNum>()
        dataList.filter {
            it.meterialNum > 0 || it.questionNum > 0
        }.forEach {
            chartData.materialNum += it.meterialNum
            chartData.questionNum += it.questionNum

            dataMap[it.belongTime] = it
        }

        // Restarted from calenderStart because the first calendar was moved forward while
        // labelling.
        val c = Calendar.getInstance()
        c.timeInMillis = calenderStart

        var m = 0
        var q = 0
        // Running sums: day 1 (m2, q1), day 2 (none), day 3 (m0, q4) give details (2,1), (2,1),
        // (2,5).
        chartData.chartDataList.forEachIndexed { i, studyDataEntry ->
            val dateStr = getDataInfoStr(c)
            studyDataEntry.dateInfo = dateStr[0]
            c.add(Calendar.DAY_OF_YEAR, 1)

            val key = dateStr[1]
            if (dataMap.containsKey(key)) {
                dataMap[key]?.let {
                    m += it.meterialNum
                    q += it.questionNum
                }
            }
            chartData.setLearningDetail(i, m, q)
        }

        // A list whose days all hold zero counts still counts as having data; only an empty list
        // clears the flag.
        if (dataList.isEmpty()) {
            chartData.hasData = false
        }

        return chartData
    }

    // return displayDateStr[0]
    // return insertDateStr[1]
    private fun getDataInfoStr(calendar: Calendar) : Array<String> {
        // Formats the calendar's current day without moving it: index 0 is yyyy-MM-dd for display,
        // and index 1 is the yyyyMMdd key that matches belongTime.
        val year = String.format("%02d", calendar[Calendar.YEAR])
        val month = String.format("%02d", calendar[Calendar.MONTH] + 1)
        val day = String.format("%02d", calendar[Calendar.DATE])

        val currentMonthStr = "$year-$month-$day"
        val currentDayStr = "$year$month$day"

        return arrayOf(currentMonthStr, currentDayStr)
    }

    /**
     * Copies the chapters in order; each chapter's bookId and chapterId must be non-null, or the
     * conversion throws.
     */
    fun transformChapterGrasp(chapterGrasp: ChapterGrasp): ChapterGraspVO {
        val chapterGraspVo = ChapterGraspVO()
        chapterGraspVo.grasp = chapterGrasp.grasp
        chapterGrasp.chapters.forEach {
            val chapter = ChapterGraspVO.Chapter(it.chapterName, it.questionNum, it.accuracy, it.bookId!!, it.chapterId!!)
            chapterGraspVo.chapters.add(chapter)
        }
        return chapterGraspVo
    }

    /**
     * Puts allSubject at the head of the subject list, ahead of the given subjects, and uses the
     * period strings as the time list.
     */
    fun transformFilterList(it: List<StudyRecordFilter.Subject>, periodList: Array<String>, allSubject: StudyRecordFilter.Subject): StudyRecordFilter {
        val filter = StudyRecordFilter()
        filter.subjects = listOf(allSubject) + it
        filter.timeList = periodList.toList()
        return filter
    }

    /**
     * Orders subjects by their SubjectHelper index, ascending.
     */
    fun transformFilterList(it: List<StudyRecordFilter.Subject>): StudyRecordFilter {
        val filter = StudyRecordFilter()
        filter.subjects = it.sortedWith(kotlin.Comparator { subject, other -> SubjectHelper.indexOfSubjectCode(subject.code) - SubjectHelper.indexOfSubjectCode(other.code) })
        return filter
    }

    /**
     * Fills up to seven daily slots ending today, oldest first, keyed as unpadded "M.d", and
     * returns the time of the earliest slot. Only the milliseconds are cleared, so the returned
     * time keeps the current time of day.
     */
    fun buildLastNDaysInitialVO(voData: WeeklyStudyTimeVO): Long {

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.MILLISECOND, 0)
        val dailyStudyTimeVO = voData.dailyStudyTimeVO
        val vo = WeeklyStudyTimeVO.StudyTimeVO()
        vo.key = "${calendar.get(Calendar.MONTH) + 1}.${calendar.get(Calendar.DAY_OF_MONTH)}"
        dailyStudyTimeVO.add(vo)
        var startTime: Long = calendar.timeInMillis

        for (i in 1 until 7) {
            // Calendar months are zero-based, so this stops at 1 August or 1 February, and that
            // day stays the earliest slot. On 3 August, slots run 1 to 3 August; then the first
            // element is inserted at the front four more times, reaching seven. This relies on
            // voData starting empty.
            if ((calendar.get(Calendar.MONTH) == 7 && calendar.get(Calendar.DAY_OF_MONTH) == 1) ||
                (calendar.get(Calendar.MONTH) == 1 && calendar.get(Calendar.DAY_OF_MONTH) == 1)) {
                val currentSize = i
                val requiredSize = 7
                for (j in 0 until (requiredSize - currentSize)){
                    voData.dailyStudyTimeVO.add(0,voData.dailyStudyTimeVO.get(0))
                }
                break
            } else {
                calendar.add(Calendar.DATE, -1)
                calendar.set(Calendar.MILLISECOND, 0)
                val dailyStudyTimeVO = voData.dailyStudyTimeVO
                val vo = WeeklyStudyTimeVO.StudyTimeVO()
                vo.key = "${(calendar.get(Calendar.MONTH) + 1)}.${calendar.get(Calendar.DAY_OF_MONTH)}"
                dailyStudyTimeVO.add(0, vo)
                startTime = calendar.timeInMillis
            }
        }
        return startTime
    }

    /**
     * Builds a two-series radar chart, class rate in gray and own rate in the primary color. Fixed
     * subjects missing from the data are appended with default values.
     */
    fun transferToGraspVO(data: GradeGraspData): GradeGraspVO {
        val graspVO = GradeGraspVO()
        graspVO.answerNum = data.answerNum
        graspVO.materialNum = data.materialNum
        graspVO.overRate = data.overRate
        val charVo = StudentRadarChartVO()
        charVo.colors = arrayOf(resources.getColor(R.color.gray_bb), resources.getColor(R.color.primary)).asList()
        val keys = ArrayList<String>()
        val values1 = ArrayList<Int>()
        val values2 = ArrayList<Int>()
        val subjectsArray = resources.getStringArray(R.array.fixed_subject_name)
        // The fixed subjects come from a resource name list, and each code is looked up by name
        // through SubjectHelper.
        val fixedSubject = ArrayList<GradeGraspData.SubjectDetails>()
        subjectsArray.forEach {
            val item = GradeGraspData.SubjectDetails()
            item.subjectName = it
            item.subjectCode = SubjectHelper.getSubjectCodeByName(item.subjectName)
            fixedSubject.add(item)
        }
        // Removes the first fixed subject whose name matches each data subject. The remaining ones
        // are then appended to the input model's own subjectDetails, so the caller's model is
        // modified.
        for (index in 0.until(data.subjectDetails.size)) {
            for (index1 in 0.until(fixedSubject.size)) {
                if (data.subjectDetails[index].subjectName == fixedSubject[index1].subjectName){
                    fixedSubject.removeAt(index1)
                    break
                }
            }
        }
        data.subjectDetails.addAll(fixedSubject)

        data.subjectDetails.run {
            forEach {
                values1.add(it.classRate)
                values2.add(it.selfRate)
                keys.add(it.subjectName)
            }
        }
        // Pads to three chart dimensions with zero values and blank names, but only when at least
        // one subject exists.
        if (values2.isNotEmpty()){
            var size = 3
            val missingData = 0
            while (values2.size < size) {
                values1.add(missingData)
                values2.add(missingData)
                keys.add("")
            }
        }

        charVo.dimensions = keys
        charVo.values = listOf(values1, values2)
        graspVO.charVo = charVo
        return graspVO
    }

    /**
     * Sorts subjects into rising and falling lists by the sign of increase; subjects with no
     * change appear in neither. Only the rising list is reversed, and missing excellent or poor
     * subjects become empty names.
     */
    fun transferToKnowledgeChangeVO(knowledgeChange: RecentSubjectDetails): GradeCourseOutlineVO {
        val vo = GradeCourseOutlineVO()
        vo.excellentSubject = knowledgeChange.excellentSubject?.subjectName ?: ""
        vo.poorSubject = knowledgeChange.poorSubject?.subjectName ?: ""
        knowledgeChange.subjectDetails.forEach {
            if (it.increase > 0) {
                vo.subjectDetails.add(KnowledgeChangeVO().apply {
                    this.course = it.subjectName
                    this.currentPercentage = it.rate
                    this.changePercentage = it.increase
                })
            } else if (it.increase < 0) {
                vo.poorsubjectDetails.add(KnowledgeChangeVO().apply {
                    this.course = it.subjectName
                    this.currentPercentage = it.rate
                    this.changePercentage = it.increase
                })
            }
        }
        vo.subjectDetails.reverse()
        return vo
    }

    /**
     * The chart and the outline list both follow the same dimension order: material, interact,
     * answer, review.
     */
    fun transferToSubjectSituationVO(situation: SubjectSituation): SubjectSituationVO {
        val vo = SubjectSituationVO()
        buildChartVO(vo.chartVO, situation)
        vo.dimensionDetailsVOs = buildOutLineVO(situation)
        return vo
    }

    /**
     * The dimension labels come from a resource array whose order must match the four
     * buildWithRadarData calls below.
     */
    private fun buildChartVO(vo: StudentRadarChartVO, situation: SubjectSituation) {
        val keys = ArrayList<String>()
        val keysArray = resources.getStringArray(R.array.dimensions_display)
        keys.addAll(keysArray)
        vo.dimensions = keys
        vo.colors = arrayOf(resources.getColor(R.color.gray_bb), resources.getColor(R.color.primary)).asList()
        val list = ArrayList<List<Int>>()
        val values1 = ArrayList<Int>()
        val values2 = ArrayList<Int>()
        buildWithRadarData(situation.radar.material, values1, values2)
        buildWithRadarData(situation.radar.interact, values1, values2)
        buildWithRadarData(situation.radar.answer, values1, values2)
        buildWithRadarData(situation.radar.review, values1, values2)
        list.add(values1)
        list.add(values2)
        vo.values = list
    }

    /**
     * Scales levels by 20, so level 3 plots as 60 and level 5 as 100.
     */
    private fun buildWithRadarData(item: SubjectSituation.RadarItem, classValues: MutableList<Int>, selfValues: MutableList<Int>) {
        classValues.add(item.class_ * 20)
        selfValues.add(item.self * 20)
    }

    /**
     * Each dimension's own level, from 1 to 5, picks the icon, background, text color and level
     * text at position level-1. A level outside 1..5 throws an IndexOutOfBoundsException, and the
     * display array may hold at most four entries.
     */
    private fun buildOutLineVO(situation: SubjectSituation): List<SubjectSituationVO.DimensionDetailsVO> {
        val details = ArrayList<SubjectSituationVO.DimensionDetailsVO>()
        val keysArray = resources.getStringArray(R.array.dimensions_display)
        val levelArray = resources.getStringArray(R.array.dimensions_level)
        val beans = listOf(situation.radar.material, situation.radar.interact, situation.radar.answer, situation.radar.review)
        keysArray.indices.forEach {
            val item = SubjectSituationVO.DimensionDetailsVO()
            item.icRes = SUBJECT_SITUATION_IC[beans[it].self - 1]
            item.bgRes = SUBJECT_SITUATION_BG[beans[it].self - 1]
            item.textColor = resources.getColor(SUBJECT_SITUATION_COLOR[beans[it].self - 1])
            // Two spaces separate the dimension name from its level text.
            val outline = keysArray[it] + "  " + levelArray[beans[it].self - 1]
            item.levelOutline = outline
            item.levelDetails = buildMessage(it, situation)
            details.add(item)
        }
        return details
    }

    /**
     * Indices 0 to 2 map to material, interact and answer; every other index falls through to
     * review.
     */
    private fun buildMessage(index: Int, situation: SubjectSituation): String {
        return when (index) {
            0 -> {
                buildStudyString(situation.material)
            }

            1 -> {
                buildInteractString(situation.interact)
            }

            2 -> {
                buildAnswerString(situation.answer)
            }

            else -> {
                buildReviewString(situation.review)
            }
        }
    }

    /**
     * For example, 2 finished and 3 unfinished gives a total of 5 and the partly-finished text
     * with 5 and 3. No tasks at all gives the "none" text.
     */
    private fun buildStudyString(situation: SubjectSituation.TaskSituation): String {
        val totalNum = situation.finishTaskNum + situation.unFinishTaskNum
        if (totalNum == 0) {
            return resources.getString(R.string.task_none)
        }

        return if (situation.finishTaskNum == 0) {
            resources.getString(R.string.task_not_start_yet, totalNum)
        } else if (situation.unFinishTaskNum == 0) {
            resources.getString(R.string.task_finish_all, totalNum)
        } else {
            resources.getString(R.string.task_finish_partly, totalNum, situation.unFinishTaskNum)
        }
    }

    private fun buildInteractString(situation: SubjectSituation.InteractSituation): String {
        // A level above 3 reads as good interaction; 3 or lower reads as median.
        return if (situation.level > 3) {
            resources.getString(R.string.interact_well)
        } else {
            resources.getString(R.string.interact_median)
        }
    }

    /**
     * Returns "detail;advise". The unfinished-task tip appears only when some tasks are
     * unfinished. Detailed caution advice applies at a correct rate of 80 or more, one generic
     * message covers 60 to 79, and another covers anything below.
     */
    private fun buildAnswerString(situation: SubjectSituation.AnswerSituation): String {
        var tips = ""
        if (situation.unFinishTaskNum > 0) {
            tips = resources.getString(R.string.answer_not_yet, situation.unFinishTaskNum)
        }

        var advise = ""
        when {
            situation.correctRate >= 80 -> {
                // Writes a default Caution back into the input situation, so the model passed in
                // is changed.
                if (situation.caution == null){
                    //为空的做个空处理
                    situation.caution = SubjectSituation.AnswerSituation.Caution()
                }
                if (situation.caution!!.taskId.isNotEmpty()){
                    advise += resources.getString(R.string.make_mistake_should_not_did, situation.caution!!.taskName)
                    // A cautionType of length 2 or 3 selects the wording, and a first character of
                    // A or B picks the careless variant. Other lengths add no wording, but ";" is
                    // still appended.
                    when (situation.caution!!.cautionType.length) {
                        2 -> {
                            advise += if (situation.caution!!.cautionType[0] == 'A' || situation.caution!!.cautionType[0] == 'B') {
                                resources.getString(R.string.answer_happened_careless)
                            } else {
                                resources.getString(R.string.answer_not_stable)
                            }
                        }
                        3 -> {
                            advise += if (situation.caution!!.cautionType[0] == 'A' || situation.caution!!.cautionType[0] == 'B') {
                                resources.getString(R.string.answer_careless)
                            } else {
                                resources.getString(R.string.answer_not_stable_very_much)
                            }
                        }
                    }
                    advise += ";"
                }
                if (situation.caution!!.wrongStuNum > 0){
                    // questionOrder is shown 1-based, so order 0 appears as question 1.
                    advise += resources.getString(R.string.only_little_student_wrong, situation.caution!!.questionOrder + 1, situation.caution!!.wrongStuNum)
                }
            }
            situation.correctRate >= 60 -> {
                advise = resources.getString(R.string.answer_median)
            }
            else -> {
                advise = resources.getString(R.string.answer_bad)
            }
        }

        val detail = resources.getString(R.string.answer_situation, situation.finishTaskNum + situation.unFinishTaskNum, tips, situation.correctRate)

        // The separator is always present, so an empty advise still yields "detail;".
        return "$detail;$advise"
    }

    /**
     * No questions at all gives the "none" text; otherwise the result depends only on whether any
     * ungrasped questions remain.
     */
    private fun buildReviewString(situation: SubjectSituation.ReviewSituation): String {
        return if ((situation.unGraspQuestionNum + situation.graspQuestionNum) == 0) {
            resources.getString(R.string.review_none)
        } else if (situation.unGraspQuestionNum == 0) {
            resources.getString(R.string.review_finished)
        } else {
            resources.getString(R.string.review_not_finished)
        }
    }

    /**
     * Colors are assigned by position, and WEAK_KNOWLEDGE_COLORS has four entries, so a fifth
     * ungrasped item would throw an IndexOutOfBoundsException.
     */
    fun transferToWeakKnowledgeVO(weakKnowledge: WeakKnowledge): WeakKnowledgeVO {
        val weakKnowledgeVO = WeakKnowledgeVO()
        weakKnowledgeVO.answerNum = weakKnowledge.answerNum
        weakKnowledge.ungrasps.forEachIndexed { index, it ->
            weakKnowledgeVO.items.add(WeakKnowledgeItemVO().apply {
                this.color = resources.getColor(WEAK_KNOWLEDGE_COLORS[index])
                this.knowledge = it.knowledgeName
                this.knowledgeId = it.knowledgeId
                this.percentage = it.rate
            })
        }
        return weakKnowledgeVO
    }

    /**
     * Appends to vo.data without clearing it, so successive pages build up in one CollectionVO.
     * Null strings become empty strings, and a null subject code is looked up as "".
     */
    fun transferCollection(page: CollectionWrapModel, vo: CollectionVO) {
        page.data.forEach {
            val collection = CollectionVO.CollectionItem()
            val subjectCode = it.subjectCode ?: ""
            val subjectIndex = SubjectHelper.indexOfSubjectCode(subjectCode)
            collection.ext = it.ext.ext
            collection.originId = it.ext.originId
            collection.collectorId = it.collectorId
            collection.resourceName = it.resourceName ?: ""
            collection.resourceType = it.resourceType
            collection.sourceType = it.sourceType
            collection.uid = it.uid
            collection.teacherName = it.teacherName ?: ""
            collection.updateTime = it.updateTime
            collection.link = it.resourceUrl ?: ""
            collection.subjectName = SubjectHelper.getSubject(subjectIndex).subjectName
            collection.updateDate = TimeUtils.formatDateTime(it.updateTime)
            collection.resourceId = it.resourceId ?: ""
            collection.taskId = it.sourceId ?: ""
            collection.teacherId = it.teacherId ?: ""
            collection.subjectCode = subjectCode
            vo.data.add(collection)
        }
        // A page with no elements sets hasMore to false, which ends paging.
        vo.hasMore = page.numberOfElements > 0
    }

    /**
     * The three level lists are indexed by level-1 and have five entries each, matching levels 1
     * to 5.
     */
    companion object {
        private val SUBJECT_SITUATION_IC = listOf(R.drawable.ic_star_level_1, R.drawable.ic_star_level_2, R.drawable.ic_star_level_3, R.drawable.ic_star_level_4, R.drawable.ic_star_level_5)

        private val SUBJECT_SITUATION_BG = listOf(R.drawable.im_user_medal_level_0, R.drawable.im_user_medal_level_1, R.drawable.im_user_medal_level_2, R.drawable.im_user_medal_level_3, R.drawable.im_user_medal_level_4)

        private val SUBJECT_SITUATION_COLOR = listOf(R.color.color_level_1, R.color.color_level_2, R.color.color_level_3, R.color.color_level_4, R.color.color_level_5)

        private val WEAK_KNOWLEDGE_COLORS = listOf(R.color.primary, R.color.purple, R.color.green, R.color.blue)
    }
}
