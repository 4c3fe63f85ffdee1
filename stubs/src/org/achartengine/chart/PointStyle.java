package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's point styles: the one the app uses.
 */
public enum PointStyle {
    CIRCLE
}
