/*
 * Shows a dialog for picking a closure reason from a list built out of a map, or for typing
 * remarks and a converted amount. Results go to the ICustAlertClickListener declared in
 * IsCustomerDialog. The mode set by the constructor decides which views are visible and when the
 * listener is called. In list-only mode, tapping a row reports it at once. In the other two modes,
 * Done reports the typed fields. onCreate inflates and binds every view before attachListeners
 * sets up the adapter, the click handlers and the mode's visibility.
 */
package com.dalvavex.obst.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.obst.adapters.ClosureListAdopter;
import com.dalvavex.obst.utilities.MyFonts;
import com.idbibank.obst.R;

import java.util.HashMap;

public class ClousureAlertdialog extends AlertDialog {

    Context context;
    /**
     * Passed as the first callback argument on every report; nothing in this class changes it from
     * true.
     */
    boolean isCheck=true;
    ListView lwClousrelist;
    Button btnCancel,btnDone;
    LinearLayout llButtons;
    TextView txtTitle;
    EditText etRemarks,etConvertedAmount;
    TextView tvConverted;
    /**
     * Default heading; only the title-taking constructor replaces it.
     */
    String title="Closure reason";
    IsCustomerDialog.ICustAlertClickListener iCustAlertClickListener;

    /**
     * CONVERTED shows remarks, amount and buttons without the list. REASON shows the list, remarks
     * and buttons. SHOW_ONLY_LIST shows only the list.
     */
    public enum CLOSURE_TYPES
    {
        LEAD_CONVERTED_VIEW,
        LEAD_REASON_VIEW,
        LEAD_SHOW_ONLY_LIST_VIEW
    }

    CLOSURE_TYPES closure_types;
    /**
     * Stored by reference and read only when attachListeners builds the list adapter.
     */
    HashMap<String,String> clousreMaplist;

    public ClousureAlertdialog(Context context, HashMap<String,String> clousreMaplist,
               CLOSURE_TYPES closure_types, IsCustomerDialog.ICustAlertClickListener iCustAlertClickListener)
    {
        super(context);
        this.context = context;
        this.iCustAlertClickListener=iCustAlertClickListener;
        this.clousreMaplist = clousreMaplist;
        this.closure_types=closure_types;
    }

    /**
     * Always uses list-only mode, so the only result path is tapping a row.
     */
    public ClousureAlertdialog(Context context, HashMap<String,String> clousreMaplist,
                               String title,IsCustomerDialog.ICustAlertClickListener iCustAlertClickListener)
    {
        super(context);
        this.context = context;
        this.iCustAlertClickListener=iCustAlertClickListener;
        this.clousreMaplist = clousreMaplist;
        this.title=title;
        this.closure_types=CLOSURE_TYPES.LEAD_SHOW_ONLY_LIST_VIEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clousuredialog);
        // Swaps the default dialog background for a transparent one so only the inflated layout is
        // drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lwClousrelist=((ListView)findViewById(R.id.clousure_list));
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        btnCancel=(Button)findViewById(R.id.btnCancel);
        btnDone=(Button)findViewById(R.id.btnDone);
        llButtons=(LinearLayout)findViewById(R.id.llButtons);
        etRemarks=(EditText)findViewById(R.id.etRemarks);
        etConvertedAmount=(EditText)findViewById(R.id.etConvertedAmount);
        tvConverted=(TextView)findViewById(R.id.tvConverted);
        txtTitle.setTypeface(MyFonts.getInstance().getRegularFont());
        btnCancel.setTypeface(MyFonts.getInstance().getRegularFont());
        btnDone.setTypeface(MyFonts.getInstance().getRegularFont());
        etRemarks.setTypeface(MyFonts.getInstance().getRegularFont());
        etConvertedAmount.setTypeface(MyFonts.getInstance().getRegularFont());
        tvConverted.setTypeface(MyFonts.getInstance().getRegularFont());
        // Must run after every findViewById above, because it dereferences the bound views.
        attachListeners();
    }

    public void attachListeners()
    {
        ClosureListAdopter closureListAdopter=new ClosureListAdopter(context,clousreMaplist);
        lwClousrelist.setAdapter(closureListAdopter);
        lwClousrelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's id comes from the tag on its label view and the name from the label
                // text; String.valueOf turns a missing tag into the text "null".
                TextView txtClosure=(TextView)view.findViewById(R.id.textclosure);
                String strClosureId=String.valueOf(txtClosure.getTag());
                String strClosureName=txtClosure.getText().toString();
                // List-only mode reports {id, name} straight away. The other modes only copy the
                // name into remarks and wait for Done.
                if(closure_types==CLOSURE_TYPES.LEAD_SHOW_ONLY_LIST_VIEW)
                {
                    iCustAlertClickListener.onClick(isCheck, new String[]{strClosureId,strClosureName}, ClousureAlertdialog.this);
                }
                else
                {
                    etRemarks.setText(strClosureName);
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The dialog does not dismiss itself; the listener receives it and decides.
                iCustAlertClickListener.onCancelClick(ClousureAlertdialog.this);

            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // On Done the first array slot holds the amount text, not a list id. Blank input
                // or "NA" in any case becomes "0", so "na" gives "0" and " 1500 " gives "1500".
                String strClosureId=etConvertedAmount.getText().toString().trim();
                if(strClosureId.isEmpty() || strClosureId.equalsIgnoreCase("NA"))
                {
                    strClosureId="0";
                }
                // The second slot is the trimmed remarks and may be empty; no check is made before
                // the callback.
                String strClosureName=etRemarks.getText().toString().trim();
                iCustAlertClickListener.onClick(isCheck, new String[]{strClosureId,strClosureName}, ClousureAlertdialog.this);

            }
        });

        if(closure_types==CLOSURE_TYPES.LEAD_CONVERTED_VIEW)
        {
            etRemarks.setVisibility(View.VISIBLE);
            etConvertedAmount.setVisibility(View.VISIBLE);
            tvConverted.setVisibility(View.VISIBLE);
            llButtons.setVisibility(View.VISIBLE);
            lwClousrelist.setVisibility(View.GONE);
            // Blocks back-key and outside-touch dismissal, so the dialog ends only through the
            // listener's handling of Cancel or Done.
            setCancelable(false);
            // Clearing these window flags lets the edit fields take focus and bring up the soft
            // keyboard inside the AlertDialog.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        else if(closure_types==CLOSURE_TYPES.LEAD_REASON_VIEW)
        {
            etRemarks.setVisibility(View.VISIBLE);
            etConvertedAmount.setVisibility(View.GONE);
            tvConverted.setVisibility(View.GONE);
            llButtons.setVisibility(View.VISIBLE);
            lwClousrelist.setVisibility(View.VISIBLE);
            setCancelable(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        }
        else if(closure_types==CLOSURE_TYPES.LEAD_SHOW_ONLY_LIST_VIEW)
        {
            // Cancelability is left at the dialog default here, unlike the two modes that show
            // edit fields.
            etRemarks.setVisibility(View.GONE);
            etConvertedAmount.setVisibility(View.GONE);
            tvConverted.setVisibility(View.GONE);
            llButtons.setVisibility(View.GONE);
            lwClousrelist.setVisibility(View.VISIBLE);
        }
    }

}
