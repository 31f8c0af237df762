/*
 * Shows the other-devices screen from its layout, with the toolbarMoreDevice toolbar titled "Other
 * Smart Devices" installed as the action bar and no up arrow.
 */
package com.evdalio.sibghat.smartcar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class OtherDevicesActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_more_devices);
        Toolbar myToolbar = findViewById(R.id.toolbarMoreDevice);
        myToolbar.setTitle("Other Smart Devices");
        // Registering the toolbar first is what lets getSupportActionBar return it on the next
        // line.
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
