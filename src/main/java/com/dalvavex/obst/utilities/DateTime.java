package com.dalvavex.obst.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date, from which the app and the server make the same request keys.
 */
public class DateTime {

    public static String getDateTime() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }
}
