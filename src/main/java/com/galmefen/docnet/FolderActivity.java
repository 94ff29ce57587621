/*
 * Shows the user's folders as a fixed grid and lets them drill into subfolders, one level at a
 * time. The list comes from the application object if it holds one, or else from a background load
 * whose callback fills the grid and caches the list there. Each level entered pushes the list it
 * replaces onto a stack, and back or up pops it; with the stack empty, they clear the login and
 * navigate up instead. Picking a folder without subfolders stores it on the application and opens
 * DocumentActivity. Grid sizing runs after the first layout pass, and it runs before the list is
 * loaded, because every adapter is built with the computed cell size.
 */
package com.galmefen.docnet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.galmefen.docnet.adapters.FolderGridViewAdapter;
import com.galmefen.docnet.models.FolderEnvelopeInfo;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.services.FolderListLoadRequestTask;
import com.galmefen.docnet.utils.AppConstant;
import com.galmefen.docnet.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Stack;

public class FolderActivity extends AppCompatActivity implements ActionBar.OnNavigationListener, FolderListLoadRequestTask.FolderListLoadRequestCompleteListener {

    private RelativeLayout root;
    private CommonUtils utils;
    private GridView gridView;
    /**
     * Null until InitializeGridLayout runs; each adapter receives it as the size of one cell.
     */
    private Point cellDimensions;
    /**
     * The list the grid shows right now; navigation swaps in another list and never edits this
     * one.
     */
    private ArrayList<FolderInfo> bindList = new ArrayList<>();
    private FolderGridViewAdapter adapter;
    /**
     * Holds the parent lists of the current level, one per level entered, so an empty stack means
     * the top level is showing.
     */
    private Stack<ArrayList<FolderInfo>> bindStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_folder);

        root = (RelativeLayout) findViewById(R.id.activity_folder);
        // Posting defers the work until after layout, when the views report nonzero measured
        // sizes; the grid is sized first because InitializeFolderList builds an adapter that needs
        // cellDimensions.
        root.post(new Runnable() {
            @Override
            public void run() {
                InitializeGridLayout();
                InitializeFolderList();
            }
        });

        // shows the back arrow in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // makes the action bar transparent
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        // sets the background of this activity on the window's decor view
        getWindow().getDecorView().setBackground(ContextCompat.getDrawable(this, R.drawable.bg_activity_folder));

        gridView = (GridView)findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // if subfolders are present
                if (bindList.get(position).getSubFolders() != null && (!bindList.get(position).getSubFolders().isEmpty())) {

                    // The current list is saved before it is replaced so that back or up can
                    // restore it.
                    bindStack.push(bindList);

                    // For example, after entering the second folder of a three-folder top level,
                    // bindList holds that folder's subfolders and the stack holds the three-folder
                    // list.
                    bindList = bindList.get(position).getSubFolders();
                    adapter = new FolderGridViewAdapter(FolderActivity.this, bindList, cellDimensions);
                    gridView.setAdapter(adapter);
                } else {

                    FolderInfo selectedFolder = bindList.get(position);

                    Context context = getApplicationContext();

                    ((DocNetApplication)getApplication()).setCurrentFolder(bindList.get(position));

                    Intent documentIntent = new Intent(getApplicationContext(), DocumentActivity.class);
                    // The activity is started from the application context rather than from this
                    // activity, which requires the new-task flag.
                    documentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(documentIntent);

                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        // This runs before the posted runnable does, because the runnable is queued behind
        // onCreate, so InitializeGridLayout can use utils.
        utils = new CommonUtils(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));

            // makes the navigation bar transparent
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onFolderListLoadRequestComplete(FolderEnvelopeInfo result, boolean hasException) {
        // On failure the grid keeps whatever it showed and the cached list stays null, so the next
        // InitializeFolderList call loads again.
        if (!hasException) {
            // Caching the result lets a later InitializeFolderList reuse it without starting
            // another load.
            bindList = result.getResult();
            ((DocNetApplication) getApplication()).setFolderList(bindList);

            adapter = new FolderGridViewAdapter(FolderActivity.this, bindList, cellDimensions);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu items to the action bar
        this.getMenuInflater().inflate(R.menu.folder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(int i, long l) {
        // Returning false reports the event as not handled.
        return false;
    }

    @Override
    public void onBackPressed() {
        // at the top level, clear the login and navigate up; otherwise return to the parent folder
        if (bindStack.empty()) {
            ((DocNetApplication)getApplicationContext()).clearLoginInfo();
            NavUtils.navigateUpFromSameTask(this);
        } else {
            bindList = bindStack.pop();
            adapter = new FolderGridViewAdapter(FolderActivity.this, bindList, cellDimensions);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){

            // clears and returns to the previous activity/state
            case android.R.id.home:
                // Behaves the same as onBackPressed: leaves the activity from the top level,
                // otherwise goes back up one folder level.
                if (bindStack.empty()) {
                    ((DocNetApplication)getApplicationContext()).clearLoginInfo();
                    NavUtils.navigateUpFromSameTask(this);
                } else {
                    bindList = bindStack.pop();
                    adapter = new FolderGridViewAdapter(FolderActivity.this, bindList, cellDimensions);
                    gridView.setAdapter(adapter);
                }
                return true;

            // shows the settings activity
            case R.id.action_open_settings:
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                // Unlike the other cases, this one returns the superclass result instead of true.
                return super.onOptionsItemSelected(item);

            // refreshes the folder list
            case R.id.action_refresh:
                ((DocNetApplication)getApplication()).setFolderList(null);
                // The new list shows its top level, so the levels above the old one are dropped.
                bindStack.clear();
                // With the cache cleared, this starts a new load, and the grid refreshes when
                // onFolderListLoadRequestComplete runs.
                InitializeFolderList();
                return true;

            // logout from the application
            case R.id.action_logout:
                utils.doLogout();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses the cached list from the application if there is one; otherwise the grid stays as it is
     * until the background task calls back.
     */
    private void InitializeFolderList() {
        ArrayList<FolderInfo> folderList = ((DocNetApplication) getApplication()).getFolderList();

        if (folderList == null) {
            new FolderListLoadRequestTask(this,this).Execute();
        } else {
            bindList = folderList;
            adapter = new FolderGridViewAdapter(FolderActivity.this, bindList, cellDimensions);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Sizes the grid from its measured size, so it only gives nonzero cells after layout. gridSize
     * holds columns in x and rows in y, and each cell gets its share after subtracting one spacing
     * more than the number of cells in that direction. For example, a 1000-pixel-wide grid with 3
     * columns and spacing 10 gives (1000 - 4*10)/3 = 320, and a 1300-pixel-high grid with 4 rows
     * gives (1300 - 5*10)/4 = 312 after integer division.
     */
    private void InitializeGridLayout(){
        View v = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        int statusbarHeight = v.getTop();
        int contentViewBottom = v.getBottom();
        int titlebarHeight = contentViewBottom - statusbarHeight;
        int parentWidth = v.getMeasuredWidth();

        // padding around the grid
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConstant.GRID_PADDING, getResources().getDisplayMetrics());

        // A zero in either coordinate would make the divisions below throw.
        Point gridSize = utils.getFolderGridLayout();

        // subtract total spacing from the height and width
        cellDimensions = new Point();
        cellDimensions.x =
                (gridView.getMeasuredWidth() - (gridSize.x + 1) * gridView.getHorizontalSpacing()) / gridSize.x;
        cellDimensions.y =
                (gridView.getMeasuredHeight() - (gridSize.y + 1) * gridView.getVerticalSpacing()) / gridSize.y;

        gridView.setNumColumns(gridSize.x);
        gridView.setColumnWidth(cellDimensions.x);
        // Without NO_STRETCH the grid could widen columns beyond the computed cell width.
        gridView.setStretchMode(GridView.NO_STRETCH);
        // The density-independent padding was converted to pixels above, so 8 dp on a density-2
        // screen becomes 16 pixels; the cast drops any fraction.
        gridView.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
    }
}
