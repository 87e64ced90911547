/*
 * Finish-exam message whose only own field, discard, is the single entry toJsonString puts in the
 * body.
 */
package com.renvivex.eclass.client.model.message.classexam;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * Finish exam request message model.
 *
 */
public class FinishExamRequest extends CommandMessage {
    boolean discard;

    public boolean isDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }
}
