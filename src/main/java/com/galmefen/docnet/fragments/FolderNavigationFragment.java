/*
 * Builds a drawer list of every folder by flattening the folder tree held by the application
 * object into foldersInfo, recording each folder's depth. It tells the host activity when a folder
 * without subfolders is chosen. Both taps and the restored position go through selectItem, which
 * acts only after the adapter has filled foldersInfo, and which notifies the host only while a
 * callback is attached. Each row marks the current folder by comparing titles and loads its icon
 * bitmap from the application's cache, using a key built from the icon name and the row state. The
 * selected position survives recreation through the saved-state bundle.
 */
package com.galmefen.docnet.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.R;
import com.galmefen.docnet.models.ColorModelInfo;
import com.galmefen.docnet.models.FolderInfo;

import java.util.ArrayList;
import java.util.Locale;

public class FolderNavigationFragment extends Fragment {
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private NavigationCallbackListener callback;

    private ActionBarDrawerToggle mDrawerToggle;
    private FolderInfo currentFolder;
    private ArrayList<FolderInfo> foldersInfo;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * An index into the flattened foldersInfo list, not into the top-level folder list.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // On a newly created instance, foldersInfo is still null here because only the adapter
        // built in onCreateView fills it, so this call returns without acting. The restored
        // position reaches the list through setItemChecked in onCreateView.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The folder list and the current folder are read again from the application each time the
        // view is built.
        ArrayList<FolderInfo> folderList = ((DocNetApplication)getActivity().getApplication()).getFolderList();
        currentFolder = ((DocNetApplication)getActivity().getApplication()).getCurrentFolder();
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_folder_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // The adapter's constructor fills foldersInfo as a side effect, so selectItem can only act
        // after this line.
        mDrawerListView.setAdapter(new FolderNavigationAdapter(getActivity(), folderList));
        mDrawerListView.setBackgroundColor(getResources().getColor(R.color.dn_navigationBgColor));
        // The position checked here indexes the flattened list, so it refers to the same row only
        // while the folder tree keeps its shape.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        return mDrawerListView;
    }

    private void selectItem(int position) {
        // Folders that have subfolders are ignored when chosen, so they act as group headings. The
        // position must lie inside foldersInfo, or get throws.
        if (this.foldersInfo != null && !this.foldersInfo.get(position).hasSubFolders()) {
            mCurrentSelectedPosition = position;
            if (mDrawerListView != null) {
                mDrawerListView.setItemChecked(position, true);
            }

            if (callback != null) {
                // currentFolder changes only while a callback is attached. Rows compare their
                // titles against it to decide which one to draw as selected.
                this.currentFolder = this.foldersInfo.get(position);
                callback.onNavigationItemSelected(this.currentFolder);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (NavigationCallbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate on recreation.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component, when there is one: the pane
        // in a layout without a drawer has none.
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle, when there is one, gets the first chance at every item, so its
        // handling wins over the fragment's own items.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_refresh) {
            // Example of what to do for a "Refresh" item.
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the action bar to show the global app 'context', rather than just what's in the
     * current screen.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        // The host activity must be an ActionBarActivity, or this cast throws ClassCastException.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }


    public interface NavigationCallbackListener {
        void onNavigationItemSelected(FolderInfo folder);
    }


    private class FolderNavigationAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Activity activity;

        public FolderNavigationAdapter(Activity activity, ArrayList<FolderInfo> folders) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
            // Each adapter starts from an empty list, so a recreated view does not list the
            // folders twice.
            foldersInfo = null;
            FillFolderList(folders, 0);
        }

        // Flattens the folder tree into foldersInfo, recording each folder's depth
        private void FillFolderList(ArrayList<FolderInfo> folders, int level) {
            // The recursive calls all append to the same foldersInfo list, and only the outermost
            // call, made after the constructor nulls the list, creates it.
            if (foldersInfo == null) {
                foldersInfo = new ArrayList<FolderInfo>();
            }
            if (foldersInfo != null && folders != null) {
                // Depth-first and pre-order: each folder is followed immediately by its
                // subfolders. For example, A with children B and C, followed by D, gives A at
                // level 0, B and C at level 1, and D at level 0. The level is written into the
                // FolderInfo object itself.
                for (FolderInfo f : folders) {
                    f.setLevel(level);
                    foldersInfo.add(f);
                    if (f.hasSubFolders()) {
                        FillFolderList(f.getSubFolders(), level + 1);
                    }
                }
            }
        }


        @Override
        public int getCount() {
            return foldersInfo.size();
        }

        @Override
        public Object getItem(int i) {
            return foldersInfo.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Built fresh for every row, only to look up the header colour used for the selected
            // title.
            ColorModelInfo colorModel = new ColorModelInfo();

            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Views are never recycled: each call inflates a new row and ignores the view passed
            // in.
            View rowView = inflater.inflate(R.layout.view_folder_navigation_drawer, parent, false);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, parent.getMeasuredHeight()/6);
            rowView.setLayoutParams(lp);

            TextView title 		= (TextView)rowView.findViewById(R.id.title);
            RelativeLayout layout = (RelativeLayout)rowView.findViewById(R.id.row);
            String iconState 	= "normal";
            ImageView icon 		= (ImageView)rowView.findViewById(R.id.icon);

            FolderInfo folder 	= foldersInfo.get(position);
            title.setText(folder.getTitle());
            title.setTextColor(getResources().getColor(R.color.White_Snow));

            // Locale.ROOT keeps the lowercasing independent of the device language, so the cache
            // key is spelled the same in every locale.
            String iconName = folder.getIcon().toLowerCase(Locale.ROOT);

            // The match is by title, so any two folders that share the current folder's title are
            // both drawn as selected.
            if (currentFolder.getTitle().equals(folder.getTitle())){
                iconState = "selected";
                // The colour map is keyed by the icon name in its original case, unlike the
                // lowercased cache key below.
                title.setTextColor(colorModel.headerBgColorsMap.get(folder.getIcon()).getColorOne());
            }

            // The cache key joins the folder's lowercased icon name and the row state, e.g. icon "X"
            // in the selected state gives docs_navlist_icon_x_selected.
            Bitmap image = ((DocNetApplication)this.activity.getApplication()).getCachedIconResource(
                    String.format("docs_navlist_icon_%s_%s", iconName, iconState));
            icon.setImageBitmap(image);
            if (!folder.hasSubFolders()) {
                if (folder.getCount() > 0) {
                }
            }

            return rowView;
        }
    }
}
