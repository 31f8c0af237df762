/*
 * Exercises MainActivity against a car simulated by Robolectric's Bluetooth shadows. It covers the
 * link made at start and how ACL broadcasts update it, the buffer of bytes the car sends, the
 * command each held control writes, the immobilizer's battery rule, sending changed settings on
 * connection, language switching and the help overlay. setUp resets static AppState and bonds the
 * car before every test. connect goes through startMain, which waits for the link and drains the
 * socket, so each later sentToCar reads only what the test itself caused.
 */
package com.evdalio.sibghat.smartcar;

import static com.evdalio.sibghat.smartcar.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BluetoothDevice car;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        newProcess();
        car = pairCar();
    }

    /**
     * Starts MainActivity linked to the car and keeps its controller, so later steps can pause,
     * stop and destroy it.
     */
    private void connect() throws Exception {
        controller = startMain();
        main = controller.get();
    }

    /**
     * The connect button's tint shows the link state: colorFloatBtn when connected and
     * grey_floating_button when not.
     */
    private int tint() {
        return main.connectFab.getBackgroundTintList().getDefaultColor();
    }

    @Test
    public void linksToThePairedCarAndFollowsTheConnection() throws Exception {
        connect();
        assertTrue(AppState.connected);
        assertEquals(CAR_ADDRESS, AppState.deviceAddress);
        assertTrue(main.startButton.isEnabled());
        assertEquals(ContextCompat.getColor(main, R.color.colorFloatBtn), tint());
        assertFalse(main.progressDialog.isShowing());
        // ACL broadcasts for any device other than the car leave the connection state unchanged,
        // whether they report a disconnect or a connect.
        BluetoothDevice headset = device("66:55:44:33:22:11", "Headset");
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, headset);
        assertTrue("another device's link is not the car's", AppState.connected);

        // A connect broadcast for the car shows the success Snackbar.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        assertEquals("Successfully connected with your car!", snackbarText(main));

        // A disconnect for the car clears AppState.connected, greys the controls and the button,
        // and prompts the user to connect.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, car);
        assertFalse(AppState.connected);
        assertFalse(main.lockButton.isEnabled());
        assertEquals(ContextCompat.getColor(main, R.color.grey_floating_button), tint());
        assertEquals("Connect with your car!", snackbarText(main));
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, headset);
        assertFalse(AppState.connected);

        // Pausing closes the socket, and destroying the activity leaves the Bluetooth adapter
        // enabled.
        controller.pause();
        assertFalse(carSocket().isConnected());
        controller.stop().destroy();
        assertTrue("Bluetooth stays on", BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void withNoPairedCarOpensBluetoothSettings() {
        // Only a non-car device is bonded, so the screen sends the user to the system Bluetooth
        // settings and finishes itself.
        bond(device("66:55:44:33:22:11", "Headset"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, startedActivity(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void gathersWhatTheCarSendsUpToTheHash() throws Exception {
        connect();
        // Bytes without a '#' are kept in order across reads, while a chunk that ends in '#'
        // empties the buffer.
        carSends("&S1&S0");
        assertEquals("&S1&S0", buffer());
        carSends("&L1&L0#");
        assertEquals("", buffer());
    }

    /** What MainActivity's handler has gathered of the car's bytes so far. */
    private String buffer() throws Exception {
        // Reads the private receivedBuffer field through reflection, whose toString gives the text
        // gathered so far.
        Field field = MainActivity.class.getDeclaredField("receivedBuffer");
        field.setAccessible(true);
        return field.get(main).toString();
    }

    @Test
    public void holdingTheDoorControlsLocksAndUnlocks() throws Exception {
        connect();
        // A full hold on lock writes ^L1L1# to the socket, vibrates for 800 ms and confirms with a
        // Snackbar.
        hold(main.lockButton);
        assertEquals("^L1L1#", sentToCar());
        assertEquals(800, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("Your car is now Locked!", snackbarText(main));

        // The unlock label and the unlock layout both trigger unlock, and each sends ^L0L0#.
        hold(main.unlockLabel);
        assertEquals("^L0L0#", sentToCar());
        assertEquals("Your car is now Unlocked!", snackbarText(main));
        hold(main.unlockLayout);
        assertEquals("^L0L0#", sentToCar());
    }

    @Test
    public void releasingBeforeTheHoldEndsSendsNothing() throws Exception {
        connect();
        // Lifting after 500 ms, short of a full hold, sends nothing and leaves the lock progress
        // bar at 0.
        touch(main.lockLayout, MotionEvent.ACTION_DOWN);
        idle(500);
        touch(main.lockLayout, MotionEvent.ACTION_UP);
        idle(2000);
        assertEquals("", sentToCar());
        assertEquals(0, main.lockProgress.getProgress());

        // Pressing a second control during a hold cancels both, so neither the lock command nor
        // the start command is sent, even 2 seconds later.
        touch(main.lockLayout, MotionEvent.ACTION_DOWN);
        idle(300);
        touch(main.startButton, MotionEvent.ACTION_DOWN);
        idle(300);
        touch(main.lockLayout, MotionEvent.ACTION_UP);
        touch(main.startButton, MotionEvent.ACTION_UP);
        idle(2000);
        assertEquals("a second finger on another control", "", sentToCar());
    }

    @Test
    public void holdingStartAndStopRunsTheEngine() throws Exception {
        connect();
        // Holding start sends ^S1S1# and holding stop sends ^S0S0#.
        hold(main.startButton);
        assertEquals("^S1S1#", sentToCar());
        assertEquals("Engine Started!", snackbarText(main));
        hold(main.stopButton);
        assertEquals("^S0S0#", sentToCar());
    }

    @Test
    public void holdingCarFinderAndBlinkerSignals() throws Exception {
        connect();
        // Holding the car finder sends ^CF1CF1#, and holding the blinker sends ^B1B1#.
        hold(main.carFinderButton);
        assertEquals("^CF1CF1#", sentToCar());
        assertEquals("Here is your car!", snackbarText(main));
        hold(main.blinkerButton);
        assertEquals("^B1B1#", sentToCar());
    }

    @Test
    public void immobilizerTogglesWhenTheBatteryIsAtTheLimit() throws Exception {
        // 15 percent is enough to turn the immobilizer on. Turning it on sends ^A1B1#, records the
        // state in main.settings and disables start and the lock layout, while the car finder and
        // blinker stay usable.
        battery(15);
        connect();
        hold(main.secureButton);
        assertEquals("^A1B1#", sentToCar());
        assertTrue(main.settings.isImmobilizerOn());
        assertFalse(main.startButton.isEnabled());
        assertFalse(main.lockLayout.isEnabled());
        assertTrue(main.carFinderButton.isEnabled());
        assertTrue(main.blinkerLayout.isEnabled());

        // Turning the immobilizer off has no battery limit: at 5 percent the hold sends ^A0B0# and
        // enables start again.
        battery(5);
        hold(main.secureButton);
        assertEquals("^A0B0#", sentToCar());
        assertFalse(main.settings.isImmobilizerOn());
        assertTrue(main.startButton.isEnabled());
    }

    @Test
    public void immobilizerStaysOffBelowTheBatteryLimit() throws Exception {
        // At 14 percent the hold sends nothing and shows the low battery dialog, and the
        // immobilizer stays off.
        battery(14);
        connect();
        hold(main.secureButton);
        assertEquals("", sentToCar());
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Low Battery Alert!", title(dialog));
        assertFalse(main.settings.isImmobilizerOn());
    }

    @Test
    public void batteryReadingIsTakenFromLevelAndScaleAtEachPress() throws Exception {
        connect();
        // The reading is level times 100 divided by scale, so 150 of 200 gives 75.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 150).putExtra("scale", 200));
        touch(main.secureButton, MotionEvent.ACTION_DOWN);
        touch(main.secureButton, MotionEvent.ACTION_UP);
        idle(0);
        assertEquals(75, main.batteryLevel);

        // A broadcast with no level keeps the last reading of 75, and the quick taps never
        // complete a hold, so nothing goes to the car.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", 0));
        touch(main.secureButton, MotionEvent.ACTION_DOWN);
        touch(main.secureButton, MotionEvent.ACTION_UP);
        idle(0);
        assertEquals("a reading without a level keeps the last one", 75, main.batteryLevel);
        assertEquals("", sentToCar());
    }

    @Test
    public void changedSettingsGoToTheCarOnConnection() throws Exception {
        PrefManager prefs = new PrefManager(context());
        // Ignition time, pair code and the changed flag are stored before start, so the connection
        // finds them.
        prefs.setIgnitionTime(1.5f);
        prefs.setPairCode("654321");
        prefs.setSettingsChanged(true);
        connect();
        // After the car's connect broadcast and 1100 ms more, the settings go out as one bracketed
        // string. The order is Sett, then the ignition time, the pair code command and the reset
        // flag, and the changed flag is then cleared.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        idle(1100);
        assertEquals("[Sett1][1.5][AT+PSWD=654321][Reset0]", sentToCar());
        assertFalse(prefs.isSettingsChanged());

        // A second connection sends nothing, since no setting has changed since the last send.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        idle(1100);
        assertEquals("", sentToCar());
    }

    @Test
    public void aResetIsSentAndAsksForARestart() throws Exception {
        PrefManager prefs = new PrefManager(context());
        // With only reset set, the ignition time and pair code go out as 1.0 and NNNNNN with
        // Reset1, and the app then asks for a restart through a dialog with a single OK button.
        prefs.setReset(true);
        prefs.setSettingsChanged(true);
        connect();
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        idle(1100);
        assertEquals("[Sett1][1.0][AT+PSWD=NNNNNN][Reset1]", sentToCar());
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Application restart required!!", title(dialog));
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void urduAndEnglishSwitchTheLabelsAndAreSaved() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unlike the demo, MainActivity saves the Urdu choice in PrefManager and marks the Urdu
        // menu item with a checked-box icon.
        main.navView.getMenu().performIdentifierAction(R.id.urdu, 0);
        assertEquals("تالا بند کریں", main.lockLabel.getText().toString());
        assertTrue(new PrefManager(context()).isUrdu());
        assertEquals(R.drawable.ic_check_box_24dp,
                shadowOf(main.navView.getMenu().findItem(R.id.urdu).getIcon()).getCreatedFromResId());

        // A new MainActivity reads the saved choice and starts with Urdu labels, and choosing
        // English switches back and saves false.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("کار تلاش کریں", main.carFinderLabel.getText().toString());
        main.navView.getMenu().performIdentifierAction(R.id.english, 0);
        assertEquals("Car Finder", main.carFinderLabel.getText().toString());
        assertFalse(new PrefManager(context()).isUrdu());
    }

    @Test
    public void helpOverlayShowsTwoPagesOnce() {
        // With showHelp set, the next MainActivity shows the help dialog.
        AppState.showHelp = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog help = helpDialog();
        View gotIt = help.findViewById(R.id.got_it_btn_1);
        // The first tap on got-it swaps the background to the second page and keeps the dialog
        // open. The second tap closes it and clears showHelp, so the next MainActivity shows no
        // help.
        gotIt.performClick();
        assertEquals(R.drawable.help_2,
                shadowOf(help.findViewById(R.id.help_1_Relativelayout).getBackground()).getCreatedFromResId());
        assertTrue(help.isShowing());
        gotIt.performClick();
        assertFalse(help.isShowing());
        assertFalse(AppState.showHelp);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(helpDialog());
    }

    private static Dialog helpDialog() {
        // getShownDialogs also lists earlier dialogs, so only a dialog that is still showing and
        // holds the got-it button counts; null means no help is on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.got_it_btn_1) != null) return dialog;
        }
        return null;
    }
}
