/*
 * Shows the homework list screen. The screen is registered with ARouter under its route path, so
 * it can be opened by that path. It inflates its layout and then wires up the toolbar.
 */
package com.lantara.xizhi_homework.business.homeworklist;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;

@Route(path = "/xizhiaihomework/HomeworkListActivity")
public class HomeworkListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_hw_activity_homeworks_list);
        setToolBar();
    }

    private void setToolBar() {
        // The back control only finishes this activity, which returns the user to the previous
        // screen.
        findViewById(R.id.rl_back).setOnClickListener(v -> {finish();});
        ((TextView)findViewById(R.id.tv_title)).setText("随堂练");


    }
}
