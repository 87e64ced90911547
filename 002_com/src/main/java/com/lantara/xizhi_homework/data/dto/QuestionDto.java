package com.lantara.xizhi_homework.data.dto;

import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_homework.data.bean.OptionsBean;
import com.lantara.xizhi_homework.data.bean.StemBean;
import java.util.List;

/**
 * A question of a homework (GET /homework/question/{uhid}/{qhid}/ and in its analysis).
 */
public class QuestionDto {
    private String id;
    private int question_type;
    private String source;
    private StemBean stem;
    private List<OptionsBean> options;
    private List<ImageData> explanation_images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public StemBean getStem() {
        return stem;
    }

    public void setStem(StemBean stem) {
        this.stem = stem;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public void setOptions(List<OptionsBean> options) {
        this.options = options;
    }

    public List<ImageData> getExplanation_images() {
        return explanation_images;
    }

    public void setExplanation_images(List<ImageData> explanation_images) {
        this.explanation_images = explanation_images;
    }

}
