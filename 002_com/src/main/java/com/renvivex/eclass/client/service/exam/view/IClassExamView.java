package com.renvivex.eclass.client.service.exam.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvivex.eclass.client.base.BaseView;
import com.renvivex.eclass.client.model.AudioUploadModel;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamAnswer;
import com.renvivex.eclass.client.view.exam.AttachmentLayout;

/**
 * View side of a class exam. It reports upload progress, attachment results and submissions, and
 * supplies a screenshot and a Context on request.
 */
public interface IClassExamView extends BaseView {
    void showUploadProgress(String examName, int progress);

    void showAttachmentResult(String answer, String fileName, int code, int isNeedToRemove, String url);

    void showAnswerSubmitted(String examName, ExamAnswer ea, AudioUploadModel audioModel);

    AttachmentLayout getAttachmentLayout();
    void showCountdown(int stopDelay);
    Bitmap getScreenshot();

    Context getViewContext();
}
