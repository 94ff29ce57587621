/*
 * Shows a confirm/cancel form where the user picks a resolution template before confirming an
 * action. LoadServerData asks for the "doc_resolutionmaintemplate" list, and the load listener
 * stores the returned id-to-text table in resolutionTemplate. Tapping the template field opens a
 * single-choice dialog built on that table. Choosing an entry copies its text into the field and
 * its key into resultData, which enables the approve button. Either button writes resultData and
 * the action into the result intent and finishes the activity.
 */
package com.galmefen.docnet.action_forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.models.dialog_result.DialogResultIDInfo;
import com.galmefen.docnet.services.ListItemsLoadRequestTask;
import com.galmefen.docnet.utils.BitmapUtils;

import java.util.Hashtable;

public class ResolutionByTemplateAction extends BaseAction {
    // Controls
    private TextView                headerText;
    /**
     * Read-only picker target: tapping it opens the template dialog instead of accepting typed
     * input.
     */
    private EditText                templateText;
    private TextView                confirmText;
    private ImageButton             imageButton1;
    private ImageButton             imageButton2;

    // Variables
    private boolean                 resolutionTemplateLoaded = false;

    // Data
    private DialogResultIDInfo      resultData; // output
    /**
     * Starts empty, so a dialog opened before the load completes lists nothing until the load
     * listener rebinds it.
     */
    private Hashtable<Long, String> resolutionTemplate      = new Hashtable<Long, String>();
    /**
     * Kept so the load listener can swap in a fresh adapter when the templates arrive while the
     * dialog is open.
     */
    private AlertDialog             dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.action_form_resolution_by_template);
        // InitControls reads resultData through validateButtons, so it must exist before
        // InitControls runs; the result starts false until a button is pressed.
        resultData = new DialogResultIDInfo();
        resultData.setResult(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void LoadServerData() {
        // The object code passed here is the same string the listener compares against, so only
        // this list is taken from the callback.
        new ListItemsLoadRequestTask(activity, listItemsLoadRequestCompleteListener, "doc_resolutionmaintemplate").Execute();
    }

    @Override
    protected void InitControls() {
        super.InitControls();
        this.headerText = (TextView) findViewById(R.id.headerText);
        this.templateText = (EditText) findViewById(R.id.templateText);
        this.confirmText = (TextView) findViewById(R.id.confirmText);
        this.imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
        this.imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
        this.templateText.setHint(action.getTitle());
        this.templateText.setOnClickListener(buttonResolutionByTemplatesClickListener);
        headerText.setText(action.getTitle());
        this.confirmText.setText(action.getAlert_text());
        imageButton1.setOnClickListener(btnClickListener);
        imageButton2.setOnClickListener(btnClickListener);
        // Tags are the result codes sent back.
        imageButton1.setTag(Activity.RESULT_OK);
        imageButton2.setTag(Activity.RESULT_CANCELED);
        // No template is chosen yet (result id not above zero), so this starts the approve button
        // disabled and dimmed.
        validateButtons();
    }

    /**
     * Returns the on-screen row when pos is visible, otherwise asks the adapter for a new detached
     * view. For example, with first visible 3 and 5 children the visible range is 3..7: pos 5
     * gives child 2, while pos 9 gives adapter.getView(9, null, listView).
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if ((pos < firstListItemPosition) || (pos > lastListItemPosition)) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // Button state depends only on resultData, so this re-checks it whenever the keyboard
        // changes, whatever isShowing is.
        validateButtons();
    }

    private ListItemsLoadRequestTask.ListItemsLoadRequestCompleteListener listItemsLoadRequestCompleteListener = new ListItemsLoadRequestTask.ListItemsLoadRequestCompleteListener() {
        @Override
        public void onListItemsLoadRequestComplete(Hashtable<Long, String> listItems, String objectCode, boolean hasError) {
            if (objectCode.equals("doc_resolutionmaintemplate")) {
                // The whole table is replaced, not merged, by what the task returned for this
                // code.
                resolutionTemplate = listItems;
                resolutionTemplateLoaded = true;
                if (dialog != null && dialog.isShowing()) {
                    // An adapter snapshots its keys when built, so a new one is needed for the
                    // open dialog to show the loaded items.
                    dialog.getListView().setAdapter(new ResolutionByTemplatesListAdapter(activity, resolutionTemplate));
                }
            }
        }
    };

    /**
     * кнопки подтверждения / отклоноения задачи
     */
    private boolean validateButtons() {
        // Approve is allowed only once a template key greater than zero has been stored in
        // resultData.
        boolean result = resultData.getResultID() > 0;
        imageButton1.setEnabled(result);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_actions_approve);
        if (!result) {
            // When disabled, the same approve icon is shown at opacity 128 rather than swapped for
            // another image.
            bmp = BitmapUtils.adjustBitmapOpacity(bmp, 128);
        }
        imageButton1.setImageBitmap(bmp);
        return result;

    }

    private OnClickListener btnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The approve tag gives RESULT_OK and a true result; cancel gives a false one. The same
            // code goes to setResult, so the caller sees the button pressed.
            resultData.setResultCode(Integer.parseInt(v.getTag().toString()));
            resultData.setResult(resultData.getResultCode() == Activity.RESULT_OK);
            // forming results
            Intent intent = new Intent();
            // The filled result and the action travel back under the keys "confirm_result" and
            // "action".
            intent.putExtra("confirm_result", resultData);
            intent.putExtra("action", action);
            // finishing activity
            setResult(resultData.getResultCode(), intent);
            finish();
        }
    };

    private OnClickListener buttonResolutionByTemplatesClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Starts with no row checked (-1), and the list is bound to whatever
            // resolutionTemplate holds at the moment of the tap.
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(action.getTitle()).setSingleChoiceItems(new ResolutionByTemplatesListAdapter(activity, resolutionTemplate), -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Button buttonPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                            // Reads the row the list now marks as checked and fetches its view to
                            // test its checked and enabled states.
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            ListView lv = ((AlertDialog) dialog).getListView();
                            CheckedTextView v = (CheckedTextView) getViewByPosition(selectedPosition, lv);
                            // A checked but disabled row is unchecked and Select stays off. This
                            // adapter enables every row, so with it Select is switched on.
                            if (v.isChecked() && !v.isEnabled()) {
                                v.setChecked(false);
                                buttonPositive.setEnabled(false);
                            } else {
                                buttonPositive.setEnabled(true);
                            }
                        }
                    }).setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            // keys is built from the same table the adapter used, so while the
                            // table is unchanged the checked position maps to the key of the row
                            // the user saw.
                            Long[] keys = resolutionTemplate.keySet().toArray(new Long[resolutionTemplate.size()]);
                            templateText.setText(resolutionTemplate.get(keys[selectedPosition]));
                            templateText.setBackground(getResources().getDrawable(R.drawable.docnet_edit_text_holo_dark));
                            // Storing the key is what lets validateButtons turn approve on,
                            // provided the key is above zero.
                            resultData.setResultID(keys[selectedPosition]);
                            validateButtons();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* User clicked cancel! */
                            dialog.cancel();
                        }
                    });

            dialog = builder.create();
            dialog.show();
            // The dialog's buttons exist only after show, and Select stays off until a row is
            // tapped.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    };

    /**
     * адаптер шаблонов
     */
    public class ResolutionByTemplatesListAdapter extends BaseAdapter {
        private Context                 context;
        private Hashtable<Long, String> data;
        /**
         * Snapshot of the table's keys giving each list position a fixed key, e.g. keys[0] is the
         * id of row 0.
         */
        private Long[]                  keys;
        public ResolutionByTemplatesListAdapter(Context c, Hashtable<Long, String> d) {
            context = c;
            data = d;
            keys = data.keySet().toArray(new Long[d.size()]);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(keys[position]);
        }

        public long getItemId(int position) {
            // The id is the position, not the template key; the key is stored as the row's tag
            // instead.
            return position;

        }

        public View getView(int pos, View view, ViewGroup parent) {

            Long key = keys[pos];
            Object o = getItem(pos);
            String value = o.toString();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                // A recycled row is reused as is; otherwise the platform single-choice row layout
                // is inflated.
                view = inflater.inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            }
            CheckedTextView text1;
            text1 = (CheckedTextView) view.findViewById(android.R.id.text1);

            text1.setText(value);
            text1.setTag(key);
            text1.setEnabled(true);
            // Each call resets the enabled and checked state, so a reused row carries none over
            // from its earlier item.
            text1.setChecked(false);

            return view;
        }
    }
}
