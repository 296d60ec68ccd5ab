// Stand-in for the andbase chart library (not served): the slice colours and margins of a pie
// chart. The text, zoom, pan and click settings are taken and have no effect on the plain drawing.
package com.ab.view.chart;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

	final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	int[] margins = { 0, 0, 0, 0 };

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	/** top, left, bottom, right */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setLegendTextSize(float size) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLabelsColor(int color) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setDisplayValues(boolean display) {
	}

	public void setClickEnabled(boolean enabled) {
	}
}
