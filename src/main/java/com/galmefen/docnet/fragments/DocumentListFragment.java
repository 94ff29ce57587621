package com.galmefen.docnet.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.R;
import com.galmefen.docnet.adapters.DocumentListAdapter;
import com.galmefen.docnet.controls.swipemenulistview.SwipeMenu;
import com.galmefen.docnet.controls.swipemenulistview.SwipeMenuCreator;
import com.galmefen.docnet.controls.swipemenulistview.SwipeMenuItem;
import com.galmefen.docnet.controls.swipemenulistview.SwipeMenuLayout;
import com.galmefen.docnet.controls.swipemenulistview.SwipeMenuListView;
import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.services.DocumentListLoadRequestTask;
import com.galmefen.docnet.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the documents of the application's current folder. It loads further pages as the list is
 * scrolled near its end, reloads from the first page on pull-to-refresh, and in the swipe layout
 * offers one menu item per document action.
 */
public class DocumentListFragment extends Fragment
        implements DocumentListLoadRequestTask.DocumentListLoadRequestCompleteListener,
        SwipeRefreshLayout.OnRefreshListener {

    private View selectedRow;
    private ArrayList<DocumentInfo> documentInfos;
    private DocumentListAdapter listAdapter;
    private ListViewItemSelectionCallbackListener listViewItemSelectionCallback;
    private ListViewActionCallbackListener listViewActionCallback;
    private Activity activity;
    final int FOLDER_REQUEST_CONTEXT = 1;
    final int RUNLIST_REQUEST_CONTEXT = 3;
    private EndlessScrollListener scrollListener;

    /**
     * The host activity must implement both callback interfaces. A mismatch is rethrown as a
     * ClassCastException naming the missing one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.listViewItemSelectionCallback =
                    (ListViewItemSelectionCallbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ListViewItemSelectionCallbackListener.");
        }

        try {

            this.listViewActionCallback =
                    (ListViewActionCallbackListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ListViewActionCallbackListener.");
        }

        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ListView listView;
    private SwipeMenuListView swipeListView;
    private SwipeRefreshLayout swipeLayout;
    private FolderInfo folder;

    /**
     * Builds one 70 dp item for each action of the document, with that action's color and icon.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, Object dataItem) {

            DocumentInfo documentItem = (DocumentInfo) dataItem;

            for (ActionInfo actionItem : documentItem.getActions()) {
                // create an item for the action
                SwipeMenuItem menuItem = new SwipeMenuItem(
                        activity.getApplicationContext());
                // set item background
                menuItem.setBackground(new ColorDrawable(
                        getActionColor(actionItem)));
                // set item width
                menuItem.setWidth(
                        CommonUtils.toPixels(
                                70,
                                getResources().getDisplayMetrics()));
                // set an icon: always one of the two icons below
                menuItem.setIcon(getActionIcon(actionItem));
                // add to menu
                menu.addMenuItem(menuItem);
            }
        }

        private int getActionIcon(ActionInfo action) {
            // reject actions get the reject icon, all others the approve icon
            int colorResourceId = R.drawable.icon_actions_approve_phone;
            // Matched ignoring case, whereas the color lookup below matches case exactly.
            if (action.getIcon()
                    .equalsIgnoreCase("icon_actions_reject"))
                colorResourceId = R.drawable.icon_actions_reject_phone;

            return colorResourceId;
        }

        private int getActionColor(ActionInfo action) {
            // icon_actions_reject, icon_actions_execute, icon_actions_approve, otherwise default

            Map<String, String> actionColors = new HashMap<>();
            actionColors.put("default", "#8a8a8a");
            actionColors.put("icon_actions_reject", "#d6655d");
            actionColors.put("icon_actions_approve", "#55bf81");
            actionColors.put("icon_actions_execute", "#1460e3");

            // An unknown icon name, or one differing only in case, falls back to the default gray.
            String actionColorHex = actionColors.get(action.getIcon());
            if (actionColorHex == null)
                actionColorHex = actionColors.get("default");

            return Color.parseColor(actionColorHex);

        }

    };

    private DocumentInfo actionObject;
    /**
     * In the plain list the row itself carries the DocumentInfo tag. In the swipe list the row is
     * wrapped in a SwipeMenuLayout without a tag, so the tag is read from its content view.
     */
    private AdapterView.OnItemClickListener listViewItemClickListener =
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                // single tap, or one from swipe operations
                actionObject = (DocumentInfo) v.getTag();
                if (actionObject == null) {
                    // swipe operation occurs
                    actionObject = (DocumentInfo)
                            ((SwipeMenuLayout) v).getContentView().getTag();
                }
                listViewItemSelectionCallback.onListViewItemSelected(actionObject);
            }
        };

    private HashMap<Integer, Object> actionTag = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // New empty list on each view creation. The adapter holds this same list.
        documentInfos = new ArrayList<>();

        View view = inflater.inflate(R.layout.fragment_document_list, container, false);

        // The layout may contain the plain list, the swipe list, or both; if both, listAdapter and
        // scrollListener end up bound to the swipe list. At least one must exist, because
        // ReloadData uses listAdapter.
        listView = (ListView) view.findViewById(R.id.doclist_view);
        if (listView != null) {

            listView.setOnItemClickListener(listViewItemClickListener);

            listAdapter = new DocumentListAdapter(this, activity, documentInfos, listViewActionCallback);

            scrollListener = new EndlessScrollListener();

            listView.setAdapter(listAdapter);
            listView.setOnScrollListener(scrollListener);
        }

        swipeListView = (SwipeMenuListView) view.findViewById(R.id.doclist_view_swipe);
        if (swipeListView != null) {

            listAdapter = new DocumentListAdapter(this, activity, documentInfos, listViewActionCallback);

            swipeListView.setAdapter(listAdapter);
            swipeListView.setSwipeDirection(1);
            swipeListView.setMenuCreator(creator);

            scrollListener = new EndlessScrollListener();

            swipeListView.setOnScrollListener(scrollListener);
            swipeListView.setOnItemClickListener(listViewItemClickListener);
            swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, Object itemData, int index) {

                    // index is the position of the tapped menu item, which matches the action
                    // order used when the menu was built.
                    ActionInfo actionObject = ((DocumentInfo) itemData)
                            .getActions().get(index);
                    listViewActionCallback.onListViewAction(actionObject);
                    // false : close the menu; true : not close the menu
                    return false;
                }

            });

            // set SwipeListener
            swipeListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                @Override
                public void onSwipeStart(int position) {
                }

                @Override
                public void onSwipeEnd(int position) {
                }
            });

        }

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        // The first page loads with the progress dialog shown.
        ReloadData(true, 0);

        return view;
    }

    @Override
    public void onRefresh() {
        // Reloads from page 0 after one second, without the dialog. The refresh spinner is stopped
        // in the completion callback, whether the load succeeded or failed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReloadData(false, 0);
            }
        }, 1000);
    }

    /**
     * Page 0 clears the items and scrolls the plain list back to the top. Any other page appends.
     * The folder is re-read from the application on every call. Only the latest load's answer is
     * shown, so a page asked for before a reload is not appended after it.
     */
    public void ReloadData(boolean useProgressDialog, int pageNum) {

        currentPage = pageNum;
        final int request = ++lastRequest;
        loading = true;

        if (currentPage == 0) {
            if (listView != null)
                listView.setSelectionAfterHeaderView();
            listAdapter.clearItems();
        }

        DocNetApplication app = (DocNetApplication) activity.getApplication();
        folder = app.getCurrentFolder();

        DocumentListLoadRequestTask task =
                new DocumentListLoadRequestTask(
                        activity, new DocumentListLoadRequestTask.DocumentListLoadRequestCompleteListener() {
                            @Override
                            public void onDocumentListLoadRequestComplete(ArrayList<DocumentInfo> docs, boolean hasErrors) {
                                if (request == lastRequest)
                                    DocumentListFragment.this.onDocumentListLoadRequestComplete(docs, hasErrors);
                            }
                        });

        task.Execute(folder, pageNum, useProgressDialog);
    }

    private int currentPage = 0;
    /**
     * -1 until the first load finishes. 0 means the last page returned nothing, which stops
     * further page requests.
     */
    private int lastLoadCount = -1;
    /** The number of the latest load, and whether it is still under way. */
    private int lastRequest = 0;
    private boolean loading = false;

    @Override
    public void onDocumentListLoadRequestComplete(ArrayList<DocumentInfo> documents, boolean hasError) {

        loading = false;
        // On error nothing is appended and lastLoadCount keeps its value. The page counter goes
        // back, so the next scroll to the end asks for the failed page again.
        if (!hasError) {
            lastLoadCount = documents.size();
            listAdapter.addItems(documents);
        } else {
            currentPage--;
        }

        if (swipeLayout != null)
            if (swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface ListViewItemSelectionCallbackListener {
        void onListViewItemSelected(DocumentInfo selectedDocument);
    }

    public interface ListViewActionCallbackListener {
        void onListViewAction(ActionInfo action);
    }

    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private static final int SCROLL_OFFSET = 2;

        public EndlessScrollListener() {

        }

        @Override
        public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /**
         * Triggers only when scrolling stops near the end and no load is under way. With 20 rows
         * and SCROLL_OFFSET 2, it fires once the last visible position is 18 or more.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            // When scroll stops, check to see if the last visible item is >= (total items - SCROLL_OFFSET).
            if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - SCROLL_OFFSET && !loading) {

                // Load the next page of entries.
                currentPage++;
                // currentPage still advances after an empty page, but no request is made until a
                // later load returns items.
                if (lastLoadCount != 0)
                    ReloadData(false, currentPage);
            }
        }
    }
}
