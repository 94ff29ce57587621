/*
 * Turns a list of FolderTabInfo into rows of the view_folder_menu_item layout, one row per tab in
 * list order. The list is held by reference, so changes to it show once the adapter is notified.
 */
package com.galmefen.docnet.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.models.FolderTabInfo;

import java.util.ArrayList;

/**
 * Rows of the phone's slide-down tab list: each tab's title with its count.
 */
public class FolderTabListViewAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<FolderTabInfo> tabs;

    public FolderTabListViewAdapter(Activity activity, ArrayList<FolderTabInfo> tabs) {
        this.activity = activity;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so an ID follows the row's place and not the tab.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field is set again below so it keeps
        // nothing from its earlier tab.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.view_folder_menu_item, parent, false);
        // A count of 0 or less shows the bare title; e.g. title Inbox with count 3 shows "Inbox
        // (3)".
        FolderTabInfo tab = tabs.get(position);
        ((TextView) row.findViewById(R.id.title)).setText(tab.getCount() > 0
                ? String.format("%s (%d)", tab.getTitle(), tab.getCount()) : tab.getTitle());
        ((ImageView) row.findViewById(R.id.image)).setVisibility(View.GONE);
        return row;
    }
}
