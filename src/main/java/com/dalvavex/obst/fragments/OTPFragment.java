/*
 * Runs the one-time-password step of registration. A 60-second countdown locks the resend button,
 * and the code the user enters is encrypted and posted to the server from a background task. The
 * mobile number and two employee codes come from the fragment arguments. The customer id is
 * encrypted with a key built from the UtilityBO dummy strings; the other fields, and the server's
 * reply, use a key built from empCode and mobileNo. A valid code opens PinValidationFragment with
 * the same arguments, and other outcomes go through showAlert, whose OK handler matches the exact
 * message text to decide what happens next.
 */
package com.dalvavex.obst.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONObject;

public class OTPFragment extends Fragment {
    View view;
    TextView txtOTP, timer_tv;
    EditText etOTP;
    Bundle bundle;
    Button re_send_otp_btn, validate_btn;
    AppCompatCheckBox chkShowOTP;
    String mobileNo, empCode,myEmpCode;
    IDBINetworkManager idbiNetworkManager;
    /**
     * oldKey is the default key, built from the UtilityBO dummy strings. newKey is the per-user
     * key, rebuilt in each task from empCode and mobileNo. Both also take
     * IDBIConstants.CURRENT_DATE_TIME.
     */
    String oldKey, newKey, encryptedOtp;
    String encryptedEmpCode, encryptedClientId;
    MyProgressDialog myProgressDialog;
    /**
     * One timer instance is shared by onCreateView and the OK handler in showAlert, which restarts
     * it after each successful resend.
     */
    CountDownTimer countDownTimer;
    /**
     * The background tasks reassign this field, and whichever key it was last set to is the one
     * used for decrypting replies.
     */
    AESCrypt aesCrypt;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_otp_fragment, container, false);
        // init must run before setListener, because the listeners are attached to views that init
        // looks up.
        init();
        setListener();

        givePermissions();

        timer_tv.setVisibility(View.VISIBLE);
        re_send_otp_btn.setEnabled(false);
        re_send_otp_btn.setBackgroundResource(R.drawable.grey_button_border);
        // The static resend counter is reset to 1 each time this view is created, so a new visit
        // to the screen starts with a full set of attempts.
        IDBIConstants.RESEND_COUNTER=1;
        // Runs for 60000 ms and ticks once per 1000 ms. The resend button stays disabled and grey
        // until onFinish runs.
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the milliseconds, so 59400 ms remaining is shown as
                // "59".
                timer_tv.setText(millisUntilFinished / 1000L + "");
            }

            public void onFinish() {
                timer_tv.setText("");
                // Once the countdown ends, the resend button is enabled again and turns red.
                re_send_otp_btn.setEnabled(true);
                re_send_otp_btn.setBackgroundResource(R.drawable.red_button_border);
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
        return view;
    }

    public void init() {
        txtOTP = view.findViewById(R.id.txtOTP);
        etOTP = view.findViewById(R.id.etOTP);
        timer_tv = view.findViewById(R.id.timer_tv);
        re_send_otp_btn = view.findViewById(R.id.re_send_otp_btn);
        chkShowOTP = view.findViewById(R.id.chkShowOtp);
        validate_btn = view.findViewById(R.id.validate_btn);
        txtOTP.setTypeface(MyFonts.getInstance().getRegularFont());
        etOTP.setTypeface(MyFonts.getInstance().getRegularFont());
        chkShowOTP.setTypeface(MyFonts.getInstance().getRegularFont());
        validate_btn.setTypeface(MyFonts.getInstance().getRegularFont());

        // getArguments() is dereferenced with no null check, so the fragment must be created with
        // an arguments bundle holding these keys.
        mobileNo = getArguments().getString("mobileno");
        empCode = getArguments().getString("empCode");
        myEmpCode = getArguments().getString("myEmpCode");
        // The whole bundle is kept so it can be passed on unchanged to PinValidationFragment.
        bundle = getArguments();

        oldKey = IDBIKeyEncryption.makeSwapId(new UtilityBO().getDummyString(), new UtilityBO().getDummyStringReverse(), IDBIConstants.CURRENT_DATE_TIME);
        idbiNetworkManager = new IDBINetworkManager(getActivity());
        myProgressDialog = new MyProgressDialog(getActivity());
    }

    public void setListener() {
        validate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otp = etOTP.getText().toString();
                // An empty field only shows an inline error and sends no request.
                if (otp.equals("")) {
                    etOTP.setError("Enter OTP!");
                } else {
                    confirmOtp(otp);
                }
            }
        });

        re_send_otp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the counter reaches 6, every further tap only shows the exhaustion alert.
                // Its OK button then returns the user to RegistrationFragment.
                if(IDBIConstants.RESEND_COUNTER==6)
                {
                    showAlert("All Attempts are used.\nPlease re-register.");
                }
                else {

                    // Worked values: at counter 1 the toast reads "4 attempts are remaining", and
                    // at counter 4 it reads "1 attempt is remaining". At counter 5 neither
                    // condition holds, so no toast is shown.
                    if ((6 - IDBIConstants.RESEND_COUNTER) == 2) {
                        Toast.makeText(getActivity(), (5 - IDBIConstants.RESEND_COUNTER) + " attempt is remaining.", Toast.LENGTH_SHORT).show();
                    } else if ((6 - IDBIConstants.RESEND_COUNTER) > 1) {
                        Toast.makeText(getActivity(),  (5 - IDBIConstants.RESEND_COUNTER) + " attempts are remaining.", Toast.LENGTH_SHORT).show();
                    }
                    // The counter is not changed here. It only goes up when the user taps OK on
                    // the success alert raised by register.
                    register(mobileNo, empCode);
                }

            }
        });

        chkShowOTP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the OTP is shown as plain text; when unchecked, it is masked
                // again.
                if (isChecked) {
                    etOTP.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etOTP.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Posts the entered OTP to the confirm endpoint on a background thread. On success it moves on
     * to PIN setup; on failure it clears the field so the user can type again.
     */
    public void confirmOtp(final String otp) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                myProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isValid=false;
                // The per-user key is rebuilt on each call from the empCode and mobileNo that init
                // read.
                newKey = IDBIKeyEncryption.makeSwapId(empCode, mobileNo, IDBIConstants.CURRENT_DATE_TIME);
                try {
                    // The customer id is encrypted with the default key, the other fields with the user key
                    aesCrypt = new AESCrypt(oldKey);
                    encryptedEmpCode = aesCrypt.encryptAndReplaceWithTilt(myEmpCode);

                    aesCrypt = new AESCrypt(newKey);
                    encryptedOtp = aesCrypt.encryptAndReplaceWithTilt(otp);
                    // The client id is encrypted under the per-user key, the same as the OTP.
                    encryptedClientId = aesCrypt.encryptAndReplaceWithTilt("YOUR_CLIENT_ID");


                    RequestBuilder requestBuilder = new RequestBuilder();
                    requestBuilder.addData("otp", encryptedOtp);
                    requestBuilder.addData("custId", encryptedEmpCode);
                    requestBuilder.addData("clientId", encryptedClientId);

                    String response = idbiNetworkManager.sendPostRequest("https://api.bank.example/iBusV1/obstreg/cnfotp/", requestBuilder.getPlainRequest());


                    JSONObject jsonObject = new JSONObject(response);

                    // The "error" field carries either a plain marker, "failure" or "accesstoken",
                    // whose message is shown as it stands, or an encrypted status that needs
                    // decrypting.
                    String statusResponse = jsonObject.getString("error");
                    if (statusResponse.equals("failure")) {
                        String message = jsonObject.getString("message");
                        showAlert(message);
                    } else if (statusResponse.equals("accesstoken")) {
                        String message = jsonObject.getString("message");
                        showAlert(message);
                    } else {
                        // At this point aesCrypt holds the newKey instance, so the status and the
                        // message are decrypted with the per-user key.
                        String decryptStatusResponse = aesCrypt.decrypt(statusResponse);
                        if (decryptStatusResponse.equalsIgnoreCase("na")) {
                            String encrypted_message = jsonObject.getString("message");
                            String decrypted_message = aesCrypt.decrypt(encrypted_message);

                            // Success needs two things: a decrypted status of "na" and a decrypted
                            // message equal to "Valid OTP", ignoring case. Any other message is
                            // shown to the user.
                            if(decrypted_message.equalsIgnoreCase("Valid OTP"))
                            {
                                isValid = true;
                            }
                            else
                            {
                                showAlert(decrypted_message);
                            }


                        } else {
                            showAlert(decryptStatusResponse);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A network error, a JSON error or a decryption error all lead here, and the
                    // result stays false.
                    showAlert("Error while confirming OTP.");
                }
                // showAlert already posts its own work to the UI thread, so it can be called from
                // this background method. Only the boolean is handed on to onPostExecute.
                return isValid;
            }

            @Override
            protected void onPostExecute(Boolean isValid) {
                super.onPostExecute(isValid);
                myProgressDialog.dismiss();
                // The fragment may have been detached while the request ran, so navigation is
                // skipped when there is no activity.
                if(isValid && getActivity() != null)
                {
                    new FragmentControlManager((HomeActivity) getActivity()).openFragment(new PinValidationFragment(), bundle, "Pinvalidation Fragment");
                }
                else
                {
                    // Any failure clears the OTP field.
                    etOTP.setText("");
                }
            }
        }.execute();
    }

    /**
     * Asks the server to send a new OTP. The parameters hide the fields of the same name, but
     * myEmpCode is still read from the field.
     */
    public void register(final String mobileno, final String empCode) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                myProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isValid=false;
                try {

                    aesCrypt = new AESCrypt(oldKey);
                    encryptedEmpCode = aesCrypt.encryptAndReplaceWithTilt(myEmpCode);

                    // The mobile number here is encrypted with the default key, together with the
                    // customer id. Only the client credentials use the per-user key.
                    String encrypted_mobileNo = aesCrypt.encryptAndReplaceWithTilt(mobileno);

                    newKey = IDBIKeyEncryption.makeSwapId(empCode, mobileno, IDBIConstants.CURRENT_DATE_TIME);
                    aesCrypt = new AESCrypt(newKey);
                    encryptedClientId = aesCrypt.encryptAndReplaceWithTilt("YOUR_CLIENT_ID");
                    String encryptedClientSecret = aesCrypt.encryptAndReplaceWithTilt("YOUR_CLIENT_SECRET");

                    RequestBuilder requestBuilder = new RequestBuilder();
                    requestBuilder.addData("custId", encryptedEmpCode);
                    requestBuilder.addData("mobileNo", encrypted_mobileNo);
                    requestBuilder.addData("clientId", encryptedClientId);
                    requestBuilder.addData("clientSecret", encryptedClientSecret);

                    String response = idbiNetworkManager.sendPostRequest("https://api.bank.example/iBusV1/obstreg/otp/", requestBuilder.getPlainRequest());


                    JSONObject jsonObject = new JSONObject(response);

                    String statusResponse = jsonObject.getString("error");
                    if (statusResponse.equals("failure")) {
                        String message = jsonObject.getString("message");
                        showAlert( message);
                    } else if (statusResponse.equals("accesstoken")) {
                        String message = jsonObject.getString("message");
                        showAlert(message);
                    } else {
                        String decryptStatusResponse = aesCrypt.decrypt(statusResponse);
                        if (decryptStatusResponse.equalsIgnoreCase("na")) {
                            // This exact text is what showAlert's OK handler looks for to bump the
                            // counter and restart the countdown. Changing one without the other
                            // breaks resend gating.
                            showAlert("OTP has been sent to your registered mobile number.");
                            isValid = true;
                        } else {
                            showAlert(decryptStatusResponse);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showAlert("Error while sending OTP.");
                }
                return isValid;
            }

            @Override
            protected void onPostExecute(Boolean isValid) {
                super.onPostExecute(isValid);
                // This method only hides the progress dialog, because all follow-up happens
                // through the alert raised in doInBackground.
                myProgressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * This can be called from any thread and always builds the dialog on the UI thread. It does
     * nothing once the fragment has no activity.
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
                        // The action is chosen by comparing the message text, ignoring case. Any
                        // other message just closes the dialog.
                        if(message.equalsIgnoreCase("OTP has been sent to your registered mobile number."))
                        {
                            IDBIConstants.RESEND_COUNTER++;
                            timer_tv.setVisibility(View.VISIBLE);
                            re_send_otp_btn.setEnabled(false);
                            re_send_otp_btn.setBackgroundResource(R.drawable.grey_button_border);
                            // start() on the shared timer begins a fresh 60-second count. That
                            // keeps resend disabled again until it finishes.
                            countDownTimer.start();
                        }
                        else if(message.equalsIgnoreCase("All Attempts are used.\nPlease re-register."))
                        {
                            // A null bundle is passed, so the registration screen starts without
                            // the current arguments.
                            new FragmentControlManager((HomeActivity) getActivity()).openFragment(new RegistrationFragment(), null, "registration");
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

    /**
     * From API 23 on, this requests all five permissions in one call, using request code 1, if any
     * of them is missing.
     */
    public void givePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            String[] PERMISSIONS = {
                    android.Manifest.permission.READ_SMS,
                    android.Manifest.permission.RECEIVE_SMS,
                    android.Manifest.permission.INTERNET,
                    android.Manifest.permission.SEND_SMS,
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
            };

            if (!hasPermissions(getActivity(), PERMISSIONS)) {
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 1);
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted. Below API 23, or when context or
     * permissions is null, it skips the checks and returns true.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                    return false;
                }
            }
        }
        return true;
    }
}
