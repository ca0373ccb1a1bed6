/*
 * Shows a dialog with two 24-hour time pickers for a start and an end time within one day. The
 * pickers start from the constructor values, and an optional title is shown above them. OK reads
 * both pickers and shows a toast, leaving the dialog open, when the end is earlier than the start.
 * Otherwise OK passes the four values to OnTimeRangeChoosed, which subclasses override, and closes
 * the dialog.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

public class DialogChooseTimeRange extends Dialog {
	private Context context;
	private TextView tvTitle;
	private TimePicker tp_s, tp_e;
	private Button btnOk, btnCancel;
	private String title;
	private int hour_s, min_s, hour_e, min_e;

	/**
	 * 選擇時間範圍
	 * @param context 內容
	 * @param title 顯示在彈出對話框上方的標題
	 * @param hour_s 開始時間的小時
	 * @param min_s 開始時間的分鐘
	 * @param hour_e 結束時間的小時
	 * @param min_e 結束時間的分鐘
	 */
	public DialogChooseTimeRange(Context context, String title, int hour_s, int min_s, int hour_e, int min_e) {
		super(context);
		this.context = context;
		// The title is trimmed here, and onCreate hides the title view when the result is empty.
		this.title = PubTool.GetEmptyStrIfNullOrOri(title).trim();
		this.hour_s = hour_s;
		this.min_s = min_s;
		this.hour_e = hour_e;
		this.min_e = min_e;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publib_dialog_choose_time_range);

		// 初始化
		tp_s = findViewById(R.id.publib_dialog_choose_time_range_tp_s);
		tp_e = findViewById(R.id.publib_dialog_choose_time_range_tp_e);
		tvTitle = findViewById(R.id.publib_dialog_choose_time_range_tv_title);
		btnOk = findViewById(R.id.publib_dialog_choose_time_range_btn_ok);
		btnCancel = findViewById(R.id.publib_dialog_choose_time_range_btn_cancel);

		// 設定
		tp_s.setIs24HourView(true);
		tp_e.setIs24HourView(true);
		if (PubTool.GetEmptyStrIfNullOrOri(title).trim().length() > 0) {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		updateTimePicker();
		btnOk.setOnClickListener(v -> {
			// 取得時間設定
			int h_s, m_s, h_e, m_e;
			// getHour/getMinute exist from API 23; older versions use the getCurrent forms.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				h_s = tp_s.getHour();
				m_s = tp_s.getMinute();
				h_e = tp_e.getHour();
				m_e = tp_e.getMinute();
			} else {
				h_s = tp_s.getCurrentHour();
				m_s = tp_s.getCurrentMinute();
				h_e = tp_e.getCurrentHour();
				m_e = tp_e.getCurrentMinute();
			}
			// 看看設定是否合法
			if (h_e * 60 * 60 * 1000 + m_e * 60 * 1000 < h_s * 60 * 60 * 1000 + m_s * 60 * 1000) {
				Toast.makeText(getContext(), R.string.invalid_time_range, Toast.LENGTH_SHORT).show();
			} else {
				// 有PASS掉
				OnTimeRangeChoosed(h_s, m_s, h_e, m_e);
				// The dialog closes only after a valid range has been reported.
				dismiss();
			}
		});
		btnCancel.setOnClickListener(v -> dismiss());
	}

	/**
	 * 將傳入的值更新到 TimePicker
	 */
	private void updateTimePicker() {
		// This is called once from onCreate. The values are not range-checked here; the pickers
		// receive them as given.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tp_s.setHour(hour_s);
			tp_s.setMinute(min_s);
			tp_e.setHour(hour_e);
			tp_e.setMinute(min_e);
		} else {
			tp_s.setCurrentHour(hour_s);
			tp_s.setCurrentMinute(min_s);
			tp_e.setCurrentHour(hour_e);
			tp_e.setCurrentMinute(min_e);
		}
	}

	/**
	 * 當時間範圍選擇完時要做的事情
	 * @param start_hour 開始時間的小時
	 * @param start_min 開始時間的分鐘
	 * @param end_hour 結束時間的小時
	 * @param end_min 結束時間的分鐘
	 */
	protected void OnTimeRangeChoosed(int start_hour, int start_min, int end_hour, int end_min) {

	}
}
