/*
 * Edit panel for a list of view points. A ListView shows one row per entry. Rows can be added up
 * to six, and are deleted at once when empty or after a confirm dialog otherwise. Commit sends a
 * de-duplicated list. Text clicks go to an external item-click listener, and new text comes back
 * through setViewPoint. viewPoints and viewPointIds are parallel lists that each add and remove
 * keeps the same length. duplicateIndexes is rebuilt after each text change and each delete.
 * setViewPoints creates the adapter, so it must run before any add, edit or delete.
 * showMyViewPoints switches to a read-only display.
 */
package com.renvivex.eclass.client.view.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.commons.utils.DensityUtils;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.dialog.AlertDialog;
import com.renvivex.eclass.client.utils.dialog.IOnClickListener;
import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView;
import com.renvivex.eclass.client.view.quiz.widget.ViewPointItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class QuizViewPointContainerView extends FrameLayout {

    /**
     * Entries in display order; an empty string is a blank row.
     */
    private ArrayList<String> viewPoints = new ArrayList<>();
    /**
     * Random ids parallel to viewPoints, used as each row view's tag. Any add or remove must
     * change both lists at the same index.
     */
    private ArrayList<String> viewPointIds = new ArrayList<>();
    /**
     * Row positions that show the repeat warning.
     */
    private Set<Integer> duplicateIndexes = new HashSet<>();


    private ICommitListener commitListener;
    private ListView viewPointList;
    private TimerTextView timerTextView;

    private AdapterView.OnItemClickListener itemClickListener;
    private BaseAdapter adapter;
    private View addButton;
    private View commitButton;
    private ViewPointDisplayView displayView;

    public QuizViewPointContainerView(Context context) {
        this(context, null, 0);
    }

    public QuizViewPointContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuizViewPointContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.quiz_view_point_container_layout, this);
        viewPointList = findViewById(R.id.view_point_group_view);
        addButton = findViewById(R.id.add_view_point_view);
        displayView = findViewById(R.id.view_point_display_view);
        timerTextView = findViewById(R.id.timer_text_view);
        commitButton = findViewById(R.id.view_point_commit_button);
        commitButton.setOnClickListener(this::onCommitClick);
        addButton.setOnClickListener(this::onAddClick);
    }

    /**
     * The button is disabled first and is enabled again only by a later setViewPoints,
     * setViewPoint or delete. The HashSet drops repeats and does not keep order: ["a","b","a"]
     * commits two items in unspecified order. The event is reported even when no listener is set.
     */
    private void onCommitClick(View view) {
        commitButton.setEnabled(false);
        if (commitListener != null) {
            HashSet<String> set = new HashSet<>(viewPoints);
            commitListener.onCommit(new ArrayList<>(set));
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("subject", ConnectionInfoHelper.getInstance().getSubject());
        FridayUtil.reportMapEvent("pad_viewpoint_submit", properties);
    }

    /**
     * No updateDuplicates call is needed because blank rows are skipped when duplicates are found.
     * The add button hides when the count reaches exactly six.
     */
    private void onAddClick(View view) {
        viewPoints.add("");
        viewPointIds.add(UUID.randomUUID().toString());
        if (viewPoints.size() == 6) {
            addButton.setVisibility(GONE);
        }
        adapter.notifyDataSetChanged();

        Map<String, Object> properties = new HashMap<>();
        properties.put("subject", ConnectionInfoHelper.getInstance().getSubject());
        FridayUtil.reportMapEvent("pad_viewpoint_new", properties);
    }

    public void setCommitListener(ICommitListener listener) {
        commitListener = listener;
    }


    /**
     * Hides the commit area and hint, retitles the panel and passes the list to the display view.
     * The edit list and its data are left as they are.
     */
    public void showMyViewPoints(List<String> viewPoints) {
        findViewById(R.id.view_point_commit_group).setVisibility(GONE);
        findViewById(R.id.view_point_title_tip).setVisibility(GONE);
        ((TextView) findViewById(R.id.view_point_title)).setText(R.string.my_view_point);
        displayView.setVisibility(VISIBLE);
        displayView.showViewPoints(viewPoints);
    }

    /**
     * Null or empty data leaves one blank row, so the list never starts empty. For example, null
     * gives [""], with the add button visible and commit disabled. Each call makes a new adapter
     * and new ids.
     */
    public void setViewPoints(List<String> data) {
        viewPoints.clear();
        viewPointIds.clear();

        if (data != null && !data.isEmpty()) {
            viewPoints.addAll(data);
        }
        if (viewPoints.isEmpty()) {
            viewPoints.add("");
        }
        // The loop variable is unused; the loop adds one fresh id per entry.
        for (String viewPoint : viewPoints) {
            viewPointIds.add(UUID.randomUUID().toString());
        }
        // Using >= also hides the button when the data holds more than six entries.
        addButton.setVisibility(viewPoints.size() >= 6 ? GONE : VISIBLE);
        adapter = new ViewPointAdapter();
        commitButton.setEnabled(!isAllEmpty());
        viewPointList.setAdapter(adapter);
        updateDuplicates();
    }

    /**
     * Returns the live list. Changes made through it skip the duplicate, button and adapter
     * updates.
     */
    public List<String> getData() {
        return viewPoints;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * position must be in 0..size-1, or ArrayList throws IndexOutOfBoundsException. Duplicates are
     * rebuilt before the notify, so rows redraw with current warnings.
     */
    public void setViewPoint(int position, String viewPoint) {
        viewPoints.set(position, viewPoint);
        updateDuplicates();
        commitButton.setEnabled(!isAllEmpty());
        adapter.notifyDataSetChanged();
    }

    public String getViewPoint(int position) {
        return viewPoints.get(position);
    }

    /**
     * Returns true for an empty list too; null entries count as empty.
     */
    private boolean isAllEmpty() {
        for (int i = 0; i < viewPoints.size(); i++) {
            if (viewPoints.get(i) != null && !viewPoints.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rows are removed only when the action button is tapped; cancel changes nothing. The add
     * button is shown again because the count is now below six. Unlike the direct delete of an
     * empty row, this path reports no event.
     */
    private void confirmDelete(int position) {
        new AlertDialog.Builder(getContext()).setTitle(R.string.view_point_deleted_confirm)
                .setActionText(R.string.delete, getResources().getColor(R.color.red_fb))
                .setCancelText(R.string.cancel)
                .setClickListener(new IOnClickListener() {
                    @Override
                    public void onActionClick(AlertDialog dialog) {
                        viewPoints.remove(position);
                        viewPointIds.remove(position);
                        addButton.setVisibility(VISIBLE);
                        commitButton.setEnabled(!isAllEmpty());
                        updateDuplicates();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelClick(AlertDialog dialog) {

                    }
                })
                .build()
                .show();
    }

    // Collects the indexes of non-empty view points that occur more than once
    private void updateDuplicates() {
        duplicateIndexes.clear();
        // Works on a copy so later matches can be blanked without touching viewPoints. Blanking
        // keeps a third copy from being counted again as a new first occurrence. For example,
        // ["a","b","a","a"] gives {0,2,3}. The outer loop stops one short because the last entry
        // has nothing after it to compare.
        List<String> list = new LinkedList<>();
        list.addAll(viewPoints);
        for (int i = 0; i < list.size() - 1; i++) {
            String entry = list.get(i);
            if (entry.isEmpty()) {
                continue;
            }
            boolean duplicated = false;
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(j).equals(entry)) {
                    duplicated = true;
                    list.set(j, "");
                    duplicateIndexes.add(j);
                }
            }
            if (duplicated) {
                duplicateIndexes.add(i);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer runs only while the view is attached; detaching stops it.
        timerTextView.start(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timerTextView.stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches that reach the panel itself so they do not pass to views behind it.
        return true;
    }

    /**
     * Item ids are plain positions. The random ids go into each row's tag instead.
     */
    private class ViewPointAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return viewPoints.size();
        }

        @Override
        public Object getItem(int position) {
            return viewPoints.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows are reused, and every field and listener is set again for the new
         * position. The row height is 88dp converted to pixels. Actions are hidden when exactly
         * one row is left.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewPointItemView view;
            if (convertView == null) {
                view = new ViewPointItemView(getContext());
                int height = DensityUtils.dip2px(getContext(), 88);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            } else {
                view = (ViewPointItemView) convertView;
            }

            view.setRepeatWarning(duplicateIndexes.contains(position));
            view.setViewPoint(viewPoints.get(position));
            view.setActionsVisible(viewPoints.size() != 1);
            view.setTag(viewPointIds.get(position));
            view.setTextClickListener(v -> onTextClick(view, position, v));
            view.setDelClickListener(v -> onDeleteClick(view, position, v));
            return view;
        }

        /**
         * Passes a null parent, and gives the position as both position and id to match getItemId.
         */
        private void onTextClick(ViewPointItemView itemView, int position, View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, itemView, position, position);
            }
        }

        /**
         * An empty input is removed at once and reported. Any other input goes through
         * confirmDelete.
         */
        private void onDeleteClick(ViewPointItemView itemView, int position, View view) {
            if (itemView.isInputEmpty()) {
                viewPoints.remove(position);
                viewPointIds.remove(position);
                addButton.setVisibility(View.VISIBLE);
                commitButton.setEnabled(!isAllEmpty());
                updateDuplicates();
                adapter.notifyDataSetChanged();

                Map<String, Object> properties = new HashMap<>();
                properties.put("subject", ConnectionInfoHelper.getInstance().getSubject());
                FridayUtil.reportMapEvent("pad_viewpoint_delete", properties);
            } else {
                confirmDelete(position);
            }
        }
    }

    /**
     * Receives the de-duplicated entries when commit is tapped.
     */
    public interface ICommitListener {
        void onCommit(List<String> data);
    }
}
