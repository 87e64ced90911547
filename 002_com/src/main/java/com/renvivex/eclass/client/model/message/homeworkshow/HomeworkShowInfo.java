/*
 * Command message holding the list of homework pictures to show. The list is stored by reference
 * and may be null, which toString prints as allPictures=null.
 */
package com.renvivex.eclass.client.model.message.homeworkshow;

import com.renvivex.eclass.client.model.message.CommandMessage;

import java.util.List;

/**
 * 作业展示信息
 */

public class HomeworkShowInfo extends CommandMessage {
    private List<HomeworkShowPictureInfo> allPictures;

    public List<HomeworkShowPictureInfo> getAllPictures() {
        return allPictures;
    }

    public void setAllPictures(List<HomeworkShowPictureInfo> allPictures) {
        this.allPictures = allPictures;
    }

    @Override
    public String toString() {
        return "HomeworkShowInfo{" +
                "allPictures=" + allPictures +
                '}';
    }
}
