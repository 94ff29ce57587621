/*
 * Robolectric tests of the login flow against the running test server: a good login reaches the
 * folder grid with the seeded folders, and a wrong password keeps the login screen with the
 * server's message and no session.
 */
package com.galmefen.docnet;

import android.widget.GridView;
import android.widget.TextView;

import com.galmefen.docnet.models.FolderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginShowsTheSeededFolders() {
        FolderActivity folders = openFolders();
        GridView grid = (GridView) folders.findViewById(R.id.gridView);
        // The seeded data gives five folders; the first is "На виконання" with 12 documents.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("На виконання", ((FolderInfo) grid.getAdapter().getItem(0)).getTitle());
        assertEquals(12, ((FolderInfo) grid.getAdapter().getItem(0)).getCount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The server address uses the port the test server is listening on.
        type(login, R.id.loginServer, "127.0.0.1:" + server.getPort());
        type(login, R.id.loginUsername, "ivanenko");
        type(login, R.id.loginPassword, "wrong");
        click(login, R.id.loginButton);
        assertEquals("Невірне ім'я користувача або пароль", alertMessage());
        // No activity was started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login leaves the application's session key empty.
        assertTrue(((DocNetApplication) login.getApplication()).getSessionKey().isEmpty());
    }
}
