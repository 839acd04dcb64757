package com.dalvavex.obst.alertmanager;

import android.support.v7.app.AlertDialog;

/**
 * This Interface is used to invoke the call back methods based on the click
 * event
 */

public interface NPAAlertClickListener {

    public void onCancelClick(AlertDialog dialog);

    public void onClick(boolean isOther, String[] npaReasons, AlertDialog alertDialog);

}
