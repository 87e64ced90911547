package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.renvivex.eclass.client.Classroom;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.exam.ImageAttachmentButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.LessonsServer;
import standin.TeacherPc;

/**
 * J5 with J8: a class exam question answered by a drawing. The exam's add-photo button opens the drawing board,
 * the student draws and saves, the exam uploads the saved page through the upload policy and sends its link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class ExamDrawingAnswerTest extends ClassroomScreenTest {

    private static void stroke(View v, float fromX, float toX, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (float x = fromX + 20; x < toX; x += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static String sentFor(String taskId) {
        for (String body : sent("12/1")) {
            if (body.contains("\"taskId\":\"" + taskId + "\"")) {
                return body;
            }
        }
        return null;
    }

    @Test
    public void aDrawingIsSavedUploadedAndItsLinkSentAsTheAnswer() throws Exception {
        String lessons = LessonsServer.start();
        TeacherPc.send(12, 501, "{\"taskId\":\"e4\",\"usedTime\":0,\"totalCountDown\":0,\"questions\":["
                + "{\"questionId\":\"q6\",\"questionOrder\":0,\"type\":5,\"answerWay\":0,\"body\":\"Draw a line\"}]}");
        assertTrue("picture answer shown", settle(() -> find(screen(), ImageAttachmentButton.class) != null));
        find(screen(), ImageAttachmentButton.class).findViewById(R.id.upload_image_view).performClick();

        assertTrue("board shown", settle(() -> find(screen(), TextureView.class) != null));
        TextureView board = find(screen(), TextureView.class);
        board.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        settle(() -> false);
        stroke(board, 400, 1500, 540);
        screen().findViewById(R.id.screen_shot_save_tv).performClick();

        assertTrue("answer sent", Classroom.settle(() -> sentFor("e4") != null, 10000));
        String answer = sentFor("e4");
        assertTrue(answer, answer.contains("\"process\":\"" + lessons + "files/") && answer.contains("upload_photo_"));
        List<String> uploads = LessonsServer.log();
        String saved = answer.replaceAll(".*/(upload_photo_[^\"]*\\.jpg).*", "$1");
        assertTrue(uploads.toString(), uploads.stream().anyMatch(l -> l.startsWith("POST") && l.contains(saved)));
        ImageAttachmentButton shown = find(screen(), ImageAttachmentButton.class);
        Bitmap page = BitmapFactory.decodeFile(shown.getPath());
        int mid = page.getPixel(960, 540);
        assertTrue(Integer.toHexString(mid), Color.blue(mid) > 180 && Color.red(mid) < 120);

        TeacherPc.send(12, 502, "{\"discard\":true}");
        assertTrue("exam closed", settle(() -> find(screen(), ImageAttachmentButton.class) == null));
    }
}
