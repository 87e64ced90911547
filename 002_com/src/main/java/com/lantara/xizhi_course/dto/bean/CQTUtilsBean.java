/*
 * Holds a stage name, a list of tool_box strings and an int status, set together by the
 * three-argument constructor or one by one through setters.
 */
package com.lantara.xizhi_course.dto.bean;

import java.util.ArrayList;

public class CQTUtilsBean {

    private String stage_name ;
    private ArrayList<String> tool_box ;
    /**
     * Is 0 after the empty constructor until setStatus is called.
     */
    private int status ;

    public CQTUtilsBean() {
    }

    public CQTUtilsBean(String stage_name, ArrayList<String> tool_box, int status) {
        this.stage_name = stage_name;
        this.tool_box = tool_box;
        this.status = status;
    }

    public String getStage_name() {
        return stage_name;
    }

    public void setStage_name(String stage_name) {
        this.stage_name = stage_name;
    }

    public ArrayList<String> getTool_box() {
        return tool_box;
    }

    public void setTool_box(ArrayList<String> tool_box) {
        this.tool_box = tool_box;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Stage "s" with an empty tool box and status 1 prints CQTUtilsBean{stage_name='s',
     * tool_box=[], status=1}.
     */
    @Override
    public String toString() {
        return "CQTUtilsBean{" +
                "stage_name='" + stage_name + '\'' +
                ", tool_box=" + tool_box +
                ", status=" + status +
                '}';
    }
}
