/*
 * Checks that a text field holds more than whitespace, and sets or clears the error on its
 * TextInputLayout to match.
 */
package com.valvorix.sanetly.beekeepersdairy.helper;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.inputmethod.InputMethodManager;

public class InputValidation {
    private final Context context;

    public InputValidation(Context context) {
        this.context = context;
    }

    /**
     * Shows message on the layout and hides the keyboard when the field is blank.
     */
    public boolean isInputEditTextFilled(TextInputEditText textInputEditText, TextInputLayout textInputLayout, String message) {
        if (textInputEditText.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(message);
            // The keyboard is hidden only when the check fails, using the field's window token.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textInputEditText.getWindowToken(), 0);
            return false;
        }
        // Turning the error off also clears any error left by an earlier failed check, along with
        // the space it took under the field.
        textInputLayout.setErrorEnabled(false);
        return true;
    }
}
