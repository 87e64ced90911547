/*
 * Plain stand-in for the iFlytek MSC speech recognizer dialog (the microphone and the recognition
 * engine are a device and a vendor service). The "recording" is the audio file named by the
 * parameter asr_audio_path, as the real dialog would write it; its transcript is the text file
 * beside it with the extension .txt (iat.wav -> iat.txt). Each line of the transcript is one result
 * chunk; alternatives for a chunk are separated by '|', up to asr_nbest of them. The results reach
 * the listener on the main thread; no sample gives the error "no speech".
 */
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecognizerDialog {
    public static final int ERROR_NO_SPEECH = 10118;
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        if (initListener != null) {
            handler.post(() -> initListener.onInit(0));
        }
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final RecognizerDialogListener l = listener;
        List<String> lines = transcript();
        if (lines.isEmpty()) {
            handler.post(() -> l.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦.")));
            return;
        }
        int nbest = 1;
        try {
            nbest = Math.max(1, Integer.parseInt(params.get("asr_nbest")));
        } catch (Exception ignored) {
        }
        for (int i = 0; i < lines.size(); i++) {
            final boolean last = i == lines.size() - 1;
            JsonArray cw = new JsonArray();
            String[] alternatives = lines.get(i).split("\\|");
            for (int k = 0; k < alternatives.length && k < nbest; k++) {
                JsonObject word = new JsonObject();
                word.addProperty("w", alternatives[k].trim());
                word.addProperty("sc", 0);
                cw.add(word);
            }
            JsonObject ws = new JsonObject();
            ws.addProperty("bg", 0);
            ws.add("cw", cw);
            JsonArray wsList = new JsonArray();
            wsList.add(ws);
            JsonObject chunk = new JsonObject();
            chunk.addProperty("sn", i + 1);
            chunk.addProperty("ls", last);
            chunk.addProperty("bg", 0);
            chunk.addProperty("ed", 0);
            chunk.add("ws", wsList);
            final RecognizerResult result = new RecognizerResult(chunk.toString());
            handler.post(() -> l.onResult(result, last));
        }
    }

    private List<String> transcript() {
        List<String> lines = new ArrayList<>();
        String audio = params.get("asr_audio_path");
        if (audio == null || !new File(audio).isFile()) return lines;
        File text = new File(audio.replaceAll("\\.[^./]*$", "") + ".txt");
        try {
            for (String line : Files.readAllLines(text.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) lines.add(line);
            }
        } catch (Exception ignored) {
        }
        return lines;
    }
}
