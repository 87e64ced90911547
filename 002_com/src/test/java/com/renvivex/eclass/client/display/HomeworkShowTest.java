package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.HomeworkShowContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/** Homework show: the homework the teacher shows, student by student, page by page. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkShowTest extends ClassroomScreenTest {

    @Test
    public void theShownHomeworkPagesThroughEachStudentsPictures() throws Exception {
        TeacherPc.send(21, 502, "{\"allPictures\":["
                + "{\"id\":\"s2\",\"name\":\"Tom\",\"pictures\":["
                + "{\"taskPictureUrl\":\"/hw/t1.png\",\"remarkPictureUrl\":\"/hw/r1.png\"},"
                + "{\"taskPictureUrl\":\"/hw/t2.png\",\"remarkPictureUrl\":\"/hw/r2.png\"}]},"
                + "{\"id\":\"s3\",\"name\":\"Amy\",\"pictures\":["
                + "{\"taskPictureUrl\":\"/hw/t3.png\",\"remarkPictureUrl\":\"/hw/r3.png\"}]}]}");
        assertTrue("homework shown", settle(() -> find(screen(), HomeworkShowContainerView.class) != null
                && text(screen()).contains("Tom") && text(screen()).contains("Amy")));
        assertTrue(text(screen()), text(screen()).contains(app.getString(R.string.student_vote_page_indicator, 1, 2)));
        View next = screen().findViewById(R.id.ivPagerNext);
        next.performClick();
        assertTrue("second page", settle(() -> text(screen()).contains(
                app.getString(R.string.student_vote_page_indicator, 2, 2)) && !screen().findViewById(R.id.ivPagerNext).isEnabled()));

        // the second student has one picture: no paging
        RecyclerView students = screen().findViewById(R.id.recyclerViewStudents);
        students.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue("second student", settle(() -> screen().findViewById(R.id.tvPagerIndicator).getVisibility() == View.GONE));

        TeacherPc.send(21, 503, "{}");
        assertTrue("homework show closed", settle(() -> find(screen(), HomeworkShowContainerView.class) == null));
    }
}
