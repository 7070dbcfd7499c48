/*
 * Subclasses get each finished edit as a String in onInputChanged; the two earlier TextWatcher
 * callbacks do nothing.
 */
package com.obtalio.tbcommon.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher reduced to one callback with the current text.
 */
public abstract class EditTextInputUtils implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable reaches onInputChanged as "" rather than null.
        onInputChanged(s == null ? "" : s.toString());
    }

    public abstract void onInputChanged(String text);
}
