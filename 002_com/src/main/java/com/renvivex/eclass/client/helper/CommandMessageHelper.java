/*
 * Turns command messages into framed bytes and back, then routes decoded messages to their
 * handlers. encodeFrame and encodeFrameAlt put a 14-byte header before a UTF-8 JSON body. Incoming
 * bytes go to parseFrames on one instance per stream, which keeps partial frames across calls in
 * its buffer fields. Each complete frame goes to parseCurrentMessage, which picks a model class
 * from the header's type and id, parses the JSON into it and copies the header values onto it.
 * dispatch then posts each message to the action for its type.
 */
package com.renvivex.eclass.client.helper;

import android.text.TextUtils;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.ExperimentDataLogic;
import com.renvivex.eclass.client.logic.HeartBeatLogic;
import com.renvivex.eclass.client.logic.RemoteControlLogic;
import com.renvivex.eclass.client.logic.TestLogic;
import com.renvivex.eclass.client.model.Experiment;
import com.renvivex.eclass.client.model.StudentMutualScoreLockUnlockRequest;
import com.renvivex.eclass.client.model.StudentMutualScoreShowResultRequest;
import com.renvivex.eclass.client.model.StudentMutualScoreStartRequest;
import com.renvivex.eclass.client.model.StudentVoteRequest;
import com.renvivex.eclass.client.model.broadcast.PullUrl;
import com.renvivex.eclass.client.model.broadcast.ScreenBroadcast;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.CommonQuitRequest;
import com.renvivex.eclass.client.model.message.EmptyMessage;
import com.renvivex.eclass.client.model.message.classexam.ClassExamRequest;
import com.renvivex.eclass.client.model.message.classexam.FinishExamRequest;
import com.renvivex.eclass.client.model.message.competition.AllRankSummeryReq;
import com.renvivex.eclass.client.model.message.competition.CompetitionStatusReq;
import com.renvivex.eclass.client.model.message.competition.InTimeRankReq;
import com.renvivex.eclass.client.model.message.competition.QuestionListReq;
import com.renvivex.eclass.client.model.message.competition.SingleQuestionStatusReq;
import com.renvivex.eclass.client.model.message.competition.SwitchQuestionReq;
import com.renvivex.eclass.client.model.message.connect.ConnectServerResponse;
import com.renvivex.eclass.client.model.message.control.ClassStatusMessage;
import com.renvivex.eclass.client.model.message.control.LedSwitchMessage;
import com.renvivex.eclass.client.model.message.control.LockScreenMessage;
import com.renvivex.eclass.client.model.message.control.PCStatusMessage;
import com.renvivex.eclass.client.model.message.control.PlayStatusMessage;
import com.renvivex.eclass.client.model.message.courseware.CourseWarePushRequest;
import com.renvivex.eclass.client.model.message.group.GroupMemberChangedNotification;
import com.renvivex.eclass.client.model.message.group.GroupMemberCountChangedNotification;
import com.renvivex.eclass.client.model.message.group.GroupsInfoNotification;
import com.renvivex.eclass.client.model.message.homeworkshow.HomeworkShowInfo;
import com.renvivex.eclass.client.model.message.homeworkshow.HomeworkShowPlayingState;
import com.renvivex.eclass.client.model.message.interact.UploadPicMessage;
import com.renvivex.eclass.client.model.message.quiz.AllStudentAnswerRequest;
import com.renvivex.eclass.client.model.message.quiz.BaseQuizRequest;
import com.renvivex.eclass.client.model.message.quiz.CommitCourseResRequest;
import com.renvivex.eclass.client.model.message.quiz.EnterQuizRequest;
import com.renvivex.eclass.client.model.message.quiz.QuizAnswerRequest;
import com.renvivex.eclass.client.model.message.quiz.ShowScoreRequest;
import com.renvivex.eclass.client.model.message.quiz.ShowScreenRequest;
import com.renvivex.eclass.client.model.message.quiz.StartViewPointRequest;
import com.renvivex.eclass.client.model.message.quiz.StudentAnswerRequest;
import com.renvivex.eclass.client.model.message.quiz.StudentListRequest;
import com.renvivex.eclass.client.model.message.remotescreen.StartRemoteScreenRequest;
import com.renvivex.eclass.client.model.message.remotescreen.UploadImageReply;
import com.renvivex.eclass.client.model.message.upgrade.UpgradeRequest;
import com.renvivex.eclass.client.model.message.webrtc.ResolutionChangeReport;
import com.renvivex.eclass.client.model.message.webrtc.SessionIdBaseMessage;
import com.renvivex.eclass.client.model.message.webrtc.StartMirrorRequest;
import com.renvivex.eclass.client.model.message.webrtc.WebRTCCandidateResponse;
import com.renvivex.eclass.client.model.message.webrtc.WebRTCSDPResponse;
import com.renvivex.eclass.client.model.test.AnswerQuestionRequest;
import com.renvivex.eclass.client.model.test.UserLoginRequest;
import com.renvivex.eclass.client.utils.BytesUtils;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.JsonParseUtil;
import com.renvivex.log.loglib.FLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-stream reassembly state, so each incoming stream needs its own instance, while the
 * static encode and dispatch methods need none.
 */
public class CommandMessageHelper {

    // Frame header (14 bytes): total length (4), version (1), sequence (4), command type (1), command id (4).
    public static byte[] encodeFrame(CommandMessage commandMessage) {
        byte[] json = commandMessage.toJsonString().getBytes(StandardCharsets.UTF_8);
        // The total length written at offset 0 counts the header as well as the body, so a 20-byte
        // JSON body gives a 34-byte frame whose first field is 34.
        byte[] body = new byte[json.length + 14];
        System.arraycopy(BytesUtils.intToBytes(body.length), 0, body, 0, 4);
        body[4] = commandMessage.getVersion();
        System.arraycopy(BytesUtils.intToBytes(commandMessage.getSequence()), 0, body, 5, 4);
        body[9] = commandMessage.getCommandType();
        System.arraycopy(BytesUtils.intToBytes(commandMessage.getCommandId()), 0, body, 10, 4);
        System.arraycopy(json, 0, body, 14, json.length);
        return body;
    }

    /**
     * Builds the same frame as encodeFrame, but from the stored text returned by getJsonString
     * instead of toJsonString's output; parseCurrentMessage fills that text with the received
     * body, so a decoded message can be framed again with its received JSON.
     */
    public static byte[] encodeFrameAlt(CommandMessage commandMessage) {
        byte[] json = commandMessage.getJsonString().getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[json.length + 14];
        System.arraycopy(BytesUtils.intToBytes(body.length), 0, body, 0, 4);
        body[4] = commandMessage.getVersion();
        System.arraycopy(BytesUtils.intToBytes(commandMessage.getSequence()), 0, body, 5, 4);
        body[9] = commandMessage.getCommandType();
        System.arraycopy(BytesUtils.intToBytes(commandMessage.getCommandId()), 0, body, 10, 4);
        System.arraycopy(json, 0, body, 14, json.length);
        return body;
    }

    /**
     * Default assembly area of 1 MiB. A frame whose body won't fit gets a larger temporary array
     * in currentBuffer, and this array is kept for the frames that follow.
     */
    private byte[] buffer = new byte[1024 * 1024];
    /**
     * The array the current frame is assembled into: normally buffer, or an enlarged array while
     * an oversized body is read. It is reset to buffer after every frame.
     */
    private byte[] currentBuffer = buffer;
    /**
     * Count of bytes of the current frame already held in currentBuffer, which is also the offset
     * where the next copy lands.
     */
    private int writePos = 0;
    /**
     * Bytes still missing from the current part: 14 while reading a header, or the body size while
     * reading a body. It shrinks when a call ends partway through a part.
     */
    private int len = 14;
    /**
     * True while a header is being collected; it flips each time a part completes.
     */
    private boolean isHead = true;

    // Reassembles frames from a stream; alternates between reading a header and reading its body.
    public synchronized CommandMessage[] parseFrames(byte[] data, int dataSize) {
        // Synchronized because the fields above carry a partial frame from one call to the next.
        // Each pass of the loop completes exactly one part, header or body, as long as enough
        // input remains.
        List<CommandMessage> messages = new ArrayList<>();
        int pos = 0;
        // Worked case: a fresh instance is given 20 bytes whose header says the total is 30. It
        // copies the 14-byte header, sets len to 16, finds only 6 bytes left, and ends with
        // writePos 20 and len 10. The next call needs 10 more bytes to finish the body.
        while (dataSize - pos >= len) {
            // Only the bytes still missing are copied, so a part split across calls resumes at
            // writePos.
            System.arraycopy(data, pos, currentBuffer, writePos, len);
            pos += len;
            writePos += len;
            if (isHead) {
                // The header is complete at this point, so the total can be read from offset 0
                // even if the header arrived in pieces.
                int total = BytesUtils.bytesToInt(currentBuffer, 0);
                // A total below 14 can't cover even the header. State is reset to expect a new
                // header, and the call returns the messages it already has without reading the
                // rest of data.
                if (total < 14) {
                    FLog.info(TAG, "invalid frame length: " + total);
                    len = 14;
                    writePos = 0;
                    currentBuffer = buffer;
                    isHead = true;
                    return messages.toArray(new CommandMessage[messages.size()]);
                }
                int length = total - 14;
                // len becomes the body size. For a total of exactly 14 it is 0, so the loop
                // condition always holds and the next pass parses an empty body without needing
                // more input.
                len = length;
                // If the body won't fit after the header, a right-sized array is made and the
                // header is copied into it from buffer, where it was assembled. writePos stays at
                // 14, so the body lands right after the header.
                if (len > currentBuffer.length - 14) {
                    currentBuffer = new byte[len + 14];
                    System.arraycopy(buffer, 0, currentBuffer, 0, 14);
                }
            } else {
                // Frames with an unknown type or id, or with JSON that won't parse, come back null
                // and are skipped, so the other frames in the same data still get through.
                CommandMessage message = parseCurrentMessage();
                if (message != null) {
                    messages.add(message);
                }
                // Resets for the next header, which also drops any enlarged array.
                len = 14;
                writePos = 0;
                currentBuffer = buffer;
            }
            // Toggling after both branches moves from header to body and from body back to header.
            isHead = !isHead;
        }
        // The leftover input, fewer than len bytes, is stored. len shrinks by that count, so the
        // next call copies only what this part still lacks.
        System.arraycopy(data, pos, currentBuffer, writePos, dataSize - pos);
        len -= dataSize - pos;
        writePos += dataSize - pos;
        return messages.toArray(new CommandMessage[messages.size()]);
    }

    private static final String TAG = "CommandMessageHelper";

    /**
     * Requires a complete frame in currentBuffer, with the total at offset 0, version at 4,
     * sequence at 5, type at 9 and id at 10.
     */
    private CommandMessage parseCurrentMessage() {
        // The body length is the total minus the 14-byte header. The body is decoded with the
        // platform default charset, which is UTF-8 on Android.
        String jsonString = new String(currentBuffer, 14, BytesUtils.bytesToInt(currentBuffer, 0) - 14);
        // An empty body becomes "{}", so commands with no payload, such as EmptyMessage, still
        // parse into an object.
        if (TextUtils.isEmpty(jsonString)) {
            jsonString = "{}";
        }
        Class<? extends CommandMessage> cls = null;
        // The type byte chooses a resolver and the id at offset 10 chooses the class within it.
        // Types 12 and 14 share the exam table and 13 and 15 share the competition table, in the
        // same pairs that dispatch uses.
        switch (currentBuffer[9]) {
            case 0:
                cls = resolveEmptyClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 1:
                cls = resolveConnectClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 2:
                cls = resolveQuizClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 3:
                cls = resolveMirrorClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 4:
                cls = resolveControlClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 5:
                cls = resolveUploadPicClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 6:
                cls = resolveRemoteScreenClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 7:
                cls = resolveCourseWareClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 8:
                cls = resolveGroupClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 9:
                cls = resolveExperimentClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 10:
                cls = resolveScreenBroadcastClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 12:
            case 14:
                cls = resolveExamClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 13:
            case 15:
                cls = resolveCompetitionClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 16:
                cls = resolveViewPointClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 17:
                cls = resolveGroupCooperationClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 18:
                cls = resolveVoteClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 19:
                cls = resolveMutualScoreClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 20:
                cls = resolveUpgradeClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 21:
                cls = resolveHomeworkClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            case 100:
                cls = resolveTestClass(BytesUtils.bytesToInt(currentBuffer, 10));
                break;
            default:
                break;
        }
        // An unmapped type or id drops the frame without logging.
        if (cls == null) {
            return null;
        }
        CommandMessage commandMessage = null;
        try {
            commandMessage = JsonParseUtil.fromJson(jsonString, cls);
            // Keeps the raw body on the message, where encodeFrameAlt can read it back.
            commandMessage.setJsonString(jsonString);
            // A subject code in any incoming message replaces the one held by the shared
            // ConnectionInfoHelper. A null code leaves the stored one unchanged.
            if (commandMessage.getSubjectCode() != null) {
                ConnectionInfoHelper.getInstance().setSubjectCode(commandMessage.getSubjectCode());
            }
        } catch (Exception e) {
            byte[] encodeMsg = new byte[BytesUtils.bytesToInt(currentBuffer, 0)];
            System.arraycopy(currentBuffer, 0, encodeMsg, 0, BytesUtils.bytesToInt(currentBuffer, 0));
            // A parse failure is logged with the body text and total length, and the frame is
            // dropped rather than the exception being passed on.
            FLog.errorWithThrowable(TAG, "jsonString: " + jsonString + ", " + BytesUtils.bytesToInt(currentBuffer, 0), e);
            commandMessage = null;
        }
        if (commandMessage == null) {
            return null;
        }
        // The header values are set after parsing, so the returned message carries the id, type,
        // version and sequence from the frame header.
        commandMessage.setCommandId(BytesUtils.bytesToInt(currentBuffer, 10));
        commandMessage.setCommandType(currentBuffer[9]);
        commandMessage.setVersion(currentBuffer[4]);
        commandMessage.setSequence(BytesUtils.bytesToInt(currentBuffer, 5));
        return commandMessage;
    }

    /**
     * Used for types 12 and 14: 501 maps to ClassExamRequest and 502 to FinishExamRequest. The
     * same ids mean different classes under other types, so each table applies only to its own
     * type.
     */
    private Class<? extends CommandMessage> resolveExamClass(int commandId) {
        switch (commandId) {
            case 501:
                return ClassExamRequest.class;
            case 502:
                return FinishExamRequest.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Type 0 accepts only id 0; any other id yields null and the frame is dropped.
     */
    private Class<? extends CommandMessage> resolveEmptyClass(int commandId) {
        switch (commandId) {
            case 0:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    private Class<? extends CommandMessage> resolveConnectClass(int commandId) {
        switch (commandId) {
            case 1001:
                return ConnectServerResponse.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Ids 502 to 504 share BaseQuizRequest, and 506 and 507 share StudentListRequest. Handlers
     * must tell these apart by the command id that parseCurrentMessage sets on the message.
     */
    private Class<? extends CommandMessage> resolveQuizClass(int commandId) {
        switch (commandId) {
            case 501:
                return EnterQuizRequest.class;
            case 502:
            case 503:
            case 504: {
                return BaseQuizRequest.class;
            }
            case 516:
                return ShowScoreRequest.class;
            case 509:
                return ShowScreenRequest.class;
            case 505:
                return QuizAnswerRequest.class;
            case 510:
                return AllStudentAnswerRequest.class;
            case 506:
                return StudentListRequest.class;
            case 507:
                return StudentListRequest.class;
            case 508:
                return StudentAnswerRequest.class;
            default:
                break;
        }
        return null;
    }

    /**
     * 501 carries an Experiment body, while 502 parses into EmptyMessage.
     */
    private Class<? extends CommandMessage> resolveExperimentClass(int commandId) {
        switch (commandId) {
            case 501:
                return Experiment.class;
            case 502:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    private Class<? extends CommandMessage> resolveScreenBroadcastClass(int commandId) {
        switch (commandId) {
            case 501:
                return ScreenBroadcast.class;
            case 502:
                return EmptyMessage.class;
            case 503:
                return PullUrl.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Ids 502 and 504 both parse into SessionIdBaseMessage, so the command id is what tells them
     * apart. 1001 and 1002 map to the WebRTC SDP and candidate response classes.
     */
    private Class<? extends CommandMessage> resolveMirrorClass(int commandId) {
        switch (commandId) {
            case 501:
                return StartMirrorRequest.class;
            case 502:
                return SessionIdBaseMessage.class;
            case 503:
                return ResolutionChangeReport.class;
            case 504:
                return SessionIdBaseMessage.class;
            case 1002:
                return WebRTCCandidateResponse.class;
            case 1001:
                return WebRTCSDPResponse.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Control ids 501 to 504, 601 and 1001 each map to one class; 504 parses into EmptyMessage.
     */
    private Class<? extends CommandMessage> resolveControlClass(int commandId) {
        switch (commandId) {
            case 501:
                return LockScreenMessage.class;
            case 502:
                return LedSwitchMessage.class;
            case 601:
                return ClassStatusMessage.class;
            case 503:
                return PlayStatusMessage.class;
            case 504:
                return EmptyMessage.class;
            case 1001:
                return PCStatusMessage.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Every id from 501 to 506 uses UploadPicMessage, so the handler has to branch on the command
     * id.
     */
    private Class<? extends CommandMessage> resolveUploadPicClass(int commandId) {
        switch (commandId) {
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
                return UploadPicMessage.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Resolving 501 also reports an analytics event with the current subject. Resolution happens
     * before the body is parsed, so the event fires for every such frame, even one whose JSON
     * later fails to parse.
     */
    private Class<? extends CommandMessage> resolveRemoteScreenClass(int commandId) {
        switch (commandId) {
            case 501: {
                Map<String, Object> extendMap = new HashMap<>();
                extendMap.put("subject", ConnectionInfoHelper.getInstance().getSubject());
                FridayUtil.reportMapEvent("pad_receive_screen_broadcast", extendMap);
                return StartRemoteScreenRequest.class;
            }
            case 1001:
                return UploadImageReply.class;
            case 502:
            case 503:
            case 504:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    /**
     * As with the remote screen type, id 501 reports an event with the subject before the body is
     * parsed.
     */
    private Class<? extends CommandMessage> resolveCourseWareClass(int commandId) {
        switch (commandId) {
            case 501: {
                Map<String, Object> extendMap = new HashMap<>();
                extendMap.put("subject", ConnectionInfoHelper.getInstance().getSubject());
                FridayUtil.reportMapEvent("pad_receive_ccourseware", extendMap);
                return CourseWarePushRequest.class;
            }
            case 502:
            case 503:
            case 504:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Used only for type 100. Ids 503 to 505 parse into EmptyMessage.
     */
    private Class<? extends CommandMessage> resolveTestClass(int commandId) {
        switch (commandId) {
            case 501:
                return AnswerQuestionRequest.class;
            case 502:
                return UserLoginRequest.class;
            case 503:
            case 504:
            case 505:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Ids 501, 502 and 506 carry group bodies, while 503, 504, 505 and 507 parse into
     * EmptyMessage.
     */
    private Class<? extends CommandMessage> resolveGroupClass(int commandId) {
        switch (commandId) {
            case 501:
                return GroupsInfoNotification.class;
            case 502:
                return GroupMemberChangedNotification.class;
            case 506:
                return GroupMemberCountChangedNotification.class;
            case 503:
            case 504:
            case 505:
            case 507:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Used for types 13 and 15. Id 507 reuses the shared CommonQuitRequest class.
     */
    private Class<? extends CommandMessage> resolveCompetitionClass(int commandId) {
        switch (commandId) {
            case 501:
                return CompetitionStatusReq.class;
            case 502:
                return QuestionListReq.class;
            case 503:
                return SwitchQuestionReq.class;
            case 504:
                return InTimeRankReq.class;
            case 505:
                return SingleQuestionStatusReq.class;
            case 506:
                return AllRankSummeryReq.class;
            case 507:
                return CommonQuitRequest.class;
            default:
                break;
        }
        return null;
    }

    private Class<? extends CommandMessage> resolveViewPointClass(int commandId) {
        switch (commandId) {
            case 501:
                return StartViewPointRequest.class;
            case 502:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    private Class<? extends CommandMessage> resolveVoteClass(int commandId) {
        switch (commandId) {
            case 501:
                return StudentVoteRequest.class;
            case 502:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Mutual scoring uses 501 to start, 503 to show results and 504 to lock or unlock; 502 parses
     * into EmptyMessage.
     */
    private Class<? extends CommandMessage> resolveMutualScoreClass(int commandId) {
        switch (commandId) {
            case 501:
                return StudentMutualScoreStartRequest.class;
            case 502:
                return EmptyMessage.class;
            case 503:
                return StudentMutualScoreShowResultRequest.class;
            case 504:
                return StudentMutualScoreLockUnlockRequest.class;
            default:
                break;
        }
        return null;
    }

    private Class<? extends CommandMessage> resolveUpgradeClass(int commandId) {
        switch (commandId) {
            case 501:
                return UpgradeRequest.class;
            case 502:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Id 501 carries the playing state, 502 carries the show info, and 503 parses into
     * EmptyMessage.
     */
    private Class<? extends CommandMessage> resolveHomeworkClass(int commandId) {
        switch (commandId) {
            case 501:
                return HomeworkShowPlayingState.class;
            case 502:
                return HomeworkShowInfo.class;
            case 503:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    private Class<? extends CommandMessage> resolveGroupCooperationClass(int commandId) {
        switch (commandId) {
            case 501:
                return CommitCourseResRequest.class;
            case 502:
            case 503:
                return EmptyMessage.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Maps the command type to an action name and posts the message with it; unknown types are
     * only logged. Whatever the type, a heartbeat tick action is posted afterwards.
     */
    public static void dispatch(CommandMessage commandMessage) {
        FLog.info(TAG, "handle message: " + commandMessage.toString());
        switch (commandMessage.getCommandType()) {
            case 1:
                CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_RECEIVE), commandMessage);
                break;
            case 2:
                CoreManager.getInstance().postAction(new Action("QuizLogic_receive"), commandMessage);
                break;
            case 3:
                CoreManager.getInstance().postAction(new Action("MirrorLogic_receive"), commandMessage);
                break;
            case 4:
                CoreManager.getInstance().postAction(new Action(RemoteControlLogic.ACTION_RECEIVE), commandMessage);
                break;
            case 5:
                CoreManager.getInstance().postAction(new Action("TakePhotoLogic_receive"), commandMessage);
                break;
            case 6:
                CoreManager.getInstance().postAction(new Action("RemoteScreenshotLogic_receive"), commandMessage);
                break;
            case 7:
                CoreManager.getInstance().postAction(new Action("CourseWareLogic_action_receive"), commandMessage);
                break;
            case 8:
                CoreManager.getInstance().postAction(new Action("GroupLogic_receive"), commandMessage);
                break;
            case 9:
                CoreManager.getInstance().postAction(new Action(ExperimentDataLogic.ACTION_RECEIVE), commandMessage);
                break;
            case 10:
                CoreManager.getInstance().postAction(new Action("ScreenBroadcastLogic_receive"), commandMessage);
                break;
            case 12:
            case 14:
                CoreManager.getInstance().postAction(new Action("ExamLogic_receive"), commandMessage);
                break;
            case 13:
            case 15:
                CoreManager.getInstance().postAction(new Action("CompetitionLogic_receive"), commandMessage);
                break;
            case 16:
                CoreManager.getInstance().postAction(new Action("ViewPointLogic_receive"), commandMessage);
                break;
            case 17:
                CoreManager.getInstance().postAction(new Action("GroupCooperationLogic_receive"), commandMessage);
                break;
            case 18:
                CoreManager.getInstance().postAction(new Action("StudentVoteLogic_receive"), commandMessage);
                break;
            case 19:
                CoreManager.getInstance().postAction(new Action("StudentMutualScoreLogic_receive"), commandMessage);
                break;
            case 20:
                CoreManager.getInstance().postAction(new Action("UpgradeLogic_receive"), commandMessage);
                break;
            case 21:
                CoreManager.getInstance().postAction(new Action("HomeworkShowLogic_receive"), commandMessage);
                break;
            case 100:
                CoreManager.getInstance().postAction(new Action(TestLogic.ACTION_RECEIVE), commandMessage);
                break;
            default:
                break;
        }
        CoreManager.getInstance().postAction(new Action(HeartBeatLogic.ACTION_TICK));
    }
}
