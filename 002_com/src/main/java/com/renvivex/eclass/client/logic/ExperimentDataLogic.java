/*
 * Relays experiment commands to the foreground. A start message, which is itself the Experiment,
 * is sent with the enter action and sets the base-class block flag; a quit sends the exit action.
 * Only the receive and block actions are registered, so enter and exit are emitted from here but
 * never handled here.
 */
package com.renvivex.eclass.client.logic;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.model.Experiment;
import com.renvivex.eclass.client.model.message.CommandMessage;

public class ExperimentDataLogic extends BlockableLogic {
    private static final String TAG = ExperimentDataLogic.class.getSimpleName();

    public static final String ACTION_ENTER = TAG + "_enter";
    public static final String ACTION_EXIT = TAG + "_exit";

    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_BLOCK = TAG + "_block";

    public ExperimentDataLogic(CoreManager coreManager) {
        super(coreManager, ACTION_RECEIVE, ACTION_BLOCK);
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... params) {
        if (action.equals(ACTION_RECEIVE)) {
            handleReceivedMessage((CommandMessage) params[0]);
        }
    }

    private void handleReceivedMessage(CommandMessage msg) {
        switch (msg.getCommandId()) {
            // experiment start
            case 501:
                // The cast works only if the message object is an Experiment; otherwise it throws
                // ClassCastException.
                Experiment experiment = (Experiment) msg;
                notifyForeGround(new Action(ACTION_ENTER), experiment);
                // The flag is set on entry and is not cleared by the quit case below.
                mIsNotifyBlocked = true;
                break;
            // experiment quit
            case 502:
                notifyForeGround(new Action(ACTION_EXIT));
                break;
        }
    }
}
