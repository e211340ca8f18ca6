/*
 * Builds its whole view in code: a title, year and month number pickers with unit labels, and
 * cancel and confirm buttons. setDate stores year, month and day, and once onCreate has created
 * the pickers it moves them too. Confirm reads both pickers back into mYear and mMonth, calls the
 * listener if one is set, then dismisses. There is no day picker, so the day is passed through
 * exactly as setDate left it.
 */
package com.misavik.shopkeeper.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Dip2PxUtils;

/**
 * 选择年、月的对话框。点“确定”回调 onClick(年, 月, 日)（月不补零，如 "3"）后关闭。
 */
public class ChangeBirthDialog extends Dialog {

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}

	/**
	 * Bounds of the year picker.
	 */
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	/**
	 * Defaults used when setDate is not called before the dialog is shown.
	 */
	private int mYear = 2000;
	private int mMonth = 1;
	private int mDay = 1;
	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private OnBirthListener mListener;

	public ChangeBirthDialog(Context context) {
		super(context);
		// requestWindowFeature must happen before setContentView, which runs later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Can be called before show: the values are stored and applied when onCreate builds the
	 * pickers. For example, setDate(y, 3, 15) followed by confirm with no scrolling passes y, "3"
	 * and "15".
	 */
	public void setDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
		// The pickers exist only after onCreate, which creates both together, so checking one
		// covers both.
		if (mYearPicker != null) {
			mYearPicker.setValue(year);
			mMonthPicker.setValue(month);
		}
	}

	public void setBirthdayListener(OnBirthListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int textColor = context.getResources().getColor(R.color.black_text);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(context);
		title.setText("选择月份");
		title.setTextSize(16);
		title.setTextColor(textColor);
		title.setGravity(Gravity.CENTER);
		// Fixed title row of 280dp by 44dp.
		root.addView(title, new LinearLayout.LayoutParams(Dip2PxUtils.dip2px(context, 280),
				Dip2PxUtils.dip2px(context, 44)));

		LinearLayout pickers = new LinearLayout(context);
		pickers.setGravity(Gravity.CENTER);
		mYearPicker = new NumberPicker(context);
		mYearPicker.setMinValue(MIN_YEAR);
		mYearPicker.setMaxValue(MAX_YEAR);
		// Seeded from mYear, so a setDate called before show takes effect here.
		mYearPicker.setValue(mYear);
		// Stops the year wheel from jumping between the maximum and the minimum; the month wheel
		// keeps its default.
		mYearPicker.setWrapSelectorWheel(false);
		pickers.addView(mYearPicker);
		pickers.addView(label(context, "年", textColor));
		mMonthPicker = new NumberPicker(context);
		mMonthPicker.setMinValue(1);
		mMonthPicker.setMaxValue(12);
		mMonthPicker.setValue(mMonth);
		pickers.addView(mMonthPicker);
		pickers.addView(label(context, "月", textColor));
		root.addView(pickers);

		LinearLayout buttons = new LinearLayout(context);
		TextView cancel = label(context, "取消", context.getResources().getColor(R.color.mine_text_color2));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView confirm = label(context, "确定", context.getResources().getColor(R.color.color_app_main_home));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the pickers rather than the fields, so the user's scrolling is captured.
				mYear = mYearPicker.getValue();
				mMonth = mMonthPicker.getValue();
				// Without a listener, the choice is only stored in the fields and the dialog
				// closes.
				if (mListener != null) {
					mListener.onClick(String.valueOf(mYear), String.valueOf(mMonth), String.valueOf(mDay));
				}
				dismiss();
			}
		});
		int buttonHeight = Dip2PxUtils.dip2px(context, 48);
		// Zero width with weight 1 splits the row evenly between the two buttons.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, buttonHeight, 1));
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, buttonHeight, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/**
	 * Shared 16sp centered text style with 8dp side padding, used for the unit labels and both
	 * buttons.
	 */
	private TextView label(Context context, String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(16);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		view.setPadding(Dip2PxUtils.dip2px(context, 8), 0, Dip2PxUtils.dip2px(context, 8), 0);
		return view;
	}
}
