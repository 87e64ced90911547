package com.renvivex.eclass.client.service.exam.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvivex.eclass.client.base.BaseView;
import com.renvivex.eclass.client.model.AudioUploadModel;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamAnswer;
import com.renvivex.eclass.client.view.exam.AttachmentLayout;

/**
 * View side of a class exam. It uploads answer images and recordings or cancels an upload, refreshes
 * a question's entry, hands out the shown attachment layout, and supplies a screenshot and a
 * Context on request.
 */
public interface IClassExamView extends BaseView {
    void cancelUpload(String clientTaskId, int questionOrder);

    void uploadAudio(String clientTaskId, String localPath, int duration, int questionOrder, String questionId);

    void uploadImage(String localFile, ExamAnswer examAnswer, AudioUploadModel uploadModel);

    AttachmentLayout getAttachmentLayout();
    void refreshItem(int questionOrder);
    Bitmap getScreenshot();

    Context getViewContext();
}
