/*
 * Shows student experiment answers as a table built from the JSON in the "experimentStr" intent
 * extra. The display closes on the experiment exit action or when the server connection closes.
 * fillTable builds a header row, one row per student and an empty trailing row. It then sets them
 * on a fresh ExperimentTableView 30 ms after attaching it.
 */
package com.renvivex.eclass.client.display;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.controller.CustomSystemController;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.ExperimentDataLogic;
import com.renvivex.eclass.client.model.Experiment;
import com.renvivex.eclass.client.model.message.quiz.StudentExperimentInfo;
import com.renvivex.eclass.client.utils.JsonParseUtil;
import com.renvivex.eclass.client.view.quiz.content.view.ExperimentTableView;

import java.util.ArrayList;
import java.util.List;

public class ExperimentContentViewDisplay extends BaseInteractModuleDisplay {

    public ExperimentContentViewDisplay() {
    }

    private FrameLayout container;

    private ActionCallback actionCallback = (action, args) -> onAction(action, args);

    /**
     * Both registered actions lead to finish; any other action is ignored.
     */
    private void onAction(Action action, Object... args) {
        if (action.equals(ExperimentDataLogic.ACTION_EXIT)) {
            finish();
        } else {
            if (action.equals(ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED)) {
                finish();
            }
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public View createView() {
        registerActions(actionCallback, ExperimentDataLogic.ACTION_EXIT, ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED);
        container = new FrameLayout(context);
        return container;
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            String experimentData = intent.getStringExtra("experimentStr");
            // A missing or empty extra returns before ACTION_BLOCK is posted.
            if (TextUtils.isEmpty(experimentData)) {
                return;
            }

            Experiment experiment = JsonParseUtil.fromJson(experimentData, Experiment.class);
            fillTable(experiment);
            // Posted even when fillTable returned early for a null or empty experiment.
            CoreManager.getInstance().postAction(new Action(ExperimentDataLogic.ACTION_BLOCK), false);
        }
    }

    /**
     * The header has a leading empty cell, count numbered data labels, then plural, average and
     * total labels and a trailing empty cell. For count 3 that is 8 cells.
     */
    private void fillTable(Experiment experiment) {

        if (experiment == null) {
            return;
        }

        if (experiment.getCount() <= 0) {
            return;
        }

        // An empty student list returns before removeAllViews, so any table already shown stays.
        if (experiment.getStudents().size() <= 0) {
            return;
        }

        int count = experiment.getCount();
        List<List<String>> tableData = new ArrayList<>();
        List<String> row = new ArrayList<>();
        row.add("");

        for (int i=0; i<count+4; i++) {
            if (i == count + 3) {
                row.add("");
            } else if (i == count + 2) {
                row.add(context.getResources().getString(R.string.experiment_answer_total));
            } else if(i == count + 1) {
                row.add(context.getResources().getString(R.string.experiment_answer_average));
            } else if (i == count) {
                row.add(context.getResources().getString(R.string.experiment_answer_plural));
            } else {
                row.add(context.getResources().getString(R.string.experiment_answer_data) + (i + 1));
            }
        }
        tableData.add(row);


        for (StudentExperimentInfo data: experiment.getStudents()) {
            row = new ArrayList<>();
            row.add(data.getName());
            for (String s: data.getAnswers()) {
                row.add(s);
            }
            // A student row is name, answers and an empty cell, padded by three empties if still
            // shorter than the header. Three answers give 5 then 8 cells, matching count 3. Two
            // answers give 7, so only rows whose answer count equals count match the header width.
            row.add("");
            if (row.size() < tableData.get(0).size()) {
                for (int i=0; i<3; i++) {
                    row.add("");
                }
            }
            tableData.add(row);
        }

        row = new ArrayList<>();
        for (int i=0; i<tableData.get(0).size(); i++) {
            row.add("");
        }
        tableData.add(row);

        ExperimentTableView view = new ExperimentTableView(context);
        // Replaces any earlier table instead of stacking a second one.
        container.removeAllViews();
        container.addView(view);

        // The data is set 30 ms after the view is attached, on a Handler bound to the calling
        // thread's looper.
        new Handler().postDelayed(() -> {
            populateTable(view, tableData);
        }, 30);
    }

    private static void populateTable(ExperimentTableView view, List<List<String>> tableData) {
        view.setTableData(tableData);
    }

    @Override
    public void release() {
        // Re-enables CustomSystemController before removing the two actions registered in
        // createView.
        CustomSystemController.getInstance().enable();
        removeActions(ExperimentDataLogic.ACTION_EXIT, ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED);
    }

    @Override
    public View getView() {
        return container;
    }
}
