/*
 * Runs the first-launch introduction: a ViewPager of seven layouts with a row of dots and a Next
 * button; on later launches it forwards straight on without showing it. The closing pages drive
 * Bluetooth pairing. Reaching the connect page enables Bluetooth and scans bonded devices through
 * PairedDeviceChecker. Reaching the waiting page with nothing paired opens the system Bluetooth
 * settings and sets waitingForPairing; onResume then rescans and moves one page forward or back.
 * Next on the last page calls launchNextScreen, which clears the first-launch preference and opens
 * MainActivity or PatternLockUse. Each page's role comes from its offset from the end of
 * layoutIds, so reordering that array changes which page does what.
 */
package com.evdalio.sibghat.smartcar;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WelcomeActivity extends AppCompatActivity {
    //Log
    private static String LOG_TAG = "WELCOME";

    Button tryItButton;
    Button buyItButton;
    Button useItButton;

    private PrefManager prefManager; // Shared Preferences help Handler
    PairedDeviceChecker pairedDeviceChecker; //Used to check paired devices

    // set while the user is sent to the Bluetooth settings to pair
    boolean waitingForPairing = false;
    private ViewPager viewPager; // to slide between different layouts
    private WelcomePagerAdapter pagerAdapter;  //View pager adapter

    //Bluetooth Controls
    private BluetoothAdapter bluetoothAdapter = null; // Bluetooth Adapter

    // For dots indication
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private int[] layoutIds; //layout ID's

    // Next Button used in NextOnClickListener
    private Button nextButton;

    // last page reached before the Bluetooth page
    int lastPosition = 0;

    // Button usage functions
    // --------------------------------------------------------------------------
    public void BuyIt(View V)
    {
        // Any exception from startActivity, for example when no app handles web links, is caught
        // and dropped without a message.
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.northwind-gadgets.example/"));
            startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }

    public void TryIt(View V)
    {
        // The welcome screen is not finished, so Back returns to it.
        Intent intent = new Intent(WelcomeActivity.this,DemoActivity.class);
        startActivity(intent);
    }

    /**
     * No bounds check: on page 4, offset -1 gives 3 and +1 gives 5.
     */
    private int relativePage(int offset)
    {
        return viewPager.getCurrentItem() + offset;
    }

    public void UseIt(View V)
    {
        // Moves forward one page, so its page-selected handling runs as it does for Next.
        viewPager.setCurrentItem(relativePage(1));
    }

    //viewpager change listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            Log.i(LOG_TAG,"Position is "+position);
            // changing the next button

            if (position == layoutIds.length - 5) {
                Log.i(LOG_TAG,"Agreement page ");
                nextButton.setText(getString(R.string.agreement));
            }
            else if (position == layoutIds.length - 1) {
                // Recorded so the waiting page can tell which way the user is moving through it.
                lastPosition = position;
                // last page. make button text to start
                nextButton.setText(getString(R.string.start));
            }

            // waiting for pairing page
            else if (position == layoutIds.length - 2) {

                // if the device is not paired yet, open the Bluetooth settings,
                // otherwise skip this page in the direction the user came from
                if(!pairedDeviceChecker.isPaired()) //check paired device
                {
                    Log.i(LOG_TAG,"W-00");
                    // Read by checkPairingOnResume when the user returns from the Bluetooth
                    // settings.
                    waitingForPairing = true;
                    Log.i(LOG_TAG, "Launching Bluetooth Settings");
                    openBluetoothSettings();
                    nextButton.setText(getString(R.string.next));
                }
                else {
                    Log.i(LOG_TAG,"W-1");
                    // coming back from the last page
                    if (lastPosition == layoutIds.length - 1)
                        viewPager.setCurrentItem(relativePage(-1));
                    // coming from the previous page
                    else if (lastPosition == layoutIds.length - 3)
                        viewPager.setCurrentItem(relativePage(1));
                }

            } else if (position == layoutIds.length - 3) {
                lastPosition = position;
                // enable() returns at once and does not wait for the adapter to be on before the
                // scan below.
                bluetoothAdapter.enable();      //enabling bluetooth
                pairedDeviceChecker.checkPairedDevices();        //checking paired devices.
                if(pairedDeviceChecker.isPaired()) //check paired device Flag
                    Toast.makeText(getBaseContext(), "Your device is already paired!", Toast.LENGTH_SHORT).show();
            }

            else {
                // still pages are left
                Log.i(LOG_TAG,"W-01  ");
                // Pages 0, 1 and 3 fall through here.
                nextButton.setText(getString(R.string.next));
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    // Dots Controls
    //---------------------------------------------------------------------------
    private void updateDots(int currentPage) {

        // Rebuilds every dot on each call, so dotsLayout always holds exactly layoutIds.length
        // dots.
        dotViews = new TextView[layoutIds.length];

        getResources().getIntArray(R.array.array_dot_active);
        getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(getResources().getColor(R.color.dot_light_screen2));
            dotsLayout.addView(dotViews[i]);
        }
        // Activating current Dot
        if (dotViews.length > 0)
            dotViews[currentPage].setTextColor(getResources().getColor(R.color.dot_dark_screen2));
    }


    //Events function to move on next screen
    //---------------------------------------------------------------
    private void launchNextScreen() {

        // The first-launch state is copied into AppState before being cleared. The next start then
        // skips the introduction, while this run can still see that it was the first.
        if (prefManager.isFirstTimeLaunch()) {
            AppState.firstTimeLaunch = true;
            prefManager.setFirstTimeLaunch(false);
        }
        else AppState.firstTimeLaunch = false;

        // Check for Pattern Lock Status
        if(prefManager.getSavedPattern().equals(""))
        {
            // no pattern lock set
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            // Finishing keeps Back from returning to the introduction.
            finish();
        }
        else
        {
            // pattern lock set
            Log.i(LOG_TAG, "Pattern lock is set");
            startActivity(new Intent(WelcomeActivity.this, PatternLockUse.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences creating
        prefManager =  new PrefManager(this);
        // PairedDeviceChecker keeps this context in a static field shared by its instances.
        pairedDeviceChecker = new PairedDeviceChecker(getBaseContext());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();



        //if this is not a first time Launch
        if (!prefManager.isFirstTimeLaunch()) {
            Log.i(LOG_TAG,"Not first time launch.");
            Log.i(LOG_TAG,"MainActivity Started From Welcome Activity");
            launchNextScreen();
            finish();
        }

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        nextButton = findViewById(R.id.btn_next);
        bindButtons();

        // Layout ID's for Welcome Activity ViewPager
        layoutIds = new int[] {
                R.layout.welcome_1_state_of_art_hardware,
                R.layout.welcome_2_easy_and_elegant,
                R.layout.welcome_3_agreement,
                R.layout.welcome_4_goto_different_screen,
                R.layout.welcome_5_lets_connect_to_car,
                R.layout.welcome_6_waiting_to_connect,
                R.layout.welcome_7_ready};

        // adding bottom dots
        updateDots(0);

        setTransparentStatusBar();

        // updating Pager adapter with Layout Ids and container.
        pagerAdapter = new WelcomePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);


        //Next Button on Click Listener
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page home screen will be launched
                int nextPosition = relativePage(+1);
                if (nextPosition < layoutIds.length)
                {
                    if(nextPosition == layoutIds.length - 1)
                    {
                    }
                    viewPager.setCurrentItem(nextPosition);
                }
                else {
                    launchNextScreen();
                }
            }
        });

    }


    // Viewpager adapter class
    public class WelcomePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public WelcomePagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layoutView = null;
            try {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without attaching, then added by hand, so the view is in the container
                // exactly once before being returned.
                layoutView = inflater.inflate(layoutIds[position], container, false);
                Log.i(LOG_TAG,"Layout inflating in MyViewPagerAdapter" + "Position is = " + position);
                container.addView(layoutView);
            } catch (Exception e) {
                Log.i(LOG_TAG,"Exception is " + e);
                // On failure the pager receives null for this page.
                layoutView = null;
            }
            return layoutView;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Holds because instantiateItem returns the inflated view as its key.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            // Undoes the addView from instantiateItem.
            container.removeView(v);

        }
    }

    // Button binding functions.
    // ----------------------------------------------------------------------------
    void bindButtons()
    {
        Log.i(LOG_TAG,"SetIds in WelcomeActivity");
        tryItButton = findViewById(R.id.try_it_btn_id);
        buyItButton = findViewById(R.id.buy_it_btn_id);
        useItButton = findViewById(R.id.use_it_btn_id);
    }


    //Bluetooth Control Functions
    // ------------------------------------------------------------------------
    public void openBluetoothSettings()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    // On Resume
    // -----------------------------------------------------------------------------
    @Override
    protected void onResume() {
        Log.i(LOG_TAG,"onResume in Welcome Activity");
        // Runs on every resume, including the first after onCreate, and on each pass scans before
        // the enable() below.
        checkPairingOnResume();
        bluetoothAdapter.enable();
        super.onResume();
    }

    public void checkPairingOnResume() {
        Log.i(LOG_TAG, "W-2");
        pairedDeviceChecker.checkPairedDevices();
        Log.i(LOG_TAG, "W-3" + "checkPairedDevice.isPaired()= " + pairedDeviceChecker.isPaired() + "waitingPage= " + waitingForPairing);

        // Acts only after the settings trip from page 5. If paired, it moves on to 6; if still
        // unpaired, it goes back to 4. The flag is cleared either way, so later resumes change no
        // page.
        if(pairedDeviceChecker.isPaired() && waitingForPairing)
        {
            Toast.makeText(this, "Device Already Paired", Toast.LENGTH_SHORT).show();
            waitingForPairing = false;
            viewPager.setCurrentItem(relativePage(1));
        }
        else if(!pairedDeviceChecker.isPaired() && waitingForPairing)
        {
            Log.i(LOG_TAG,"W-4");
            waitingForPairing = false;
            viewPager.setCurrentItem(relativePage(-1));
        }
    }


    //Transparent Status Bar Function
    // ---------------------------------------------------------------------------------
    private void setTransparentStatusBar()
    {
        // Change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transparent status bar only from API 21, where setStatusBarColor exists; the flag
            // lets the window draw that bar's background.
            Window window =  this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
