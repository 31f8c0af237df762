/*
 * Splash screen that turns on the default Bluetooth adapter, then waits about two seconds on a
 * CountDownTimer before opening WelcomeActivity. When the timer finishes, it logs, runs two checks
 * on shared AppState flags and starts the next screen. The timer is kept in a field so onDestroy
 * can cancel it.
 */
package com.evdalio.sibghat.smartcar;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class LoadingActivity extends AppCompatActivity
{
    private static String logTag = "Loading";

    CountDownTimer splashTimer;
    private BluetoothAdapter bluetoothAdapter = null;

    void verifyFlagC()
    {
        if( AppState.verifyFlagC )
        {

        }
    }

    void verifyFlagB()
    {
        if( AppState.verifyFlagB )
        {

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

         bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
         bluetoothAdapter.enable();

        // With a 2010 ms total and a 1005 ms interval, onFinish runs after about two seconds;
        // onTick is empty, so only the total matters.
        splashTimer = new CountDownTimer( 2010, 1005) {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                Log.i(logTag, "LoadingActivity Completed");

                verifyFlagB();
                verifyFlagC();

                // The intent is built from the base context, and this activity does not call
                // finish() here.
                Intent myIntent = new Intent(LoadingActivity.this.getBaseContext(), WelcomeActivity.class);
                startActivity(myIntent);
            }
        }.start();
    }

    @Override
    protected void onDestroy()
    {
        // A recreated or closed splash must not open WelcomeActivity from its old timer.
        splashTimer.cancel();
        super.onDestroy();
    }
}
