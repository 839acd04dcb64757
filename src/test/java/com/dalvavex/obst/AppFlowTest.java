/*
 * Runs the registration, OTP, PIN and login screens end to end under Robolectric against
 * BankServer, which AppTestBase starts and whose SMS log supplies the OTPs. Each test drives views
 * by id and confirms the alerts that appear. It then checks the screen shown, the stored login
 * flag or the chart's drawn slices.
 */
package com.dalvavex.obst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

import com.dalvavex.obst.activities.HomeActivity;
import com.dalvavex.obst.activities.LeadsActivity;
import com.dalvavex.obst.fragments.Login;
import com.dalvavex.obst.fragments.PinValidationFragment;
import com.dalvavex.obst.fragments.RegistrationFragment;
import com.github.mikephil.charting.charts.PieChart;
import com.idbibank.obst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppFlowTest extends AppTestBase {

    @Test
    public void firstStartRegistersAndOpensTheOtpScreen() {
        HomeActivity home = start(HomeActivity.class, null);
        assertTrue(shown(home) instanceof RegistrationFragment);
        register("E1001", "9876543210");
        // The server logs each OTP it sends, and a registration must produce a six-digit one.
        assertTrue(lastOtp("E1001").matches("\\d{6}"));
    }

    @Test
    public void otpFromTheServerOpensThePinScreenAndResendMakesANewOne() {
        HomeActivity home = register("E1002", "9812345678");
        String first = lastOtp("E1002");
        // Picks a code that is sure to differ from the real OTP.
        type(home, R.id.etOTP, first.equals("000000") ? "111111" : "000000");
        press(home, R.id.validate_btn);
        confirmAlert("Invalid OTP. Please try again.");

        assertFalse(home.findViewById(R.id.re_send_otp_btn).isEnabled());
        // Advances only the looper's clock by 60 seconds; the press below expects the resend
        // button to be usable again after that.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(60));
        press(home, R.id.re_send_otp_btn);
        confirmAlert("OTP has been sent to your registered mobile number.");
        assertNotEquals(first, lastOtp("E1002"));

        type(home, R.id.etOTP, lastOtp("E1002"));
        press(home, R.id.validate_btn);
        waitForScreen(home, PinValidationFragment.class);
    }

    @Test
    public void equalPinsReachLoginAndTheNextStartOpensLogin() {
        registerWithPin("E1003", "9900112233", "1357");
        // This is the flag HomeActivity reads to open login on the next start.
        assertEquals("yes", RuntimeEnvironment.getApplication().getSharedPreferences("SHAREDPREFERENCES", Context.MODE_PRIVATE).getString("loggedin", ""));

        HomeActivity again = start(HomeActivity.class, null);
        assertTrue(shown(again) instanceof Login);
        // All but the last five digits of the mobile number are masked.
        assertEquals("XXXXX12233", ((TextView) again.findViewById(R.id.txtMobileNumber)).getText().toString());
    }

    @Test
    public void loginOpensTheChartOfTheServersCountsAndAWrongPinIsCleared() {
        HomeActivity home = registerWithPin("E1001", "9876543210", "2468");
        type(home, R.id.etPin, "1111");
        press(home, R.id.btnLogin);
        confirmAlert("Invalid PIN. 5 attempt(s) left.");
        // A wrong PIN must leave the field empty for the next try.
        assertEquals("", ((TextView) home.findViewById(R.id.etPin)).getText().toString());

        // Robolectric records, but does not start, the activity Login asks for, so the test starts
        // it from the captured intent.
        LeadsActivity leads = start(LeadsActivity.class, logIn(home, "2468"));
        PieChart chart = leads.findViewById(R.id.piechart);
        // Four leads share 360 degrees, so each is worth 90: one failed gives 90, two open give
        // 180 and one converted gives 90, in drawing order.
        waitFor("the chart", () -> !slices(chart).isEmpty());
        // E1001 has one failed, two open (one assigned by E1002) and one converted lead.
        assertEquals(Arrays.asList("90.0 ffe83f43", "180.0 ffb3b3b3", "90.0 ff555555"), slices(chart));
    }

    @Test
    public void forgotPinAsksAndYesReturnsToRegistration() {
        HomeActivity home = registerWithPin("E1004", "9845001122", "8642");
        press(home, R.id.tvForgotPin);
        com.dalvavex.obst.alertmanager.MyAlert alert = waitForAlert();
        assertEquals("Are you sure you want to re-register ?", alertText(alert));
        alert.findViewById(R.id.btnPositive).performClick();
        waitForScreen(home, RegistrationFragment.class);
        // Confirming re-registration sets the login flag to "no", which sends the next start to
        // registration.
        assertEquals("no", home.getSharedPreferences("SHAREDPREFERENCES", Context.MODE_PRIVATE).getString("loggedin", ""));
    }

    /** The slices the chart draws, each as its sweep angle and colour. */
    static List<String> slices(PieChart chart) {
        List<String> slices = new ArrayList<>();
        // A Canvas whose drawArc only records, so drawing the chart yields its slices in drawing
        // order. toHexString gives each colour as eight ARGB hex digits. The chart must already be
        // laid out, since createBitmap rejects a zero width or height.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                slices.add(sweepAngle + " " + Integer.toHexString(paint.getColor()));
            }
        });
        return slices;
    }
}
