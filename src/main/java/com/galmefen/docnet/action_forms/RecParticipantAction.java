/*
 * Form for adding a participant to an action, with a staff unit, an execution term and a comment.
 * The staff field opens StaffUnitListDialogFragment, whose result lands in onFinishEditDialog, and
 * the term field opens DatePickerDialogFragment. The comment is copied into RecParticipantInfo
 * whenever the keyboard hides. After each change, validateButtons enables OK only when
 * RecParticipantInfo.isValid holds. Pressing OK sets the result intent and then either finishes
 * directly or first asks for confirmation when the term is earlier than today; cancel finishes
 * without attaching data in its own branch.
 */
package com.galmefen.docnet.action_forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.controls.DatePickerDialogFragment;
import com.galmefen.docnet.controls.StaffUnitListDialogFragment;
import com.galmefen.docnet.models.dialog_result.RecParticipantInfo;
import com.galmefen.docnet.utils.BitmapUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RecParticipantAction extends BaseAction implements StaffUnitListDialogFragment.PerformersDialogListener {


    private TextView headerText;
    private TextView confirmText;
    private EditText staffUnitText;
    private EditText commentText;
    private EditText executionTerm;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private RecParticipantInfo resultData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and resultData must be ready before super.onCreate, which calls InitControls
        // and so validateButtons on resultData.
        setContentView(R.layout.action_form_rec_participant);
        resultData = new RecParticipantInfo();
        resultData.setResult(false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void InitControls() {
        super.InitControls();

        headerText = (TextView)findViewById(R.id.headerText);
        staffUnitText = (EditText)findViewById(R.id.staffUnitText);
        confirmText = (TextView)findViewById(R.id.confirmText);
        commentText = (EditText)findViewById(R.id.commentText);
        executionTerm = (EditText)findViewById(R.id.executionTerm);
        imageButton1 = (ImageButton)findViewById(R.id.imageButton1);
        imageButton2 = (ImageButton)findViewById(R.id.imageButton2);

        staffUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tag "0" is used for each picker dialog; the staff choice arrives in
                // onFinishEditDialog.
                StaffUnitListDialogFragment dialog = new StaffUnitListDialogFragment();
                dialog.show(getFragmentManager(), "0");
            }
        });

        executionTerm.setOnClickListener(executionTermClickListener);

        headerText.setText(action.getTitle());
        confirmText.setText(action.getAlert_text());
        imageButton1.setOnClickListener(btnClickListener);
        imageButton2.setOnClickListener(btnClickListener);
        imageButton1.setTag(Activity.RESULT_OK);
        imageButton2.setTag(Activity.RESULT_CANCELED);
        validateButtons();
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // The comment is stored when the keyboard hides, and again when a button is pressed. An
        // empty comment switches to the "required" background.
        if (!isShowing) {
            resultData.setComment(commentText.getText().toString());
            if (commentText.getText().length() > 0)
                commentText.setBackground(getResources().getDrawable(R.drawable.bg_edittext_multiline_normal));
            else
                commentText.setBackground(getResources().getDrawable(R.drawable.bg_edittext_multiline_required));
        }
        // Runs on show as well as hide. On show, resultData has not just been updated, so OK
        // reflects the values stored so far.
        validateButtons();
    }

    private View.OnClickListener executionTermClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
            datePickerDialogFragment.setOnDateSelectedListener(new DatePickerDialogFragment.DatePickerFragmentListener() {
                @Override
                public void onDateSelected(GregorianCalendar date) {
                    // The LONG date style follows the device locale, so the field shows localized
                    // text, while the GregorianCalendar itself is kept in resultData.
                    java.text.DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
                    executionTerm.setText(df.format(date.getTime()));
                    resultData.setExecutionTerm(date);
                    GregorianCalendar today = new GregorianCalendar();
                    // today is now minus one day, keeping the current time of day. At 10:00 on the
                    // 5th the bound is 10:00 on the 4th. A picked date at 09:00 on the 4th
                    // compares at or before it and turns pink, while any time after 10:00 on the
                    // 4th stays white.
                    today.add(Calendar.DAY_OF_MONTH, -1);
                    if (date.compareTo(today) <= 0)
                        executionTerm.setTextColor(getResources().getColor(R.color.Pink));
                    else
                        executionTerm.setTextColor(getResources().getColor(R.color.White_Snow));
                    validateButtons();
                }
            });
            Bundle dateBundle = new Bundle();
            // The picker opens on the previously chosen term, or on the current date for a first
            // pick; minDate is the current moment.
            dateBundle.putSerializable("initDate", resultData.getExecutionTerm() == null ? new GregorianCalendar() : resultData.getExecutionTerm());
            dateBundle.putSerializable("minDate", new Date());
            datePickerDialogFragment.setArguments(dateBundle);
            datePickerDialogFragment.setCancelable(true);
            datePickerDialogFragment.show(getFragmentManager(), "0");
        }
    };

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resultData.setResultCode(Integer.parseInt(v.getTag().toString()));
            resultData.setComment(commentText.getText().toString());
            resultData.setResult(resultData.getResultCode() == Activity.RESULT_OK);

            // The result intent is set before the validity and date checks, so it is already in
            // place when any of the finish calls below runs.
            if (resultData.isResult()) {
                Intent intent = new Intent();
                intent.putExtra("confirm_result", resultData);
                intent.putExtra("action", action);
                setResult(resultData.getResultCode(), intent);

                // When the data is not valid the form stays open; validateButtons normally keeps
                // OK disabled in that state.
                if (resultData.isValid()) {
                    // A term earlier than today needs explicit confirmation. Yes finishes with the
                    // result already set, and No closes only the dialog and leaves the form open.
                    // The dialog cannot be dismissed with back or by touching outside it.
                    if (resultData.isExecutionTermLessThanToday()) {
                        new AlertDialog.Builder(activity)
                                .setMessage(getResources().getString(R.string.resolution_deadend_confirm_earier))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                })
                                .setNegativeButton(getResources().getString(android.R.string.no), null)
                                .show();
                    } else
                        finish();
                }
            } else {
                // Cancel reaches here with result false and finishes without calling setResult in
                // this branch. No result data is attached on this path unless an earlier OK press
                // already set it.
                finish();
            }
        }
    };

    private boolean validateButtons() {
        boolean result = resultData.isValid();
        imageButton1.setEnabled(result);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_actions_approve);
        if (!result)
            bmp = BitmapUtils.adjustBitmapOpacity(bmp, 128);
        imageButton1.setImageBitmap(bmp);
        return result;
    }

    @Override
    public void onFinishEditDialog(StaffUnitListDialogFragment.PerformersDialogResultInfo performersDialogResult) {
        resultData.setStaffUnitID(performersDialogResult.getStuffUnit().getID());
        staffUnitText.setText(performersDialogResult.getStuffUnit().getCaption());
        // Swaps the field's background once a unit is chosen; the comment field switches between
        // its normal and required backgrounds in onSoftKeyboardShown.
        staffUnitText.setBackground(getResources().getDrawable(R.drawable.docnet_edit_text_holo_dark));
        validateButtons();
    }

}
