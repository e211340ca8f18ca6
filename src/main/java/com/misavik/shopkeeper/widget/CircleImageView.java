/*
 * Draws the drawable's bitmap as a circle. onDraw gets the bitmap through getBitmap and scales it
 * so its shorter side matches the circle's diameter. It then centers the bitmap in the padded area
 * and paints the circle through a bitmap shader. Non-bitmap drawables are first rendered into a
 * new bitmap.
 */
package com.misavik.shopkeeper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 把图片裁成圆形显示的 ImageView（居中裁剪）。
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused on every draw; only its shader is replaced each time.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn without a bitmap or when the padding leaves no room; super.onDraw is
		// never called, so ImageView's own drawing never happens.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float diameter = Math.min(width, height);
		// Scales by the shorter bitmap side. A 200x100 bitmap in an 80x80 area gives scale 0.8 and
		// becomes 160x80, so the circle shows its middle.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		mMatrix.setScale(scale, scale);
		// Centers the scaled bitmap on the circle. With no padding, cx is 40, so the 160-wide
		// bitmap shifts left by 40 and its center lands at x 40.
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats edge pixels beyond the bitmap, but centered scaling keeps the circle
		// inside it.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, mPaint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Intrinsic size is -1 for drawables such as a plain color, and the check below turns that
		// into no bitmap.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable paints into its previous or empty
		// bounds.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
