package com.dalvavex.obst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.obst.activities.HomeActivity;
import com.dalvavex.obst.activities.LeadsActivity;
import com.dalvavex.obst.alertmanager.MyAlert;
import com.dalvavex.obst.dialogs.IsCustomerDialog;
import com.dalvavex.obst.fragments.LeadGraphFragment;
import com.dalvavex.obst.fragments.Login;
import com.dalvavex.obst.fragments.OTPFragment;
import com.dalvavex.obst.fragments.PinValidationFragment;
import com.dalvavex.obst.server.BankServer;
import com.idbibank.obst.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the server stand-in on a loopback port and drives the app's screens against it. */
public abstract class AppTestBase {

    protected static BankServer server;
    private static ByteArrayOutputStream smsLog;

    @BeforeClass
    public static void startServer() throws Exception {
        smsLog = new ByteArrayOutputStream();
        server = new BankServer(0, new PrintStream(smsLog, true));
        System.setProperty("obst.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("obst.server");
    }

    /** Runs the steps with the bank's gateway answering every call with an error page. */
    protected static void offline(Runnable steps) {
        System.setProperty("obst.server", server.address() + "/down");
        try {
            steps.run();
        } finally {
            System.setProperty("obst.server", server.address());
        }
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the wait that the last request showed has closed. */
    protected static void waitForReply() {
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("the reply", () -> !wait.isShowing());
    }

    protected static MyAlert waitForAlert() {
        MyAlert[] found = new MyAlert[1];
        waitFor("an alert", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof MyAlert && dialog.isShowing()) {
                    found[0] = (MyAlert) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static String alertText(MyAlert alert) {
        return ((TextView) alert.findViewById(R.id.txtPrimaryText)).getText().toString();
    }

    /** Waits for the alert, checks its text and presses its positive button. */
    protected static void confirmAlert(String expected) {
        MyAlert alert = waitForAlert();
        assertEquals(expected, alertText(alert));
        alert.findViewById(R.id.btnPositive).performClick();
        idle();
    }

    protected static Fragment shown(AppCompatActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static <T extends Fragment> T waitForScreen(AppCompatActivity activity, Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(activity)));
        return screen.cast(shown(activity));
    }

    protected static String lastOtp(String empCode) {
        Matcher matcher = Pattern.compile("OTP for " + empCode + " is (\\d+)").matcher(smsLog.toString());
        String otp = null;
        while (matcher.find()) {
            otp = matcher.group(1);
        }
        return otp;
    }

    protected static void type(AppCompatActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void press(AppCompatActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Starts an activity as the device would show it: Robolectric's host leaves the window
     * without focus and reports it hidden, which keeps drop-downs from opening.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return activity;
    }

    /** Registers through the app from a first start and stops on the OTP screen. */
    protected static HomeActivity register(String empCode, String mobile) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SHAREDPREFERENCES", 0).edit().clear().commit();
        HomeActivity home = start(HomeActivity.class, null);
        type(home, R.id.etEmpCode, empCode);
        type(home, R.id.etMobileNumber, mobile);
        press(home, R.id.btnRegister);
        confirmAlert("OTP has been sent to your registered mobile number.");
        waitForScreen(home, OTPFragment.class);
        return home;
    }

    /** Registration, OTP, PIN and the success screen's Login button: stops on the login screen. */
    protected static HomeActivity registerWithPin(String empCode, String mobile, String pin) {
        HomeActivity home = register(empCode, mobile);
        type(home, R.id.etOTP, lastOtp(empCode));
        press(home, R.id.validate_btn);
        waitForScreen(home, PinValidationFragment.class);
        type(home, R.id.etPin1, pin);
        type(home, R.id.etPin2, pin);
        press(home, R.id.btnSubmit);
        waitFor("the success screen", () -> home.findViewById(R.id.ivSuccess) != null);
        press(home, R.id.btnLogin);
        waitForScreen(home, Login.class);
        return home;
    }

    /** Logs in on the login screen and returns the intent that starts the lead screens. */
    protected static Intent logIn(HomeActivity home, String pin) {
        type(home, R.id.etPin, pin);
        press(home, R.id.btnLogin);
        // The OTP screen's permission request is a started activity too: skip it.
        Intent[] leads = new Intent[1];
        waitFor("the lead screens", () -> {
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(LeadsActivity.class.getName())) {
                    leads[0] = next;
                }
            }
            return leads[0] != null;
        });
        return leads[0];
    }

    /** Opens Add Lead through the customer dialog: as a non-customer, or for the given id. */
    protected static void addLead(LeadsActivity leads, String customerId) {
        press(leads, R.id.btnAddLead);
        IsCustomerDialog dialog = (IsCustomerDialog) ShadowDialog.getLatestDialog();
        if (customerId == null) {
            dialog.findViewById(R.id.rbNonCustomer).performClick();
        } else {
            ((TextView) dialog.findViewById(R.id.input_custid)).setText(customerId);
        }
        dialog.findViewById(R.id.btnOK).performClick();
        idle();
    }

    /** Types into a place picker and taps the first row of its drop-down; returns the text then. */
    protected static String pick(AppCompatActivity activity, int picker, String typed) {
        AutoCompleteTextView view = activity.findViewById(picker);
        waitFor("the choices of " + typed, view::isEnabled);
        view.requestFocus();
        view.setText(typed);
        waitFor("the drop-down of " + typed, view::isPopupShowing);
        ListPopupWindow dropDown = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        layOut(dropDown.getListView());
        dropDown.performItemClick(0);
        idle();
        return view.getText().toString();
    }

    /** Lays out a list that Robolectric's host shows in no window, so that it has rows to tap. */
    protected static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
    }

    /** A registered and logged-in employee's lead chart, once its report has arrived. */
    protected static LeadsActivity openLeads(String empCode, String mobile) {
        Intent intent = logIn(registerWithPin(empCode, mobile, "2468"), "2468");
        LeadsActivity leads = start(LeadsActivity.class, intent);
        waitForScreen(leads, LeadGraphFragment.class);
        shadowOf(leads.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForReply();
        return leads;
    }
}
