/*
 * Shows a set of vote entries in a container view, and the pictures of the entry being voted on in
 * a pager gallery with previous and next buttons and a page indicator. handleIntent loads the
 * entries into the container and shows the current entry's pictures at once. Later voting changes
 * from the container pass through VoteHandler, which waits 350 ms and keeps only the latest change
 * before reloading the gallery. createView must run before handleIntent, because handleIntent uses
 * the views and the handler it creates.
 */
package com.renvivex.eclass.client.display;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.logic.StudentVoteLogic;
import com.renvivex.eclass.client.model.StudentVoteData;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.view.PagerGalleryView;
import com.renvivex.eclass.client.view.StudentVoteContainerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StudentVoteDisplay extends BaseInteractModuleDisplay {
    private View rootView;
    private TextView indicatorView;
    private ImageView prevButton;
    private ImageView nextButton;
    private StudentVoteContainerView containerView;
    private PagerGalleryView galleryView;
    private VoteHandler voteHandler;


    @Override
    public View createView() {
        // Only the finish action is handled; release removes the same one.
        registerActions((action, args) -> onAction(action, args), new String[] {StudentVoteLogic.ACTION_FINISH});

        // A Handler built with no arguments binds to the Looper of the thread that creates it, so
        // showVoteData runs on that thread.
        voteHandler = new VoteHandler(this);

        initViews();
        return rootView;
    }

    private void onAction(Action action, Object[] args) {
        if (action.equals(StudentVoteLogic.ACTION_FINISH)) {
            finish();
        }
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.layout_student_vote, null);
        containerView = (StudentVoteContainerView) rootView.findViewById(R.id.student_vote_container_view);
        // Every voting change in the container goes through the delayed update instead of
        // reloading the gallery at once.
        containerView.setOnVotingChangedListener(data -> scheduleVoteUpdate(data));
        prevButton = rootView.findViewById(R.id.ivPagerPre);
        nextButton = rootView.findViewById(R.id.ivPagerNext);
        indicatorView = rootView.findViewById(R.id.tvPagerIndicator);
        galleryView = rootView.findViewById(R.id.pagerGalleryView);
        galleryView.setDefaultScale(1.0f);
        // Swiping pages in the gallery keeps the buttons and indicator in step with the current
        // page.
        galleryView.setListener(page -> updatePageIndicator(page));
        prevButton.setOnClickListener(v -> onPrevClicked(v));
        nextButton.setOnClickListener(v -> onNextClicked(v));
    }

    private void scheduleVoteUpdate(StudentVoteData data) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = data;
        // Removing the pending message first means only the last change within 350 ms is shown.
        // For example, changes at 0 ms and 200 ms give a single update at 550 ms, showing the
        // second change's data.
        voteHandler.removeMessages(0);
        voteHandler.sendMessageDelayed(msg, 350);
    }

    private void onPrevClicked(View view) {
        int currentItem = galleryView.getCurrentItem();
        // Page 0 is the lower bound, so the previous button does nothing on the first page.
        if (currentItem > 0) {
            galleryView.setCurrentItem(currentItem - 1);
        }
    }

    private void onNextClicked(View view) {
        int currentItem = galleryView.getCurrentItem();
        PagerAdapter adapter = galleryView.getAdapter();
        // With no adapter the bound is -1, so a click does nothing for any current item of 0 or
        // above.
        if (currentItem <= (adapter == null ? -1 : adapter.getCount())) {
            galleryView.setCurrentItem(currentItem + 1);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            int type = intent.getIntExtra("key_type", 0);
            String taskId = intent.getStringExtra("key_task_id");
            // Null data leaves the container and gallery unchanged.
            List<StudentVoteData> data = (List<StudentVoteData>) intent.getSerializableExtra("key_data");
            if (data != null) {
                containerView.setVoteData(type, taskId, data);
                // A negative position leaves the gallery without pictures, so the indicator and
                // buttons keep their earlier state.
                int position = containerView.getVotingPosition();
                if (position >= 0) {
                    showVoteData(data.get(position));
                }
            }
        }
    }

    @Override
    public void release() {
        removeActions(new String[] {StudentVoteLogic.ACTION_FINISH});
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void showVoteData(StudentVoteData data) {
        String prefix = "http://" + CommandClient.getInstance().getServerAddress() + ":";
        List<String> urls = new ArrayList<>();
        for (String resource : data.getResource()) {
            urls.add(prefix + resource);
        }
        galleryView.setData(urls);
        // The indicator restarts at the first page whenever new data is set.
        updatePageIndicator(0);
    }

    private void updatePageIndicator(int page) {
        PagerAdapter adapter = galleryView.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With one page or none, the buttons and indicator are hidden. Otherwise the buttons are
        // enabled by edge: with count 3 and page 2, previous is enabled, next is disabled, and the
        // indicator gets the values 3 and 3.
        if (count <= 1) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            indicatorView.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);
            prevButton.setEnabled(page > 0);
            nextButton.setEnabled(page < count - 1);
            indicatorView.setText(context.getString(R.string.student_vote_page_indicator, page + 1, count));
        }
    }

    @Override
    public int getType() {
        return 4;
    }

    /**
     * Holds the display through a weak reference, so a pending message does not keep it alive. If
     * the display has been collected, the message is dropped.
     */
    private static class VoteHandler extends Handler {
        private WeakReference<StudentVoteDisplay> display;
        public VoteHandler(StudentVoteDisplay display) {
            this.display = new WeakReference<>(display);
        }

        @Override
        public void handleMessage(Message msg) {
            StudentVoteDisplay d = display.get();
            if (d == null) {
                return;
            }
            d.showVoteData((StudentVoteData) msg.obj);
        }
    }
}
