package com.renvivex.eclass.client.model.message.quiz;

import com.renvivex.eclass.client.model.message.CommandMessage;
import java.io.Serializable;
import java.util.List;

/**
 * 501 of the group cooperation: the task and its materials.
 */
public class CommitCourseResRequest extends CommandMessage implements Serializable {
    private String taskId;
    private String taskName;
    private String taskClaim;
    private List<MaterialInfo> materials;
    private List<MaterialInfo> enMaterials;
    private EnowCooperation enowCooperations;
    private boolean webSearch;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskClaim() {
        return taskClaim;
    }

    public void setTaskClaim(String taskClaim) {
        this.taskClaim = taskClaim;
    }

    public List<MaterialInfo> getMaterials() {
        return materials;
    }

    public void setMaterials(List<MaterialInfo> materials) {
        this.materials = materials;
    }

    public List<MaterialInfo> getEnMaterials() {
        return enMaterials;
    }

    public void setEnMaterials(List<MaterialInfo> enMaterials) {
        this.enMaterials = enMaterials;
    }

    public EnowCooperation getEnowCooperations() {
        return enowCooperations;
    }

    public void setEnowCooperations(EnowCooperation enowCooperations) {
        this.enowCooperations = enowCooperations;
    }

    public boolean isWebSearch() {
        return webSearch;
    }

    public void setWebSearch(boolean webSearch) {
        this.webSearch = webSearch;
    }
}
