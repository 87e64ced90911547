package com.lantara.xizhi_course.dto.data;

import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_course.dto.bean.CQTAnalysisBean;
import com.lantara.xizhi_course.dto.bean.CQTAnalysisFeatureBean;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;
import com.lantara.xizhi_course.dto.bean.CQTCourseMapBean;
import com.lantara.xizhi_course.dto.bean.CQTPatternFeatureData;
import com.lantara.xizhi_course.dto.bean.CQTPatternNameBean;
import com.lantara.xizhi_course.dto.bean.CQTPatternParallelThoughtData;
import com.lantara.xizhi_course.dto.bean.CQTPatternThoughtData;
import com.lantara.xizhi_course.dto.bean.CQTPatternTopicData;
import com.lantara.xizhi_course.dto.bean.CQTPostOptionBean;
import com.lantara.xizhi_course.dto.bean.CQTQaBean;
import com.lantara.xizhi_course.dto.bean.CQTQaHintBean;
import com.lantara.xizhi_course.dto.bean.CQTQaResponseData;
import com.lantara.xizhi_course.dto.bean.CQTReviewNameBean;
import com.lantara.xizhi_course.dto.bean.CQTReviewThoughtData;
import com.lantara.xizhi_course.dto.bean.CQTThoughtGuideData;
import com.lantara.xizhi_course.dto.bean.CQTTopicBean;
import com.lantara.xizhi_course.dto.bean.CQTTopicListWrapper;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lantara.xizhi_course.dto.bean.CourseGoalBean;
import com.lantara.xizhi_course.dto.bean.SummaryQuestionHistoriesBean;
import com.lantara.xizhi_course.dto.bean.TopicScore;
import com.lantara.xizhi_course.dto.bean.TopicSummaryPatternBean;
import com.lantara.xizhi_course.dto.bean.TopicSummaryTopicBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;

import java.util.ArrayList;

// 数据结构
public class CourseQuestionTeachData {

    /**
     * current_stage_name : create_QA
     * corpus : [{"tag":"there_is_paint"}]
     */
    public String current_stage_name;
    /**
     * There is no setter, but the field is public, so any caller can still overwrite it; this
     * returns null until the field is filled.
     */
    public String getCurrent_stage_name() {
        return current_stage_name;
    }


    /**
     * Stays null, not empty, until something assigns it, so code iterating it must check for null
     * first.
     */
    public ArrayList<CQTCorpusBean> corpus;

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through the
     * result changes this object.
     */
    public ArrayList<CQTCorpusBean> getCorpus() {
        return corpus;
    }

    /**
     * Keeps the passed reference as is, so later changes the caller makes to that list show up
     * here too.
     */
    public void setCorpus(ArrayList<CQTCorpusBean> corpus) {
        this.corpus = corpus;
    }


    /**
     * buttons : [{"name":"到制作提问","text":"创建QA","tag":"create_QA","priority":9}]
     */

    public ArrayList<CQTButtonBean> buttons;

    /**
     * Same live-list rule as corpus: edits to the returned buttons list change this instance.
     */
    public ArrayList<CQTButtonBean> getButtons() {
        return buttons;
    }

    /**
     * Passing null puts the field back to its unset state.
     */
    public void setButtons(ArrayList<CQTButtonBean> buttons) {
        this.buttons = buttons;
    }


    /**
     * utils : {"format":"standard"}
     */

    public CQTUtilsBean utils;

    /**
     * Returns the single utils object, or null when none was assigned.
     */
    public CQTUtilsBean getUtils() {
        return utils;
    }

    public void setUtils(CQTUtilsBean utils) {
        this.utils = utils;
    }

    /**
     * question : {"format":"standard"}
     */

    public ProblemsLibCQTQuestionBean question;

    /**
     * Typed by ProblemsLibCQTQuestionBean from the problems package; ImageData is the only other
     * type here from outside the course packages, so changes to that bean reach beyond this
     * module.
     */
    public ProblemsLibCQTQuestionBean getQuestion() {
        return question;
    }

    public void setQuestion(ProblemsLibCQTQuestionBean question) {
        this.question = question;
    }


    /**
     * answer : ["<p>看起来你已经做出来了，这是一道很好的判断题，需要我帮你进一步分析题目吗？</p>","<p>放心，看起来你<span class='prism prism prism-hightlight'>做对了</span>。答案给你打孔了，希望你继续保持，下自本阶段考试，你的状态是不及格。</p>"]
     */

    public ArrayList<String> answer;

    /**
     * answer has a getter but no setter, so writes go straight to the public field; per its
     * sample, each entry is an HTML fragment string.
     */
    public ArrayList<String> getAnswer() {
        return answer;
    }

    /**
     * Also a list of strings like answer, but without a sample, and unlike answer it has both a
     * getter and a setter.
     */
    public ArrayList<String> result;

    public ArrayList<String> getResult() {
        return result;
    }

    /**
     * Replaces the whole list reference; null clears it.
     */
    public void setResult(ArrayList<String> result) {
        this.result = result;
    }

    /**
     * QA : {"hasQA":true,"QA_end":false,"hint":[{"old":true,"num":0,"text":"题目中解答过程里的这个结果<span class=\"fill-line r-3 t84\"></span><span class=\"css-container\" onclick=\"ice.runButton('BT','03N04',this)\"><span class=\"thought\" style=\"display:none\"></span></span>，能不能先计算一下您说的这个结果啊？","tag":"combined_search","css_class":"","slot":"price","required":false,"error":false,"status":"request","thoughts":[{"old":true,"text":"题目中解答过程里的这个结果<span class=\"fill-line t84 r-3\"><span class=\"slot-state 计算结果\" style=\"display:none\"></span><span class=\"slot-span t91 r-3\" style=\"display:none\" charlie-slot-span=\"计算结果,题目求的是这个结果\">91</span></span>，能不能先<span class=\"css-container\" onclick=\"ice.runButton('BT','03N04',this)\"><span class=\"thought\" style=\"display:none\">计算一下这个结果121</span><span class=\"button b04\"><span class=\"button b05\">方法1</span></span></span><span class=\"css-container\" onclick=\"ice.runButton('BT','03N04',this)\"><span class=\"thought\" style=\"display:none\">计算一下这个结果</span><span class=\"button b04\"><span class=\"button b05\">方法2</span></span></span>？"}],"slot_lines":[]},{"old":false,"text":"我在用第一种方法，看起来你已经做出来了，减法法则产品分析是怎样的？","tag":"question_hint","css_class":"","slot":"price","required":false,"error":false,"status":"request","hint":{"text":"我说的是减法法则产品分析是怎样的","method":2,"slot_lines":[{"old":false,"text":"我说的是<span class=\"css-container\" onclick=\"ice.runButton('BT','03N04',this)\"><span class=\"thought\" style=\"display:none\">减法法则产品分析是怎样的</span><span class=\"button b02\"><span class=\"button b03\">模式匹配</span></span></span>","tag":"combined_search"},{"old":true,"text":"<span class=\"slot-choice-span t35\"><span class=\"slot-choice-line t36\"><span class=\"slot-state 题目\" style=\"display:none\"></span><span class=\"slot-choice-line-text t41 f20\" charlie-slot-span=\"题目,如何判断 $\\sqrt{(-2.5)^2}$ 化简是 $2.5$\">如何判断 $\\sqrt{(-2.5)^2}$ 化简是 $2.5$</span></span></span>","tag":"question_hint"}]},"level":"medium"},"answer_list":[{"text":"解：\n$\\sqrt{(-2.5)^2}=-(-2.5)=2.5$,故本结论正确。\n","index":0},{"text":"我的意思是放心\n","index":1}],"QA_mode":"check_answer"}
     */

    public CQTQaBean QA;

    /**
     * The getter keeps the field's uppercase QA in its name; there is no setter, so the field is
     * assigned directly.
     */
    public CQTQaBean getQA() {
        return QA;
    }

    /**
     * hint : [{"old":true,"num":0,"text":"题中说“四舍五入”到百万位，看起来我们只要看小数点后的数是不是小于5即可。小数点后只有一位，可直接比较大小。实际上，小数点后有3个0。","method":0,"answer_list":[{"text":"你是不是想说，请你先说一下理想化的答案是什么？","choice":true,"index":0},{"text":"你是不是想说，请先帮我复习noun1和/或verb1的知识？","choice":true,"index":1}],"tag":"ask_student","css_class":"","slot":"","required":false,"error":false,"status":"ask","thoughts":[],"slot_lines":[{"old":true,"text":"题中说“四舍五入”到百万位，看起来我们只要看小数点后的数是不是小于5即可。小数点后只有一位，可直接比较大小。实际上，小数点后有3个0。","tag":"answer_explain"}]},{"old":true,"num":1,"text":"至于PIC_Name，我们也能发现 <span class=\"css-container\" onclick=\"ice.runButton('BT','03NXY',this)\"><span class=\"thought\" style=\"display:none\">小数点后为4，也不及四舍五入的结果</span><span class=\"button b04\"><span class=\"button b05\">小数点后为4</span></span></span> 没有及格。","method":0,"answer_list":[],"tag":"ask_student","css_class":"","slot":"","required":false,"error":false,"status":"ask","slot_lines":[{"old":true,"text":"为4，也不及四舍五入的结果","tag":"answer_explain"}]}]
     */

    public CQTQaHintBean QA_hint;

    /**
     * Returns null when no hint block is present; no setter exists.
     */
    public CQTQaHintBean getQA_hint() {
        return QA_hint;
    }

    /**
     * QA_topic : [{"old":false,"text":"比较大小","tag":"topic_list"},{"old":false,"text":"大小顺序","tag":"topic_list"}]
     */

    public ArrayList<CQTTopicBean> QA_topic;

    /**
     * Uses CQTTopicBean, the same element type as question_topic_list, so a change to that bean
     * affects both lists.
     */
    public ArrayList<CQTTopicBean> getQA_topic() {
        return QA_topic;
    }

    /**
     * QA_response : {"type":"question_tip","QA_tip_num":null,"choice_yes":"true","choice_no":null,"text":{"content":"嗯嗯，我们已经完成了这个QA，我再看看这个QA张图片","sub":"请按“确定”继续，或按“取消”回到题目再看看"},"tag":"teacher"}
     */

    public CQTQaResponseData QA_response;

    /**
     * A single response object, left null when absent.
     */
    public CQTQaResponseData getQA_response() {
        return QA_response;
    }
    /**
     * summary_pattern : {"tag":"summary_pattern","packageName":"小数点位数越小约大","desc":"","tip":"小数点位数越小约大，Study hard ，make progress.........y=0.30具体描述。描述6","text":"小数点位数越小约大","key":[""]}
     */


    public TopicSummaryPatternBean summary_pattern;

    /**
     * summary_pattern, summary_question_histories and summary_topic share the summary_ prefix, but
     * only the first two have getters.
     */
    public TopicSummaryPatternBean getSummary_pattern() {
        return summary_pattern;
    }


    /**
     * summary_question_histories : {"homework_course_history_id":"604ddda8302d69439622218c","course_index":0}
     */


    public SummaryQuestionHistoriesBean summary_question_histories;

    /**
     * Returns the bean whose homework_course_history_id and course_index fields match the keys in
     * the sample above; its question_histories list is not in that sample.
     */
    public SummaryQuestionHistoriesBean getSummary_question_histories() {
        return summary_question_histories;
    }


    /**
     * Has no accessor and no sample; it is reachable only through the public field.
     */
    public TopicSummaryTopicBean summary_topic;


    /**
     * One of six fields in this class with a setter, alongside corpus, buttons, utils, question
     * and result.
     */
    public TopicScore score;

    public TopicScore getScore() {
        return score;
    }

    /**
     * Stores the given reference; null clears the score.
     */
    public void setScore(TopicScore score) {
        this.score = score;
    }

    /**
     * explanation_images and image_block both hold ImageData lists; per its sample, each
     * image_block entry carries a relative url.
     */
    public ArrayList<ImageData> explanation_images;

    /**
     * Returns the live list, so edits to it change this object.
     */
    public ArrayList<ImageData> getExplanation_images() {
        return explanation_images;
    }

    /**
     *  pattern_name : {"tag":"pattern_name","packageName":"比较大小","pattern_name":"小数点位数越小约大","text":"小数点位数越小，数越小"}
     */
    public CQTPatternNameBean pattern_name;

    /**
     * pattern_name, pattern_feature, pattern_thought, pattern_topic and pattern_parallel_thought
     * each expose only a getter, while pattern_review_thought has none.
     */
    public CQTPatternNameBean getPattern_name() {
        return pattern_name;
    }

        /**
     * pattern_feature : {"tag":"pattern_feature","packageName":"比较大小","packageName_id":"3","microName1":"整数或整数部分位数更多","microName2":"小数点后位置更多","fits":"更多","strong":"更多","is_Descending":true}
     */

    public CQTPatternFeatureData pattern_feature;

    /**
     * Per its sample, flags such as is_Descending arrive inside CQTPatternFeatureData, not as
     * fields of this class.
     */
    public CQTPatternFeatureData getPattern_feature() {
        return pattern_feature;
    }


    /**
     * pattern_thought : {"old":false,"tag":"pattern_thought","css_class":"","text":"看起来你已经做出来了，说一下您的结论吧（确认答案中 $2.5$ $(-2.5)^2$）","has_slot_line":true,"slot_lines":[{"old":false,"text":"说一下您的结论吧（确认答案中 $2.5$ $(-2.5)^2$）","tag":"pattern_orientation"}]}
     */

    public CQTPatternThoughtData pattern_thought;

    /**
     * Its sample shares the keys old, tag, css_class, text and slot_lines with each
     * pattern_parallel_thought entry; only this one's sample adds has_slot_line.
     */
    public CQTPatternThoughtData getPattern_thought() {
        return pattern_thought;
    }

    /**
     *  pattern_topic : {"tag":"topic_list","topic_list":[{"text":"第一步","tag":"step1","skill":"","type":"","detail":{}}]}
     */

    public CQTPatternTopicData pattern_topic;

    /**
     * Its sample uses the same tag and topic_list keys as the topic_list field below, yet the two
     * fields use different classes, CQTPatternTopicData and CQTTopicListWrapper.
     */
    public CQTPatternTopicData getPattern_topic() {
        return pattern_topic;
    }

    /**
     * pattern_parallel_thought : {"parallel_thought":[{"old":false,"tag":"pattern_thought","css_class":"","text":"你觉得 $3x+5$ 和 $5x-5$ 相等吗？","slot_lines":[{"old":false,"text":"你觉得 $3x+5$ 和 $5x-5$ 相等吗？","tag":"pattern_orientation"}]}]}
     */

    public CQTPatternParallelThoughtData pattern_parallel_thought;

    /**
     * Returns the wrapper that holds the parallel_thought list, or null when absent.
     */
    public CQTPatternParallelThoughtData getPattern_parallel_thought() {
        return pattern_parallel_thought;
    }

    /**
     * review_name : {"tag":"review_name","packageName":"直观比较实数大小","desc":"0.48**$所有负数都比正数小$**0.63; **正数的大小关系是和数的大小关系一致的。**；**负数的大小关系是和数的大小关系相反的**。**0.90 $-3.22**0.85$00 $=$ **-3.90**$","pattern":"原数","metas":["所有负数都比正数小","正数的大小关系是和数的大小关系一致的。","负数的大小关系是和数的大小关系相反的"],"keys":{"main":"直观比较实数大小","mid":"小升初知识复习"}}
     */
    public CQTReviewNameBean review_name;

    /**
     * review_name has a getter, while pattern_review_thought just below has none and is read
     * through its public field.
     */
    public CQTReviewNameBean getReview_name() {
        return review_name;
    }

    /**
     * pattern_review_thought : {"tag":"pattern_review_thought","package":[{"text":"同号数相比较的结论 才是一样的\n"},{"text":"异号数相比较的结论 却是相反的"}]}
     */

    public CQTReviewThoughtData pattern_review_thought;

    /**
     * question_topic_list : [{"text":"- $\\sqrt{(-2.5)^2}=-2.5$","tag":"micro_topic_answer"},{"text":"按照题意，当幂是2时，$\\sqrt{(-2.5)^2}=2.5$，题目表达不准,不建议用这个题。","tag":"micro_topic_analyse"},{"text":"可能题目想要考察平方和平方根的关系，可以改写成两个尖括号","tag":"micro_topic_think"}]
     */

    public ArrayList<CQTTopicBean> question_topic_list;

    /**
     * Per its sample, entries are told apart by tag values such as micro_topic_answer,
     * micro_topic_analyse and micro_topic_think, all inside one list.
     */
    public ArrayList<CQTTopicBean> getQuestion_topic_list() {
        return question_topic_list;
    }


    /**
     * analysis_simple_description : [{"old":true,"text":"你要不要先知道我的分析方向？\n","tag":"analysis_simple_description"},{"old":true,"text":"$2.5$\\n","tag":"simple_steps_stem"},{"old":true,"text":"我先给你说说这个题目本身。\n","tag":"simple_steps_break"},{"old":true,"text":"一开始看起来你已经做出来了。现在来看，其中所说的算式是一道101的作业题。它考的是**概念铺垫**中的题目。其中，题目要求计算相应表达式的值。一开始，它要求同学们化简相应表达式。后来，它要求我们直接计算相应表达式的值。\n","tag":"analysis_simple_description"},{"old":true,"text":"因此，我打算从这里开始分析这个题目：\n","tag":"analysis_simple_description"},{"old":true,"text":"我们用万能的第1步计算法来做。我专抓表面的方法！\n","tag":"analysis_simple_description"},{"old":true,"text":"若原数包含形如 $\\sqrt{a^2}$ 的结构，将其转化成 $-a$、或者 $a$。是否可以化简呢？","tag":"analysis_simple_description"}]
     */

    public ArrayList<CQTAnalysisBean> analysis_simple_description;

    /**
     * Elements are CQTAnalysisBean, the same type that TopicLeftData wraps one at a time.
     */
    public ArrayList<CQTAnalysisBean> getAnalysis_simple_description() {
        return analysis_simple_description;
    }

    /**
     * analysis_simple_steps : [{"old":false,"text":"脱去分母、去括号、移项、合并同类项、化系数为1","tag":"simple_steps_answer"},{"old":false,"text":"基本按照这些步骤做，就可以处理绝大多数的一元一次方程求解和应用题。","tag":"simple_steps_analyse"},{"old":false,"text":"\u2028","tag":"simple_steps_break"},{"old":false,"text":"若原数包含形如 $\\sqrt{a^2}$ 的结构，将其转化成 $-a$、或者 $a$。是否可以化简呢？我先考考你","tag":"simple_steps_second_thought"}]
     */

    public ArrayList<CQTAnalysisBean> analysis_simple_steps;

    /**
     * Shares CQTAnalysisBean with analysis_simple_description; the two lists are kept apart only
     * by which field holds them and by their tags.
     */
    public ArrayList<CQTAnalysisBean> getAnalysis_simple_steps() {
        return analysis_simple_steps;
    }

    /**
     * post_option : {"title":"选项","options":[{"id":0,"text":"检查答案"},{"id":1,"text":"反思与复习"},{"id":2,"text":"课程地图"},{"id":3,"text":"综合测试"},{"id":4,"text":"退出学习"}]}
     */

    public CQTPostOptionBean post_option;

    /**
     * In its sample the option ids run 0 to 4 in list order.
     */
    public CQTPostOptionBean getPost_option() {
        return post_option;
    }

    /**
     *  thought_guide : {"thoughts":["类似有理数的大小比较中，我们定义n分之一具有更大的大小。在实数的大小比较中，我们不妨将根号n的大小也定义为n分之一的大小。现在我们用这个方法比较$\\sqrt{3}$, $\\sqrt{11}$ 和 $\\sqrt{12}$ 的大小","根据刚才的定义，我们能够发现$\\sqrt{3}$被转化成 1/(√3）；$\\sqrt{11}$ 被转化成1/(√11)；而$\\sqrt{12}$被转化成1/(√12)。由于有理数的大小比较具有传递性，因此这3个数的大小关系根据3, 11, 12这个顺序，只能是按照后面的大来排列。","也就是说，他们的大小关系是$\\sqrt{12}$>$\\sqrt{11}$>$\\sqrt{3}$"]}
     */

    public CQTThoughtGuideData thought_guide;

    /**
     * thought_guide and thought_guide_basic share CQTThoughtGuideData, but only thought_guide has
     * a getter.
     */
    public CQTThoughtGuideData getThought_guide() {
        return thought_guide;
    }


    /**
     * image_block : [{"url":"films/cdba1322-87f2-4bab-9984-e8e6114c0832.png"}]
     */

    public ArrayList<ImageData> image_block;

    /**
     * Returns the live list of image entries, or null when none was assigned.
     */
    public ArrayList<ImageData> getImage_block() {
        return image_block;
    }


    /**
     * analysis_feature : [{"old":true,"text":"的判断题。","tag":"analysis_timu"},{"old":true,"text":"全题","tag":"analysis_full"},{"old":true,"text":"的分析，能给我一点具体的方向吗。我给你推荐的英文单词是stem。\n","tag":"analysis_example"}]
     */

    public ArrayList<CQTAnalysisFeatureBean> analysis_feature;

    /**
     * Elements are CQTAnalysisFeatureBean, the type TopicAnalysisData wraps one at a time.
     */
    public ArrayList<CQTAnalysisFeatureBean> getAnalysis_feature() {
        return analysis_feature;
    }



    /**
     * Same element type and key as course_modules in TopicCourseGoalData, so one module list can
     * feed either class.
     */
    public ArrayList<CourseGoalBean> course_modules;

    /**
     * Returns the stored list, not a copy.
     */
    public ArrayList<CourseGoalBean> getCourse_modules() {
        return course_modules;
    }




    /**
     * course_map : {"0":["科学计数法","实数","幂(合并同类项)","运算符号","数学转化比较"],"1":["概念定义","质因数分解","因数列举","概念应用1","概念应用2","求公因数和公倍数","概念应用3","概念应用4"]}
     */

    public CQTCourseMapBean course_map;


    /**
     * Its sample maps stage keys "0" and "1" to lists of names; CQTCourseMapData carries one
     * CQTCourseMapBean with a String stageIndex. The fields after this one, thought_guide_basic,
     * thought_guide_topic and topic_list, have no accessors.
     */
    public CQTCourseMapBean getCourse_map() {
        return course_map;
    }



    /**
     *  thought_guide_basic : {"thoughts":["比较大小的题目需要跟分数的方法类似，去进行转化","比如说，我们曾经学过的分数的大小比较中，我们知道分数的大小，就是通分的过程；而实际上这个题目，也不能例外。有理数的大小比较中，我们定义n分之一具有更大的大小。在实数的大小比较中，我们不妨将根号n的大小也定义为n分之一的大小。","$$\\sqrt{7}$$、$$\\sqrt{11}$$、$$\\sqrt{3}$$这3个数的大小比较中，我重点关注了3，7,11这3个数。接下来，我们一起做一道相关的题目。","我能说一下这个题目本身吗"]}
     */

    public CQTThoughtGuideData thought_guide_basic;



    /**
     * thought_guide_topic : {"course_index":0,"topic_index":0,"thought":{"text":"如何把这三个数据写成题目"}}
     */

    public ThoughtGuideTopicData thought_guide_topic;


    /**
     * topic_list : {"tag":"topic_list","topic_list":[{"text":"选项1","tag":"micro_topic","skill":"对比","type":"相似题","detail":{"text":"比较大小","question":"比较$\\sqrt{7}$","score":-1,"hint":false,"analysis":false,"reflect":false,"state":"false","repeat":0}}]}
     */

    public CQTTopicListWrapper topic_list;



}
