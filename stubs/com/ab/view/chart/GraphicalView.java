// Stand-in for the andbase chart library (not served): a View that draws the series as pie slices,
// each in its renderer's colour, with Canvas arcs.
package com.ab.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class GraphicalView extends View {

	private final CategorySeries mSeries;
	private final DefaultRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		mSeries = series;
		mRenderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double total = 0;
		for (double value : mSeries.values) {
			total += value;
		}
		if (total <= 0) {
			return;
		}
		int[] m = mRenderer.margins;
		float width = getWidth() - m[1] - m[3];
		float height = getHeight() - m[0] - m[2];
		float size = Math.min(width, height);
		float left = m[1] + (width - size) / 2;
		float top = m[0] + (height - size) / 2;
		mOval.set(left, top, left + size, top + size);
		float start = -90;
		for (int i = 0; i < mSeries.values.size(); i++) {
			float sweep = (float) (mSeries.values.get(i) / total * 360);
			mPaint.setColor(mRenderer.renderers.get(i % mRenderer.renderers.size()).color);
			canvas.drawArc(mOval, start, sweep, true, mPaint);
			start += sweep;
		}
	}
}
