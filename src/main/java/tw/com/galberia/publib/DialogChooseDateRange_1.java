/*
 * Shows a date range chooser whose end can be either a fixed date or a dynamic end picked from a
 * spinner. Spinner position 0 resolves to today and position 1 to the day before today. Radio
 * buttons toggle useDynamicEnd, and the spinner sets dynamicEnd. The pickers, pop-up
 * DialogChooseDate buttons and today buttons set dateStart and dateEnd. Every path then calls
 * update(), which redraws the views and enables the end controls or the spinner depending on the
 * mode. On OK the start is checked against the resolved end. The raw end date, the mode flag and
 * the spinner index are then passed to the OnDateRangeChoosed hook, and the dialog is dismissed.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogChooseDateRange_1 extends Dialog {

    /**
     * Kept for the invalid-range toast in doBtnOkCancelClick.
     */
    private Context context;

    private DatePicker dpStart;
    private DatePicker dpEnd;
    private TextView tvStart;
    private TextView tvEnd;
    private Spinner spr;
    private RadioButton rbConstEnd;
    private RadioButton rbDynamicEnd;
    private Button btnStart;
    private Button btnEnd;
    private Button btnStartToday;
    private Button btnEndToday;
    private Button btnOk;
    private Button btnCancel;

    private SimpleDateFormat sdf = null;

    /**
     * The selected dates; must be non-null, as onCreate, update() and the OK check dereference
     * them. dateEnd is kept even while the dynamic end is active.
     */
    private Date dateStart;
    private Date dateEnd;

    private Date datePickerMaxDate;
    private Date datePickerMinDate;

    private int weekStart;

    /**
     * True when the end follows the spinner choice instead of dateEnd.
     */
    private boolean useDynamicEnd;
    /**
     * Spinner index: 0 means today and 1 means yesterday; other values resolve to today on OK and
     * show item 0 in the spinner.
     */
    private int dynamicEnd;

    public DialogChooseDateRange_1(Context context, Date dateStart, Date dateEnd, Date datePickerMaxDate,
                                   Date datePickerMinDate, boolean useDynamicEnd, int dynamicEnd, int weekStart) {
        super(context);

        this.context = context;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.datePickerMaxDate = datePickerMaxDate;
        this.datePickerMinDate = datePickerMinDate;
        this.useDynamicEnd = useDynamicEnd;
        this.dynamicEnd = dynamicEnd;
        this.weekStart = weekStart;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        sdf = new SimpleDateFormat(getContext().getString(R.string.date_time_format_19));

        setContentView(R.layout.publib_dialog_choose_date_range_1);
        dpStart = findViewById(R.id.publib_dialog_choose_date_range_1_dp_s);
        dpEnd = findViewById(R.id.publib_dialog_choose_date_range_1_dp_e);
        tvStart = findViewById(R.id.publib_dialog_choose_date_range_1_tv_from);
        tvEnd = findViewById(R.id.publib_dialog_choose_date_range_1_tv_to);
        spr = findViewById(R.id.publib_dialog_choose_date_range_1_spr);
        rbConstEnd = findViewById(R.id.publib_dialog_choose_date_range_1_rb_const_end);
        rbDynamicEnd = findViewById(R.id.publib_dialog_choose_date_range_1_rb_dynamic_end);
        btnStart = findViewById(R.id.publib_dialog_choose_date_range_1_btn_from);
        btnEnd = findViewById(R.id.publib_dialog_choose_date_range_1_btn_to);
        btnStartToday = findViewById(R.id.publib_dialog_choose_date_range_1_btn_from_today);
        btnEndToday = findViewById(R.id.publib_dialog_choose_date_range_1_btn_to_today);
        btnOk = findViewById(R.id.publib_dialog_choose_date_range_1_btn_ok);
        btnCancel = findViewById(R.id.publib_dialog_choose_date_range_1_btn_cancel);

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

        // Turning off saved state on pickers, radios and the spinner keeps them from restoring
        // stale values over the fields.
        dpStart.setSaveEnabled(false);
        Calendar c = PubTool.getCalendar(dateStart);
        dpStart.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), (view, year, month, day) -> {
            Date d = PubTool.createDateUsePool(year, month, day);
            // Guard against the callback that update()'s updateDate can trigger; an unchanged date
            // skips the redraw and stops the loop.
            if (d.getTime() != dateStart.getTime()) {
                dateStart = d;
                update();
            }
        });

        dpEnd.setSaveEnabled(false);
        // Reuses the Calendar built for dateStart, so it is reset to the end date here.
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
            // Stores the pop-up's date as the new start after the base handler runs, then redraws.
            @Override
            protected void OnDateChoosed(Date date) {
                super.OnDateChoosed(date);
                DialogChooseDateRange_1.this.dateStart = date;
                DialogChooseDateRange_1.this.update();
            }
        }.show());

        btnEnd.setOnClickListener((View v) -> new DialogChooseDate(getContext(), dateEnd,
                new Date(dpEnd.getMaxDate()), new Date(dpEnd.getMinDate()),
                false, weekStart) {
            @Override
            protected void OnDateChoosed(Date date) {
                super.OnDateChoosed(date);
                DialogChooseDateRange_1.this.dateEnd = date;
                DialogChooseDateRange_1.this.update();
            }
        }.show());

        // The adapter must be set before update() calls setSelection below.
        initSpr();

        // Shared by both radio buttons, and only reacts to the button that became checked.
        // update() calls setChecked on both radios, so the flag test here makes those echoes do
        // nothing instead of recursing.
        CompoundButton.OnCheckedChangeListener l = (buttonView, isChecked) -> {
            if (buttonView == rbConstEnd && isChecked) {
                if (useDynamicEnd) {
                    useDynamicEnd = false;
                    update();
                }
            } else if (buttonView == rbDynamicEnd && isChecked) {
                if (!useDynamicEnd) {
                    useDynamicEnd = true;
                    update();
                }
            }
        };
        rbConstEnd.setSaveEnabled(false);
        rbConstEnd.setOnCheckedChangeListener(l);
        rbDynamicEnd.setSaveEnabled(false);
        rbDynamicEnd.setOnCheckedChangeListener(l);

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

        update();
    }

    /**
     * Fills the spinner from the PubLibDateRangeEnd string array. Only positions 0 and 1 change
     * dynamicEnd, and only when the value differs, so setSelection from update() does not redraw
     * again.
     */
    private void initSpr() {
        spr.setSaveEnabled(false);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                getContext().getResources().getStringArray(R.array.PubLibDateRangeEnd));
        spr.setAdapter(adapter);
        spr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 0 && dynamicEnd != 0) {
                    dynamicEnd = position;
                    update();
                } else if (position == 1 && dynamicEnd != 1) {
                    dynamicEnd = position;
                    update();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Works out the effective end: dateEnd in fixed mode, or today or yesterday in dynamic mode.
     * dynamicEndDate starts as today, so a dynamicEnd outside 0 and 1 also checks against today.
     * Example: start is today and dynamicEnd is 1, so the end is yesterday, which is before the
     * start, and the toast appears. With dynamicEnd 0, both are today and the range is accepted.
     */
    private void doBtnOkCancelClick(View v) {
        if (v == btnOk) {
            Calendar startDate =  PubTool.getCalendar(dateStart);
            Calendar endDate = PubTool.getCalendar(dateEnd);
            Calendar dynamicEndDate = PubTool.getTodayNoTime();
            if (!useDynamicEnd) {
                dynamicEndDate = endDate;
            } else {
                if (dynamicEnd == 0) {
                    // 今日
                    dynamicEndDate = PubTool.getTodayNoTime();
                } else if (dynamicEnd == 1) {
                    // 昨日
                    dynamicEndDate = PubTool.getCalendarFromTodayNoTimeThenAdd(-1, 0, 0, 0);
                }
            }

            if (dynamicEndDate.getTime().getTime() >= startDate.getTime().getTime()) {
                // The hook receives dateEnd rather than the resolved dynamic date, along with the
                // flag and index, so the receiver can recompute the end later.
                OnDateRangeChoosed(startDate.getTime(), endDate.getTime(), useDynamicEnd, dynamicEnd);
                dismiss();
            } else {
                Toast.makeText(context,
                        context.getString(R.string.invalid_date_range),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v == btnCancel) {
            dismiss();
        }
    }

    /**
     * Redraws everything from the fields. In dynamic mode, the end picker, end pop-up button and
     * end today button are disabled and shown with "off" drawables, while the spinner is enabled.
     * In fixed mode it is the reverse.
     */
    private void update() {

        tvStart.setText(sdf.format(dateStart));
        btnStartToday.setBackgroundResource(PubTool.isSameDateUsePool(dateStart,
                PubTool.getTodayNoTimeUsePool()) ? R.drawable.publib_ic_calendar_today_off
                : R.drawable.publib_ic_calendar_today);
        int[] yearMonthDay = PubTool.getYearMonthDayUsePool(dateStart);
        dpStart.updateDate(yearMonthDay[0], yearMonthDay[1], yearMonthDay[2]);

        rbConstEnd.setChecked(!useDynamicEnd);
        tvEnd.setText(sdf.format(dateEnd));
        btnEndToday.setEnabled(!useDynamicEnd);
        btnEndToday.setBackgroundResource((useDynamicEnd || PubTool.isSameDateUsePool(dateEnd,
                PubTool.getTodayNoTimeUsePool())) ? R.drawable.publib_ic_calendar_today_off
                : R.drawable.publib_ic_calendar_today);
        btnEnd.setEnabled(!useDynamicEnd);
        btnEnd.setBackgroundResource(useDynamicEnd ? R.drawable.publib_ic_calendar_off
                : R.drawable.publib_ic_calendar);
        dpEnd.setEnabled(!useDynamicEnd);
        yearMonthDay = PubTool.getYearMonthDayUsePool(dateEnd);
        dpEnd.updateDate(yearMonthDay[0], yearMonthDay[1], yearMonthDay[2]);

        rbDynamicEnd.setChecked(useDynamicEnd);
        spr.setEnabled(useDynamicEnd);
        // An out-of-range dynamicEnd shows item 0 but leaves the field unchanged; if the spinner
        // then reports position 0, its listener resets the field to 0.
        if (dynamicEnd == 0) {
            spr.setSelection(0);
        } else if (dynamicEnd == 1) {
            spr.setSelection(1);
        } else {
            spr.setSelection(0);
        }

    }

    /**
     * Empty hook meant to be overridden; it is called only after the start passes the check
     * against the resolved end.
     */
    protected void OnDateRangeChoosed(Date dateStart, Date dateEnd, boolean useDynamicEnd, int dynamicEnd) {

    }

}
