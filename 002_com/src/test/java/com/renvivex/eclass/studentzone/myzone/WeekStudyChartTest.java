package com.renvivex.eclass.studentzone.myzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.InterfOnLineChartItemSelect;
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.WeekStudyChart;
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model.StudyDataEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The study-data line chart: it selects the last day with data and draws the line up to the first day without. */
@RunWith(RobolectricTestRunner.class)
public class WeekStudyChartTest {

    /** Keeps the line segments drawn on it, and counts the fills (drawn through a clip path). */
    static class LinesCanvas extends Canvas {
        final List<float[]> lines = new ArrayList<>();
        int fills;

        LinesCanvas() { super(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888)); }

        @Override
        public void drawLines(float[] pts, int offset, int count, Paint paint) {
            float[] copy = new float[count];
            System.arraycopy(pts, offset, copy, 0, count);
            lines.add(copy);
        }

        @Override
        public boolean clipPath(Path path) {
            fills++;
            return super.clipPath(path);
        }
    }

    @Test
    public void selectsTheLastDayWithDataAndDrawsTheLineUpToTheGap() {
        WeekStudyChart chart = new WeekStudyChart(RuntimeEnvironment.getApplication());
        final int[] selected = {-1};
        chart.setChartItemSelectListener(new InterfOnLineChartItemSelect() {
            @Override public void onSelectionCleared() { selected[0] = -2; }

            @Override public void onItemSelected(int position) { selected[0] = position; }
        });
        float[] values = {1, 3, 2, 5, 4, 0, 0};
        List<StudyDataEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            entries.add(new StudyDataEntry(i, values[i], i < 5, "d" + i));
        }
        chart.showEntries(entries);
        assertEquals(4, selected[0]);

        LinesCanvas canvas = drawAt700x400(chart);

        assertEquals(1, canvas.lines.size());
        float[] line = canvas.lines.get(0);
        // five segments: entry 0 to itself, then 0-1 ... 3-4; entries 5 and 6 have no data
        assertEquals(20, line.length);
        float topY = Float.MAX_VALUE;
        int topIndex = -1;
        for (int s = 0; s < 5; s++) {
            assertTrue(line[4 * s + 2] >= line[4 * s]);
            if (line[4 * s + 3] < topY) {
                topY = line[4 * s + 3];
                topIndex = s;
            }
        }
        // the highest value (5, day 3) is drawn highest, at the end of the segment 2-3
        assertEquals(3, topIndex);
    }

    @Test
    public void aLineOfSeveralColoursAlsoStopsAtTheGap() {
        WeekStudyChart chart = new WeekStudyChart(RuntimeEnvironment.getApplication());
        List<StudyDataEntry> entries = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            entries.add(new StudyDataEntry(i, i + 1, i < 5, "d" + i));
        }
        chart.showEntries(entries);
        LineChart line = chart.findViewById(R.id.line_chart_view);
        ((LineDataSet) line.getData().getDataSetByIndex(0)).setColors(Arrays.asList(Color.RED, Color.BLUE));

        LinesCanvas canvas = drawAt700x400(chart);

        // one segment a pair, 0-1 ... 3-4, and entry 4's own point; none into entries 5 and 6
        assertEquals(5, canvas.lines.size());
    }

    @Test
    public void aWeekWhoseFirstDayHasNoDataDrawsNoFill() {
        // interactions from the second day on: the first day has none
        WeekStudyChart chart = new WeekStudyChart(RuntimeEnvironment.getApplication());
        List<StudyDataEntry> entries = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            entries.add(new StudyDataEntry(i, i, i > 0, "d" + i));
        }
        chart.showEntries(entries);

        LinesCanvas canvas = drawAt700x400(chart);

        // the line and its circles stop at the first day, and so does the fill
        assertEquals(0, canvas.fills);
    }

    private static LinesCanvas drawAt700x400(WeekStudyChart chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 700, 400);
        LinesCanvas canvas = new LinesCanvas();
        chart.draw(canvas);
        return canvas;
    }
}
