package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.StudentVoteContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/** Vote: the teacher's candidates on the student's screen, the vote and its cancel back to the PC. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest extends ClassroomScreenTest {

    @Test
    public void theStudentVotesForACandidateAndCancels() throws Exception {
        TeacherPc.send(18, 501, "{\"taskId\":\"v1\",\"type\":1,\"data\":["
                + "{\"id\":\"g1\",\"name\":\"Tom\",\"resource\":[\"/pic/1.png\"]},"
                + "{\"id\":\"g2\",\"name\":\"Amy\",\"resource\":[\"/pic/2.png\"]}]}");
        assertTrue("vote shown", settle(() -> find(screen(), StudentVoteContainerView.class) != null
                && text(screen()).contains("Amy")));
        ViewGroup screen = screen();
        assertTrue(text(screen), text(screen).contains("Tom") && text(screen).contains(app.getString(R.string.student_vote_count, 2)));
        View vote = screen.findViewById(R.id.tvVote);

        // the first candidate starts out chosen: the vote goes to it, the second click takes it back
        vote.performClick();
        assertTrue("vote sent", settle(() -> sent("18/1").size() == 1));
        assertEquals("{\"id\":\"g1\",\"isVote\":1}", sent("18/1").get(0));
        screen();
        vote.performClick();
        assertTrue("cancel sent", settle(() -> sent("18/1").size() == 2));
        assertEquals("{\"id\":\"g1\",\"isVote\":0}", sent("18/1").get(1));

        RecyclerView list = screen().findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        vote.performClick();
        assertTrue("second vote sent", settle(() -> sent("18/1").size() == 3));
        assertEquals("{\"id\":\"g2\",\"isVote\":1}", sent("18/1").get(2));

        TeacherPc.send(18, 502, "{}");
        assertTrue("vote closed", settle(() -> find(screen(), StudentVoteContainerView.class) == null));
    }
}
