/*
 * Drives a demo screen of car controls whose effects appear only on the phone. Each control must
 * be held while a progress ring fills. When a countdown timer finishes, the screen vibrates, may
 * play a sound or animate the button, and shows a Snackbar. onCreate binds views, sets up the
 * toolbar and navigation drawer, attaches the hold listeners and may show a two-page help dialog.
 * All hold listeners share one progressAnimator and one holdTimer, which each press replaces and
 * each release or cancel stops. The shared AppState.isUrdu flag, switched from the drawer, picks
 * label text and message alignment, and the immobilizer toggle reads the battery level and
 * disables the engine and door controls while on.
 */
package com.evdalio.sibghat.smartcar;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Sample activity only for demo purposes.
 */
public class DemoActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag for every Log call in this activity.
     */
    private static String TAG = "Main";
    /**
     * Rings filled during a hold. Lock and unlock each have one ring that is driven by both their
     * layout and their button, and car finder and blinker share rings in the same way.
     */
    ProgressBar lockCircleProgress;
    ProgressBar unlockCircleProgress;
    ProgressBar engineStartProgress;
    ProgressBar engineStopProgress;
    ProgressBar blinkerProgress;
    ProgressBar carFinderProgress;
    /**
     * Shared by every hold listener. Each ACTION_DOWN replaces it with a new animator on that
     * control's ring, and ACTION_UP or ACTION_CANCEL cancels whichever animator was created last.
     */
    ObjectAnimator progressAnimator;
    /**
     * Shared like progressAnimator. Its onFinish is the only place a control's effect happens, so
     * cancelling it before it finishes means the press did nothing.
     */
    CountDownTimer holdTimer;
    /**
     * player is started after a completed unlock hold and shortPlayer after a completed lock hold.
     * Both are created in setupTouchListeners and released in onDestroy.
     */
    MediaPlayer player;
    MediaPlayer shortPlayer;
    TextView lockLabel;
    TextView unlockLabel;
    TextView carFinderLabel;
    TextView blinkerLabel;
    /**
     * Applied only to the lock and unlock labels in updateLabels.
     */
    Typeface typeface;
    FloatingActionButton connectFab;
    NavigationView navigationView;
    /**
     * Kept as a field so the got-it click listener, which runs later, can dismiss the same dialog
     * that showHelpDialog built.
     */
    private Dialog helpDialog;
    /**
     * Holding secureButton toggles the immobilizer, and its background drawable shows the current
     * on or off state.
     */
    public ImageButton secureButton;
    public ImageButton lockButton;
    public ImageButton unlockButton;
    public ImageButton startButton;
    public ImageButton stopButton;
    public ImageButton carFinderButton;
    public ImageButton blinkerButton;
    public FrameLayout lockLayout;
    public FrameLayout unlockLayout;
    public FrameLayout carFinderLayout;
    public FrameLayout blinkerLayout;
    /**
     * Ring filled while secureButton is held.
     */
    ProgressBar immobilizerProgress;
    /**
     * immobilizerOn decides which branch the secure hold takes in onFinish, and it flips each time
     * a hold completes with enough battery or while on. immobilizerPaused is cleared whenever the
     * immobilizer is turned on.
     */
    boolean immobilizerOn = false, immobilizerPaused = false;
    private BluetoothAdapter bluetoothAdapter = null;
    boolean isConnected = false;
    final int idleCode = 0;
    private StringBuilder commandBuilder = new StringBuilder();
    /**
     * False until the first got-it press swaps in the second help page. The next press closes the
     * dialog.
     */
    boolean helpPageShown = false;
    /**
     * Whole percent from 0 to 100, written by the battery receiver. It starts at 0, which is below
     * the 15 percent threshold, and it keeps its last value until a reading arrives.
     */
    int batteryPercent = 0;
    /**
     * Fades a view from full to 30 percent opacity. Its timing is set in setupTouchListeners, and
     * it is played on the start and stop buttons after a completed hold.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.3F);
    /**
     * How long a control must be held. It is also the animator's end progress value, so the ring
     * gains about one unit per millisecond.
     */
    int pressDurationMillis = 1000;
    /**
     * countdownMillis is 1000 + 10 = 1010 and tickIntervalMillis is 1010 / 2 = 505 by integer
     * division, so a hold timer finishes 10 ms after its ring animation ends.
     */
    int countdownMillis = pressDurationMillis + 10, tickIntervalMillis = countdownMillis / 2;

    /**
     * Immobilizer uses the current battery percentage information to determine
     * if it should be turned on or not. This method registers a Broadcast
     * Receiver to retrieve the status and stores the Battery Level % in batteryPercent.
     */
    private void registerBatteryReceiver() {

        // Registering for the sticky battery action delivers the last battery broadcast to
        // onReceive right away. Each call therefore yields one reading without waiting for the
        // level to change.
        registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {

                /*Intent.ACTION_BATTERY_CHANGED is 'sticky', so unregister it.(One
                time retrieval of status info)*/
                context.unregisterReceiver(this);
                // Both extras default to -1 so that a missing value can be recognised below.
                int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                int percentage = -1;
                // A negative level or a scale of zero or less leaves batteryPercent unchanged.
                // Checking scale > 0 also prevents a division by zero.
                if (currentLevel >= 0 && scale > 0) {
                    // Integer division truncates. A level of 7 on a scale of 50 gives 700 / 50 =
                    // 14, and a level of 149 on a scale of 200 gives 14900 / 200 = 74.
                    percentage  = (currentLevel * 100) / scale;
                    batteryPercent = percentage;
                }

                // Logs -1 when the extras could not be read, since percentage keeps its initial
                // value in that case.
                Log.i(TAG, "Battery Level Remaining: " + percentage + "%");
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Takes a Spanned so that bold markup from Html.fromHtml survives into the Snackbar text. It
     * anchors to the same coordinator layout as the other Snackbar helpers.
     */
    void showSpannedSnackbar(Spanned message, int length) {

        Snackbar spannedSnackbar = Snackbar.make(findViewById(R.id.mainActivity_coordinator_layout),
                message, length);
        spannedSnackbar.show();
    }

    /**
     * Displays a Snackbar with the set message and length.
     * @param message Can be any arbitrary text value
     * @param length Can be Snackbar.LENGTH_INDEFINITE, LENGTH_LONG or LENGTH_SHORT
     */
    void showTextSnackbar(String message, int length) {

        // Used for the plain English car-finder message, which has no markup.
        Snackbar textSnackbar = Snackbar.make(findViewById(R.id.mainActivity_coordinator_layout),
                message, length);
        textSnackbar.show();
    }

    /**
     * Handles item selections in the navigation drawer.
     * @param item Menu items
     * @return True after handling the selected item
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch matches one drawer item id. An id with no branch still reaches the drawer
        // close at the end.
        if (id == R.id.faqs) {

            startActivity(new Intent(this, FAQsActivity.class));
        }

        else if (id == R.id.contact) {

            startActivity(new Intent(this, ContactActivity.class));
        }
        else if (id == R.id.other_smart_devices) {

            startActivity(new Intent(this, OtherDevicesActivity.class));
        }

        else if(id == R.id.settings) {
            
            // Settings opens the demo variant of the settings activity.
            startActivity(new Intent(this, SettingsActivity_forDemo.class));
        }

        else if(id == R.id.facebook_icon) {
            
            // Tries the installed app's link scheme first and falls back to the web page below.
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://facewebmodel/f?href=" + "http://www.facebook.com/sample-page"));

                startActivity(intent);
            }

            catch (Exception ex) {

                // Reached when the first startActivity throws, for example when no installed
                // activity can handle the app link.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/sample-page/"));

                startActivity(intent);
            }
        }
        else if (id == R.id.urdu) {
            
            // The flag is set before updateLabels, which reads it. Later Snackbars read it too, so
            // every message switches language from this point on.
            AppState.isUrdu = true;
            updateLabels();

            // The two language items act as a radio pair: the chosen one shows a checked box and
            // the other an empty box.
            item.setIcon(R.drawable.ic_check_box_24dp);
            navigationView.getMenu().findItem(R.id.english).setIcon(R.drawable.ic_check_box_outline_blank_24dp);
        }

        else if(id == R.id.english) {

            // Mirror of the branch above: it clears the shared flag and then relabels.
            AppState.isUrdu = false;
            updateLabels();

            item.setIcon(R.drawable.ic_check_box_24dp);
            navigationView.getMenu().findItem(R.id.urdu).setIcon(R.drawable.ic_check_box_outline_blank_24dp);
        }

        else if (id == R.id.about) {

            startActivity(new Intent(this, UnicornDevicesActivity.class));
        }

        // Runs for every item, including ones no branch matched. Returning true marks the item as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Displays a Snackbar with its text aligned to the end.
     * @param message Can be any arbitrary text value
     * @param length Can be Snackbar.LENGTH_INDEFINITE, LENGTH_LONG or LENGTH_SHORT
     */
    void showRightAlignedSnackbar(String message, int length) {

        Snackbar rightAlignedSnackbar = Snackbar.make(findViewById(R.id.mainActivity_coordinator_layout),
                message, length);
        // Reaches the Snackbar's own text view through the design library's snackbar_text id so
        // that its alignment can be changed.
        TextView text = rightAlignedSnackbar.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17. Older devices get right gravity instead.
        // VIEW_END follows the view's layout direction, and this helper is used for every Urdu
        // message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        } else {

            text.setGravity(Gravity.RIGHT);
        }
        rightAlignedSnackbar.show();
    }

    /**
     * Finds all the required Views using their IDs.
     */
    void bindViews() {

        // Must run after setContentView and before setupTouchListeners or updateLabels, which use
        // these fields.
        secureButton = findViewById(R.id.secureBtn);
        lockButton = findViewById(R.id.lockbtn);
        unlockButton = findViewById(R.id.unlockbtn);
        startButton = findViewById(R.id.startBtn);
        stopButton = findViewById(R.id.stopBtn);
        carFinderButton = findViewById(R.id.carFinderID);
        blinkerButton = findViewById(R.id.blinkerID);
        unlockCircleProgress = findViewById(R.id.unlock_Circle);
        lockCircleProgress = findViewById(R.id.lock_Circle);
        immobilizerProgress = findViewById(R.id.circular_progress_bar);
        engineStartProgress = findViewById(R.id.progressBar_Engine_ID);
        carFinderProgress = findViewById(R.id.carFinderProgressBarID);
        blinkerProgress = findViewById(R.id.blinkerProgressBarID);
        engineStopProgress = findViewById(R.id.progressBar_Engine_Stop_ID);
        lockLayout = findViewById(R.id.lock_Framelayout_id);
        unlockLayout = findViewById(R.id.unlock_Framelayout_id);
        carFinderLayout = findViewById(R.id.carFinderLayoutID);
        blinkerLayout = findViewById(R.id.blinkerLayoutID);
        lockLabel = findViewById(R.id.textView3);
        unlockLabel = findViewById(R.id.textView4);
        carFinderLabel = findViewById(R.id.carfinder_textview_id);
        blinkerLabel = findViewById(R.id.blinker_textview_id);
    }

    /**
     * Sets the background tint to a specific color.
     */
    public void applyFabTint() {

        // Wrapping one colour in a ColorStateList gives the button the same tint in every state.
        connectFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorFloatBtn)));
    }

    /**
     * Sets the texts of the labels depending on the language currently
     * being used by the application.
     */
    void updateLabels() {

        // Only these two labels receive the typeface; the car finder and blinker labels keep their
        // own.
        lockLabel.setTypeface(typeface);
        unlockLabel.setTypeface(typeface);

        // The two branches cover both values of the flag. The English lock and unlock texts use a
        // newline to split them over two lines.
        if(AppState.isUrdu == false) {

            lockLabel.setText("Lock\nDoor");
            unlockLabel.setText("Unlock\nDoor");
            carFinderLabel.setText("Car Finder");
            blinkerLabel.setText("Blinker");
        }

        else if(AppState.isUrdu == true) {

            unlockLabel.setText("\u062a\u0627\u0644\u0627 \u06a9\u06be\u0648\u0644\u06cc\u06ba");
            lockLabel.setText("\u062a\u0627\u0644\u0627 \u0628\u0646\u062f \u06a9\u0631\u06cc\u06ba");
            carFinderLabel.setText("\u06a9\u0627\u0631 \u062a\u0644\u0627\u0634 \u06a9\u0631\u06cc\u06ba");
            blinkerLabel.setText("\u0644\u0627\u0670\u0670\u0670\u0670\u0670\u0626\u0679 \u0622\u0646 \u06a9\u0631\u06cc\u06ba");
        }
    }

    /**
     * Displays a help dialog for particular UI controls when the user opens up the app.
     */
    void showHelpDialog() {

        // Once the second got-it press sets AppState.showHelp to false, later calls build nothing.
        // The help therefore shows only until it has been read through.
        if(AppState.showHelp == true) {

            //Create View object for the inflated layout
            final LayoutInflater li = getLayoutInflater();
            // The inflated help layout is wrapped in a RelativeLayout so it can be added as dialog
            // content with match-parent size.
            final RelativeLayout rl = new RelativeLayout(this);
            rl.addView(li.inflate(R.layout.help_1_layout, null));

            //Create the Dialog
            helpDialog = new Dialog(this,
                    R.style.DialogTheme);
            // Must be called before content is added to the dialog, otherwise the window rejects
            // the feature request.
            helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the help layout's own drawing visible.
            helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            helpDialog.addContentView(rl, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //Dismiss listener for the dialog; takes no action.
            helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {

                }
            });

            // These lookups work only because the content view was added above. Before that, the
            // dialog has no such views.
            Button gotItButton = helpDialog.findViewById(R.id.got_it_btn_1);
            final RelativeLayout helpPage = helpDialog.findViewById(R.id.help_1_Relativelayout);

            //First press shows the second help page, the next one closes the dialog.
            gotItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The first press swaps the background to the second help image, and the
                    // second press closes the dialog.
                    if(helpPageShown == false) {

                        helpPage.setBackgroundResource(R.drawable.help_2);
                        helpPageShown = true;
                    }

                    else {

                        helpDialog.dismiss();
                        // Clearing the shared flag makes any later showHelpDialog call skip the
                        // dialog.
                        AppState.showHelp = false;
                    }
                }
            });
            helpDialog.show();
        }
    }

    /**
     * Undoes disableControls. It re-enables the start, stop, lock and unlock buttons and both door
     * layouts, and restores full opacity. The secure, car-finder and blinker controls are never
     * touched here.
     */
    void enableControls() {

        // Re-enabling lets these views' touch listeners fire again, since Android skips a view's
        // OnTouchListener while the view is disabled.
        startButton.setEnabled(true);
        stopButton.setEnabled(true);
        lockButton.setEnabled(true);
        unlockButton.setEnabled(true);
        lockLayout.setEnabled(true);
        unlockLayout.setEnabled(true);
        startButton.setAlpha(1);
        stopButton.setAlpha(1);
        lockButton.setAlpha(1);
        unlockButton.setAlpha(1);
        Log.i(TAG, "EnableBtn_Status_SecureBtn_Pressed() called in MainActivity");
    }

    /**
     * Called when the immobilizer turns on. While disabled, these views skip their touch
     * listeners, so holds on them do nothing. The car-finder and blinker controls stay usable.
     */
    void disableControls() {

        startButton.setEnabled(false);
        stopButton.setEnabled(false);
        lockButton.setEnabled(false);
        unlockButton.setEnabled(false);
        lockLayout.setEnabled(false);
        unlockLayout.setEnabled(false);
        // 0.4 opacity dims the buttons to show they are unavailable.
        startButton.setAlpha(0.4f);
        stopButton.setAlpha(0.4f);
        lockButton.setAlpha(0.4f);
        unlockButton.setAlpha(0.4f);
        Log.i(TAG, "DisableBtn_Status_SecureBtn_Pressed() called in MainActivity");
    }

    /**
     * Performs all actions for interaction with the UI controls on pressing and long pressing.
     */
    void setupTouchListeners() {

        // Declared final so the anonymous listeners and timers below can use it.
        final Vibrator vibrator = (Vibrator)getSystemService(this.VIBRATOR_SERVICE);
        // Both players are created once per call and reused by every completed lock or unlock
        // hold.
        player = MediaPlayer.create(this, R.raw.carlock);
        shortPlayer = MediaPlayer.create(this, R.raw.carlock_short);

        //Setting AlphaAnimation duration to 600 ms and repeat count to 2 times
        buttonClick.setDuration(600);
        // A repeat count of 2 means three runs of 600 ms, so the fade lasts about 1800 ms in all.
        buttonClick.setRepeatCount(2);

        // Every hold listener below follows one pattern. On ACTION_DOWN it starts a ring animation
        // and a 1010 ms timer. On ACTION_UP or ACTION_CANCEL it resets the ring and cancels both.
        // Only a timer that reaches onFinish performs the action.
        startButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // ofInt on the "progress" property calls setProgress on the ring each frame,
                    // from 0 up to 1000 over 1000 ms.
                    progressAnimator = ObjectAnimator.ofInt(engineStartProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();
                    // The pressed drawable stays on until the hold completes or the finger lifts,
                    // and both paths restore the normal drawable.
                    startButton.setBackgroundResource(R.drawable.start_pressed);

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            // The finger may still be down when this runs, so the ring and button
                            // are reset here rather than waiting for ACTION_UP.
                            startButton.setBackgroundResource(R.drawable.start);
                            // Plays the shared fade on the view that was pressed.
                            view.startAnimation(buttonClick);
                            engineStartProgress.setProgress(0);
                            progressAnimator.cancel();
                            vibrator.vibrate(800);

                            // Urdu messages go through the end-aligned helper, and English
                            // messages go through the spanned helper so the bold markup shows.
                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0627\u0646\u062c\u0646 \u0633\u0679\u0627\u0631\u0679 \u06be\u0648 \u0686\u06a9\u0627 \u06be\u06d2!", Snackbar.LENGTH_SHORT);
                            else
                                showSpannedSnackbar(Html.fromHtml("Engine <b>Started</b>!"), Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Lifting or cancelling before 1010 ms stops the timer so onFinish never runs.
                    // After a completed hold, these calls only repeat the reset already done.
                    startButton.setBackgroundResource(R.drawable.start);
                    engineStartProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                // Consuming ACTION_DOWN by returning true is what makes this view receive the
                // later UP or CANCEL of the same gesture.
                return true;
            }
        });

        // Same hold pattern as the start button, filling the engine-stop ring and swapping the
        // stop drawables.
        stopButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Replaces the shared animator, so a release on any control now cancels this
                    // one.
                    progressAnimator = ObjectAnimator.ofInt(engineStopProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    stopButton.setBackgroundResource(R.drawable.stop_pressed);
                    progressAnimator.start();
                    // Logs the ring value just after start, normally still 0.
                    Log.i(TAG, "Yes00000" + engineStopProgress.getProgress());

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            // Restores the normal stop drawable even though the finger may still
                            // be down.
                            stopButton.setBackgroundResource(R.drawable.stop);
                            v.startAnimation(buttonClick);
                            engineStopProgress.setProgress(0);
                            progressAnimator.cancel();
                            vibrator.vibrate(800);

                            // The Urdu text goes end-aligned, the English text bold through
                            // Html.fromHtml.
                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0627\u0646\u062c\u0646 \u0628\u0646\u062f \u06be\u0648 \u0686\u06a9\u0627 \u06be\u06d2!", Snackbar.LENGTH_SHORT);

                            else
                                showSpannedSnackbar(Html.fromHtml("Engine <b>Stopped</b>!"), Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    Log.i(TAG, "progress is" + engineStartProgress.getProgress());
                    stopButton.setBackgroundResource(R.drawable.stop);
                    // Cancelling here stops the timer, so no stop message appears for a short
                    // press.
                    engineStopProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

        // Same hold pattern, but onFinish toggles the immobilizer instead of firing a one-off
        // action.
        secureButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Besides starting the ring, each press registers a new one-shot battery
                    // receiver. The reading used by onFinish about a second later is therefore
                    // normally fresh.
                    progressAnimator = ObjectAnimator.ofInt(immobilizerProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();
                    Log.i(TAG, "Yes111111111111111" + immobilizerProgress.getProgress());

                    /*Register the battery receiver when the user starts pressing the Immobilizer
                    button*/
                    registerBatteryReceiver();

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            // Three-way choice. If on, the hold turns it off. If off with at least
                            // 15 percent battery, the hold turns it on. The last branch can be
                            // reached only when it is off and below 15. For example, with the
                            // immobilizer off, 14 percent shows the dialog and 15 percent turns it
                            // on.
                            if(immobilizerOn==true) {

                                // The disabled drawable marks the off state, and the controls that
                                // turning it on had disabled become usable again.
                                secureButton.setBackgroundResource(R.drawable.disabled);
                                enableControls();
                                vibrator.vibrate(800);
                                immobilizerOn = false;

                                if(AppState.isUrdu==true)
                                    showRightAlignedSnackbar("\u0627\u0645\u0645\u0648\u0628\u06cc\u0644\u0627\u06cc\u0632\u0631 \u0628\u0646\u062f \u06be\u0648 \u0686\u06a9\u0627 \u06be\u06d2!", Snackbar.LENGTH_SHORT);

                                else
                                    showSpannedSnackbar(Html.fromHtml("Immobilizer is turned <b>OFF</b>!"), Snackbar.LENGTH_SHORT);
                            }

                            else if(immobilizerOn==false && batteryPercent >= 15) {

                                // Turning it on locks out the engine and door controls through
                                // disableControls.
                                disableControls();
                                secureButton.setBackgroundResource(R.drawable.enabled);
                                vibrator.vibrate(800);
                                immobilizerOn = true;
                                // Each switch to on clears the paused flag.
                                immobilizerPaused = false;

                                if(AppState.isUrdu==true)
                                    showRightAlignedSnackbar("\u0627\u0645\u0645\u0648\u0628\u06cc\u0644\u0627\u06cc\u0632\u0631 \u0686\u0627\u0644\u0648 \u06be\u0648 \u0686\u06a9\u0627 \u06be\u06d2!", Snackbar.LENGTH_SHORT);

                                else
                                    showSpannedSnackbar(Html.fromHtml("Immobilizer is turned <b>ON</b>!"), Snackbar.LENGTH_SHORT);
                            }

                            /*Immobilizer is off and the battery level is below 15%*/
                            else if(batteryPercent < 15){

                                // DemoActivity.this is needed because a plain this here would be
                                // the timer, not a Context.
                                AlertDialog.Builder builder = new AlertDialog.Builder(DemoActivity.this);

                                // The Urdu alert has only a message, while the English alert has a
                                // title and a message.
                                if(AppState.isUrdu == true) {

                                    builder.setMessage("\u0622\u067e \u0645\u0648\u0628\u0627\u0626\u0644 \u06a9\u0627 \u0628\u06cc\u0679\u0631\u06cc \u0644\u06cc\u0648\u0644 15\u066a \u0633\u06d2 \u06a9\u0645 \u06be\u0648\u0646\u06d2 \u067e\u0631 \u0627\u0645\u0645\u0648\u0628\u06cc\u0644\u0627\u0626\u0632\u0631 \u0622\u0646 \u0646\u06be\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2!");

                                }

                                else {

                                    builder.setTitle("Low Battery Alert!");
                                    builder.setMessage("According to your settings, you cannot turn Immobilizer On when mobile phone's battery level is below 15%.");
                                }

                                // Not cancelable, so the user must press OK to close it. Nothing
                                // changes state, and the immobilizer stays off.
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });

                                // Builds and shows the alert in one call.
                                builder.show();
                            }
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Logs how far the ring got before release.
                    Log.i(TAG, "progress is" + immobilizerProgress.getProgress());
                    // The secure background is not reset here, because only a completed hold
                    // changes it to reflect the new state.
                    immobilizerProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

        // The lock layout and lock button get identical listeners, so holding either one locks.
        // Both drive lockCircleProgress.
        lockLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Fills the shared lock ring, which the lock button's listener also uses.
                    progressAnimator = ObjectAnimator.ofInt(lockCircleProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {

                        }

                        @Override
                        public void onFinish() {

                            // A completed lock gives a vibration, the short sound and a message.
                            // No drawable or button animation is involved.
                            vibrator.vibrate(800);
                            // Calling start after a clip has finished plays it again from the
                            // beginning.
                            shortPlayer.start();

                            // The Urdu message stays up longer than the English one.
                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0622\u067e \u06a9\u06cc \u06af\u0627\u0691\u06cc  \u06a9\u06d2 \u062f\u0631\u0648\u0627\u0632\u06d2 \u06a9\u0627 \u0644\u0627\u06a9 \u0644\u06af \u0686\u06a9\u0627 \u06be\u06d2!", Snackbar.LENGTH_LONG);

                            else
                                showSpannedSnackbar(Html.fromHtml("Your car is now <b>Locked</b>!"), Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Resetting and cancelling here keeps a short press from locking.
                    lockCircleProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

        // Duplicate of the lock layout listener, so a hold on the button itself behaves the same
        // way.
        lockButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Shares lockCircleProgress with the lock layout listener.
                    progressAnimator = ObjectAnimator.ofInt(lockCircleProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            // Same vibration, sound and message as a lock completed through the
                            // layout.
                            vibrator.vibrate(800);
                            shortPlayer.start();

                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0622\u067e \u06a9\u06cc \u06af\u0627\u0691\u06cc  \u06a9\u06d2 \u062f\u0631\u0648\u0627\u0632\u06d2 \u06a9\u0627 \u0644\u0627\u06a9 \u0644\u06af \u0686\u06a9\u0627 \u06be\u06d2!", Snackbar.LENGTH_LONG);

                            else
                                showSpannedSnackbar(Html.fromHtml("Your car is now <b>Locked</b>!"), Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // An early release cancels the lock.
                    lockCircleProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

        // Unlock counterpart of the lock listeners: the layout and button both fill
        // unlockCircleProgress.
        unlockLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Fills the shared unlock ring.
                    progressAnimator = ObjectAnimator.ofInt(unlockCircleProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            vibrator.vibrate(800);
                            // Unlock plays player, while lock plays shortPlayer.
                            player.start();

                            // The Urdu message uses LENGTH_LONG, the English one LENGTH_SHORT.
                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0622\u067e \u06a9\u06cc \u06af\u0627\u0691\u06cc \u06a9\u06d2 \u062f\u0631\u0648\u0627\u0632\u06d2 \u06a9\u0627 \u0644\u0627\u06a9 \u06a9\u06be\u0644 \u0686\u06a9\u0627 \u06be\u06d2!", Snackbar.LENGTH_LONG);

                            else
                                showSpannedSnackbar(Html.fromHtml("Your car is now <b>Unlocked</b>!"), Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // An early release cancels the unlock.
                    unlockCircleProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

        // Same behaviour as the unlock layout listener, for the button itself.
        unlockButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    progressAnimator = ObjectAnimator.ofInt(unlockCircleProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            vibrator.vibrate(800);
                            // Replays the unlock clip from the start.
                            player.start();

                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0622\u067e \u06a9\u06cc \u06af\u0627\u0691\u06cc \u06a9\u06d2 \u062f\u0631\u0648\u0627\u0632\u06d2 \u06a9\u0627 \u0644\u0627\u06a9 \u06a9\u06be\u0644 \u0686\u06a9\u0627 \u06be\u06d2!", Snackbar.LENGTH_LONG);

                            else
                                showSpannedSnackbar(Html.fromHtml("Your car is now <b>Unlocked</b>!"), Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Resets the shared unlock ring on release.
                    unlockCircleProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

        // The car-finder controls play no sound. They give only a vibration and a plain text
        // Snackbar in English.
        carFinderLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // The car-finder layout and button share carFinderProgress.
                    progressAnimator = ObjectAnimator.ofInt(carFinderProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            // These controls are never disabled by the immobilizer, so this runs
                            // whether it is on or off.
                            vibrator.vibrate(800);

                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0622\u067e \u06a9\u06cc \u06af\u0627\u0691\u06cc \u0627\u062f\u06be\u0631 \u06be\u06d2!", Snackbar.LENGTH_SHORT);

                            else
                                showTextSnackbar("Here is your car!", Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // An early release cancels the find.
                    carFinderProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

        // Duplicate of the car-finder layout listener for the button.
        carFinderButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    progressAnimator = ObjectAnimator.ofInt(carFinderProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            // Vibrates, then shows the find message in the current language.
                            vibrator.vibrate(800);

                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0622\u067e \u06a9\u06cc \u06af\u0627\u0691\u06cc \u0627\u062f\u06be\u0631 \u06be\u06d2!", Snackbar.LENGTH_SHORT);

                            else
                                showTextSnackbar("Here is your car!", Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Resets the shared car-finder ring.
                    carFinderProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

        // The blinker layout and button share blinkerProgress. Like car finder, blinker is never
        // disabled by the immobilizer.
        blinkerLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Fills the shared blinker ring.
                    progressAnimator = ObjectAnimator.ofInt(blinkerProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            // Vibration and a message only; no sound is played.
                            vibrator.vibrate(800);

                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0622\u067e \u06a9\u06cc \u06af\u0627\u0691\u06cc \u06a9\u06cc \u06c1\u06cc\u0688 \u0644\u0627\u0626\u0679 3 \u0633\u06cc\u06a9\u0646\u0688 \u06a9\u06d2 \u0644\u06d3 \u0622\u0646 \u06be\u06d2!", Snackbar.LENGTH_LONG);

                            else
                                showSpannedSnackbar(Html.fromHtml("Your car's <b>headlight</b> is turned on for 3 seconds!"), Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // An early release cancels the blinker action.
                    blinkerProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

        // Same hold pattern as the blinker layout, with its own English message.
        blinkerButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    progressAnimator = ObjectAnimator.ofInt(blinkerProgress, "progress", 0, pressDurationMillis);
                    progressAnimator.setDuration(pressDurationMillis);
                    progressAnimator.start();

                    //Must set up a countdown timer to handle touch listeners
                    holdTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {

                        @Override
                        public void onTick(long timeRemaining) {
                        }

                        @Override
                        public void onFinish() {

                            // Vibration and a message only, as for the layout.
                            vibrator.vibrate(800);

                            if(AppState.isUrdu==true)
                                showRightAlignedSnackbar("\u0622\u067e \u06a9\u06cc \u06af\u0627\u0691\u06cc \u06a9\u06cc \u06c1\u06cc\u0688 \u0644\u0627\u0626\u0679 3 \u0633\u06cc\u06a9\u0646\u0688 \u06a9\u06d2 \u0644\u06d3 \u0622\u0646 \u06be\u06d2!", Snackbar.LENGTH_LONG);

                            else
                                showSpannedSnackbar(Html.fromHtml("Watch your car <b>Blinking</b>!"), Snackbar.LENGTH_SHORT);
                        }
                    }

                    .start();
                }

                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Last of the hold listeners; it resets the ring and stops both shared
                    // objects.
                    blinkerProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }

                return true;
            }
        });

    }

    /**
     * Releases the two players that setupTouchListeners created.
     */
    @Override
    protected void onDestroy() {

        // MediaPlayer.create returns null when it cannot create a player, hence the checks.
        // Releasing frees the native player before the activity goes away.
        if(player != null) player.release();
        if(shortPlayer != null) shortPlayer.release();
        super.onDestroy();
    }

    /**
     * Performs the back button press action
     */
    @Override
    public void onBackPressed() {

        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if(drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);
        }

        else {

            super.onBackPressed();
        }
    }

    /**
     * Initializes global components and prepares them for use
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before listeners and labels use them, and the help
        // dialog comes last, over a fully set-up screen.
        super.onCreate(savedInstanceState);
        // Must come before bindViews, since findViewById searches this layout.
        setContentView(R.layout.activity_main);

        //Find All required views
        bindViews();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must be found before applyFabTint, which tints this button.
        connectFab = findViewById(R.id.connectCarFloatBtn);

        // The button's click listener takes no action.
        connectFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

        /*Displays the Floating Action Button Icon with a specific tint that
         * is independent of the background color.*/
        applyFabTint();

        /*Sets up the toolbar as the action bar and configures its icon*/
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar. The
        // toolbar shows the logo instead of a title icon.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_black_horse_1);

        //Add a drawer layout manager for Navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The two string resources describe the open and close actions for accessibility.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle listens to the drawer so the toolbar icon follows its slide, and syncState
        // matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        // Routes drawer item taps to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        // Needs the views bound by bindViews above.
        setupTouchListeners();
        showHelpDialog();
    }

    /**
     * Adds no items to the options menu.
     * @param menu Options menu
     * @return True
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds nothing to the menu. Returning true lets the menu be displayed, though it holds no
        // items.
        return true;
    }

    /**
     * Performs the actions specific to each item in the menu
     * @param item Menu Item
     * @return True for the settings item, otherwise the default handling's result
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {

            return true;
        }

        // Any other item, such as the home control, gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
