/*
 * Shows a dialog for editing one date-time value through a date picker, a 24-hour time picker,
 * shortcut buttons for today and the current time, and, on Lollipop and later, a separate calendar
 * dialog. Each input path replaces dateAndTime through PubTool helpers and then calls update(),
 * which writes the value back to the header text, both pickers and the shortcut icons. While the
 * dialog is started, a daemon thread posts update() to the owner activity's UI thread about every
 * ten seconds, so the current-time icon follows the clock. onStop and onDetachedFromWindow cancel
 * that thread. Subclasses override OnDateTimeChoosed to receive the value when OK is pressed.
 */
package tw.com.galberia.publib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogChooseDateTime extends Dialog {
	private Date dateAndTime, datePickerMaxDate, datePickerMinDate;
	private SimpleDateFormat sdf;
	private DatePicker dp;
	private TimePicker tp;
	private Button btnOk, btnCancel, btnToday, btnCalendar, btnNowTime;
	private TextView tvDate; // 日期資訊
	private SubThread subThread; // 用來定時更新現在時間用的
	/**
	 * Passed unchanged to DialogChooseDate; the four-argument constructor passes 0.
	 */
	private int weekStart = 0; // 星期的第一天(SUNDAY = 1, MONDAY = 2, TUESDAY=3, WEDNESDAY=4, THURSDAY=5, FRIDAY=6, SATURDAY=7)

	/**
	 * 選擇日期與時間
	 * @param owner 擁有此對話框的 Activity
	 * @param dateAndTime 現在要選擇的日期時間
	 * @param datePickerMaxDate 日期選擇可以選到的最大日期(null則否)
	 * @param datePickerMinDate 日期選擇可以選到的最小日期(null則無)
	 * @param weekStart 月曆選擇對話框的星期第一天 Calendar.SUNDAY..., 預設是0
	 */
	public DialogChooseDateTime(Activity owner, Date dateAndTime, Date datePickerMaxDate, Date datePickerMinDate, int weekStart) {
		super(owner);
		// Required: the refresh thread in onStart calls getOwnerActivity().runOnUiThread, which
		// needs the owner set here.
		setOwnerActivity(owner);
		this.dateAndTime = dateAndTime;
		this.datePickerMaxDate = datePickerMaxDate;
		this.datePickerMinDate = datePickerMinDate;
		this.weekStart = weekStart;
	}

	/**
	 * 選擇日期與時間
	 * @param owner 擁有此對話框的 Activity
	 * @param dateAndTime 現在要選擇的日期時間
	 * @param datePickerMaxDate 日期選擇可以選到的最大日期(null則否)
	 * @param datePickerMinDate 日期選擇可以選到的最小日期(null則無)
	 */
	public DialogChooseDateTime(Activity owner, Date dateAndTime, Date datePickerMaxDate, Date datePickerMinDate) {
		this(owner, dateAndTime, datePickerMaxDate, datePickerMinDate, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be created before the first update() at the end of onCreate, because update()
		// formats the header with it.
		sdf = new SimpleDateFormat(getContext().getString(R.string.date_time_format_19));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publib_dialog_choose_date_time);

		// 初始化
		tvDate = findViewById(R.id.publib_dialog_choose_date_time_tv_head_info);
		dp = findViewById(R.id.publib_dialog_choose_date_time_dp);
		tp = findViewById(R.id.publib_dialog_choose_date_time_tp);
		btnOk = findViewById(R.id.publib_dialog_choose_date_time_btn_ok);
		btnCancel = findViewById(R.id.publib_dialog_choose_date_time_btn_cancel);
		btnToday = findViewById(R.id.publib_dialog_choose_date_time_btn_today);
		btnCalendar = findViewById(R.id.publib_dialog_choose_date_time_btn_cal);
		btnNowTime = findViewById(R.id.publib_dialog_choose_date_time_btn_now);

		// 是否要顯示選擇月曆
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			btnCalendar.setVisibility(View.VISIBLE);
		} else {
			btnCalendar.setVisibility(View.GONE);
		}

		// 日期選擇器的 Max & Min (ex:出生日期為 1970-01-01 ~ 現在 這種日期)
		if (datePickerMaxDate != null) dp.setMaxDate(datePickerMaxDate.getTime());
		// A null bound leaves the picker's own limit in place, and the calendar button later reads
		// the limits back from dp, so both dialogs share the same range.
		if (datePickerMinDate != null) dp.setMinDate(datePickerMinDate.getTime());

		// 設定日期(選"日"用的)
		tp.setIs24HourView(true);
		Calendar c = PubTool.getCalendar(dateAndTime);
		dp.setSaveEnabled(false); // This flag controls whether the picker will save its state, for use in, for example, its parent’s freeze state. The state is only saved if the flag has been set to true as well.
		// The same-date check changes dateAndTime only when the picked day differs. This matters
		// because update() calls dp.updateDate with the value already held, and the listener would
		// otherwise start another update().
		dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), (view, year, monthOfYear, dayOfMonth) -> {
			Date newDate = PubTool.createDateUsePool(year, monthOfYear, dayOfMonth);
			if (!PubTool.isSameDateUsePool(newDate, dateAndTime)) {
				dateAndTime = PubTool.getChangeDateOnlyUsePool(dateAndTime, newDate);
				update();
			}
		});
		// 設定時間(選"時"與"分"用的)
		c = PubTool.getCalendar(dateAndTime);
		tp.setSaveEnabled(false);// This flag controls whether the picker will save its state, for use in, for example, its parent’s freeze state. The state is only saved if the flag has been set to true as well.
		// setHour/setMinute exist from API 23; older versions use setCurrentHour/setCurrentMinute
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tp.setHour(c.get(Calendar.HOUR_OF_DAY));
			tp.setMinute(c.get(Calendar.MINUTE));
		} else {
			tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			tp.setCurrentMinute(c.get(Calendar.MINUTE));
		}
		tp.setOnTimeChangedListener((view, hourOfDay, minute) -> {
			// This has the same guard as the date listener, so that update() setting the picker's
			// hour and minute doesn't start another change.
			if (!PubTool.isSameHourMinuteUsePool(dateAndTime, hourOfDay, minute)) {
				dateAndTime = PubTool.getChangeTimeOnlyUsePool(dateAndTime, hourOfDay, minute, 0, 0);
				update();
			}
		});

		// 設定選擇日期按鈕的點下
		btnCalendar.setOnClickListener(view -> new DialogChooseDate(getContext(), dateAndTime, new Date(dp.getMaxDate()), new Date(dp.getMinDate()), false, weekStart) {
			@Override
			protected void OnDateChoosed(Date date) {
				super.OnDateChoosed(date);
				// Qualified with DialogChooseDateTime.this because inside this anonymous
				// DialogChooseDate subclass, unqualified names would resolve to its own members
				// first.
				DialogChooseDateTime.this.dateAndTime = PubTool.getChangeDateOnlyUsePool(DialogChooseDateTime.this.dateAndTime, date);
				DialogChooseDateTime.this.update();
			}
		}.show());

		// 其它按鈕設定與顯示更新
		btnToday.setOnClickListener(view -> {
			dateAndTime = PubTool.getChangeDateOnlyUsePool(dateAndTime, PubTool.getTodayNoTimeUsePool());
			update();
		});
		btnNowTime.setOnClickListener(view -> {
			dateAndTime = PubTool.getChangeTimeOnlyUsePool(dateAndTime, new Date());
			update();
		});
		btnOk.setOnClickListener(this::doBtnOkCancelClick);
		btnCancel.setOnClickListener(this::doBtnOkCancelClick);
		update();
	}

	/**
	 * OK and Cancel share this handler. Only OK reports the value; both close the dialog.
	 */
	private void doBtnOkCancelClick(View v) {
		if (v == btnOk) OnDateTimeChoosed(dateAndTime);
		dismiss();
	}

	/**
	 * 更新顯示
	 */
	private void update() {
		tvDate.setText(sdf.format(dateAndTime));
		// The today icon shows its active image only while the chosen date is not today; the now
		// icon below does the same for the hour and minute.
		btnToday.setBackgroundResource(!PubTool.isSameDateUsePool(dateAndTime, PubTool.getTodayNoTimeUsePool()) ? R.drawable.publib_ic_calendar_today : R.drawable.publib_ic_calendar_today_off);
		// Indices 0 to 4 hold year, month, day, hour and minute; the month goes straight into
		// updateDate, so it is in the zero-based form DatePicker uses.
		int time[] = PubTool.getYearMonthDayHourMinUsePool(dateAndTime);
		btnNowTime.setBackgroundResource(!PubTool.isSameHourMinuteUsePool(dateAndTime, new Date()) ? R.drawable.publib_ic_time_now : R.drawable.publib_ic_time_now_off);
		dp.updateDate(time[0], time[1], time[2]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tp.setHour(time[3]);
			tp.setMinute(time[4]);
		} else {
			tp.setCurrentHour(time[3]);
			tp.setCurrentMinute(time[4]);
		}
	}

	/**
	 * 選擇完後的執行動作
	 */
	protected void OnDateTimeChoosed(Date date) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cancels any earlier thread so that a repeated onStart never leaves two refresh loops
		// running.
		if (subThread != null && !subThread.getCanceled()) subThread.cancel();

		subThread = new SubThread() {
			@Override
			public void run() {
				super.run();
				try {
					while (!getCanceled()) {
						// Views may only be touched on the UI thread, so update() is posted there.
						// An exception is reported instead of ending the loop.
						getOwnerActivity().runOnUiThread(() -> {
							try {
								update();
							} catch (Exception e) {
								PubTool.handleException("JalraTix", e);
							}
						}); // 讓更新UI在UI執行緒
						// Ten one-second sleeps, each checking the flag, mean a cancel takes
						// effect within about a second instead of after the full ten.
						for (int i = 0; i < 10; i++)
							if (!getCanceled()) Thread.sleep(1000); // 我的取消判斷無法在外層執行緒,就只好在內部這樣
					}
				} catch (InterruptedException e) {
					PubTool.handleException(e, false);
				}
			}
		};
		subThread.setDaemon(true); // 讓其跟主執行緒同死(設成後台)
		subThread.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (subThread != null && !subThread.getCanceled()) subThread.cancel();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (subThread != null && !subThread.getCanceled()) subThread.cancel();
	}

	private class SubThread extends Thread {
		/**
		 * This flag is volatile because cancel() runs on the UI thread while run() reads it on the
		 * worker thread.
		 */
		private volatile boolean keepRun = true;// 繼續執行的旗標

		/**
		 * 看是否已經結束
		 * @return true 已取消執行緒
		 */
		boolean getCanceled() {
			return !keepRun;
		}

		/**
		 * 取消執行緒
		 */
		void cancel() {
			keepRun = false;
		}
	}
}
