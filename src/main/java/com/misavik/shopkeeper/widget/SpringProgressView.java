/*
 * Rounded bar that shows mCurrentCount out of mMaxCount as a filled part over a grey track.
 */
package com.misavik.shopkeeper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.misavik.shopkeeper.R;

/**
 * 圆角的横向进度条。
 */
public class SpringProgressView extends View {

	private float mMaxCount = 100;
	private float mCurrentCount;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		// This neither clamps the current count nor redraws, so set it before setCurrentCount.
		mMaxCount = maxCount;
	}

	public void setCurrentCount(float currentCount) {
		// Clamped to 0..max: with max 100, 130 becomes 100 and -5 becomes 0.
		mCurrentCount = Math.max(0, Math.min(currentCount, mMaxCount));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the height gives fully rounded ends.
		float radius = getHeight() / 2f;
		mPaint.setColor(Color.parseColor("#E5E5E5"));
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// Requiring max above 0 avoids dividing by zero; a count of 0 draws only the track.
		if (mMaxCount > 0 && mCurrentCount > 0) {
			mPaint.setColor(getResources().getColor(R.color.color_app_main_home));
			// The fill width is proportional: width 300 with a count of 25 out of 100 gives 75.
			mRect.set(0, 0, getWidth() * mCurrentCount / mMaxCount, getHeight());
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
		}
	}
}
