package com.renvivex.eclass.studentzone.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory;
import com.renvivex.eclass.studentzone.exercise.common.utils.PhotoUtil;
import com.renvivex.eclass.studentzone.exercise.ui.activity.AnswerQuestionActivity;
import com.renvivex.eclass.studentzone.exercise.ui.activity.ImageEditActivity;
import com.renvivex.eclass.studentzone.exercise.ui.activity.ImagePickerActivity;
import com.renvivex.eclass.studentzone.exercise.ui.activity.TakePhotoActivity;
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper.TaskPaperAnswerActivity;
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.CameraAttachmentButton;
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.ImageAttachmentButton;
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseViewModel;
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardActivityVO;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel;
import com.renvivex.eclass.studentzone.router.Router;
import com.renvivex.eclass.studentzone.ui.activity.DrawBoardActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.LessonsServer;

/**
 * A photo answer to a paper's question: the subjective panel's camera button opens the photo editor, which opens
 * the exercise module's camera (TakePhotoActivity on the tablet's back camera, Robolectric's) and from it the
 * gallery (ImagePickerActivity); the photo taken or picked is saved to the paper screen, uploaded through the
 * upload policy to the lessons server, and its link is the question's answer. The exercise's answer screen opens
 * the camera through the router. When the storage refuses the
 * upload, the answer keeps the photo marked failed and the paper is not committed. An exercise's subjective question is
 * also answered with drawings: its picture button opens the drawing board, whose saved page is uploaded as its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAnswerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void start() throws Exception {
        LessonsServer.start();
        LessonsServer.load(PaperAnsweringTest.PAPER);
        StudentDBHelper.INSTANCE.openDatabase("u1");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // the tablet's back camera, which takes full-HD pictures
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        camera.getParameters().set("picture-size-values", "1920x1080");
        camera.release();
    }

    @After
    public void close() {
        screens.forEach(ActivityController::destroy);
        ShadowCamera.clearCameraInfo();
        Gallery.photos.clear();
        // the gallery's photo list is kept process-wide from its first load
        ReflectionHelpers.setStaticField(PhotoUtil.class, "created", null);
        // a refusing storage is this class's own: the lessons store outlives the test
        LessonsServer.data().remove("uploadUrl");
        TestStudentApplication.signOut();
    }

    /** The screen started last comes up over the one that started it, which stops until it comes back. */
    private <T extends Activity> T next(Class<T> type) {
        if (!screens.isEmpty()) screens.get(screens.size() - 1).pause().stop();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The top screen has finished: it ends and the one beneath it comes back. */
    private void back() throws Exception {
        PaperAnsweringTest.await(() -> screens.get(screens.size() - 1).get().isFinishing());
        screens.remove(screens.size() - 1).pause().stop().destroy();
        screens.get(screens.size() - 1).restart().resume();
    }

    private static <T extends View> List<T> findAll(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root) && root.isShown()) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findAll(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** The paper as the task detail opens it, or the exercise's answer screen, on its fourth question, answered with pictures. */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        T screen = next(type);
        View questions = screen.findViewById(R.id.question_list);
        PaperAnsweringTest.await(() -> questions.findViewById(3) != null);
        questions.findViewById(3).performClick();
        return screen;
    }

    private TaskPaperAnswerActivity paper() throws Exception {
        Router.INSTANCE.getExercise().openExerciseReport(app, "t1", true, true, "Math", "math", "");
        return open(TaskPaperAnswerActivity.class);
    }

    /** The question's camera button; on the camera screen a photo is taken, or picked from the gallery. */
    private void photo(Activity screen, boolean fromGallery) throws Exception {
        View root = screen.getWindow().getDecorView();
        PaperAnsweringTest.await(() -> !findAll(root, CameraAttachmentButton.class, new ArrayList<>()).isEmpty());
        findAll(root, CameraAttachmentButton.class, new ArrayList<>()).get(0).getOpenCameraView().performClick();
        ImageEditActivity editor = screen instanceof TaskPaperAnswerActivity ? next(ImageEditActivity.class) : null;
        TakePhotoActivity camera = next(TakePhotoActivity.class);

        TextureView preview = camera.findViewById(R.id.camera_preview_view);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        if (fromGallery) {
            camera.findViewById(R.id.photo_gallery_entrance_btn).performClick();
            ImagePickerActivity gallery = next(ImagePickerActivity.class);
            AdapterView<?> grid = gallery.findViewById(R.id.grid_gallery_view);
            PaperAnsweringTest.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
            grid.performItemClick(null, 0, 0);
            back();
        } else {
            camera.findViewById(R.id.take_picture_view).performClick();
        }
        back();
        // the paper's photo editor keeps the photo until it is saved
        if (editor != null) {
            editor.findViewById(R.id.save_tv).performClick();
            back();
        }
    }

    /** The one file the lessons server has been given. */
    private static JsonObject uploaded() throws Exception {
        PaperAnsweringTest.await(() -> LessonsServer.data().has("uploads") && LessonsServer.data().getAsJsonArray("uploads").size() == 1);
        return LessonsServer.data().getAsJsonArray("uploads").get(0).getAsJsonObject();
    }

    /** The fourth question's one picture answer as the screen keeps it once it has the given upload status. */
    private static AudioUploadModel answer(FragmentActivity screen, int status) throws Exception {
        ExerciseViewModel answers = ViewModelProviders.of(screen, ViewModelFactory.Companion.getInstance()).get(ExerciseViewModel.class);
        String question = answers.flagsToStatusText(3);
        PaperAnsweringTest.await(() -> answers.getImageAnswer(question, 1).stream().anyMatch(a -> a.getUploadStatus() == status));
        assertEquals(1, answers.getImageAnswer(question, 1).size());
        return answers.getImageAnswer(question, 1).get(0);
    }

    @Test
    public void aPhotoTakenForAQuestionIsUploadedAndItsLinkIsTheAnswer() throws Exception {
        TaskPaperAnswerActivity paper = paper();
        photo(paper, false);

        JsonObject upload = uploaded();
        assertTrue(upload.get("fileName").getAsString().startsWith("EasiClass_"));
        assertTrue(LessonsServer.log().stream().anyMatch(l -> l.startsWith("GET /api/resource/v1/file/upload/policy")));
        assertEquals(upload.get("downloadUrl").getAsString(), answer(paper, 2).getMFilePath());
    }

    @Test
    public void aPhotoTakenOnTheAnswerScreenIsUploadedAsItsQuestionsAnswer() throws Exception {
        LessonsServer.load(AnswerQuestionTest.EXERCISE);
        // the exercise router opens the answer screen, whose camera button opens the camera through the router
        AnswerQuestionActivity.Companion.start(app, "t1", true, 6, false, null, null, "Math", false);
        AnswerQuestionActivity screen = open(AnswerQuestionActivity.class);
        photo(screen, false);

        assertEquals(uploaded().get("downloadUrl").getAsString(), answer(screen, 2).getMFilePath());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsUploadedAsTheAnswer() throws Exception {
        Gallery.photos.add(PaperAnsweringTest.file("gallery.jpg", 2048));
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        TaskPaperAnswerActivity paper = paper();
        photo(paper, true);

        JsonObject upload = uploaded();
        assertEquals("gallery.jpg", upload.get("fileName").getAsString());
        assertEquals(2048, upload.get("size").getAsInt());
        assertEquals(upload.get("downloadUrl").getAsString(), answer(paper, 2).getMFilePath());
    }

    /** An exercise (not a paper) of one subjective question, answered with pictures. */
    private static final String DRAWING = "{\"tasks\":[{\"taskId\":\"t1\",\"taskName\":\"Shapes\",\"taskType\":6,\"paper\":false,"
            + "\"subjectCode\":\"math\",\"subjectName\":\"Math\",\"createTime\":1700000000000,\"timelimited\":false,"
            + "\"questions\":[{\"uid\":\"q1\",\"order\":0,\"type\":5,\"answerWay\":0,\"body\":\"Draw a square\",\"questionScore\":5}]}]}";

    /** The exercise's answer screen as the router starts it, once its question shows the picture button. */
    private AnswerQuestionActivity exercise() throws Exception {
        LessonsServer.load(DRAWING);
        AnswerQuestionActivity.Companion.start(app, "t1", true, 6, false, null, null, "Math", false);
        AnswerQuestionActivity screen = next(AnswerQuestionActivity.class);
        PaperAnsweringTest.await(() -> findAll(screen.getWindow().getDecorView(), View.class, new ArrayList<>()).stream()
                .anyMatch(v -> v.getId() == R.id.upload_image_view));
        return screen;
    }

    /** The question's picture button opens the drawing board; two strokes are drawn on its new page, the given one, and saved. */
    private void draw(AnswerQuestionActivity screen, int page) throws Exception {
        findAll(screen.getWindow().getDecorView(), View.class, new ArrayList<>()).stream()
                .filter(v -> v.getId() == R.id.upload_image_view).findFirst().get().performClick();
        DrawBoardActivity board = next(DrawBoardActivity.class);
        TextureView image = TestStudentApplication.find(board.getWindow().getDecorView(), TextureView.class);
        image.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        TextView pages = board.findViewById(R.id.pages_number_tv);
        // a board opened on saved pages adds the new page after them once they are loaded
        PaperAnsweringTest.await(() -> page == 1 || (page + " / " + page).equals(pages.getText().toString()));
        DrawBoardAnswerTest.stroke(image, 400, 1500, 300);
        DrawBoardAnswerTest.stroke(image, 400, 1500, 700);
        board.findViewById(R.id.save_tv).performClick();
        back();
    }

    /** The question's pictures as the screen keeps them, once the last has the given upload status. */
    private static List<AudioUploadModel> pictures(AnswerQuestionActivity screen, int count, int status) throws Exception {
        ExerciseViewModel answers = screen.getExerciseViewModelFor();
        PaperAnsweringTest.await(() -> answers.getImageAnswer("q1", 1).size() == count
                && answers.getImageAnswer("q1", 1).get(count - 1).getUploadStatus() == status);
        return answers.getImageAnswer("q1", 1);
    }

    private static ImageAttachmentButton shown(Activity screen, AudioUploadModel picture) {
        return findAll(screen.getWindow().getDecorView(), ImageAttachmentButton.class, new ArrayList<>()).stream()
                .filter(b -> b.getClientTaskId().equals(picture.getMTaskId())).findFirst().get();
    }

    /** Commits the screen's answers; the question's answer as the lessons server keeps it. */
    private static JsonObject commit(AnswerQuestionActivity screen) throws Exception {
        PaperAnsweringTest.await(() -> screen.getExerciseViewModelFor().areAllUploadsDone());
        screen.getCommitButton().performClick();
        AnswerQuestionTest.positive();
        PaperAnsweringTest.await(screen::isFinishing);
        return LessonsServer.data().getAsJsonObject("taskStates").getAsJsonObject("").getAsJsonObject("t1")
                .getAsJsonObject("answers").getAsJsonArray("answers").get(0).getAsJsonObject();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void aDrawingIsUploadedAsTheExercisesPictureSentWithTheCommitAndOpensOnTheBoard() throws Exception {
        AnswerQuestionActivity screen = exercise();
        draw(screen, 1);

        AudioUploadModel picture = pictures(screen, 1, 2).get(0);
        String link = uploaded().get("downloadUrl").getAsString();
        assertEquals(link, picture.getMFilePath());
        assertTrue(DrawBoardAnswerTest.drawn(BitmapFactory.decodeFile(picture.getLocalPath()), 300));
        assertTrue(DrawBoardAnswerTest.drawn(BitmapFactory.decodeFile(picture.getLocalPath()), 700));
        // the picture, tapped, opens on the drawing board as its page
        shown(screen, picture).findViewById(R.id.attachment_display_view).performClick();
        Intent board = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(picture.getLocalPath(), ((DrawBoardActivityVO) board.getSerializableExtra("KEY_BACKGROUND"))
                .getBoardThumbVOList().get(0).getBackgroundPath());

        assertEquals(link, commit(screen).get("process").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void aDeletedPictureIsNotSentAndAFailedUploadSentAgainIs() throws Exception {
        AnswerQuestionActivity screen = exercise();
        // the storage that the policy names refuses the first drawing, and takes the second
        LessonsServer.data().addProperty("uploadUrl", System.getProperty("lessons.url") + "storage/refused");
        draw(screen, 1);
        AudioUploadModel failed = pictures(screen, 1, 3).get(0);
        LessonsServer.data().remove("uploadUrl");
        draw(screen, 2);
        AudioUploadModel second = pictures(screen, 2, 2).get(1);

        // the second is deleted (a long press, confirmed); the first is uploaded again from its error tip
        shown(screen, second).findViewById(R.id.attachment_display_view).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        shown(screen, failed).findViewById(R.id.upload_error_view).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvReUpload).performClick();

        assertEquals(failed.getMTaskId(), pictures(screen, 1, 2).get(0).getMTaskId());
        String link = LessonsServer.data().getAsJsonArray("uploads").get(1).getAsJsonObject().get("downloadUrl").getAsString();
        assertEquals(link, commit(screen).get("process").getAsString());
    }

    /** The tablet's media store, listing the photos of its gallery. */
    public static class Gallery extends ContentProvider {
        static final List<String> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            photos.forEach(photo -> cursor.addRow(new Object[] {photo, 1}));
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aRefusedUploadKeepsThePhotoMarkedFailedAndThePaperIsNotCommitted() throws Exception {
        // the storage the policy names refuses the file
        LessonsServer.data().addProperty("uploadUrl", System.getProperty("lessons.url") + "storage/refused");
        int logged = LessonsServer.log().size();
        TaskPaperAnswerActivity paper = paper();
        photo(paper, false);

        // the photo stays on the question, marked failed, for the student to upload again
        assertTrue(new File(answer(paper, 3).getLocalPath()).exists());
        PaperAnsweringTest.await(() -> findAll(paper.getWindow().getDecorView(), View.class, new ArrayList<>()).stream()
                .anyMatch(v -> v.getId() == R.id.upload_error_view));

        List<TextView> texts = findAll(paper.getWindow().getDecorView(), TextView.class, new ArrayList<>());
        texts.stream().filter(t -> paper.getString(R.string.commit_answer).contentEquals(t.getText())).findFirst().get().performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(findAll(warning.getWindow().getDecorView(), TextView.class, new ArrayList<>()).stream()
                .anyMatch(t -> paper.getString(R.string.attachment_not_all_uploaded).contentEquals(t.getText())));
        // the server's log holds the earlier tests' requests too
        assertTrue(LessonsServer.log().stream().skip(logged).noneMatch(l -> l.contains("/complete") || l.contains("/submit")));
    }
}
