package com.renvivex.eclass.client.logic;

import android.os.Bundle;
import android.util.Log;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.QuizScoreDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.quiz.ShowScoreRequest;

/**
 * Shows QuizScoreDisplay for score messages that QuizLogic forwards on 516.
 */
public class QuizScoreLogic extends BlockableLogic {

    private static final String TAG = "QuizScoreLogic";
    public static final String ACTION_BLOCK = "QuizScoreLogic_block";
    public static final String ACTION_RECEIVE = "QuizScoreLogic_receive";


    public QuizScoreLogic(CoreManager coreManager) {
        super(coreManager, ACTION_RECEIVE);
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... objects) {
        if (action.equals(ACTION_RECEIVE)) {
            handleReceivedMessage((CommandMessage) objects[0]);
        }
    }

    private void handleReceivedMessage(CommandMessage commandMessage) {
        Log.i(TAG, "handleReceivedMessage: " + commandMessage.getCommandId() + " ; " + commandMessage.getCommandType());
        // Only command type 2 is acted on; other types are just logged. A 516 of this type must be
        // a ShowScoreRequest, or the cast throws.
        if (commandMessage.getCommandType() == 2) {
            switch (commandMessage.getCommandId()) {
                case 516:
                    ShowScoreRequest request = (ShowScoreRequest) commandMessage;
                    // The display is started with the keys "name" and "score", so any reader of
                    // this bundle must use these exact keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("name", request.getName());
                    bundle.putDouble("score", request.getScore());

                    DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(), bundle, QuizScoreDisplay.class);
                    break;
            }

        }

    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }
}
