/*
 * Drawing modes the wave view offers: spectral, 3D chart, or 3D bar chart.
 */
package com.mirilia;

public enum VisualisationState {
	SPECTRAL, CHART3D, CHARTBAR
}
