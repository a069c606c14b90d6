package com.mirilia.listeners;

/**
 * Keeps the damping factor beta at 0 or more.
 */
public class OnBetaChangeListener extends MinimumValueListener {

    public OnBetaChangeListener() {
        super(0);
    }
}
