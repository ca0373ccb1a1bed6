package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CalendarView;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that picks one date on a full month calendar, between the given max and min dates. OK
 * reports the date (without time) through an OnDateChoosed override and closes; Cancel only closes.
 */
public class DialogChooseDate extends Dialog {
    private Date date, maxDate, minDate; // date: given, then the day tapped on the calendar
    private boolean showWeekNumber;
    private int weekStart; // Calendar.SUNDAY..Calendar.SATURDAY, 0 keeps the calendar's default
    private CalendarView cv;
    private Button btnOk, btnCancel;

    /**
     * @param date           the date shown selected
     * @param maxDate        the latest date that can be picked
     * @param minDate        the earliest date that can be picked
     * @param showWeekNumber whether the calendar shows week numbers
     * @param weekStart      first day of the week (Calendar.SUNDAY...), 0 for the default
     */
    public DialogChooseDate(Context context, Date date, Date maxDate, Date minDate, boolean showWeekNumber, int weekStart) {
        super(context);
        this.date = date;
        this.maxDate = maxDate;
        this.minDate = minDate;
        this.showWeekNumber = showWeekNumber;
        this.weekStart = weekStart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publib_dialog_choose_date);

        cv = findViewById(R.id.publib_dialog_choose_date_cv);
        btnOk = findViewById(R.id.publib_dialog_choose_date_btn_ok);
        btnCancel = findViewById(R.id.publib_dialog_choose_date_btn_cancel);

        cv.setMaxDate(maxDate.getTime());
        cv.setMinDate(minDate.getTime());
        cv.setShowWeekNumber(showWeekNumber);
        if (weekStart >= Calendar.SUNDAY && weekStart <= Calendar.SATURDAY) cv.setFirstDayOfWeek(weekStart);
        cv.setDate(date.getTime());
        cv.setOnDateChangeListener((view, year, month, dayOfMonth) -> date = PubTool.createDateUsePool(year, month, dayOfMonth));

        btnOk.setOnClickListener(this::doBtnOkCancelClick);
        btnCancel.setOnClickListener(this::doBtnOkCancelClick);
    }

    private void doBtnOkCancelClick(View v) {
        // getDate() changes only with setDate(): a tap on a day comes through the OnDateChangeListener.
        if (v == btnOk) OnDateChoosed(PubTool.getNoTimeUsePool(date));
        dismiss();
    }

    /**
     * Runs when OK is pressed, with the chosen date at 00:00:00.
     */
    protected void OnDateChoosed(Date date) {

    }
}
