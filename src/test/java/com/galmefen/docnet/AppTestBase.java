package com.galmefen.docnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;

import com.galmefen.docnet.server.DocServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement for a test class and drives the app as a user does.
 */
public abstract class AppTestBase {

    protected static DocServer server;
    protected static ActivityController<DocumentActivity> documentsController;
    protected static ActivityController<CardActivity> cardController;

    @Before
    public void startServer() throws Exception {
        server = new DocServer();
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The threads alive now, to tell apart the request threads that start later. */
    protected static Set<Thread> threadsNow() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** Waits until the request threads started since then have ended, and shows their answers. */
    protected static void waitForRequests(Set<Thread> before) {
        waitFor("the request threads to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("pool-") && !before.contains(thread)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an alert, not a progress dialog (which may have shown after it), and gives its message. */
    protected static String alertMessage() {
        AlertDialog[] alert = new AlertDialog[1];
        waitFor("an alert", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                    alert[0] = (AlertDialog) dialog;
                }
            }
            return alert[0] != null;
        });
        return shadowOf(alert[0]).getMessage().toString();
    }

    /** Ends the session on the server, as its expiry would. */
    protected static void expireSession(String sessionKey) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.getPort()
                + "/logout?session_signature=" + sessionKey).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    protected static DocNetApplication app() {
        return (DocNetApplication) RuntimeEnvironment.getApplication();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Fills the login screen, presses the button and waits for the screen it starts. */
    protected static Intent loginAs(LoginActivity login, String user, String password) {
        type(login, R.id.loginServer, "127.0.0.1:" + server.getPort());
        type(login, R.id.loginUsername, user);
        type(login, R.id.loginPassword, password);
        click(login, R.id.loginButton);
        final Intent[] started = new Intent[1];
        waitFor("the folder screen", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Drags a finger over the view in small steps, slowly enough not to fling. */
    protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            time += 50;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps, 0));
        }
        time += 50;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The document list of the phone (swipe list) or the tablet layout. */
    protected static ListView documentList(Activity activity) {
        View swipe = activity.findViewById(R.id.doclist_view_swipe);
        return (ListView) (swipe != null ? swipe : activity.findViewById(R.id.doclist_view));
    }

    /** Logs in, taps the grid folders at the given positions and opens the document screen. */
    protected static DocumentActivity openDocuments(int... positions) {
        return openDocuments("ivanenko", "secret", positions);
    }

    protected static DocumentActivity openDocuments(String user, String password, int... positions) {
        FolderActivity folders = openFolders(user, password);
        GridView grid = (GridView) folders.findViewById(R.id.gridView);
        for (int position : positions) {
            tap(grid, position);
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        documentsController = Robolectric.buildActivity(DocumentActivity.class, intent).setup();
        DocumentActivity documents = documentsController.get();
        waitFor("the documents", () -> documentList(documents).getCount() > 0);
        return documents;
    }

    /**
     * Runs the form that the screen started for a result: builds it, lets the test fill it, and
     * hands its result back to the screen.
     */
    protected static <T extends Activity> T runForm(Activity screen, Class<T> form, java.util.function.Consumer<T> fill) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(form.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(form, started.intent).setup().get();
        fill.accept(activity);
        shadowOf(screen).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /** Shows and hides the soft keyboard over a form, as its window is resized for it. */
    protected static void toggleKeyboard(Activity form) {
        View root = form.findViewById(R.id.confirmActivity);
        int width = root.getWidth();
        int height = root.getHeight();
        root.layout(0, 0, width, height / 2);
        root.layout(0, 0, width, height);
    }

    /** Fills the confirm form's required reason: approve is off while it is empty, then presses approve. */
    protected static void giveReason(Activity form, String reason) {
        View approve = form.findViewById(R.id.imageButton1);
        assertEquals(View.VISIBLE, form.findViewById(R.id.commentText).getVisibility());
        assertFalse(approve.isEnabled());
        type(form, R.id.commentText, reason);
        toggleKeyboard(form);
        assertTrue(approve.isEnabled());
        approve.performClick();
    }

    /** Opens the card of the list's document at that position and waits for it to load. */
    protected static CardActivity openCard(DocumentActivity documents, int position) {
        tap(documentList(documents), position);
        Intent intent = shadowOf(documents).getNextStartedActivity();
        cardController = Robolectric.buildActivity(CardActivity.class, intent).setup();
        CardActivity card = cardController.get();
        waitFor("the card", () -> card.getCard() != null);
        return card;
    }

    /** Logs in and opens the folder grid. */
    protected static FolderActivity openFolders() {
        return openFolders("ivanenko", "secret");
    }

    protected static FolderActivity openFolders(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = loginAs(login, user, password);
        assertEquals(FolderActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FolderActivity> controller = Robolectric.buildActivity(FolderActivity.class, intent).setup();
        FolderActivity folders = controller.get();
        waitFor("the folders", () -> ((GridView) folders.findViewById(R.id.gridView)).getAdapter() != null);
        return folders;
    }
}
