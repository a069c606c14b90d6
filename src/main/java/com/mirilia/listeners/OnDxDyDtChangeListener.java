package com.mirilia.listeners;

/**
 * Keeps dx, dy and dt at 0.001 or more: they divide the coefficients and step the time.
 */
public class OnDxDyDtChangeListener extends MinimumValueListener {

    public OnDxDyDtChangeListener() {
        super(0.001);
    }
}
