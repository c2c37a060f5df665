/*
 * Stand-in for achartengine's SeriesSelection (the chart library is served by no registry): the
 * data point a touch picked.
 */
package org.achartengine.model;

public class SeriesSelection {
	private final double xValue;
	private final double value;

	public SeriesSelection(double xValue, double value) {
		this.xValue = xValue;
		this.value = value;
	}

	public double getXValue() {
		return xValue;
	}

	public double getValue() {
		return value;
	}
}
