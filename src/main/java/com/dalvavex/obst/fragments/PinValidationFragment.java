/*
 * Takes a 4-character PIN entered twice and, once both entries match, creates the user on the
 * server from a background task. It reads the same mobileno, empCode and myEmpCode arguments that
 * OTPFragment passes on. The customer id is encrypted with the key built from the UtilityBO dummy
 * strings; the other fields, and the reply, use the key built from empCode and mobileNo. On
 * success it stores a login flag and the three identifiers in private SharedPreferences and opens
 * LoginSuccessfulFragment with the same arguments. Every other outcome is shown through showAlert.
 */
package com.dalvavex.obst.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.dalvavex.obst.utilities.IDBIKeyEncryption;
import com.dalvavex.obst.utilities.MyFonts;
import com.idbibank.obst.R;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

public class PinValidationFragment extends Fragment {
    View view;
    TextView txtNote;
    AppCompatCheckBox chkShowPin;
    Button btnSubmit;
    GridPasswordView etPin1, etPin2;
    IDBINetworkManager idbiNetworkManager;
    /**
     * These hold the encrypted request values. createUser overwrites them on each submit.
     */
    String oldKey, newKey, encryptedOtpFlag;
    String encryptedEmpCode, encryptedPin, encryptedUserName, encryptedClientId;
    String mobileNo, empCode, myEmpCode;
    MyProgressDialog myProgressDialog;
    SharedPreferences sharedpreferences;
    AESCrypt aesCrypt;

    /**
     * The incoming arguments are kept so they can be passed on unchanged to
     * LoginSuccessfulFragment.
     */
    Bundle bundle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_pin_validation, container, false);
        init();
        // init must run first, because setListener attaches to the views that init looks up.
        setListener();
        return view;
    }

    public void init() {
        TextView txtPinValidation = view.findViewById(R.id.txtPinValidation);
        etPin1 = view.findViewById(R.id.etPin1);
        etPin2 = view.findViewById(R.id.etPin2);

        txtPinValidation.setTypeface(MyFonts.getInstance().getRegularFont());
        etPin1.requestFocus();
        etPin2.requestFocus();


        chkShowPin = view.findViewById(R.id.chkShowPin);
        chkShowPin.setTypeface(MyFonts.getInstance().getRegularFont());


        txtNote = view.findViewById(R.id.txtNote);
        txtNote.setTypeface(MyFonts.getInstance().getRegularFont());

        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(MyFonts.getInstance().getRegularFont());

        // getArguments() is used with no null check, so this fragment needs the bundle that
        // OTPFragment passes along.
        mobileNo = getArguments().getString("mobileno");
        empCode = getArguments().getString("empCode");
        myEmpCode = getArguments().getString("myEmpCode");
        bundle = getArguments();

        // The default key is built the same way as in OTPFragment, so the customer id is encrypted
        // the same way on both screens.
        oldKey = IDBIKeyEncryption.makeSwapId(new UtilityBO().getDummyString(), new UtilityBO().getDummyStringReverse(), IDBIConstants.CURRENT_DATE_TIME);
        idbiNetworkManager = new IDBINetworkManager(getActivity());
        myProgressDialog = new MyProgressDialog(getActivity());

        // Preferences are opened here, on the UI thread, because the background task in createUser
        // writes to this instance.
        sharedpreferences = getActivity().getSharedPreferences("SHAREDPREFERENCES", Context.MODE_PRIVATE);
    }

    public void setListener() {

        // Shows or hides both PIN fields together, so they always match the checkbox.
        chkShowPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPin1.setPasswordVisibility(true);
                    etPin2.setPasswordVisibility(true);
                } else {
                    etPin1.setPasswordVisibility(false);
                    etPin2.setPasswordVisibility(false);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin1 = etPin1.getPassWord();
                String pin2 = etPin2.getPassWord();

                // Matching is checked first, and a mismatch clears both fields. Once the entries
                // match, a length other than 4 only shows an alert and keeps what was typed.
                if (!pin1.equals(pin2)) {
                    etPin1.setPassword("");
                    etPin2.setPassword("");
                    showAlert("Both Pins should be same.");
                } else if (pin1.length() != 4) {
                    showAlert("Enter 4 digit numeric PIN");
                } else if (pin2.length() != 4) {
                    showAlert("Enter 4 digit numeric PIN");
                } else {
                    // The request is sent only when both entries are equal and 4 characters long.
                    createUser(pin1);
                }
            }
        });
    }

    /**
     * Posts the customer id, client id, username, PIN and an OTP flag to the create-user endpoint.
     * On success it persists the login state and opens the success screen.
     */
    public void createUser(final String pin) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                myProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isValid = false;
                // The per-user key is derived from the same empCode and mobileNo that OTPFragment
                // used, so the server sees one consistent key for this user.
                newKey = IDBIKeyEncryption.makeSwapId(empCode, mobileNo, IDBIConstants.CURRENT_DATE_TIME);
                try {
                    // The customer id is encrypted with the default key, the other fields with the user key
                    aesCrypt = new AESCrypt(oldKey);
                    encryptedEmpCode = aesCrypt.encryptAndReplaceWithTilt(myEmpCode);

                    aesCrypt = new AESCrypt(newKey);
                    encryptedClientId = aesCrypt.encryptAndReplaceWithTilt("YOUR_CLIENT_ID");
                    // The mobile number is sent as the username, and the OTP flag is always "Y".
                    encryptedUserName = aesCrypt.encryptAndReplaceWithTilt(mobileNo);
                    encryptedPin = aesCrypt.encryptAndReplaceWithTilt(pin);
                    encryptedOtpFlag = aesCrypt.encryptAndReplaceWithTilt("Y");


                    RequestBuilder requestBuilder = new RequestBuilder();
                    requestBuilder.addData("custId", encryptedEmpCode);
                    requestBuilder.addData("clientId", encryptedClientId);
                    requestBuilder.addData("username", encryptedUserName);
                    requestBuilder.addData("pin", encryptedPin);
                    requestBuilder.addData("otpFlg", encryptedOtpFlag);

                    String response = idbiNetworkManager.sendPostRequest("https://api.bank.example/iBusV1/obstreg/createuser/", requestBuilder.getPlainRequest());


                    JSONObject jsonObject = new JSONObject(response);

                    // A plain "failure" or "accesstoken" marker means the message is shown as it
                    // stands. Anything else is an encrypted status, decrypted with the per-user
                    // key.
                    String statusResponse = jsonObject.getString("error");
                    if (statusResponse.equals("failure")) {
                        String message = jsonObject.getString("message");
                        showAlert(message);
                    } else if (statusResponse.equals("accesstoken")) {
                        String message = jsonObject.getString("message");
                        showAlert(message);
                    } else {
                        String decryptStatusResponse = aesCrypt.decrypt(statusResponse);
                        // Only a decrypted status of "na" counts as success. The message is
                        // decrypted, but its text does not affect the outcome.
                        if (decryptStatusResponse.equalsIgnoreCase("na")) {
                            String encrypted_message = jsonObject.getString("message");
                            aesCrypt.decrypt(encrypted_message);
                            // Each value is written by its own edit and commit, and these run
                            // synchronously on this background thread. If an exception is thrown
                            // partway, the earlier values stay written.
                            sharedpreferences.edit().putString("loggedin", "yes").commit();
                            sharedpreferences.edit().putString("pqzj", empCode).commit();
                            sharedpreferences.edit().putString("kdsm", myEmpCode).commit();
                            sharedpreferences.edit().putString("iuerg", mobileNo).commit();
                            isValid = true;
                        } else {
                            showAlert(decryptStatusResponse);

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any network, JSON or decryption error ends here and leaves isValid false, so
                    // no navigation happens.
                    showAlert("Error while creating user.");
                }
                return isValid;
            }

            @Override
            protected void onPostExecute(Boolean isValid) {
                super.onPostExecute(isValid);
                myProgressDialog.dismiss();
                // This runs on the UI thread. Navigation is skipped if the fragment has lost its
                // activity, and a failed attempt leaves the entered PINs in place.
                if (isValid && getActivity() != null) {
                    new FragmentControlManager((HomeActivity) getActivity()).openFragment(new LoginSuccessfulFragment(), bundle, "loginsucess Fragment");

                }
            }
        }.execute();
    }

    /**
     * This can be called from the background task because it posts the dialog to the UI thread. It
     * returns silently once the fragment is detached, and here OK only closes the dialog.
     */
    public void showAlert(final String message) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAlert myAlert = new MyAlert(getActivity(), true, false, new AlertClickListener() {
                    @Override
                    public void positiveButtonClick(Dialog dialog, boolean isCheck) {
                        dialog.dismiss();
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
