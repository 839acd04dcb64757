/*
 * Shows a non-cancelable alert dialog with a title, one or two message lines, up to two buttons
 * and an optional checkbox, and reports button presses to an AlertClickListener. Text setters and
 * showCheckTerms only store values. onCreate, which runs on the dialog's first show, calls init to
 * copy them into the views, so they must be called before show. The checkbox state is tracked in
 * isCheck and passed along with the positive press.
 */
package com.dalvavex.obst.alertmanager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvavex.obst.utilities.MyFonts;
import com.idbibank.obst.R;

public class MyAlert extends AlertDialog {
    Context context;
    TextView txtTitle;
    TextView txtPrimary,txtSecondary;
    Button btnPositive,btnNegative;
    CheckBox chkTerms;



    /**
     * These defaults apply when no setter is called; title and secondary text must stay non-null
     * because init calls isEmpty on them.
     */
    private String negativeText = "No";
    private String positiveText = "Yes";
    private String primaryText = "";
    private String secondaryText = "";
    private String titleText = "";

    boolean showCheckTerms = false;
    /**
     * showPositive only affects button backgrounds; nothing here changes the positive button's
     * visibility.
     */
    private boolean showPositive,showNegative;
    AlertClickListener clickListener;
    private boolean isCheck;

    public MyAlert(final Context context,boolean showPositive,boolean showNegative,final AlertClickListener clickListener) {
        super(context);

        this.clickListener = clickListener;
        this.context=context;
        this.showPositive = showPositive;
        this.showNegative = showNegative;




    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Back press and outside touches cannot dismiss the dialog, so closing is left to the
        // buttons' handlers.
        setCancelable(false);

        // requestWindowFeature must come before content is set, so it precedes super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.dialog_idbialert);
        // A transparent window background lets the layout's own shape show without the default
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        init();
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;

    }

    /** Customize the text negative button */
    public void setNegativeButtonText(String negativeText) {
        this.negativeText = negativeText;

    }

    /** Customize the text positive button */
    public void setPositiveButtonText(String positiveText) {
        this.positiveText = positiveText;

    }

    public void setPrimaryText( String primaryText) {
        this.primaryText = primaryText;
    }

    public void setSecondaryText( String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void init(){
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtPrimary = (TextView) findViewById(R.id.txtPrimaryText);
        txtSecondary = (TextView) findViewById(R.id.txtSecondaryText);
        txtPrimary.setText(primaryText);
        txtSecondary.setText(secondaryText);
        // An empty title falls back to "Alert!".
        txtTitle.setText(titleText.isEmpty() ? "Alert!" : titleText);
        btnNegative = (Button) findViewById(R.id.btnNegative);
        btnPositive = (Button) findViewById(R.id.btnPositive);

        txtTitle.setTypeface(MyFonts.getInstance().getRegularFont());
        txtPrimary.setTypeface(MyFonts.getInstance().getRegularFont());
        txtSecondary.setTypeface(MyFonts.getInstance().getRegularFont());
        btnNegative.setTypeface(MyFonts.getInstance().getRegularFont());
        btnPositive.setTypeface(MyFonts.getInstance().getRegularFont());

        // An empty secondary line is removed from layout instead of leaving a blank gap.
        if(secondaryText.isEmpty())
        {
            txtSecondary.setVisibility(View.GONE);
        }
        if(showNegative)
        {
            btnNegative.setVisibility(View.VISIBLE);
            /** Customize negative button layout */
            btnNegative.setText(this.negativeText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negative press dismisses the dialog before notifying the listener.
                    dismiss();
                    clickListener.negativeButtonClick(MyAlert.this);
                }
            });

        }else{
            btnNegative.setVisibility(View.GONE);
        }
        try {
            if(showNegative&&showPositive) {
                // setBackground exists only from API 16, so older releases use
                // setBackgroundDrawable. The paired borders apply only when both buttons show, and
                // any failure leaves the layout's backgrounds.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    btnNegative.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grey_button_border));
                    btnPositive.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_button_border));
                } else {
                    btnNegative.setBackground(ContextCompat.getDrawable(context, R.drawable.grey_button_border));
                    btnPositive.setBackground(ContextCompat.getDrawable(context, R.drawable.red_button_border));
                }
            }
        }catch (Exception e){

        }
        /** Customize positive button layout */
        btnPositive.setText(this.positiveText);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive press does not dismiss; the listener gets the dialog and the
                // checkbox state and decides whether to close it.
                clickListener.positiveButtonClick(MyAlert.this,isCheck);
            }
        });


        chkTerms = (CheckBox) findViewById(R.id.chkTerms);
        chkTerms.setTypeface(MyFonts.getInstance().getRegularFont());
        chkTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isCheck mirrors the checkbox so the positive handler reads the state at press
                // time.
                if (isChecked) {
                    isCheck = true;
                } else {
                    isCheck = false;
                }
            }
        });

        /** If showCheckTerms() was not called, hide this checkbox */
        if (showCheckTerms) {
            chkTerms.setVisibility(View.VISIBLE);
        } else {
            chkTerms.setVisibility(View.GONE);
        }
    }
    /**
     * This must be called before the first show, as init reads the flag only once.
     */
    public void showCheckTerms(){
        showCheckTerms = true;
    }
}
