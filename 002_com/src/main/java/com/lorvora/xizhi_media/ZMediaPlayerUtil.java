/*
 * Wraps one Android MediaPlayer for asynchronous playback of raw resources or URIs, holding a
 * Wi-Fi lock and audio focus and keeping the CPU awake while playing. play resets the player, sets
 * the source and calls prepareAsync; the prepared callback then starts playback. The completion
 * and error callbacks notify both listeners and reset the player. The focus listener pauses,
 * ducks, restores or releases the player as focus changes, and play and the focus listener rebuild
 * a nulled player through initMediaPlayer. The context comes from XiZhiVedio, so XiZhiVedio.init
 * must run first.
 */
package com.lorvora.xizhi_media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

public class ZMediaPlayerUtil {
    private MediaPlayer mMediaPlayer;
    private Context context;
    private WifiManager.WifiLock wifiLock;//禁锁
    /**
     * True only when a transient focus loss paused the player, so regaining focus resumes only
     * playback this class paused itself. play and initMediaPlayer clear it.
     */
    private boolean pausedByFocusLoss;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A permanent focus loss below releases the player and nulls it, so it is rebuilt
            // before any case uses it.
            if (mMediaPlayer == null) initMediaPlayer();
            switch (focusChange) {
                // Gaining focus resumes a focus-paused track and also lifts any ducking back to
                // full volume, above the 0.5 that initMediaPlayer sets.
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 重获焦点
                    if (pausedByFocusLoss && !mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                    }
                    pausedByFocusLoss = false;
                    mMediaPlayer.setVolume(1.0f, 1.0f);// 设置音量，音量的范围从0-1
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 永久丢失焦点，如被其他播放器抢占
                    if (mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                        // A released player cannot be reused, so the field is nulled and the next
                        // play or focus event builds a new one.
                        mMediaPlayer.reset();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 短暂丢失焦点，如来电
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        pausedByFocusLoss = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 瞬间丢失焦点，如通知
                    if (mMediaPlayer.isPlaying()) {
                        // Ducks to a tenth of full volume; the gain case restores it.
                        mMediaPlayer.setVolume(0.1f, 0.1f);
                    }
                    break;
            }
        }
    };
    private OnMediaPlayerListener onMediaPlayerListener;
    private MediaPlayerListener mediaPlayerListener;

    public ZMediaPlayerUtil() {
        // This is null unless XiZhiVedio.init has run, and in that case initMediaPlayer throws a
        // NullPointerException at getApplicationContext.
        context = XiZhiVedio.getInstance();
        initMediaPlayer();
    }

    /**
     * 启动
     */
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * 是否在播放
     *
     * @return
     */
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * 播放音频
     *
     * @param resId
     * @throws Exception
     */
    public void play(int resId) throws Exception {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        if (mMediaPlayer.isPlaying()) {
            stop();
        }
        pausedByFocusLoss = false;
        // reset returns the player to the idle state, so setDataSource is allowed whatever state
        // the previous track left it in.
        mMediaPlayer.reset();
        // Raw resources sit inside the package file, so the descriptor's start offset and length
        // pick out the clip's bytes.
        AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(resId);
        mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
        // Returns before any sound starts. The prepared listener calls start, and preparation
        // errors arrive through the error listener rather than as exceptions here.
        mMediaPlayer.prepareAsync();
    }

    /**
     * 播放音频
     *
     * @param uri
     * @throws Exception
     */
    public void play(String uri) throws Exception {
        // An empty uri does nothing, and no callback fires for it.
        if (!TextUtils.isEmpty(uri)) {
            play(Uri.parse(uri));
        }
    }

    /**
     * 播放音频
     *
     * @param uri
     * @throws Exception
     */
    public void play(Uri uri) throws Exception {
        if (uri != null) {
            if (mMediaPlayer == null) {
                initMediaPlayer();
            }
            if (mMediaPlayer.isPlaying()) {
                stop();
            }
            pausedByFocusLoss = false;
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(context, uri);
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Only a player that is playing is stopped; a paused or idle player is left as it is.
        if (isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * 销毁
     */
    public void destory() {
        // Releases the player, the Wi-Fi lock and audio focus. The next play runs initMediaPlayer,
        // which creates all of them again.
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    mMediaPlayer.releaseDrm();
                } catch (MediaPlayer.NoDrmSchemeException e) {
                    // Thrown when no DRM scheme was ever prepared, which is the case for ordinary
                    // clips.
                    e.printStackTrace();
                }
            }
            mMediaPlayer = null;
        }
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
        if (audioManager != null) {
            // Abandoning focus stops focusChangeListener from receiving further changes.
            audioManager.abandonAudioFocus(focusChangeListener);
        }
    }

    /**
     * 初始化MediaPlayer
     */
    private void initMediaPlayer() {
        // Runs from the constructor, from play and from the focus listener. Each run re-applies
        // volume 0.5 and the listeners and requests audio focus again, while the Wi-Fi lock is
        // created only once.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.setVolume(0.5f, 0.5f);
        pausedByFocusLoss = false;
        mMediaPlayer.setLooping(false);//设置是否循环播放
        mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);//在播放的时候保持CPU不锁屏
        mMediaPlayer.setScreenOnWhilePlaying(true);// 设置屏幕常亮
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifilock");//创建一个Wifi锁
            wifiLock.acquire();//锁定Wifi不被锁屏的时候关闭
        }
        //音频焦点
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setOnAudioFocusChangeListener(focusChangeListener).build();
            audioFocusRequest.acceptsDelayedFocusGain();
            if (audioManager != null) {
                audioManager.requestAudioFocus(audioFocusRequest);
            }
        } else {
            // Stays 0 when there is no AudioManager, which also leads to the toast below.
            int audioFocus = 0;
            if (audioManager != null) {
                audioFocus = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            if (audioFocus != AudioManager.AUDIOFOCUS_GAIN) {
                ToastUtil.shortToast(context, "无法获取焦点！");
            }
        }
        // 播放失败，回调。
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // The caller's listener runs first, then the internal callback with null, so the
                // queue owner advances on errors just as it does on completion.
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onError(mediaPlayer, i, i1);
                }
                if (onMediaPlayerListener != null) {
                    onMediaPlayerListener.onCompletion(null);
                }
                mMediaPlayer.pause();
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for it.
                return true;
            }
        });
        // 播放完成，回调。
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onCompletion(mediaPlayer);
                }
                if (onMediaPlayerListener != null) {
                    onMediaPlayerListener.onCompletion(null);
                }
                mMediaPlayer.pause();
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
        });
        // 准备播放，回调。
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onPrepared(mediaPlayer);
                }
                // Playback starts here because play uses prepareAsync; a source that fails to
                // prepare reaches the error listener instead.
                mMediaPlayer.start();
            }
        });
    }

    /**
     * Kept until replaced, so the caller gets prepared, error and completion events for every
     * later track.
     */
    public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
        this.mediaPlayerListener = mediaPlayerListener;
    }

    public void setOnMediaPlayerListener(OnMediaPlayerListener onMediaPlayerListener) {
        this.onMediaPlayerListener = onMediaPlayerListener;
    }

    /**
     * Internal callback, called with null after both completion and error.
     */
    public interface OnMediaPlayerListener {
        void onCompletion(Object data);
    }

    /**
     * The return value of onError is not used; the wrapper always reports the error to MediaPlayer
     * as handled.
     */
    public interface MediaPlayerListener {

        void onPrepared(MediaPlayer mp);

        boolean onError(MediaPlayer mp, int what, int extra);

        void onCompletion(MediaPlayer mp);
    }

}
