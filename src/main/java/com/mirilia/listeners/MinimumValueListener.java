package com.mirilia.listeners;

import android.view.View;
import android.widget.EditText;

/**
 * Raises the field's number to the minimum when the field loses focus. Text that does not parse
 * is left as it is.
 */
class MinimumValueListener implements View.OnFocusChangeListener {

    private double minimum;

    MinimumValueListener(double minimum) {
        this.minimum = minimum;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            EditText editText = (EditText) v;
            try {
                if (Double.valueOf(editText.getText().toString()) < minimum) {
                    editText.setText(String.valueOf(minimum));
                }
            } catch (NumberFormatException e) {
                // Text that does not parse is left as it is.
            }
        }
    }
}
