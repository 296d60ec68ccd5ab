/*
 * Draws a pie chart from a list of pieces whose values are summed on every draw. Each slice's
 * sweep is its share of that total, laid out clockwise from 12 o'clock, and its label sits halfway
 * out along the slice's middle angle. The setters only store a value and invalidate, so all
 * geometry comes from the current size inside onDraw.
 */
package com.jalvilin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图：每一块的大小按其数值占总数的比例，块中写上它的标签
 */
public class PieChartView extends View {

	/**
	 * 饼图的一块：数值、颜色、标签
	 */
	public static class PieceDataHolder {
		public float value;
		public int color;
		public String label;

		public PieceDataHolder(float value, int color, String label) {
			this.value = value;
			this.color = color;
			this.label = label;
		}
	}

	/**
	 * Kept as passed; later changes to that list show only after the view is redrawn.
	 */
	private List<PieceDataHolder> pieces = new ArrayList<PieceDataHolder>();
	/**
	 * 0 means onDraw uses the size-based default.
	 */
	private int radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled pixels, so the label follows the user's font-size setting.
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(List<PieceDataHolder> pieces) {
		this.pieces = pieces;
		invalidate();
	}

	/**
	 * 半径（像素）；未设置时取控件可容纳的最大半径的 0.7
	 */
	public void setPieChartCircleRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (PieceDataHolder piece : pieces) {
			total += piece.value;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Example: a 400 by 300 view gives cx 200, cy 150 and a default radius of 0.7 × 150 = 105.
		float r = radius > 0 ? radius : Math.min(cx, cy) * 0.7f;
		// Each sweep divides by total, so an empty or all-zero list is drawn as a blank disc
		// instead.
		if (total <= 0) {
			// 还没有数据：画一个灰色的空饼
			paint.setColor(0xFFE5E5E5);
			canvas.drawCircle(cx, cy, r, paint);
			return;
		}
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// Canvas angles run clockwise from 3 o'clock, so -90 starts the first slice at 12 o'clock.
		float start = -90;
		for (PieceDataHolder piece : pieces) {
			// Example: values 1 and 3 give sweeps of 90 and 270 degrees.
			float sweep = piece.value / total * 360;
			paint.setColor(piece.color);
			canvas.drawArc(oval, start, sweep, true, paint);
			// Zero-width and unlabelled pieces get no text. The colour test weighs red, green and
			// blue by 299, 587 and 114: white scores 255000, above the 186000 threshold, so it
			// gets dark text, while pure red scores 76245 and gets white.
			if (sweep > 0 && piece.label != null) {
				// 浅色块上用深色字
				textPaint.setColor(Color.red(piece.color) * 299 + Color.green(piece.color) * 587
						+ Color.blue(piece.color) * 114 > 186000 ? 0xFF333333 : Color.WHITE);
				// Middle angle of the slice in radians, used to place the label along it.
				double middle = Math.toRadians(start + sweep / 2);
				// 整圆时标签写在圆心
				float distance = sweep >= 360 ? 0 : r / 2;
				// Subtracting half of ascent plus descent moves the baseline so the text is
				// centred on the point; with r 105 the label sits 52.5 pixels from the centre.
				canvas.drawText(piece.label, cx + (float) (distance * Math.cos(middle)),
						cy + (float) (distance * Math.sin(middle)) - (textPaint.ascent() + textPaint.descent()) / 2,
						textPaint);
			}
			// The next slice starts where this one ended, so the sweeps add up to 360 after the
			// last piece.
			start += sweep;
		}
	}
}
