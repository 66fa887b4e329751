/*
 * A preference screen whose one checkbox mirrors an integer system setting. onStart loads the
 * checkbox from the setting (1 means checked) and remembers that state. onStop writes 1 or 0 back
 * only when the checkbox differs from the remembered state. onPreferenceChange accepts every
 * change, so the box toggles freely and nothing is written until the activity stops.
 */
package com.meizu.flyme.launcher;

import android.content.ContentResolver;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    private CheckBoxPreference changeIconPreference = null;
    /**
     * The checkbox state as loaded in onStart; onStop compares against it to detect a change.
     */
    private boolean wasChecked = false;

    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setTitle("Launcher Settings");
        addPreferencesFromResource(R.xml.preference_list);
        bindChangeIconPreference();
    }

    private void bindChangeIconPreference() {
        // The "change_icon" key must exist in preference_list as a CheckBoxPreference, or the cast
        // or the next call fails.
        changeIconPreference = (CheckBoxPreference) findPreference("change_icon");
        changeIconPreference.setOnPreferenceChangeListener(this);
    }

    private void syncCheckboxWithSetting() {
        ContentResolver cr = getContentResolver();
        // A missing setting reads as 0, and any value other than 1 leaves the box unchecked.
        int bossIcon = android.provider.Settings.System.getInt(cr, "flyme_boss_icon", 0);
        changeIconPreference.setChecked(bossIcon == 1);
        wasChecked = changeIconPreference.isChecked();
    }

    @Override
    protected void onStart() {
        super.onStart();
        syncCheckboxWithSetting();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(changeIconPreference != null && wasChecked != changeIconPreference.isChecked()) {
            if(changeIconPreference.isChecked()) {
                ContentResolver cr = getContentResolver();
                android.provider.Settings.System.putInt(cr, "flyme_boss_icon", 1);
            } else {
                ContentResolver cr = getContentResolver();
                android.provider.Settings.System.putInt(cr, "flyme_boss_icon", 0);
            }
        }
        // Reset after each stop; onStart reloads it before the next comparison.
        wasChecked = false;
    }
}
