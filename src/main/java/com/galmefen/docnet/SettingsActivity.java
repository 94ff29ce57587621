/*
 * Lets the user pick a signing method from a three-item spinner and keeps the choice in the
 * private "Megapolis" shared preferences under the key "signType". onCreate fills the spinner with
 * localized labels, maps the stored code to its label with getSignTypeByCode, finds that label's
 * position with getIndex, and selects it before registering the listener. Each later selection
 * goes through onItemSelected to onSignTypeSelected, which maps the position back to a code and
 * saves it. The header back button only finishes the activity.
 */
package com.galmefen.docnet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

public class SettingsActivity extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Closes the screen with nothing extra to save, because each selection is written as soon as
     * it is made.
     */
    private View.OnClickListener btnHeaderBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_settings);

        Spinner dropdown = (Spinner) findViewById(R.id.sign_type_picker);
        // Position order is shared with onSignTypeSelected (0 keyOnDevice, 1 mobileID, anything
        // else doNotUse) and with getSignTypeByCode. Reordering this array without changing both
        // breaks the round trip between the stored code and the selected item.
        String[] items = new String[]{getString(R.string.QDS_on_device), getString(R.string.mobile_id), getString(R.string.do_not_use)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("Megapolis", MODE_PRIVATE); // 0 - for private mode
        String signType = pref.getString("signType", null);
        // A first run has no stored value, so the screen shows the "do not use" label.
        if (null == signType) signType = "doNotUse";
        dropdown.setSelection(getIndex(dropdown, getSignTypeByCode(signType)));
        // The listener is attached after setSelection. Any selection event, including one reported
        // for the preselected row, writes the mapped code. An unrecognised stored code such as
        // "xyz" therefore shows the "do not use" label and, once such an event fires, is saved as
        // "doNotUse".
        dropdown.setOnItemSelectedListener(this);

        //update the status bar
        // requires Lollipop or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Drawing system bar backgrounds must be enabled and translucent status cleared for
            // setStatusBarColor and setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dn_backgroundToolbarColor));
            window.setNavigationBarColor(getResources().getColor(R.color.dn_backgroundToolbarColor));
        }

        ImageButton btnHeaderBack = (ImageButton) findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setOnClickListener(btnHeaderBackClickListener);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        onSignTypeSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void onSignTypeSelected(int which) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Megapolis", MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        String signType;

        // Any position other than 0 or 1 maps to "doNotUse", so position 2 and any out-of-range
        // value give the same code.
        if (which == 0)
            signType = "keyOnDevice";
        else if (which == 1)
            signType = "mobileID";
        else
            signType = "doNotUse";

        editor.putString("signType", signType);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the selection handler does not block.
        editor.apply();
    }

    /**
     * Returns the first position whose item text equals myString ignoring case, or 0 when none
     * matches. A label that is not found therefore falls back to the first item, the on-device
     * option.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private String getSignTypeByCode(String code) {
        if (code.equals("keyOnDevice"))
            return getString(R.string.QDS_on_device);
        else if (code.equals("mobileID"))
            return getString(R.string.mobile_id);
        else
            return getString(R.string.do_not_use);
    }
}
