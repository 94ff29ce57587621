/*
 * Form for moving an action to a performer. The performers field opens
 * StaffUnitListDialogFragment, and onFinishEditDialog receives the chosen staff unit, records it
 * in MovementInfo and shows its caption. OK stays disabled and dimmed until a destination id above
 * zero is stored; the check runs on setup, after each pick and on every keyboard change. Either
 * button packs the MovementInfo under "confirm_result", together with the action, into the result
 * intent with the code taken from the button's tag, then finishes.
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
import com.galmefen.docnet.controls.StaffUnitListDialogFragment;
import com.galmefen.docnet.models.dialog_result.MovementInfo;
import com.galmefen.docnet.utils.BitmapUtils;

public class MovementAction extends BaseAction implements StaffUnitListDialogFragment.PerformersDialogListener {

    private TextView headerText;
    private TextView confirmText;
    private EditText performersText;
    private EditText commentText;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private MovementInfo movementResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and movementResult must exist before super.onCreate, which calls InitControls
        // and so validateButtons, which reads movementResult.getToID.
        setContentView(R.layout.action_form_movement);
        movementResult = new MovementInfo();
        movementResult.setResult(false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void InitControls() {
        super.InitControls();

        headerText = (TextView)findViewById(R.id.headerText);
        performersText = (EditText)findViewById(R.id.performersText);
        confirmText = (TextView)findViewById(R.id.confirmText);
        commentText = (EditText)findViewById(R.id.commentText);
        imageButton1 = (ImageButton)findViewById(R.id.imageButton1);
        imageButton2 = (ImageButton)findViewById(R.id.imageButton2);

        // Tapping the field opens the staff picker; the chosen unit comes back through
        // onFinishEditDialog.
        performersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaffUnitListDialogFragment dialog = new StaffUnitListDialogFragment();
                dialog.show(getFragmentManager(), "0");
            }
        });

        headerText.setText(action.getTitle());
        confirmText.setText(action.getAlert_text());
        imageButton1.setOnClickListener(btnClickListener);
        imageButton2.setOnClickListener(btnClickListener);
        // The tag text is parsed back into the result code, so OK yields RESULT_OK (-1) and cancel
        // yields RESULT_CANCELED (0).
        imageButton1.setTag(Activity.RESULT_OK);
        imageButton2.setTag(Activity.RESULT_CANCELED);
        validateButtons();
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // The comment reaches movementResult when the keyboard hides, and again when a button is
        // pressed.
        if (!isShowing)
            movementResult.setComment(commentText.getText().toString());
        validateButtons();
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            movementResult.setResultCode(Integer.parseInt(v.getTag().toString()));
            movementResult.setComment(commentText.getText().toString());
            movementResult.setResult(movementResult.getResultCode() == Activity.RESULT_OK);

            Intent intent = new Intent();
            // The key matches the confirm forms, so the caller reads the MovementInfo from
            // "confirm_result".
            intent.putExtra("confirm_result", movementResult);
            intent.putExtra("action", action);
            setResult(movementResult.getResultCode(), intent);
            finish();
        }
    };

    private boolean validateButtons() {
        // Only a positive destination id enables OK; a chosen unit whose parent id is 0 or
        // negative keeps OK disabled.
        boolean result = movementResult.getToID() > 0;
        imageButton1.setEnabled(result);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_actions_approve);
        if (!result)
            bmp = BitmapUtils.adjustBitmapOpacity(bmp, 128);
        imageButton1.setImageBitmap(bmp);
        return result;
    }

    @Override
    public void onFinishEditDialog(StaffUnitListDialogFragment.PerformersDialogResultInfo performersDialogResult) {
        movementResult.setPerformer(performersDialogResult.getStuffUnit());
        // The destination id is the staff unit's parent id, while the whom id is the unit's own
        // id. For a unit with id 42 under parent 7, toID becomes 7 and whomID becomes 42, and
        // validateButtons then enables OK.
        movementResult.setToID(performersDialogResult.getStuffUnit().getParentID());
        movementResult.setWhomID(performersDialogResult.getStuffUnit().getID());
        performersText.setText(performersDialogResult.getStuffUnit().getCaption());
        validateButtons();
    }

}
