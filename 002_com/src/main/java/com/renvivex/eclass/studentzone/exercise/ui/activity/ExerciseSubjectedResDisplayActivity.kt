/*
 * Shows an image, an audio clip or both, passed in through Intent extras, with a quit button to
 * leave. The companion start() puts the optional image path, audio path and duration into extras
 * under the private keys, and onCreate reads them back. The image is loaded with Glide into
 * img_display_view, and the audio bar is set up only when an audio path extra is present. The
 * shared RecordVoicePlayer instance is stopped when the screen opens, in finish() and again in
 * onDestroy().
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer
import kotlinx.android.synthetic.main.subjected_res_display_layout.*

class ExerciseSubjectedResDisplayActivity: StudentBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subjected_res_display_layout)

        val imgResPath = intent.getStringExtra(KEY_IMAGE_PATH)
        if(imgResPath != null) {
            img_display_view.setDefaultScale(0.6f)
            img_display_view.setMinScale(0.6f)
            // post queues the Glide request on the view's message queue, so the load starts only
            // after onCreate has returned.
            img_display_view.post {
                Glide.with(this)
                        .load(imgResPath)
                        .listener(object: RequestListener<Drawable>{
                            // Both callbacks hide the loading indicator. Returning false lets
                            // Glide still apply the result or error drawable to the target itself.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                img_loading_view.visibility = View.GONE
                                return false
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                img_loading_view.visibility = View.GONE
                                return false
                            }

                        }).into(img_display_view)
            }
        }

        // Stops any playback already running on the shared player before this screen's audio bar
        // is configured.
        RecordVoicePlayer.instance.stop()
        val audioDuration = intent.getIntExtra(KEY_AUDIO_DURATION, 0)
        val audioPath = intent.getStringExtra(KEY_AUDIO_PATH)
        audioPath?.apply {
            // A null path skips this whole block and keeps the layout's own visibility. An empty
            // path hides the bar, yet still passes it the URL and duration.
            audio_play_bar_view.visibility = if(audioPath.isEmpty()) View.GONE else View.VISIBLE
            audio_play_bar_view.setAudioUrl(audioPath)
            // Shows the total duration with progress at 0. The duration falls back to 0 when the
            // extra is missing.
            audio_play_bar_view.updateTime(audioDuration, 0)
        }

        quit_button.setOnClickListener{
            audio_play_bar_view.stopPlayback()
            finish()
        }
    }

    // Playback is stopped after super.finish(), so both the quit button and any other route that
    // calls finish() silence the player.
    override fun finish() {
        super.finish()
        RecordVoicePlayer.instance.stop()
    }

    override fun onDestroy() {
        // Stops again here to cover destruction that does not go through finish().
        RecordVoicePlayer.instance.stop()
        super.onDestroy()
    }

    companion object {

        private const val KEY_IMAGE_PATH = "key_image_path"
        private const val KEY_AUDIO_PATH = "key_audio_path"
        private const val KEY_AUDIO_DURATION = "key_audio_duration"

        /**
         * Every argument is optional. A null imagePath skips the image load, and a null audioPath
         * leaves the audio bar as laid out.
         */
        fun start(context: Context, imagePath: String?=null, audioPath: String?=null, audioDuration: Int = 0) {
            val intent = Intent(context, ExerciseSubjectedResDisplayActivity::class.java)
            intent.putExtra(KEY_IMAGE_PATH, imagePath)
            intent.putExtra(KEY_AUDIO_PATH, audioPath)
            intent.putExtra(KEY_AUDIO_DURATION, audioDuration)
            context.startActivity(intent)
        }
    }
}
