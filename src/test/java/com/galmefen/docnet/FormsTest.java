/*
 * Robolectric UI tests that open a document card, start one of its action forms, fill the form
 * through its pickers and dialogs, and then check what a stub server recorded for the executed
 * method. The forms covered are movement, resolution (new and edited), resolution by template,
 * send by email and add participant. Each test runs its form steps inside runForm, then reads the
 * request through executed(method), which waits on the server's executed list. Helpers idle
 * Robolectric's main looper after clicks so that posted work and dialog callbacks have run before
 * the next assertion. Form dialogs are always looked up under the fragment tag "0".
 */
package com.galmefen.docnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galmefen.docnet.action_forms.MovementAction;
import com.galmefen.docnet.action_forms.RecParticipantAction;
import com.galmefen.docnet.action_forms.ResolutionAction;
import com.galmefen.docnet.action_forms.ResolutionByTemplateAction;
import com.galmefen.docnet.action_forms.SendByEmailAction;
import com.galmefen.docnet.controls.DatePickerDialogFragment;
import com.galmefen.docnet.controls.StaffUnitListDialogFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsTest extends AppTestBase {

    /** Opens the card of the first document and taps its sub-action at that position. */
    private static CardActivity subAction(int position) {
        // The tests use sub-action positions 0 to 4 for movement, resolution, resolution by
        // template, email and add participant, as their runForm classes show.
        CardActivity card = openCard(openDocuments(0), 0);
        GridView grid = (GridView) card.findViewById(R.id.gridSubAction);
        // The adapter builds a fresh item view, so this works before the grid has laid out any
        // children. The click only has an effect because the item view carries its own click
        // listener; the grid's item-click path is not used.
        grid.getAdapter().getView(position, null, grid).performClick();
        return card;
    }

    /** Searches the staff picker the form shows and picks the unit at that position. */
    private static void pickStaffUnit(Activity form, String search, int position) {
        DialogFragment picker = shownFragment(form, StaffUnitListDialogFragment.class);
        ListView list = (ListView) picker.getView().findViewById(R.id.listStaffUnits);
        // Staff units load asynchronously, so the search is only typed once the first rows have
        // arrived.
        waitFor("the staff units", () -> list.getCount() > 0);
        if (search != null) {
            type(picker.getView().findViewById(R.id.searchText), search);
            // The search counts as applied once the list has rows and fewer than 20 of them. An
            // unfiltered first page holds at least 20 rows, as the movement test shows, so a
            // still-unfiltered list does not pass this check.
            waitFor("the search", () -> list.getCount() > 0 && list.getCount() < 20);
        }
        tap(list, position);
    }

    /**
     * Waits until the tagged fragment is of the wanted class and its dialog exists, because
     * getDialog returns null until the fragment has created it. Only then is it cast.
     */
    private static <T extends DialogFragment> T shownFragment(Activity form, Class<T> type) {
        waitFor("the dialog", () -> type.isInstance(form.getFragmentManager().findFragmentByTag("0"))
                && ((DialogFragment) form.getFragmentManager().findFragmentByTag("0")).getDialog() != null);
        return type.cast(form.getFragmentManager().findFragmentByTag("0"));
    }

    /**
     * Sets the text directly, with no key events or focus change, so only text-change listeners
     * see it.
     */
    private static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    private static void pickDate(Activity form, int year, int month, int day) {
        // The month is zero-based here: pickDate(form, 2027, 1, 1) means 1 February 2027, which
        // the resolution test expects back as "2027-02-01T00:00:00Z".
        DatePickerDialog dialog = (DatePickerDialog) shownFragment(form, DatePickerDialogFragment.class).getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the positive-button click run before the form is inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Opens a choice dialog by tapping the view, again while its choices are still loading, picks
     * the row with that text and presses its Select button.
     */
    private static void choose(View opener, String text) {
        // A one-element array lets the retried lambda replace the dialog it opened, because
        // captured locals must be effectively final.
        AlertDialog[] shown = new AlertDialog[1];
        waitFor("the choices", () -> {
            // A retry first dismisses the previous attempt's dialog, so only one is shown and the
            // latest-dialog lookup returns the new one.
            if (shown[0] != null) shown[0].dismiss();
            opener.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shown[0] = ShadowAlertDialog.getLatestAlertDialog();
            // getChildCount counts only laid-out rows, so it stays 0 while the choices are still
            // loading and the wait tries again.
            return shown[0].getListView().getChildCount() > 0;
        });
        AlertDialog dialog = shown[0];
        ListView list = dialog.getListView();
        // Only rows the list has laid out as children are compared by their text1 label. When no
        // row matches, the loop ends and the AssertionError below is thrown.
        for (int i = 0; i < list.getCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString().equals(text)) {
                // The item click selects the row, and the positive button then confirms that
                // selection.
                list.performItemClick(list.getChildAt(i), i, i);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No choice " + text);
    }

    /**
     * Waits until the server has recorded at least one call of the method, then returns the
     * execParams of the first such record; any later call of the same method is not looked at.
     */
    private static JsonObject executed(String method) {
        waitFor(method, () -> server.executed.stream().anyMatch(r -> r.get("method").getAsString().equals(method)));
        return server.executed.stream().filter(r -> r.get("method").getAsString().equals(method))
                .findFirst().get().getAsJsonObject("execParams");
    }

    /** The form's approve button, in its last row (performer rows have buttons of that id too). */
    private static View approve(Activity form) {
        ViewGroup root = (ViewGroup) form.findViewById(R.id.confirmActivity);
        // Assumes the root has at least one child; with an empty root getChildAt returns null and
        // this throws a NullPointerException.
        return root.getChildAt(root.getChildCount() - 1).findViewById(R.id.imageButton1);
    }

    private static boolean approveEnabled(Activity form) {
        return approve(form).isEnabled();
    }

    /** The colour a field's background shows, against the colour of a drawable. */
    private static boolean looksLike(Activity form, int id, int drawableRes) {
        // Both backgrounds must be BitmapDrawables, or the cast fails. Only the centre pixel of
        // each bitmap is compared, so two drawables that share a centre colour count as alike.
        Bitmap shown = ((BitmapDrawable) form.findViewById(id).getBackground()).getBitmap();
        Bitmap expected = ((BitmapDrawable) form.getResources().getDrawable(drawableRes)).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
    }

    /**
     * Types the comment and hides the keyboard, which stores it and enables approve, then edits it
     * again and approves while the keyboard still shows.
     */
    private static void commentEditedThenApprove(Activity form, String first, String edited) {
        type(form, R.id.commentText, first);
        toggleKeyboard(form);
        assertTrue(approveEnabled(form));
        // The second edit is made after approve is already enabled and without hiding the
        // keyboard. The callers then assert that the request carries this edited text, not the
        // first one.
        type(form, R.id.commentText, edited);
        approve(form).performClick();
    }

    @Test
    public void movementPicksAStaffUnitThroughPagesAndSearch() {
        CardActivity card = subAction(0);
        runForm(card, MovementAction.class, form -> {
            // With no performer chosen, approve starts disabled and the performers field shows the
            // required-field background.
            assertFalse(approveEnabled(form));
            assertTrue(looksLike(form, R.id.performersText, R.drawable.docnet_edit_text_req_holo_dark));
            form.findViewById(R.id.performersText).performClick();
            DialogFragment picker = shownFragment(form, StaffUnitListDialogFragment.class);
            ListView list = (ListView) picker.getView().findViewById(R.id.listStaffUnits);
            // The first page brings at least 20 rows; selecting row 19 scrolls to the end of the
            // list, after which the second page raises the total to 24.
            waitFor("the first page", () -> list.getCount() >= 20);
            list.setSelection(19);
            waitFor("the second page", () -> list.getCount() == 24);
            pickStaffUnit(form, "Ковал", 0);
            // The chosen unit's caption is written into the field; RulesTest's parser test gives
            // the same caption the ID 3 that is sent below as whomID.
            assertEquals("Коваленко Олена (Юрист)", ((TextView) form.findViewById(R.id.performersText)).getText().toString());
            commentEditedThenApprove(form, "Для підготовки відповіді", "Для підготовки відповіді до п'ятниці");
        });
        JsonObject params = executed("movement");
        assertEquals(3, params.get("whomID").getAsLong());
        assertEquals(102, params.get("toID").getAsLong());
        assertEquals("Для підготовки відповіді до п'ятниці", params.get("notes").getAsString());
    }

    @Test
    public void resolutionRunsWithTaskTypeDeadlineExecutorsAndOwnControl() {
        CardActivity card = subAction(1);
        runForm(card, ResolutionAction.class, form -> {
            // Approving the empty form must not close it.
            approve(form).performClick();
            assertFalse(form.isFinishing());
            // The choice "До терміну" is sent as taskType ONDATE, as asserted after the form.
            choose(form.findViewById(R.id.taskTypeText), "До терміну");
            // Once a dated task type is chosen, the deadline field shows the required-field
            // background.
            assertTrue(looksLike(form, R.id.deadlineText, R.drawable.docnet_edit_text_req_holo_dark));
            form.findViewById(R.id.deadlineText).performClick();
            pickDate(form, 2027, 1, 1);
            ListView performers = (ListView) form.findViewById(R.id.listPerformers);
            // The first performer row is built fresh from the adapter, as in subAction; it is
            // built again below for the role, because a fresh view is needed each time.
            performers.getAdapter().getView(0, null, performers).findViewById(R.id.performerText).performClick();
            pickStaffUnit(form, "Шевч", 0);
            // The role "Відповідальний виконавець" is sent as role MAIN.
            choose(performers.getAdapter().getView(0, null, performers).findViewById(R.id.roleText), "Відповідальний виконавець");
            ((android.widget.Switch) form.findViewById(R.id.switchSelfControl)).setChecked(true);
            commentEditedThenApprove(form, "Підготувати", "Підготувати звіт");
        });
        JsonObject params = executed("createResolution");
        assertEquals("ONDATE", params.get("taskType").getAsString());
        // The picked date, 1 February, comes back as midnight UTC in ISO form.
        assertEquals("2027-02-01T00:00:00Z", params.get("executionTerm").getAsString());
        assertEquals(1, params.get("forMyControl").getAsInt());
        assertEquals("Підготувати звіт", params.get("shortText").getAsString());
        // executors arrives as JSON text inside a string field, so it is parsed a second time.
        JsonArray executors = JsonParser.parseString(params.get("executors").getAsString()).getAsJsonArray();
        assertEquals(1, executors.size());
        assertEquals(4, executors.get(0).getAsJsonObject().get("ID").getAsLong());
        assertEquals("MAIN", executors.get(0).getAsJsonObject().get("role").getAsString());
    }

    @Test
    public void resolutionEditLoadsTheResolutionAndTakesExecutorsFromATemplate() {
        CardActivity card = openCard(openDocuments(2, 0), 0);
        // On this card the first action button opens the resolution form for an existing
        // resolution, which is why updateResolution is executed.
        card.findViewById(R.id.buttonAction1).performClick();
        runForm(card, ResolutionAction.class, form -> {
            // The comment is filled from the loaded resolution, so the test waits until it is
            // non-empty before reading it.
            waitFor("the resolution", () -> ((TextView) form.findViewById(R.id.commentText)).getText().length() > 0);
            assertEquals("Підготувати відповідь заявнику", ((TextView) form.findViewById(R.id.commentText)).getText().toString());
            ListView performers = (ListView) form.findViewById(R.id.listPerformers);
            // The loaded resolution has two executor rows; choosing the template replaces them
            // with the template's single row.
            waitFor("the executors", () -> performers.getAdapter().getCount() == 2);
            choose(form.findViewById(R.id.buttonPerformersTemplates), "Бухгалтерія");
            waitFor("the template's executors", () -> performers.getAdapter().getCount() == 1);
            approve(form).performClick();
            // Approve first shows a confirmation alert with this string; only pressing its
            // positive button lets the form finish.
            assertEquals(form.getString(R.string.resolution_deadend_confirm_earier), alertMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(form.isFinishing());
        });
        JsonObject params = executed("updateResolution");
        assertEquals(900, params.get("ID").getAsLong());
        JsonArray executors = JsonParser.parseString(params.get("executors").getAsString()).getAsJsonArray();
        assertEquals(5, executors.get(0).getAsJsonObject().get("ID").getAsLong());
        // Besides the request, the server's stored data is checked: the first resolution item now
        // holds the template executor 5 as orgUnitID.
        JsonObject item = server.data().getAsJsonArray("resolutionItems").get(0).getAsJsonObject();
        assertEquals(5, item.getAsJsonArray("executors").get(0).getAsJsonObject().get("orgUnitID").getAsLong());
    }

    @Test
    public void resolutionByTemplateRunsWithTheTemplate() {
        CardActivity card = subAction(2);
        runForm(card, ResolutionByTemplateAction.class, form -> {
            assertFalse(approveEnabled(form));
            choose(form.findViewById(R.id.templateText), "До відома та керівництва в роботі");
            // After a template is picked, the template field shows the normal background rather
            // than the required one.
            assertTrue(looksLike(form, R.id.templateText, R.drawable.docnet_edit_text_holo_dark));
            approve(form).performClick();
        });
        JsonObject params = executed("addByTemplate");
        assertEquals(2, params.get("templateID").getAsLong());
        assertEquals(101, params.get("docID").getAsLong());
    }

    @Test
    public void sendByEmailRunsWithTheStaffUnit() {
        CardActivity card = subAction(3);
        runForm(card, SendByEmailAction.class, form -> {
            assertFalse(approveEnabled(form));
            form.findViewById(R.id.emailStaffUnitText).performClick();
            pickStaffUnit(form, "Мельник", 0);
            // Picking the staff unit is enough to enable approve on this form.
            assertTrue(approveEnabled(form));
            approve(form).performClick();
        });
        assertEquals(13, executed("sendByMail").get("toStaffUnitID").getAsLong());
    }

    @Test
    public void addParticipantRunsWithStaffUnitDateAndComment() {
        CardActivity card = subAction(4);
        runForm(card, RecParticipantAction.class, form -> {
            form.findViewById(R.id.staffUnitText).performClick();
            pickStaffUnit(form, "Бойко", 0);
            form.findViewById(R.id.executionTerm).performClick();
            // Zero-based month 2 means 10 March, sent as "2027-03-10T00:00:00Z".
            pickDate(form, 2027, 2, 10);
            // With a staff unit and a date but an empty comment, hiding the keyboard still leaves
            // approve disabled, and the comment shows the required multiline background.
            toggleKeyboard(form);
            assertFalse(approveEnabled(form));
            assertTrue(looksLike(form, R.id.commentText, R.drawable.bg_edittext_multiline_required));
            commentEditedThenApprove(form, "Ознайомитись", "Ознайомитись до наради");
        });
        JsonObject params = executed("addRecParticipant");
        assertEquals(11, params.get("staffUnitID").getAsLong());
        assertEquals("2027-03-10T00:00:00Z", params.get("executionTerm").getAsString());
        assertEquals("Ознайомитись до наради", params.get("comment").getAsString());
    }
}
