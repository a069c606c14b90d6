/*
 * Modes the wave view switches between: running, defining boundaries, or defining shape.
 */
package com.mirilia;

public enum AppState {
	RUNNING, BOUNDARIES_DEFINITION, SHAPE_DEFINITION
}
