package com.renvivex.eclass.studentzone.notification.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.notification.R
import com.renvivex.eclass.studentzone.notification.http.pic.IGetDataListener
import com.renvivex.eclass.studentzone.notification.http.pic.PictureUploadBusiness
import com.renvivex.eclass.studentzone.notification.viewmodel.NotificationViewModel
import com.renvivex.eclass.studentzone.repository.model.DreamRecordPicModel
import java.io.File
import java.util.UUID

/**
 * Where a student without a dream record picks its picture: the picture is uploaded, its address
 * saved as the record, and the footprint opens.
 */
class DreamRecordActivity : StudentBaseActivity() {

    companion object {
        private const val REQUEST_PICTURE = 1

        fun start(context: Context) {
            context.startActivity(Intent(context, DreamRecordActivity::class.java))
        }
    }

    private val notificationViewModel: NotificationViewModel by viewModelDelegate(NotificationViewModel::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dream_record)
        findViewById<TextView>(R.id.dream_record_pick).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != REQUEST_PICTURE || resultCode != Activity.RESULT_OK || uri == null) return
        val file = File(cacheDir, "dream_record.jpg")
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        PictureUploadBusiness().uploadPicture(UUID.randomUUID().toString(), file.path, false, object : IGetDataListener<String> {
            override fun onSuccess(url: String) {
                runOnUiThread { saveRecord(url) }
            }

            override fun onError(code: Int) {
                runOnUiThread { Toast.makeText(this@DreamRecordActivity, R.string.load_error, Toast.LENGTH_SHORT).show() }
            }
        })
    }

    private fun saveRecord(pictureUrl: String) {
        notificationViewModel.uploadDreamRecord(DreamRecordPicModel(pictureUrl)) { saved ->
            if (saved) {
                FootPrintActivity.start(this)
                finish()
            } else {
                Toast.makeText(this, R.string.load_error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
