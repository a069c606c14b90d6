/*
 * Calls the focus listeners directly on one EditText with hasFocus false (except where noted) and
 * checks the text each leaves behind.
 */
package com.mirilia.listeners;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListenersTest {

    /**
     * JUnit makes a new test instance for each test, so every test starts with its own field.
     */
    private final EditText field = new EditText(RuntimeEnvironment.getApplication());

    private String leave(View.OnFocusChangeListener listener, String text) {
        field.setText(text);
        listener.onFocusChange(field, false);
        return field.getText().toString();
    }

    @Test
    public void segmentsStayWholeFrom3To100() {
        OnSegmentsChangeListener listener = new OnSegmentsChangeListener();
        // -7 becomes 3 and 101 becomes 100. "4.5" fails Integer parsing and is left as it is.
        assertEquals("3", leave(listener, "-7"));
        assertEquals("100", leave(listener, "101"));
        assertEquals("57", leave(listener, "57"));
        assertEquals("4.5", leave(listener, "4.5"));
    }

    @Test
    public void betaStaysAtZeroOrMore() {
        // The minimum is written with String.valueOf(double), so it appears as "0.0". A bare "-"
        // does not parse and stays.
        assertEquals("0.0", leave(new OnBetaChangeListener(), "-2"));
        assertEquals("0.3", leave(new OnBetaChangeListener(), "0.3"));
        assertEquals("-", leave(new OnBetaChangeListener(), "-"));
        field.setText("-2");
        // Gaining focus runs no check, so "-2" is kept.
        new OnBetaChangeListener().onFocusChange(field, true);
        assertEquals("-2", field.getText().toString());
    }
}
