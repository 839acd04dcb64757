/*
 * Robolectric tests that drive the app's screens and check the messages its input checks give.
 * They cover the registration fields, the OTP and PIN steps, the limit on resending the OTP, the
 * order in which the add-lead form checks its fields, and the filter of the place-picker adapter.
 * Each check reads the alert through shownAlert, which also closes it, so the next step starts
 * with no alert open. Each test registers its own employee code.
 */
package com.dalvavex.obst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvavex.obst.activities.HomeActivity;
import com.dalvavex.obst.activities.LeadsActivity;
import com.dalvavex.obst.adapters.AutoCompleteCustomAdapter;
import com.dalvavex.obst.alertmanager.MyAlert;
import com.dalvavex.obst.fragments.AddLeadFragment;
import com.dalvavex.obst.fragments.PinValidationFragment;
import com.dalvavex.obst.fragments.RegistrationFragment;
import com.idbibank.obst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest extends AppTestBase {

    /** The text of the alert that the last step showed at once, which it closes; "" for none. */
    private static String shownAlert() {
        // Robolectric keeps the latest dialog even after it is closed. A dialog that is not a
        // MyAlert, or is no longer showing, therefore counts as no alert, so an old alert is not
        // read twice.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof MyAlert) || !dialog.isShowing()) {
            return "";
        }
        // Closing the alert here means the next step's call does not find it still showing.
        dialog.dismiss();
        return alertText((MyAlert) dialog);
    }

    private static String validate(AddLeadFragment form) {
        // A table row can expect either "valid", when validate() returns true, or the text of the
        // alert it raised.
        return form.validate() ? "valid" : shownAlert();
    }

    @Test
    public void registrationOtpAndPinInputsAreChecked() {
        HomeActivity home = start(HomeActivity.class, null);
        // Each row holds an employee code, a mobile number and the expected alert. "EMP", which
        // has no digits, gets the same alert as an empty code, and the five-digit number gets the
        // "proper" alert.
        String[][] registrations = {
                {"", "9876543210", "Enter registered employee code."},
                {"EMP", "9876543210", "Enter registered employee code."},
                {"E1001", "", "Enter registered mobile number."},
                {"E1001", "98765", "Enter proper registered mobile number."}};
        for (String[] registration : registrations) {
            // Both fields are retyped on every row, so no value carries over from the row before.
            type(home, R.id.etEmpCode, registration[0]);
            type(home, R.id.etMobileNumber, registration[1]);
            press(home, R.id.btnRegister);
            assertEquals(registration[2], shownAlert());
        }

        home = register("E1002", "9812345678");
        press(home, R.id.validate_btn);
        // An empty OTP is reported as an error on the field itself, not as an alert.
        assertEquals("Enter OTP!", ((EditText) home.findViewById(R.id.etOTP)).getError().toString());
        type(home, R.id.etOTP, lastOtp("E1002"));
        press(home, R.id.validate_btn);
        waitForScreen(home, PinValidationFragment.class);

        type(home, R.id.etPin1, "1234");
        type(home, R.id.etPin2, "4321");
        press(home, R.id.btnSubmit);
        assertEquals("Both Pins should be same.", shownAlert());
        // A mismatch clears the first PIN field, which is why the next row types both fields
        // again.
        assertEquals("", ((TextView) home.findViewById(R.id.etPin1)).getText().toString());
        type(home, R.id.etPin1, "123");
        type(home, R.id.etPin2, "123");
        press(home, R.id.btnSubmit);
        // Matching PINs that are shorter than four digits fail on length.
        assertEquals("Enter 4 digit numeric PIN", shownAlert());

        // A failed call is shown; leaving while the PIN is set keeps the new user.
        type(home, R.id.etPin1, "1234");
        type(home, R.id.etPin2, "1234");
        HomeActivity pins = home;
        // Inside offline the submit fails, and its error alert is confirmed before the real submit
        // below.
        offline(() -> {
            press(pins, R.id.btnSubmit);
            confirmAlert("Error while creating user.");
        });
        // The press and the back-stack pop both run inside one block synchronized on server,
        // before waitForReply. The check after that shows the user is kept even though the PIN
        // screen was left first.
        synchronized (server) {
            press(home, R.id.btnSubmit);
            home.getSupportFragmentManager().popBackStackImmediate();
        }
        waitForReply();
        // Mode 0 is Context.MODE_PRIVATE.
        assertEquals("yes", home.getSharedPreferences("SHAREDPREFERENCES", 0).getString("loggedin", ""));
    }

    @Test
    public void otpCanBeSentSixTimesThenRegistrationStartsAgain() {
        HomeActivity home = register("E1003", "9900112233");
        // Five resends each show a toast counting down from 4 to 1. The fifth resend shows no
        // toast, so its expected value is null.
        String[] toasts = {"4 attempts are remaining.", "3 attempts are remaining.", "2 attempts are remaining.", "1 attempt is remaining.", null};
        for (String toast : toasts) {
            // The reset makes getTextOfLatestToast give null when a press shows no toast.
            ShadowToast.reset();
            // The main looper's clock is moved 60 seconds on before each press.
            shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(60));
            press(home, R.id.re_send_otp_btn);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            confirmAlert("OTP has been sent to your registered mobile number.");
        }
        // The OTP sent by register plus five resends make six. The next press is refused and the
        // app returns to registration.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(60));
        press(home, R.id.re_send_otp_btn);
        confirmAlert("All Attempts are used.\nPlease re-register.");
        waitForScreen(home, RegistrationFragment.class);
    }

    @Test
    public void addLeadFormIsCheckedInOrder() {
        LeadsActivity leads = openLeads("E1004", "9845001122");
        addLead(leads, null);
        AddLeadFragment form = waitForScreen(leads, AddLeadFragment.class);
        // The table below picks a product, so the list must have loaded first.
        waitFor("the products", () -> leads.findViewById(R.id.multiSpinnerProduct).isEnabled());

        // field, value, then the alert of the whole form up to that field
        String[][] steps = {
                {"", "", "Please enter Aadhar Number Or PAN Number."},
                {"et_aadhaar_number", "234123412345", "Invalid Aadhar Number."},
                {"et_aadhaar_number", "23412341234", "Invalid Aadhar Number."},
                {"et_aadhaar_number", "234123412346", "Please enter Name."},
                {"et_pan_number", "ABCD1234F", "Invalid Pan Number."},
                {"et_pan_number", "ABCDE1234F", "Please enter Name."},
                {"input_fname", "Asha", "Please enter Last name."},
                {"input_lname", "Rao", "Please enter Mobile Number."},
                {"input_mobilelead", "98765", "Please select product."},
                {"product", "", "Please enter valid Email ID."},
                {"input_emailid", "asha@mail.example", "Please enter valid Mobile Number."},
                {"input_mobilelead", "819876543210", "Please enter valid Mobile Number."},
                {"input_mobilelead", "919876543210", "valid"},
                {"input_emailid", "", "valid"},
                {"input_mobilelead", "9876543210", "valid"}};
        // The bad email is typed before the table, so its alert appears only once every field
        // checked before it passes.
        type(leads, R.id.input_emailid, "asha@");
        // Each row changes one field, and the expected alert is the first check in the whole form
        // that still fails. For example, the two 12-digit Aadhaar numbers differ only in the last
        // digit and only the second passes. "98765" passes until the email is fixed; after that,
        // the mobile check rejects it. An empty email is accepted once the rest is valid.
        for (String[] step : steps) {
            if (step[0].equals("product")) {
                leads.findViewById(R.id.multiSpinnerProduct).performClick();
                // Picks the first product in the spinner's choice dialog.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            } else if (!step[0].isEmpty()) {
                // getIdentifier turns the id name in the table into its resource id at run time.
                type(leads, leads.getResources().getIdentifier(step[0], "id", leads.getPackageName()), step[1]);
            }
            // The message names the row, so a failure shows which field and value broke it.
            assertEquals(step[0] + "=" + step[1], step[2], validate(form));
        }

        // With the assignee shown, the button takes the assignee before it checks the picks.
        leads.findViewById(R.id.chkShowAssignee).performClick();
        // The button reports the first missing place: state, then city, then branch, then
        // assignee.
        String[][] picks = {{"", "", "Please select state."},
                {"sp_state", "mah", "Please select city."},
                {"sp_city", "pun", "Please select branch."},
                {"sp_branch", "camp", "Please select assignee."}};
        for (String[] pick : picks) {
            if (!pick[0].isEmpty()) {
                pick(leads, leads.getResources().getIdentifier(pick[0], "id", leads.getPackageName()), pick[1]);
            }
            press(leads, R.id.btnAddlead);
            assertEquals(pick[0], pick[2], shownAlert());
        }
        type(leads, R.id.txtAssignee, "meera.iyer@bank.example");
        // The state is typed rather than picked, so it matches no listed state. The "proper state"
        // alert then follows, even with an assignee filled in.
        type(leads, R.id.sp_state, "Maharashtra West");
        press(leads, R.id.btnAddlead);
        assertEquals("Please select proper state.", shownAlert());
    }

    @Test
    public void placePickersFilterTheWholeListByAnyPartOfTheName() {
        HashMap<String, String> cities = new HashMap<>();
        cities.put("MUM", "Mumbai");
        cities.put("PUN", "Pune");
        cities.put("BLR", "Bengaluru");
        AutoCompleteCustomAdapter adapter = new AutoCompleteCustomAdapter(RuntimeEnvironment.getApplication(), cities);
        // "U" matches all three names when case is ignored; "pU" matches only Pune. Filtering
        // finishes later, so waitFor polls the count.
        adapter.getFilter().filter("U");
        waitFor("three cities", () -> adapter.getCount() == 3);
        adapter.getFilter().filter("pU");
        waitFor("one city", () -> adapter.getCount() == 1);
        adapter.getFilter().filter("mum");
        waitFor("Mumbai", () -> "Mumbai".equals(adapter.getItem(0)));
        // With no view to reuse, getView builds the row; it shows the name and carries the code as
        // its tag.
        TextView row = adapter.getView(0, null, null).findViewById(R.id.txtName);
        assertEquals("Mumbai", row.getText().toString());
        assertEquals("MUM", row.getTag());
    }
}
