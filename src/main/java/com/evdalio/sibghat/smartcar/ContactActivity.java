/*
 * Shows the contact screen: it inflates the contact layout and makes the layout's toolbar the
 * action bar, titled "Contact Us" and with no up arrow.
 */
package com.evdalio.sibghat.smartcar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class ContactActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_contact);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("Contact Us");
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
