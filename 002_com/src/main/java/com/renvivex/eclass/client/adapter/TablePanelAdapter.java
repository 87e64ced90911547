/*
 * Grid adapter for a table of strings. cells holds rows of column values, and row 0 and column 0
 * act as headers. Clicking a header cell selects that column or row for highlighting, and the
 * corner clears it. The file also declares IOnHeaderClickListener, which
 * StudentAnswerTablePanelAdapter reuses to tell its owner about clicks. Header cells whose text
 * equals one of three statistics strings get their own background.
 */
package com.renvivex.eclass.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kelin.scrollablepanel.library.PanelAdapter;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;

import java.util.List;

public class TablePanelAdapter extends PanelAdapter {

    /**
     * 表格内容，按行、列存放。
     */
    private List<List<String>> cells;
    private IOnHeaderClickListener headerClickListener;

    int selectedRow = -1;
    int selectedColumn = -1;

    /**
     * The list must be set before the panel asks for counts; it is kept as given and read
     * directly.
     */
    public void setCells(List<List<String>> cells) {
        this.cells = cells;
    }

    @Override
    public int getRowCount() {
        return cells.size();
    }

    @Override
    public int getColumnCount() {
        // Columns are counted from row 0, so every row needs at least that many entries.
        return cells.get(0).size();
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
        String item = cells.get(row).get(column);
        titleViewHolder.titleText.setText(item);
        // The text is set before updateBackground because header styling reads the cell's text.
        titleViewHolder.updateBackground(selectedRow == row || selectedColumn == column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_title, parent, false));
    }

    public void setOnHeaderClickListener(IOnHeaderClickListener listener) {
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
                    // Every click resets first. Row 0, column 3 selects column 3; row 2, column 0
                    // selects row 2; the corner or a content cell selects nothing.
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
                    // Fires for any cell click; highlighting changes only when the owner rebinds
                    // the panel.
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
            } else if (column == 0 || row == 0) {
                String content = titleText.getText().toString();
                if (content.equals(EClassModule.getContext().getResources().getString(R.string.experiment_answer_plural)) ||
                        content.equals(EClassModule.getContext().getResources().getString(R.string.experiment_answer_average)) ||
                        content.equals(EClassModule.getContext().getResources().getString(R.string.experiment_answer_total))) {
                    rootView.setBackgroundResource(R.drawable.shape_bg_row_header_statistics);
                } else {
                    rootView.setBackgroundResource(R.drawable.shape_bg_row_header_);
                }
            } else {
                rootView.setBackgroundResource(R.drawable.shape_bg_content_);
            }
        }
    }

    /**
     * Called with no arguments after each cell click, once the selection fields are updated.
     */
    public interface IOnHeaderClickListener {
        void onHeaderClick();
    }
}
