/*
 * Audio play bar that drives the shared RecordVoicePlayer singleton and shows its progress on an
 * AudioProgressBar and two time labels. The play button goes through checkPermissionAndPlay and
 * startPlayback, which hand playHandler to the player. playHandler then updates the bar, the
 * labels and the AudioPlayListener according to message codes. Dragging on the bar posts to
 * progressHandler, which stops playback, works out a new position and restarts from it.
 * currentPosition and duration are shared by both handlers, and currentPosition is where playback
 * resumes.
 */
package com.renvivex.eclass.client.view.resource

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.view.exam.AudioProgressBar
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer
import com.tbruyelle.rxpermissions2.RxPermissions

class AudioPlayBarView:RelativeLayout {

    private lateinit var progressBar:AudioProgressBar
    private lateinit var playView:View
    private lateinit var stopView:View
    private lateinit var progressTimeTextView:TextView
    private lateinit var totalTimeTextView:TextView
    private lateinit var progressHandler:Handler
    private lateinit var playHandler:Handler
    /**
     * Position in milliseconds where the next play call starts; progress messages, drag handling
     * and seekToStart all update it.
     */
    private var currentPosition:Int = 0
    /**
     * Total length in milliseconds from the last accepted progress message. It stays 0 until one
     * arrives, so any drag before then yields position 0.
     */
    private var duration:Int = 0
    private var audioUrl:String? = null
    private var playListener:AudioPlayListener? = null

    constructor(context: Context): super(context){
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        initViews(context)
    }

    private fun initViews(context: Context){
        View.inflate(context, R.layout.widget_media_play_view_client, this)
        bindViews()
        initHandlers()
        // Must come after initHandlers, because the handler passed here is a lateinit field that
        // initHandlers sets.
        progressBar.setHookHandler(progressHandler)
    }

    private fun bindViews(){
        progressBar  = findViewById(R.id.audio_view_play_audioProgressBar)
        playView = findViewById(R.id.video_view_continue_view);
        stopView = findViewById(R.id.video_view_stop_view);
        progressTimeTextView = findViewById(R.id.audio_view_play_time_textView);
        totalTimeTextView = findViewById(R.id.audio_view_total_time_textView);
        playView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                checkPermissionAndPlay()
            }

        })

        // Stopping swaps back to the play button and halts the shared player, which returns a
        // position.
        stopView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    showPlayButton()
                    var position = RecordVoicePlayer.instance.stopPlayback()
                    if ( position > 0 || currentPosition - position >= 500){
                        return
                    }
                    currentPosition = position
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun checkPermissionAndPlay() {

        // Nothing plays until setAudioUrl has supplied a non-blank URL.
        if (audioUrl.isNullOrBlank()){
            return
        }

        // remote audio plays directly, local files need the storage permission first
        if (audioUrl!!.startsWith("http",true)){
            startPlayback()
        }else{
            // The host context must be a FragmentActivity for RxPermissions. If the permission is
            // denied, nothing plays and the buttons stay as they were.
            val activity = context as FragmentActivity
            val rxPermissions = RxPermissions(activity)
            rxPermissions.request(READ_EXTERNAL_STORAGE)
                .subscribe({ accept ->
                    if (accept) {
                        startPlayback()
                    }
                })
        }
    }

    private fun startPlayback(){
        showStopButton()
        // The listener hears onStart before the player is asked to play, so AudioPlayView can
        // start its loading spinner first.
        if (playListener != null){
            playListener!!.onStart()
        }
        var audioPlayer = RecordVoicePlayer.instance
        var context = context
        // Playback resumes from currentPosition, so playing after a stop or a drag continues where
        // it left off, and playing after completion starts at 0.
        audioPlayer.play(context,playHandler,audioUrl,currentPosition)
    }

    private fun initHandlers(){

        // This handler is passed to the player on every play call. Messages posted by seekToStart
        // and by the drag handler also arrive here, so code 1 is the single path that refreshes
        // the bar, the labels and the stored position.
        playHandler = object :Handler(){

            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what){

                        // playback completed
                        3->{
                            if (playListener != null){
                                playListener!!.onComplete()
                            }
                            seekToStart()
                        }

                        // obj holds [duration, position] in milliseconds
                        1->{
                            if (playListener != null){
                                playListener!!.onProgress()
                            }
                            val times = msg.obj as IntArray
                            // A message with a short array or a non-positive duration still
                            // triggers onProgress but is otherwise ignored. For [90000, 30000],
                            // duration becomes 90 s, the position becomes 30 s, and the labels
                            // read /01:30 and 00:30.
                            if (times.size >= 2 && times[0] > 0){
                                duration = times[0]
                                currentPosition = times[1]
                                updateProgress(times[0],times[1])
                                updateTimes(times[0],times[1])
                                setDragAble(true)
                            }
                        }

                        2->{
                            hideTimeTexts()
                        }

                        -1->{
                            if (playListener != null){
                                playListener!!.onStop()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception, such as obj having the wrong type, is printed and the message
                    // is dropped.
                    e.printStackTrace()
                }
            }

        }

        // Receives drag events from the progress bar through setHookHandler.
        progressHandler = object :Handler(){
            override fun handleMessage(msg: Message) {

                try {
                    when (msg.what){

                        // dragging started
                        1->{
                            setEnable(false)
                            currentPosition = RecordVoicePlayer.instance.stopPlayback()
                        }

                        // dragging finished, obj is the relative progress
                        2->{
                            // For duration 120000 and progress 0.25, currentPosition becomes 30000
                            // and playHandler is sent [120000, 30000] to move the bar and the
                            // labels.
                            var progress = msg.obj as Float
                            var updateMsg = playHandler.obtainMessage()
                            updateMsg.what = 1
                            currentPosition = (duration * progress).toInt()
                            updateMsg.obj = intArrayOf(duration,(progress * duration).toInt())
                            playHandler.sendMessage(updateMsg)
                        }

                        // resume playback from the dragged position
                        3 ->{
                            showStopButton()
                            setEnable(true)
                            var audioPlayer = RecordVoicePlayer.instance
                            var context = context
                            audioPlayer.play(context,playHandler,audioUrl,currentPosition)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }

    }

    /**
     * Called on completion. It rewinds to 0 and posts a progress message so the bar and labels
     * show the start; if duration is 0, the duration check drops that message.
     */
    private fun seekToStart(){
        currentPosition = 0
        showPlayButton()
        var msg = playHandler.obtainMessage()
        msg.what = 1
        msg.obj = intArrayOf(duration,0)
        playHandler.sendMessage(msg)
        setDragAble(true)
    }

    /**
     * Splits both millisecond values into whole minutes and seconds, discarding the remainder:
     * 125000 ms gives /02:05 and 61500 ms gives 01:01. Minutes are not rolled into hours, so 3700
     * s shows as 61:40. A negative position changes the text but not currentPosition.
     */
    fun updateTimes(totalMs: Int, positionMs:Int){
        var totalTime = totalMs / 1000
        var totalMinute = totalTime / 60
        var totalSeconds = totalTime % 60
        setTotalTime("/" + "%02d".format(totalMinute) + ":" + "%02d".format(totalSeconds))
        var progressTime = positionMs / 1000
        var progressTimeMinute = progressTime / 60
        var progressTimeSeconds = progressTime % 60
        setCurrentTime("%02d".format(progressTimeMinute) + ":" +"%02d".format(progressTimeSeconds))
        if (positionMs >= 0){
            currentPosition = positionMs
        }
    }

    fun setPlayListener(listener: AudioPlayListener){
        this.playListener = listener
    }

    private fun showStopButton(){
        playView.visibility = View.GONE
        stopView.visibility = View.VISIBLE
    }

    private fun showPlayButton(){
        playView.visibility = View.VISIBLE
        stopView.visibility = View.GONE
    }

    fun setDragAble(dragAble:Boolean){
        progressBar.setDrag(dragAble)
    }

    private fun updateProgress(total:Int,progress:Int){
        progressBar.updatePlayProgress(total,progress)
    }

    private fun hideTimeTexts(){
        totalTimeTextView.visibility = View.INVISIBLE
        progressTimeTextView.visibility = View.INVISIBLE
    }

    private fun setEnable(enable:Boolean){
        playView.isEnabled = enable
        stopView.isEnabled = enable
    }

    private fun setTotalTime(text:String){
        totalTimeTextView.text = text
        totalTimeTextView.visibility = View.VISIBLE
    }

    private fun setCurrentTime(text:String){
        progressTimeTextView.text = text
        progressTimeTextView.visibility = View.VISIBLE
    }

    fun setAudioUrl(url:String?){
        audioUrl = url
    }

    /**
     * Disables dragging, stops the player and clears queued drag messages; any messages already
     * queued on playHandler remain.
     */
    fun stopPlayback(){
        setDragAble(false)
        RecordVoicePlayer.instance.stopPlayback()
        progressHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Callbacks fired from startPlayback and from playHandler's stop, progress and completion
     * codes.
     */
    interface AudioPlayListener{

        fun onStart()

        fun onStop()

        fun onProgress()

        fun onComplete()

    }

}
