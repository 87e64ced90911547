/*
 * Static factory methods that return each data model through its own getInstance, giving callers
 * one place to get the homework, feedback and HomeworkEModel repositories.
 */
package com.lantara.xizhi_homework.data;

import com.lantara.xizhi_homework.data.model.FeedbackModel;
import com.lantara.xizhi_homework.data.model.HomeworkEModel;
import com.lantara.xizhi_homework.data.model.HomeworkModel;

public class Injection {

    public static HomeworkModel  provideHomeworkRepository() {
        return HomeworkModel.getInstance();
    }

    public static FeedbackModel  provideFeedbackRepository() {
        return FeedbackModel.getInstance();
    }

    public static HomeworkEModel  provideHomeworkEModelRepository() {
        return HomeworkEModel.getInstance();
    }
}
