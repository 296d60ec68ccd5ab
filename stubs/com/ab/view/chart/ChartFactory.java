// Stand-in for the andbase chart library (not served): makes the view that draws a chart.
package com.ab.view.chart;

import android.content.Context;

public class ChartFactory {

	public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		return new GraphicalView(context, dataset, renderer);
	}
}
