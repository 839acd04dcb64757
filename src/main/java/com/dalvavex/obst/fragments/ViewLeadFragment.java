/*
 * Loads the user's leads from the server after a short delay and shows them in a RecyclerView. The
 * arguments supply the mobile number, both forms of the employee code and an encrypted access
 * token. init reads them and derives the key built from UtilityBO strings. getAllLeads encrypts
 * the request, adds the decrypted token to the URL, decrypts each returned lead into a LeadBO and
 * sorts the list. onPostExecute then binds a new adapter over leadList. showAlert posts dialogs on
 * the UI thread, switches between the no-leads label and the column labels, and on the "401" tag
 * restarts HomeActivity.
 */
package com.dalvavex.obst.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.obst.A_OBST_Main.IDBIConstants;
import com.dalvavex.obst.A_OBST_Main.IDBINetworkManager;
import com.dalvavex.obst.RequestBuilder.RequestBuilder;
import com.dalvavex.obst.activities.HomeActivity;
import com.dalvavex.obst.adapters.ViewLeadsAdapter;
import com.dalvavex.obst.alertmanager.AlertClickListener;
import com.dalvavex.obst.alertmanager.MyAlert;
import com.dalvavex.obst.businessobject.LeadBO;
import com.dalvavex.obst.businessobject.UtilityBO;
import com.dalvavex.obst.dialogs.MyProgressDialog;
import com.dalvavex.obst.utilities.AESCrypt;
import com.dalvavex.obst.utilities.IDBIKeyEncryption;
import com.dalvavex.obst.utilities.MyFonts;
import com.dalvavex.obst.utilities.VerticalSpaceItemDecoration;
import com.idbibank.obst.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request, key and reply rules match the registration flow: the same two keys and the same
 * meanings of the "error" field.
 */
public class ViewLeadFragment extends Fragment {

    View view;
    RecyclerView recyclerLeads;
    AESCrypt aesCrypt;
    LeadBO leadBO;
    List<LeadBO> leadList;
    /**
     * setLeadsAdapter binds branchList for any value other than "myLeads".
     */
    List<LeadBO> branchList;
    IDBINetworkManager idbiNetworkManager;
    String key, mobileNo, emailID, myEmpCode, empCode, oldkey, at;
    Bundle bundle;
    MyProgressDialog progressDialog;
    SharedPreferences sharedpreferences;
    ViewLeadsAdapter leadsAdapter;
    ListView listView_leads;
    TextView tvNoLeads;
    /**
     * showAlert compares messages with this text, ignoring case, to decide which labels show. The
     * "No leads found." message therefore matches it too.
     */
    String noleadsfound="No Leads Found.";
    LinearLayout llLabels;
    // Runs the delayed list load; onDestroyView drops it if the screen closes first.
    Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_viewleads, container, false);
        init();
        removeFragments();

        // The load starts 300 ms after the view is built. The Handler was created with the
        // fragment on the main thread, so the Runnable runs there and starts the AsyncTask.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAllLeads();
            }
        },300);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending Runnable, so closing the screen within 300 ms cancels
        // the load.
        handler.removeCallbacksAndMessages(null);
    }

    public void init() {
        recyclerLeads = (RecyclerView) view.findViewById(R.id.recyclerLeads);
        tvNoLeads = (TextView) view.findViewById(R.id.tvNoLeads);
        tvNoLeads.setTypeface(MyFonts.getInstance().getRegularFont());

        llLabels = (LinearLayout)view.findViewById(R.id.llLabels);

        TextView tvCONV=(TextView) view.findViewById(R.id.tvConverted);
        tvCONV.setTypeface(MyFonts.getInstance().getRegularFont());

        TextView tvOpen=(TextView) view.findViewById(R.id.tvOpen);
        tvOpen.setTypeface(MyFonts.getInstance().getRegularFont());

        TextView tvFailed=(TextView) view.findViewById(R.id.tvFailed);
        tvFailed.setTypeface(MyFonts.getInstance().getRegularFont());

        // This reads the date-time already stored in IDBIConstants. It must match the time the
        // access token and server values were produced under, or decryption fails.
        oldkey= IDBIKeyEncryption.makeSwapId(new UtilityBO().getDummyString(), new UtilityBO().getDummyStringReverse(), IDBIConstants.CURRENT_DATE_TIME);

        bundle = getArguments();
        idbiNetworkManager = new IDBINetworkManager(getActivity());
        progressDialog = new MyProgressDialog(getActivity());

        // getArguments must be non-null. Missing entries default to empty strings, except the
        // email, which defaults to "NA".
        mobileNo = getArguments().getString("mobileno", "");
        empCode = getArguments().getString("empCode", "");
        emailID = getArguments().getString("empEmail", "NA");
        myEmpCode = getArguments().getString("myEmpCode", "");
        at = getArguments().getString("at","");

        sharedpreferences = getActivity().getSharedPreferences("SHAREDPREFERENCES", Context.MODE_PRIVATE);
        leadList=new ArrayList<>();
        branchList=new ArrayList<>();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerLeads.setLayoutManager(mLayoutManager);

        recyclerLeads.setItemAnimator(new DefaultItemAnimator());
        recyclerLeads.addItemDecoration(new VerticalSpaceItemDecoration(15));

        // Binding the still-empty leadList gives the RecyclerView an adapter before any data
        // arrives.
        setLeadsAdapter("myLeads");
        attachListener();
    }

    public void setLeadsAdapter(String value) {

        if(value.equalsIgnoreCase("myLeads")){
            leadsAdapter = new ViewLeadsAdapter(getActivity(), leadList);
        } else {
            leadsAdapter = new ViewLeadsAdapter(getActivity(), branchList);
        }
        recyclerLeads.setAdapter(leadsAdapter);
    }

    public void addData() {
        leadsAdapter.notifyDataSetChanged();
    }

    public void attachListener() {

    }

    public void getLeads(String type){

    }

    public void getAllLeads() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // As in registration, the raw employee code is encrypted with the shared key.
                    // The client id is encrypted with the key built from the digit-only code and
                    // the mobile number.
                    aesCrypt= new AESCrypt(oldkey);
                    final String encryptedMyEmpCode=aesCrypt.encryptAndReplaceWithTilt(myEmpCode);

                    final String userKey = IDBIKeyEncryption.makeSwapId(empCode, mobileNo, IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt= new AESCrypt(userKey);
                    final String clientid=aesCrypt.encryptAndReplaceWithTilt("CLIENT_ID_PLACEHOLDER");

                    // The token passed in the arguments must have been encrypted under this same
                    // derived key, or decrypt fails and the catch runs.
                    final String decrypted=aesCrypt.decrypt(at);

                    final RequestBuilder builder = new RequestBuilder();
                    builder.addData("custId", encryptedMyEmpCode);
                    builder.addData("clientId", clientid);
                    final String VIEWLEADS="https://api.lender.example/iBusV1/service/obstlead/viewleads/";
                    // The decrypted token travels as a query parameter, while the body holds the
                    // encrypted fields.
                    String VIEWLEAD=VIEWLEADS+"?access_token="+decrypted;
                    String response = idbiNetworkManager.sendPostRequest(VIEWLEAD, builder.getPlainRequest());
                    JSONObject jsonObject= new JSONObject(response);
                    String error=jsonObject.getString("error");
                    if(error.equals("failure")){
                        String msg=jsonObject.getString("message");
                        showAlert(msg,"");
                        return false;
                    }else if(error.equals("Session TimeOut.")) {
                        String msg=jsonObject.getString("message");
                        showAlert(msg,"401");
                        return false;
                    }else if(error.isEmpty() || error.equalsIgnoreCase("null")) {
                        showAlert("No leads found.","");
                        return  false;
                    }else {
                        String msg=aesCrypt.decrypt(error);
                        // "na" means success. "myList" holds one encrypted string per lead.
                        if(msg.equalsIgnoreCase("na")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("myList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String lead = jsonArray.getString(i);
                                // Each lead is an encrypted '~'-separated record
                                String[] leadArray = aesCrypt.decrypt(lead).split("~");
                                // A record needs at least nine '~' fields. A shorter one throws,
                                // and the catch clears the list.
                                leadBO = new LeadBO(leadArray[0], leadArray[1], leadArray[2], leadArray[3],leadArray[4], leadArray[5], leadArray[6], leadArray[7], leadArray[8]);
                                leadList.add(leadBO);
                            }
                            // Sorting uses LeadBO's own ordering and runs only with two or more
                            // leads. An empty array leads to the no-leads alert.
                            if (leadList != null && leadList.size() > 1) {
                                Collections.sort(leadList);
                            } else if (leadList == null || leadList.size() == 0) {
                                showAlert(noleadsfound,"");
                            }
                        }else{
                            showAlert(msg,"");
                        }
                    }

                }catch (Exception e) {
                    // Clearing drops leads added before the failure, so a partly parsed reply
                    // shows nothing.
                    leadList.clear();
                    showAlert("Error while fetching leads.","");
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Whatever the result, a new adapter is bound over leadList, so the list shows
                // what the task collected.
                super.onPostExecute(aBoolean);
                setLeadsAdapter("myLeads");
                progressDialog.dismiss();
            }
        }.execute();
    }
    public void removeFragments() {

    }

    public void showAlert(final String msg, final String value){
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each alert also sets the label area: the no-leads text for a no-leads message,
                // the column labels for any other.
                if(msg.equalsIgnoreCase(noleadsfound)) {
                    tvNoLeads.setVisibility(View.VISIBLE);
                    llLabels.setVisibility(View.GONE);
                } else {
                    llLabels.setVisibility(View.VISIBLE);
                    tvNoLeads.setVisibility(View.GONE);
                }

                MyAlert alert=new MyAlert(getActivity(), true, false, new AlertClickListener() {
                    @Override
                    public void positiveButtonClick(Dialog dialog, boolean isCheck) {
                        dialog.dismiss();
                        // The "401" tag starts a new HomeActivity and finishes the current one,
                        // leaving this screen.
                        if (value.equalsIgnoreCase("401")) {
                            Intent intent=new Intent(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void negativeButtonClick(Dialog dialog) {

                    }
                });
                alert.setPrimaryText(msg);
                alert.setPositiveButtonText("OK");
                alert.show();
            }
        });
    }
}
