/*
 * Command message carrying answer viewpoints as an org.json JSONArray, held by reference so later
 * changes to the array show through the getter.
 */
package com.renvivex.eclass.client.model.message.quiz;

import com.renvivex.eclass.client.model.message.CommandMessage;

import org.json.JSONArray;

/**
 * 提交学生端作答信息
 */
public class CommitViewPointRequest extends CommandMessage {
    private JSONArray viewpoints;

    public JSONArray getViewpoints() {
        return viewpoints;
    }

    public void setViewpoints(JSONArray viewpoints) {
        this.viewpoints = viewpoints;
    }
}
