/*
 * Shows a two-date range chooser in which a start and an end date can be set through two
 * DatePickers, a pop-up DialogChooseDate (Lollipop and later) or a "today" button for each side.
 * Every input path writes dateStart or dateEnd and then calls update(), which redraws the labels,
 * the today icons and the pickers from those two fields. OK accepts the range only when the end is
 * not before the start. It then hands both dates to the overridable OnDateRangeChoosed hook and
 * dismisses the dialog.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogChooseDateRange extends Dialog {

    DatePicker dpStart;
    DatePicker dpEnd;
    TextView tvStart;
    TextView tvEnd;
    Button btnStart;
    Button btnEnd;
    Button btnStartToday;
    Button btnEndToday;
    Button btnOk;
    Button btnCancel;

    /**
     * Created in onCreate, so update() can only run after onCreate has set it up.
     */
    SimpleDateFormat sdf = null;

    /**
     * The current selection, read and written by every listener and by update(); both must be
     * non-null because onCreate, the OK check and update() dereference them.
     */
    Date dateStart;
    Date dateEnd;

    /**
     * A null bound leaves the DatePicker's own default limit in place.
     */
    Date datePickerMaxDate;
    Date datePickerMinDate;

    /**
     * Only forwarded to the DialogChooseDate pop-ups.
     */
    int weekStart;

    public DialogChooseDateRange(Context context, Date dateStart, Date dateEnd, Date datePickerMaxDate,
                                 Date datePickerMinDate, int weekStart) {
        super(context);

        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.datePickerMaxDate = datePickerMaxDate;
        this.datePickerMinDate = datePickerMinDate;
        this.weekStart = weekStart;

    }

    /**
     * Same as the full constructor with weekStart fixed at 0.
     */
    public DialogChooseDateRange(Context context, Date dateStart, Date dateEnd, Date datePickerMaxDate,
                                 Date datePickerMinDate) {
        this(context, dateStart, dateEnd, datePickerMaxDate, datePickerMinDate, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        sdf = new SimpleDateFormat(getContext().getString(R.string.date_time_format_19));

        setContentView(R.layout.publib_dialog_choose_date_range);
        dpStart = findViewById(R.id.publib_dialog_choose_date_range_dp_s);
        dpEnd = findViewById(R.id.publib_dialog_choose_date_range_dp_e);
        tvStart = findViewById(R.id.publib_dialog_choose_date_range_tv_from);
        tvEnd = findViewById(R.id.publib_dialog_choose_date_range_tv_to);
        btnStart = findViewById(R.id.publib_dialog_choose_date_range_btn_from);
        btnEnd = findViewById(R.id.publib_dialog_choose_date_range_btn_to);
        btnStartToday = findViewById(R.id.publib_dialog_choose_date_range_btn_from_today);
        btnEndToday = findViewById(R.id.publib_dialog_choose_date_range_btn_to_today);
        btnOk = findViewById(R.id.publib_dialog_choose_date_range_btn_ok);
        btnCancel = findViewById(R.id.publib_dialog_choose_date_range_btn_cancel);

        // Below Lollipop the pop-up chooser buttons are hidden, leaving the inline pickers and
        // today buttons as the only inputs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnStart.setVisibility(View.VISIBLE);
            btnEnd.setVisibility(View.VISIBLE);
        } else {
            btnStart.setVisibility(View.GONE);
            btnEnd.setVisibility(View.GONE);
        }

        if (datePickerMaxDate != null) {
            dpStart.setMaxDate(datePickerMaxDate.getTime());
            dpEnd.setMaxDate(datePickerMaxDate.getTime());
        }

        if (datePickerMinDate != null) {
            dpStart.setMinDate(datePickerMinDate.getTime());
            dpEnd.setMinDate(datePickerMinDate.getTime());
        }

        // Stops the picker from restoring its own saved state, so it is driven only by dateStart
        // through init and update().
        dpStart.setSaveEnabled(false);
        // One Calendar is reused: first loaded from dateStart here, then reset to dateEnd for the
        // end picker.
        Calendar c = PubTool.getCalendar(dateStart);
        dpStart.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), (view, year, month, day) -> {
            Date d = PubTool.createDateUsePool(year, month, day);
            // update() calls updateDate on this picker, which can call back here; comparing
            // against dateStart makes a callback carrying the already-held date do nothing, so the
            // two cannot loop.
            if (d.getTime() != dateStart.getTime()) {
                dateStart = d;
                update();
            }
        });

        dpEnd.setSaveEnabled(false);
        // c still holds dateStart's fields, so it must be reset before reading the end date.
        c.setTime(dateEnd);
        dpEnd.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), (view, year, month, day) -> {
            Date d = PubTool.createDateUsePool(year, month, day);
            if (d.getTime() != dateEnd.getTime()) {
                dateEnd = d;
                update();
            }
        });

        /**
         * show DialogChooseDate(maxDate = dpStart.getMaxDate(), minDate = dpStart.getMinDate()),
         * current date = dateStart
         * if dpStart maxDate/minDate changed by instance, the DialogChooseDate will be changed too
         */
        btnStart.setOnClickListener((View v) -> new DialogChooseDate(getContext(), dateStart,
                new Date(dpStart.getMaxDate()), new Date(dpStart.getMinDate()),
                false, weekStart) {
            // Runs when the pop-up reports a date; after the base handler, the picked date
            // replaces dateStart and every view is resynchronized.
            @Override
            protected void OnDateChoosed(Date date) {
                super.OnDateChoosed(date);
                DialogChooseDateRange.this.dateStart = date;
                DialogChooseDateRange.this.update();
            }
        }.show());

        btnEnd.setOnClickListener((View v) -> new DialogChooseDate(getContext(), dateEnd,
                new Date(dpEnd.getMaxDate()), new Date(dpEnd.getMinDate()),
                false, weekStart) {
            @Override
            protected void OnDateChoosed(Date date) {
                super.OnDateChoosed(date);
                DialogChooseDateRange.this.dateEnd = date;
                DialogChooseDateRange.this.update();
            }
        }.show());

        // Sets the start to today without a time part; update() then shows the today icon as off.
        btnStartToday.setOnClickListener((View v) -> {
            dateStart = PubTool.getTodayNoTimeUsePool();
            update();
        });

        btnEndToday.setOnClickListener((View v) -> {
            dateEnd = PubTool.getTodayNoTimeUsePool();
            update();
        });

        btnOk.setOnClickListener(v -> doBtnOkCancelClick(v));

        btnCancel.setOnClickListener(v -> doBtnOkCancelClick(v));

        // First sync of labels, icons and pickers from the constructor dates.
        update();
    }

    /**
     * Equal dates are accepted: with start and end both on the same day, end >= start holds and
     * the range is delivered. If end is a day before start, a toast appears and the dialog stays
     * open.
     */
    private void doBtnOkCancelClick(View v) {
        if (v == btnOk) {
            if (dateEnd.getTime() >= dateStart.getTime()) {
                OnDateRangeChoosed(dateStart, dateEnd);
                dismiss();
            } else {
                Toast.makeText(this.getContext(),
                        getContext().getString(R.string.invalid_date_range),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v == btnCancel) {
            dismiss();
        }
    }

    /**
     * Rebuilds the whole display from dateStart and dateEnd. Each today button gets the "off"
     * drawable when its date already equals today. The pickers are then moved to the stored dates,
     * which may re-enter their listeners, where the equality guard stops the cycle.
     */
    private void update() {

        tvStart.setText(sdf.format(dateStart));
        btnStartToday.setBackgroundResource(PubTool.isSameDateUsePool(dateStart,
                PubTool.getTodayNoTimeUsePool()) ? R.drawable.publib_ic_calendar_today_off
                : R.drawable.publib_ic_calendar_today);
        int[] yearMonthDay = PubTool.getYearMonthDayUsePool(dateStart);
        dpStart.updateDate(yearMonthDay[0], yearMonthDay[1], yearMonthDay[2]);

        tvEnd.setText(sdf.format(dateEnd));
        btnEndToday.setBackgroundResource(PubTool.isSameDateUsePool(dateEnd,
                PubTool.getTodayNoTimeUsePool()) ? R.drawable.publib_ic_calendar_today_off
                : R.drawable.publib_ic_calendar_today);
        yearMonthDay = PubTool.getYearMonthDayUsePool(dateEnd);
        dpEnd.updateDate(yearMonthDay[0], yearMonthDay[1], yearMonthDay[2]);
    }

    /**
     * Empty hook meant to be overridden; it is called only from OK, and only when dateEnd is not
     * earlier than dateStart.
     */
    protected void OnDateRangeChoosed(Date dateStart, Date dateEnd) {

    }

}
