/*
 * Confirmation form that shows the action's title and alert text with an OK button and a cancel
 * button, plus a comment field when the launching intent sets "comment". Both buttons share one
 * click listener. It reads the result code from the button's tag, packs a ConfirmResultInfo and
 * the action into the result intent, and finishes. When a comment is required, OK stays disabled
 * and dimmed until the comment is non-empty; the check runs on setup and on every keyboard show or
 * hide reported by the base layout.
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

public class ConfirmAction extends BaseAction {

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
        // The content and the result object are prepared before super.onCreate, because the base
        // onCreate ends by calling InitControls, which needs the layout views and confirmResult.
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

        // A hidden comment field still exists, so the click handler reads an empty string from it.
        commentText.setVisibility(showComment ? View.VISIBLE : View.GONE);

        headerText.setText(action.getTitle());
        confirmText.setText(action.getAlert_text());
        imageButton1.setOnClickListener(btnClickListener);
        imageButton2.setOnClickListener(btnClickListener);
        // Tags carry the result code: Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, and the
        // click handler parses them back from the tag's text.
        imageButton1.setTag(Activity.RESULT_OK);
        imageButton2.setTag(Activity.RESULT_CANCELED);
        ValidateButtons();
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // No text watcher is attached, so the OK state follows the comment only at setup and at
        // these keyboard events.
        ValidateButtons();
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmResult.setResultCode(Integer.parseInt(v.getTag().toString()));
            confirmResult.setComment(commentText.getText().toString());
            // result is true only for the OK button: tag -1 gives code -1 and result true, while
            // tag 0 gives result false.
            confirmResult.setResult(confirmResult.getResultCode() == Activity.RESULT_OK);

            Intent intent = new Intent();
            intent.putExtra("confirm_result", confirmResult);
            intent.putExtra("action", action);
            setResult(confirmResult.getResultCode(), intent);
            finish();
        }
    };

    private boolean ValidateButtons() {
        // OK is enabled when a comment has been typed or when no comment is asked for; with
        // showComment false the text length is ignored.
        boolean result = (commentText.getText().toString().length() > 0) || !showComment;
        imageButton1.setEnabled(result);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_actions_approve);
        if (!result)
            bmp = BitmapUtils.adjustBitmapOpacity(bmp, 128);
        imageButton1.setImageBitmap(bmp);
        return result;
    }
}
