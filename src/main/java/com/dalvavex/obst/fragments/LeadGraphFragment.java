/*
 * Shows a pie chart of lead counts and offers buttons to add or view leads. onCreateView inflates
 * the layout, init reads the fragment arguments and schedules getGraphData half a second later,
 * and setListeners wires the buttons. Both network methods run in AsyncTasks that build encrypted
 * request fields from the arguments, post them, read the response's "error" field the same way and
 * report problems through showAlert, which hops to the UI thread. The arguments Bundle is shared
 * state: the add-lead path writes customer fields into it before handing it to the next fragment.
 */
package com.dalvavex.obst.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.dalvavex.obst.A_OBST_Main.IDBIConstants;
import com.dalvavex.obst.A_OBST_Main.IDBINetworkManager;
import com.dalvavex.obst.RequestBuilder.RequestBuilder;
import com.dalvavex.obst.activities.HomeActivity;
import com.dalvavex.obst.activities.LeadsActivity;
import com.dalvavex.obst.alertmanager.AlertClickListener;
import com.dalvavex.obst.alertmanager.MyAlert;
import com.dalvavex.obst.businessobject.UtilityBO;
import com.dalvavex.obst.dialogs.IsCustomerDialog;
import com.dalvavex.obst.dialogs.MyProgressDialog;
import com.dalvavex.obst.managers.FragmentControlManager;
import com.dalvavex.obst.utilities.AESCrypt;
import com.dalvavex.obst.utilities.IDBIKeyEncryption;
import com.dalvavex.obst.utilities.MyFonts;
import com.idbibank.obst.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class LeadGraphFragment extends Fragment {

    /**
     * Root of the inflated layout; init looks up every widget through it, so it must be set before
     * init runs.
     */
    View view;
    PieChart pieChart;
    TextView tvTitleGraph;
    Button btnAddLead, btnViewLead;

    /**
     * Same object as getArguments(), not a copy, so the keys added later by the add-lead flow also
     * change this fragment's own arguments.
     */
    Bundle bundle;
    /**
     * Reassigned inside each background task, first for the ein field and then for every later
     * field, so the steps after the second assignment use the swapID instance.
     */
    AESCrypt aesCrypt;
    SharedPreferences sharedpreferences;
    IDBINetworkManager idbiNetworkManager;
    /**
     * Filled from the arguments in init; a missing key becomes an empty string, never null.
     */
    String mobileNo, oldKey, myEmpCode, empCode, at;

    /**
     * One dialog shared by both tasks; each shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    MyProgressDialog progressDialog;
    // Runs the delayed report load; onDestroyView drops it if the screen closes first.
    Handler handler = new Handler();

    /**
     * Index 0 colours failed leads, 1 open leads and the "No Leads" slice, 2 converted leads;
     * setValuesOnPieChart relies on this order.
     */
    private int[] COLORS = {Color.parseColor("#e83f43"), Color.parseColor("#B3B3B3"), Color.parseColor("#555555")};
    /**
     * Holds at least four entries because setValuesOnPieChart reads indices 1 to 3; the all-zero
     * default makes a failed fetch draw the "No Leads" chart.
     */
    String pieCharVAL[] = {"0", "0", "0", "0"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_home_graph, container, false);
        // init must run before setListeners, because the listeners are attached to buttons that
        // init looks up.
        init();
        setListeners();
        return view;
    }

    public void init() {

        tvTitleGraph = (TextView) view.findViewById(R.id.tvTitleGraph);
        tvTitleGraph.setTypeface(MyFonts.getInstance().getRegularFont());

        pieChart = (PieChart) view.findViewById(R.id.piechart);

        btnAddLead = (Button) view.findViewById(R.id.btnAddLead);
        btnAddLead.setTypeface(MyFonts.getInstance().getRegularFont());

        btnViewLead = (Button) view.findViewById(R.id.btnViewLead);
        btnViewLead.setTypeface(MyFonts.getInstance().getRegularFont());

        progressDialog = new MyProgressDialog(getActivity());

        // getArguments() must be non-null here; the fragment expects to be opened with a Bundle
        // holding these keys.
        mobileNo = getArguments().getString("mobileno", "");
        empCode = getArguments().getString("empCode", "");
        at = getArguments().getString("at", "");
        myEmpCode = getArguments().getString("myEmpCode", "");

        bundle = this.getArguments();

        // Key for the ein field only; unlike swapID it is built from UtilityBO strings rather than
        // the user's empCode and mobile number.
        oldKey = IDBIKeyEncryption.makeSwapId(new UtilityBO().getDummyString(), new UtilityBO().getDummyStringReverse(), IDBIConstants.CURRENT_DATE_TIME);

        idbiNetworkManager = new IDBINetworkManager(getActivity());

        sharedpreferences = getActivity().getSharedPreferences("SHAREDPREFERENCES", Context.MODE_PRIVATE);

        // The report loads after a 500 ms delay, so the progress dialog and chart update come
        // after the view is returned; onDestroyView cancels the pending run.
        handler.postDelayed(new Runnable() {
            public void run() {
                getGraphData("G");
            }
        }, 500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * flg is passed encrypted as the report type; init calls this with "G". The task's result is
     * ignored, and onPostExecute always redraws from pieCharVAL.
     */
    public void getGraphData(final String flg) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                try {
                    aesCrypt = new AESCrypt(oldKey);
                    // ein uses the oldKey instance; every later field, the access token and the
                    // response are handled with the swapID instance.
                    String encEin = aesCrypt.encryptAndReplaceWithTilt(myEmpCode);

                    String swapID = IDBIKeyEncryption.makeSwapId(empCode, mobileNo, IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt = new AESCrypt(swapID);

                    String encFlg = aesCrypt.encryptAndReplaceWithTilt(flg);
                    String encClientId = aesCrypt.encryptAndReplaceWithTilt("obst");

                    // The access token arrives encrypted in the arguments and is decrypted here so
                    // it can go in the query string.
                    String newAT = aesCrypt.decrypt(at);

                    RequestBuilder requestBuilder = new RequestBuilder();
                    requestBuilder.addData("ein", encEin);
                    requestBuilder.addData("clientId", encClientId);
                    requestBuilder.addData("flg", encFlg);

                    String url = "https://services.example/iBusV1/service/lead/createReportV2/?access_token=" + newAT;

                    String response = idbiNetworkManager.sendPostRequest(url, requestBuilder.getPlainRequest());

                    JSONObject obj = new JSONObject(response);
                    // Status handling: "failure" shows the server message, "Session TimeOut."
                    // shows it with code "401" so OK returns to HomeActivity, empty or "null"
                    // gives a generic error, and anything else is decrypted and counts as success
                    // only when it reads "na", ignoring case.
                    String errorType = obj.getString("error");
                    String errorMessage = null;
                    if (errorType.equals("failure")) {
                        errorMessage = obj.getString("message");
                        showAlert(errorMessage, "");
                        return false;
                    } else if (errorType.equals("Session TimeOut.")) {
                        errorMessage = obj.getString("message");
                        showAlert(errorMessage, "401");
                        return false;
                    } else if (errorType.isEmpty() || errorType.equalsIgnoreCase("null")) {
                        showAlert("Error while fetching Report.", "");
                        return false;
                    } else {
                        errorMessage = aesCrypt.decrypt(errorType);
                        if (!errorMessage.equalsIgnoreCase("na")) {
                            showAlert(errorMessage, "");
                            return false;
                        } else {
                            String value = obj.getString("value");
                            String message = obj.getString("message");

                            String decValue = aesCrypt.decrypt(value);
                            // The decrypted message is not kept; only value feeds the chart.
                            aesCrypt.decrypt(message);

                            // The value is a "~"-separated list; for example "x~3~5~2" gives
                            // failed 3, open 5 and converted 2, and index 0 is not read.
                            pieCharVAL = decValue.split("~");

                        }
                    }

                } catch (Exception e) {
                    // Any exception, such as a missing JSON key or a failed decrypt, leaves
                    // pieCharVAL as it was, so the chart still draws the earlier or default
                    // counts.
                    e.printStackTrace();
                    showAlert("Error while fetching Report.", "");
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Runs on the UI thread, so the chart can be touched here even though the data was
                // set in the background.
                progressDialog.dismiss();

                setValuesOnPieChart(pieCharVAL);
            }
        }.execute();
    }

    public void setListeners() {
        btnAddLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IsCustomerDialog isCustomerDialog = new IsCustomerDialog(getActivity(), new IsCustomerDialog.ICustAlertClickListener() {
                    @Override
                    public void onClick(boolean isYesRbSelected, String editTexts[], AlertDialog dialog) {

                        // With "yes" and a blank ID the alert is shown but the dialog stays open;
                        // otherwise it closes and the lookup starts.
                        if (isYesRbSelected) {
                            if (editTexts[0].trim().isEmpty()) {
                                showAlert("Please enter customer ID", "");
                            } else {
                                dialog.dismiss();
                                sendIsValidCustomerRequest(editTexts[0], dialog);

                            }
                        } else {
                            // The cast assumes the host is a LeadsActivity; the "no" path opens
                            // AddLeadFragment at once, marking isCustomer "no" in the shared
                            // bundle.
                            FragmentControlManager fragmentControlManager = new FragmentControlManager((LeadsActivity) getActivity());
                            dialog.dismiss();
                            bundle.putString("isCustomer", "no");
                            fragmentControlManager.openFragment(new AddLeadFragment(), bundle, "Add Lead");
                        }
                    }

                    @Override
                    public void onCancelClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });

                isCustomerDialog.show();
            }
        });
        btnViewLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentControlManager fragmentControlManager = new FragmentControlManager((LeadsActivity) getActivity());
                // Hands the same arguments Bundle on, so ViewLeadFragment gets the identity and
                // token keys this fragment was given.
                fragmentControlManager.openFragment(new ViewLeadFragment(), bundle, "My Leads");

            }
        });
    }

    /**
     * Looks up customerId on the server and, on success, stores the decrypted details in the
     * shared bundle before opening AddLeadFragment; dialog is the customer dialog, which the click
     * handler has already dismissed.
     */
    public void sendIsValidCustomerRequest(final String customerId, final AlertDialog dialog) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                    aesCrypt = new AESCrypt(oldKey);
                    String encEin = aesCrypt.encryptAndReplaceWithTilt(myEmpCode);

                    String swapID = IDBIKeyEncryption.makeSwapId(empCode, mobileNo, IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt = new AESCrypt(swapID);

                    String encCustId = aesCrypt.encryptAndReplaceWithTilt(customerId);
                    String encClientId = aesCrypt.encryptAndReplaceWithTilt("obst");
                    String newAT = aesCrypt.decrypt(at);

                    RequestBuilder requestBuilder = new RequestBuilder();
                    requestBuilder.addData("ein", encEin);
                    requestBuilder.addData("custId", encCustId);
                    requestBuilder.addData("clientId", encClientId);


                    String url = "https://services.example/iBusV1/service/customer/detailsV2/?access_token=" + newAT;

                    String response = idbiNetworkManager.sendPostRequest(url, requestBuilder.getPlainRequest());

                    JSONObject obj = new JSONObject(response);
                    String errorType = obj.getString("error");
                    String errorMessage = null;
                    if (errorType.equals("failure")) {
                        errorMessage = obj.getString("message");
                        showAlert(errorMessage, "");
                        return false;
                    } else if (errorType.equals("Session TimeOut.")) {
                        errorMessage = obj.getString("message");
                        showAlert(errorMessage, "401");
                        return false;
                    } else if (errorType.isEmpty() || errorType.equalsIgnoreCase("null")) {
                        // With an empty or "null" status this reports the customer as not found
                        // rather than a general error.
                        showAlert("Customer not found.", "");
                        return false;
                    } else {
                        errorMessage = aesCrypt.decrypt(errorType);
                        if (!errorMessage.equalsIgnoreCase("na")) {
                            showAlert(errorMessage, "");
                            return false;
                        } else {
                            dialog.dismiss();
                            String custId = obj.getString("custId");
                            String custName = obj.getString("custName");
                            String emailId = obj.getString("emailId");
                            String mobileno = obj.getString("mobileNo");

                            String decCustId = aesCrypt.decrypt(custId);
                            String decCustName = aesCrypt.decrypt(custName);
                            String decEmailId = aesCrypt.decrypt(emailId);
                            String decMobileNo = aesCrypt.decrypt(mobileno);

                            // These keys plus isCustomer "yes" are what AddLeadFragment receives;
                            // they are only written when the status decrypts to "na".
                            bundle.putString("bankCustId", decCustId);
                            bundle.putString("bankCustName", decCustName);
                            bundle.putString("bankCustEmailId", decEmailId);
                            bundle.putString("bankCustMobileNo", decMobileNo);
                            bundle.putString("isCustomer", "yes");
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlert("Error while fetching customer details.", "");
                    // Unlike getGraphData, this task reports real success, so onPostExecute can
                    // decide whether to navigate.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
                // The getActivity() check skips navigation if the fragment was detached while the
                // request ran.
                if (aBoolean && getActivity() != null) {
                    FragmentControlManager fragmentControlManager = new FragmentControlManager((LeadsActivity) getActivity());
                    fragmentControlManager.openFragment(new AddLeadFragment(), bundle, "Add Lead");
                }
            }
        }.execute();
    }


    /**
     * Reads indices 1 to 3 as failed, open and converted counts; Integer.parseInt throws on a
     * non-numeric value, and fewer than four entries throws as well.
     */
    public void setValuesOnPieChart(String[] pieCharVAL) {

        int open, failed, converted;
        failed = Integer.parseInt(pieCharVAL[1]);
        open = Integer.parseInt(pieCharVAL[2]);
        converted = Integer.parseInt(pieCharVAL[3]);

        String failedLabel, openLabel, convertedLabel;
        failedLabel = pieCharVAL[1];
        openLabel = pieCharVAL[2];
        convertedLabel = pieCharVAL[3];


        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleRadius(25f);
        pieChart.setTransparentCircleRadius(25f);

        pieChart.setDescription("");

        pieChart.setCenterText("Leads");

        // With all three counts zero, the chart shows one grey slice of value 1 labelled "No
        // Leads", so it is never empty.
        if (failed == 0 && open == 0 && converted == 0) {

            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(COLORS[1]);
            ArrayList<Entry> entries = new ArrayList<Entry>();

            //preparing values
            entries.add(new Entry(Float.parseFloat("1"), 0));

            PieDataSet dataset = new PieDataSet(entries, "");
            dataset.setColors(colors);
            dataset.setDrawValues(false);
            dataset.setValueTextSize(12);

            //preparing labels names
            ArrayList<String> labels = new ArrayList<String>();
            labels.add("No Leads");

            PieData data = new PieData(labels, dataset); // initialize Piedata
            // Zero decimal places, so any value text appears as whole counts.
            data.setValueFormatter(new DefaultValueFormatter(0));
            data.setValueTextSize(12);
            pieChart.setData(data); //set data into chart

            pieChart.invalidate();
            pieChart.setHighlightPerTapEnabled(false);

        } else {

            ArrayList<Integer> colorsLd = new ArrayList<Integer>();
            colorsLd.add(COLORS[0]);
            colorsLd.add(COLORS[1]);
            colorsLd.add(COLORS[2]);
            ArrayList<String> labels = new ArrayList<String>();

            labels.add(failedLabel + " Lead Failed");
            labels.add(openLabel + " Open");
            labels.add(convertedLabel + " Lead Converted");

            // The legend lists all three categories, zero counts included, while the slices below
            // skip zeros; for example "x~0~4~1" shows "0 Lead Failed" in the legend but draws only
            // the open and converted slices.
            Legend mLegend = pieChart.getLegend();
            mLegend.setCustom(colorsLd, labels);
            mLegend.setTextSize(12);

            ArrayList<Integer> colors = new ArrayList<Integer>();
            ArrayList<String> labels1 = new ArrayList<String>();
            ArrayList<Entry> entries = new ArrayList<Entry>();

            //preparing values, skipping empty slices
            if (!failedLabel.equalsIgnoreCase("0")) {
                // Each entry keeps a fixed x-index (0, 1, 2) by category, and colours and labels
                // are appended in step with entries so the three lists stay aligned after skips.
                entries.add(new Entry(Float.parseFloat(failedLabel), 0));
                colors.add(COLORS[0]);
                labels1.add(failedLabel + " Lead Failed");
            }

            if (!openLabel.equalsIgnoreCase("0")) {
                entries.add(new Entry(Float.parseFloat(openLabel), 1));
                colors.add(COLORS[1]);
                labels1.add(openLabel + " Open");

            }

            if (!convertedLabel.equalsIgnoreCase("0")) {
                entries.add(new Entry(Float.parseFloat(convertedLabel), 2));
                colors.add(COLORS[2]);
                labels1.add(convertedLabel + " Lead Converted");
            }

            PieDataSet dataset = new PieDataSet(entries, "");
            dataset.setColors(colors);
            dataset.setValueTextSize(12);
            // Values are not drawn on the slices, so the white value text set below only matters
            // if drawing is turned on.
            dataset.setDrawValues(false);

            PieData data1 = new PieData(labels1, dataset); // initialize Piedata
            data1.setValueTextColor(Color.parseColor("#ffffff"));
            data1.setValueFormatter(new DefaultValueFormatter(0));

            pieChart.setData(data1); //set data into chart

            pieChart.invalidate();

            pieChart.setHighlightPerTapEnabled(false);
        }
    }


    /**
     * Called from background threads, so the dialog is built on the UI thread; it returns silently
     * when the fragment is no longer attached.
     */
    public void showAlert(final String message, final String value) {

        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MyAlert alert = new MyAlert(getActivity(), true, false, new AlertClickListener() {
                    @Override
                    public void positiveButtonClick(Dialog dialog, boolean isCheck) {
                        dialog.dismiss();
                        if (value.equalsIgnoreCase("success")) {
                        }
                        // Code "401" marks a session timeout: after OK the user is sent to
                        // HomeActivity and this activity is finished.
                        if (value.equalsIgnoreCase("401")) {
                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void negativeButtonClick(Dialog dialog) {
                    }
                });
                alert.setPrimaryText(message);
                alert.setPositiveButtonText("OK");
                alert.show();
            }
        });
    }

}
