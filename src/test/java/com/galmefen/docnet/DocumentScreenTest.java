/*
 * Tests the document list screen: paging as it scrolls, pull to refresh, a page and a refresh that
 * race, folder and tab switching on phone and tablet layouts, stars, and actions started from a
 * row. Each test logs in and opens a folder through AppTestBase, then drives the list with drags
 * and taps while waitFor runs the main looper until background requests answer. Several tests
 * change the server's JSON data inside synchronized (server) blocks to make requests fail or to
 * hold answers back, and server.executed then shows which actions reached the server.
 */
package com.galmefen.docnet;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmefen.docnet.models.ColorModelInfo;
import com.galmefen.docnet.action_forms.ConfirmAction;
import com.galmefen.docnet.controls.swipemenulistview.SwipeMenuLayout;
import com.galmefen.docnet.fragments.DocumentListFragment;
import com.galmefen.docnet.models.DocumentInfo;

import com.galmefen.docnet.models.FolderInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentScreenTest extends AppTestBase {

    @Test
    public void listPagesOnScrollRefreshesOnPullAndExpandsDetails() {
        DocumentActivity documents = openDocuments(0);
        ListView list = documentList(documents);
        // The first page holds ten documents; after the scroll the count of 12 means the next page
        // added two.
        assertEquals(10, list.getCount());

        scrollToTheEnd(list);
        waitFor("the next page", () -> list.getCount() == 12);

        // The row is built fresh with a null convert view, so it reflects this item and not a
        // recycled row.
        DocumentInfo first = (DocumentInfo) list.getAdapter().getItem(1);
        View row = list.getAdapter().getView(1, null, list);
        // The status bar colour comes from ColorModelInfo's palette, keyed by the document's
        // status.
        assertEquals(new ColorModelInfo().statusColorMap.get(first.getStatus()).intValue(),
                ((ColorDrawable) row.findViewById(R.id.view_status).getBackground()).getColor());
        TextView detail = (TextView) row.findViewById(R.id.text_detail);
        // Details stay hidden until the row's expand button is pressed.
        assertEquals(View.GONE, detail.getVisibility());
        row.findViewById(R.id.buttonExpand).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());

        // The list is put back at its top and laid out, so the downward drag below is taken as a
        // pull to refresh rather than a scroll.
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // A drag from y 20 to y 600 in 20 steps of 50 ms each, slow enough not to fling.
        drag(refresh, 100, 20, 100, 600);
        assertTrue(refresh.isRefreshing());
        runRefresh(documents);
        // A refresh replaces the list with the first page, so the count drops back from 12 to 10.
        waitFor("the refresh", () -> !refresh.isRefreshing() && list.getCount() == 10);
    }

    /** Drags the list to its end, twice, as a user does for the next page. */
    private static void scrollToTheEnd(ListView list) {
        drag(list, 100, list.getHeight() - 10, 100, 10);
        drag(list, 100, list.getHeight() - 10, 100, 10);
    }

    /**
     * Calls the list's refresh listener and lets its delay pass. The host runs no view animation,
     * whose end would call the listener after a pull: it is called here.
     */
    private static void runRefresh(DocumentActivity documents) {
        ((SwipeRefreshLayout.OnRefreshListener) documents.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_document_list)).onRefresh();
        // One second of looper time covers the delay the listener posts before it reloads.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aPageAskedBeforeARefreshIsDroppedAndAFailedPageIsAskedAgain() {
        DocumentActivity documents = openDocuments(0);
        ListView list = documentList(documents);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();

        // The server answers neither the next page nor the refresh until both are asked.
        Set<Thread> before = threadsNow();
        // The scroll asks for page two and the refresh is then asked, both while the test holds
        // the server's monitor.
        synchronized (server) {
            scrollToTheEnd(list);
            refresh.setRefreshing(true);
            runRefresh(documents);
        }
        // Waits for the request threads started since before to end, then idles so their answers
        // reach the list.
        waitForRequests(before);
        // Ten rows starting with 101 show that the page asked before the refresh was dropped and
        // not added to the refreshed list.
        assertEquals(10, list.getCount());
        assertTrue(header(list, 0).endsWith("101"));

        JsonElement documentsData;
        synchronized (server) {
            // With the documents array gone from the server's data, the next page request fails
            // and an alert is shown.
            documentsData = server.data().remove("documents");
        }
        scrollToTheEnd(list);
        alertMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        synchronized (server) {
            // The same element is put back, so the asking again below gets the original documents.
            server.data().add("documents", documentsData);
        }
        scrollToTheEnd(list);
        // The page that failed is asked again on the next scroll and added, giving 12 rows.
        waitFor("the failed page", () -> list.getCount() == 12);

        synchronized (server) {
            // The data is removed again so that this time the refresh fails.
            server.data().remove("documents");
        }
        refresh.setRefreshing(true);
        runRefresh(documents);
        alertMessage();
        // A failed refresh still turns the spinner off.
        assertFalse(refresh.isRefreshing());
    }

    private static String header(ListView list, int position) {
        return ((DocumentInfo) list.getAdapter().getItem(position)).getHeader();
    }

    @Test
    public void slidingMenuSwitchesFolderClosesAndLogsOut() {
        DocumentActivity documents = openDocuments(0);
        // The header's back button opens the sliding menu of folders.
        documents.findViewById(R.id.btnHeaderBack).performClick();
        ListView menu = (ListView) documents.findViewById(R.id.listFolders);
        // Seven entries: position 4 is a folder, and position 6 holds no FolderInfo (null) but,
        // when tapped, starts the login screen.
        assertEquals(7, menu.getCount());
        assertEquals("Опрацьовані", ((FolderInfo) menu.getItemAtPosition(4)).getTitle());
        assertNull(menu.getItemAtPosition(6));
        tap(menu, 4);
        ListView list = documentList(documents);
        // That folder holds a single document, and the header caption takes the folder's title.
        waitFor("the folder's documents", () -> list.getCount() == 1 && header(list, 0).equals("Лист про погодження кошторису"));
        assertEquals("Опрацьовані", ((TextView) documents.findViewById(R.id.headerMainCaption)).getText().toString());

        tap(menu, 6);
        assertEquals(LoginActivity.class.getName(), shadowOf(documents).getNextStartedActivity().getComponent().getClassName());
        tap(menu, 0);
        // Position 0 closes the document screen.
        assertTrue(documents.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void navigationPaneSwitchesFolderOnATablet() {
        DocumentActivity documents = openDocuments(0);
        ListView pane = (ListView) documents.findViewById(R.id.fragment_navigation_folder);
        // On a tablet, position 5 of the folder pane leads to the same single-document list.
        tap(pane, 5);
        ListView list = documentList(documents);
        waitFor("the folder's documents", () -> list.getCount() == 1 && header(list, 0).equals("Лист про погодження кошторису"));
        // The pane has no drawer toggle: a menu item reaches its own handling.
        assertTrue(documents.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh)));
    }

    @Test
    public void slideDownTabListReloadsForTheTab() {
        // The second grid folder opens on its "Усі" tab with four documents.
        DocumentActivity documents = openDocuments(1);
        ListView list = documentList(documents);
        assertEquals(4, list.getCount());
        TextView caption = (TextView) documents.findViewById(R.id.headerMainCaption);
        assertEquals("Усі", caption.getText().toString());
        // Dragging the caption down by 50 px opens the tab list under it.
        drag(caption, 10, 10, 10, 60);
        ListView tabs = (ListView) documents.findViewById(R.id.listTabs);
        tap(tabs, 1);
        assertEquals("Термінові", caption.getText().toString());
        // The "Термінові" tab holds two of the four documents.
        waitFor("the tab's documents", () -> list.getCount() == 2);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabGridReloadsForTheTabOnATablet() {
        DocumentActivity documents = openDocuments(1);
        GridView tabs = (GridView) documents.findViewById(R.id.grid_tabs);
        // On a tablet the same two tabs sit in a grid instead of a slide-down list.
        assertEquals(2, tabs.getAdapter().getCount());
        tap(tabs, 1);
        ListView list = documentList(documents);
        waitFor("the tab's documents", () -> list.getCount() == 2);
    }

    @Test
    public void starIsKeptByTheServer() {
        DocumentActivity documents = openDocuments(0);
        ListView list = documentList(documents);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.buttonFavorite).performClick();
        // The star is checked in the server's data, on the first stored document.
        waitFor("the star", () -> server.data().getAsJsonArray("documents").get(0).getAsJsonObject().get("isFavorite").getAsBoolean());
        ((DocumentListFragment) documents.getSupportFragmentManager().findFragmentById(R.id.fragment_document_list)).ReloadData(false, 0);
        waitFor("the reload", () -> list.getAdapter().getCount() == 10 && ((DocumentInfo) list.getAdapter().getItem(0)).isFavorite());

        // A fresh row view is built for the reloaded item before the star is pressed again to
        // remove it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonFavorite).performClick();
        waitFor("the unstar", () -> !server.data().getAsJsonArray("documents").get(0).getAsJsonObject().get("isFavorite").getAsBoolean());
    }

    private static JsonObject lastExecuted() {
        return server.executed.get(server.executed.size() - 1);
    }

    @Test
    public void swipeMenuActionRunsThroughTheConfirmForm() {
        DocumentActivity documents = openDocuments(0);
        ListView list = documentList(documents);
        View row = list.getChildAt(0);
        // The vertical middle of the first visible row, used for both swipes.
        int y = row.getTop() + row.getHeight() / 2;
        // Swiping the row from the right edge to the left opens its swipe menu.
        drag(list, list.getWidth() - 20, y, 20, y);
        // The swiped row is a SwipeMenuLayout whose first child holds the two menu buttons; the
        // first one starts the approve form.
        SwipeMenuLayout layout = (SwipeMenuLayout) list.getChildAt(0);
        ViewGroup menu = (ViewGroup) layout.getChildAt(0);
        assertEquals(2, menu.getChildCount());
        menu.getChildAt(0).performClick();

        runForm(documents, ConfirmAction.class, form -> form.findViewById(R.id.imageButton1).performClick());
        waitFor("the action", () -> server.executed.size() == 1);
        assertEquals("approve", lastExecuted().get("method").getAsString());
        // The action carries the first document's ID, 101.
        assertEquals(101, lastExecuted().getAsJsonObject("execParams").get("ID").getAsLong());
        waitFor("the done message", () -> documents.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the list without the document", () -> list.getAdapter().getCount() == 10 && header(list, 0).endsWith("102"));

        // An action the server refuses shows its message, not "done".
        synchronized (server) {
            // Document 102 is now first in the list; taking it out of the server's data makes the
            // approve that follows fail.
            JsonArray docs = server.data().getAsJsonArray("documents");
            for (int i = 0; i < docs.size(); i++) {
                if (docs.get(i).getAsJsonObject().get("ID").getAsLong() == 102) docs.remove(i);
            }
        }
        // The toast count before the action, to show below that no "done" toast followed the
        // refusal.
        int toasts = ShadowToast.shownToastCount();
        drag(list, list.getWidth() - 20, y, 20, y);
        ((ViewGroup) ((SwipeMenuLayout) list.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        runForm(documents, ConfirmAction.class, form -> form.findViewById(R.id.imageButton1).performClick());
        assertTrue(alertMessage().contains("No document 102"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void rejectFromTheRowButtonsNeedsAComment() {
        DocumentActivity documents = openDocuments(0);
        ListView list = documentList(documents);
        // On a tablet each row has its own action buttons; buttonAction2 starts the reject form.
        list.getChildAt(0).findViewById(R.id.buttonAction2).performClick();

        // giveReason checks that the reason is required before approve is enabled.
        runForm(documents, ConfirmAction.class, form -> giveReason(form, "Немає підпису керівника"));
        waitFor("the action", () -> server.executed.size() == 1);
        assertEquals("reject", lastExecuted().get("method").getAsString());
        assertEquals("Немає підпису керівника", lastExecuted().getAsJsonObject("execParams").get("comment").getAsString());
    }
}
