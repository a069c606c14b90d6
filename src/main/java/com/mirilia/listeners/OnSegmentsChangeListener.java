package com.mirilia.listeners;

import android.view.View;
import android.widget.EditText;

/**
 * Keeps a whole number of segments from 3 to 100 when the field loses focus. The edge ring is
 * always a boundary, so 3 leaves one inner cell; past 100 a cell is too thin to draw.
 */
public class OnSegmentsChangeListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            EditText editText = (EditText) v;
            try {
                int segments = Integer.valueOf(editText.getText().toString());
                if (segments < 3) {
                    editText.setText("3");
                } else if (segments > 100) {
                    editText.setText("100");
                }
            } catch (NumberFormatException e) {
                // Text that does not parse is left as it is.
            }
        }
    }
}
