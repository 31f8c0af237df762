/*
 * Shows an information screen with a toolbar title and a card that opens the vendor's website in
 * whatever app handles web links.
 */
package com.evdalio.sibghat.smartcar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

public class UnicornDevicesActivity extends AppCompatActivity {

    CardView webLinkCard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unicorn_devices);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is titled before setSupportActionBar, which makes it the action bar for this
        // screen.
        toolbar.setTitle("Northwind Gadgets Co.");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        webLinkCard = findViewById(R.id.WebLinkCardView1);
        webLinkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can handle the link, startActivity throws; the catch turns that into a
                // short toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.northwind-gadgets.example/"));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    Toast.makeText(UnicornDevicesActivity.this, "A problem occurred while opening this link.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
