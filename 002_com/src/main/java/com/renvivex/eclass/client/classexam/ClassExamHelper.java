/*
 * Holds an eagerly created shared instance, a static helper that pulses any view by scaling it
 * about its centre, and stopAnimation, which cancels the held ObjectAnimator only while it runs
 * and logs any exception instead of throwing.
 */
package com.renvivex.eclass.client.classexam;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ClassExamHelper {

    private ObjectAnimator animator;
    private static ClassExamHelper instance = new ClassExamHelper();

    public static ClassExamHelper getInstance() {
        return instance;
    }

    public static void startPulseAnimation(View view) {
        final ScaleAnimation scaleAnim = new ScaleAnimation(
                1.0f, 1.4f, 1.0f, 1.4f,
                Animation.RELATIVE_TO_SELF,  // 水平基准点
                0.5f,                      // 水平缩放中心（0.5为中心）
                Animation.RELATIVE_TO_SELF,  // 垂直基准点
                0.5f                       // 垂直缩放中心（0.5为中心）
        );
        scaleAnim.setDuration(250); // 定义动画时长（毫秒）
        // With REVERSE, the 5 repeats give 6 passes of 250 ms each: grow, shrink, grow, shrink,
        // grow, shrink, so the view is back at 1.0 scale after 1500 ms.
        scaleAnim.setRepeatCount(5); // 循环次数（-1表示循环播放）
        scaleAnim.setRepeatMode(Animation.REVERSE); // 反向播放
        view.startAnimation(scaleAnim);
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        try {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        } catch (Exception e){
            Log.e("ClassExamHelper", e.toString());
        }
    }
}
