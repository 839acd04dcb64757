/*
 * Asks whether the user is an existing customer through a radio group and collects a customer id.
 * The radio choice sets the isCheck flag and shows or hides the id field. OK hides the keyboard
 * and passes the flag and the trimmed id to the listener. Cancel passes only the dialog. The
 * dialog never dismisses itself; the listener gets the dialog instance and is left to close it.
 * ICustAlertClickListener, declared here, is also used by ClousureAlertdialog.
 */
package com.dalvavex.obst.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalvavex.obst.utilities.MyFonts;
import com.idbibank.obst.R;

public class IsCustomerDialog extends AlertDialog {

    Context context;
    /**
     * Starts as true, so it is treated as the customer choice until the radio group reports a
     * change.
     */
    boolean isCheck=true;
    AppCompatRadioButton rbCustomer,rbNonCustomer;
    RadioGroup rbgCustomer;
    Button btnOK,btnCancel;
    EditText input_custid;

    ICustAlertClickListener listener;

    public IsCustomerDialog(Context context,ICustAlertClickListener listener)
    {
        super(context);
        this.context = context;
        this.listener=listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing these flags lets the id field take focus and show the soft keyboard inside the
        // AlertDialog.
        super.onCreate(savedInstanceState); getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
        setContentView(R.layout.dialog_is_customer);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back key and outside touches cannot close the dialog; only the two buttons lead
        // anywhere.
        setCancelable(false);

        rbCustomer=(AppCompatRadioButton)findViewById(R.id.rbCustomer);
        rbNonCustomer=(AppCompatRadioButton)findViewById(R.id.rbNonCustomer);
        rbgCustomer=(RadioGroup)findViewById(R.id.rbgCustomer);
        btnOK=(Button)findViewById(R.id.btnOK);
        btnCancel=(Button)findViewById(R.id.btnCancel);
        input_custid=(EditText) findViewById(R.id.input_custid);
        rbCustomer.setTypeface(MyFonts.getInstance().getRegularFont());
        rbNonCustomer.setTypeface(MyFonts.getInstance().getRegularFont());
        btnOK.setTypeface(MyFonts.getInstance().getRegularFont());
        btnCancel.setTypeface(MyFonts.getInstance().getRegularFont());
        input_custid.setTypeface(MyFonts.getInstance().getRegularFont());
        attachListeners();
    }

    public void attachListeners()
    {
        rbgCustomer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
            {
                // Any checked id other than rbCustomer counts as non-customer.
                if(checkedId==R.id.rbCustomer)
                {
                    input_custid.setVisibility(View.VISIBLE);
                    isCheck=true;
                }
                else
                {
                    // Only hides the field; its text stays, so OK still sends whatever was typed
                    // even when isCheck is false.
                    input_custid.setVisibility(View.GONE);

                    //hide softkeyboard
                    try {
                        // A failure to hide the keyboard is printed and ignored, so the flag below
                        // is still updated.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input_custid.getWindowToken(), 0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                    isCheck=false;
                }
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //hide softkeyboard
                try {
                    // The keyboard is hidden before the callback so it does not linger over
                    // whatever the listener shows next.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input_custid.getWindowToken(), 0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Sends a single-element array with the trimmed id, which may be empty; no
                // validation happens here.
                listener.onClick(isCheck,new String[]{input_custid.getText().toString().trim()},
                        IsCustomerDialog.this);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelClick(IsCustomerDialog.this);
            }
        });
    }


    /**
     * onClick gets the flag, a data array whose length and meaning depend on the calling dialog,
     * and the dialog itself so the listener can dismiss it. Here the array has one element;
     * ClousureAlertdialog sends two.
     */
    public interface ICustAlertClickListener
    {
        void onClick(boolean isCheck,String[] arrData,AlertDialog alertDialog);
        void onCancelClick(AlertDialog alertDialog);

    }
}
