/*
 * Supplies suggestion rows for an auto-complete text field from a key-to-value map, showing each
 * value and keeping its key as the row's tag. The constructor copies the map into two parallel
 * lists. A nested Filter narrows them for each typed constraint and swaps in new filtered lists,
 * which getCount, getItem and getView then read. Every filter pass searches the full lists, so
 * narrowing never compounds across keystrokes.
 */
package com.dalvavex.obst.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalvavex.obst.utilities.MyFonts;
import com.idbibank.obst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Auto Complete Adapter This cutom adapter helps in autocompletion of edittext
 */

public class AutoCompleteCustomAdapter extends BaseAdapter implements
        Filterable {

    /**
     * Keys and values of the source map are stored at matching indexes, filled together in one
     * pass so index i of each list belongs to the same entry.
     */
    ArrayList<String> keyList;

    ArrayList<String> valueList;

    /**
     * These are the lists currently shown; publishResults replaces them with fresh lists or with
     * the full lists.
     */
    ArrayList<String> filteredKeyList;


    ArrayList<String> filteredValueList;
    MyFilter myFilter;
    Context context;
    HashMap<String, String> myKeyValueList;

    public AutoCompleteCustomAdapter(Context context,
                                     HashMap<String, String> myKeyValueList) {
        this.context = context;
        this.myKeyValueList = myKeyValueList;
        this.valueList = new ArrayList<String>();
        this.keyList = new ArrayList<String>();

        this.filteredValueList = new ArrayList<String>();
        this.filteredKeyList = new ArrayList<String>();

        Set<Map.Entry<String, String>> set = myKeyValueList.entrySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {
            Map.Entry me2 = (Map.Entry) itr.next();
            keyList.add(me2.getKey().toString());
            valueList.add(me2.getValue().toString());
        }
        // The lists created above are dropped and the filtered fields now alias the full lists, so
        // before any filtering every entry shows in map iteration order.
        filteredValueList = valueList;
        filteredKeyList = keyList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_auto_complete, parent, false);
        }

        TextView textView;
        textView = (TextView) convertView.findViewById(R.id.txtName);
        textView.setText(filteredValueList.get(position));
        // The key is kept on the TextView tag so a caller handling the picked row can read it
        // back, since getItem returns only the value.
        textView.setTag(filteredKeyList.get(position));
        textView.setTypeface(MyFonts.getInstance().getRegularFont());

        return convertView;
    }

    @Override
    public int getCount() {
        return filteredValueList.size();
    }

    @Override
    public Object getItem(int position) {
        // The value string is what the field's default conversion turns into text when a
        // suggestion is selected.
        return filteredValueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // This runs off the UI thread under Filter's contract. Matching is a case-insensitive
            // substring test over the full value list: values Pune, Punjab and Delhi with
            // constraint "UN" match the first two, giving a count of 2.
            FilterResults filterResults = new FilterResults();
            int count = 0;
            if (constraint != null && constraint.length() != 0) {

                // Matches go into a HashMap keyed by the original key, so their display order
                // follows hashing, not the source order.
                HashMap<String, String> filteredHashMap = new HashMap<String, String>();

                try {
                    for (int i = 0; i < valueList.size(); i++) {
                        if (valueList.get(i).toString().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {
                            filteredHashMap.put(keyList.get(i),
                                    valueList.get(i));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                filterResults.values = filteredHashMap;
                count = filteredHashMap.size();
            } else {
                // An empty or null constraint reports the whole list, though publishResults
                // ignores these values and restores the full lists itself.
                filterResults.values = valueList;
                count = valueList.size();
            }
            filterResults.count = count;

            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            if (constraint != null && constraint.length() != 0) {
                if (results.count > 0) {
                    // Both shown lists are rebuilt from the matched entries in one iteration so
                    // keys and values stay aligned.
                    HashMap<String, String> resultHashMap = (HashMap<String, String>) results.values;

                    Iterator it = resultHashMap.entrySet().iterator();

                    filteredKeyList = new ArrayList<String>();
                    filteredValueList = new ArrayList<String>();

                    while (it.hasNext()) {
                        Map.Entry me2 = (Map.Entry) it.next();
                        filteredKeyList.add(me2.getKey().toString());
                        filteredValueList.add(me2.getValue().toString());
                    }
                    notifyDataSetChanged();
                } else {
                    // No match leaves zero rows, and invalidation tells the field the data is
                    // gone.
                    filteredKeyList = new ArrayList<String>();
                    filteredValueList = new ArrayList<String>();
                    notifyDataSetInvalidated();
                }

            } else {
                // Clearing the text restores the full lists by reference.
                filteredKeyList = keyList;
                filteredValueList = valueList;
                notifyDataSetInvalidated();
            }

        }

    }

    @Override
    public Filter getFilter() {
        // One filter per adapter is created on first request and then reused.
        if (myFilter == null) {
            myFilter = new MyFilter();
        }

        return myFilter;

    }
}
