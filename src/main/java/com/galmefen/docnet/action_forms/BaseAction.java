/*
 * Base activity for the action forms. onCreate reads the caller name, the serialized ActionInfo
 * and the edit flag from the launching intent, then calls the LoadServerData and InitControls
 * hooks in that order. Subclasses must call setContentView and create their result objects before
 * super.onCreate, because InitControls looks up the R.id.confirmActivity root and subclass
 * overrides use their fields straight away. That root reports keyboard visibility through
 * onSoftKeyboardShown, and touches reaching the activity hide the keyboard.
 */
package com.galmefen.docnet.action_forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galmefen.docnet.CardActivity;
import com.galmefen.docnet.DocumentActivity;
import com.galmefen.docnet.R;
import com.galmefen.docnet.controls.LinearLayoutThatDetectsSoftKeyboard;
import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.utils.BitmapUtils;

public class BaseAction extends Activity implements LinearLayoutThatDetectsSoftKeyboard.Listener {

    protected boolean isEditMode = false;
    protected Activity activity;
    private LinearLayoutThatDetectsSoftKeyboard viewAction;

    protected String caller;
    protected ActionInfo action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity = this;

        Intent intent = getIntent();
        caller = intent.getStringExtra("caller");
        action = (ActionInfo) intent.getSerializableExtra("action");
        isEditMode = intent.getBooleanExtra("edit", false);

        // Empty by default; it runs before InitControls, so an override can load data that the
        // controls need.
        LoadServerData();
        InitControls();
    }

    protected void LoadServerData() {

    }

    protected void InitControls() {

        viewAction = (LinearLayoutThatDetectsSoftKeyboard)findViewById(R.id.confirmActivity);
        viewAction.setListener(this);

        // The caller extra must be present, because isEmpty is called on it without a null check.
        // When it contains "DocumentActivity" or "CardActivity", that activity's static instance
        // supplies the backdrop.
        if (!caller.isEmpty()) {
            Activity parent = null;
            if (caller.contains("DocumentActivity"))
                parent = DocumentActivity.instance;
            else if (caller.contains("CardActivity"))
                parent = CardActivity.instance;

            if (parent != null) {
                final View parentContent = parent.findViewById(android.R.id.content);
                // A width of zero means the parent content has not been laid out. In that case no
                // bitmap is taken and the layout's own background stays.
                if (parentContent.getWidth() > 0) {
                    Bitmap image = BitmapUtils.blurView(parentContent);
                    viewAction.setBackground(new BitmapDrawable(getResources(), image));
                }
            }
        }
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {

    }

    protected boolean IsKeyboardShown() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reports whether the input method is currently connected to a text view that accepts
        // input.
        return imm.isAcceptingText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        hideKeyboard();
        return true;
    }

    protected void hideKeyboard(){
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
