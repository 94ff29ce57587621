/*
 * Shows a confirm/cancel form where the user picks a staff unit as the email recipient before
 * confirming an action. Tapping the recipient field opens StaffUnitListDialogFragment. Its result
 * comes back through onFinishEditDialog, which stores the unit's ID in resultData and shows its
 * caption. The approve button is enabled only when that ID is above zero. Either button writes
 * resultData and the action into the result intent and finishes the activity.
 */
package com.galmefen.docnet.action_forms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.controls.StaffUnitListDialogFragment;
import com.galmefen.docnet.models.dialog_result.DialogResultIDInfo;
import com.galmefen.docnet.utils.BitmapUtils;

public class SendByEmailAction extends BaseAction implements StaffUnitListDialogFragment.PerformersDialogListener {
    // Controls
    private TextView           headerText;
    private EditText           emailStaffUnitText;
    private TextView           confirmText;
    private ImageButton        imageButton1;
    private ImageButton        imageButton2;

    // Data
    private DialogResultIDInfo resultData; // output

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.action_form_send_by_email);
        // InitControls calls validateButtons, which reads resultData, so it is created first; the
        // result starts false.
        resultData = new DialogResultIDInfo();
        resultData.setResult(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void InitControls() {
        super.InitControls();
        this.headerText = (TextView) findViewById(R.id.headerText);
        this.emailStaffUnitText = (EditText) findViewById(R.id.emailStaffUnitText);
        emailStaffUnitText.setHint(action.getTitle());
        this.confirmText = (TextView) findViewById(R.id.confirmText);
        this.imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
        this.imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
        this.emailStaffUnitText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StaffUnitListDialogFragment editNameDialog = new StaffUnitListDialogFragment();
                // A new picker fragment is created on every tap and shown under the tag "0".
                editNameDialog.show(getFragmentManager(), "0");
            }
        });
        headerText.setText(action.getTitle());
        confirmText.setText(action.getAlert_text());
        imageButton1.setOnClickListener(btnClickListener);
        imageButton2.setOnClickListener(btnClickListener);
        imageButton1.setTag(Activity.RESULT_OK);
        imageButton2.setTag(Activity.RESULT_CANCELED);
        // No unit is picked yet, so this leaves approve disabled and dimmed.
        validateButtons();
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        validateButtons();
    }

    /**
     * кнопки подтверждения / отклоноения задачи
     */
    private boolean validateButtons() {
        // Approve is enabled only when a staff unit with ID above zero has been stored.
        boolean result = resultData.getResultID() > 0;
        imageButton1.setEnabled(result);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_actions_approve);
        if (!result) {
            bmp = BitmapUtils.adjustBitmapOpacity(bmp, 128);
        }
        imageButton1.setImageBitmap(bmp);
        return result;

    }

    private OnClickListener btnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is parsed as the result code: RESULT_OK gives a true result, RESULT_CANCELED a
            // false one.
            resultData.setResultCode(Integer.parseInt(v.getTag().toString()));
            resultData.setResult(resultData.getResultCode() == Activity.RESULT_OK);
            // forming results
            Intent intent = new Intent();
            // The result and the action are returned under "confirm_result" and "action".
            intent.putExtra("confirm_result", resultData);
            intent.putExtra("action", action);
            // finishing activity
            setResult(resultData.getResultCode(), intent);
            finish();
        }
    };

    @Override
    public void onFinishEditDialog(StaffUnitListDialogFragment.PerformersDialogResultInfo performersDialogResult) {
        // Replaces any earlier pick; the unit's ID becomes the result id and its caption is shown
        // in the field, then the buttons are re-checked.
        resultData.setResultID(performersDialogResult.getStuffUnit().getID());
        emailStaffUnitText.setText(performersDialogResult.getStuffUnit().getCaption());
        validateButtons();
    }
}
