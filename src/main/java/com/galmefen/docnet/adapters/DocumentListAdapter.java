/*
 * Feeds a paged list of documents into a list view, binding each DocumentInfo to a row with
 * header, content, collapsible detail, deadline, status color, up to two action buttons and a
 * favorite star. The owner appends pages through addItems, and an empty page switches the adapter
 * to its finished state, after which no loading row is produced. Each row stores its document as a
 * view tag, and its buttons store the document or the action the same way. The three shared click
 * listeners therefore recover what was tapped from the clicked view alone. Favorite taps run a
 * SetFavoriteDocumentRequestTask, and action taps are passed to the fragment's callback.
 */
package com.galmefen.docnet.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.R;
import com.galmefen.docnet.fragments.DocumentListFragment;
import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.ColorModelInfo;
import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.services.SetFavoriteDocumentRequestTask;
import com.galmefen.docnet.utils.CommonUtils;

import java.util.ArrayList;

public class DocumentListAdapter extends ArrayAdapter<DocumentInfo> {
    /**
     * The same list handed to the ArrayAdapter constructor, so appending or clearing here changes
     * what the superclass sees too.
     */
    private ArrayList<DocumentInfo> items;
    private View.OnClickListener clickListener;
    private Activity activity;
    /**
     * Becomes true once addItems receives an empty batch; clearItems does not reset it, so it
     * stays set for the adapter's lifetime.
     */
    private boolean doneLoading = false;
    private DocumentListFragment.ListViewActionCallbackListener listViewActionCallback;

    public DocumentListAdapter(Fragment fragment, Activity activity,
                               ArrayList<DocumentInfo> items,
                               DocumentListFragment.ListViewActionCallbackListener listViewActionCallback) {
        super(activity, R.layout.view_document_item, items);
        this.activity = activity;
        this.items = items;
        this.listViewActionCallback = listViewActionCallback;
    }

    /**
     * Raw type; callers get the live backing list, not a copy.
     */
    public ArrayList getItems() {
        return items;
    }

    public void addItems(ArrayList<DocumentInfo> items) {
        // An empty batch is the signal that paging has reached the end.
        if (items.size() > 0)
            this.items.addAll(items);
        else
            setDoneLoading();

        // Called for both branches so the list redraws either with the new rows or without the
        // loading row.
        this.notifyDataSetChanged();
    }

    public void clearItems() {
        // Does not call notifyDataSetChanged, so the view only refreshes on a later notify such as
        // the one in addItems.
        this.items.clear();
    }

    protected void setDoneLoading() {
        this.doneLoading = true;
    }

    @Override
    public int getCount() {
        // Exactly the number of stored documents; no extra row is counted for the loading
        // indicator.
        return getItems().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The loading row is chosen only while more pages are expected and the position lies past
        // the stored documents.
        if (!doneLoading && position >= getCount())
            return getLoadingView(inflater, parent);

        /* Normal row with document info */
        return getListView(inflater, position, convertView, parent);
    }

    /* While in loading state */
    private View getLoadingView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated fresh with no parent each time; the convertView is not reused for this row
        // type.
        return inflater.inflate(R.layout.view_documentitem_loading, null);
    }

    private View.OnClickListener favoriteRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageButton button = (ImageButton) view;
            // The tag is the DocumentInfo set in getListView, so each star knows its own record
            // without knowing its position.
            final DocumentInfo document = (DocumentInfo) button.getTag();
            // Disable clicks until the request completes.
            button.setClickable(false);

            // Runs when the request reports back; result is taken as the document's new favorite
            // state, and nothing changes on error except re-enabling the button.
            SetFavoriteDocumentRequestTask.SetFavoriteDocumentRequestCompleteListener listener =
                    new SetFavoriteDocumentRequestTask.SetFavoriteDocumentRequestCompleteListener() {
                        @Override
                        public void onSetFavoriteDocumentRequestComplete(boolean result, boolean hasError) {
                            if (!hasError) {
                                document.setIsFavorite(result);
                                // A row recycled for another document meanwhile keeps that
                                // document's star.
                                if (button.getTag() == document)
                                    button.setImageResource(document.isFavorite() ? R.drawable.docs_icon_star_selected
                                            : R.drawable.docs_icon_star_normal);
                            }

                            // Re-enable clicks after done.
                            button.setClickable(true);
                        }
                    };

            SetFavoriteDocumentRequestTask requestTask = new SetFavoriteDocumentRequestTask(activity, listener);
            // Asks the server for the opposite of the current flag, e.g. a non-favorite document
            // is sent true.
            requestTask.Execute(document.getDocID(), !document.isFavorite());
        }
    };

    private View.OnClickListener expandRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Climbs three levels from the expand button to the row layout that holds text_detail,
            // so it depends on how deeply the button is nested in view_document_item.
            LinearLayout contentView = (LinearLayout) view.getParent().getParent().getParent();
            TextView text_detail = (TextView) contentView.findViewById(R.id.text_detail);

            // Toggles the detail text and swaps between the expand-less and expand-more icons from
            // the application's icon cache.
            if (text_detail.getVisibility() == View.GONE) {
                text_detail.setVisibility(View.VISIBLE);

                Bitmap image = ((DocNetApplication) activity.getApplication()).getCachedIconResource("ic_navigation_expand_less");
                CommonUtils.ImageButtonAnimatedChange(activity, (ImageButton) view, image);
            } else {
                Bitmap image = ((DocNetApplication) activity.getApplication()).getCachedIconResource("ic_navigation_expand_more");
                CommonUtils.ImageButtonAnimatedChange(activity, (ImageButton) view, image);

                text_detail.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the ActionInfo bound to this button in getListView, forwarded unchanged
            // to the fragment's callback.
            ActionInfo actionObject = (ActionInfo) view.getTag();
            listViewActionCallback.onListViewAction(actionObject);
        }
    };

    private View getListView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one, so every field below must be reset on each bind to
        // avoid showing a previous document's state.
        View v = convertView;
        if (v == null)
            v = inflater.inflate(R.layout.view_document_item, null);

        // Set even/odd row background.
        if (position % 2 == 1)
            v.setBackgroundColor(activity.getResources().getColor(R.color.Gray_LightGraySuper));
        else
            v.setBackgroundColor(activity.getResources().getColor(R.color.White_Snow));


        // Bind view.
        if (items != null && items.size() > position) {
            // The guard above means positions at or past the list size return an unbound row.
            DocumentInfo document = items.get(position);
            // Save record.
            v.setTag(document);

            if (document != null) {
                TextView text_header = (TextView) v.findViewById(R.id.text_header);
                TextView text_content = (TextView) v.findViewById(R.id.text_content);
                TextView text_detail = (TextView) v.findViewById(R.id.text_detail);
                TextView text_deadline = (TextView) v.findViewById(R.id.text_deadline);

                ImageButton buttonAction1 = (ImageButton) v.findViewById(R.id.buttonAction1);
                ImageButton buttonAction2 = (ImageButton) v.findViewById(R.id.buttonAction2);
                ImageButton buttonExpand = (ImageButton) v.findViewById(R.id.buttonExpand);
                ImageButton buttonFavorite = (ImageButton) v.findViewById(R.id.buttonFavorite);

                View view_status = v.findViewById(R.id.view_status);

                text_header.setText(Html.fromHtml(document.getHeader()));
                text_content.setText(Html.fromHtml(document.getContent()));
                text_detail.setText(Html.fromHtml(document.getDetail()));
                // Puts a line break between deadline and delegation only when both are non-empty;
                // e.g. deadline "D" with empty delegation gives just "D".
                text_deadline.setText(Html.fromHtml(String.format("%s%s%s",
                        document.getDeadline(),
                        (document.getDeadline().isEmpty() || document.getDelegation().isEmpty()) ? "" : "<br>",
                        document.getDelegation())));

                // Collapse details TextView, and show the expand icon that goes with it.
                text_detail.setVisibility(View.GONE);
                buttonExpand.setImageBitmap(((DocNetApplication) activity.getApplication()).getCachedIconResource("ic_navigation_expand_more"));

                // Set status color.
                view_status.setBackgroundColor(new ColorModelInfo().statusColorMap.get(0));
                // Status 0 and negative statuses keep the default color from entry 0; positive
                // statuses are looked up in statusColorMap.
                if (document.getStatus() > 0)
                    view_status.setBackgroundColor(new ColorModelInfo().statusColorMap.get(document.getStatus()));

                // Show expand icon if there is any detail text.
                String detailText = Html.fromHtml(document.getDetail()).toString();
                // The emptiness check runs on the text with HTML stripped, so detail made only of
                // markup hides the expand button.
                buttonExpand.setVisibility(detailText.isEmpty() ? View.GONE : View.VISIBLE);

                // Create and Set action buttons.
                Bitmap image;

                if (buttonAction1 != null) {
                    // Hidden first so a recycled row does not keep an action from its previous
                    // document.
                    buttonAction1.setVisibility(View.GONE);

                    if (document.getActions().size() > 0) {
                        ActionInfo action = document.getActions().get(0);
                        image = ((DocNetApplication) activity.getApplication()).getCachedIconResource(action.getIcon());
                        // Without a cached icon the button keeps whatever image it already had.
                        if (image != null) buttonAction1.setImageBitmap(image);
                        buttonAction1.setVisibility(View.VISIBLE);
                        buttonAction1.setOnClickListener(actionClickListener);
                        buttonAction1.setTag(action);
                    }
                }

                if (buttonAction2 != null) {
                    // Shown only when the document has at least two actions; any actions beyond
                    // the second get no button.
                    buttonAction2.setVisibility(View.GONE);

                    if (document.getActions().size() > 1) {
                        ActionInfo action = document.getActions().get(1);
                        image = ((DocNetApplication) activity.getApplication()).getCachedIconResource(action.getIcon());
                        if (image != null) buttonAction2.setImageBitmap(image);
                        buttonAction2.setVisibility(View.VISIBLE);
                        buttonAction2.setOnClickListener(actionClickListener);
                        buttonAction2.setTag(action);
                    }
                }

                // Set Favorite flag.
                buttonFavorite.setImageResource(document.isFavorite() ? R.drawable.docs_icon_star_selected
                        : R.drawable.docs_icon_star_normal);
                // Re-tagged on every bind so the favorite callback's identity check can tell
                // whether this button still shows the same document.
                buttonFavorite.setTag(document);
                buttonFavorite.setOnClickListener(favoriteRowClickListener);

                // Set Expand button.
                buttonExpand.setOnClickListener(expandRowClickListener);
            }
        }

        return v;
    }

}
