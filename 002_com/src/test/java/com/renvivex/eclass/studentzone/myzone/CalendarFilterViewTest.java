package com.renvivex.eclass.studentzone.myzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.studydata.CalendarFilterView;
import com.renvivex.eclass.studentzone.myzone.ui.widget.calendar.MonthAdapter;
import com.renvivex.eclass.studentzone.myzone.ui.widget.calendar.RangedCalendarView;
import com.renvivex.eclass.studentzone.ui.widget.calendar.CalendarDay;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The calendar of the study-data filter: a range picked day by day is confirmed as whole days; at most six months. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFilterViewTest {

    private CalendarFilterView view;
    private MonthAdapter months;
    private final List<long[]> confirmed = new ArrayList<>();

    @Before
    public void open() {
        view = new CalendarFilterView(RuntimeEnvironment.getApplication());
        view.setTimeSetListener((start, end) -> confirmed.add(new long[] {start, end}));
        months = ((RangedCalendarView) view.findViewById(R.id.range_calendar_view)).getMonthAdapter();
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day;
    }

    private static CalendarDay calendarDay(Calendar day) {
        return new CalendarDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aPickedRangeIsConfirmedFromTheStartOfItsFirstDayToTheEndOfItsLast() {
        Calendar first = daysAgo(20), last = daysAgo(5);
        months.onDayClick(calendarDay(first));
        months.onDayClick(calendarDay(last));
        String header = ((TextView) view.findViewById(R.id.text_view_header_end_time)).getText().toString();
        assertTrue(header, header.endsWith(String.format("%02d月%02d日", last.get(Calendar.MONTH) + 1, last.get(Calendar.DAY_OF_MONTH))));

        view.findViewById(R.id.text_view_time_confirm).performClick();

        Calendar start = (Calendar) first.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) last.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        assertEquals(1, confirmed.size());
        assertEquals(start.getTimeInMillis(), confirmed.get(0)[0]);
        assertEquals(end.getTimeInMillis(), confirmed.get(0)[1]);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aRangeOverSixMonthsIsRefusedAndFutureDaysCannotBePicked() {
        months.onDayClick(calendarDay(daysAgo(300)));
        months.onDayClick(calendarDay(daysAgo(1)));
        assertEquals("最多选择 6 个月", ShadowToast.getTextOfLatestToast());
        assertNull(months.getSelectedDays().getEndDay());

        Calendar tomorrow = daysAgo(-1);
        months.onDayClick(calendarDay(tomorrow));
        assertNull(months.getSelectedDays().getEndDay());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedRangesEndsAreDrawnDarkUpToTheirBand() {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -1);
        first.set(Calendar.DAY_OF_MONTH, 5);
        Calendar last = (Calendar) first.clone();
        last.set(Calendar.DAY_OF_MONTH, 20);
        months.onDayClick(calendarDay(first));
        months.onDayClick(calendarDay(last));
        RangedCalendarView calendar = view.findViewById(R.id.range_calendar_view);
        calendar.scrollToPosition(months.getItemCount() - 2);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 1000);
        // the widest row of dark pixels: an end's circle half plus its half square, not the circle half alone
        int dark = view.getResources().getColor(R.color.calendar_selected_day_bg_color), widest = 0;
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View month = calendar.getChildAt(i);
            Bitmap drawn = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
            month.draw(new Canvas(drawn));
            for (int y = 0; y < drawn.getHeight(); y++) {
                int row = 0;
                for (int x = 0; x < drawn.getWidth(); x++) {
                    if (drawn.getPixel(x, y) == dark) row++;
                }
                widest = Math.max(widest, row);
            }
        }
        int rowHeight = view.getResources().getDimensionPixelSize(R.dimen.calendar_row_height);
        assertTrue("widest dark row " + widest + " of " + rowHeight, widest > rowHeight * 3 / 4);
    }
}
