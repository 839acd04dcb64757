/*
 * Tests the lead screens after login under Robolectric against BankServer. It covers adding leads
 * for new and existing customers, the state, city, branch and assignee chain, the lead list and an
 * expired session. Most tests start from openLeads, which registers and logs in an employee. They
 * check both what the app shows and what the server stored, using offline to switch the gateway
 * off when testing the error alerts.
 */
package com.dalvavex.obst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.obst.A_OBST_Main.IDBIConstants;
import com.dalvavex.obst.activities.HomeActivity;
import com.dalvavex.obst.activities.LeadsActivity;
import com.dalvavex.obst.dialogs.ClousureAlertdialog;
import com.dalvavex.obst.fragments.AddLeadFragment;
import com.dalvavex.obst.fragments.LeadGraphFragment;
import com.dalvavex.obst.fragments.ViewLeadFragment;
import com.dalvavex.obst.utilities.AESCrypt;
import com.dalvavex.obst.utilities.DateTime;
import com.dalvavex.obst.utilities.IDBIKeyEncryption;
import com.idbibank.obst.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeadScreensTest extends AppTestBase {

    /**
     * Fills the fields an add needs. Products arrive from the server, so the picker is enabled
     * only once they have loaded.
     */
    private static void fillForm(LeadsActivity leads, String name) {
        waitFor("the products", () -> leads.findViewById(R.id.multiSpinnerProduct).isEnabled());
        type(leads, R.id.input_fname, name);
        type(leads, R.id.input_lname, "Lead");
        type(leads, R.id.input_mobilelead, "9822001122");
        type(leads, R.id.et_pan_number, "ABCDE1234F");
        leads.findViewById(R.id.multiSpinnerProduct).performClick();
        // Ticks the second product of the multi-select dialog, which these tests expect to be Car
        // Loan.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
    }

    /**
     * Finds a lead the server stored for the employee by its customer name, and fails when there
     * is none. The name is the first and last names joined by a space, as in Nikhil Lead.
     */
    private static JSONObject storedLead(String empCode, String custName) throws Exception {
        for (JSONObject lead : server.leadsOf(empCode)) {
            if (lead.getString("custName").equals(custName)) {
                return lead;
            }
        }
        throw new AssertionError("no lead of " + custName);
    }

    @Test
    public void addsALeadForANewCustomerAndReturnsToTheChart() throws Exception {
        LeadsActivity leads = openLeads("E1001", "9876543210");
        // With the gateway down the product list cannot load, so an error alert shows and the
        // picker stays disabled. The half-loaded form is popped before trying again.
        offline(() -> {
            addLead(leads, null);
            confirmAlert("Error while fetching data.");
        });
        assertFalse(leads.findViewById(R.id.multiSpinnerProduct).isEnabled());
        leads.getSupportFragmentManager().popBackStackImmediate();

        addLead(leads, null);
        waitForScreen(leads, AddLeadFragment.class);
        // An Aadhar number cleared after a failed check is not sent.
        type(leads, R.id.et_aadhaar_number, "234123412346");
        press(leads, R.id.btnAddlead);
        confirmAlert("Please enter Name.");
        // An empty Aadhaar field reaches the server as NA.
        type(leads, R.id.et_aadhaar_number, "");
        fillForm(leads, "Nikhil");
        // A failed add keeps the form filled, so the next press resends the same lead.
        offline(() -> {
            press(leads, R.id.btnAddlead);
            confirmAlert("Lead not added");
        });
        press(leads, R.id.btnAddlead);
        confirmAlert("Lead added successfully.");
        waitForScreen(leads, LeadGraphFragment.class);

        JSONObject lead = storedLead("E1001", "Nikhil Lead");
        assertEquals("Car Loan", lead.getString("products"));
        assertEquals("1", lead.getString("status"));
        assertEquals("true", lead.getString("isNewCustomer"));
        assertEquals("ABCDE1234F", lead.getString("obstPan"));
        assertEquals("NA", lead.getString("aadhaar"));
    }

    @Test
    public void anExistingCustomerFillsAndLocksTheForm() {
        LeadsActivity leads = openLeads("E1002", "9812345678");
        // An unknown customer id only raises an alert; a known one opens the form with the
        // customer's details.
        addLead(leads, "424242");
        confirmAlert("Customer ID 424242 not found.");

        addLead(leads, "10000001");
        waitForScreen(leads, AddLeadFragment.class);
        TextView first = leads.findViewById(R.id.input_fname);
        TextView mobile = leads.findViewById(R.id.input_mobilelead);
        assertEquals("Sunil", first.getText().toString());
        assertEquals("Verma", ((TextView) leads.findViewById(R.id.input_lname)).getText().toString());
        assertEquals("919811122233", mobile.getText().toString());
        assertEquals("sunil.verma@mail.example", ((TextView) leads.findViewById(R.id.input_emailid)).getText().toString());
        assertFalse(first.isEnabled());
        assertFalse(mobile.isEnabled());
    }

    @Test
    public void theAssigneeChainReachesTheServerWithTheLead() throws Exception {
        LeadsActivity leads = openLeads("E1003", "9900112233");
        addLead(leads, null);
        waitForScreen(leads, AddLeadFragment.class);
        fillForm(leads, "Chain");
        // Showing the assignee section makes the state, city, branch and assignee pickers visible.
        // Each picker's choices load only after the one before is picked, and pick waits for that.
        leads.findViewById(R.id.chkShowAssignee).performClick();
        assertEquals(View.VISIBLE, leads.findViewById(R.id.llAssignee).getVisibility());
        assertEquals("Karnataka", pick(leads, R.id.sp_state, "karn"));
        assertEquals("Bengaluru", pick(leads, R.id.sp_city, "beng"));
        assertEquals("Bengaluru MG Road", pick(leads, R.id.sp_branch, "mg"));
        // The assignee list arrives from the server, so the tap is repeated until it opens the
        // assignee dialog.
        waitFor("the assignees", () -> {
            leads.findViewById(R.id.txtAssignee).performClick();
            return ShadowDialog.getLatestDialog() instanceof ClousureAlertdialog;
        });
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.clousure_list);
        // The dialog's list has no window, so it is laid out by hand to give it a row to tap.
        layOut(list);
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("rahul.desai@bank.example", ((TextView) leads.findViewById(R.id.txtAssignee)).getText().toString());

        press(leads, R.id.btnAddlead);
        confirmAlert("Lead added successfully.");
        JSONObject lead = storedLead("E1003", "Chain Lead");
        // The lead carries the codes of the chosen state, city and branch, not their names.
        assertEquals("KA", lead.getString("stateCode"));
        assertEquals("BLR", lead.getString("citycode"));
        assertEquals("0301", lead.getString("takerSolId"));
        assertEquals("rahul.desai@bank.example", lead.getString("assignee"));
        assertEquals(1, server.leadsOf("E1004").size());
    }

    /**
     * Finds which status colour the row's marker is tinted with by comparing its background's
     * SRC_IN filter with each known colour; 0 means none matched.
     */
    private static int statusColour(View row) {
        for (int colour : new int[]{0xffe83f43, 0xffb3b3b3, 0xff555555}) {
            if (new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN).equals(row.findViewById(R.id.vwStatus).getBackground().getColorFilter())) {
                return colour;
            }
        }
        return 0;
    }

    @Test
    public void viewLeadListsTheLeadsNewestFirstWithTheirStatusColours() {
        LeadsActivity leads = openLeads("E1002", "9812345678");
        press(leads, R.id.btnViewLead);
        waitForScreen(leads, ViewLeadFragment.class);
        RecyclerView list = leads.findViewById(R.id.recyclerLeads);
        // E1002 has two leads, and the list must show them newest first.
        waitFor("the leads", () -> list.getChildCount() == 2);
        View newest = list.getChildAt(0);
        View oldest = list.getChildAt(1);
        assertEquals("Farah Khan", ((TextView) newest.findViewById(R.id.txtLeadsName)).getText().toString());
        assertEquals("Home Loan", ((TextView) newest.findViewById(R.id.txtLeadproduct)).getText().toString());
        assertEquals(0xffb3b3b3, statusColour(newest));
        assertEquals("Deepak Nair", ((TextView) oldest.findViewById(R.id.txtLeadsName)).getText().toString());
        assertEquals("2026-10-11 14:00:00", ((TextView) oldest.findViewById(R.id.txtLeadDate)).getText().toString());
        assertEquals(0xffe83f43, statusColour(oldest));

        // E1005 has no leads, so View Lead shows an alert and the no-leads text, and hides the
        // labels.
        LeadsActivity none = openLeads("E1005", "9833445566");
        press(none, R.id.btnViewLead);
        confirmAlert("No Leads Found.");
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvNoLeads).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.llLabels).getVisibility());

        // Leaving while the list is on its way closes the wait without a crash.
        none.getSupportFragmentManager().popBackStackImmediate();
        press(none, R.id.btnViewLead);
        // The screen is popped after 300 ms of the looper's clock have run since the press, while
        // this thread holds the server object's monitor. waitForReply then waits for the request's
        // wait dialog to close.
        synchronized (server) {
            shadowOf(none.getMainLooper()).idleFor(Duration.ofMillis(300));
            none.getSupportFragmentManager().popBackStackImmediate();
        }
        waitForReply();
    }

    @Test
    public void anUnknownTokenTimesOutBackToHome() throws Exception {
        // Builds the extras Login would pass, with a token the server does not know. The token is
        // encrypted under a key that makeSwapId makes from the employee code, the mobile number
        // and the shared date.
        IDBIConstants.CURRENT_DATE_TIME = DateTime.getDateTime();
        AESCrypt userKey = new AESCrypt(IDBIKeyEncryption.makeSwapId("1001", "919876543210", IDBIConstants.CURRENT_DATE_TIME));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeadsActivity.class)
                .putExtra("mobileno", "919876543210").putExtra("empCode", "1001").putExtra("myEmpCode", "E1001")
                .putExtra("at", userKey.encryptAndReplaceWithTilt("no-such-token"));
        LeadsActivity leads = start(LeadsActivity.class, intent);
        // The unknown token ends the session: after the alert the app starts HomeActivity and
        // finishes the lead screens.
        confirmAlert("Session TimeOut.");
        assertEquals(HomeActivity.class.getName(), shadowOf(leads).getNextStartedActivity().getComponent().getClassName());
        assertTrue(leads.isFinishing());
    }
}
