package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvivex.eclass.client.Classroom;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.board.DrawBoardToolBar;
import com.renvivex.eclass.client.view.exam.ImageAttachmentButton;
import com.renvivex.eclass.client.view.photo.LocalTakePhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.LessonsServer;
import standin.TeacherPc;

/**
 * A class exam question answered by a photo. The exam's add-photo button opens the board, its camera
 * button the camera screen; the photo taken goes onto the board, the saved page is uploaded through the upload
 * policy and its link sent as the answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class ExamPhotoAnswerTest extends ClassroomScreenTest {

    /** What the student sent last for this exam, or null. */
    private static String sentFor(String taskId) {
        String last = null;
        for (String body : sent("12/1")) {
            if (body.contains("\"taskId\":\"" + taskId + "\"")) {
                last = body;
            }
        }
        return last;
    }

    /** The error tip shown on a picture answer's button, or null. */
    private static View uploadError(View view) {
        if (view instanceof ImageAttachmentButton && view.findViewById(R.id.upload_error_view).isShown()) {
            return view.findViewById(R.id.upload_error_view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = uploadError(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The exam's picture question answered: a photo taken onto the board, the board saved. */
    private void photoTakenOntoTheBoard(String taskId) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TeacherPc.send(12, 501, "{\"taskId\":\"" + taskId + "\",\"usedTime\":0,\"totalCountDown\":0,\"questions\":["
                + "{\"questionId\":\"q7\",\"questionOrder\":0,\"type\":5,\"answerWay\":0,\"body\":\"Photograph it\"}]}");
        assertTrue("picture answer shown", settle(() -> find(screen(), ImageAttachmentButton.class) != null));
        find(screen(), ImageAttachmentButton.class).findViewById(R.id.upload_image_view).performClick();
        assertTrue("board shown", settle(() -> find(screen(), TextureView.class) != null));
        find(screen(), TextureView.class).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        settle(() -> false);

        screen().findViewById(R.id.board_tool_bar_camera).performClick();
        assertTrue("camera shown", settle(() -> find(screen(), LocalTakePhotoView.class) != null));
        LocalTakePhotoView camera = find(screen(), LocalTakePhotoView.class);
        camera.onSurfaceTextureAvailable(new SurfaceTexture(1), 1920, 1080);
        camera.findViewById(R.id.take_picture_view).performClick();
        assertTrue("the photo on the board", settle(() -> find(screen(), LocalTakePhotoView.class) == null
                && find(screen(), DrawBoardToolBar.class) != null && find(screen(), DrawBoardToolBar.class).getHasSelectedImage()));
        settle(() -> false);
        screen().findViewById(R.id.screen_shot_save_tv).performClick();
    }

    @Test
    public void aPhotoTakenOntoTheBoardIsUploadedAndItsLinkSentAsTheAnswer() throws Exception {
        String lessons = LessonsServer.start();
        photoTakenOntoTheBoard("e6");

        assertTrue("answer sent", Classroom.settle(() -> sentFor("e6") != null, 10000));
        String answer = sentFor("e6");
        assertTrue(answer, answer.contains("\"process\":\"" + lessons + "files/") && answer.contains(".jpg"));
        String file = answer.replaceAll(".*/([^/\"]*\\.jpg).*", "$1");
        assertTrue(LessonsServer.log().toString(),
                LessonsServer.log().stream().anyMatch(l -> l.startsWith("POST") && l.contains(file)));

        TeacherPc.send(12, 502, "{\"discard\":true}");
        assertTrue("exam closed", settle(() -> find(screen(), ImageAttachmentButton.class) == null));
    }

    @Test
    public void aFailedUploadIsRetriedFromItsErrorTipAndThenSent() throws Exception {
        String lessons = LessonsServer.start();
        // the policy names a storage that refuses the upload
        LessonsServer.data().addProperty("uploadUrl", lessons + "refused");
        try {
            photoTakenOntoTheBoard("e8");
            assertTrue("upload failed", Classroom.settle(() -> uploadError(screen()) != null, 10000));
        } finally {
            LessonsServer.data().remove("uploadUrl");
        }
        assertNull(sentFor("e8"));

        uploadError(screen()).performClick();
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue("retry tip shown", tip != null && tip.isShowing());
        tip.getContentView().findViewById(R.id.tvReUpload).performClick();
        assertTrue("answer sent", Classroom.settle(() -> sentFor("e8") != null, 10000));
        assertTrue(sentFor("e8"), sentFor("e8").contains("\"process\":\"" + lessons + "files/"));

        TeacherPc.send(12, 502, "{\"discard\":true}");
        assertTrue("exam closed", settle(() -> find(screen(), ImageAttachmentButton.class) == null));
    }
}
