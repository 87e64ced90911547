/*
 * Converts the repository models fetched for the student zone into the view objects its screens
 * draw. These cover task lists, learning status, subject and grade radars, interaction and study
 * charts, the seven-day study-time row, subject situation details, weak knowledge and collections.
 * Resource arrays are loaded once per instance and map task types, subject indexes and star levels
 * to names, colors and icons, with a fallback when an index falls outside an array. The chart
 * methods walk one Calendar forward a day per entry, through setDataLabel and getDataInfoStr, so
 * each entry gets a display date and a yyyyMMdd key that server rows are matched against by
 * belongTime. Apart from those arrays no state is kept between calls, but several methods write
 * into objects the caller passes in.
 */
package com.renvivex.eclass.studentzone.vo.zone

import android.content.Context
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.SubjectHelper
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.common.utils.TimeUtils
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
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionItemModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionWrapModel
import com.renvivex.eclass.studentzone.ui.widget.chart.model.StudyDataEntry
import com.renvivex.eclass.studentzone.vo.task.StudyTask
import com.renvivex.eclass.studentzone.vo.zone.collection.rep.CollectionVO
import java.text.DecimalFormat
import java.util.Calendar

/**
 * Every field below reads StudentApplication.application when the instance is built, so the
 * application object must already be set by then.
 */
class ZoneTransformer {

    /**
     * Task type names and colors are both indexed by TaskInfo.taskType, and each is bounds-checked
     * on its own in toStudyTask.
     */
    private val typeNames = StudentApplication.application.resources.getStringArray(R.array.study_task_type_name)
    private val typeColors = StudentApplication.application.resources.getIntArray(R.array.study_task_type_color)
    /**
     * Subject colors and icon backgrounds are indexed by SubjectHelper.getIndex of a subject code.
     */
    private val subjectColors = StudentApplication.application.resources.getIntArray(R.array.study_task_subject_color)
    private val subjectBgResIds = StudentApplication.application.resources.obtainTypedArray(R.array.study_task_subject_icon)
    /**
     * Star icons and mottos are indexed by star - 1, so star 1 maps to slot 0.
     */
    private val starResIds = StudentApplication.application.resources.obtainTypedArray(R.array.learning_status_star_icon)
    private val mottoArray = StudentApplication.application.resources.getStringArray(R.array.learning_status_star_motto)
    /**
     * Interaction codes and their display names are handed together to every InteractionRadarVO
     * that is built.
     */
    private val actionTypeArray = StudentApplication.application.resources.getStringArray(R.array.interaction_type_name)
    private val actionCodeArray = StudentApplication.application.resources.getStringArray(R.array.interaction_type_code)

    /**
     * Wraps the list in a TaskWrapData so the single private conversion below serves this public
     * entry point.
     */
    fun transformTaskList(taskList: MutableList<TaskInfo>) : StudyTask {
        val wrapData = TaskWrapData().apply { this.taskList = taskList }
        return toStudyTask(wrapData)
    }

    private fun toStudyTask(wrapData: TaskWrapData): StudyTask {
        return StudyTask().apply {
            // A null taskList produces a StudyTask with an empty items list; otherwise there is
            // one Item per TaskInfo, in input order.
            wrapData.taskList?.forEach { studyTaskData ->
                this.items.add(
                        StudyTask.Item().apply {
                            taskId = studyTaskData.taskId
                            // A null name keeps whatever default the new Item already holds,
                            // rather than writing null over it.
                            taskName = studyTaskData.taskName ?: taskName
                            createTime = studyTaskData.createTime
                            enNum = studyTaskData.enNum
                            fileNum = studyTaskData.fileNum
                            videoNum = studyTaskData.videoNum
                            voiceNum = studyTaskData.voiceNum
                            photoNum = studyTaskData.photoNum
                            materialNum = studyTaskData.materialNum
                            questionNum = studyTaskData.questionNum
                            learningNum = studyTaskData.learningNum
                            materialCompleteNum = studyTaskData.materialCompleteNum
                            finishExercises = studyTaskData.finishExercises
                            paper = studyTaskData.paper

                            // The taskType is used directly as an index. A type of 2 with five
                            // names gives typeNames[2], while -1 or 5 falls back to the "others"
                            // string.
                            val typeName = if (typeNames.size > studyTaskData.taskType && studyTaskData.taskType >= 0) {
                                typeNames[studyTaskData.taskType]
                            } else {
                                StudentApplication.application.getString(R.string.others)
                            }

                            val typeColor = if (typeColors.size > studyTaskData.taskType && studyTaskData.taskType >= 0) {
                                typeColors[studyTaskData.taskType]
                            } else {
                                R.color.primary
                            }
                            type = StudyTask.Type(studyTaskData.taskType, typeName, typeColor)
                            val subjectName = studyTaskData.subjectName
                                    ?: StudentApplication.application.resources.getString(R.string.subject_name_default)
                            // A missing subject code is treated as the first subject known to
                            // SubjectHelper. Its index then drives both the icon and the text
                            // color.
                            val subjectCode = studyTaskData.subjectCode ?: SubjectHelper.getSubject(0).subjectCode
                            val subjectIndex = SubjectHelper.getIndex(subjectCode)
                            // An index past the end of the icon array gives a transparent
                            // background, and one past the color array gives the "other subject"
                            // color; the two checks are separate.
                            val bgIcon = if (subjectIndex > subjectBgResIds.length() - 1) {
                                R.color.transparent
                            } else {
                                subjectBgResIds.getResourceId(subjectIndex, 0)
                            }
                            val textColor = if (subjectIndex > subjectColors.size - 1) {
                                R.color.subject_other_type
                            } else {
                                subjectColors[subjectIndex]
                            }

                            subject = StudyTask.Subject(subjectName, subjectCode, subjectIndex, bgIcon, textColor)
                        }
                )
            }
        }
    }

    /**
     * Copies the counters and derives the star image and motto from star.
     */
    fun transformLearningStatus(it: LeaningStatus): LearningStatusVO {
        return LearningStatusVO().apply {
            star = it.star
            courseNum = it.courses
            questionNum = it.questions
            allTodayTaskNum = it.allTodayTaskNum
            finishTodayTask = it.finishTodayTaskNum
            // Counts the student as having data when there is at least one course or one question;
            // today's task counts play no part.
            hasData = it.courses > 0 || it.questions > 0
            val safetyIndex = star - 1
            // The level-1 star is used when star - 1 is out of range or its slot holds no resource.
            starResId = if (safetyIndex < 0 || starResIds.length() <= safetyIndex) R.drawable.ic_star_level_1
                    else starResIds.getResourceId(safetyIndex, R.drawable.ic_star_level_1) //填充默认图片
            // Any star below 1 or above the motto count shows the first motto. For example, star 0
            // gives safetyIndex -1, so it gets the level-1 image and mottoArray[0].
            motto = if (safetyIndex < 0 || mottoArray.size <= safetyIndex) mottoArray[0] else mottoArray[safetyIndex]
        }
    }

    /**
     * Builds the subject radar from the accuracy of each subject, then makes sure the chart has at
     * least three axes.
     */
    fun transformSubjectData(model: SubjectGrasp): SubjectGraspVO {
        val subjectGraspVO = SubjectGraspVO().apply {
            if (model.subjectGrasps.isNullOrEmpty()) {
                //如果没有数据
                hasSubjectData = false
            }
        }
        model.subjectGrasps.forEach {
            // Each grasp must carry a non-null code and name, because the !! would throw
            // otherwise.
            subjectGraspVO.subjectList.add(RadarItemVO(it.subjectCode!!, it.subjectName!!, it.accuracy))
        }
        // With fewer than three subjects, every one of the first three default subjects that is
        // not already present is added with accuracy 0. For example, one entry for subject 1 adds
        // subjects 0 and 2, and two entries for other subjects add all three, giving five.
        if (subjectGraspVO.subjectList.size < 3) {
            val tempList = arrayListOf(
                    SubjectHelper.getSubject(0).subjectCode,
                    SubjectHelper.getSubject(1).subjectCode,
                    SubjectHelper.getSubject(2).subjectCode
            )
            val codeList = arrayListOf<String>()
            subjectGraspVO.subjectList.forEach {
                codeList.add(it.code)
            }
            tempList.removeAll(codeList)
            val defaultName = StudentApplication.application.resources.getStringArray(R.array.subject_default)
            tempList.forEach {
                val index = SubjectHelper.getIndex(it)
                // The display name comes from the subject_default array at the subject's
                // SubjectHelper index, not from the list position.
                subjectGraspVO.subjectList.add(RadarItemVO(it, defaultName[index], 0))
            }
        }

        return subjectGraspVO

    }

    /**
     * Builds one "MM-dd" label per day from begin, up to but not including endTime, and pairs each
     * label with the interactions at the same list position.
     */
    fun transformInteractionData(dataList: List<InteractionData>, begin: Long, endTime: Long, todayMaxTime: Long): InteractionVO {
        val vo = InteractionVO()
        val decimalFormat = DecimalFormat("00")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = begin
        val month = decimalFormat.format(calendar.get(Calendar.MONTH) + 1)
        val day = decimalFormat.format(calendar.get(Calendar.DAY_OF_MONTH))
        vo.timeList.add("$month-$day")
        var time = begin
        // The loop adds a day only while the next day still starts before endTime. With endTime =
        // begin + 7 days it adds days 1 to 6, so there are seven labels in total.
        while (time + 86_400_000 < endTime) {
            time += 86_400_000
            // limitedNum counts the added days that start no later than todayMaxTime, and the
            // begin day itself is never counted. With todayMaxTime = begin + 3 days the count is
            // 3.
            if (time <= todayMaxTime) {
                vo.limitedNum++
            }
            calendar.timeInMillis = time
            val month = decimalFormat.format(calendar.get(Calendar.MONTH) + 1)
            val day = decimalFormat.format(calendar.get(Calendar.DAY_OF_MONTH))
            vo.timeList.add("$month-$day")
        }

        // Records are added only when data exists. Labels past the end of dataList get a null
        // interaction value, and extra data rows past the last label are ignored.
        if (dataList.isNotEmpty()) {
            vo.timeList.forEachIndexed { index, date ->
                if (index >= dataList.size) {
                    vo.addRecord(Pair(date, null))
                } else {
                    vo.addRecord(Pair(date, dataList[index].interactions))
                }
            }
        }
        return vo
    }

    /**
     * Fills the interaction chart, using dates for longer periods and week labels otherwise, then
     * adds running totals, a summary line and the radar axes.
     */
    fun transformInteractionRadar(data: InteractionRadar, periodType: Int, days: Int, startTime: Long, weekLabels: Array<String>): InteractionRadarVO {
        val vo = InteractionRadarVO(actionCodeArray, actionTypeArray, days)
        if (data.activeInfo.isNullOrEmpty()) {
            vo.hasData = false
        }
        // For periodType 2 and above, each entry gets a dated label and is keyed by yyyyMMdd. Rows
        // whose belongTime does not match any day in the range are dropped.
        if (periodType >= 2) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startTime
            val dataMap = mutableMapOf<String, StudyDataEntry>()
            vo.chartDataList.forEach { dataEntry -> setDataLabel(calendar, dataEntry, dataMap) }
            data.activeInfo.forEach {
                val dataEntry = dataMap[it.belongTime.toString()]
                dataEntry?.y = it.activeNum
            }
        } else {
            // week
            data.activeInfo.forEach {
                // For week periods the slot comes from SystemUtil.getDateIndex on belongTime, and
                // the labels are copied by position from weekLabels.
                vo.setChartData(SystemUtil.getDateIndex(it.belongTime.toString()), it.activeNum)
            }
            vo.chartDataList.forEachIndexed { i, dataEntry -> dataEntry.dateLabel = weekLabels[i] }
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startTime
        var totalCount = 0
        // The calendar restarts at startTime so that each entry's dateInfo is its own day.
        // interactionNum is cumulative, so daily values 2, 0 and 3 give 2, 2 and 5.
        vo.chartDataList.forEach {
            val split = getDataInfoStr(calendar)
            totalCount += it.y.toInt()
            it.interactionNum = totalCount
            it.dateInfo = split[0]
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        vo.totalCount = totalCount
        val detailStr = StringBuilder()
        // Only radar values of 0 or more go into the summary text. [A 3, B -1, C 5] gives "A 3 | C
        // 5" once the trailing separator is cut.
        data.radar.filter { it.value >= 0 }.forEach {
            detailStr.append("${it.name} ${it.value}")
            detailStr.append(" | ")
        }
        // With no qualifying value the builder stays empty and the summary is "". Otherwise
        // everything from the last " | " onward is removed.
        vo.statusSummary = if (detailStr.length > 3) detailStr.substring(0, detailStr.lastIndexOf(" | ")) else detailStr.toString()
        if (data.radar.isNullOrEmpty().not()) {
            // Unlike the summary, the radar and its per-axis details include every entry, negative
            // values too. The details join each included interaction's name and value with "、".
            data.radar.forEach {
                vo.addRadarData(RadarItemVO(it.code, it.name, it.value))
                vo.addSummaryData(it.name, it.includes.joinToString("、") { interaction -> "${interaction.name} ${interaction.value}" })
            }
        }

        return vo

    }

    /**
     * Labels one entry with the calendar's current day, registers it under yyyyMMdd, and then
     * moves the shared calendar forward one day. Calling it once per entry in order therefore
     * dates consecutive entries.
     */
    private fun setDataLabel(calendar: Calendar, studyDataEntry: StudyDataEntry, dataMap: MutableMap<String, StudyDataEntry>,
                            weekDateLabel: String? = null) {
        val year = String.format("%02d", calendar[Calendar.YEAR])
        val month = String.format("%02d", calendar[Calendar.MONTH] + 1)
        val day = String.format("%02d", calendar[Calendar.DAY_OF_MONTH])
        val dateInfo = "$year$month$day"
        // A supplied week label replaces the yyyy/MM/dd label, but the map key is always the date.
        studyDataEntry.dateLabel = weekDateLabel ?: "$year/$month/$day"
        dataMap[dateInfo] = studyDataEntry

        calendar.add(Calendar.DAY_OF_YEAR, 1)
    }

    /**
     * Builds the study chart: each day's height is material plus questions, period totals are
     * kept, and each day gets cumulative counts for its detail view.
     */
    fun transformSummeryStatus(dataList: List<DayStudyNum>, periodType: Int, days: Int, startTime: Long,
                               weekLabels: Array<String>): LearningChartVO {
        val vo = LearningChartVO(days)
        // A negative periodType skips labelling and the daily heights, but the totals and dateInfo
        // below still run.
        if (periodType >= 0) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startTime
            val dataMap = mutableMapOf<String, StudyDataEntry>()
            // Periods 0 and 1 take their labels from weekLabels by position, and they fall back to
            // the date once the labels run out.
            if (periodType >= 0 && 1 >= periodType) {
                vo.chartDataList.forEachIndexed { index, dataEntry ->
                    val weekDate = if (index < weekLabels.size) weekLabels[index] else null
                    setDataLabel(calendar, dataEntry, dataMap, weekDate)
                }
            } else {
                vo.chartDataList.forEach { dataEntry -> setDataLabel(calendar, dataEntry, dataMap) }
            }
            dataList.forEach {
                val dataEntry = dataMap[it.belongTime]
                dataEntry?.y = it.meterialNum + it.questionNum
            }
        }
        val dataNumMap = mutableMapOf<String, DayStudyNum>()
        // Days with no material and no questions are left out of the totals and the lookup map.
        // Every other row counts toward the period totals, even when its belongTime falls outside
        // the charted days.
        dataList.filter { it.meterialNum > 0 || it.questionNum > 0 }.forEach {
            vo.materialNum += it.meterialNum
            vo.questionNum += it.questionNum
            dataNumMap[it.belongTime] = it
        }
        var totalMaterial = 0
        var totalQuestion = 0
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startTime
        // Walks the same days again from startTime. The yyyyMMdd form is used as the lookup key,
        // and the running sums mean day i shows everything studied up to and including that day.
        for (i in 0 until vo.chartDataList.size) {
            val dateInfo = getDataInfoStr(calendar)
            vo.chartDataList[i].dateInfo = dateInfo[0]
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            if (dataNumMap.containsKey(dateInfo[1])) {
                val dataNum = dataNumMap[dateInfo[1]]
                if (dataNum != null) {
                    totalMaterial += dataNum.meterialNum
                    totalQuestion += dataNum.questionNum
                }
            }

            vo.setLearningDetail(i, totalMaterial, totalQuestion)
        }
        // hasData turns false only when no rows came back at all. A list made only of zero rows
        // still counts as data.
        if (dataList.isEmpty()) {
            vo.hasData = false
        }
        return vo
    }

    /**
     * Returns a day in two forms: index 0 is yyyy-MM-dd for display, and index 1 is yyyyMMdd,
     * which matches the keys used elsewhere. The calendar is not advanced.
     */
    private fun getDataInfoStr(calendar: Calendar): Array<String> {
        val year = String.format("%02d", calendar[Calendar.YEAR])
        val month = String.format("%02d", calendar[Calendar.MONTH] + 1)
        val day = String.format("%02d", calendar[Calendar.DAY_OF_MONTH])
        return arrayOf<String>("$year-$month-$day", "$year$month$day")
    }

    /**
     * Copies the overall grasp and one Chapter per chapter. Every chapter must have a non-null
     * bookId and chapterId.
     */
    fun transformChapterGrasp(chapterGrasp: ChapterGrasp) =
            ChapterGraspVO().apply {
                grasp = chapterGrasp.grasp
                chapterGrasp.chapters.forEach {
                    chapters.add(ChapterGraspVO.Chapter(it.chapterName, it.questionNum, it.accuracy, it.bookId!!, it.chapterId!!))
                }
            }

    /**
     * The given allSubject entry is placed first and the fetched subjects follow it in their
     * original order.
     */
    fun transformFilterList(it: MutableList<StudyRecordFilter.Subject>,
                            periodList: Array<String>,
                            allSubject: StudyRecordFilter.Subject
    ): StudyRecordFilter {
        val filter = StudyRecordFilter()
        filter.subjects.addAll(it)
        filter.subjects.add(0, allSubject)
        filter.timeList.addAll(periodList)
        return filter
    }

    /**
     * Orders subjects by SubjectHelper index, smallest first. The list sort keeps the input order
     * for equal indexes.
     */
    fun transformFilterList(it: MutableList<StudyRecordFilter.Subject>): StudyRecordFilter {
        val filter = StudyRecordFilter()
        filter.subjects.addAll(it)
        filter.subjects.sortWith(Comparator<StudyRecordFilter.Subject> { o1, o2 ->
                (SubjectHelper.getIndex(o1.code) - SubjectHelper.getIndex(o2.code))
            }
        )

        return filter
    }

    /**
     * 构建近n天的值,一般是近7天，获取数据的开始时间
     * 并在页面展示
     */
    fun buildLastNDaysInitialVO(voData: WeeklyStudyTimeVO): Long {
        // The calendar starts at the current moment with milliseconds cleared, and it is walked
        // back one day at a time. Labels are "M.d" with no padding, such as "3.5".
        val calendar = Calendar.getInstance().apply { set(Calendar.MILLISECOND, 0) }
        val vo: WeeklyStudyTimeVO = voData
        vo.getDailyStudyTimeVO()
                .add(WeeklyStudyTimeVO.StudyTimeVO().apply {
                    key = (calendar.get(Calendar.MONTH) + 1).toString() + "." + calendar.get(Calendar.DAY_OF_MONTH)
                })
        var lastDayTime = calendar.timeInMillis
        // Each pass first checks the day it currently sits on. In Calendar's zero-based months, 7
        // and 1 are August and February, so the walk never steps back past 1 August or 1 February.
        for (i in 1 until 7) {
            if (!(calendar.get(Calendar.MONTH) === 7 && calendar.get(Calendar.DAY_OF_MONTH) === 1)
                    &&
                    !(calendar.get(Calendar.MONTH) === 1 && calendar.get(Calendar.DAY_OF_MONTH) === 1)) {
                calendar.add(Calendar.DAY_OF_MONTH, -1) //前一天
                calendar.set(Calendar.MILLISECOND, 0)
                vo.getDailyStudyTimeVO().add(0, WeeklyStudyTimeVO.StudyTimeVO().apply {
                    key = (calendar.get(Calendar.MONTH) + 1).toString() + "." + calendar.get(Calendar.DAY_OF_MONTH)
                })
                // The returned time is the earliest day reached, at the current time of day. In
                // the boundary case it is that 1st of the month; for example, starting on 3 August
                // it returns 1 August.
                lastDayTime = calendar.timeInMillis
            } else {
                // This branch runs at iteration i, when the list already holds i entries. It
                // prepends 7 - i copies of the current first entry to fill the rest of the row,
                // then the loop ends.
                for (j in 0 until i * -1 + 7) {
                    vo.getDailyStudyTimeVO().add(0, vo.getDailyStudyTimeVO().get(0))
                }
                break
            }
        }
        return lastDayTime
    }

    /**
     * Builds the grade radar from the answer and material counts. Its axes are every subject the
     * student has plus each fixed subject that is missing.
     */
    fun transferToGraspVO(it: GradeGraspData): GradeGraspVO {
        val graspVO = GradeGraspVO()
        graspVO.answerNum = it.answerNum
        graspVO.materialNum = it.materialNum
        graspVO.overRate = it.overRate

        val charVO = StudentRadarChartVO()
        // The color order of gray, then primary, matches the values order of class first, then
        // self.
        charVO.colors = listOf(StudentApplication.application.resources.getColor(R.color.gray_bb), //灰色
                StudentApplication.application.resources.getColor(R.color.primary))

        val dimensionList = arrayListOf<String>()
        val selfList = arrayListOf<Int>()
        val classList = arrayListOf<Int>()
        //获取合格的维度
        val getQualifiedDimension = StudentApplication.application.resources
                .getStringArray(R.array.fixed_subject_name)
        val needToAddDimension = arrayListOf<GradeGraspData.SubjectDetails>().apply {
            for (item in getQualifiedDimension) {
                val graspItem = GradeGraspData.SubjectDetails()
                graspItem.subjectName = item
                graspItem.subjectCode = SubjectHelper.getSubjectCodeByName(graspItem.subjectName)
                add(graspItem)
            }
        }
        //1.查看已经有什么科目
        //2.去除已经存在式
        for (index in 0 until it.subjectDetails.size) {
            for (index2 in needToAddDimension.indices) {
                if (it.subjectDetails[index].subjectName == needToAddDimension[index2].subjectName) {
                    needToAddDimension.removeAt(index2)
                    break
                }
            }
        }
        //3.最后剩下的就不存在的科目添加至列表
        it.subjectDetails.addAll(needToAddDimension)

        //添加自己和班级平均值
        it.subjectDetails.forEach { item ->
            classList.add(item.classRate)
            selfList.add(item.selfRate)
            dimensionList.add(item.subjectName)
        }
        // A non-empty radar is padded with zero values and blank names up to three axes. An empty
        // one stays empty.
        if (selfList.isNotEmpty()) {
            while (selfList.size < 3) {
                classList.add(0)
                selfList.add(0)
                dimensionList.add("")
            }
        }
        charVO.dimensions = dimensionList
        charVO.values = listOf(classList, selfList)
        graspVO.charVo = charVO
        return graspVO
    }

    /**
     * Sorts the subjects into improved and declined lists by the sign of increase. Subjects with
     * an increase of exactly 0 appear in neither list.
     */
    fun transferToKnowledgeChangeVO(knowledgeChange: RecentSubjectDetails): GradeCourseOutlineVO {
        val gradeCourseOutlineVO = GradeCourseOutlineVO()
        gradeCourseOutlineVO.excellentSubject = knowledgeChange.excellentSubject?.subjectName ?: ""
        gradeCourseOutlineVO.poorSubject = knowledgeChange.poorSubject?.subjectName ?: ""

        for (rate in knowledgeChange.subjectDetails) {
            if (rate.increase > 0) {
                gradeCourseOutlineVO.subjectDetails.add(KnowledgeChangeVO().apply {
                    course = rate.subjectName
                    currentPercentage = rate.rate
                    changePercentage = rate.increase
                })
            } else if (rate.increase < 0) {
                gradeCourseOutlineVO.poorsubjectDetails.add(KnowledgeChangeVO().apply {
                    course = rate.subjectName
                    currentPercentage = rate.rate
                    changePercentage = rate.increase
                })
            }
        }

        // Only the improved list is reversed, and the declined list keeps the input order.
        gradeCourseOutlineVO.subjectDetails.reverse()
        return gradeCourseOutlineVO
    }

    /**
     * The chart and the per-dimension outline are both built from the same four radar levels.
     */
    fun transferToSubjectSituationVO(situation: SubjectSituation): SubjectSituationVO {
        val output = SubjectSituationVO()
        buildChartVO(output.chartVO, situation, StudentApplication.application)
        output.dimensionDetailsVOs = buildOutLineVO(situation, StudentApplication.application)
        return output
    }

    /**
     * Dimension names come from resources, and values are added in material, interact, answer,
     * review order, so the names array must follow that order.
     */
    private fun buildChartVO(chartVO: StudentRadarChartVO, situation: SubjectSituation, context: Context) {
        val dimensions = arrayListOf<String>()
        val detailsDimensions: Array<String> = context.resources.getStringArray(R.array.dimensions_display)
        dimensions.addAll(detailsDimensions)
        chartVO.dimensions = dimensions
        chartVO.colors = listOf(
                context.resources.getColor(R.color.gray_bb),
                context.resources.getColor(R.color.primary)
        )
        val values = arrayListOf<List<Int>>()
        val selfList = arrayListOf<Int>()
        val classList = arrayListOf<Int>()

        buildWithRadarData(situation.radar.material, classList, selfList)
        buildWithRadarData(situation.radar.interact, classList, selfList)
        buildWithRadarData(situation.radar.answer, classList, selfList)
        buildWithRadarData(situation.radar.review, classList, selfList)

        values.add(classList)
        values.add(selfList)

        chartVO.values = values
    }

    private fun buildWithRadarData(item: SubjectSituation.RadarItem, classValues: MutableList<Int>, selfValues: MutableList<Int>) {
        // Scales the level by 20, so level 3 is plotted as 60 and level 5 as 100.
        classValues.add(item.class_2.times(20))
        selfValues.add(item.self.times(20))
    }

    /**
     * Builds one detail row per dimension name, pairing name i with radarList[i]. Each level from
     * 1 to 5 selects the icon, background, color and level text at position level - 1.
     */
    private fun buildOutLineVO(situation: SubjectSituation, context: Context): MutableList<SubjectSituationVO.DimensionDetailsVO> {
        val dimensions: Array<String> = context.resources.getStringArray(R.array.dimensions_display)
        val levelDes: Array<String> = context.resources.getStringArray(R.array.dimensions_level)

        val list = arrayListOf<SubjectSituationVO.DimensionDetailsVO>()
        val radarList = listOf(situation.radar.material, situation.radar.interact, situation.radar.answer, situation.radar.review)
        for (i in dimensions.indices) {
            list.add(
                    SubjectSituationVO.DimensionDetailsVO().apply {
                        // For example, self = 3 gives ic_star_level_3, im_user_medal_level_2 and
                        // color_level_3.
                        icRes = SUBJECT_SITUATION_IC[radarList[i].self - 1]
                        bgRes = SUBJECT_SITUATION_BG[radarList[i].self - 1]
                        textColor = context.resources.getColor(SUBJECT_SITUATION_COLOR[radarList[i].self - 1])
                        levelOutline = dimensions[i] + "  " + levelDes[radarList[i].self - 1]
                        levelDetails = buildMessage(i, situation, context)
                    }
            )
        }

        return list
    }

    private fun buildMessage(type: Int, situation: SubjectSituation, context: Context): String {

        // Positions 0 to 2 follow the radar order, and any other value, in practice 3, produces
        // the review text.
        return when (type) {
            0 -> buildStudyString(situation.material, context)
            1 -> buildInteractString(situation.interact, context)
            2 -> buildAnswerString(situation.answer, context)
            else -> buildReviewString(situation.review, context)
        }
    }

    private fun buildStudyString(material: SubjectSituation.TaskSituation, context: Context): String {
        // The total is finished plus unfinished tasks. For example, 5 finished and 2 unfinished go
        // to the partly-finished text with 7 and 2.
        val towNumber = material.finishTaskNum + material.unFinishTaskNum
        return if (towNumber == 0) {
            context.getString(R.string.task_none)
        } else if (material.finishTaskNum == 0) {
            //无任何任务完成
            context.getString(R.string.task_not_start_yet, towNumber)
        } else if (material.unFinishTaskNum != 0) {
            context.getString(R.string.task_finish_partly, towNumber, material.unFinishTaskNum)
        } else {
            context.getString(R.string.task_finish_all, towNumber)
        }
    }

    private fun buildInteractString(interaction: SubjectSituation.InteractSituation, context: Context): String {
        // Levels up to 3 read as medium, and anything above reads as good.
        return if (interaction.level <= 3) {
            context.getString(R.string.interact_median)
        } else {
            context.getString(R.string.interact_well)
        }

    }

    private fun buildAnswerString(answer: SubjectSituation.AnswerSituation, context: Context): String {
        var caution = ""
        // The headline takes the total number of tasks and the correct rate. A "not yet done" part
        // is added only when some tasks are unfinished.
        val sun = context.getString(R.string.answer_situation, answer.finishTaskNum + answer.unFinishTaskNum,
                if (answer.unFinishTaskNum > 0) context.getString(R.string.answer_not_yet, answer.unFinishTaskNum) else "",
                answer.correctRate)
        caution = if (answer.correctRate >= 80) {
            // A missing caution is replaced with a default one that is stored back on the caller's
            // answer object.
            if (answer.caution == null) {
                answer.caution = SubjectSituation.AnswerSituation.Caution()
            }
            val answerCaution = answer.caution!!
            //说明有不该做的卷子
            if (answerCaution.taskId.isNotEmpty()) {
                caution += context.getString(R.string.make_mistake_should_not_did, answerCaution.taskName)
                // Only a cautionType of length 2 or 3 adds a reason, and it is chosen by whether
                // the first character is A or B. Any other length adds nothing before the ";".
                caution += when (answerCaution.cautionType.length) {
                    2 -> when (answerCaution.cautionType[0]) {
                        'A', 'B' -> context.getString(R.string.answer_happened_careless)
                        else -> context.getString(R.string.answer_not_stable)
                    }
                    3 -> when (answerCaution.cautionType[0]) {
                        'A', 'B' -> context.getString(R.string.answer_careless)
                        else -> context.getString(R.string.answer_not_stable_very_much)
                    }
                    else -> ""
                }
                caution += ";"
            }
            if (answerCaution.wrongStuNum > 0) {
                // questionOrder is shown plus one, so an order of 0 is reported as question 1.
                caution += context.getString(R.string.only_little_student_wrong, answerCaution.questionOrder + 1, answerCaution.wrongStuNum)
            }
            caution
        } else if (answer.correctRate >= 60) {
            context.getString(R.string.answer_median)
        } else {
            context.getString(R.string.answer_bad)
        }
        return "$sun;$caution"
    }

    private fun buildReviewString(review: SubjectSituation.ReviewSituation, context: Context): String {
        // No questions at all gives the "none" text. Any ungrasped question means review is not
        // finished, and otherwise it is finished.
        return if(review.unGraspQuestionNum + review.graspQuestionNum ==0){
            context.getString(R.string.review_none)
        }else if(review.unGraspQuestionNum!=0){
            context.getString(R.string.review_not_finished)
        }else{
            context.getString(R.string.review_finished)
        }

    }

    fun transferToWeakKnowledgeVO(weakKnowledge: WeakKnowledge): WeakKnowledgeVO {
        val output = WeakKnowledgeVO()
        output.answerNum = weakKnowledge.answerNum
        val context = StudentApplication.application
        // Colors follow list position through the four-entry WEAK_KNOWLEDGE_COLORS list, so the
        // first weak point is drawn in primary and the second in purple.
        weakKnowledge.ungrasps.forEachIndexed { index, ungrasp ->
            output.items.add(WeakKnowledgeItemVO().apply {
                color = context.resources.getColor(WEAK_KNOWLEDGE_COLORS[index])
                knowledge = ungrasp.knowledgeName
                knowledgeId = ungrasp.knowledgeId
                percentage = ungrasp.rate
            })
        }
        return output
    }

    companion object {
        /**
         * The three five-entry lists are indexed by level - 1 and are used together for the same
         * dimension.
         */
        private val SUBJECT_SITUATION_IC = listOf(
                R.drawable.ic_star_level_1,
                R.drawable.ic_star_level_2,
                R.drawable.ic_star_level_3,
                R.drawable.ic_star_level_4,
                R.drawable.ic_star_level_5
        )

        private val SUBJECT_SITUATION_BG = listOf(
                R.drawable.im_user_medal_level_0,
                R.drawable.im_user_medal_level_1,
                R.drawable.im_user_medal_level_2,
                R.drawable.im_user_medal_level_3,
                R.drawable.im_user_medal_level_4
        )
        private val SUBJECT_SITUATION_COLOR = listOf(
                R.color.color_level_1,
                R.color.color_level_2,
                R.color.color_level_3,
                R.color.color_level_4,
                R.color.color_level_5
        )
        private val WEAK_KNOWLEDGE_COLORS = listOf(
                R.color.primary,
                R.color.purple,
                R.color.green,
                R.color.blue
        )
    }

    /**
     * Appends one item per collected entry to the caller's CollectionVO, so successive pages add
     * up. Null text fields become "".
     */
    fun transferCollection(t1: CollectionWrapModel, vo: CollectionVO) {
        t1.data.forEach { c: CollectionItemModel ->
            val item = CollectionVO.CollectionItem()
            val index = SubjectHelper.getIndex(c.subjectCode ?: "")
            item.ext = c.ext.ext
            item.originId = c.ext.originId
            item.collectorId = c.collectorId
            item.resourceName = c.resourceName?:""
            item.resourceType = c.resourceType
            item.sourceType = c.sourceType
            item.uid = c.uid
            item.teacherName = c.teacherName?:""
            item.updateTime = c.updateTime
            item.link = c.resourceUrl?:""
            // A null subject code is looked up as "", and the subject name always comes from
            // SubjectHelper rather than from the entry.
            item.subjectName = SubjectHelper.getSubject(index).subjectName
            item.updateDate = TimeUtils.formatDate(c.updateTime)
            item.resourceId = c.resourceId?:""
            item.taskId = c.sourceId?:""
            item.teacherId = c.teacherId?:""
            item.subjectCode = c.subjectCode?:""
            vo.data.add(item)
        }
        // More pages are reported while the last response still held elements, so an empty page
        // ends the loading.
        vo.hasMore = t1.numberOfElements > 0
    }
}
