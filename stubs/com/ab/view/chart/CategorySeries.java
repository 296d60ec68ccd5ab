// Stand-in for the andbase chart library (not served): the values of a pie chart, in order.
package com.ab.view.chart;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	final List<Double> values = new ArrayList<Double>();

	/** The title is not drawn by this stand-in. */
	public CategorySeries(String title) {
	}

	/** The third value is taken by the callers' signature and not used by this stand-in. */
	public void add(String category, double value, int unused) {
		values.add(value);
	}
}
