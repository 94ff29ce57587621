/*
 * Exercises the document card screen through AppTestBase: each test logs in against the local
 * DocServer, opens a folder's document list and then one card, and checks what the card shows and
 * what it sends back. Checks read the card's views only after waitFor has let the main looper and
 * the background requests run, and they read server.executed for the actions that reached the
 * server. Forms the card starts for a result are driven with runForm, which hands their result
 * back to the card. The sw600dp test covers the tablet layout, where attachments load without a
 * button.
 */
package com.galmefen.docnet;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galmefen.docnet.action_forms.ConfirmAction;
import com.galmefen.docnet.models.AttachmentInfo;
import com.galmefen.docnet.models.ColorModelInfo;
import com.galmefen.docnet.services.AttachmentLoadRequestTask;
import com.galmefen.docnet.utils.CommonUtils;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardScreenTest extends AppTestBase {

    /**
     * The cast holds only while R.id.blocks is a ListView in the layout in use.
     */
    private static ListView blocks(CardActivity card) {
        return (ListView) card.findViewById(R.id.blocks);
    }

    /** Touches the view at that place, down and up, and lets the animation it starts run. */
    private static void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event keeps the down time and comes 50 ms after it, so the pair is read as a
        // short tap and not as a held press.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A full second of looper time lets the animation the tap starts finish before the caller
        // reads positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Native graphics measure text for real, so the block's text height can grow and shrink; the
     * fixed phone screen keeps those heights the same from run to run.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardShowsHeaderStatusBlocksAndActions() {
        // Position 0 of the folder grid, then position 0 of its document list.
        CardActivity card = openCard(openDocuments(0), 0);
        assertEquals("Доручення щодо виконання № 101", ((TextView) card.findViewById(R.id.headerMainCaption)).getText().toString());
        // The status mark must use the palette entry for status 0, read from a fresh
        // ColorModelInfo.
        assertEquals(new ColorModelInfo().statusColorMap.get(0).intValue(),
                ((ColorDrawable) card.findViewById(R.id.viewStatusMark).getBackground()).getColor());
        assertEquals(5, ((GridView) card.findViewById(R.id.gridSubAction)).getAdapter().getCount());
        assertEquals(View.VISIBLE, card.findViewById(R.id.buttonAction2).getVisibility());

        // Of the two block rows, the one at index 1 is the one checked for the expand button.
        waitFor("the blocks", () -> blocks(card).getChildCount() == 2);
        View block = blocks(card).getChildAt(1);
        View text = block.findViewById(R.id.text);
        ImageButton expand = (ImageButton) block.findViewById(R.id.expand);
        assertEquals(View.VISIBLE, expand.getVisibility());
        // The collapsed height is kept before the click; the new height appears only after layout
        // passes, hence waitFor.
        int collapsed = text.getHeight();
        expand.performClick();
        waitFor("the expanded block", () -> text.getHeight() > collapsed);
        // The arrow must be the very bitmap held in the app's icon cache (an identity check); it
        // is expand_more once expanded and expand_less once collapsed.
        waitFor("the arrow", () -> expand.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) expand.getDrawable()).getBitmap()
                == app().getCachedIconResource("ic_navigation_expand_more_small"));
        expand.performClick();
        waitFor("the collapsed block", () -> text.getHeight() == collapsed);
        waitFor("the arrow", () -> ((BitmapDrawable) expand.getDrawable()).getBitmap()
                == app().getCachedIconResource("ic_navigation_expand_less_small"));
    }

    @Test
    public void confirmActionClosesTheCardAndTheListReloads() {
        DocumentActivity documents = openDocuments(0);
        CardActivity card = openCard(documents, 0);
        // The first action button starts ConfirmAction for a result; pressing imageButton1 there
        // approves without asking a reason.
        card.findViewById(R.id.buttonAction1).performClick();
        runForm(card, ConfirmAction.class, form -> form.findViewById(R.id.imageButton1).performClick());
        waitFor("the done message", () -> card.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        // server.executed keeps each action call the server received, in order.
        assertEquals("approve", server.executed.get(0).get("method").getAsString());
        assertTrue(card.isFinishing());

        // The list screen is stopped and brought back to the front, as when the closed card
        // returns to it; ten rows whose first ends in "102" show that 101 has left the list.
        documentsController.pause().stop().restart().start().resume();
        ListView list = documentList(documents);
        waitFor("the list without the document", () -> list.getAdapter().getCount() == 10
                && ((com.galmefen.docnet.models.DocumentInfo) list.getAdapter().getItem(0)).getHeader().endsWith("102"));
    }

    @Test
    public void rejectFromTheCardAsksForTheReason() {
        CardActivity card = openCard(openDocuments(1), 0);
        card.findViewById(R.id.buttonAction2).performClick();
        // giveReason also checks that approve stays off until the reason is typed.
        runForm(card, ConfirmAction.class, form -> giveReason(form, "Немає погодження юриста"));
        waitFor("the action", () -> server.executed.size() == 1);
        assertEquals("reject", server.executed.get(0).get("method").getAsString());
        // The reason travels in execParams.comment of the action call.
        assertEquals("Немає погодження юриста", server.executed.get(0).getAsJsonObject("execParams").get("comment").getAsString());
    }

    @Test
    public void attachmentsLoadOnRequestShowPdfAndOfferOthers() {
        CardActivity card = openCard(openDocuments(0), 0);
        GridView tabs = (GridView) card.findViewById(R.id.gridAttachments);
        // On a phone the tabs have no adapter until buttonLoadDocs is pressed; then there is one
        // tab per attachment, two here.
        assertEquals(null, tabs.getAdapter());
        card.findViewById(R.id.buttonLoadDocs).performClick();
        assertEquals(2, tabs.getAdapter().getCount());

        PDFView pdf = (PDFView) card.findViewById(R.id.pdfView);
        waitFor("the PDF", () -> card.findViewById(R.id.viewDocView).getVisibility() == View.VISIBLE);
        // The first attachment is the PDF, shown once its view turns visible.
        assertEquals(2, pdf.getPageCount());

        TextView caption = (TextView) card.findViewById(R.id.headerMainCaption);
        View panel = card.findViewById(R.id.slideTopLayout);
        // Tapping the caption slides the top panel up until its bottom edge is at or above 0, out
        // of sight.
        touch(caption, caption.getWidth() / 2, caption.getHeight() / 2);
        assertTrue(panel.getY() + panel.getHeight() <= 0);
        // The caption is uncovered: a tap through the window at its place reaches it.
        int[] captionAt = new int[2];
        caption.getLocationInWindow(captionAt);
        // The window coordinates of the caption's centre are used, so the tap goes through the
        // decor view as a real one would and brings the panel back to 100 dp.
        touch(card.getWindow().getDecorView(), captionAt[0] + caption.getWidth() / 2, captionAt[1] + caption.getHeight() / 2);
        assertEquals(CommonUtils.toPixels(100, card.getResources().getDisplayMetrics()), panel.getY(), 0);

        // Tab 1 is not a PDF, so the card offers it by file name with an open button instead of
        // showing it.
        tap(tabs, 1);
        waitFor("the other file", () -> card.findViewById(R.id.viewDocOpen).getVisibility() == View.VISIBLE);
        assertEquals("notatky_101.txt", ((TextView) card.findViewById(R.id.textOpenFileName)).getText().toString());
        card.findViewById(R.id.buttonOpenFile).performClick();
        // With no application for the file, opening it shows an alert with no_application_found as
        // its title.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(card.getString(R.string.no_application_found), shadowOf(question).getTitle().toString());

        // The document content service: an attachment loads, and an error answer is no content.
        assertFalse(loadThroughContentService(card, card.getCard().getAttachments().get(0)));
        // No attachment with ID 999 is held by the server, so the task reports errors.
        AttachmentInfo missing = new AttachmentInfo();
        missing.setID(999);
        assertTrue(loadThroughContentService(card, missing));
    }

    /** Loads the attachment with AttachmentLoadRequestTask and tells whether it had errors. */
    private static boolean loadThroughContentService(CardActivity card, AttachmentInfo attachment) {
        // The array carries the callback's value out of the lambda; null means the callback has
        // not run yet.
        Boolean[] hasErrors = new Boolean[1];
        new AttachmentLoadRequestTask(card, (loaded, errors) -> hasErrors[0] = errors).Execute(attachment);
        waitFor("the content", () -> hasErrors[0] != null);
        return hasErrors[0];
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletCardLoadsAttachmentsAtOnce() {
        // On a tablet the card has no load button and shows the PDF at once, with the action
        // buttons still visible.
        CardActivity card = openCard(openDocuments(0), 0);
        assertEquals(null, card.findViewById(R.id.buttonLoadDocs));
        waitFor("the PDF", () -> card.findViewById(R.id.viewDocView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.buttonAction1).getVisibility());
    }
}
