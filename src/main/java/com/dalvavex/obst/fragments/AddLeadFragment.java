/*
 * Collects a new sales lead in a form, validates it, and posts it to a remote service together
 * with an optional assignee picked through a state, city, branch and person chain. Each lookup
 * runs in an AsyncTask that encrypts request fields with AESCrypt, posts them through the network
 * manager, then decrypts the records into shared maps that the UI adapters later read. Picking a
 * level clears every level below it and fetches that next level by the picked id. The submit
 * button runs validate(), which copies form values into fields, and sendAddLeadRequest() then
 * reads those fields, so validate must succeed first.
 */
package com.dalvavex.obst.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.SingleSpinner;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.dalvavex.obst.A_OBST_Main.IDBIConstants;
import com.dalvavex.obst.A_OBST_Main.IDBINetworkManager;
import com.dalvavex.obst.RequestBuilder.RequestBuilder;
import com.dalvavex.obst.activities.HomeActivity;
import com.dalvavex.obst.adapters.AutoCompleteCustomAdapter;
import com.dalvavex.obst.alertmanager.AlertClickListener;
import com.dalvavex.obst.alertmanager.MyAlert;
import com.dalvavex.obst.businessobject.UtilityBO;
import com.dalvavex.obst.dialogs.ClousureAlertdialog;
import com.dalvavex.obst.dialogs.IsCustomerDialog;
import com.dalvavex.obst.dialogs.MyProgressDialog;
import com.dalvavex.obst.utilities.AESCrypt;
import com.dalvavex.obst.utilities.IDBIKeyEncryption;
import com.dalvavex.obst.utilities.MyFonts;
import com.dalvavex.obst.utilities.TYPES;
import com.dalvavex.obst.utilities.VerhoeffAlgorithm;
import com.idbibank.obst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for adding a lead; the host must pass arguments with "mobileno", "empCode", "myEmpCode",
 * "at" and "empEmail", and optionally the "isCustomer" set of keys used to prefill an existing
 * customer.
 */
public class AddLeadFragment extends Fragment {


    /**
     * Lookup maps filled from server replies: id to display text for state, city and branch, and
     * email to the same email for assignee; the autocomplete adapters and the assignee dialog read
     * them.
     */
    HashMap<String, String> keyValueState,keyValueCity,keyValueBranch,keyValueAssignee;
    EditText etRemarks,etLoanAmount;
    /**
     * Products from the product-list call, each with id, name and an unselected flag, handed to
     * the product spinner.
     */
    List<KeyPairBoolData> keyPairProductList;
    AutoCompleteTextView txt_city;
    Button btnAddlead;
    View view;
    EditText et_fname, et_lname, et_mobileno, et_eemail, et_pan_number,et_aadhaar_number,txtAssignee;
    LinearLayout llAssignee;
    AppCompatCheckBox chkShowAssignee;
    MyProgressDialog progressDialog;
    IDBINetworkManager idbiNetworkManager;
    /**
     * Values sent with the lead; the "NA", "true" and "0" defaults are what goes out when the user
     * leaves the matching optional field blank.
     */
    String mobileNo, empCode, at, myEmpCode,emailID="NA",isNewCustomer="true",bankCustId="NA",loanAmount="0",remarks="NA",aadharNumber="NA",panNumber="NA";
    String cus_name, cus_lname, cus_mobile, cus_email;
    AESCrypt aesCrypt;
    Bundle bundle;
    SharedPreferences sharedpreferences;
    AutoCompleteTextView txt_state, txt_branch;
    SingleSpinner multiSpinnerProduct;
    /**
     * Reset by the pickers and initializePersonList; the lead request does not read them.
     */
    ArrayList<String> personListName, personListId;

    /**
     * Runs the delayed first product load; onDestroyView drops it if the screen closes first.
     */
    Handler handler = new Handler();

    /**
     * selected* hold the text and row-tag id of the last picked state, city, branch and assignee;
     * my* hold what validate() chose to send; selectedpromId holds "~"-joined product ids; oldKey
     * encrypts the employee code field.
     */
    String  selectedCityId,selectedCity,selectedBranch,selectedBranchID,selectedPersonName,myStateID,myCityID,myBranchID,myPersonID
            ,selectedStateId,selectedState,selectedPersonId,oldKey,selectedpromId
            ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole lookup and listener setup depends on this view, so init() must run after it is
        // assigned.
        view = inflater.inflate(R.layout.layout_add_lead_fragment, container, false);
        init();
        setlistener();
        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds widgets, reads arguments, builds the fixed key, disables the pickers until their data
     * arrives, prefills an existing customer, and schedules the first product load.
     */
    public void init() {
        et_fname = (EditText) view.findViewById(R.id.input_fname);
        et_fname.setTypeface(MyFonts.getInstance().getRegularFont());
        et_lname = (EditText) view.findViewById(R.id.input_lname);
        et_lname.setTypeface(MyFonts.getInstance().getRegularFont());
        et_mobileno = (EditText) view.findViewById(R.id.input_mobilelead);
        et_mobileno.setTypeface(MyFonts.getInstance().getRegularFont());
        et_eemail = (EditText) view.findViewById(R.id.input_emailid);
        et_eemail.setTypeface(MyFonts.getInstance().getRegularFont());
        txtAssignee = (EditText) view.findViewById(R.id.txtAssignee);
        txtAssignee.setTypeface(MyFonts.getInstance().getRegularFont());
        txt_state = (AutoCompleteTextView) view.findViewById(R.id.sp_state);
        txt_state.setTypeface(MyFonts.getInstance().getRegularFont());
        txt_city = (AutoCompleteTextView) view.findViewById(R.id.sp_city);
        txt_city.setTypeface(MyFonts.getInstance().getRegularFont());
        txt_branch = (AutoCompleteTextView) view.findViewById(R.id.sp_branch);
        txt_branch.setTypeface(MyFonts.getInstance().getRegularFont());
        multiSpinnerProduct=(SingleSpinner)view.findViewById(R.id.multiSpinnerProduct);
        btnAddlead = (Button) view.findViewById(R.id.btnAddlead);
        btnAddlead.setTypeface(MyFonts.getInstance().getRegularFont());
        chkShowAssignee = (AppCompatCheckBox) view.findViewById(R.id.chkShowAssignee);
        chkShowAssignee.setTypeface(MyFonts.getInstance().getRegularFont());
        etRemarks=(EditText)view.findViewById(R.id.etRemarks);
        etRemarks.setTypeface(MyFonts.getInstance().getRegularFont());
        etLoanAmount=(EditText)view.findViewById(R.id.etLoanAmount);
        etLoanAmount.setTypeface(MyFonts.getInstance().getRegularFont());
        et_aadhaar_number=(EditText)view.findViewById(R.id.et_aadhaar_number);
        et_aadhaar_number.setTypeface(MyFonts.getInstance().getRegularFont());
        et_pan_number=(EditText)view.findViewById(R.id.et_pan_number);
        et_pan_number.setTypeface(MyFonts.getInstance().getRegularFont());
        // AllCaps upper-cases PAN input as it is typed, so the all-upper-case PAN regex in
        // validate() is not failed by lower-case letters.
        et_pan_number.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        llAssignee = (LinearLayout) view.findViewById(R.id.llAssignee);
        progressDialog = new MyProgressDialog(getActivity());
        // getArguments() must be non-null here; the "at" value is an encrypted access token that
        // each request decrypts with the per-user key.
        mobileNo = getArguments().getString("mobileno", "");
        empCode = getArguments().getString("empCode", "");
        emailID = getArguments().getString("empEmail", "NA");
        myEmpCode = getArguments().getString("myEmpCode");
        at = getArguments().getString("at", "");
        bundle = getArguments();
        // Key made by makeSwapId from two UtilityBO strings and CURRENT_DATE_TIME; it encrypts
        // only the employee code field, while the rest of each request uses a second key built
        // from empCode and mobileNo.
        oldKey = IDBIKeyEncryption.makeSwapId(new UtilityBO().getDummyString(), new UtilityBO().getDummyStringReverse(), IDBIConstants.CURRENT_DATE_TIME);

        idbiNetworkManager = new IDBINetworkManager(getActivity());
        sharedpreferences = getActivity().getSharedPreferences("SHAREDPREFERENCES", Context.MODE_PRIVATE);
        // State, city, branch and product stay disabled until their onPostExecute receives a
        // non-empty result and turns them back on.
        txt_branch.setEnabled(false);
        txtAssignee.setEnabled(true);
        txt_city.setEnabled(false);
        txt_state.setEnabled(false);
        multiSpinnerProduct.setEnabled(false);
        keyPairProductList=new ArrayList<>();
        keyValueBranch=new HashMap<>();
        keyValueState=new HashMap<>();
        keyValueCity = new HashMap<>();
        keyValueAssignee=new HashMap<>();
        personListName = new ArrayList<>();
        // Empty strings rather than null, so validate() can call trim() and isEmpty() on them even
        // when the user never picked anything.
        selectedCityId="";selectedCity="";  selectedBranch="";  selectedBranchID="";  selectedPersonName="";
        selectedPersonId="";  selectedStateId="";  selectedState="";
        selectedpromId="";


            setlistener();

            // An "isCustomer" of "yes" (any case) marks an existing bank customer: the form is
            // prefilled and locked, and isNewCustomer becomes "false" for the request.
            if (bundle.getString("isCustomer") != null && bundle.getString("isCustomer").equalsIgnoreCase("yes")){
                isNewCustomer="false";
                String bankCustName = bundle.getString("bankCustName");
                String bankCustMobileNo = bundle.getString("bankCustMobileNo", "na");
                String bankCustEmailId = bundle.getString("bankCustEmailId");
                bankCustId = bundle.getString("bankCustId");
                // Name split on single spaces: first token to first name, last token to last name,
                // middle tokens dropped; "AA BB CC" gives "AA" and "CC".
                if (bankCustName.contains(" ")) {
                    String[] split = bankCustName.split(" ");
                    et_fname.setText(split[0]);
                    // A name like "AA " splits to one token because trailing empty strings are
                    // dropped, so the last name falls back to a single space.
                    if (split.length == 1) {
                        et_lname.setText(" ");
                    } else {
                        et_lname.setText(split[split.length - 1]);
                    }
                } else {
                    et_fname.setText(bankCustName);
                    et_lname.setText(" ");
                }
                // Missing mobile defaults to "na"; empty or "na" leaves the field editable so the
                // user can type one, otherwise the known number is shown and locked.
                if (bankCustMobileNo.isEmpty() || bankCustMobileNo.equalsIgnoreCase("na")) {
                    et_mobileno.setEnabled(true);
                } else {
                    et_mobileno.setText(bankCustMobileNo);
                    et_mobileno.setEnabled(false);
                }
                et_eemail.setText(bankCustEmailId);
                et_fname.setEnabled(false);
                et_eemail.setEnabled(false);
                et_lname.setEnabled(false);
            } else {
                isNewCustomer="true";
            }

        // Runs 300 ms later on the main thread, after onCreateView has returned the view, and
        // starts the product list fetch that enables the product spinner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getStateCitiesBranchAndProduct(TYPES.PRODUCT, "");
            }
        }, 300);
    }








    /**
     * Wires the cascading pickers, the submit button, the assignee dialog and the checkbox that
     * reveals the assignee section.
     */
    public void setlistener() {


        // Picking a state invalidates everything below it: city, branch and assignee text, maps
        // and ids are cleared before cities for the new state are requested.
        txt_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Wrapped in try because getCurrentFocus() may return null when no view has
                    // focus; a failure here only skips hiding the keyboard.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each adapter row carries the display name as text and the server id as the tag
                // of txtName, so both are read from the clicked row view.
                TextView txtName = (TextView) view.findViewById(R.id.txtName);
                selectedStateId = String.valueOf(txtName.getTag());
                selectedState = txtName.getText().toString();
                txt_city.setText("");
                txt_branch.setText("");

                txtAssignee.setText("");
                // Branch stays disabled until the city pick reloads it; city itself is re-enabled
                // only when the city fetch returns entries.
                txt_branch.setEnabled(false);


                // Fresh maps are needed because the CITY, BRANCH and PERSON fetches add into the
                // existing map instead of replacing it, so old entries would otherwise mix with
                // new ones.
                keyValueAssignee = new HashMap<>();
                keyValueBranch = new HashMap<>();
                keyValueCity = new HashMap<>();

                personListName = new ArrayList<>();

                selectedCityId="";
                selectedCity="";
                selectedBranch="";
                selectedBranchID="";
                selectedPersonName="";
                selectedPersonId="";

                // Cities are looked up by the state id taken from the row tag, not by the typed
                // text.
                getStateCitiesBranchAndProduct(TYPES.CITY, selectedStateId);
            }
        });

        // Same cascade one level down: a city pick clears branch and assignee, then loads branches
        // for the city id.
        txt_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView txtName = (TextView) view.findViewById(R.id.txtName);

                selectedCity = txtName.getText().toString();
                selectedCityId = String.valueOf(txtName.getTag());

                txt_branch.setText("");
                txtAssignee.setText("");


                keyValueAssignee = new HashMap<>();
                keyValueBranch = new HashMap<>();
                personListName = new ArrayList<>();

                selectedBranch="";
                selectedBranchID="";
                selectedPersonName="";
                selectedPersonId="";


                // The city id is sent encrypted under the "message" key of the branch request.
                getStateCitiesBranchAndProduct(TYPES.BRANCH, selectedCityId);
            }
        });


        // A branch pick clears only the assignee and loads the assignee emails for the branch id.
        txt_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView txtName = (TextView) view.findViewById(R.id.txtName);

                selectedBranch=txtName.getText().toString();
                selectedBranchID=String.valueOf(txtName.getTag());

                keyValueAssignee = new HashMap<>();

                txtAssignee.setText("");
                personListName = new ArrayList<>();
                selectedPersonName="";
                selectedPersonId="";

                getStateCitiesBranchAndProduct(TYPES.PERSON, selectedBranchID);
            }
        });


        multiSpinnerProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });







        // Submit reads the assignee text first, because validate() checks selectedPersonId, and
        // only a passing validate() sends the request.
        btnAddlead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPersonId=txtAssignee.getText().toString();
                if (validate()) {
                    sendAddLeadRequest();
                }
            }
        });

        txtAssignee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only after a PERSON fetch has filled the map; with no entries a
                // tap does nothing.
                if (keyValueAssignee.size() > 0) {
                    new ClousureAlertdialog(getActivity(), keyValueAssignee, "Assignee E-Mail", new IsCustomerDialog.ICustAlertClickListener() {
                        @Override
                        public void onClick(boolean isCheck, String[] arrData, AlertDialog alertDialog) {
                            alertDialog.dismiss();
                            // The first element of arrData is shown as the assignee and becomes
                            // selectedPersonId on the next submit.
                            txtAssignee.setText(arrData[0]);


                        }

                        @Override
                        public void onCancelClick(AlertDialog alertDialog) {

                        }
                    }).show();
                }
            }
        });

        // Checking shows the assignee section; states are fetched only the first time, when the
        // map is still empty, and later toggles reuse the loaded states.
        chkShowAssignee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llAssignee.setVisibility(View.VISIBLE);
                    if (keyValueState == null || keyValueState.size() == 0) {
                        getStateCitiesBranchAndProduct(TYPES.STATE, "");
                    }
                } else {
                    llAssignee.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Copies form values into fields and shows the first failing rule; true only when every check
     * passes and the my* ids are chosen for the request.
     */
    public boolean validate() {
        try {
            cus_name = et_fname.getText().toString().trim();
            cus_mobile = et_mobileno.getText().toString().trim();
            cus_email = et_eemail.getText().toString().trim();
            cus_lname = et_lname.getText().toString().trim();
            // Reset on every call so a cleared loan, remark, Aadhar or PAN field goes back to "0"
            // or "NA" instead of keeping an earlier value.
            loanAmount="0";
            remarks="NA";
            aadharNumber="NA";
            panNumber="NA";
            String loan =etLoanAmount.getText().toString().trim();
            String aadhar =et_aadhaar_number.getText().toString().trim();
            String panNo =et_pan_number.getText().toString().trim();
            String remark =etRemarks.getText().toString().trim();
            // Aadhar and PAN are format-checked first, only when filled in, before any
            // required-field check runs.
            if (!aadhar.isEmpty()) {
                aadharNumber = aadhar;
                if (!validateAadharNumber(aadharNumber)) {
                    showAlert("Invalid Aadhar Number.", "");
                    return false;
                }
            }

            if (!panNo.isEmpty()) {
                panNumber = panNo;
                // PAN must be five upper-case letters, four digits and one upper-case letter;
                // "ABCDE1234F" passes, "ABCD1234F" fails.
                if (!Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}").matcher(panNumber).matches()) {
                    showAlert("Invalid Pan Number.", "");
                    return false;
                }
            }
            if (!loan.isEmpty()) {
                loanAmount = loan;
            }
            if (!remark.isEmpty()) {
                remarks = remark;
            }

            if (loan.length() != 0) {
                loanAmount = loan;
            }

            // A blank or "na" email is replaced by a fixed placeholder address before the email
            // regex runs, so email is effectively optional.
            if (cus_email.equals("") || cus_email.trim().equalsIgnoreCase("na")) {
                cus_email = "abc@test.com";
            }
            // At least one of Aadhar or PAN is required; after that the checks stop at the first
            // failure in the order name, last name, mobile, product, email format, mobile format.
            if (aadhar.equals("") && panNo.equals("")) {
                if (aadhar.equals("")) {
                    showAlert("Please enter Aadhar Number Or PAN Number.", "");
                }
            } else if (cus_name.equals("")) {

                showAlert("Please enter Name.", "");

            } else if (cus_lname.equals("")) {
                showAlert("Please enter Last name.", "");

            } else if (cus_mobile.equals("")) {
                showAlert("Please enter Mobile Number.", "");
            } else if (selectedpromId.isEmpty()) {
                showAlert("Please select product.", "");
            } else if (!isEditTextContainEmail(cus_email)) {
                showAlert("Please enter valid Email ID.", "");

            } else if (!validateMobileNumber(cus_mobile)) {
                showAlert("Please enter valid Mobile Number.", "");

            } else {
                // Without the assignee section, no location is sent ("NA" for state, city and
                // branch) and the lead goes to the logged-in employee email from the arguments.
                if (!chkShowAssignee.isChecked()) {
                    myStateID = "NA";
                    myCityID = "NA";
                    myBranchID = "NA";
                    myPersonID = emailID;
                    return true;
                } else {
                    // With the section shown, each level must be picked and the assignee chosen.
                    if (selectedState.trim().isEmpty()) {
                        showAlert("Please select state.", "");
                    } else if (selectedCity.trim().isEmpty()) {
                        showAlert("Please select city.", "");
                    } else if (selectedBranch.trim().isEmpty()) {
                        showAlert("Please select branch.", "");
                    } else if (selectedPersonId.trim().isEmpty()) {
                        showAlert("Please select assignee.", "");
                    } else if (!selectedState.equals(txt_state.getText().toString())) {
                        showAlert("Please select proper state.", "");
                    } else if (!selectedCity.equals(txt_city.getText().toString())) {
                        showAlert("Please select proper city.", "");
                    } else if (!selectedBranch.equals(txt_branch.getText().toString())) {
                        showAlert("Please select proper branch.", "");
                    } else {
                        myStateID = selectedStateId;
                        myCityID = selectedCityId;
                        myBranchID = selectedBranchID;
                        myPersonID = selectedPersonId;
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A number passes only if it is exactly twelve digits and VerhoeffAlgorithm.validateVerhoeff
     * also accepts it; the digit check runs first, so non-digits never reach the second call.
     */
    public static boolean validateAadharNumber(String aadharNumber) {
        Pattern aadharPattern = Pattern.compile("\\d{12}");
        boolean isValidAadhar = aadharPattern.matcher(aadharNumber).matches();
        if (isValidAadhar) {
            isValidAadhar = VerhoeffAlgorithm.validateVerhoeff(aadharNumber);
        }
        return isValidAadhar;
    }

    /**
     * Only length and prefix are checked: twelve characters starting "91" pass, and any ten
     * characters pass; "919876543210" and "9876543210" are accepted, an eleven-character value is
     * not.
     */
    public boolean validateMobileNumber(String number) {
        if (number.length() == 12) {
            if (number.startsWith("91")) {
                return true;
            } else {
                return false;
            }
        } else if (number.length() == 10) {
            return true;
        }
        return false;
    }

    /**
     * Whole-string match against the email pattern; any exception yields false.
     */
    public static boolean isEditTextContainEmail(String email) {
        try {
            String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }






    /**
     * Builds and posts the lead on a background thread from the fields set by validate(), and
     * reports the outcome through showAlert.
     */
    public void sendAddLeadRequest() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread, so the progress dialog appears before the
                // network call starts.
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Two keys per request: oldKey encrypts only the employee code sent as custId,
                    // and the key from empCode, mobileNo and CURRENT_DATE_TIME encrypts every
                    // other field and decrypts the access token and the replies.
                    aesCrypt = new AESCrypt(oldKey);
                    String encEmpcode = aesCrypt.encryptAndReplaceWithTilt(myEmpCode);
                    String newSwapKey = IDBIKeyEncryption.makeSwapId(empCode,mobileNo, IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt = new AESCrypt(newSwapKey);
                    String encClientId = aesCrypt.encryptAndReplaceWithTilt("obst");

                    String newAT = aesCrypt.decrypt(at);

                    RequestBuilder rb = new RequestBuilder();
                    rb.addData("custId", encEmpcode);
                    rb.addData("clientId", encClientId);

                    // Shared encrypted "0" and "NA" values fill the fields this screen has no
                    // input for, such as address, pin, extra phones and period.
                    String enczero = aesCrypt.encryptAndReplaceWithTilt("0");
                    String encNa = aesCrypt.encryptAndReplaceWithTilt("NA");
                    String leadCustId=  aesCrypt.encryptAndReplaceWithTilt(bankCustId);
                    String isNewLead=  aesCrypt.encryptAndReplaceWithTilt(isNewCustomer);
                    // Empty Aadhar or PAN values become "NA" so a literal "NA" is encrypted rather
                    // than an empty string.
                    if(aadharNumber.equalsIgnoreCase("")){
                        aadharNumber="NA";
                    }
                    if(panNumber.equalsIgnoreCase("")){
                        panNumber="NA";
                    }

                    rb.addData("isNewCustomer", isNewLead);
                    rb.addData("prgId", aesCrypt.encryptAndReplaceWithTilt(selectedpromId));
                    rb.addData("invstAmtEstmtd", aesCrypt.encryptAndReplaceWithTilt(loanAmount));
                    rb.addData("aadhaar", aesCrypt.encryptAndReplaceWithTilt(aadharNumber));
                    rb.addData("obstPan", aesCrypt.encryptAndReplaceWithTilt(panNumber));
                    rb.addData("periodNumEstmtd", enczero);
                    rb.addData("periodUnitEstmtd", enczero);
                    rb.addData("remarks", aesCrypt.encryptAndReplaceWithTilt(remarks));
                    rb.addData("sourceBycode", aesCrypt.encryptAndReplaceWithTilt("others"));
                    rb.addData("campaignId", enczero);
                    rb.addData("leadCustId", leadCustId);
                    // Name sent as first and last joined by one space; for a prefilled single-word
                    // name the last name is a space, giving two spaces.
                    rb.addData("custName", aesCrypt.encryptAndReplaceWithTilt(cus_name+" "+cus_lname));
                    rb.addData("address1", encNa);
                    rb.addData("address2", encNa);
                    rb.addData("pin", enczero);
                    rb.addData("emailId", aesCrypt.encryptAndReplaceWithTilt(cus_email));
                    // The same encrypted mobile number goes in both telcell and mobileNo.
                    rb.addData("telcell", aesCrypt.encryptAndReplaceWithTilt(cus_mobile));
                    rb.addData("phone1", enczero);
                    rb.addData("phone2", enczero);
                    rb.addData("mobileNo", aesCrypt.encryptAndReplaceWithTilt(cus_mobile));
                    rb.addData("appointDt", encNa);
                    rb.addData("empEmailId", aesCrypt.encryptAndReplaceWithTilt(emailID));
                    rb.addData("citycode", aesCrypt.encryptAndReplaceWithTilt(myCityID));
                    rb.addData("stateCode", aesCrypt.encryptAndReplaceWithTilt(myStateID));
                    rb.addData("takerEmailId", aesCrypt.encryptAndReplaceWithTilt(myPersonID));
                    rb.addData("takerSolId", aesCrypt.encryptAndReplaceWithTilt(myBranchID));
                    rb.addData("centerCode", aesCrypt.encryptAndReplaceWithTilt("2"));

                    String url = "https://service.example/iBusV1/service/obstlead/addlead/?access_token=" + newAT;
                    // The network manager's reply must be JSON with an "error" string; anything
                    // else throws and lands in the catch below.
                    String result = idbiNetworkManager.sendPostRequest(url, rb.getPlainRequest());
                    JSONObject jsonObject = new JSONObject(result);
                    String decrError = jsonObject.getString("error");
                    // "failure" and "Session TimeOut." arrive unencrypted and show the raw
                    // "message"; the timeout alert carries "401" so its OK button restarts at
                    // HomeActivity.
                    if (decrError.equals("failure")) {
                        String encrMsg = jsonObject.getString("message");

                        showAlert(encrMsg, "");
                    } else if (decrError.equals("Session TimeOut.")) {
                        String encrMsg = jsonObject.getString("message");

                        showAlert(encrMsg, "401");
                    } else if (decrError.isEmpty()|| decrError.equalsIgnoreCase("null")) {

                        showAlert("Lead not added", "");
                    } else{
                        // Any other error text is encrypted: a decrypted value other than "na" is
                        // the error to show, while "na" means success and the decrypted message is
                        // shown with "gotohome", whose OK pops this fragment.
                        String decrMsg = aesCrypt.decrypt(decrError);
                        if (!decrMsg.equalsIgnoreCase("na")){
                            showAlert(decrMsg, "");
                            return false;
                        }else {
                            String encrMsg = jsonObject.getString("message");
                            String decrMsg1 = aesCrypt.decrypt(encrMsg);

                            showAlert(decrMsg1, "gotohome");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlert("Lead not added", "");
                }
                // The Boolean is not used by onPostExecute, which only closes the progress dialog,
                // so outcomes reach the user solely through the alerts above.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * One task for all lookups: spinnerType picks the endpoint and the map to fill, and Id is the
     * parent id for CITY, BRANCH and PERSON, unused for PRODUCT and STATE.
     */
    public void getStateCitiesBranchAndProduct(final TYPES spinnerType, final String Id) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Same two-key setup as the lead request: custId under oldKey, all other
                    // fields and replies under the key from empCode and mobileNo.
                    aesCrypt = new AESCrypt(oldKey);
                    String encEmpcode = aesCrypt.encryptAndReplaceWithTilt(myEmpCode);
                    String newSwapKey = IDBIKeyEncryption.makeSwapId(empCode,mobileNo, IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt = new AESCrypt(newSwapKey);
                    String encClientId = aesCrypt.encryptAndReplaceWithTilt("obst");

                    String newAT = aesCrypt.decrypt(at);

                    RequestBuilder rb = new RequestBuilder();
                    rb.addData("custId", encEmpcode);
                    rb.addData("clientId", encClientId);

                    // Every branch treats a reply starting with "[" as a JSON array of encrypted
                    // records and anything else as an error object, handled as in the lead request
                    // but always returning false.
                    if (spinnerType == TYPES.PRODUCT) {
                        String url = "https://service.example/iBusV1/service/leadpgmlist/pgmlistV2/?access_token=" + newAT;
                        String getProductData = idbiNetworkManager.sendPostRequest(url, rb.getPlainRequest());

                        if (getProductData.startsWith("[")) {
                            JSONArray jArray = new JSONArray(getProductData);
                            // A new list replaces any earlier products; prodType is decrypted but
                            // not stored.
                            keyPairProductList = new ArrayList<>();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                String prgId = aesCrypt.decrypt(jsonObject.getString("prgId"));
                                String prgName = aesCrypt.decrypt(jsonObject.getString("prgName"));
                                String prodType = aesCrypt.decrypt(jsonObject.getString("prodType"));
                                KeyPairBoolData productData = new KeyPairBoolData();
                                productData.setId(prgId);
                                productData.setName(prgName);
                                productData.setSelected(false);
                                keyPairProductList.add(productData);
                            }

                        } else {

                            JSONObject jsonObject = new JSONObject(getProductData);
                            String decrError = jsonObject.getString("error");

                            if (decrError.equals("failure")) {

                                String decrMsg = jsonObject.getString("message");

                                showAlert(decrMsg, "");
                                return false;
                            } else if (decrError.equals("Session TimeOut.")) {
                                String decrMsg = jsonObject.getString("message");
                                showAlert(decrMsg, "401");
                                return false;
                            } else {

                                String decrError1 = aesCrypt.decrypt(decrError);
                                showAlert(decrError1, "");
                                return false;
                            }
                        }
                    }


                    else if (spinnerType == TYPES.STATE) {
                        String url = "https://service.example/iBusV1/service/LMSTData/getStatesV2/?access_token=" + newAT;
                        String response = idbiNetworkManager.sendPostRequest(url, rb.getPlainRequest());

                        if (response.startsWith("[")) {
                            JSONArray jArray = new JSONArray(response);
                            // States get a fresh map, so a repeat fetch does not keep old states.
                            keyValueState = new HashMap<>();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                String refDesc = aesCrypt.decrypt(jsonObject.getString("refdesc"));
                                String refCode = aesCrypt.decrypt(jsonObject.getString("refCode"));
                                keyValueState.put(refCode, refDesc);
                            }


                        } else {
                            JSONObject jsonObject = new JSONObject(response);
                            String decrError = jsonObject.getString("error");

                            if (decrError.equals("failure")) {

                                String decrMsg = jsonObject.getString("message");
                                showAlert(decrMsg, "");
                                return false;
                            } else if (decrError.equals("Session TimeOut.")) {
                                String decrMsg = jsonObject.getString("message");
                                showAlert(decrMsg, "401");
                                return false;
                            } else {
                                String decrError1 = aesCrypt.decrypt(decrError);
                                showAlert(decrError1, "");
                                return false;
                            }
                        }
                    } else if (spinnerType == TYPES.CITY) {
                        // The state id goes encrypted under "message"; results are added to the
                        // map the state listener just reset.
                        rb.addData("message", aesCrypt.encryptAndReplaceWithTilt(Id));
                        String url = "https://service.example/iBusV1/service/LMSTData/getCitiesV2/?access_token=" + newAT;
                        String response = idbiNetworkManager.sendPostRequest(url, rb.getPlainRequest());

                        if (response.startsWith("[")) {
                            JSONArray jArray = new JSONArray(response);
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject jsonObject = jArray.getJSONObject(i);
                                String refDesc = aesCrypt.decrypt(jsonObject.getString("refdesc"));
                                String refCode = aesCrypt.decrypt(jsonObject.getString("refCode"));

                                // Keyed by id, so a repeated code in the reply overwrites the
                                // earlier entry and appears once.
                                keyValueCity.put(refCode, refDesc);

                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(response);
                            String decrError = jsonObject.getString("error");

                            if (decrError.equals("failure")) {

                                String decrMsg = jsonObject.getString("message");
                                showAlert(decrMsg, "");
                                return false;
                            } else if (decrError.equals("Session TimeOut.")) {
                                String decrMsg = jsonObject.getString("message");
                                showAlert(decrMsg, "401");
                                return false;
                            } else {
                                String decrError1 = aesCrypt.decrypt(decrError);
                                showAlert(decrError1, "");
                                return false;
                            }
                        }
                    } else if (spinnerType == TYPES.BRANCH) {
                        rb.addData("message", aesCrypt.encryptAndReplaceWithTilt(Id));
                        String url = "https://service.example/iBusV1/service/LMSTData/getBranchesV2/?access_token=" + newAT;
                        String response = idbiNetworkManager.sendPostRequest(url, rb.getPlainRequest());
                        if (response.startsWith("[")) {
                            JSONArray jArray = new JSONArray(response);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);

                                String solId = aesCrypt.decrypt(jsonObject.getString("solId"));
                                String solDesc = aesCrypt.decrypt(jsonObject.getString("solDesc"));

                                // Branch entries are keyed by the decrypted solId and shown by
                                // solDesc.
                                keyValueBranch.put(solId, solDesc);

                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(response);
                            String decrError = jsonObject.getString("error");

                            if (decrError.equals("failure")) {

                                String decrMsg = jsonObject.getString("message");
                                showAlert(decrMsg, "");
                                return false;
                            } else if (decrError.equals("Session TimeOut.")) {
                                String decrMsg = jsonObject.getString("message");
                                showAlert(decrMsg, "401");
                                return false;
                            } else {
                                String decrError1 = aesCrypt.decrypt(decrError);
                                showAlert(decrError1, "");
                                return false;
                            }
                        }
                    }


                    // Assignees are requested by branch id sent under "sol".
                    if (spinnerType == TYPES.PERSON) {
                        rb.addData("sol", aesCrypt.encryptAndReplaceWithTilt(Id));


                        String url = "https://service.example/iBusV1/service/hrms/mailidV2/?access_token=" + newAT;
                        String response = idbiNetworkManager.sendPostRequest(url, rb.getPlainRequest());

                        if (response.startsWith("[")) {
                            JSONArray jArray = new JSONArray(response);
                            initializePersonList();
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject jsonObject = jArray.getJSONObject(i);
                                String emailId = aesCrypt.decrypt(jsonObject.getString("emailId"));
                                // Email is both key and value, so the dialog shows and returns the
                                // email itself, and duplicate emails collapse into one entry.
                                keyValueAssignee.put(emailId, emailId);
                            }


                        } else {
                            JSONObject jsonObject = new JSONObject(response);
                            String decrError = jsonObject.getString("error");

                            if (decrError.equals("failure")) {

                                String decrMsg = jsonObject.getString("message");
                                showAlert(decrMsg, "");
                                return false;
                            } else if (decrError.equals("Session TimeOut.")) {
                                String decrMsg = jsonObject.getString("message");
                                showAlert(decrMsg, "401");
                                return false;
                            } else {
                                String decrError1 = aesCrypt.decrypt(decrError);
                                showAlert(decrError1, "");
                                return false;
                            }
                        }
                    }


                } catch (Exception e) {
                    // A failed lookup is shown and returns false, so onPostExecute leaves the
                    // picker disabled.
                    e.printStackTrace();
                    showAlert("Error while fetching data.", "");
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
                if (aBoolean) {
                    if (spinnerType == TYPES.STATE) {

                        // The picker is enabled only when data arrived, but the adapter is set
                        // even for an empty map.
                        if (keyValueState.size() > 0) {
                            txt_state.setEnabled(true);
                        }

                        AutoCompleteCustomAdapter adapter = new AutoCompleteCustomAdapter(getActivity(), keyValueState);
                        // Threshold 0 lets the dropdown open without any typed characters.
                        txt_state.setThreshold(0);
                        txt_state.setAdapter(adapter);
                    } else if (spinnerType == TYPES.CITY) {

                        if (keyValueCity.size() > 0) {
                            txt_city.setEnabled(true);
                        }
                        AutoCompleteCustomAdapter adapter = new AutoCompleteCustomAdapter(getActivity(), keyValueCity);
                        txt_city.setThreshold(0);
                        txt_city.setAdapter(adapter);
                    } else if (spinnerType == TYPES.BRANCH) {

                        if (keyValueBranch.size() > 0) {
                            txt_branch.setEnabled(true);
                        }
                        AutoCompleteCustomAdapter adapter = new AutoCompleteCustomAdapter(getActivity(), keyValueBranch);
                        txt_branch.setThreshold(0);
                        txt_branch.setAdapter(adapter);
                    } else if (spinnerType == TYPES.PERSON) {

                        // The assignee field needs no adapter; its click handler reads
                        // keyValueAssignee directly.
                        txtAssignee.setEnabled(true);
                    }  else if (spinnerType == TYPES.PRODUCT) {

                        multiSpinnerProduct.setEnabled(true);
                        // -1 is passed as the initial selection position; the listener rebuilds
                        // selectedpromId on every change.
                        multiSpinnerProduct.setItems(keyPairProductList, -1, new SpinnerListener() {
                            @Override
                            public void onItemsSelected(List<KeyPairBoolData> items) {
                                // Selected product ids joined with "~"
                                StringBuilder stringBuilder = new StringBuilder();
                                // Ids of selected items in list order, "~" placed between them:
                                // selecting ids "12" and "15" gives "12~15", selecting none gives
                                // "", which fails the product check in validate().
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).isSelected()) {
                                        if (stringBuilder.toString().equals("")) {
                                            stringBuilder.append(items.get(i).getId());
                                        }else {
                                            stringBuilder.append("~"+items.get(i).getId());
                                        }

                                    }
                                }
                                selectedpromId = stringBuilder.toString();
                            }
                        });

                    }

                }
            }
        }.execute();
    }

   /**
    * Replaces both person lists with empty ones before a new assignee list is read.
    */
   public void initializePersonList(){
        personListName=new ArrayList<>();
        personListId=new ArrayList<>();
    }




    /**
     * Shows a one-button alert from any thread; value "gotohome" pops the back stack on OK, "401"
     * opens HomeActivity and finishes this activity, and any other value only closes the alert.
     */
    public void showAlert(final String message, final String value) {

        // Posted to the UI thread because the AsyncTasks call this from doInBackground, where
        // dialogs cannot be shown; a screen already left shows nothing.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAlert myAlert = new MyAlert(getActivity(), true,  false, new AlertClickListener() {
                    @Override
                    public void positiveButtonClick(Dialog dialog, boolean isCheck) {
                        dialog.dismiss();
                        // popBackStackImmediate leaves this fragment right away, returning to the
                        // previous screen after a successful add.
                        if (value.equalsIgnoreCase("gotohome")) {
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }

                        // A session timeout starts HomeActivity and finishes the current activity
                        // so the user must begin a fresh session.
                        if (value.equalsIgnoreCase("401")) {
                            Intent loginIntent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(loginIntent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void negativeButtonClick(Dialog dialog) {


                    }
                });

                myAlert.setPrimaryText(message);
                myAlert.setPositiveButtonText("OK");
                myAlert.show();

            }
        });
    }

}
