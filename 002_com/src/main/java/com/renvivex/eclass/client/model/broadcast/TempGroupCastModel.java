package com.renvivex.eclass.client.model.broadcast;

/** A multicast control message on the group 239.0.0.240:2333: {commandType, commandId}. */
public class TempGroupCastModel {

    private int commandType;
    private int commandId;

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }
}
