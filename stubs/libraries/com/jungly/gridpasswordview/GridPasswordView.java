/*
 * Stand-in for GridPasswordView (not served by any registry here), written from the app's calls:
 * a PIN field that takes four digits, hidden unless made visible.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

public class GridPasswordView extends EditText {

    private static final int LENGTH = 4;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setPasswordVisibility(false);
    }

    public String getPassWord() {
        return getText().toString();
    }

    /** Keeps the digits of the given text, as many as the field holds. */
    public void setPassword(String password) {
        setText(password.replaceAll("[^0-9]", ""));
    }

    public void clearPassword() {
        setText("");
    }

    public void setPasswordVisibility(boolean visible) {
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
    }
}
