// Stand-in for the andbase chart library (not served): the colour of one slice.
package com.ab.view.chart;

public class SimpleSeriesRenderer {

	int color;

	public void setColor(int color) {
		this.color = color;
	}
}
