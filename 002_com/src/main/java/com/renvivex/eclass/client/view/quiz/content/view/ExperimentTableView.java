/*
 * Shows answer data in a table that scrolls both ways and can save a picture of itself to external
 * storage. Data comes in either as rows of strings through setTableData or as student answers
 * through setStudentAnswerTableData. Both pad the data with blank cells and rows so the grid
 * covers the panel, then install a new adapter. Padding assumes cells of 160 dp by 50 dp and uses
 * the panel's current size, which is 0 before layout, so nothing is padded until the panel has
 * been measured. Header clicks from either adapter refresh the panel.
 */
package com.renvivex.eclass.client.view.quiz.content.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.adapter.StudentAnswerTablePanelAdapter;
import com.renvivex.eclass.client.adapter.TablePanelAdapter;
import com.renvivex.eclass.client.model.StudentAnswer;
import com.renvivex.eclass.client.utils.DisplayUtils;
import com.renvivex.eclass.client.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExperimentTableView extends LinearLayout implements TablePanelAdapter.IOnHeaderClickListener {

    private ScrollablePanel panel;

    private RecyclerView contentList;

    private FrameLayout firstItem;

    private LinearLayout screenShotButton;

    public ExperimentTableView(Context context) {
        super(context);
        initViews();
    }

    public ExperimentTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ExperimentTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setTableTitleLayoutVisibility(int visibility){
        findViewById(R.id.rl_table_title).setVisibility(visibility);
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // -1 is MATCH_PARENT for both width and height.
        setLayoutParams(new LayoutParams(-1, -1));
        inflate(getContext(), R.layout.experiment_table_layout, this);
        screenShotButton = (LinearLayout) findViewById(R.id.ll_btn_screen_shot);
        panel = (ScrollablePanel) findViewById(R.id.scrollable_panel);
        contentList = (RecyclerView) panel.findViewById(R.id.recycler_content_list);
        firstItem = (FrameLayout) panel.findViewById(R.id.first_item);
        screenShotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScreenShot();
                // The button stays disabled after one screenshot, even when the save returned
                // early; only setTableData enables it again.
                v.setEnabled(false);
            }
        });
    }

    @SuppressLint("WrongThread")
    private void saveScreenShot() {
        // Draws this view and all its children, at their current size, into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        File file = null;
        // check path
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(EClassModule.STORAGE_DIR);
            if (!(dir.exists() || dir.mkdirs())) {
                return;
            }
            // The millisecond timestamp gives each capture its own name, so the delete check
            // normally finds no file.
            file = new File(EClassModule.STORAGE_DIR + "EasiClass_" + System.currentTimeMillis() + ".jpg");
            if (file.exists() && !file.delete()) {
                return;
            }
        }
        if (file == null) {
            return;
        }
        FileOutputStream stream = null;
        // The success toast and the media scan happen only when writing, flushing and closing all
        // succeed; an IOException is printed and ends the method.
        try {
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            stream.flush();
            stream.close();
            bitmap.recycle();
            ToastUtils.showToast(getContext(), R.string.screen_shot_success);
            scanMediaFile(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void scanMediaFile(String path) {
        // 通知图库更新
        MediaScannerConnection.scanFile(getContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Rows of cell text, where row 0 sets the column count used for padding; this holds the
     * caller's list, which padding grows in place.
     */
    private List<List<String>> tableData;

    public void setTableData(List<List<String>> tableData) {
        // Null or empty data is ignored, leaving the current adapter and button state unchanged.
        if (tableData != null && tableData.size() > 0) {
            this.tableData = tableData;
            // Padding runs before the adapter receives the cells, so the blank cells become part
            // of the table.
            padTableData();
            TablePanelAdapter adapter = new TablePanelAdapter();
            adapter.setOnHeaderClickListener(this);
            adapter.setCells(this.tableData);
            panel.setPanelAdapter(adapter);
            screenShotButton.setEnabled(true);
        }
    }

    public void setStudentAnswerTableData(List<StudentAnswer> answers) {
        if (answers != null && answers.size() > 0) {
            // Pads the caller's list in place with blank answers and blank StudentAnswer rows;
            // unlike setTableData, this path leaves the screenshot button as it is.
            padStudentAnswers(answers);
            StudentAnswerTablePanelAdapter adapter = new StudentAnswerTablePanelAdapter();
            adapter.setOnHeaderClickListener(this);
            adapter.setAnswers(answers);
            panel.setPanelAdapter(adapter);
        }
    }

    public void resetPanel() {
        panel.notifyDataSetChanged();
    }

    private void padStudentAnswers(List<StudentAnswer> answers) {
        // The column count comes from the first student's answers, and every row gets the same
        // number of blanks.
        if (panel.getWidth() > (answers.get(0).getAnswers().size()) * DisplayUtils.dpToPx(160)) {
            int spaceWidth = panel.getWidth() - answers.get(0)
                    .getAnswers().size() * DisplayUtils.dpToPx(160);
            // The count rounds up. If 160 dp came to 320 px, a 1000 px panel with 2 columns leaves
            // 360 px; 360 % 320 = 40, so 360 / 320 + 1 = 2 blank columns, which makes the grid at
            // least as wide as the panel.
            int spaceCount = spaceWidth % DisplayUtils.dpToPx(160) == 0 ? spaceWidth / DisplayUtils.dpToPx(160)
                    : (spaceWidth / DisplayUtils.dpToPx(160) + 1);
            for (int i = 0; i < answers.size(); i++) {
                for (int j = 0; j < spaceCount; j++) {
                    answers.get(i).getAnswers().add("");
                }
            }
        }
        // Runs after width padding, so new blank rows match the widened first row. If 50 dp came
        // to 100 px, a 730 px panel with 3 rows leaves 430 px and gets 5 blank rows.
        if (panel.getHeight() > (answers.size()) * DisplayUtils.dpToPx(50)) {
            int spaceHeight = panel.getHeight() - answers.size()
                    * DisplayUtils.dpToPx(50);
            int spaceCount = spaceHeight % DisplayUtils.dpToPx(50) == 0 ? spaceHeight / DisplayUtils.dpToPx(50)
                    : (spaceHeight / DisplayUtils.dpToPx(50) + 1);
            for (int i = 0; i < spaceCount; i++) {
                StudentAnswer answer = new StudentAnswer();
                List<String> list = new ArrayList<String>();
                for (int j = 0; j < answers.get(0).getAnswers().size(); j++) {
                    list.add("");
                }
                answer.setAnswers(list);
                answers.add(answer);
            }
        }
    }

    private void padTableData() {
        // Uses the same width-then-height rounded-up padding as padStudentAnswers, applied to
        // tableData and its first row.
        if (panel.getWidth() > (tableData.get(0).size()) * DisplayUtils.dpToPx(160)) {
            int spaceWidth = panel.getWidth() - tableData.get(0).size() * DisplayUtils.dpToPx(160);
            int spaceCount = spaceWidth % DisplayUtils.dpToPx(160) == 0 ? spaceWidth / DisplayUtils.dpToPx(160) : (spaceWidth / DisplayUtils.dpToPx(160) + 1);
            for (int i = 0; i < tableData.size(); i++) {
                for (int j = 0; j < spaceCount; j++) {
                    tableData.get(i).add("");
                }
            }
        }
        if (panel.getHeight() > (tableData.size()) * DisplayUtils.dpToPx(50)) {
            int spaceHeight = panel.getHeight() - tableData.size() * DisplayUtils.dpToPx(50);
            int spaceCount = spaceHeight % DisplayUtils.dpToPx(50) == 0 ? spaceHeight / DisplayUtils.dpToPx(50) : (spaceHeight / DisplayUtils.dpToPx(50) + 1);
            for (int i = 0; i < spaceCount; i++) {
                List<String> list = new ArrayList<String>();
                for (int j = 0; j < tableData.get(0).size(); j++) {
                    list.add("");
                }
                tableData.add(list);
            }
        }
    }

    @Override
    public void onHeaderClick() {
        panel.notifyDataSetChanged();
    }
}
