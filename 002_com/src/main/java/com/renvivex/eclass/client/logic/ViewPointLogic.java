/*
 * Handles a view-point session: server commands start or finish it, and user commits are checked
 * by a remote text-check service before being sent to the server. ACTION_COMMIT runs checkValid on
 * a new thread under a fresh mTaskId and arms a 3000 ms timeout on the main thread. When the
 * timeout fires first, it sends the commit unchecked and clears mTaskId, so the late check result
 * is dropped. When the check finishes first, it removes the pending timeout. mThread, mTaskId and
 * mCurrentCommit are shared between the worker thread, the handler and the action callbacks.
 */
package com.renvivex.eclass.client.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.model.http.GreenRequest;
import com.renvivex.eclass.client.model.http.GreenRequestItem;
import com.renvivex.eclass.client.model.http.GreenResponse;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.quiz.StartViewPointRequest;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.log.loglib.FLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ViewPointLogic extends BlockableLogic {

    private static final String TAG = "ViewPointLogic";
    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_BLOCK = TAG + "_block";
    public static final String ACTION_START = TAG + "_start";
    public static final String ACTION_FINISH = TAG + "_finish";
    public static final String ACTION_COMMIT = TAG + "_commit";
    public static final String ACTION_CANCEL = TAG + "_cancel";
    public static final String ACTION_GREEN_RESULT = TAG + "_green_result";
    private static final String GREEN_PATH = "v1/text/check";
    private static final MediaType TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final int MSG_TIMEOUT = 0x345;
    /**
     * Milliseconds to wait before the commit is sent unchecked; it equals the 3-second read and
     * write timeouts of mOkHttpClient.
     */
    private static final int TIMEOUT_INTERVAL = 3000;
    /**
     * Id of the check whose result may still be used; null means no pending result should be acted
     * on.
     */
    private String mTaskId;
    private Gson mGson = new Gson();
    private Thread mThread;
    /**
     * Texts of the latest commit, read by the timeout handler when it sends the commit unchecked.
     */
    private List<String> mCurrentCommit;

    /**
     * Bound to the main looper, so the timeout fires on the main thread while the worker thread
     * waits on the HTTP call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // the check took too long: send the commit unchecked
            if (msg.what == MSG_TIMEOUT) {
                // Clearing mTaskId makes a check that finishes later skip both its send and its
                // notification.
                mTaskId = null;
                mHandler.removeMessages(MSG_TIMEOUT);
                CommandClient.getInstance().sendMessage(MessageUtil.createCommitViewPointRequest(mCurrentCommit));
                notifyForeGround(new Action(ACTION_GREEN_RESULT), mCurrentCommit);
            }
        }
    };

    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .writeTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();

    public ViewPointLogic(CoreManager coreManager) {
        super(coreManager, ACTION_RECEIVE, ACTION_BLOCK, ACTION_FINISH, ACTION_COMMIT, ACTION_GREEN_RESULT);
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... objects) {
        if (action.equals(ACTION_RECEIVE)) {
            handleReceivedMessage((CommandMessage) objects[0]);
        } else if (action.equals(ACTION_COMMIT)) {
            // Any earlier check is invalidated and interrupted before a new one starts.
            mTaskId = null;
            if (mThread != null) {
                mThread.interrupt();
            }

            mThread = new Thread() {
                @Override
                public void run() {
                    // A fresh UUID for each commit lets checkValid tell whether its result is
                    // still the current one.
                    mTaskId = UUID.randomUUID().toString();
                    mCurrentCommit = (List<String>) objects[0];
                    checkValid(mTaskId, mCurrentCommit);
                }
            };
            mThread.start();
            // Drops any timeout still pending from an earlier commit, so only one 3000 ms timer is
            // armed.
            mHandler.removeMessages(MSG_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_INTERVAL);
        } else if (action.equals(ACTION_CANCEL)) {
            mTaskId = null;
            if (mThread != null) {
                mThread.interrupt();
            }
        }
    }

    private void handleReceivedMessage(CommandMessage message) {
        switch (message.getCommandId()) {
            case 501:
                StartViewPointRequest request = (StartViewPointRequest) message;
                notifyForeGround(new Action(ACTION_START), request.getTaskId(), request.getImgUrl());
                // Set only after ACTION_START has been sent.
                mIsNotifyBlocked = true;
                break;
            case 502:
                notifyForeGround(new Action(ACTION_FINISH));
                break;
            default:
                break;
        }
    }

    /**
     * Builds one request item per commit, posts the JSON synchronously on the calling thread, and
     * maps the service's per-item verdicts back to the commits by index.
     */
    private void checkValid(final String taskId, final List<String> commits) {
        List<GreenRequestItem> data = new ArrayList<>();

        // Data ids run "1", "2", and so on in commit order, the same order used when reading the
        // response.
        int id = 1;

        for (String str : commits) {
            GreenRequestItem item = new GreenRequestItem();
            item.setDataId(String.valueOf(id++));
            item.setContent(str);
            data.add(item);
        }

        GreenRequest request = new GreenRequest();
        request.setContents(data);

        RequestBody requestBody = RequestBody.create(TYPE, mGson.toJson(request));

        Request req = new Request.Builder()
                // the text check service; the setting textcheck.url points it at another server
                .url(System.getProperty("textcheck.url", "https://textcheck.example/") + GREEN_PATH)
                .addHeader("app-key", "YOUR_APP_KEY")
                .post(requestBody)
                .build();

        Response response = null;

        try {
            response = mOkHttpClient.newCall(req).execute();

            if (response.isSuccessful()) {
                String resp = response.body().string();

                FLog.info(TAG, "green check onResponse:" + resp);

                GreenResponse greenResponse = mGson.fromJson(resp, GreenResponse.class);
                // Only code 0 is treated as a usable result. Any other code notifies
                // ACTION_GREEN_RESULT without a list and sends nothing to the server.
                if (greenResponse.getCode() == 0) {
                    List<String> validCommits = new ArrayList<>();
                    List<String> replacedCommits = new ArrayList<>();

                    int size = commits.size();
                    for (int i = 0; i < size; i++) {
                        // Response items are read by position i, so the response data needs at
                        // least one entry per commit.
                        int type = greenResponse.getData().get(i).getIllegalType();
                        // Type 0 keeps a text in both lists. Any other type drops the text from
                        // what the server receives and masks it in what the foreground shows.
                        // Example: commits [ok, bad] with types [0, 2] send [ok] and show [ok,
                        // ***].
                        if (type == 0) {
                            validCommits.add(commits.get(i));
                            replacedCommits.add(commits.get(i));
                        } else {
                            // mask rejected text with one '*' per character
                            int len = commits.get(i).length();
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < len; j++) {
                                builder.append("*");
                            }
                            replacedCommits.add(builder.toString());
                        }
                    }

                    // Only the still-current check sends its result; a superseded or timed-out
                    // check drops it.
                    if (taskId.equals(mTaskId)) {
                        CommandClient.getInstance().sendMessage(MessageUtil.createCommitViewPointRequest(validCommits));
                        notifyForeGround(new Action(ACTION_GREEN_RESULT), replacedCommits);
                    }
                } else {
                    if (taskId.equals(mTaskId)) {
                        notifyForeGround(new Action(ACTION_GREEN_RESULT));
                    }
                }
            } else {
                if (taskId.equals(mTaskId)) {
                    notifyForeGround(new Action(ACTION_GREEN_RESULT));
                }
            }
        } catch (IOException e) {
            if (taskId.equals(mTaskId)) {
                // On a network error the commits are sent unchecked, as on the timeout path.
                CommandClient.getInstance().sendMessage(MessageUtil.createCommitViewPointRequest(commits));
                notifyForeGround(new Action(ACTION_GREEN_RESULT), commits);
            }
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        // Runs after every outcome, clearing the thread reference and any pending timeout.
        mThread = null;
        mHandler.removeMessages(MSG_TIMEOUT);
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }
}
