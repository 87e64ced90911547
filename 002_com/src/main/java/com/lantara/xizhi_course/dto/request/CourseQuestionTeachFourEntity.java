package com.lantara.xizhi_course.dto.request;

/**
 * The data of a teaching step of type 4: the answer to a question of the QA dialogue (its type and
 * id, the option chosen and the text of the answer).
 */
public class CourseQuestionTeachFourEntity extends CourseQuestionTeachEntity {
    private int qa_type;
    private String qa_id;
    private Integer answer;
    private String qa_txt;

    public CourseQuestionTeachFourEntity(int qa_type, String qa_id, Integer answer, String qa_txt) {
        this.qa_type = qa_type;
        this.qa_id = qa_id;
        this.answer = answer;
        this.qa_txt = qa_txt;
    }
}
