package com.mirilia.listeners;

/**
 * Keeps the propagation velocities c1 and c2 at 0 or more.
 */
public class OnC1C2ChangeListener extends MinimumValueListener {

    public OnC1C2ChangeListener() {
        super(0);
    }
}
