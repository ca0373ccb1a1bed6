/*
 * Drives the four chooser dialogs under Robolectric as a user would. Each helper builds an
 * anonymous subclass whose callback appends the chosen values to the shared reported list, shows
 * it and idles the main looper. Tests then set pickers directly, read the header TextViews through
 * text() and press buttons through click(), which idles after each click. chooseOnCalendar checks
 * that the DialogChooseDate a button opened starts on the expected day, taps a day through the
 * month view's accessibility provider and confirms it. assertRefused checks for a toast, an open
 * dialog and no report, then clears the toast.
 */
package tw.com.galberia.publib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The date and time dialogs as an app opens them from its Activity, overriding the report
 * method; pickers are changed with updateDate / setHour, calendar days are tapped and the buttons
 * are clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseDialogsTest {
    /**
     * The dialogs' text views use this same pattern, so a date formatted here can be compared with
     * what they show, as the today checks do.
     */
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds the callbacks' values in report order. Tests clear it before reusing it for another
     * dialog, and assertRefused needs it empty.
     */
    private final List<Object> reported = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so it can host the dialogs
        // shown on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Posted work waits on the paused main looper until idle() runs everything queued up to
        // now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Date day(int year, int month0, int day) {
        // The month is 0-based, as in Calendar: day(2024, 0, 10) is 10 Jan 2024 at midnight, shown
        // as "2024-01-10 00:00:00".
        return PubTool.createDateUsePool(year, month0, day);
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling after the click lets listeners' posted work, toasts and dismissals finish before
        // the test asserts.
        idle();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Clicks the day on the calendar's month view that shows it, as accessibility's click on a tap target does. */
    private static boolean tapDay(View v, Date pick) {
        if (v instanceof ViewGroup) {
            // Depth-first search: the first descendant whose provider accepts the click ends the
            // walk.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapDay(((ViewGroup) v).getChildAt(i), pick)) return true;
        }
        // A view with no virtual-node provider gives null here, so it yields false and the walk
        // goes on.
        AccessibilityNodeProvider p = v.getAccessibilityNodeProvider();
        // Index 2 is the day of the month, which is used as the virtual view id of the day cell.
        int day = PubTool.getYearMonthDayUsePool(pick)[2];
        AccessibilityNodeInfo n = p == null ? null : p.createAccessibilityNodeInfo(day);
        // The description must hold the full date, e.g. "31 December 2023" for that pick. This
        // keeps a month view that shows another month with the same day number from being clicked.
        // Short-circuiting means performAction runs only on a matching cell.
        return n != null && String.valueOf(n.getContentDescription()).contains(DateFormat.format("dd MMMM yyyy", pick))
                && p.performAction(day, AccessibilityNodeInfo.ACTION_CLICK, null);
    }

    /** Picks a day on the DialogChooseDate just opened (checking it starts on shown) and presses OK. */
    private void chooseOnCalendar(Date shown, Date pick) {
        Dialog cal = ShadowDialog.getLatestDialog();
        // The latest dialog must be the calendar that the previous button click opened.
        assertTrue(cal instanceof DialogChooseDate && cal.isShowing());
        CalendarView cv = cal.findViewById(R.id.publib_dialog_choose_date_cv);
        // cv.getDate() gives milliseconds, so the comparison is by day only.
        assertTrue(PubTool.isSameDateUsePool(shown, new Date(cv.getDate())));
        // Fails when no month view under the calendar holds a cell for the picked day.
        assertTrue(tapDay(cv, pick));
        click(cal, R.id.publib_dialog_choose_date_btn_ok);
        assertFalse(cal.isShowing());
    }

    private void assertRefused(Dialog d, String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertTrue(reported.isEmpty());
        // Resetting stops the next refusal check from reading this toast instead of its own.
        ShadowToast.reset();
    }

    private Dialog dateRange() {
        // Start 10 Jan 2024, end 20 Jan 2024. The callback records start, then end.
        Dialog d = new DialogChooseDateRange(activity, day(2024, 0, 10), day(2024, 0, 20), null, null) {
            @Override
            protected void OnDateRangeChoosed(Date dateStart, Date dateEnd) {
                reported.add(dateStart);
                reported.add(dateEnd);
            }
        };
        d.show();
        idle();
        return d;
    }

    @Test
    public void chooseDateRange() {
        Dialog d = dateRange();
        assertEquals("2024-01-10 00:00:00", text(d, R.id.publib_dialog_choose_date_range_tv_from));
        DatePicker dpStart = d.findViewById(R.id.publib_dialog_choose_date_range_dp_s);
        DatePicker dpEnd = d.findViewById(R.id.publib_dialog_choose_date_range_dp_e);
        // 0 is January, since DatePicker months are 0-based.
        assertEquals(0, dpStart.getMonth());

        // End picker before the start: refused, the dialog stays open.
        dpEnd.updateDate(2024, 0, 5);
        // Changing the picker alone updates the "to" text, so the dialog follows picker changes.
        assertEquals("2024-01-05 00:00:00", text(d, R.id.publib_dialog_choose_date_range_tv_to));
        click(d, R.id.publib_dialog_choose_date_range_btn_ok);
        // An end of 5 Jan before a start of 10 Jan is refused, and the pickers keep their values.
        assertRefused(d, "Invalid date range");

        // Each calendar button opens on its date; the calendar's OK sets it.
        click(d, R.id.publib_dialog_choose_date_range_btn_from);
        // Opens on the current start of 10 Jan. Picking 31 Dec 2023 moves the start into the
        // previous year, and month 11 confirms that the start picker followed.
        chooseOnCalendar(day(2024, 0, 10), day(2023, 11, 31));
        assertEquals("2023-12-31 00:00:00", text(d, R.id.publib_dialog_choose_date_range_tv_from));
        assertEquals(11, dpStart.getMonth());
        click(d, R.id.publib_dialog_choose_date_range_btn_to);
        // Opens on 5 Jan, the end kept from the refused attempt. 29 Feb 2024 checks a leap day.
        chooseOnCalendar(day(2024, 0, 5), day(2024, 1, 29));
        // A picker change made after the calendar replaces its start, so 3 Feb is reported.
        dpStart.updateDate(2024, 1, 3);
        click(d, R.id.publib_dialog_choose_date_range_btn_ok);
        assertEquals(List.of(day(2024, 1, 3), day(2024, 1, 29)), reported);
        assertFalse(d.isShowing());

        // Both today buttons: equal dates pass.
        reported.clear();
        // A new dialog is needed because the OK above dismissed the first one.
        d = dateRange();
        click(d, R.id.publib_dialog_choose_date_range_btn_from_today);
        click(d, R.id.publib_dialog_choose_date_range_btn_to_today);
        Date today = PubTool.getTodayNoTimeUsePool();
        assertEquals(fmt.format(today), text(d, R.id.publib_dialog_choose_date_range_tv_to));
        click(d, R.id.publib_dialog_choose_date_range_btn_ok);
        // An equal start and end is accepted.
        assertEquals(List.of(today, today), reported);

        // Cancel reports nothing.
        reported.clear();
        d = dateRange();
        click(d, R.id.publib_dialog_choose_date_range_btn_cancel);
        assertFalse(d.isShowing());
        assertTrue(reported.isEmpty());
    }

    private Dialog dateRange1(Date start, Date end, boolean dynamic, int dynamicEnd) {
        // dynamic picks the dynamic-end option at start, and dynamicEnd is the spinner's first
        // index. The callback records four values in order.
        Dialog d = new DialogChooseDateRange_1(activity, start, end, null, null, dynamic, dynamicEnd, 0) {
            @Override
            protected void OnDateRangeChoosed(Date dateStart, Date dateEnd, boolean useDynamicEnd, int dynamicEnd) {
                reported.add(dateStart);
                reported.add(dateEnd);
                reported.add(useDynamicEnd);
                reported.add(dynamicEnd);
            }
        };
        d.show();
        idle();
        return d;
    }

    @Test
    public void chooseDateRangeWithFixedOrDynamicEnd() {
        Date today = PubTool.getTodayNoTimeUsePool();
        Date yesterday = PubTool.getDateNoTimeUsePool(-1);
        // Start today with a fixed end of 20 Jan 2024, which is before the start on any later run
        // date.
        Dialog d = dateRange1(today, day(2024, 0, 20), false, 0);
        Spinner spr = d.findViewById(R.id.publib_dialog_choose_date_range_1_spr);
        View dpEnd = d.findViewById(R.id.publib_dialog_choose_date_range_1_dp_e);
        // The spinner is off while the fixed end is chosen.
        assertFalse(spr.isEnabled());
        // Fixed end before the start: refused.
        click(d, R.id.publib_dialog_choose_date_range_1_btn_ok);
        assertRefused(d, "Invalid date range");

        // Dynamic end, yesterday: the end controls are off, and a start of today is refused.
        click(d, R.id.publib_dialog_choose_date_range_1_rb_dynamic_end);
        assertTrue(spr.isEnabled());
        assertFalse(dpEnd.isEnabled());
        assertFalse(d.findViewById(R.id.publib_dialog_choose_date_range_1_btn_to).isEnabled());
        assertFalse(d.findViewById(R.id.publib_dialog_choose_date_range_1_btn_to_today).isEnabled());
        // Index 1 is the choice the comment above calls yesterday. Checked against a start of
        // today, it is refused even though the fixed end picker is unchanged.
        spr.setSelection(1);
        // Idling lets the spinner's selection listener run before OK is pressed.
        idle();
        click(d, R.id.publib_dialog_choose_date_range_1_btn_ok);
        assertRefused(d, "Invalid date range");

        // Returns year, 0-based month and day, in the order updateDate takes them.
        int[] ymd = PubTool.getYearMonthDayUsePool(yesterday);
        ((DatePicker) d.findViewById(R.id.publib_dialog_choose_date_range_1_dp_s)).updateDate(ymd[0], ymd[1], ymd[2]);
        click(d, R.id.publib_dialog_choose_date_range_1_btn_ok);
        // Start yesterday equals the dynamic end, so it passes. The fixed end of 20 Jan 2024 is
        // still reported, with true and index 1.
        assertEquals(List.of(yesterday, day(2024, 0, 20), true, 1), reported);
        assertFalse(d.isShowing());

        // Back to a fixed end, set to today by its button: reported as fixed.
        reported.clear();
        // Opened with the dynamic end on and a fixed end of 5 Jan before the start of 10 Jan.
        d = dateRange1(day(2024, 0, 10), day(2024, 0, 5), true, 0);
        click(d, R.id.publib_dialog_choose_date_range_1_rb_const_end);
        assertTrue(d.findViewById(R.id.publib_dialog_choose_date_range_1_dp_e).isEnabled());
        click(d, R.id.publib_dialog_choose_date_range_1_btn_ok);
        // Once the fixed end is back, 5 Jan before 10 Jan is checked and refused.
        assertRefused(d, "Invalid date range");
        click(d, R.id.publib_dialog_choose_date_range_1_btn_to_today);
        click(d, R.id.publib_dialog_choose_date_range_1_btn_from);
        // The end is now today and the start 3 Jan 2024 through the calendar, which opens on 10
        // Jan.
        chooseOnCalendar(day(2024, 0, 10), day(2024, 0, 3));
        click(d, R.id.publib_dialog_choose_date_range_1_btn_ok);
        // Index 0 is the one passed at construction, since the spinner was not changed.
        assertEquals(List.of(day(2024, 0, 3), today, false, 0), reported);
    }

    private Dialog dateTime(Date value) {
        Dialog d = new DialogChooseDateTime(activity, value, null, null) {
            @Override
            protected void OnDateTimeChoosed(Date date) {
                reported.add(date);
            }
        };
        d.show();
        idle();
        return d;
    }

    @Test
    public void chooseDateTime() throws Exception {
        // 29 Feb 2024 at 13:45, a leap day.
        Dialog d = dateTime(fmt.parse("2024-02-29 13:45:00"));
        int tv = R.id.publib_dialog_choose_date_time_tv_head_info;
        TimePicker tp = d.findViewById(R.id.publib_dialog_choose_date_time_tp);
        // The 24-hour view reports hour 13 as 13, not as 1 PM.
        assertTrue(tp.is24HourView());
        assertEquals(13, tp.getHour());
        tp.setHour(7);
        // setHour changes only the hour; the date and the 45 minutes are kept.
        assertEquals("2024-02-29 07:45:00", text(d, tv));
        ((DatePicker) d.findViewById(R.id.publib_dialog_choose_date_time_dp)).updateDate(2024, 11, 31);
        assertEquals("2024-12-31 07:45:00", text(d, tv));
        // The calendar changes the day and keeps the time.
        click(d, R.id.publib_dialog_choose_date_time_btn_cal);
        // The calendar opens on the picker's 31 Dec 2024. Picking 1 Jan 2025 crosses the year
        // while 07:45 stays.
        chooseOnCalendar(day(2024, 11, 31), day(2025, 0, 1));
        assertEquals("2025-01-01 07:45:00", text(d, tv));
        click(d, R.id.publib_dialog_choose_date_time_btn_ok);
        // The reported Date equals the parsed value, so its seconds are zero.
        assertEquals(List.of(fmt.parse("2025-01-01 07:45:00")), reported);
        assertFalse(d.isShowing());

        // Now keeps the date, today keeps the time; cancel reports nothing.
        reported.clear();
        d = dateTime(fmt.parse("2024-02-29 13:45:00"));
        // Taking times before and after the click allows for the minute changing during it.
        Date before = new Date();
        click(d, R.id.publib_dialog_choose_date_time_btn_now);
        String shown = text(d, tv);
        assertTrue(shown.startsWith("2024-02-29 "));
        Date time = fmt.parse(shown);
        assertTrue(PubTool.isSameHourMinuteUsePool(time, before) || PubTool.isSameHourMinuteUsePool(time, new Date()));
        click(d, R.id.publib_dialog_choose_date_time_btn_today);
        // The first 10 characters (yyyy-MM-dd) become today's date, and the time part from index
        // 10 is kept.
        assertEquals(fmt.format(PubTool.getTodayNoTimeUsePool()).substring(0, 10) + shown.substring(10), text(d, tv));
        click(d, R.id.publib_dialog_choose_date_time_btn_cancel);
        assertFalse(d.isShowing());
        assertTrue(reported.isEmpty());
    }

    private Dialog timeRange(String title) {
        // Starts at 9:00 and ends at 17:30. Each report is one four-int list, so a single report
        // is one element.
        Dialog d = new DialogChooseTimeRange(activity, title, 9, 0, 17, 30) {
            @Override
            protected void OnTimeRangeChoosed(int startHour, int startMin, int endHour, int endMin) {
                reported.add(List.of(startHour, startMin, endHour, endMin));
            }
        };
        d.show();
        idle();
        return d;
    }

    @Test
    public void chooseTimeRange() {
        Dialog d = timeRange(" Work ");
        // The title is shown trimmed.
        assertEquals("Work", text(d, R.id.publib_dialog_choose_time_range_tv_title));
        TimePicker tpEnd = d.findViewById(R.id.publib_dialog_choose_time_range_tp_e);
        assertTrue(tpEnd.is24HourView());
        tpEnd.setHour(8);
        tpEnd.setMinute(59);
        click(d, R.id.publib_dialog_choose_time_range_btn_ok);
        // An end of 8:59 before the 9:00 start is refused.
        assertRefused(d, "Invalid time range");
        tpEnd.setHour(9);
        tpEnd.setMinute(0);
        click(d, R.id.publib_dialog_choose_time_range_btn_ok);
        // An end equal to the 9:00 start is accepted.
        assertEquals(List.of(List.of(9, 0, 9, 0)), reported);
        assertFalse(d.isShowing());

        reported.clear();
        d = timeRange(null);
        // A null title hides the title view.
        assertEquals(View.GONE, d.findViewById(R.id.publib_dialog_choose_time_range_tv_title).getVisibility());
        click(d, R.id.publib_dialog_choose_time_range_btn_cancel);
        assertFalse(d.isShowing());
        assertTrue(reported.isEmpty());
    }
}
