// Stand-in for achartengine's PointStyle: how a series marks its points (only plain points are used).
package org.achartengine.chart;

public enum PointStyle {
	POINT
}
