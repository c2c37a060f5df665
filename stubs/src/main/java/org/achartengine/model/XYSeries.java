/*
 * Stand-in for achartengine's XYSeries (the chart library is served by no registry): a list of
 * (x, y) points in the order they were added; the title is not kept, as nothing reads it.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
	}

	public synchronized void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}

	/** The largest y, or -Double.MAX_VALUE when the series is empty. */
	public synchronized double getMaxY() {
		double max = -Double.MAX_VALUE;
		for (double[] p : points) {
			max = Math.max(max, p[1]);
		}
		return max;
	}
}
