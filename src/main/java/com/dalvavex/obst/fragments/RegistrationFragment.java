/*
 * Shows the registration screen, checks the employee code and mobile number when Register is
 * tapped, and asks the server for an OTP on a background task. The click handler stores a
 * date-time in IDBIConstants, and both keys that register derives read that value, so it must be
 * set before register runs. The employee code and mobile number are encrypted with a key built
 * from UtilityBO strings. The client credentials are encrypted with a key built from the
 * digit-only code and the mobile number. Every reply ends in showAlert, which opens OTPFragment
 * only for the "success" tag.
 */
package com.dalvavex.obst.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvavex.obst.A_OBST_Main.IDBIConstants;
import com.dalvavex.obst.A_OBST_Main.IDBINetworkManager;
import com.dalvavex.obst.RequestBuilder.RequestBuilder;
import com.dalvavex.obst.activities.HomeActivity;
import com.dalvavex.obst.alertmanager.AlertClickListener;
import com.dalvavex.obst.alertmanager.MyAlert;
import com.dalvavex.obst.businessobject.UtilityBO;
import com.dalvavex.obst.dialogs.MyProgressDialog;
import com.dalvavex.obst.managers.FragmentControlManager;
import com.dalvavex.obst.utilities.AESCrypt;
import com.dalvavex.obst.utilities.DateTime;
import com.dalvavex.obst.utilities.IDBIKeyEncryption;
import com.dalvavex.obst.utilities.MyFonts;
import com.idbibank.obst.R;

import org.json.JSONObject;

/**
 * Fields carry values between the click handler, the background task and the alert callback.
 */
public class RegistrationFragment extends Fragment {
    View view;
    EditText etMobileNumber, etEmpCode;
    Button btnRegister;
    TextView tvMobCode;
    IDBINetworkManager idbiNetworkManager;
    /**
     * mobileNo, empCode and myEmpCode are set on the UI thread in the click handler and read later
     * by the OTP bundle. The keys and encrypted values are written only inside doInBackground.
     */
    String mobileNo, newKey, empCode, myEmpCode, encryptedEmpCode, encryptedMobileNo, encryptedClientId, encryptedClientSecret, oldKey;
    MyProgressDialog myProgressDialog;
    AESCrypt aesCrypt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_registration, container, false);
        // init must run before setListeners and before tvMobCode is used, because it fills the
        // view fields both of them read.
        init();
        setListeners();
        // The SIM lookup still queries TelephonyManager, but the next line replaces its text, so
        // the prefix field shows 91.
        tvMobCode.setText(GetCountryZipCode());
        tvMobCode.setText("91");
        return view;
    }

    public void init(){
        TextView tvRegistration= (TextView)view.findViewById(R.id.txtRegistration);
        tvRegistration.setTypeface(MyFonts.getInstance().getRegularFont());

        tvMobCode= (TextView) view.findViewById(R.id.tvMobCode);
        tvMobCode.setTypeface(MyFonts.getInstance().getRegularFont());

        etMobileNumber=(EditText)view.findViewById(R.id.etMobileNumber);
        etMobileNumber.setTypeface(MyFonts.getInstance().getRegularFont());

        btnRegister=(Button)view.findViewById(R.id.btnRegister);
        btnRegister.setTypeface(MyFonts.getInstance().getRegularFont());

        etEmpCode= (EditText) view.findViewById(R.id.etEmpCode);
        etEmpCode.setTypeface(MyFonts.getInstance().getRegularFont());
        // AllCaps upper-cases typed letters, so myEmpCode keeps uppercase letters while empCode
        // later keeps only digits.
        etEmpCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        myProgressDialog= new MyProgressDialog(getActivity());
        idbiNetworkManager= new IDBINetworkManager(getActivity());
    }

    public void setListeners(){
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time is re-stamped on every tap, so each request derives fresh keys from the
                // moment of the click.
                IDBIConstants.CURRENT_DATE_TIME = DateTime.getDateTime();

                // The prefix is joined to the typed number, so "91" plus "9876543210" gives
                // "919876543210".
                mobileNo = tvMobCode.getText().toString()+etMobileNumber.getText().toString();
                myEmpCode = etEmpCode.getText().toString();

                // For example, "AB1234" becomes "1234". Input with no digits becomes empty and
                // fails the first check.
                empCode=getNumber(myEmpCode);

                if(empCode.equals("")){
                    showAlert("Enter registered employee code.","");
                }else if(etMobileNumber.getText().toString().equals("")){
                    showAlert("Enter registered mobile number.","");
                }else if(etMobileNumber.getText().toString().length()<10){
                    showAlert("Enter proper registered mobile number.","");
                }else {
                    register(mobileNo,empCode);
                }
            }
        });
    }

    // Strips everything except digits, '-' and '?'
    public String getNumber(String s) {

        // The character class keeps '-', '?' and digits, and '+' removes each run of other
        // characters at once. For example, "E-12?x3" becomes "-12?3".
        return s.replaceAll("[^-?0-9]+", "");
    }

    public void register(final String mobileNo, final String empCode){

        // onPreExecute and onPostExecute run on the UI thread around the blocking work in
        // doInBackground, so the progress dialog covers the whole request.
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                myProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {

                try {

                    // User data is encrypted with the shared key, client credentials with the user-derived key
                    oldKey = IDBIKeyEncryption.makeSwapId(new UtilityBO().getDummyString(), new UtilityBO().getDummyStringReverse(), IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt=new AESCrypt(oldKey);
                    // The raw upper-cased code is encrypted here, not the digit-only empCode.
                    encryptedEmpCode=aesCrypt.encryptAndReplaceWithTilt(myEmpCode);
                    encryptedMobileNo=aesCrypt.encryptAndReplaceWithTilt(mobileNo);

                    // This key uses the same stored date-time as oldKey. The aesCrypt built from
                    // it is still in use below to decrypt the reply.
                    newKey=IDBIKeyEncryption.makeSwapId(empCode, mobileNo, IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt=new AESCrypt(newKey);
                    encryptedClientId=aesCrypt.encryptAndReplaceWithTilt("CLIENT_ID_PLACEHOLDER");
                    encryptedClientSecret=aesCrypt.encryptAndReplaceWithTilt("CLIENT_SECRET_PLACEHOLDER");

                    RequestBuilder builder= new RequestBuilder();
                    builder.addData("custId",encryptedEmpCode);
                    builder.addData("mobileNo",encryptedMobileNo);
                    builder.addData("clientId",encryptedClientId);
                    builder.addData("clientSecret",encryptedClientSecret);

                    // This is a blocking POST on the worker thread; the body is the four encrypted
                    // fields from the builder.
                    String response=idbiNetworkManager.sendPostRequest("https://api.lender.example/iBusV1/obstreg/otp/",builder.getPlainRequest());

                    JSONObject jsonObject= new JSONObject(response);
                    // The literal values "failure" and "accesstoken" carry a plain message. Any
                    // other value is ciphertext under newKey. A missing "error" key throws, and
                    // the catch shows the generic alert.
                    String error=jsonObject.getString("error");
                    if(error.equals("failure")){
                        String msg=jsonObject.getString("message");
                        showAlert(msg,"");
                    }else if(error.equals("accesstoken")) {
                        String msg=jsonObject.getString("message");
                        showAlert(msg,"");
                    } else {
                        String msg=aesCrypt.decrypt(error);
                        // Decrypting to "na", in any case, is the only path that returns true and
                        // passes the "success" tag.
                        if(msg.equalsIgnoreCase("na")){
                            showAlert("OTP has been sent to your registered mobile number.","success");
                            return true;
                        }else{
                            showAlert(msg,"");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showAlert("Please check your Employee Code or Mobile Number.","");
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The dialog is dismissed whatever the result.
                myProgressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Upper-cases the SIM's ISO country code and scans CountryCodes entries split on commas. Each
     * entry's second part is compared with the ISO code, and the first part of the first match is
     * returned. An entry "91,IN" with SIM code "in" gives "91". With no match, the result is an
     * empty string.
     */
    String GetCountryZipCode() {
        String CountryZipCode = "";

        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = manager.getSimCountryIso().toUpperCase();
        String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            if (g[1].trim().equals(countryCode.trim())) {
                CountryZipCode = g[0];
                break;
            }
        }
        return CountryZipCode;
    }

    /**
     * Safe to call from doInBackground because it posts to the UI thread. It returns silently if
     * the fragment is no longer attached.
     */
    public void showAlert(final String msg,  final String value){
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAlert alert=new MyAlert(getActivity(), true, false, new AlertClickListener() {
                    @Override
                    public void positiveButtonClick(Dialog dialog, boolean isCheck) {
                        dialog.dismiss();
                        // Only the "success" tag navigates. The bundle reads the field values at
                        // the moment OK is pressed.
                        if(value.equalsIgnoreCase("success")) {
                            final Bundle bundle=new Bundle();
                            bundle.putString("mobileno",mobileNo);
                            bundle.putString("empCode",empCode);
                            bundle.putString("myEmpCode",myEmpCode);
                            // The cast requires the host activity to be a HomeActivity.
                            FragmentControlManager fragmentControlManager= new FragmentControlManager((HomeActivity)getActivity());
                            fragmentControlManager.openFragment(new OTPFragment(), bundle,"OTP Fragment");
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
