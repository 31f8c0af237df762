package com.evdalio.sibghat.smartcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The car's settings screen: the demo's screen and dialogs, with each confirmed change kept in
 * PrefManager and marked changed, so MainActivity sends it on the next connection.
 */
public class SettingsActivity extends SettingsActivity_forDemo {
    PrefManager prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = new PrefManager(this);
        // Set before super.onCreate, whose syncIgnitionTimeProgress moves the bar to it.
        ignitionTime = prefs.getIgnitionTime();
        super.onCreate(savedInstanceState);
        lowBatteryLimitBar.setProgress(prefs.getBatteryLimit() - baseOffset);

        Button patternLockButton = findViewById(R.id.pattern_lock_btn_id);
        patternLockButton.setVisibility(View.VISIBLE);
        patternLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PatternLockUse asks for the current pattern first, then opens PatternLockSet.
                AppState.patternFlag = true;
                startActivity(new Intent(SettingsActivity.this, PatternLockUse.class));
            }
        });
    }

    @Override
    void showAppliedMessage() {
        prefs.setBatteryLimit(batteryLimit);
        prefs.setSettingsChanged(true);
        super.showAppliedMessage();
    }

    @Override
    void showPairCodeChangedDialog() {
        prefs.setPairCode(pairCode);
        prefs.setSettingsChanged(true);
        super.showPairCodeChangedDialog();
    }

    @Override
    void showResetDoneDialog() {
        prefs.setReset(true);
        prefs.setSettingsChanged(true);
        super.showResetDoneDialog();
    }

    /**
     * The ignition time bar has no dialog of its own: its value is applied on leaving the screen.
     */
    @Override
    protected void onPause() {
        if (ignitionTime != prefs.getIgnitionTime()) {
            prefs.setIgnitionTime(ignitionTime);
            prefs.setSettingsChanged(true);
        }
        super.onPause();
    }
}
