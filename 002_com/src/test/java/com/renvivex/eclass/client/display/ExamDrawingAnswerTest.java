package com.renvivex.eclass.client.display;

import static com.renvivex.eclass.studentzone.TestStudentApplication.toast;
import static org.junit.Assert.assertEquals;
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

import standin.BoardService;
import standin.LessonsServer;
import standin.TeacherPc;

/**
 * A class exam question answered by a drawing. The exam's add-photo button opens the drawing board,
 * the student draws and saves, the exam uploads the saved page through the upload policy and sends its link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class ExamDrawingAnswerTest extends ClassroomScreenTest {

    /** A finger on the screen, a touch screen's device (the writing board's touches come with device id 0). */
    private static void stroke(View v, float fromX, float toX, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 1, 1, 0, 1, 1, 1, 0));
        for (float x = fromX + 20; x < toX; x += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 1, 1, 0, 1, 1, 1, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 1, 1, 0, 1, 1, 1, 0));
    }

    /** What the student sent last for this exam's question, or null. */
    private static String sentFor(String taskId) {
        String last = null;
        for (String body : sent("12/1")) {
            if (body.contains("\"taskId\":\"" + taskId + "\"")) {
                last = body;
            }
        }
        return last;
    }

    /** The shown board, its surface ready. */
    private TextureView board() throws Exception {
        assertTrue("board shown", settle(() -> find(screen(), TextureView.class) != null));
        TextureView board = find(screen(), TextureView.class);
        board.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        settle(() -> false);
        return board;
    }

    /** Draws a stroke across the shown board at this height and saves it. */
    private void drawAndSave(float y) throws Exception {
        stroke(board(), 400, 1500, y);
        screen().findViewById(R.id.screen_shot_save_tv).performClick();
    }

    private static boolean drawn(Bitmap page, int y) {
        int pixel = page.getPixel(960, y);
        return Color.blue(pixel) > 180 && Color.red(pixel) < 120;
    }

    /** The file name of the photo an answer links to. */
    private static String linked(String answer) {
        return answer.replaceAll(".*/(upload_photo_[^\"]*\\.jpg).*", "$1");
    }

    /**
     * Drops the service starts that were queued before this test's display (the touch-board dispatcher of a board
     * an earlier test left open keeps asking to bind its service), so that the display host is the next one.
     */
    private void dropStaleStarts() {
        while (org.robolectric.Shadows.shadowOf(app).getNextStartedService() != null) {
            // dropped
        }
    }

    /** The exam's question answered by a picture, its add-photo button tapped: the drawing board opens. */
    private void openBoard(String taskId) throws Exception {
        LessonsServer.start();
        dropStaleStarts();
        TeacherPc.send(12, 501, "{\"taskId\":\"" + taskId + "\",\"usedTime\":0,\"totalCountDown\":0,\"questions\":["
                + "{\"questionId\":\"q6\",\"questionOrder\":0,\"type\":5,\"answerWay\":0,\"body\":\"Draw a line\"}]}");
        assertTrue("picture answer shown", settle(() -> find(screen(), ImageAttachmentButton.class) != null));
        find(screen(), ImageAttachmentButton.class).findViewById(R.id.upload_image_view).performClick();
    }

    private String answerByDrawing(String taskId) throws Exception {
        openBoard(taskId);
        drawAndSave(540);
        assertTrue("answer sent", Classroom.settle(() -> sentFor(taskId) != null, 10000));
        return sentFor(taskId);
    }

    @Test
    public void aDrawingIsSavedUploadedAndItsLinkSentAsTheAnswer() throws Exception {
        String answer = answerByDrawing("e4");
        assertTrue(answer, answer.contains("\"process\":\"" + LessonsServer.start() + "files/") && answer.contains("upload_photo_"));
        List<String> uploads = LessonsServer.log();
        assertTrue(uploads.toString(), uploads.stream().anyMatch(l -> l.startsWith("POST") && l.contains(linked(answer))));
        ImageAttachmentButton shown = find(screen(), ImageAttachmentButton.class);
        assertTrue(shown.getPath(), shown.getPath().endsWith(linked(answer)) && drawn(BitmapFactory.decodeFile(shown.getPath()), 540));

        TeacherPc.send(12, 502, "{\"discard\":true}");
        assertTrue("exam closed", settle(() -> find(screen(), ImageAttachmentButton.class) == null));
    }

    /** The uploaded drawing, opened from its button and drawn on again, is saved as a new photo that replaces it in the answer. */
    @Test
    public void aDrawingEditedAgainIsUploadedAgainInItsPlace() throws Exception {
        String first = linked(answerByDrawing("e5"));
        find(screen(), ImageAttachmentButton.class).findViewById(R.id.attachment_display_view).performClick();
        drawAndSave(800);

        assertTrue("edit sent", Classroom.settle(() -> !sentFor("e5").contains(first), 10000));
        String answer = sentFor("e5");
        assertTrue(answer, answer.split("files/").length == 2 && answer.contains("\"process\":\"" + LessonsServer.start() + "files/"));
        ImageAttachmentButton shown = find(screen(), ImageAttachmentButton.class);
        Bitmap page = BitmapFactory.decodeFile(shown.getPath());
        assertTrue(shown.getPath(), shown.getPath().endsWith(linked(answer)) && drawn(page, 540) && drawn(page, 800));

        TeacherPc.send(12, 502, "{\"discard\":true}");
        assertTrue("exam closed", settle(() -> find(screen(), ImageAttachmentButton.class) == null));
    }

    /**
     * The tablet's writing board: connected, the screen no longer draws and the board's stroke is drawn on the page
     * and sent with it; disconnected, the screen draws again. Each shows its toast.
     */
    @Test
    public void aWritingBoardDrawsInPlaceOfTheScreenWhileConnected() throws Exception {
        BoardService.start();
        openBoard("e9");
        TextureView board = board();
        assertTrue("board bound", settle(() -> BoardService.serves(board)));
        BoardService.connect(1920, 1080);
        assertEquals(app.getString(R.string.board_connected), toast());
        stroke(board, 400, 1500, 300);
        BoardService.stroke(16384, 32768, 22000, 32768, 27000, 32768, 32768, 32768, 38000, 32768, 44000, 32768, 49152, 32768);
        BoardService.disconnect();
        assertEquals(app.getString(R.string.board_disconnected), toast());
        stroke(board, 400, 1500, 800);
        screen().findViewById(R.id.screen_shot_save_tv).performClick();

        assertTrue("answer sent", Classroom.settle(() -> sentFor("e9") != null, 10000));
        String path = find(screen(), ImageAttachmentButton.class).getPath();
        Bitmap page = BitmapFactory.decodeFile(path);
        assertTrue(path, page != null && !drawn(page, 300) && drawn(page, 540) && drawn(page, 800));
        TeacherPc.send(12, 502, "{\"discard\":true}");
        assertTrue("exam closed", settle(() -> find(screen(), ImageAttachmentButton.class) == null));
    }
}
