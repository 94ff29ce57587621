/*
 * Builds a navigation list whose first row is Home, whose last row is Logout, and whose rows in
 * between are the folders in order, each with its title and an icon resolved by name from the
 * folder's icon string.
 */
package com.galmefen.docnet.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.models.FolderInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for Folder List View
 */
public class FolderListViewAdapter extends BaseAdapter {
    private Activity _activity;
    private ArrayList<FolderInfo> _folderList = new ArrayList<FolderInfo>();

    public FolderListViewAdapter(Activity activity, ArrayList<FolderInfo> folderList) {
        this._activity = activity;
        this._folderList = folderList;
    }

    @Override
    public int getCount() {
        // Two extra rows for Home and Logout; e.g. three folders give a count of 5, with Logout at
        // position 4.
        return _folderList.size() + 2;
    }

    /**
     * The folder shown at that row, shifted by one like getView; Home and Logout hold none.
     */
    @Override
    public Object getItem(int position) {
        return position == 0 || position == _folderList.size() + 1 ? null : _folderList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated anew on every call, so each row is built from scratch with no recycled state.
        View row = inflater.inflate(R.layout.view_folder_menu_item, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.title);
        ImageView imageView = (ImageView) row.findViewById(R.id.image);

        if (position == 0) {
            textView.setText(_activity.getResources().getText(R.string.home));
            imageView.setImageResource(R.drawable.icon_nav_star);
        } else if (position == _folderList.size() + 1) {
            textView.setText(_activity.getResources().getText(R.string.action_logout));
            imageView.setImageResource(R.drawable.icon_nav_exit);
        } else {
            // Shifts back by one for the Home row, so position 1 shows the first folder.
            FolderInfo fld = _folderList.get(position - 1);

            textView.setText(fld.getTitle());
            String folder = fld.getIcon().toLowerCase(Locale.ROOT);
            // For example, icon "Inbox" resolves to the drawable docs_navlist_icon_inbox_normal.
            String folderName = String.format("docs_navlist_icon_%s_normal", folder);

            int resID = _activity.getResources().getIdentifier(folderName, "drawable", _activity.getPackageName());
            Bitmap image = BitmapFactory.decodeResource(_activity.getResources(), resID);

            imageView.setImageBitmap(image);
        }

        return row;
    }

}
