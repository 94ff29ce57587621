/*
 * Tests the folder grid screen: going down into subfolders and back up, leaving at the top level,
 * refreshing counts, the menu's settings and logout, and an expired session. Each test logs in
 * through openFolders and checks the grid's FolderInfo items, the application's state and the
 * activities the screen starts.
 */
package com.galmefen.docnet;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.GridView;

import com.galmefen.docnet.models.FolderInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest extends AppTestBase {

    private static FolderInfo item(GridView grid, int position) {
        return (FolderInfo) grid.getAdapter().getItem(position);
    }

    @Test
    public void subfoldersOpenBackGoesUpAndTheLastLevelOpensItsDocuments() {
        FolderActivity folders = openFolders();
        GridView grid = (GridView) folders.findViewById(R.id.gridView);
        // Position 2 has subfolders, so the same grid is refilled with its two children.
        tap(grid, 2);
        assertEquals("Для рішень", item(grid, 0).getTitle());
        assertEquals(2, grid.getAdapter().getCount());

        // Back goes up one level and refills the grid with the top folders.
        folders.onBackPressed();
        assertEquals("Накази", item(grid, 2).getTitle());

        // A folder with no subfolders starts the document screen and becomes the app's current
        // folder.
        tap(grid, 0);
        Intent documents = shadowOf(app()).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), documents.getComponent().getClassName());
        assertEquals("na_vykonannja", app().getCurrentFolder().getName());
    }

    @Test
    public void backAtTheTopLogsOutToTheLoginScreen() {
        FolderActivity folders = openFolders();
        folders.onBackPressed();
        // The host's navigateUpTo is not carried out here: the parent it goes up to is checked.
        assertEquals(LoginActivity.class.getName(), NavUtils.getParentActivityIntent(folders).getComponent().getClassName());
        // Back at the top level also clears the stored login data.
        assertNull(app().getLoginData());
    }

    @Test
    public void refreshShowsTheServersNewCounts() {
        // Threads are taken before logging in, so the login's and folder requests' threads count
        // too.
        Set<Thread> before = threadsNow();
        FolderActivity folders = openFolders();
        GridView grid = (GridView) folders.findViewById(R.id.gridView);
        assertEquals(12, item(grid, 0).getCount());
        synchronized (server) {
            JsonObject doc = server.data().getAsJsonArray("documents").get(0).getAsJsonObject();
            // Moving the first document to another folder changes two counts: folder 0 drops from
            // 12 to 11 and folder 3 shows 2.
            doc.addProperty("folder", "opracjovani");
        }
        shadowOf(folders).clickMenuItem(R.id.action_refresh);
        waitFor("the new counts", () -> item(grid, 0).getCount() == 11);
        assertEquals(2, item(grid, 3).getCount());
        // Each request's thread ends with it.
        waitForRequests(before);
    }

    @Test
    public void settingsOpenFromTheMenu() {
        FolderActivity folders = openFolders();
        shadowOf(folders).clickMenuItem(R.id.action_open_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() {
        FolderActivity folders = openFolders();
        String session = app().getSessionKey();
        // The session key the app holds must be one the server knows before logging out.
        assertTrue(server.hasSession(session));
        shadowOf(folders).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(folders).getNextStartedActivity().getComponent().getClassName());
        // The session is ended on the server in the background, after the login screen has
        // started.
        waitFor("the server to end the session", () -> !server.hasSession(session));
        assertTrue(app().getSessionKey().isEmpty());
    }

    @Test
    public void expiredSessionShowsTheAlertThenTheLoginScreen() throws Exception {
        FolderActivity folders = openFolders();
        // The session is ended on the server while the app still holds its key.
        expireSession(app().getSessionKey());
        shadowOf(folders).clickMenuItem(R.id.action_refresh);
        assertEquals(folders.getString(R.string.ErrorUnauthorized), alertMessage());
        // The login screen waits until the unauthorized alert is dismissed.
        assertNull(shadowOf(folders).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(folders).getNextStartedActivity().getComponent().getClassName());
        // Whatever key the app now holds, the server has no session for it.
        assertFalse(server.hasSession(app().getSessionKey()));
    }
}
