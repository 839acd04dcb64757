/*
 * Binds a list of LeadBO objects to RecyclerView rows, showing customer name, product, creation
 * date and phone number, and tints a status view by the lead's status code. onCreateViewHolder
 * inflates a row, and MyViewHolder looks up its views and applies the regular font once.
 * onBindViewHolder then only sets text, the tint and a tag.
 */
package com.dalvavex.obst.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.obst.businessobject.LeadBO;
import com.dalvavex.obst.utilities.MyFonts;
import com.idbibank.obst.R;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter class to show View leads list.
 */
public class ViewLeadsAdapter extends RecyclerView.Adapter<ViewLeadsAdapter.MyViewHolder> {

    private List<LeadBO> leadsList;
    private Context context;
    /**
     * Status codes are grouped for colouring; open codes are matched against the lowercased
     * status, while failed and win codes are matched against it as given.
     */
    String[] openLeads = {"na", "1", "2", "3", "4", "9", "10"};
    String[] failedLeads = {"6", "7", "8", "11", "12", "13"};
    String[] winLeads = {"5"};

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtLeadsName, txtLeadproduct, txtLeadproductName, txtLeadMobileName, txtLeadMobile, txtLeadDateName, txtLeadDate;
        public LinearLayout llLead;
        View vwStatus;

        public MyViewHolder(View view) {
            super(view);
            txtLeadsName = (TextView) view.findViewById(R.id.txtLeadsName);
            txtLeadsName.setTypeface(MyFonts.getInstance().getRegularFont());
            txtLeadproduct = (TextView) view.findViewById(R.id.txtLeadproduct);
            txtLeadproduct.setTypeface(MyFonts.getInstance().getRegularFont());
            txtLeadproductName = (TextView) view.findViewById(R.id.txtLeadproductName);
            txtLeadproductName.setTypeface(MyFonts.getInstance().getRegularFont());
            txtLeadMobileName = (TextView) view.findViewById(R.id.txtLeadMobileName);
            txtLeadMobileName.setTypeface(MyFonts.getInstance().getRegularFont());
            txtLeadMobile = (TextView) view.findViewById(R.id.txtLeadMobile);
            txtLeadMobile.setTypeface(MyFonts.getInstance().getRegularFont());
            txtLeadDateName = (TextView) view.findViewById(R.id.txtLeadDateName);
            txtLeadDateName.setTypeface(MyFonts.getInstance().getRegularFont());
            txtLeadDate = (TextView) view.findViewById(R.id.txtLeadDate);
            txtLeadDate.setTypeface(MyFonts.getInstance().getRegularFont());
            llLead = (LinearLayout) view.findViewById(R.id.llLead);
            vwStatus = view.findViewById(R.id.vwStatus);

        }
    }

    /**
     * The list is kept by reference, so changes to it show only after the caller notifies the
     * adapter.
     */
    public ViewLeadsAdapter(Context context, List<LeadBO> leadsList) {
        this.leadsList = leadsList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_view_leads, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LeadBO leadBO = leadsList.get(position);

        try {
            holder.txtLeadsName.setText(leadBO.getCustName());
            holder.txtLeadproduct.setText(leadBO.getProductName());
            holder.txtLeadDate.setText(leadBO.getCreationDate());
            holder.txtLeadMobile.setText(leadBO.getPhoneNumber());


            try {
                Drawable seekProgress = holder.vwStatus.getBackground();
                // This is the default tint when the status is in none of the groups. Groups are
                // tested in the order failed, open, win, and the first match sets the colour.
                int color = ContextCompat.getColor(context,R.color.appThemeRed);
                // A null status fails the failed check, then throws at toLowerCase in the open
                // check, and the inner catch skips the tint.
                if (Arrays.asList(failedLeads).contains(leadBO.getLeadStatus())) {
                    color = Color.parseColor("#e83f43");
                } else if (Arrays.asList(openLeads).contains(leadBO.getLeadStatus().toLowerCase())) {
                    color = Color.parseColor("#B3B3B3");
                } else if (Arrays.asList(winLeads).contains(leadBO.getLeadStatus())) {
                    color = Color.parseColor("#555555");
                }
                // SRC_IN paints the chosen colour over the drawable's own opaque areas, keeping
                // its shape.
                seekProgress.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The row layout carries its LeadBO as a tag, so a handler reading the tag gets the
            // lead for that row.
            holder.llLead.setTag(leadBO);
        } catch (Exception e) {
            // Any other failure is only printed, so a recycled row may keep text from the lead it
            // showed before.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return leadsList.size();
    }
}
