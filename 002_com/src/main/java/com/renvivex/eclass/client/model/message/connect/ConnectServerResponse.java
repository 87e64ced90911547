package com.renvivex.eclass.client.model.message.connect;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class ConnectServerResponse extends CommandMessage {
    private int resultType;
    private String classId;

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
