/*
 * Shows the FAQ screen from its layout, with its toolbar titled "FAQs" installed as the action bar
 * and the up arrow turned off.
 */
package com.evdalio.sibghat.smartcar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class FAQsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_faqs);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("FAQs");
        // getSupportActionBar on the next line returns this toolbar only because it is registered
        // as the action bar here first.
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
