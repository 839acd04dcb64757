/*
 * Handles PIN login for a mobile number and employee codes passed in as fragment arguments. When
 * login is tapped, the current date-time goes into a shared static. A background task then
 * AES-encrypts the PIN and other credentials with keys derived from that timestamp, posts them,
 * and parses the JSON reply. On success it keeps the returned access token and starts
 * LeadsActivity with the arguments bundle. Failures show alerts posted to the UI thread, while a
 * lockout reply or the forgot-PIN link offers re-registration, which marks the user logged out and
 * opens RegistrationFragment.
 */
package com.dalvavex.obst.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.dalvavex.obst.activities.LeadsActivity;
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
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

public class Login extends Fragment {
    View view;

    Bundle bundle;

    TextView txtPinValidation;
    TextView txtMobileNumber;
    GridPasswordView etPin;
    AppCompatCheckBox chkShowPin;
    Button btnLogin;
    TextView tvForgotPin;

    /**
     * oldKey and newKey are rebuilt on every login request; afterwards aesCrypt holds the newKey
     * cipher, which is also used to decrypt the reply's error field.
     */
    String oldKey;
    String newKey;
    String mobileNo;
    String myEmpCode;
    String empCode;

    String encryptedEmpCode;
    String encryptedClientId;
    String encryptedUserName;
    String encryptedPin;
    String encryptedClientSecret;
    /**
     * at holds the reply's accessToken string after a successful login and is added to the bundle
     * under "at" before LeadsActivity starts.
     */
    String at;
    AESCrypt aesCrypt;

    IDBINetworkManager idbiNetworkManager;
    SharedPreferences sharedpreferences;

    MyProgressDialog myProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_login, container, false);

        init();
        setListeners();

        return view;
    }

    /**
     * Every lookup goes through view, so this must run after inflation. getArguments() must be
     * non-null, since getString is called on it directly; missing keys default to empty strings.
     */
    public void init() {
        txtPinValidation = (TextView) view.findViewById(R.id.txtPinValidation);
        txtPinValidation.setTypeface(MyFonts.getInstance().getRegularFont());

        txtMobileNumber = (TextView) view.findViewById(R.id.txtMobileNumber);
        txtMobileNumber.setTypeface(MyFonts.getInstance().getRegularFont());

        etPin = (GridPasswordView) view.findViewById(R.id.etPin);
        etPin.clearPassword();

        chkShowPin = (AppCompatCheckBox) view.findViewById(R.id.chkShowPin);
        chkShowPin.setTypeface(MyFonts.getInstance().getRegularFont());

        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setTypeface(MyFonts.getInstance().getRegularFont());

        tvForgotPin = (TextView) view.findViewById(R.id.tvForgotPin);
        tvForgotPin.setTypeface(MyFonts.getInstance().getRegularFont());

        myProgressDialog = new MyProgressDialog(getActivity());

        mobileNo = getArguments().getString("mobileno", "");
        empCode = getArguments().getString("empCode", "");
        myEmpCode = getArguments().getString("myEmpCode", "");
        bundle = getArguments();
        idbiNetworkManager = new IDBINetworkManager(getActivity());
        sharedpreferences = getActivity().getSharedPreferences("SHAREDPREFERENCES", Context.MODE_PRIVATE);

        // Only five digits stay visible. substring(7, 12) needs mobileNo to be at least 12
        // characters, so "000000012345" shows "XXXXX12345", while a shorter value, including the
        // empty default, throws StringIndexOutOfBoundsException.
        txtMobileNumber.setText("XXXXX" + mobileNo.substring(7, 12));
    }

    public void setListeners() {
        chkShowPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPin.setPasswordVisibility(true);
                } else {
                    etPin.setPasswordVisibility(false);
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is captured before the PIN check and shared statically. Both keys
                // in sendLoginRequest are derived from it, so it must be set before that method
                // runs.
                IDBIConstants.CURRENT_DATE_TIME = DateTime.getDateTime();

                String pin = etPin.getPassWord();
                // An empty PIN is rejected locally and no request is sent.
                if (pin.equals("")) {
                    showAlert("Please enter PIN.");
                } else {
                    sendLoginRequest(pin);
                }
            }
        });

        tvForgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForRegistration("Are you sure you want to re-register ?");
            }
        });
    }

    /**
     * The progress dialog shows on the UI thread, encryption and the network call run in the
     * background, and onPostExecute acts on the boolean result. Alerts raised in the background go
     * through showAlert, which switches to the UI thread itself.
     */
    public void sendLoginRequest(String pin) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                myProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The customer code uses a key built from fixed dummy strings; the other fields
                    // use a key built from the employee code and mobile number.
                    oldKey = IDBIKeyEncryption.makeSwapId(new UtilityBO().getDummyString(), new UtilityBO().getDummyStringReverse(), IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt = new AESCrypt(oldKey);
                    encryptedEmpCode = aesCrypt.encryptAndReplaceWithTilt(myEmpCode);

                    newKey = IDBIKeyEncryption.makeSwapId(empCode, mobileNo, IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt = new AESCrypt(newKey);
                    encryptedClientId = aesCrypt.encryptAndReplaceWithTilt("CLIENT_ID_PLACEHOLDER");
                    encryptedUserName = aesCrypt.encryptAndReplaceWithTilt("obst-" + mobileNo);
                    encryptedPin = aesCrypt.encryptAndReplaceWithTilt(pin);
                    encryptedClientSecret = aesCrypt.encryptAndReplaceWithTilt("CLIENT_SECRET_PLACEHOLDER");

                    RequestBuilder rb = new RequestBuilder();
                    rb.addData("custId", encryptedEmpCode);
                    rb.addData("clientId", encryptedClientId);
                    rb.addData("pin", encryptedPin);
                    rb.addData("username", encryptedUserName);
                    rb.addData("clientSecret", encryptedClientSecret);

                    String finRequest = rb.getPlainRequest();
                    String result = idbiNetworkManager.sendPostRequest("https://gateway.example/iBusV1/user/obstlogin/", finRequest);

                    // The reply must be JSON with an "error" field; a non-JSON body or a missing
                    // field throws and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(result);
                    result = jsonObject.getString("error");

                    // Two plain values carry a readable message. Any other error value is treated
                    // as ciphertext and decrypted with the newKey cipher still held in aesCrypt.
                    if (result.equals("failure")) {
                        String msg = jsonObject.getString("message");
                        showAlert(msg);
                    } else if (result.equals("accesstoken")) {
                        String msg = jsonObject.getString("message");
                        showAlert(msg);
                    } else {
                        String error = aesCrypt.decrypt(result);
                        // A decrypted "na", in any case, is the only path that returns true, and
                        // it also requires an accessToken field in the reply.
                        if (error.equalsIgnoreCase("na")) {
                            at = jsonObject.getString("accessToken");
                            return true;
                        } else if (error.equalsIgnoreCase("Error : Login attempt exceeded greater than 5 times")) {
                            showAlertForRegistration("Login attempt exceeded greater than 5 times set new password");
                        } else {
                            showAlert(error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlert("Error while logging in.");
                }

                // Every other branch, including exceptions, falls through to false.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // The dialog is dismissed on both outcomes. On failure the PIN grid is reset for
                // re-entry; on success nothing happens if the fragment is already detached.
                myProgressDialog.dismiss();
                if (aBoolean == false) {
                    etPin.setPassword("");
                } else if (getActivity() != null) {
                    etPin.clearPassword();
                    chkShowPin.setChecked(false);
                    Intent intent = new Intent(getActivity(), LeadsActivity.class);
                    // This writes the token into the fragment's own arguments bundle, so it stays
                    // in that object after the intent is built.
                    bundle.putString("at", at);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        }.execute();
    }

    /**
     * Shows a YES/NO confirmation. YES sets the stored "loggedin" flag to "no" with a synchronous
     * commit and opens RegistrationFragment; the cast requires the host to be a HomeActivity. It
     * returns silently when detached, since it can be called from the background task after the
     * fragment is gone.
     */
    public void showAlertForRegistration(final String msg) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAlert myAlert = new MyAlert(getActivity(), true, true, new AlertClickListener() {
                    @Override
                    public void positiveButtonClick(Dialog dialog, boolean isCheck) {
                        dialog.dismiss();
                        sharedpreferences.edit().putString("loggedin", "no").commit();
                        new FragmentControlManager((HomeActivity) getActivity()).openFragment(new RegistrationFragment(), null, "registration");
                    }

                    @Override
                    public void negativeButtonClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                myAlert.setPrimaryText(msg);
                myAlert.setPositiveButtonText("YES");
                myAlert.setNegativeButtonText("NO");
                myAlert.show();
            }
        });
    }

    /**
     * Can be called from the background task because it posts to the UI thread. The negative
     * callback is empty, as no negative button text is set.
     */
    public void showAlert(final String msg) {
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
                myAlert.setPrimaryText(msg);
                myAlert.setPositiveButtonText("OK");
                myAlert.show();
            }
        });
    }
}
