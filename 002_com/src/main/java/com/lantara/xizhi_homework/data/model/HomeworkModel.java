/*
 * Lazily created singleton that extends HomeworkBaseModel, sets the inherited homeworkService to a
 * Retrofit IHomeworkService and caches one AnswerSheetData. The cached sheet stays null until
 * setAnswerSheetData is called. Unlike HomeworkEModel it has no destroyInstance, so the sheet
 * stays until a setter call replaces it.
 */
package com.lantara.xizhi_homework.data.model;

import com.lantara.xizhi_homework.data.dto.AnswerSheetData;
import com.lantara.xizhi_homework.net.HomeworkBaseModel;
import com.lantara.xizhi_homework.net.service.IHomeworkService;
import com.lorvora.xizhi_net.HttpServiceFactory;

public class HomeworkModel extends HomeworkBaseModel {
    private static HomeworkModel INSTANCE;
    private AnswerSheetData answerSheetData; //答题卡数据

    private HomeworkModel() {
        homeworkService = HttpServiceFactory.createRetrofitService(IHomeworkService.class);
    }

    /**
     * Creation is unsynchronized, so the first call is expected on a single thread.
     */
    public static HomeworkModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HomeworkModel();
        }
        return INSTANCE;
    }

    public AnswerSheetData getAnswerSheetData() {
        return answerSheetData;
    }

    public void setAnswerSheetData(AnswerSheetData answerSheetData) {
        this.answerSheetData = answerSheetData;
    }
}
