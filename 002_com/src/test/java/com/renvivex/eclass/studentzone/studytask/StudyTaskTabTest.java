package com.renvivex.eclass.studentzone.studytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.eclass.studentzone.exercise.PaperAnsweringTest;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.common.GlideApp;
import com.renvivex.eclass.studentzone.studytask.ui.activity.GroupCooperationActivity;
import com.renvivex.eclass.studentzone.studytask.ui.activity.StudyTaskDetailActivity;
import com.renvivex.eclass.studentzone.studytask.ui.activity.TaskResShowActivity;
import com.renvivex.eclass.studentzone.studytask.ui.widget.resource.video.VideoPlayView;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.renvivex.eclass.studentzone.studytask.ui.widget.TaskView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.LessonsServer;

/** The study-task tab of the main screen as the app opens it: the router's fragment lists the server's tasks, its drawer's filters narrow them; a tap opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class StudyTaskTabTest {

    private static final String TASKS = "{\"tasks\":["
            + "{\"taskId\":\"t1\",\"taskName\":\"Fractions\",\"taskType\":1,\"subjectCode\":\"math\",\"subjectName\":\"Math\",\"createTime\":1700000300000},"
            + "{\"taskId\":\"t2\",\"taskName\":\"Poems\",\"taskType\":2,\"subjectCode\":\"chinese\",\"subjectName\":\"Chinese\",\"createTime\":1700000200000},"
            + "{\"taskId\":\"t3\",\"taskName\":\"Decimals\",\"taskType\":1,\"subjectCode\":\"math\",\"subjectName\":\"Math\",\"createTime\":1700000100000}],"
            + "\"taskStates\":{\"\":{\"t3\":{\"status\":2}}}}";

    @Before
    public void start() throws Exception {
        TestStudentApplication.signIn("u1", "t1", TASKS);
        LessonsServer.log().clear();
    }

    @After
    public void close() {
        TestStudentApplication.signOut();
    }

    private static List<TaskView> rows(RecyclerView list) {
        List<TaskView> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TaskView row = list.getChildAt(i).findViewById(R.id.taskView);
            if (row != null) out.add(row);
        }
        return out;
    }

    private static String name(TaskView row) {
        return ((TextView) row.findViewById(R.id.textViewTaskName)).getText().toString();
    }

    /** A task of the given type with a video among its materials and a group with its courseware. */
    private static final String ONE_TASK = "{\"tasks\":[{\"taskId\":\"g1\",\"taskName\":\"Bridges\",\"taskType\":%d,"
            + "\"subjectCode\":\"math\",\"subjectName\":\"Math\",\"createTime\":1700000400000,"
            + "\"materials\":[{\"link\":\"http://127.0.0.1:1/bridge.mp4\",\"type\":1,\"name\":\"Bridge video\",\"uid\":\"m1\"}],"
            + "\"groups\":[{\"groupName\":\"Team A\",\"courseId\":\"c1\",\"usedTime\":\"125\",\"assessLeve\":\"1\","
            + "\"contributionList\":[{\"studentId\":\"u1\",\"contribution\":40}]}]}]}";

    /** The tab shows the one task; a tap on it gives the screen it opens. */
    private static Intent tapTheOnlyTask() throws Exception {
        Activity host = TestStudentApplication.openMain(0);
        RecyclerView list = host.findViewById(R.id.recyclerViewTimeline);
        PaperAnsweringTest.await(() -> rows(list).size() == 1 && name(rows(list).get(0)).equals("Bridges"));
        rows(list).get(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void aGroupTaskOpensItsGroupsReportAndCourseware() throws Exception {
        LessonsServer.load(String.format(ONE_TASK, 7));
        Intent group = tapTheOnlyTask();
        assertEquals(GroupCooperationActivity.class.getName(), group.getComponent().getClassName());

        GroupCooperationActivity screen = Robolectric.buildActivity(GroupCooperationActivity.class, group).setup().get();
        PaperAnsweringTest.await(() -> "Team A".contentEquals(((TextView) screen.findViewById(R.id.textViewSubTitle)).getText()));
        assertEquals("02:05", ((TextView) screen.findViewById(R.id.time_tv)).getText().toString());
        assertEquals("40", ((TextView) screen.findViewById(R.id.contribution_tv)).getText().toString());
        WebView page = screen.findViewById(R.id.document_preview);
        PaperAnsweringTest.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        String code = LessonsServer.data().getAsJsonObject("enAccessCodes").get("c1").getAsString();
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("cid=c1&accessCode=" + code));
    }

    /** The group's courseware sidebar scrolled down and up again: each ENow row keeps only its own item's observer, so a second pass adds none. */
    @Test
    public void theSidebarsEnowRowsScrolledAgainKeepOneObserverEach() throws Exception {
        StringBuilder enows = new StringBuilder();
        for (int i = 0; i < 40; i++) enows.append(i == 0 ? "" : ",").append("{\"type\":6,\"name\":\"Lesson ").append(i).append("\",\"uid\":\"e").append(i).append("\"}");
        LessonsServer.load(String.format(ONE_TASK, 7).replaceFirst("\\{\"link\".*?\"m1\"}", enows.toString()));
        GroupCooperationActivity screen = Robolectric.buildActivity(GroupCooperationActivity.class, tapTheOnlyTask()).setup().get();
        RecyclerView grid = screen.findViewById(R.id.course_ware_rv);
        PaperAnsweringTest.await(() -> grid.getChildCount() > 0 && grid.canScrollVertically(1));
        LifecycleRegistry lifecycle = (LifecycleRegistry) screen.getLifecycle();
        scrollThrough(grid);
        int observers = lifecycle.getObserverCount();
        scrollThrough(grid);
        assertEquals(observers, lifecycle.getObserverCount());
    }

    private static void scrollThrough(RecyclerView grid) {
        while (grid.canScrollVertically(1)) grid.scrollBy(0, 40);
        while (grid.canScrollVertically(-1)) grid.scrollBy(0, -40);
    }

    @Test
    public void aMaterialOfTheDetailOpensInItsViewer() throws Exception {
        LessonsServer.load(String.format(ONE_TASK, 1));
        StudyTaskDetailActivity detail = Robolectric.buildActivity(StudyTaskDetailActivity.class, tapTheOnlyTask()).setup().get();
        ViewGroup resources = detail.findViewById(R.id.studyTaskResourceLayout);
        RecyclerView materials = null;
        for (int i = 0; i < resources.getChildCount(); i++) {
            if (resources.getChildAt(i) instanceof RecyclerView) materials = (RecyclerView) resources.getChildAt(i);
        }
        RecyclerView grid = materials;
        PaperAnsweringTest.await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.linearLayoutRoot).performClick();

        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaskResShowActivity.class.getName(), viewer.getComponent().getClassName());
        TaskResShowActivity shown = Robolectric.buildActivity(TaskResShowActivity.class, viewer).setup().get();
        ViewGroup container = shown.findViewById(R.id.resource_container);
        assertTrue(container.getChildAt(0) instanceof VideoPlayView);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureShownFromTheDetailStaysUsableInTheImageCache() throws Exception {
        File png = File.createTempFile("bridge", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LessonsServer.load(String.format(ONE_TASK, 1).replace("http://127.0.0.1:1/bridge.mp4\",\"type\":1", png.getAbsolutePath() + "\",\"type\":2"));
        StudyTaskDetailActivity detail = Robolectric.buildActivity(StudyTaskDetailActivity.class, tapTheOnlyTask()).setup().get();
        RecyclerView grid = TestStudentApplication.find(detail.findViewById(R.id.studyTaskResourceLayout), RecyclerView.class);
        PaperAnsweringTest.await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.linearLayoutRoot).performClick();
        TaskResShowActivity shown = Robolectric.buildActivity(TaskResShowActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ImageView picture = shown.findViewById(R.id.pic_view_imageView);
        PaperAnsweringTest.await(() -> picture.getDrawable() != null);

        // the picture opened again gets its bitmap from Glide's memory
        Bitmap[] again = {null};
        GlideApp.with(shown.getApplicationContext()).asBitmap().load(png.getAbsolutePath()).dontAnimate().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                again[0] = resource;
            }
        });
        PaperAnsweringTest.await(() -> again[0] != null);
        assertFalse(again[0].isRecycled());
    }

    @Test
    public void aFinishedTasksDetailShowsTheHighestRateWithItsFraction() throws Exception {
        LessonsServer.load("{\"tasks\":[{\"taskId\":\"r1\",\"taskName\":\"Bridges\",\"taskType\":1,"
                + "\"subjectCode\":\"math\",\"subjectName\":\"Math\",\"createTime\":1700000400000,\"highestCorrectRate\":87.5,"
                + "\"questions\":[{\"uid\":\"q1\",\"order\":0,\"type\":1,\"body\":\"1+1=?\",\"answer\":\"B\","
                + "\"options\":[{\"option\":\"A\",\"body\":\"1\"},{\"option\":\"B\",\"body\":\"2\"}]}]}],"
                + "\"taskStates\":{\"\":{\"r1\":{\"status\":2}}}}");
        StudyTaskDetailActivity detail = Robolectric.buildActivity(StudyTaskDetailActivity.class, tapTheOnlyTask()).setup().get();
        PaperAnsweringTest.await(() -> detail.findViewById(R.id.studyTaskResultPanel).getVisibility() == View.VISIBLE);
        assertEquals("87.5%", ((TextView) detail.findViewById(R.id.textViewHighestResult)).getText().toString());
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (TaskView row : rows(list)) names.add(name(row));
        return names;
    }

    private static TextView chip(ViewGroup filters, String text) {
        for (int i = 0; i < filters.getChildCount(); i++) {
            View v = filters.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        }
        return null;
    }

    @Test
    public void theDrawersFiltersNarrowTheList() throws Exception {
        Activity host = TestStudentApplication.openMain(0);
        RecyclerView list = host.findViewById(R.id.recyclerViewTimeline);
        PaperAnsweringTest.await(() -> names(list).equals(Arrays.asList("Fractions", "Poems", "Decimals")));

        RecyclerView filters = host.findViewById(R.id.recyclerViewFilters);
        PaperAnsweringTest.await(() -> chip(filters, "Math") != null);
        chip(filters, "Math").performClick();
        host.findViewById(R.id.textViewOK).performClick();
        PaperAnsweringTest.await(() -> names(list).equals(Arrays.asList("Fractions", "Decimals")));
        assertTrue(LessonsServer.log().stream().anyMatch(l -> l.startsWith("GET /api/course/v1/tasks/student") && l.contains("subjectCodes=math")));

        // and the finished ones only
        String done = host.getResources().getStringArray(R.array.study_task_complete)[1];
        PaperAnsweringTest.await(() -> chip(filters, done) != null);
        chip(filters, done).performClick();
        host.findViewById(R.id.textViewOK).performClick();
        PaperAnsweringTest.await(() -> names(list).equals(Arrays.asList("Decimals")));
    }

    @Test
    public void tabListsTheServersTasksAndATapOpensTheDetail() throws Exception {
        Activity host = TestStudentApplication.openMain(0);
        RecyclerView list = host.findViewById(R.id.recyclerViewTimeline);
        PaperAnsweringTest.await(() -> names(list).equals(Arrays.asList("Fractions", "Poems", "Decimals")));

        for (TaskView row : rows(list)) if (name(row).equals("Poems")) row.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(StudyTaskDetailActivity.class.getName(), detail.getComponent().getClassName());

        LessonsServer.log().clear();
        StudyTaskDetailActivity screen = Robolectric.buildActivity(StudyTaskDetailActivity.class, detail).setup().get();
        PaperAnsweringTest.await(() -> LessonsServer.log().stream().anyMatch(l -> l.startsWith("GET /api/course/v1/tasks/t2/student")));
        PaperAnsweringTest.await(() -> screen.findViewById(R.id.studyTaskProgressPanel).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) screen.findViewById(R.id.textViewToolbarTitle)).getText().toString().contains("Poems"));
    }
}
