package com.renvivex.eclass.client.model.enow;

import java.util.List;

/** The upload status sent to an ENow page: the resources of a batch and how they were taken. */
public class EnowRequestDataBody {

    private List<EnowResponseResource> resources;
    private int type;

    public List<EnowResponseResource> getResources() {
        return resources;
    }

    public void setResources(List<EnowResponseResource> resources) {
        this.resources = resources;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
