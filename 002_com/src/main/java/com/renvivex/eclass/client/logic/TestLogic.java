/*
 * Bridges incoming command messages to foreground actions for a test flow, and prepares a bundled
 * image file on external storage. The constructor registers its actions with the CoreManager,
 * makes sure the external "file" folder exists and copies the asset image into it, so mImagePath
 * points to a file before any message arrives. onHandleAction sends ACTION_RECEIVE messages
 * through handleReceive. handleReceive picks an action by command id and forwards the message's
 * fields as parameters. Every other registered action is passed on unchanged with
 * notifyForeGround.
 */
package com.renvivex.eclass.client.logic;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.test.AnswerQuestionRequest;
import com.renvivex.eclass.client.model.test.UserLoginRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TestLogic extends BaseLogic {

    private static final String TAG = TestLogic.class.getSimpleName();
    private static final String ASSETS_NAME = "img_class_bg_1.png";
    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_REQUEST_ANSWER = TAG + "_request_answer";
    public static final String ACTION_REQUEST_LOGIN = TAG + "_request_login";
    public static final String ACTION_REQUEST_LOGOUT = TAG + "_request_logout";
    public static final String ACTION_REQUEST_ENTER_GROUP = TAG + "_request_enter_group";
    public static final String ACTION_REQUEST_UPLOAD_IMAGE = TAG + "_request_upload_image";
    public static final String ACTION_CONNECTING_SERVER_COMPLETE = TAG + "_connect_server_complete";
    public static final String ACTION_SERVER_CONNECTION_CLOSED = TAG + "_server_connection_closed";

    /**
     * Absolute path of the copied asset image. It is built once in the constructor and is the only
     * parameter of ACTION_REQUEST_UPLOAD_IMAGE.
     */
    private String mImagePath;

    public TestLogic(CoreManager coreManager) {
        super(coreManager, ACTION_RECEIVE, ACTION_REQUEST_ANSWER, ACTION_REQUEST_LOGIN, ACTION_REQUEST_LOGOUT,
                ACTION_CONNECTING_SERVER_COMPLETE, ACTION_SERVER_CONNECTION_CLOSED, ACTION_REQUEST_UPLOAD_IMAGE,
                ACTION_REQUEST_ENTER_GROUP);

        // getExternalFilesDir is asked for the sub-folder "file", and mkdir creates only that last
        // folder, so the copy below lands inside it.
        File file = EClassModule.getContext().getExternalFilesDir("file");
        if (!file.exists()) {
            file.mkdir();
        }
        mImagePath = file.getAbsolutePath() + File.separator + ASSETS_NAME;
        copyApkFromAssets(ASSETS_NAME, mImagePath);
    }

    @Override
    public void onHandleAction(Action action, Object... params) {
        if (action.equals(ACTION_RECEIVE)) {
            // params[0] must be a CommandMessage; any other type fails the cast.
            handleReceive((CommandMessage) params[0]);
        } else {
            notifyForeGround(action, params);
        }
    }

    private void handleReceive(CommandMessage message) {
        switch (message.getCommandId()) {
            case 501:
                AnswerQuestionRequest request = (AnswerQuestionRequest) message;
                // A null answer becomes an empty string, so the foreground always receives a
                // String as the second parameter of ACTION_REQUEST_ANSWER.
                if (request.getAnswer() == null) {
                    request.setAnswer("");
                }

                notifyForeGround(new Action(ACTION_REQUEST_ANSWER), request.getMode(), request.getAnswer());
                break;
            case 502:
                UserLoginRequest userLoginRequest = (UserLoginRequest) message;
                notifyForeGround(new Action(ACTION_REQUEST_LOGIN), userLoginRequest.getUsername(), userLoginRequest.getPassword());
                break;
            case 503:
                notifyForeGround(new Action(ACTION_REQUEST_LOGOUT));
                break;
            case 504:
                notifyForeGround(new Action(ACTION_REQUEST_UPLOAD_IMAGE), mImagePath);
                break;
            case 505:
                notifyForeGround(new Action(ACTION_REQUEST_ENTER_GROUP));
                break;
            // Unknown command ids are ignored, and nothing is notified.
            default:
                break;
        }
    }

    /**
     * Streams the named asset into destPath in 1024-byte chunks, truncating any existing file. It
     * returns true only when the whole copy finished without an IOException. Both streams are
     * closed in finally, output first, and a failure to close is only printed.
     */
    private boolean copyApkFromAssets(String assetsFile, String destPath) {
        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = EClassModule.getContext().getAssets().open(assetsFile);
            File file = new File(destPath);
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // Only the i bytes actually read are written. For a 1324-byte asset, the second pass
            // writes 300 bytes without padding, and the next read ends the loop.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
