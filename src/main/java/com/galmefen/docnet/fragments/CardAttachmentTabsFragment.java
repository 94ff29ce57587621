/*
 * Shows a card's attachments as one row of tabs in a grid sized to fit them all, and reports the
 * chosen tab index to a listener. BindFragmentToCardInfo must run after onCreateView, because it
 * uses the inflated frame and grid. It installs the adapter and announces selectedTab. On first
 * inflation the adapter highlights the tab at selectedTab by claiming selectedRow. Each click then
 * moves the blue colour and selected icon from the old selectedRow to the tapped view.
 */
package com.galmefen.docnet.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.models.AttachmentInfo;
import com.galmefen.docnet.models.CardInfo;
import com.galmefen.docnet.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class CardAttachmentTabsFragment extends Fragment {
    private CardInfo card;
    private View frameView;
    private HorizontalScrollView scrollContent;
    private GridView grid;
    /**
     * The tab view currently drawn as selected. It is null until the adapter or a click sets it,
     * and it is cleared on each bind.
     */
    private View selectedRow;
    /**
     * Index highlighted at bind time; nothing in this class changes it, so each bind selects and
     * announces tab 0.
     */
    private int selectedTab = 0;

    /**
     * May stay null, in which case a selection only changes the colours.
     */
    private TabCallbackListener callback;

    private AdapterView.OnItemClickListener gridViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            FileUtils fu = new FileUtils(getActivity());
            // Turns the previous tab back to gray with its unselected icon before the tapped one
            // is highlighted.
            if (selectedRow != null) {
                View v = selectedRow.findViewById(R.id.view);
                TextView t = (TextView) selectedRow.findViewById(R.id.text);
                ImageView i = (ImageView) selectedRow.findViewById(R.id.icon);
                t.setTextColor(getResources().getColor(R.color.Gray_LightGray));
                v.setBackgroundColor(getResources().getColor(R.color.Gray_LightGray));
                // The icon is looked up from the caption text, with the flag choosing the selected
                // or unselected variant.
                i.setImageDrawable(fu.getFileIcon(t.getText().toString(), false));
            }

            selectedRow = view;
            View v = selectedRow.findViewById(R.id.view);
            TextView t = (TextView) selectedRow.findViewById(R.id.text);
            ImageView g = (ImageView) selectedRow.findViewById(R.id.icon);
            t.setTextColor(getResources().getColor(R.color.Blue_CornflowerBlue));
            v.setBackgroundColor(getResources().getColor(R.color.Blue_CornflowerBlue));
            g.setImageDrawable(fu.getFileIcon(t.getText().toString(), true));
            if (callback != null) {
                // The adapter position equals the index into the card's attachment list.
                callback.onTabItemSelected(position);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameView = inflater.inflate(R.layout.fragment_card_attachment_tabs, container, false);
        grid = (GridView) frameView.findViewById(R.id.gridAttachments);
        return frameView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity becomes the listener only if it implements TabCallbackListener; otherwise
        // any listener set earlier is kept.
        if (TabCallbackListener.class.isInstance(activity)) {
            callback = (TabCallbackListener) activity;
        }
    }

    /**
     * Replaces the listener taken from the activity, but a later onAttach with a listener activity
     * overrides it again.
     */
    public void setOnTabItemSelectedListener(TabCallbackListener l) {
        this.callback = l;
    }

    public void BindFragmentToCardInfo(CardInfo card) {
        this.card = card;

        ArrayList<AttachmentInfo> attachments = card.getAttachments();
        // With null or empty attachments nothing changes: the frame keeps its visibility and the
        // previous adapter stays in place.
        if (attachments != null && attachments.size() > 0) {
            frameView.setVisibility(View.VISIBLE);
            AttachmentTabListAdapter adapter = new AttachmentTabListAdapter(getActivity(), card, attachments);

            // Cleared so the new adapter's getView can mark the tab at selectedTab as selected
            // again.
            selectedRow = null;
            grid.setOnItemClickListener(gridViewItemClickListener);
            grid.setNumColumns(attachments.size());

            // Size the grid so that all tabs fit in a single row
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) grid.getLayoutParams();
            // For example, 4 attachments with a 120 px column width give a 480 px wide grid.
            params.width = attachments.size() * grid.getColumnWidth();
            grid.setLayoutParams(params);

            grid.setAdapter(adapter);

            if (callback != null) {
                // Reports the initial selection without any click, so the listener starts in step
                // with the highlighted tab.
                callback.onTabItemSelected(selectedTab);
            }
        }
    }

    public interface TabCallbackListener {
        void onTabItemSelected(int tabIndex);
    }

    /**
     * Inner class so it can read the fragment's grid, selectedTab and selectedRow.
     */
    public class AttachmentTabListAdapter extends BaseAdapter {

        private ArrayList<AttachmentInfo> tabs;
        private Context context;
        private CardInfo card;

        public AttachmentTabListAdapter(Context context, CardInfo card, ArrayList<AttachmentInfo> tabs) {
            this.context = context;
            this.tabs = tabs;
            this.card = card;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }


        @Override
        public Object getItem(int i) {
            return tabs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the item id.
            return i;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View res = view;

            AttachmentInfo t = tabs.get(i);
            // Only freshly inflated views are bound; recycled views are returned as they are
            if (view == null) {
                res = inflater.inflate(R.layout.view_card_attachment_tab_item, viewGroup, false);
                // Each tab takes the grid's column width, which matches the total width set in
                // BindFragmentToCardInfo.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(grid.getColumnWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
                res.setLayoutParams(params);
                // The tag records the position at inflation; because recycled views skip this
                // branch, it is not updated if the view is reused.
                res.setTag(i);

                TextView text = (TextView) res.findViewById(R.id.text);
                View tv = res.findViewById(R.id.view);
                ImageView g = (ImageView) res.findViewById(R.id.icon);
                text.setText(t.getCaption());
                tv.setVisibility(View.VISIBLE);

                boolean isSel = false;
                // Only the first view inflated at selectedTab while selectedRow is null becomes
                // selected; a second inflation of that position stays gray.
                if (selectedTab >= 0 && selectedRow == null && selectedTab == i) {
                    isSel = true;
                    selectedRow = res;
                }

                if (isSel) {
                    text.setTextColor(getResources().getColor(R.color.Blue_CornflowerBlue));
                    tv.setBackgroundColor(getResources().getColor(R.color.Blue_CornflowerBlue));
                } else {
                    text.setTextColor(getResources().getColor(R.color.Gray_LightGray));
                    tv.setBackgroundColor(getResources().getColor(R.color.Gray_LightGray));
                }


                FileUtils fu = new FileUtils(getActivity());
                g.setImageDrawable(fu.getFileIcon(t.getCaption(), isSel));
            }

            return res;
        }

        /**
         * Asks the PackageManager for activities that can VIEW this file's MIME type and returns
         * the first match's icon, or null when none match.
         */
        private Drawable getIconMime(String file) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(file));
            String type = getMimeType(file);
            intent.setType(type);
            PackageManager pm = getActivity().getPackageManager();
            List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
            Drawable drawable = null;
            // Take the icon of the first matching application
            for (ResolveInfo info : appList) {
                Drawable icon = info.loadIcon(getActivity().getPackageManager());
                info.loadLabel(getActivity().getPackageManager());
                drawable = icon;
                break;
            }
            return drawable;
        }

        public String getMimeType(String url) {
            String type = null;
            // Takes everything after the last dot: "a.pdf" gives "pdf", while "report" has no dot,
            // so lastIndexOf gives -1 and the whole string is used.
            String extension = url.substring(url.lastIndexOf(".") + 1);
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // Returns null when MimeTypeMap does not know the extension, and that null is then
                // passed on to the caller.
                type = mime.getMimeTypeFromExtension(extension);
            }
            return type;
        }
    }
}
