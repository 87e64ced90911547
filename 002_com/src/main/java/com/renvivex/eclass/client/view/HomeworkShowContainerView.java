/*
 * Panel listing students whose homework can be shown, with a checkbox whose state goes to the
 * remark listener. The inner adapter reads the outer items list and selectedPosition. A row click
 * goes through selectStudent, which moves the highlight by rebinding the old and new rows and
 * passes the chosen item's id to the selection listener. setData replaces the list, and toggle
 * hides or shows the whole panel.
 */
package com.renvivex.eclass.client.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.message.homeworkshow.HomeworkShowPictureInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeworkShowContainerView extends FrameLayout {

    private RecyclerView recyclerView;

    private boolean expanded = true;
    /**
     * Starts at 0, so the first row is highlighted before any click, and clicking it reports
     * nothing.
     */
    private int selectedPosition = 0;
    private List<HomeworkShowPictureInfo> items = new ArrayList<>();
    private OnStudentSelectedListener studentSelectedListener;
    private OnRemarkStateChangedListener remarkListener;

    public HomeworkShowContainerView(Context context) {
        this(context, null);
    }

    public HomeworkShowContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeworkShowContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        View root = inflate(getContext(), R.layout.layout_homework_show_container, this);

        CheckBox checkBoxShowRemark = root.findViewById(R.id.checkBoxShowRemark);
        checkBoxShowRemark.setOnCheckedChangeListener(this::onRemarkCheckedChanged);

        recyclerView = root.findViewById(R.id.recyclerViewStudents);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyItemChanged rebinds rows in place without a change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(new StudentAdapter(this::selectStudent));
    }

    private void onRemarkCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (remarkListener != null) {
            remarkListener.onChanged(b);
        }
    }

    /**
     * A click on the row already selected is ignored. Moving from 2 to 5 rebinds row 5 and then
     * row 2, so the old highlight clears, and the id of items[5] goes to the listener.
     */
    private void selectStudent(int position) {
        if (position == selectedPosition) {
            return;
        }
        int lastSelectedPosition = selectedPosition;
        selectedPosition = position;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyItemChanged(selectedPosition);
        if(lastSelectedPosition != -1){
            adapter.notifyItemChanged(lastSelectedPosition);
        }
        if (studentSelectedListener != null) {
            studentSelectedListener.onSelected(items.get(selectedPosition).getId());
        }
    }

    public void setData(List<HomeworkShowPictureInfo> items) {
        // Copies the given elements into this view's own list, so later changes to the caller's
        // list are not seen. selectedPosition is kept as it is.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void toggle(OnToggledListener listener) {
        // Flips visibility between VISIBLE and GONE. The listener is called only for this toggle
        // and is not stored.
        expanded = !expanded;
        setVisibility(expanded ? VISIBLE : GONE);

        if (listener != null) {
            listener.onToggled(expanded);
        }
    }

    public void setOnStudentSelectedListener(OnStudentSelectedListener listener) {
        this.studentSelectedListener = listener;
    }

    public void setOnRemarkStateChangedListener(OnRemarkStateChangedListener listener) {
        this.remarkListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this view, so such touches do not fall through to
        // views below it.
        return true;
    }

    private class StudentItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView indicatorView;

        private StudentItemViewHolder(View root) {
            super(root);

            nameView = root.findViewById(R.id.tvTitle);
            indicatorView = root.findViewById(R.id.ivIndicator);
        }
    }

    /**
     * Untyped adapter over the outer items and selectedPosition. A row click is forwarded as its
     * position.
     */
    private class StudentAdapter extends RecyclerView.Adapter {

        private OnStudentItemClickListener itemClickListener;

        private StudentAdapter(OnStudentItemClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int position) {
            return createItemViewHolder(parent, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            bindItemViewHolder((StudentItemViewHolder) viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public StudentItemViewHolder createItemViewHolder(ViewGroup parent, int position) {

            // Inflated without a parent, so the layout params of the item's root are not applied
            // by the inflater.
            View rootView = View.inflate(getContext(), R.layout.layout_homework_show_student_item, null);
            return new StudentItemViewHolder(rootView);
        }

        public void bindItemViewHolder(final StudentItemViewHolder viewHolder, final int position) {
            // The listener captures the position at bind time. Rows are rebound after each notify
            // call, which refreshes it.
            viewHolder.itemView.setOnClickListener((v) -> onItemClick(position, v));
            if (position == selectedPosition) {
                viewHolder.itemView.setBackgroundResource(R.color.orange_0c);
                viewHolder.indicatorView.setImageResource(R.drawable.ic_student_vote_item_indicator);
            } else {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                // Resource id 0 clears the indicator image on unselected rows.
                viewHolder.indicatorView.setImageResource(0);
            }

            viewHolder.nameView.setText(items.get(position).getName());
        }

        private void onItemClick(int position, View view) {
            if (itemClickListener != null) {
                itemClickListener.onClick(position);
            }
        }
    }

    public interface OnStudentSelectedListener {
        void onSelected(String id);
    }

    public interface OnRemarkStateChangedListener {
        void onChanged(boolean isChecked);
    }

    public interface OnToggledListener {
        void onToggled(boolean expanded);
    }

    private interface OnStudentItemClickListener {
        void onClick(int position);
    }
}
