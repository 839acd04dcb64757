/*
 * Lists the values of a key-to-value map as plain text rows, copying the map into parallel key and
 * value lists once in the constructor and tagging each row's TextView with its key.
 */
package com.dalvavex.obst.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.idbibank.obst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ClosureListAdopter extends BaseAdapter {
    Context context;

    HashMap<String, String> clousuerMaplist;
    /**
     * The lists are filled in one pass, so index i of each comes from the same map entry; later
     * changes to the map are not picked up.
     */
    ArrayList<String> keyList;
    ArrayList<String> valueList;


    public ClosureListAdopter(Context context,
                              HashMap<String, String> clousuerMaplist) {
        super();
        this.context = context;
        this.clousuerMaplist = clousuerMaplist;


        keyList = new ArrayList<String>();
        valueList = new ArrayList<String>();

        Set<Map.Entry<String, String>> set = clousuerMaplist.entrySet();

        Iterator itr = set.iterator();
        while (itr.hasNext()) {
            Map.Entry me2 = (Map.Entry) itr.next();

            keyList.add(me2.getKey().toString());
            valueList.add(me2.getValue().toString());

        }

    }

    @Override
    public int getCount() {
        return valueList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The TextView is inflated and looked up only for a new row; a recycled row brings its
        // ViewHolder in its tag, which skips findViewById.
        if (convertView == null) {
            int resourceId = R.layout.closuretxtitem;
            convertView = LayoutInflater.from(context).inflate(resourceId,
                    null);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView
                    .findViewById(R.id.textclosure);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The key is stored on the TextView so click handling can recover it, since getItem
        // returns null.
        holder.mTextView.setTag(keyList.get(position));
        holder.mTextView.setText(valueList.get(position));


        return convertView;

    }

    private class ViewHolder {
        private TextView mTextView;
    }


}
