package com.dalvavex.obst.A_OBST_Main;

/**
 * Values the screens share: the date taken when Register or Login is pressed, from which the
 * request keys are made, and the count of OTP sends.
 */
public class IDBIConstants {

    public static String CURRENT_DATE_TIME;

    public static int RESEND_COUNTER;
}
