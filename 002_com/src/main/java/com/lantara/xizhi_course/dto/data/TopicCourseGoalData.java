/*
 * Holds three lists: corpus entries, buttons and course modules. They use the same element types
 * and key names as the matching public fields of CourseQuestionTeachData, but here they are
 * private behind getters and setters. Each getter returns the stored list itself, and each field
 * stays null until set.
 */
package com.lantara.xizhi_course.dto.data;

import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;
import com.lantara.xizhi_course.dto.bean.CourseGoalBean;

import java.util.ArrayList;

public class TopicCourseGoalData {

    /**
     * corpus : [{"tag":"this_is_title","text":"集合运算"},{"tag":"this_is_sub_title","text":"练习巩固"},{"tag":"this_is_content","text":"做下面三道题\n"},{"tag":"this_code","text":"$$\n\\begin{cases}\nx^{2}+3x+2=0\\\\\nx^{2}+mx+m-1=0\n\\end{cases}...①②\n$$"},{"tag":"this_is_content","text":"问题（1），求使集合$A\\cap B=C$的参数$m$的取值范围"},{"tag":"this_is_content","text":"问题（2），求使集合 $A\\cup B=C$ 的参数 $m$ 的取值范围"},{"tag":"this_is_content","text":"问题（3）试求使$C\\subseteq(A\\cup B)且B\\cap C\\ne\\emptyset$的参数$m$的取值范围"}]
     * buttons : [{"name":"自由提问","text":"提问","tag":"free_take","priority":9}]
     * course_modules : [{"text":"第零讲 绪言","tag":"micro_topic","skill":"","check_type":"","score":-1,"state":"finish_guide","hint":false,"analysis":false,"reflect":false,"detail":{}},{"text":"第一讲 外观","tag":"micro_topic","skill":"","check_type":"","score":-1,"state":"main_body_guide","hint":false,"analysis":false,"reflect":false,"detail":{}}]
     */

    private ArrayList<CQTCorpusBean> corpus;
    private ArrayList<CQTButtonBean> buttons;
    /**
     * Per the sample above, each module carries its own score, state, and hint, analysis and
     * reflect flags, with -1 as the score in both shown entries.
     */
    private ArrayList<CourseGoalBean> course_modules;

    public ArrayList<CQTCorpusBean> getCorpus() {
        return corpus;
    }

    public void setCorpus(ArrayList<CQTCorpusBean> corpus) {
        this.corpus = corpus;
    }

    public ArrayList<CQTButtonBean> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<CQTButtonBean> buttons) {
        this.buttons = buttons;
    }

    public ArrayList<CourseGoalBean> getCourse_modules() {
        return course_modules;
    }

    /**
     * Stores the given reference; passing null clears the list.
     */
    public void setCourse_modules(
            ArrayList<CourseGoalBean> course_modules) {
        this.course_modules = course_modules;
    }
}
