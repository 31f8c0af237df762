/*
 * Robolectric tests of the settings screen and its demo variant: seek bars are dragged by touch
 * and dialogs answered through Host's helpers. Each test then checks dialog titles, shown values
 * and what PrefManager holds. The first test carries the applied settings on to MainActivity and
 * checks what is sent to the car on the next Bluetooth connection. It also checks that the battery
 * limit blocks a command. The demo variant shows the same dialogs but changes no preference.
 */
package com.evdalio.sibghat.smartcar;

import static com.evdalio.sibghat.smartcar.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private PrefManager prefs;

    @Before
    public void setUp() {
        newProcess();
        prefs = new PrefManager(context());
    }

    /** Drags the bar's thumb to the given progress and lets go. */
    private static void slide(SeekBar bar, int progress) {
        // The touch point along the track between the paddings: with a 500-pixel bar, 20-pixel
        // paddings and a maximum of 100, progress 25 gives 20 + 460 × 0.25 = 135.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (float) progress / bar.getMax();
        // The bar takes its progress from the touched point, so a down and an up at the same x
        // suffice without a move.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
        idle(0);
    }

    /**
     * SettingsActivity is passed here too, so it must be a subclass of SettingsActivity_forDemo. A
     * null second code stops after the first entry, leaving that entry's result dialog open.
     */
    private static void enterPairCode(SettingsActivity_forDemo screen, String first, String second) {
        screen.changePinButton.performClick();
        dialogInput().setText(first);
        click(AlertDialog.BUTTON_POSITIVE);
        if (second != null) {
            dialogInput().setText(second);
            click(AlertDialog.BUTTON_POSITIVE);
        }
    }

    @Test
    public void appliedSettingsAreSentOnTheNextConnection() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        slide(settings.lowBatteryLimitBar, 25);
        // The shown value is not the bar's progress: progress 25 reads 40%, and 40 is what gets
        // saved.
        assertEquals("40%", settings.lowBatteryLimitValue.getText().toString());
        assertEquals("Apply Changes?", title(latestDialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Successfully Applied!", title(latestDialog()));
        enterPairCode(settings, "123456", "123456");
        assertEquals("Pair Code SuccessFully Changed!", title(latestDialog()));
        assertEquals(40, prefs.getBatteryLimit());

        BluetoothDevice car = pairCar();
        MainActivity main = startMain().get();
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        idle(1100);
        // Within 1100 ms of the connection, the applied settings and the new pair code are sent to
        // the car.
        assertEquals("[Sett1][1.0][AT+PSWD=123456][Reset0]", sentToCar());

        // 39% is under the 40% limit applied above, so holding the secure button raises an alert
        // and sends nothing.
        battery(39);
        hold(main.secureButton);
        assertEquals("Low Battery Alert!", title(latestDialog()));
        assertEquals("", sentToCar());
    }

    @Test
    public void confirmedResetAndIgnitionTimeAreSavedAndShownAgain() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.resetPairingButton.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Successful!", title(latestDialog()));
        assertTrue(prefs.isReset());

        slide(settings.ignitionTimeBar, 4);
        assertEquals("1.5s", settings.ignitionTimeValue.getText().toString());
        // The ignition time reaches the preferences only when the activity pauses.
        controller.pause();
        assertEquals(1.5f, prefs.getIgnitionTime(), 0);
        assertTrue(prefs.isSettingsChanged());

        prefs.setBatteryLimit(60);
        // A new activity reads the preferences on setup: 1.5 s brings the bar back to progress 4,
        // and 60 shows as 60%.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(4, settings.ignitionTimeBar.getProgress());
        assertEquals("60%", settings.lowBatteryLimitValue.getText().toString());
    }

    @Test
    public void pairCodeMustHaveSixDigitsAndMatch() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        enterPairCode(settings, "123", null);
        assertEquals("Invalid Pair Code!", title(latestDialog()));
        // The neutral button on the error goes back to the entry dialog for another try.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("New Pair Code!", title(latestDialog()));

        dialogInput().setText("123456");
        click(AlertDialog.BUTTON_POSITIVE);
        dialogInput().setText("654321");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Wrong Pair Code!", title(latestDialog()));
        // A mismatched second entry keeps the default code and leaves the settings marked
        // unchanged.
        assertEquals(AppState.defaultPairCode, prefs.getPairCode());
        assertFalse(prefs.isSettingsChanged());
    }

    @Test
    public void patternLockEntryOpensSetupWhenNoneIsSaved() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.pattern_lock_btn_id).performClick();
        // With no pattern saved, the entry sets the flag and opens the unlock screen, which
        // forwards straight to the setup screen.
        assertTrue(AppState.patternFlag);
        assertEquals(PatternLockUse.class.getName(), startedActivity(settings));

        PatternLockUse unlock = Robolectric.buildActivity(PatternLockUse.class).setup().get();
        assertEquals(PatternLockSet.class.getName(), startedActivity(unlock));
    }

    @Test
    public void demoSettingsShowTheSameDialogsAndSaveNothing() {
        SettingsActivity_forDemo demo = Robolectric.buildActivity(SettingsActivity_forDemo.class).setup().get();
        assertEquals(android.view.View.GONE, demo.findViewById(R.id.pattern_lock_btn_id).getVisibility());
        slide(demo.lowBatteryLimitBar, 25);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Successfully Applied!", title(latestDialog()));
        enterPairCode(demo, "123456", "123456");
        assertEquals("Pair Code SuccessFully Changed!", title(latestDialog()));
        demo.resetPairingButton.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Successful!", title(latestDialog()));

        // Nothing from the demo reached the preferences: the limit stays 15 rather than 40 and the
        // pair code keeps its default.
        assertEquals(15, prefs.getBatteryLimit());
        assertEquals(AppState.defaultPairCode, prefs.getPairCode());
        assertFalse(prefs.isReset());
        assertFalse(prefs.isSettingsChanged());
    }
}
