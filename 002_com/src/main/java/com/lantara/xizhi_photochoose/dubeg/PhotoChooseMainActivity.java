/*
 * Starts PhotoChooseActivity as soon as it is created, without setting a content view and without
 * finishing itself, so launching it leads straight to the photo chooser.
 */
package com.lantara.xizhi_photochoose.dubeg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lantara.xizhi_photochoose.activity.PhotoChooseActivity;

public class PhotoChooseMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, PhotoChooseActivity.class);
        startActivity(intent);
    }
}
