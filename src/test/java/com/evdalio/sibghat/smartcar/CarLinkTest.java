/*
 * Checks how the app finds the car and links to it under Robolectric. It checks which bonded
 * device PairedDeviceChecker takes as the car and where it saves the address. It also checks how
 * MainActivity behaves when the RFCOMM link fails, including a retry from the connect button. Each
 * test starts from newProcess, so static AppState left by earlier tests does not carry over.
 */
package com.evdalio.sibghat.smartcar;

import static com.evdalio.sibghat.smartcar.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.support.v4.content.ContextCompat;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarLinkTest {

    @Before
    public void setUp() {
        newProcess();
    }

    /**
     * Bonds exactly the given devices, in the given order, then runs a fresh PairedDeviceChecker
     * over them and reports whether it found a car.
     */
    private static boolean paired(BluetoothDevice... bonded) {
        bond(bonded);
        PairedDeviceChecker checker = new PairedDeviceChecker(context());
        checker.checkPairedDevices();
        return checker.isPaired();
    }

    @Test
    public void theCarIsTheBondedDeviceNamedCarg() {
        assertFalse("nothing saved on a new install", new PrefManager(context()).isAddressSaved());
        // The car is picked by its CARG-style name, not by address, so the first device, named
        // "TV", is passed over.
        assertTrue(paired(device("66:55:44:33:22:11", "TV"), device(CAR_ADDRESS, "CARG-7")));
        // The found address goes both to AppState and to the "androidhive-welcome" preferences
        // under the key "address".
        assertEquals(CAR_ADDRESS, AppState.deviceAddress);
        assertEquals(CAR_ADDRESS, context().getSharedPreferences("androidhive-welcome", 0).getString("address", null));
        // With no CARG name among the bonded devices, no car is found, and "CAR-G" does not count.
        assertFalse(paired(device("66:55:44:33:22:11", "CAR-G"), device("77:55:44:33:22:11", "Headset")));
        // A device with a null name is skipped without failing, and when two devices match, the
        // first in bonded order wins.
        assertTrue(paired(device("66:55:44:33:22:11", null), device(CAR_ADDRESS, "CARG-1"), device("77:55:44:33:22:11", "CARG-2")));
        assertEquals("the first match", CAR_ADDRESS, AppState.deviceAddress);
    }

    @Test
    public void aFailedLinkLeavesTheControlsGreyAndClosesTheDialog() throws Exception {
        pairCar();
        // Closing the car's socket before MainActivity starts makes its link attempt fail.
        carSocket().close();
        MainActivity main = startMain().get();
        assertFalse(AppState.connected);
        assertFalse(main.startButton.isEnabled());
        assertEquals(ContextCompat.getColor(main, R.color.grey_floating_button),
                main.connectFab.getBackgroundTintList().getDefaultColor());
        assertFalse(main.progressDialog.isShowing());

        // Marks the settings as changed before the retry, so the test can show that they are not
        // sent over a failed link.
        new PrefManager(context()).setSettingsChanged(true);
        main.connectFab.performClick();
        assertTrue("a new try shows the connecting dialog", main.progressDialog.isShowing());
        // Waits for the retry's connect thread to finish, then runs 1100 ms of main-looper time so
        // any work it posted gets a chance to run.
        main.carConnection.connectThread.join();
        idle(1100);
        assertEquals("the settings wait for a connection", "", sentToCar());
        assertTrue(new PrefManager(context()).isSettingsChanged());
    }
}
