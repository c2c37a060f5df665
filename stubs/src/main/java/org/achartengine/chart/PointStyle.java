/*
 * Stand-in for achartengine's PointStyle (the chart library is served by no registry): the point
 * marks this replacement draws.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
