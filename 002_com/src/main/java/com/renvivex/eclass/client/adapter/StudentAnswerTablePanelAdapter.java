/*
 * Adapter for a scrollable grid of student answers. Each StudentAnswer is a row and its answer
 * list supplies the columns, with row 0 and column 0 treated as headers. Clicking a header cell
 * selects that whole column or row, and the corner clears the selection. Binding then highlights
 * every cell in the selected row or column. The selection lives in two adapter fields shared by
 * all view holders.
 */
package com.renvivex.eclass.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kelin.scrollablepanel.library.PanelAdapter;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.StudentAnswer;

import java.util.List;

public class StudentAnswerTablePanelAdapter extends PanelAdapter {

    /**
     * 每行对应一个学生的答案。
     */
    private List<StudentAnswer> answers;
    private TablePanelAdapter.IOnHeaderClickListener headerClickListener;

    /**
     * -1 means nothing is selected; only clicks on row 0 or column 0 set these.
     */
    int selectedRow = -1;
    int selectedColumn = -1;

    /**
     * The list must be set before the panel asks for counts, and it is read directly.
     */
    public void setAnswers(List<StudentAnswer> answers) {
        this.answers = answers;
    }

    @Override
    public int getRowCount() {
        return answers.size();
    }

    @Override
    public int getColumnCount() {
        // The column count comes from the first row, so every row is expected to hold at least
        // that many answers.
        return answers.get(0).getAnswers().size();
    }

    @Override
    public int getItemViewType(int row, int column) {
        return super.getItemViewType(row, column);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        // Stores the position in the holder so its click listener reads the cell it currently
        // shows.
        titleViewHolder.row = row;
        titleViewHolder.column = column;
        String item = answers.get(row).getAnswers().get(column);
        titleViewHolder.titleText.setText(item);
        // The tag is "<student id>*<column>"; for example, id 12 in column 3 gives "12*3".
        titleViewHolder.titleText.setTag(answers.get(row).getId() + "*" + column);
        // A cell is highlighted when its row or its column is selected.
        titleViewHolder.updateBackground(selectedRow == row || selectedColumn == column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_title, parent, false));
    }

    public void setOnHeaderClickListener(TablePanelAdapter.IOnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public View rootView;
        public int row;
        public int column;

        public TitleViewHolder(View view) {
            super(view);
            rootView = view;
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click resets first, so a content cell clears the selection. Row 0,
                    // column 2 selects column 2; row 4, column 0 selects row 4; row 0, column 0
                    // selects nothing.
                    selectedRow = -1;
                    selectedColumn = -1;
                    if (row == 0) {
                        selectedColumn = column;
                    }
                    if (column == 0) {
                        selectedRow = row;
                    }
                    if (row == 0 && column == 0) {
                        selectedRow = -1;
                        selectedColumn = -1;
                    }
                    // Fires for a click on any cell, not only headers. The adapter does not rebind
                    // itself, so the new highlight shows only after the owner refreshes.
                    if (headerClickListener != null) {
                        headerClickListener.onHeaderClick();
                    }
                }
            });
            titleText = (TextView) view.findViewById(R.id.title);
        }

        public void updateBackground(boolean selected) {
            if (selected) {
                rootView.setBackgroundResource(R.drawable.shape_bg_row_header_seleted_);
            } else if (column != 0 && row != 0) {
                rootView.setBackgroundResource(R.drawable.shape_bg_content_);
            } else {
                rootView.setBackgroundResource(R.drawable.shape_bg_row_header_);
            }
        }
    }

}
