/*
 * Scans the phone's bonded Bluetooth devices for the first one whose name begins with "CARG". It
 * copies that device's hardware address into AppState.deviceAddress, has PrefManager save the
 * address if none is saved yet, and records the outcome in a flag that isPaired reads.
 * checkPairedDevices must run before isPaired means anything, since the flag starts false. The
 * context sits in a static field, so each new instance replaces it for all instances.
 */
package com.evdalio.sibghat.smartcar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.Set;

public class PairedDeviceChecker {
    private static Context appContext;
    private static String TAG = "CPD";
    PrefManager prefs;

    private BluetoothAdapter bluetoothAdapter = null;

    private Boolean pairedFlag = false;

    public PairedDeviceChecker(Context context)
    {
        appContext = context;
    }

    public void checkPairedDevices()
    {
        prefs = new PrefManager(appContext);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Log.i(TAG,"getDeviceName() called in CheckPairedDevice");
        // With no bonded devices the flag keeps its previous value. With some devices but no match
        // it ends false, because each non-matching device resets it.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if(pairedDevices.size() > 0)
        {
            for(BluetoothDevice device : pairedDevices)
            {
                String currentDevice = device.getName();
                Log.i(TAG,"Device name :" + currentDevice);
                // A device whose name is not known yet has none. Names shorter than four characters
                // are cut at their own length, so substring stays in range.
                if(currentDevice != null && currentDevice.substring(0, Math.min(currentDevice.length(), 4)).equals("CARG"))
                {
                    Log.e("Paired with", ":  " + currentDevice);
                    AppState.deviceAddress = device.getAddress();
                    Log.i(TAG,"stored address is =" + AppState.deviceAddress);
                    if(device.getBondState() == BluetoothDevice.BOND_BONDED)
                        Log.i(TAG,"bonded");
                    else
                        Log.i(TAG,"not bonded");
                    if(!prefs.isAddressSaved()) {
                        prefs.saveAddress();
                    }
                    // Stops at the first match, so later bonded devices are never looked at.
                    pairedFlag = true;
                    //if a paired device is found then return otherwise go through all paired devices.
                    return;
                }
                else
                    pairedFlag = false;
            }
        }
        else
            Log.i(TAG,"No Paired device found");
    }

    public Boolean isPaired()
    {
        return pairedFlag;
    }
}
