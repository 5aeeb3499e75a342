/*
 * Backs a list view of hospitals. setList swaps in a new list and notifies the view. getView
 * writes each item's name into the platform's one-line row layout and reuses recycled rows.
 */
package com.rentarix.fxyyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentarix.fxyyapp.bean.HospitalItem;

import java.util.ArrayList;

/**
 * Rows of the hospital search list, each showing a hospital name.
 */
public class SearchCapitalAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HospitalItem> mList = new ArrayList<HospitalItem>();

    public SearchCapitalAdapter(Context context) {
        mContext = context;
    }

    /**
     * Shows the given list (kept, not copied); null shows nothing.
     */
    public void setList(ArrayList<HospitalItem> list) {
        // Keeps the caller's own list, so changes the caller makes to it show only after the next
        // notifyDataSetChanged. A null becomes an empty list, so getCount returns 0 instead of
        // throwing.
        mList = list != null ? list : new ArrayList<HospitalItem>();
        notifyDataSetChanged();
    }

    public ArrayList<HospitalItem> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HospitalItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes whenever the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given. A reused row is simply re-labelled below,
        // so no per-row state can live in the view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        name.setTextColor(0xFF333333);
        name.setText(mList.get(position).getName());
        return convertView;
    }
}
