/*
 * Confirmation form showing the action title and alert text, with an approve button, a cancel
 * button, and a comment field that is visible only when the intent extra "comment" is true.
 * setContentView and the ConfirmResultInfo are prepared before the base onCreate, which then runs
 * InitControls. The shared click listener turns the pressed button's tag into the result code and
 * fills ConfirmResultInfo with it, the comment and a success flag. It returns them with the action
 * under "confirm_result" and "action", then finishes. A required comment keeps approve disabled
 * and dimmed while it is empty.
 */
package com.galmefen.docnet.action_forms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.controls.LinearLayoutThatDetectsSoftKeyboard;
import com.galmefen.docnet.models.ConfirmResultInfo;
import com.galmefen.docnet.utils.BitmapUtils;

public class NewConfirmAction extends BaseAction {

    private TextView headerText;
    private TextView confirmText;
    private EditText commentText;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private LinearLayoutThatDetectsSoftKeyboard confirmAction;
    private ConfirmResultInfo confirmResult;
    private Boolean showComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the base InitControls looks up
        // R.id.confirmActivity in this layout and ValidateButtons reads showComment.
        setContentView(R.layout.action_form_confirm);
        confirmResult = new ConfirmResultInfo();
        confirmResult.setResult(false);

        Intent intent = getIntent();
        showComment = intent.getBooleanExtra("comment", false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void InitControls() {
        super.InitControls();

        headerText = (TextView)findViewById(R.id.headerText);
        confirmText = (TextView)findViewById(R.id.confirmText);
        commentText = (EditText)findViewById(R.id.commentText);
        imageButton1 = (ImageButton)findViewById(R.id.imageButton1);
        imageButton2 = (ImageButton)findViewById(R.id.imageButton2);

        commentText.setVisibility(showComment ? View.VISIBLE : View.GONE);

        headerText.setText(action.getTitle());
        confirmText.setText(action.getAlert_text());
        imageButton1.setOnClickListener(btnClickListener);
        imageButton2.setOnClickListener(btnClickListener);
        // RESULT_OK (-1) and RESULT_CANCELED (0) are stored as boxed Integers and come back
        // through toString and parseInt.
        imageButton1.setTag(Activity.RESULT_OK);
        imageButton2.setTag(Activity.RESULT_CANCELED);
        ValidateButtons();
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // Re-evaluates the approve button whenever the keyboard appears or disappears; these
        // events and setup are the only triggers.
        ValidateButtons();
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmResult.setResultCode(Integer.parseInt(v.getTag().toString()));
            confirmResult.setComment(commentText.getText().toString());
            confirmResult.setResult(confirmResult.getResultCode() == Activity.RESULT_OK);

            Intent intent = new Intent();
            intent.putExtra("confirm_result", confirmResult);
            intent.putExtra("action", action);
            // setResult uses the code stored in the result object, so the caller's resultCode and
            // confirmResult.getResultCode agree.
            setResult(confirmResult.getResultCode(), intent);
            finish();
        }
    };

    private boolean ValidateButtons() {
        // With showComment false the result is true whatever the text; with it true, a single
        // typed character is enough.
        boolean result = (commentText.getText().toString().length() > 0) || !showComment;
        imageButton1.setEnabled(result);
        // The approve icon is decoded on every call and, when disabled, passed through
        // adjustBitmapOpacity with 128 before being set.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_actions_approve);
        if (!result)
            bmp = BitmapUtils.adjustBitmapOpacity(bmp, 128);
        imageButton1.setImageBitmap(bmp);
        return result;
    }
}
