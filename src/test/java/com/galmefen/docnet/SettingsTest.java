/*
 * A Robolectric test that the settings screen stores the chosen signing method in the "Megapolis"
 * preferences under signType, and that a newly built settings screen shows that stored choice
 * again.
 */
package com.galmefen.docnet;

import android.content.Context;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void chosenSigningMethodIsKeptAndShownAgain() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner picker = (Spinner) settings.findViewById(R.id.sign_type_picker);
        // With no stored choice, the picker starts at position 2.
        assertEquals(2, picker.getSelectedItemPosition());
        picker.setSelection(1);
        // The selection listener runs from the looper, so it is idled before the preference is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("mobileID", RuntimeEnvironment.getApplication()
                .getSharedPreferences("Megapolis", Context.MODE_PRIVATE).getString("signType", null));

        // A second activity reads the stored "mobileID" back and selects position 1.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((Spinner) again.findViewById(R.id.sign_type_picker)).getSelectedItemPosition());
    }
}
