/*
 * Callbacks MyAlert invokes when its negative or positive button is pressed.
 */
package com.dalvavex.obst.alertmanager;

import android.app.Dialog;

public interface AlertClickListener {

    public void negativeButtonClick(Dialog dialog);

    public void positiveButtonClick(Dialog dialog, boolean isCheck);

}
