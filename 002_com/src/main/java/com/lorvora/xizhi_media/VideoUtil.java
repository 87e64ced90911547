/*
 * Plays a queue of speech and sound tasks one at a time, using a shared media player and the TTS
 * engine. play(SpeakData, boolean) wraps each request in a PlayTask chosen by its subclass,
 * appends it to playTaskArrayList and tries to start it. A task starts only if it is marked
 * executing or is the only entry. Every speak branch and playAudio registers a completion callback
 * that calls playAudioNext, which drops the head of the list, marks the new head executing and
 * plays it. Finishing, failing and empty input all advance the queue this way. currentPlayTask
 * tracks the task last started and is cleared when the queue empties, on stop and on clear.
 */
package com.lorvora.xizhi_media;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.lorvora.xizhi_media.speakdata.SpeakData;
import com.lorvora.xizhi_media.speakdata.SpeakFourData;
import com.lorvora.xizhi_media.speakdata.SpeakOneData;
import com.lorvora.xizhi_media.speakdata.SpeakThreeData;
import com.lorvora.xizhi_media.speakdata.SpeakTwoData;

import java.util.ArrayList;

/**
 * Used as a process-wide singleton. init creates both engines up front, but the speak paths also
 * create them on demand when they are missing.
 */
public class VideoUtil {
    /**
     * Created lazily by getInstance under a class lock; the outer null check skips locking after
     * the first instance exists.
     */
    private static VideoUtil videoUtil;
    /**
     * Pending tasks in arrival order. Index 0 is the task playing or about to play, and
     * playAudioNext removes it when that task ends.
     */
    private ArrayList<PlayTask> playTaskArrayList = new ArrayList<>();
    /**
     * The task last dispatched. play(PlayTask) checks it to decide whether a new non-add task
     * interrupts it.
     */
    private PlayTask currentPlayTask;
    private ZMediaPlayerUtil zMediaPlayerUtil;
    private TtsUtil ttsUtil;

    public static VideoUtil getInstance() {
        if (videoUtil == null) {
            synchronized (VideoUtil.class) {
                if (videoUtil == null) {
                    videoUtil = new VideoUtil();
                }
            }
        }
        return videoUtil;
    }

    /**
     * Creates the media player wrapper and fetches the TTS singleton only if they are missing, so
     * repeated calls keep the existing objects.
     */
    public VideoUtil init() {
        if (zMediaPlayerUtil == null) {
            zMediaPlayerUtil = new ZMediaPlayerUtil();
        }
        if (ttsUtil == null) {
            ttsUtil = TtsUtil.getInstance();
        }
        return this;
    }

    /**
     * Prefers the recorded voice: a non-empty voiceUrl is streamed by the media player, otherwise
     * non-empty content is synthesised by TTS, and with neither the queue advances at once. The
     * other engine is stopped first so only one of them sounds.
     */
    private VideoUtil speak(String content, String voiceUrl) {
        if (!TextUtils.isEmpty(voiceUrl)) {
            if (ttsUtil != null) {
                ttsUtil.stop();
            }
            if (zMediaPlayerUtil == null) {
                zMediaPlayerUtil = new ZMediaPlayerUtil();
            }
            // The single completion callback is replaced on each call, so the player's next finish
            // or error advances the queue.
            zMediaPlayerUtil.setOnMediaPlayerListener(new ZMediaPlayerUtil.OnMediaPlayerListener() {
                @Override
                public void onCompletion(Object data) {
                    playAudioNext();
                }
            });
            try {
                zMediaPlayerUtil.play(voiceUrl);
            } catch (Exception e) {
                // play throws before prepareAsync runs, so no completion callback will come;
                // advancing here keeps the queue moving.
                e.printStackTrace();
                playAudioNext();
            }
        } else if (!TextUtils.isEmpty(content)) {
            if (zMediaPlayerUtil != null) {
                zMediaPlayerUtil.stop();
            }
            if (ttsUtil == null) {
                ttsUtil = TtsUtil.getInstance();
            }
            // TTS completion advances the queue through this listener in addition to the
            // SynthesizerListener below.
            ttsUtil.setOnTtsListener(new TtsUtil.OnTtsListener() {
                @Override
                public void onCompleted(SpeechError speechError) {
                    playAudioNext();
                }
            });
            ttsUtil.start(content, new SynthesizerListener() {

                // These flags are set by callbacks on this one listener instance. The retry passes
                // this same instance, so the flags and count persist across attempts.
                private boolean onSpeakBegin;
                private boolean onBufferProgress;
                private int count;

                @Override
                public void onSpeakBegin() {
                    onSpeakBegin = true;
                }

                @Override
                public void onSpeakPaused() {
                }

                @Override
                public void onSpeakResumed() {
                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {
                    onBufferProgress = true;
                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {
                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    playAudioNext();
                }

                @Override
                public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
                    // Retry synthesis a limited number of times if speaking never started
                    count += 1;
                    // count is shared across retries. Events 1 to 11 may restart synthesis, while
                    // the twelfth and later return at once, giving at most 11 restarts.
                    if (count >= 12) return;
                    // Restart only while the speak-begin callback or the buffer-progress callback
                    // has not yet been seen.
                    if (!onSpeakBegin || !onBufferProgress) {
                        TtsUtil.getInstance().start(content, this);
                    }
                }
            });
        } else {
            // With neither url nor content no callback would ever fire, so skip straight to the
            // next task.
            playAudioNext();
        }
        return this;
    }

    /**
     * Makes the same url-or-content choice as the two-argument speak, but attaches the caller's
     * listeners. mediaPlayerListener is set on the shared player only when non-null, and
     * synthesizerListener goes straight to TTS, so this path has no retry logic.
     */
    private VideoUtil speak(String content, String voiceUrl, ZMediaPlayerUtil.MediaPlayerListener mediaPlayerListener, SynthesizerListener synthesizerListener) {
        if (!TextUtils.isEmpty(voiceUrl)) {
            if (ttsUtil != null) {
                ttsUtil.stop();
            }
            if (zMediaPlayerUtil == null) {
                zMediaPlayerUtil = new ZMediaPlayerUtil();
            }
            zMediaPlayerUtil.setOnMediaPlayerListener(new ZMediaPlayerUtil.OnMediaPlayerListener() {
                @Override
                public void onCompletion(Object data) {
                    playAudioNext();
                }
            });
            if (mediaPlayerListener != null) {
                zMediaPlayerUtil.setMediaPlayerListener(mediaPlayerListener);
            }
            try {
                zMediaPlayerUtil.play(voiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
                playAudioNext();
            }
        } else if (!TextUtils.isEmpty(content)) {
            if (zMediaPlayerUtil != null) {
                zMediaPlayerUtil.stop();
            }
            if (ttsUtil == null) {
                ttsUtil = TtsUtil.getInstance();
            }
            ttsUtil.setOnTtsListener(new TtsUtil.OnTtsListener() {
                @Override
                public void onCompleted(SpeechError speechError) {
                    playAudioNext();
                }
            });
            ttsUtil.start(content, synthesizerListener);
        } else {
            playAudioNext();
        }
        return this;
    }

    /**
     * type picks the engine rather than which field is filled: 0 plays content as a media URI, 1
     * synthesises content as speech, and any other value skips to the next task.
     */
    private VideoUtil speak(String content, int type, ZMediaPlayerUtil.MediaPlayerListener mediaPlayerListener, SynthesizerListener synthesizerListener) {
        if (type == 0) {
            if (ttsUtil != null) {
                ttsUtil.stop();
            }
            if (zMediaPlayerUtil == null) {
                zMediaPlayerUtil = new ZMediaPlayerUtil();
            }
            zMediaPlayerUtil.setOnMediaPlayerListener(new ZMediaPlayerUtil.OnMediaPlayerListener() {
                @Override
                public void onCompletion(Object data) {
                    playAudioNext();
                }
            });
            if (mediaPlayerListener != null) {
                zMediaPlayerUtil.setMediaPlayerListener(mediaPlayerListener);
            }
            try {
                zMediaPlayerUtil.play(content);
            } catch (Exception e) {
                e.printStackTrace();
                playAudioNext();
            }
        } else if (type == 1) {
            if (zMediaPlayerUtil != null) {
                zMediaPlayerUtil.stop();
            }
            if (ttsUtil == null) {
                ttsUtil = TtsUtil.getInstance();
            }
            ttsUtil.setOnTtsListener(new TtsUtil.OnTtsListener() {
                @Override
                public void onCompleted(SpeechError speechError) {
                    playAudioNext();
                }
            });
            ttsUtil.start(content, synthesizerListener);
        } else {
            playAudioNext();
        }
        return this;
    }

    /**
     * Does nothing when isFocusSilent is true; with false it behaves like pause().
     */
    public VideoUtil pause(boolean isFocusSilent) {
        if (!isFocusSilent) {
            pause();
        }
        return this;
    }

    /**
     * Pauses both engines without touching the queue, so the current task stays at the head.
     */
    public VideoUtil pause() {
        if (zMediaPlayerUtil != null) {
            zMediaPlayerUtil.pause();
        }
        if (ttsUtil != null) {
            ttsUtil.pause();
        }
        return this;
    }

    /**
     * Halts both engines and drops the current task from the queue, but does not start the next
     * queued task.
     */
    public VideoUtil stop() {
        if (zMediaPlayerUtil != null) {
            zMediaPlayerUtil.stop();
        }
        if (ttsUtil != null) {
            ttsUtil.stop();
        }
        if (playTaskArrayList.size() > 0) {
            if (playTaskArrayList.contains(currentPlayTask)) {
                playTaskArrayList.remove(currentPlayTask);
            }
        }
        currentPlayTask = null;
        return this;
    }

    /**
     * Empties the queue and forgets the current task, but leaves any sound that is already playing
     * running.
     */
    public VideoUtil clear() {
        if (playTaskArrayList.size() > 0) {
            playTaskArrayList.clear();
        }
        currentPlayTask = null;
        return this;
    }

    /**
     * Releases both engines, then empties the queue. The ZMediaPlayerUtil wrapper is kept, and its
     * play rebuilds the MediaPlayer when it is null.
     */
    public VideoUtil destroy() {
        if (zMediaPlayerUtil != null) {
            zMediaPlayerUtil.destory();
        }
        if (ttsUtil != null) {
            ttsUtil.destory();
        }
        clear();
        return this;
    }

    /**
     * Plays a bundled sound by id: "1" plays correct, "2" plays incorrect, and "3" and "4" play
     * appear. A null or any other id skips to the next task.
     */
    private VideoUtil playAudio(String id) {
        try {
            // null becomes "" because switching on a null String throws NullPointerException.
            switch (id == null ? "" : id) {
                case "1":
                case "2":
                case "3":
                case "4":
                    if (ttsUtil != null) {
                        ttsUtil.stop();
                    }
                    if (zMediaPlayerUtil == null) {
                        zMediaPlayerUtil = new ZMediaPlayerUtil();
                    }
                    zMediaPlayerUtil.setOnMediaPlayerListener(new ZMediaPlayerUtil.OnMediaPlayerListener() {
                        @Override
                        public void onCompletion(Object data) {
                            playAudioNext();
                        }
                    });
                    switch (id) {
                        case "1":
                            zMediaPlayerUtil.play(R.raw.correct);
                            break;
                        case "2":
                            zMediaPlayerUtil.play(R.raw.incorrect);
                            break;
                        case "3":
                        case "4":
                            zMediaPlayerUtil.play(R.raw.appear);
                            break;
                    }
                    break;
                default:
                    playAudioNext();
                    break;
            }
        } catch (Exception e) {
            // A missing or unreadable resource would leave no callback to fire, so the failure
            // advances the queue instead.
            e.printStackTrace();
            playAudioNext();
        }

        return this;
    }

    /**
     * Wraps speakData in a PlayTask whose type 1 to 4 follows its SpeakData subclass; any other
     * subclass, or null, is ignored. isAddTask false lets the request replace or interrupt other
     * non-add requests; true makes it queue behind them.
     */
    public void play(SpeakData speakData, boolean isAddTask) {
        PlayTask playTask = null;
        if (speakData instanceof SpeakOneData) {
            playTask = new PlayTask(1, speakData, isAddTask);
        } else if (speakData instanceof SpeakTwoData) {
            playTask = new PlayTask(2, speakData, isAddTask);
        } else if (speakData instanceof SpeakThreeData) {
            playTask = new PlayTask(3, speakData, isAddTask);
        } else if (speakData instanceof SpeakFourData) {
            playTask = new PlayTask(4, speakData, isAddTask);
        }
        if (playTask != null) {
            // A non-add tail that is still waiting is replaced by a new non-add task. For example,
            // with queue [A running, B waiting] and both non-add, a new non-add C gives [A, C].
            if (playTaskArrayList.size() > 0) {
                PlayTask lastPlayTask = playTaskArrayList.get(playTaskArrayList.size() - 1);
                if (!lastPlayTask.isAddTask) {
                    if (!lastPlayTask.isExecute) {
                        if (!playTask.isAddTask) {
                            playTaskArrayList.remove(lastPlayTask);
                        }
                    }
                }
            }
            playTaskArrayList.add(playTask);
            play(playTask);
        }
    }

    private void play(PlayTask playTask) {
        try {
            // A non-add task arriving while a non-add task is current does not wait. Clearing
            // currentPlayTask and calling playAudioNext drops the head and starts the next entry,
            // so in the example [A, C] becomes [C] and C plays at once.
            if (!playTask.isAddTask) {
                if (currentPlayTask != null) {
                    if (!currentPlayTask.isAddTask) {
                        currentPlayTask = null;
                        playAudioNext();
                        return;
                    }
                }
            }
            // A head task that was never marked executing counts as failed: the throw lands in the
            // catch below, which removes the task and advances.
            if (playTaskArrayList.indexOf(playTask) == 0) {
                if (!playTask.isExecute) {
                    throw new RuntimeException();
                }
            }
            // Only a task that playAudioNext marked executing, or one alone in the queue, is
            // dispatched; any other task waits until playAudioNext reaches it.
            if (playTask.isExecute || playTaskArrayList.size() == 1) {
                // Set before dispatch so that a later non-add request can see it and interrupt it.
                currentPlayTask = playTask;
                switch (playTask.getType()) {
                    case 1:
                        SpeakOneData speakOneData = (SpeakOneData) playTask.getSpeakData();
                        speak(speakOneData.getContent(), speakOneData.getVoiceUrl());
                        break;
                    case 2:
                        SpeakTwoData speakTwoData = (SpeakTwoData) playTask.getSpeakData();
                        speak(speakTwoData.getContent(), speakTwoData.getVoiceUrl(), speakTwoData.getMediaPlayerListener(), speakTwoData.getSynthesizerListener());
                        break;
                    case 3:
                        SpeakThreeData speakThreeData = (SpeakThreeData) playTask.getSpeakData();
                        speak(speakThreeData.getContent(), speakThreeData.getType(), speakThreeData.getMediaPlayerListener(), speakThreeData.getSynthesizerListener());
                        break;
                    case 4:
                        SpeakFourData speakFourData = (SpeakFourData) playTask.getSpeakData();
                        playAudio(speakFourData.getId());
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure here, including a bad cast or the deliberate throw above, removes this
            // task and moves on to the next.
            if (playTaskArrayList.size() > 0) {
                if (playTaskArrayList.contains(playTask)) {
                    playTaskArrayList.remove(playTask);
                }
            }
            playAudioNext();
        }
    }

    /**
     * Runs when the head task ends. It removes index 0, marks the new head executing and plays it,
     * recursing through play(PlayTask). On an empty list it only clears currentPlayTask.
     */
    private void playAudioNext() {
        if (playTaskArrayList.size() > 0) {
            playTaskArrayList.remove(0);
        }
        if (playTaskArrayList.size() > 0) {
            PlayTask playTask = playTaskArrayList.get(0);
            playTask.setExecute(true);
            play(playTask);
        }
        // Checked after play because play can empty the list itself through its failure path.
        if (playTaskArrayList.size() <= 0) {
            currentPlayTask = null;
        }
    }

    /**
     * Queue entry that ties a SpeakData to its dispatch type 1 to 4 and to its scheduling flags.
     */
    private class PlayTask {
        private int type;
        private SpeakData speakData;
        /**
         * True once the task may play. It is set at construction only for a task entering an empty
         * queue; otherwise playAudioNext sets it when the task reaches the head.
         */
        private boolean isExecute;
        /**
         * Read directly by the outer class. False lets this task replace a waiting non-add tail
         * and interrupt a current non-add task.
         */
        private boolean isAddTask;

        public PlayTask(int type, SpeakData speakData, boolean isAddTask) {
            this.type = type;
            this.speakData = speakData;
            // The size is read before play adds the task, so only a task entering an empty queue
            // starts out executing.
            this.isExecute = (playTaskArrayList.size() <= 0);
            this.isAddTask = isAddTask;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public SpeakData getSpeakData() {
            return speakData;
        }

        public void setSpeakData(SpeakData speakData) {
            this.speakData = speakData;
        }

        public boolean isExecute() {
            return isExecute;
        }

        public void setExecute(boolean execute) {
            isExecute = execute;
        }
    }
}
