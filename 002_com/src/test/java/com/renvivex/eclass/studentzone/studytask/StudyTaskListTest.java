package com.renvivex.eclass.studentzone.studytask;

import static com.renvivex.eclass.studentzone.exercise.PaperAnsweringTest.await;
import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import com.renvivex.eclass.studentzone.base.InitContentProvider;
import com.renvivex.eclass.studentzone.common.ObservableKtKt;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskViewModel;
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskFilterVO;
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LessonsServer;

/** The study-task list and its filters, through StudyTaskViewModel against the lessons server. */
@RunWith(RobolectricTestRunner.class)
public class StudyTaskListTest {

    static final String TASKS = "{\"tasks\":["
            + "{\"taskId\":\"t1\",\"taskName\":\"Fractions\",\"taskType\":1,\"subjectCode\":\"math\",\"subjectName\":\"Math\",\"createTime\":1700000300000},"
            + "{\"taskId\":\"t2\",\"taskName\":\"Poems\",\"taskType\":2,\"subjectCode\":\"chinese\",\"subjectName\":\"Chinese\",\"createTime\":1700000200000},"
            + "{\"taskId\":\"t3\",\"taskName\":\"Decimals\",\"taskType\":1,\"subjectCode\":\"math\",\"subjectName\":\"Math\",\"createTime\":1700000100000}],"
            + "\"taskStates\":{\"\":{\"t3\":{\"status\":2}}}}";

    private StudyTaskViewModel vm;
    private final List<List<StudyTaskVO>> pages = new ArrayList<>();
    private final List<List<StudyTaskFilterVO>> filters = new ArrayList<>();

    @Before
    public void start() throws Exception {
        LessonsServer.start();
        LessonsServer.load(TASKS);
        Robolectric.setupContentProvider(InitContentProvider.class);
        StudentDBHelper.INSTANCE.openDatabase("u1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        vm = ViewModelProviders.of(activity).get(StudyTaskViewModel.class);
        ObservableKtKt.subscribeBy(vm.observeFirstPageStudyTasks(activity), list -> { pages.add(list); return null; }, null, null);
        ObservableKtKt.subscribeBy(vm.observeFilters(activity), list -> { filters.add(list); return null; }, null, null);
    }

    @After
    public void close() {
        TestStudentApplication.signOut();
    }

    private List<String> reload() throws Exception {
        int before = pages.size();
        vm.reloadStudyTasks();
        await(() -> pages.size() > before && !pages.get(pages.size() - 1).isEmpty());
        List<String> names = new ArrayList<>();
        for (StudyTaskVO task : pages.get(pages.size() - 1)) names.add(task.getTaskName());
        return names;
    }

    @Test
    public void listShowsTheTasksNewestFirstAndTheFiltersNarrowIt() throws Exception {
        assertEquals(java.util.Arrays.asList("Fractions", "Poems", "Decimals"), reload());
        await(() -> !filters.isEmpty());

        // the drawer's choice: the subject Math
        ArrayList<StudyTaskFilterVO> chosen = new ArrayList<>(filters.get(filters.size() - 1));
        for (StudyTaskFilterVO f : chosen) if ("math".equals(f.getValue())) f.setSelected(true);
        vm.replaceFilters(chosen);
        assertEquals(java.util.Arrays.asList("Fractions", "Decimals"), reload());

        // and the finished ones only
        for (StudyTaskFilterVO f : chosen) if ("true".equals(f.getValue()) && f.getGroup() == StudyTaskFilterVO.GROUP_COMPLETE) f.setSelected(true);
        vm.replaceFilters(chosen);
        assertEquals(java.util.Collections.singletonList("Decimals"), reload());
    }
}
