/*
 * Shows the current folder's tabs as a grid with one row and reports which tab was tapped to the
 * hosting activity. onCreateView inflates the layout, reads the current folder from the
 * application object and binds the grid, and ReloadData repeats that binding for whichever folder
 * is current at that moment. While building rows, the adapter highlights one starting tab and
 * records its view in selectedRow. The click listener then moves that highlight by recolouring the
 * old and new rows before it passes the position to the callback. The host activity must implement
 * TabCallbackListener, which onAttach checks.
 */
package com.galmefen.docnet.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.R;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.models.FolderTabInfo;

import java.util.ArrayList;

public class DocumentTabsFragment extends Fragment {
    private View frameView;
    private RelativeLayout tab_container;
    private GridView grid;
    private TabCallbackListener callback;
    
    /**
     * The row view currently drawn in the highlighted colours. The adapter and the click listener
     * both read and write it, so it is the only record of which row to un-highlight on the next
     * tap.
     */
    private View selectedRow;

    public interface TabCallbackListener {
        void onTabItemSelected(int tabPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        frameView = inflater.inflate(R.layout.fragment_document_tabs, container, false);
        FolderInfo folder = ((DocNetApplication)getActivity().getApplication()).getCurrentFolder();

        tab_container = (RelativeLayout)frameView.findViewById(R.id.tab_container);
        grid = (GridView)tab_container.findViewById(R.id.grid_tabs);
        BindGridTabs(folder);

        return frameView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, as soon as the fragment
            // attaches, rather than on the first tap.
            callback = (TabCallbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement TabCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The click listener checks for null, so taps that arrive after detach do not reach the
        // activity that has gone.
        callback = null;
    }

    /**
     * Uses getActivity, so it must only be called while the fragment is attached.
     */
    public void ReloadData() {
        FolderInfo folder = ((DocNetApplication)getActivity().getApplication()).getCurrentFolder();
        BindGridTabs(folder);
    }

    private void BindGridTabs(FolderInfo folder) {
        ArrayList<FolderTabInfo> tabs = folder.getTabs();
        // When the folder has no tabs, nothing changes: the grid keeps its previous adapter and
        // rows, and the frame's visibility is left as it was.
        if (tabs != null && tabs.size() > 0){
            this.frameView.setVisibility(View.VISIBLE);
            
            FolderTabListAdapter adapter = new FolderTabListAdapter(getActivity(), folder, tabs);
            // Cleared before the new adapter is set, so that the adapter's getView can pick the
            // starting highlight; its checks require selectedRow to be null.
            this.selectedRow = null;
            grid.setOnItemClickListener(gridViewItemClickListener);
            // One column per tab so all tabs sit in a single row
            grid.setNumColumns(tabs.size());
            grid.setAdapter(adapter);
        }
    }

    private AdapterView.OnItemClickListener gridViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                int position, long id) {

            // Returns the previously highlighted row to the plain colours, the same ones getView
            // gives rows that are not selected.
            if (selectedRow!= null){
                View accent = selectedRow.findViewById(R.id.view);
                TextView textView = (TextView)selectedRow.findViewById(R.id.text);

                textView.setTextColor(getResources().getColor(R.color.Gray_LightGray));
                accent.setBackgroundColor(getResources().getColor(R.color.Gray_LightGray));
            }

            selectedRow = v;
            View accent = selectedRow.findViewById(R.id.view);
            TextView textView = (TextView)selectedRow.findViewById(R.id.text);

            textView.setTextColor(getResources().getColor(R.color.Gray_DimGray));
            accent.setBackgroundColor(getResources().getColor(R.color.Blue_CornflowerBlue));

            // Null once the fragment has detached.
            if (callback != null) {
                callback.onTabItemSelected(position);
            }
        }
    };

    public class FolderTabListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<FolderTabInfo> tabs;
        private FolderInfo folder;

        public FolderTabListAdapter(Context c, FolderInfo folder, ArrayList<FolderTabInfo> tabs) {
            context = c;
            this.tabs = tabs;
            this.folder = folder;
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
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View item = null;
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a newly inflated row gets its title, colours and tag. A recycled view is
            // returned unchanged, still showing whatever it was built with.
            if (view == null) {
                FolderTabInfo t = tabs.get(position);
                item = inflater.inflate(R.layout.view_document_tab_item, parent, false);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                item.setLayoutParams(lp);
                // The tag holds the position the row was first built for.
                item.setTag(position);
                                                     
                TextView textView = (TextView)item.findViewById(R.id.text);
                textView.setText(t.getTitle());
                textView.setTextColor(getResources().getColor(R.color.Gray_LightGray));
                View accent = item.findViewById(R.id.view);
                accent.setVisibility(View.VISIBLE);
                accent.setBackgroundColor(getResources().getColor(R.color.Gray_LightGray));

                // Highlight the folder's selected tab if set, otherwise the default tab
                if (folder.getSelectedTab()>0 && selectedRow==null){
                    if (folder.getSelectedTab() == position){
                        textView.setTextColor(getResources().getColor(R.color.Gray_DimGray));
                        accent.setBackgroundColor(getResources().getColor(R.color.Blue_CornflowerBlue));
                        selectedRow = item;
                    }
                } else if (t.getIsDefault() && selectedRow == null){
                    textView.setTextColor(getResources().getColor(R.color.Gray_DimGray));
                    accent.setBackgroundColor(getResources().getColor(R.color.Blue_CornflowerBlue));
                    selectedRow = item;
                }
            } else {
                item = view;
            }
            return item;
        }
    }
}
