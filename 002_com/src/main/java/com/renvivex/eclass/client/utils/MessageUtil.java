/*
 * Builds the outgoing command messages for the socket client without sending them. Each message is
 * a model object stamped with a command type byte and a command id, and that pair is what tells
 * the messages apart. Some messages take a sequence number from CommandClient's nextConnectCount
 * counter. The mirror response echoes a sequence passed in by the caller. The rest leave the
 * sequence unset. The connect request also gathers device, brand and version details from other
 * utilities and the module's Android context.
 */
package com.renvivex.eclass.client.utils;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.EmptyMessage;
import com.renvivex.eclass.client.model.message.connect.ConnectServerRequest;
import com.renvivex.eclass.client.model.message.group.EnterGroupRequest;
import com.renvivex.eclass.client.model.message.photo.UploadPhotoRequest;
import com.renvivex.eclass.client.model.message.quiz.CommitAnswerRequest;
import com.renvivex.eclass.client.model.message.quiz.CommitProgressRequest;
import com.renvivex.eclass.client.model.message.quiz.CommitViewPointRequest;
import com.renvivex.eclass.client.model.message.upgrade.UpgradeResult;
import com.renvivex.eclass.client.model.message.webrtc.WebRTCReportCandidate;
import com.renvivex.eclass.client.model.message.webrtc.WebRTCReportSDP;
import com.renvivex.eclass.client.model.mirror.StartMirrorResponse;
import com.renvivex.eclass.client.socket.CommandClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

	public static int protocolVersion = 1;

	/**
	 * Carries only the header pair, type 0 and id 0. No sequence or body is set, so every call
	 * yields an identical message.
	 */
	public static CommandMessage createEmptyMessage() {
		EmptyMessage heartBeatMessage = new EmptyMessage();
		heartBeatMessage.setCommandType((byte) 0);
		heartBeatMessage.setCommandId(0);
		return heartBeatMessage;
	}

	/**
	 * Delegates with an empty name, so the connect request always has a non-null name field.
	 */
	public static CommandMessage createConnectServerMessage(String id, String ip) {
		return createConnectServerMessage(id, ip, "");
	}

	public static CommandMessage createConnectServerMessage(String id, String ip, String name) {
		// Maps the single key "4" to version 2. String.valueOf is used because JSON object keys
		// must be strings. If put throws, the exception is only printed and the request is still
		// built, carrying whatever the object holds.
		JSONObject functionVersion = new JSONObject();
		try {
			functionVersion.put(String.valueOf(4), 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectServerRequest connectServerRequest = new ConnectServerRequest();
		connectServerRequest.setCommandType((byte) 1);
		connectServerRequest.setCommandId(1);
		connectServerRequest.setName(name);
		// Each call advances the shared CommandClient counter. Building a message that is never
		// sent still consumes a sequence number, so the next message gets a later one.
		connectServerRequest.setSequence(CommandClient.getInstance().nextConnectCount());
		connectServerRequest.setFunctions(ProtocolConstants.FUNCTIONS);
		connectServerRequest.setId(id);
		connectServerRequest.setIp(ip);
		connectServerRequest.setDeviceModel(DeviceUtils.getDeviceType());
		connectServerRequest.setFunctionVersions(functionVersion);
		connectServerRequest.setProductType(SystemUtil.getBrandName());
		connectServerRequest.setEnowVersion(EnowUtils.getAssetVersion(EClassModule.getContext()));
		// The version code is read for a fixed package name, not for this app's own package. The
		// device version on the next line comes from this app's context.
		connectServerRequest.setVersionCode(SystemUtil.getVersionCode(EClassModule.getContext(), "com.renvivex.elauncher"));
		connectServerRequest.setDeviceVersion(SystemUtil.getVersionName(EClassModule.getContext()));
		return connectServerRequest;
	}

	public static CommandMessage createCommitAnswerMessage(int mode, int index, String answer) {
		// Delegates with an empty task id rather than null.
		return createCommitAnswerMessage(mode, index, answer, "");
	}

	public static CommandMessage createCommitAnswerMessage(int mode, int index, String answer, String taskId) {
		CommitAnswerRequest commitAnswerRequest = new CommitAnswerRequest();
		commitAnswerRequest.setCommandType((byte) 2);
		commitAnswerRequest.setCommandId(1);
		// The sequence comes from the same shared counter as the connect request. The sender id
		// comes from UserHelper's current user rather than from a parameter.
		commitAnswerRequest.setSequence(CommandClient.getInstance().nextConnectCount());
		commitAnswerRequest.setMode(mode);
		commitAnswerRequest.setIndex(index);
		commitAnswerRequest.setAnswer(answer);
		commitAnswerRequest.setTaskId(taskId);
		commitAnswerRequest.setId(UserHelper.getInstance().getId());
		return commitAnswerRequest;
	}

	public static CommandMessage createStartMirrorResponse(int resultType, String failReason, int sequence) {
		// Passing null means the pull URL setter is skipped below.
		return createStartMirrorResponse(resultType, failReason, sequence, null);
	}

	public static CommandMessage createStartMirrorResponse(int resultType, String failReason, int sequence, String pullUrl) {
		StartMirrorResponse mirrorResponse = new StartMirrorResponse();
		mirrorResponse.setCommandType((byte) 3);
		mirrorResponse.setCommandId(1501);
		// The caller supplies the sequence instead of drawing from the counter, so the response
		// can carry the sequence of the request it answers.
		mirrorResponse.setSequence(sequence);
		mirrorResponse.setResultType(resultType);
		mirrorResponse.setFailReason(failReason);
		// The pull URL is only set when non-null, so a null leaves the response's pull URL at
		// whatever StartMirrorResponse holds by default.
		if (pullUrl != null) {
			mirrorResponse.setPullUrl(pullUrl);
		}
		return mirrorResponse;
	}

	public static CommandMessage createWebRtcSdpMessage(String sessionId, String sdp) {
		WebRTCReportSDP webRTCReportSDP = new WebRTCReportSDP();
		// Type 3 is shared by the SDP report (id 1), the candidate report (id 2) and the mirror
		// response (id 1501). Within that type, only the command id tells them apart.
		webRTCReportSDP.setCommandType((byte) 3);
		webRTCReportSDP.setCommandId(1);
		webRTCReportSDP.setSessionId(sessionId);
		webRTCReportSDP.setSequence(CommandClient.getInstance().nextConnectCount());
		webRTCReportSDP.setSdp(sdp);
		return webRTCReportSDP;
	}

	public static CommandMessage createWebRtcCandidateMessage(String sessionId, String sdpMid, int sdpMLineIndex, String candidate) {
		WebRTCReportCandidate report = new WebRTCReportCandidate();
		report.setCommandType((byte) 3);
		report.setSessionId(sessionId);
		report.setCommandId(2);
		// Candidates draw from the shared counter too, so SDP and candidate reports for one
		// session interleave in the same sequence space as every other counted message.
		report.setSequence(CommandClient.getInstance().nextConnectCount());
		report.setSdpMid(sdpMid);
		report.setSdpMLineIndex(sdpMLineIndex);
		report.setCandidate(candidate);
		return report;
	}

	public static CommandMessage createPingMessage() {
		EmptyMessage pongMessage = new EmptyMessage();
		// Type 4, id 1, with no sequence or body.
		pongMessage.setCommandType((byte) 4);
		pongMessage.setCommandId(1);
		return pongMessage;
	}

	public static CommandMessage createAckMessage() {
		EmptyMessage ackMessage = new EmptyMessage();
		// Type 6, id 1, with no sequence or body.
		ackMessage.setCommandType((byte) 6);
		ackMessage.setCommandId(1);
		return ackMessage;
	}

	public static CommandMessage createPhotoUploadRequest(String imgUrl) {
		UploadPhotoRequest uploadPhotoRequest = new UploadPhotoRequest();
		// The upload, replace and remove requests share command id 10 and the same model class.
		// Only the type byte, 5, 6 or 7, separates the three actions.
		uploadPhotoRequest.setCommandType((byte) 5);
		uploadPhotoRequest.setCommandId(10);
		uploadPhotoRequest.setImgUrl(imgUrl);
		return uploadPhotoRequest;
	}

	public static CommandMessage createPhotoReplaceRequest(String imgUrl) {
		UploadPhotoRequest uploadPhotoRequest = new UploadPhotoRequest();
		uploadPhotoRequest.setCommandType((byte) 6);
		uploadPhotoRequest.setCommandId(10);
		uploadPhotoRequest.setImgUrl(imgUrl);
		return uploadPhotoRequest;
	}

	public static CommandMessage createPhotoRemoveRequest(String imgUrl) {
		UploadPhotoRequest uploadPhotoRequest = new UploadPhotoRequest();
		uploadPhotoRequest.setCommandType((byte) 7);
		uploadPhotoRequest.setCommandId(10);
		uploadPhotoRequest.setImgUrl(imgUrl);
		return uploadPhotoRequest;
	}

	public static CommandMessage createEnterGroupRequest(String stuId, String groupId) {
		// An EnterGroupRequest with type 8 and id 1, carrying the student and group ids. No
		// sequence is set.
		EnterGroupRequest uploadPhotoRequest = new EnterGroupRequest();
		uploadPhotoRequest.setCommandType((byte) 8);
		uploadPhotoRequest.setCommandId(1);
		uploadPhotoRequest.setStudentId(stuId);
		uploadPhotoRequest.setGroupId(groupId);
		return uploadPhotoRequest;
	}

	public static CommandMessage createCommitViewPointRequest(List<String> viewpoints) {
		JSONArray jsonArray = new JSONArray();
		// Copies the viewpoints into the JSON array in list order. An empty list yields an empty
		// array, while a null list throws before any message is built.
		for (int i = 0; i < viewpoints.size(); i++) {
			jsonArray.put(viewpoints.get(i));
		}
		CommitViewPointRequest commitViewPointRequest = new CommitViewPointRequest();
		commitViewPointRequest.setCommandType((byte) 16);
		commitViewPointRequest.setCommandId(1);
		commitViewPointRequest.setViewpoints(jsonArray);
		return commitViewPointRequest;
	}

	public static CommandMessage createCommitProgressRequest(String studentId) {
		CommitProgressRequest commitProgressRequest = new CommitProgressRequest();
		commitProgressRequest.setCommandType((byte) 17);
		commitProgressRequest.setCommandId(1);
		commitProgressRequest.setStudentId(studentId);
		return commitProgressRequest;
	}

	public static CommandMessage createUpgradeResultMessage(String taskTag, boolean success) {
		UpgradeResult upgradeResult = new UpgradeResult();
		upgradeResult.setCommandType((byte) 20);
		upgradeResult.setCommandId(1);
		upgradeResult.setSuccess(success);
		// The taskTag argument is stored as the result's task id.
		upgradeResult.setTaskId(taskTag);
		return upgradeResult;
	}
}
