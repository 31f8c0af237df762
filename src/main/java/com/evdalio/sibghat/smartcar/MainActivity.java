/*
 * Lets the user send fixed command strings to a car over a Bluetooth link through CarConnection.
 * Each control must be held for about a second before it acts. A press starts a progress animation
 * and the shared holdTimer, and an early release cancels both. If the timer finishes, it sends the
 * command and gives a vibration, an optional sound and a snackbar in English or Urdu, as
 * PrefManager says. The shared AppState.connected flag is set by the ACL broadcast receiver and
 * read to enable or grey out the controls, and a local "ChangeFltBtnColor" broadcast refreshes the
 * same UI. onResume connects when a device is paired, or leaves for the system Bluetooth settings,
 * and onPause disconnects.
 */
package com.evdalio.sibghat.smartcar;

import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.Toast;

import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * Tag for every log line written by this activity.
     */
    private static String logTag = "Main";
    /*............Declaring UI Elements...........*/
    public ImageButton secureButton,lockButton,unlockButton,startButton,stopButton,carFinderButton,blinkerButton;
    /**
     * Frame layouts that surround the lock and unlock icons; each is its own touch target with the
     * same behaviour as its button and label.
     */
    public FrameLayout lockLayout,unlockLayout;
    public FrameLayout carFinderLayout,blinkerLayout;
    /**
     * Each bar is animated from 0 to 1000 while its control is held and is put back to 0 on
     * release or when the command fires.
     */
    ProgressBar immobilizerProgress,lockProgress,unlockProgress,engineStartProgress,engineStopProgress,blinkerProgress;
    ProgressBar carFinderProgress;
    /**
     * The floating connect button; its tint switches between grey and the connected colour as
     * AppState.connected changes.
     */
    FloatingActionButton connectFab;
    /**
     * Replaced with a new instance by every prepareProgressDialog call, so callers always show or
     * dismiss the most recently built dialog.
     */
    ProgressDialog progressDialog;
    TextView lockLabel,unlockLabel, carFinderLabel, blinkerLabel;
    Typeface typeface;
    NavigationView navView;


    /*..........Declaring various instance variables...........*/
    boolean immobilized = false;
    /**
     * Set true when the start command fires and false when the stop command fires.
     */
    boolean engineRunning = false;
    /**
     * Null until onResume fetches the default adapter; ensureBluetoothEnabled treats a null
     * adapter as a device without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Built in onCreate; isPaired is meaningful only after checkPairedDevices, which onCreate and
     * every onResume call first.
     */
    PairedDeviceChecker bluetoothChecker;
    /**
     * One animator shared by all hold controls; each press replaces it and each release cancels
     * whichever is current.
     */
    ObjectAnimator progressAnimator;
    /**
     * Set once the saved settings command has gone out.
     */
    boolean settingsSent= false;
    /**
     * Looked up from AppState.deviceAddress only when the restart dialog's OK is pressed.
     */
    BluetoothDevice remoteDevice = null;
    /**
     * Fades a view from full to 30% opacity; with the 600 ms duration and 2 repeats set later, it
     * runs three times, about 1800 ms in all.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.3f);
    /**
     * Length in milliseconds of every progress animation; timerTotal must stay above it or the
     * command would fire before the bar looks full.
     */
    int holdDuration = 1000;
    int timerTotal = 1010;
    int timerTick = 505;
    /**
     * Built only when AppState.showHelp is true, so it stays null otherwise.
     */
    private Dialog helpDialog;
    /**
     * Written by sendSavedSettings and read only when its send timer finishes, so a rebuild during
     * the wait changes what that timer sends.
     */
    String savedCommand;
    /**
     * Receives this activity through its activity field in onCreate.
     */
    CarConnection carConnection;
    /**
     * One slot for the current hold timer; a new press cancels the previous one before replacing
     * it.
     */
    CountDownTimer holdTimer;
    /**
     * player sounds on unlock and shortPlayer on lock; both are created in setupButtonListeners
     * and released in onDestroy.
     */
    MediaPlayer player, shortPlayer;
    /**
     * Listens for the local "ChangeFltBtnColor" broadcast; registered in onCreate and removed in
     * onDestroy.
     */
    BroadcastReceiver linkStateReceiver;


    /*...........Declaring different types of object variables............*/
    PrefManager settings;
    /**
     * Collects text chunks posted to messageHandler across messages until a '#' ends a record.
     */
    private StringBuilder receivedBuffer = new StringBuilder();

    /**
     * The Message.what code that messageHandler accepts as received data.
     */
    final int messageRead = 0;
    /**
     * Static and public, so it can be reached without a reference to this activity; each onCreate
     * replaces it with a handler bound to the newest instance.
     */
    public static Handler messageHandler;
    /**
     * The first "got it" tap on the help dialog sets this and swaps the picture, and the second
     * tap closes the dialog.
     */
    boolean helpShown = false;
    /**
     * Battery percentage from the last reading; it is 0 until the receiver registered by an
     * immobilizer press delivers its first value.
     */
    int batteryLevel = 0;
    /**
     * Four parts of the settings command; the last slot starts as the no-reset marker until
     * sendSavedSettings fills every slot.
     */
    String[] commandParts = {"", "", "", "[Reset0]"};


    /*............Custom methods implementations..........*/
    void sendSavedSettings(){
        Log.i(logTag,"SendSavedSettingsToCar() called");
        // Does nothing unless settings are changed and the car is connected. Callers must set
        // AppState.connected first, as the ACL_CONNECTED handler does before calling this.
        if(settings.isSettingsChanged()){
        if(AppState.connected) {
                commandParts[0] ="[Sett1]";
            // The ignition time from preferences, wrapped in brackets as its own part.
            commandParts[1] = "[" + settings.getIgnitionTime() + "]";
            commandParts[2] = "[AT+PSWD="+settings.getPairCode()+"]";
            // The reset preference picks the last part: "[Reset1]" when set, otherwise "[Reset0]".
            if (settings.isReset()) {
                commandParts[3] = "[Reset1]";
            } else {
                commandParts[3] = "[Reset0]";
            }
                // Example with ignition time 15 and a reset: "[Sett1][15][AT+PSWD=<pair
                // code>][Reset1]". All four parts are rewritten on every call.
                savedCommand = commandParts[0] + commandParts[1] + commandParts[2] + commandParts[3];

                // the command carries the pairing password, so its content is not logged
                Log.i(logTag, "Saved Data prepared");
                // Kept apart from holdTimer, so a control's hold or release during this 1010 ms
                // wait leaves the pending send alone.
                new CountDownTimer(timerTotal, timerTick) {
                    @Override
                    public void onFinish() {
                        // Reads savedCommand when the timer ends, not when it started. If two
                        // calls overlap inside the 1010 ms, both timers send the string built
                        // last.
                        carConnection.sendCommand(savedCommand);
                        Log.i(logTag, "timer completed to send data");
                        // Clearing the flag only after the send means a reconnect before this
                        // point still finds it set and sends again.
                        settings.setSettingsChanged(false);
                        settingsSent = true;
                        // After a reset, the restart dialog follows every successful
                        // send, after settingsChanged has been cleared.
                        if (settings.isReset()) {
                            showRestartDialog();
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                }.start();
            }
        }
    }
    /**
     * Gives every hold control the same touch handling: down starts the 1000 ms bar and the shared
     * timer, up or cancel stops both, and the timer's end sends the control's command. It
     * dereferences the bound views, so it must run after bindViews, as onCreate does.
     */
    void setupButtonListeners(){
        // Final so that the anonymous timers below can use it when they finish.
        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        player = MediaPlayer.create(this,R.raw.carlock);
        shortPlayer = MediaPlayer.create(this,R.raw.carlock_short);
        // Each successful hold plays this fade on the pressed view, three runs of 600 ms.
        fadeAnimation.setDuration(600);
        fadeAnimation.setRepeatCount(2);
        /*.................Setting up engine Start button listener........*/
        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only down, up and cancel are handled. Move events are ignored, so sliding off
                // the button does not stop the hold, and returning true keeps the later up event
                // coming here.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Animates the bar's progress property from 0 to 1000 over holdDuration
                    // milliseconds.
                    progressAnimator = ObjectAnimator.ofInt(engineStartProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    // The pressed picture stays until the timer finishes or the finger lifts, and
                    // both paths set the normal picture again.
                    startButton.setBackgroundResource(R.drawable.start_pressed);
                    progressAnimator.start();
                    Log.i(logTag, "Yes00000" + engineStartProgress.getProgress());
                        // The timer runs 1010 ms, 10 ms longer than the 1000 ms bar animation. The
                        // command is therefore sent only after the bar has visibly filled. The 505
                        // ms ticks do nothing.
                        // A hold still running on another control is cancelled first, since holdTimer
                        // keeps only the latest one and its release could no longer stop it.
                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal, timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                // The button picture, bar and animator are reset before the
                                // command goes out, so the control looks idle again once the send
                                // happens.
                                startButton.setBackgroundResource(R.drawable.start);
                                view.startAnimation(fadeAnimation);
                                engineStartProgress.setProgress(0);
                                progressAnimator.cancel();
                                // The command string is sent as written; no reply is awaited here.
                                carConnection.sendCommand("^S1S1#");
                                engineRunning = true;
                                // An 800 ms vibration confirms the hold, along with the snackbar
                                // in the chosen language.
                                vibrator.vibrate(800);
                                if (settings.isUrdu()) {
                                    showRtlSnackbar("انجن سٹارٹ ھو چکا ھے!", Snackbar.LENGTH_SHORT);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Engine <b>Started</b>!"), Snackbar.LENGTH_SHORT);
                                }

                            }
                        }.start();
                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL) {
                    // Releasing before 1010 ms cancels holdTimer, so nothing is sent. Releasing
                    // after it finished has no further effect, because the command is already out.
                    Log.i(logTag, "progress is" + engineStartProgress.getProgress());
                    startButton.setBackgroundResource(R.drawable.start);
                    engineStartProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();

                } return true;
            }
        });
        /*.................Setting up EngineStop Button Listener..............*/
        stopButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same hold pattern as the start button, on the stop bar and with the stop
                    // picture.
                    progressAnimator = ObjectAnimator.ofInt(engineStopProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    stopButton.setBackgroundResource(R.drawable.stop_pressed);
                    progressAnimator.start();
                    Log.i(logTag, "Yes00000" + engineStopProgress.getProgress());
                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                stopButton.setBackgroundResource(R.drawable.stop);
                                view.startAnimation(fadeAnimation);
                                engineStopProgress.setProgress(0);
                                progressAnimator.cancel();
                                // Sent only after a full hold; engineRunning then becomes false.
                                carConnection.sendCommand("^S0S0#");
                                engineRunning = false;
                                vibrator.vibrate(800);
                                if (settings.isUrdu()) {
                                    showRtlSnackbar("انجن بند ھو چکا ھے!", Snackbar.LENGTH_SHORT);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Engine <b>Stopped</b>!"), Snackbar.LENGTH_SHORT);
                                }

                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    Log.i(logTag,"progress is" + engineStartProgress.getProgress());
                    // Restores the normal stop picture and empties the bar whether or not the
                    // command already fired.
                    stopButton.setBackgroundResource(R.drawable.stop);
                    engineStopProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                }
                return true;
            }
        });
        /*...............Setting up Immobilizer button Listener.............*/
        secureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Unlike the engine buttons, this control has no pressed picture; only its bar
                    // shows the hold.
                    progressAnimator = ObjectAnimator.ofInt(immobilizerProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);

                    progressAnimator.start();
                    Log.i(logTag, "Yes111111111111111" + immobilizerProgress.getProgress());
                    // A fresh battery reading is requested on every press, so batteryLevel is
                    // normally updated before the 1010 ms timer checks it.
                    registerBatteryReceiver();
                    if (holdTimer != null) holdTimer.cancel();
                    holdTimer = new CountDownTimer(timerTotal,timerTick) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {

                            Log.i(logTag, "low battery limit= " + String.valueOf(settings.getBatteryLimit()));
                            // Three cases. On turns off whatever the battery level. Off turns on
                            // only when batteryLevel is at least the limit. Otherwise a dialog
                            // explains the refusal. With a limit of 20, a reading of 20 turns it
                            // on and 19 shows the dialog.
                            if (settings.isImmobilizerOn() == true) {
                                carConnection.sendCommand("^A0B0#");
                                // The preference is updated before the UI, so later calls to
                                // refreshImmobilizerState see the new state.
                                settings.setImmobilizerOn(false);
                                setImmobilizerOff();
                                immobilized = false;
                                vibrator.vibrate(800);
                                if (settings.isUrdu()) {
                                    showRtlSnackbar("امموبیلایزر بند ھو چکا ھے!", Snackbar.LENGTH_SHORT);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Immobilizer is turned <b>OFF</b>!"), Snackbar.LENGTH_SHORT);
                                }

                            } else if (settings.isImmobilizerOn() == false && batteryLevel >= settings.getBatteryLimit()) {
                                carConnection.sendCommand("^A1B1#");
                                // setImmobilizerOn greys the engine and door controls, while the
                                // secure button stays usable so the user can turn the immobilizer
                                // off again.
                                setImmobilizerOn();
                                settings.setImmobilizerOn(true);
                                immobilized = true;
                                vibrator.vibrate(800);
                                if (settings.isUrdu()) {
                                    showRtlSnackbar("امموبیلایزر چالو ھو چکا ھے!", Snackbar.LENGTH_SHORT);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Immobilizer is turned <b>ON</b>!"), Snackbar.LENGTH_SHORT);
                                }

                            } else if (batteryLevel < settings.getBatteryLimit()) {
                                // The Urdu message has no title; the English one has a title and
                                // states the limit from the settings.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                if (settings.isUrdu()) {
                                    alertDialogBuilder.setMessage("آپ موبائل کا بیٹری لیول " + settings.getBatteryLimit() + "% سے کم ھونے پر امموبیلائزر آن نھیں کر سکتے!");
                                } else {
                                    alertDialogBuilder.setTitle("Low Battery Alert!");
                                    alertDialogBuilder.setMessage("According to your settings, you cannot turn Immobilizer On when mobile phone's battery level is below " + settings.getBatteryLimit() + "%!");

                                }

                                // OK only closes the dialog; the immobilizer stays off.
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                                alertDialogBuilder.show();
                            }
                        }
                    }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    // Only the bar and the timers need resetting, since the press changed no
                    // picture.
                    Log.i(logTag,"progress is" + immobilizerProgress.getProgress());
                    immobilizerProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        /*..............Setting up Locking sequence button listener............*/
        lockLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // lockLayout, lockLabel and lockButton all drive lockProgress and send the
                    // same command, so the three act as one control.
                    progressAnimator = ObjectAnimator.ofInt(lockProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();
                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                // The lock command is followed by the short lock sound.
                                carConnection.sendCommand("^L1L1#");
                                vibrator.vibrate(800);
                                shortPlayer.start();
                                if (settings.isUrdu()) {
                                    // The Urdu message stays on screen longer than the English
                                    // one.
                                    showRtlSnackbar("آپ کی گاڑی  کے دروازے کا لاک لگ چکا ھے!", Snackbar.LENGTH_LONG);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Your car is now <b>Locked</b>!"), Snackbar.LENGTH_SHORT);
                                }
                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    lockProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        // The label's copy of the lock hold, identical in timing, command and feedback.
        lockLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(lockProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();
                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                carConnection.sendCommand("^L1L1#");
                                vibrator.vibrate(800);
                                shortPlayer.start();

                                if (settings.isUrdu()) {
                                    showRtlSnackbar("آپ کی گاڑی  کے دروازے کا لاک لگ چکا ھے!", Snackbar.LENGTH_LONG);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Your car is now <b>Locked</b>!"), Snackbar.LENGTH_SHORT);
                                }
                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    lockProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        // The icon's copy of the lock hold; all three lock targets share holdTimer, so only one
        // can be pending at a time.
        lockButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(lockProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();

                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                carConnection.sendCommand("^L1L1#");
                                vibrator.vibrate(800);
                                shortPlayer.start();

                                if (settings.isUrdu()) {
                                    showRtlSnackbar("آپ کی گاڑی  کے دروازے کا لاک لگ چکا ھے!", Snackbar.LENGTH_LONG);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Your car is now <b>Locked</b>!"), Snackbar.LENGTH_SHORT);
                                }
                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    lockProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        // The unlock control, made of layout, label and icon, mirrors the lock one but uses
        // unlockProgress and the unlock command.
        unlockLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(unlockProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();
                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                // The unlock command plays player rather than shortPlayer.
                                carConnection.sendCommand("^L0L0#");
                                vibrator.vibrate(800);
                                player.start();

                                if (settings.isUrdu()) {
                                    showRtlSnackbar("آپ کی گاڑی  کے دروازے کا لاک کھل چکا ھے!", Snackbar.LENGTH_LONG);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Your car is now <b>Unlocked</b>!"), Snackbar.LENGTH_SHORT);
                                }
                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    unlockProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        // The label's copy of the unlock hold.
        unlockLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(unlockProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();
                    if (holdTimer != null) holdTimer.cancel();
                    holdTimer = new CountDownTimer(timerTotal,timerTick) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {

                            carConnection.sendCommand("^L0L0#");
                            vibrator.vibrate(800);
                            player.start();

                            if (settings.isUrdu()) {
                                showRtlSnackbar("آپ کی گاڑی  کے دروازے کا لاک کھل چکا ھے!", Snackbar.LENGTH_LONG);
                            } else {
                                showHtmlSnackbar(Html.fromHtml("Your car is now <b>Unlocked</b>!"), Snackbar.LENGTH_SHORT);
                            }
                        }
                    }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    unlockProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        // The icon's copy of the unlock hold.
        unlockButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(unlockProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();

                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                carConnection.sendCommand("^L0L0#");
                                vibrator.vibrate(800);
                                player.start();

                                if (settings.isUrdu()) {
                                    showRtlSnackbar("آپ کی گاڑی کے دروازے کا لاک کھل چکا ھے!", Snackbar.LENGTH_LONG);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Your car is now <b>Unlocked</b>!"), Snackbar.LENGTH_SHORT);
                                }
                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    unlockProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        /*.............Car Finder Button Listeners................*/
        carFinderButton.setOnTouchListener(new View.OnTouchListener() {
            // Car finder hold, shared by the icon, layout and label through carFinderProgress and
            // the same command.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(carFinderProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();
                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                // No sound here; only vibration and a plain-text snackbar confirm
                                // the finder command.
                                carConnection.sendCommand("^CF1CF1#");
                                vibrator.vibrate(800);

                                if (settings.isUrdu()) {
                                    showRtlSnackbar("آپ کی گاڑی ادھر ھے!", Snackbar.LENGTH_SHORT);
                                } else {
                                    showSnackbar("Here is your car!", Snackbar.LENGTH_SHORT);
                                }
                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    carFinderProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        // The layout's copy of the car finder hold.
        carFinderLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(carFinderProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();
                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                carConnection.sendCommand("^CF1CF1#");
                                vibrator.vibrate(800);

                                if (settings.isUrdu()) {
                                    showRtlSnackbar("آپ کی گاڑی ادھر ھے!", Snackbar.LENGTH_SHORT);
                                } else {
                                    showSnackbar("Here is your car!", Snackbar.LENGTH_SHORT);
                                }
                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    carFinderProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        // The label's copy of the car finder hold.
        carFinderLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(carFinderProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();
                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                carConnection.sendCommand("^CF1CF1#");
                                vibrator.vibrate(800);

                                if (settings.isUrdu()) {
                                    showRtlSnackbar("آپ کی گاڑی ادھر ھے!", Snackbar.LENGTH_SHORT);
                                } else {
                                    showSnackbar("Here is your car!", Snackbar.LENGTH_SHORT);
                                }
                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    carFinderProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        /*.............Car blinker button listeners................*/
        blinkerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Blinker hold, shared by the layout, icon and label through blinkerProgress.
                    progressAnimator = ObjectAnimator.ofInt(blinkerProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();

                        if (holdTimer != null) holdTimer.cancel();
                        holdTimer = new CountDownTimer(timerTotal,timerTick) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                // From this layout the English snackbar speaks of the headlight
                                // for three seconds, while the icon and label show a blinking
                                // message.
                                carConnection.sendCommand("^B1B1#");
                                vibrator.vibrate(800);

                                if (settings.isUrdu()) {
                                    showRtlSnackbar("آپ کی گاڑی کی ہیڈ لائٹ 3 سیکنڈ کے ل\u06d3 آن ھے!", Snackbar.LENGTH_LONG);
                                } else {
                                    showHtmlSnackbar(Html.fromHtml("Your car\'s <b>headlight</b> is turned on for 3 seconds!"), Snackbar.LENGTH_SHORT);
                                }
                            }
                        }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    blinkerProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        // The icon's copy of the blinker hold; it sends the same command as the layout.
        blinkerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(blinkerProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();

                    if (holdTimer != null) holdTimer.cancel();
                    holdTimer = new CountDownTimer(timerTotal,timerTick) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            carConnection.sendCommand("^B1B1#");
                            vibrator.vibrate(800);

                            if (settings.isUrdu()) {
                                showRtlSnackbar("آپ کی گاڑی کی ہیڈ لائٹ 3 سیکنڈ کے ل\u06d3 آن ھے!", Snackbar.LENGTH_LONG);
                            } else {
                                showHtmlSnackbar(Html.fromHtml("Watch your car <b>Blinking</b>!"), Snackbar.LENGTH_SHORT);
                            }
                        }
                    }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    blinkerProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
        // The label's copy of the blinker hold.
        blinkerLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    progressAnimator = ObjectAnimator.ofInt(blinkerProgress, "progress", 0, 1000);
                    progressAnimator.setDuration(holdDuration);
                    progressAnimator.start();

                    if (holdTimer != null) holdTimer.cancel();
                    holdTimer = new CountDownTimer(timerTotal,timerTick) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            carConnection.sendCommand("^B1B1#");
                            vibrator.vibrate(800);

                            if (settings.isUrdu()) {
                                showRtlSnackbar("آپ کی گاڑی کی ہیڈ لائٹ 3 سیکنڈ کے ل\u06d3 آن ھے!", Snackbar.LENGTH_LONG);
                            } else {
                                showHtmlSnackbar(Html.fromHtml("Watch your car <b>Blinking</b>!"), Snackbar.LENGTH_SHORT);
                            }
                        }
                    }.start();

                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    blinkerProgress.setProgress(0);
                    progressAnimator.cancel();
                    holdTimer.cancel();
                } return true;
            }
        });
       /*................................Button Event Listeners ends here..................................*/

    }
    /**
     * Unpairs the device by calling removeBond through reflection, looking the method up by name
     * at run time. Any failure is caught and only logged, and the bond then stays.
     */
    private void removeBond(BluetoothDevice btDevice)
    {
        try {
            Method m = btDevice.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(btDevice, (Object[]) null);
        } catch (Exception e) { Log.e(logTag, e.getMessage()); }
    }
    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state soon
     * afterwards. The receiver unregisters itself on that first delivery, so each immobilizer
     * press adds and removes exactly one receiver.
     */
    private void registerBatteryReceiver(){
        BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int rawlevel = -1;
                int scale = -1;
                int level = -1;
                int percent = -1;
                // Unregistering first keeps this one-shot even if later battery broadcasts arrive.
                context.unregisterReceiver(this);
                rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // A missing extra yields -1, and then batteryLevel keeps its previous value.
                if (rawlevel >= 0 && scale > 0) {
                    level = rawlevel;
                }
                if (level >= 0 && scale > 0) {
                    // Integer percentage, rounded down: level 45 on scale 100 gives 45, and level
                    // 1 on scale 3 gives 33.
                    percent = (level * 100) / scale;
                    batteryLevel = percent;
                }
                Log.i(logTag, "Battery Level Remaining: " + percent + "%");
            }
        };
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryFilter);
    }
    /**
     * Shown after settings are sent with a reset. Pressing OK unpairs the device at
     * AppState.deviceAddress and restarts the app.
     */
    void showRestartDialog(){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Application restart required!!");
        alertDialogBuilder.setMessage("Click OK to restart application.");
        // The dialog cannot be cancelled, so OK, which unpairs and restarts, is the only way out.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The device is looked up by the saved address, so AppState.deviceAddress must
                // still hold the car's address here.
                remoteDevice = bluetoothAdapter.getRemoteDevice(AppState.deviceAddress);
                removeBond(remoteDevice);
                restartApp();
            }
        });
        alertDialogBuilder.show();
    }
    /**
     * Schedules LoadingActivity to open about one second later through AlarmManager, then ends the
     * process right away.
     */
    void restartApp(){
        Intent mStartActivity = new Intent(this, LoadingActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so repeated
        // restarts leave one scheduled launch.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device to fire.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
        // The process ends here, so onPause and onDestroy do not run and receivers are not
        // unregistered by this activity.
        System.exit(0);
    }
    /**
     * Shows styled text, such as a bold word from Html.fromHtml, in the main coordinator layout;
     * delay is a Snackbar length constant, not milliseconds.
     */
    void showHtmlSnackbar(Spanned text,int delay){
        Snackbar.make(findViewById(R.id.mainActivity_coordinator_layout), text, delay).show();
    }
    /**
     * The plain-string form of showHtmlSnackbar, anchored to the same coordinator layout.
     */
    void showSnackbar(String text,int delay){
        Snackbar.make(findViewById(R.id.mainActivity_coordinator_layout), text, delay).show();
    }

    /**
     * Opens the chosen screen or switches the language. Every path, including ids not listed,
     * closes the drawer and reports the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.faqs) {
            startActivity(new Intent(this, FAQsActivity.class));
        }else if (id == R.id.contact) {
            startActivity(new Intent(this, ContactActivity.class));
        }else if (id == R.id.other_smart_devices) {
            startActivity(new Intent(this, OtherDevicesActivity.class));
        }else if (id == R.id.settings) {
            startActivity(new Intent(this,SettingsActivity.class));
        }else if (id == R.id.facebook_icon) {
            // Tries the page's app-scheme link first. If no app can open it, startActivity throws
            // and the catch opens the https address in a browser.
            try{startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodel/f?href="+"http://www.facebook.com/example-page")));
        } catch(Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page/")));
        }
    }else if (id == R.id.urdu) {
        // The preference is saved before the labels are redrawn, since updateLabelsForLanguage
        // reads it.
        settings.setUrdu(true);
        updateLabelsForLanguage();
        item.setIcon(R.drawable.ic_check_box_24dp);
        navView.getMenu().findItem(R.id.english).setIcon(R.drawable.ic_check_box_outline_blank_24dp);
        // The not-connected notice is shown again in the new language only while disconnected;
        // when connected, no snackbar appears.
        if(!AppState.connected)showRtlSnackbar("فلحال آپکی گاڑی سے رابطہ ممکن نھیں ھے!",Snackbar.LENGTH_INDEFINITE);
    }else if(id==R.id.english){
            settings.setUrdu(false);
            updateLabelsForLanguage();
            item.setIcon(R.drawable.ic_check_box_24dp);
        navView.getMenu().findItem(R.id.urdu).setIcon(R.drawable.ic_check_box_outline_blank_24dp);
            if(!AppState.connected) showSnackbar("Connect with your car!", Snackbar.LENGTH_INDEFINITE);
        }else if(id== R.id.about){
        startActivity(new Intent(this,UnicornDevicesActivity.class));
    }
        // The drawer is closed for every item, after any new activity has been started.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Right-aligns snackbar text for Urdu: API 17 and above use text alignment to the view's end,
     * and older versions use right gravity. R.id.snackbar_text is the support library's message
     * view.
     */
    void showRtlSnackbar(String text,int delay) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.mainActivity_coordinator_layout), text, delay);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else {
            textView.setGravity(Gravity.RIGHT);
        }
        snackbar.show();
    }

    /**
     * Opens the system Bluetooth settings and finishes this activity, so returning from settings
     * does not come back to it.
     */
    public void gotoBluetoothSettings() {
        Log.i(logTag,"GotoBluetoothSettings");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
        finish();
    }
    /**
     * Finishes the activity when the device has no adapter. Otherwise it asks a disabled adapter
     * to turn on, without waiting for it.
     */
    public void ensureBluetoothEnabled() {
        Log.i(logTag,"Checking bluetooth state");
        if (this.bluetoothAdapter == null)
            exitWithError("Fatal Error", "Bluetooth Not supported. Aborting.");
        else {
            // enable() returns before Bluetooth is actually on, so the paired check that follows
            // in onResume may run while the adapter is still starting.
            if (!this.bluetoothAdapter.isEnabled()) {
                this.bluetoothAdapter.enable();
                Log.d(logTag, "...Enabling Bluetooth...");
            }
        }
    }
    /**
     * Ticks the checkbox of the language in preferences and clears the other one, matching the
     * toggling done in onNavigationItemSelected.
     */
    void updateLanguageMenuIcons(){
        if(settings.isUrdu()) {
            navView.getMenu().findItem(R.id.urdu).setIcon(R.drawable.ic_check_box_24dp);
            navView.getMenu().findItem(R.id.english).setIcon(R.drawable.ic_check_box_outline_blank_24dp);
        } else{
            navView.getMenu().findItem(R.id.english).setIcon(R.drawable.ic_check_box_24dp);
            navView.getMenu().findItem(R.id.urdu).setIcon(R.drawable.ic_check_box_outline_blank_24dp);
        }
    }

    /**
     * An open drawer is closed first. Otherwise back proceeds in three of the four combinations of
     * changed settings and connection; with changed settings while connected, the press has no
     * effect.
     */
    @Override
    public void onBackPressed() {
      final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (settings.isSettingsChanged() && !AppState.connected) {
                super.onBackPressed();
            } else if (!settings.isSettingsChanged() && !AppState.connected) {
                super.onBackPressed();
            } else if (!settings.isSettingsChanged() && AppState.connected) {
                super.onBackPressed();
            }
        }
    }
    /*....................Methods inherited from superclass.................*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CarConnection and PrefManager are created before anything that reads them, including the
        // receivers and the progress dialog.
        super.onCreate(savedInstanceState);
        carConnection = new CarConnection(getBaseContext());
        // Gives the connection object a reference back to this activity.
        carConnection.activity = this;
        settings = new PrefManager(this);
        // Only the three ACL actions are registered; the receiver stays registered until
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(connectionReceiver, filter);
        // Built early so that linkStateReceiver's isShowing check always has a dialog to inspect.
        prepareProgressDialog();

        // Each local broadcast redraws the FAB tint, the enabled controls and the immobilizer
        // state from AppState.connected and the preferences, then closes the connecting dialog.
        linkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateConnectButtonTint();
                updateControlsForConnection();
                refreshImmobilizerState();
                // Any exception from dismissing the dialog is swallowed, so the UI refresh above
                // still counts as done.
                if (progressDialog.isShowing()) try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

            }
        };
        // The receiver listens only on LocalBroadcastManager, so only broadcasts sent through it
        // inside the app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(linkStateReceiver, new IntentFilter("ChangeFltBtnColor"));
        Log.i(logTag, "Number 1");
        // Must come before any findViewById call, including the toolbar lookup below and
        // bindViews.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_black_horse_1);
        /*.......Initializing Message Handler.......*/
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what equals messageRead (0) are processed. Others are ignored.
                if (msg.what == messageRead) {
                    // The sender must put a String in obj; any other type makes this cast throw.
                    String readMessage = (String) msg.obj;
                    // padhai kro readMessage mein..
                    receivedBuffer.append(readMessage);
                    // Chunks are joined until a '#' appears after the first character. For example
                    // "&ab" then "cd#" gives the buffer "&abcd#" and the record "&abcd".
                    int endOfLineIndex = receivedBuffer.indexOf("#");                            // determine the end-of-line
                    if (endOfLineIndex > 0) {                                           // make sure there is data before #
                        String dataInPrint = receivedBuffer.substring(0, endOfLineIndex);    // extract string
                        // For a record starting with '&', single characters are read at offsets 2,
                        // 5, 8 and 11 of the buffer.
                        if (receivedBuffer.charAt(0) == '&') {
                            String startEngineString = receivedBuffer.substring(2, 3);
                            String engineStopString = receivedBuffer.substring(5, 6);
                            String lockString = receivedBuffer.substring(8, 9);
                            String unlockString = receivedBuffer.substring(11, 12);
                        }
                        // The whole buffer is cleared, including anything received after the '#'
                        // in the same chunk.
                        receivedBuffer.delete(0, receivedBuffer.length());
                    }
                }
            }
        };
        // Binds the views that the following code and setupButtonListeners use.
        bindViews();
        bluetoothChecker = new PairedDeviceChecker(getApplicationContext());
        bluetoothChecker.checkPairedDevices();
        // Shows the saved immobilizer state on the secure button before any connection exists.
        if (settings.isImmobilizerOn()) {
            secureButton.setBackgroundResource(R.drawable.enabled);
        }
        /*.............Setting up floating action button............*/
        connectFab = findViewById(R.id.connectCarFloatBtn);
        // A tap starts a connection attempt. If the car is still not connected and a device is
        // paired, it rebuilds and shows the connecting dialog in the current language.
        connectFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onConnectPressed();
                         if (!AppState.connected && bluetoothChecker.isPaired()) {
                            sendSavedSettings();
                             prepareProgressDialog();
                             progressDialog.show();
                                }
                        }

            });
            // Starts greyed out unless AppState.connected is already true from an earlier session
            // in the same process.
            updateConnectButtonTint();
        updateControlsForConnection();
        // The indefinite notice stays until another snackbar replaces it, as the connected message
        // does.
        if(settings.isUrdu()) {
            showRtlSnackbar("فلحال آپکی گاڑی سے رابطہ ممکن نھیں ھے!", Snackbar.LENGTH_INDEFINITE);
        }
        else showSnackbar("Connect with your car!", Snackbar.LENGTH_INDEFINITE);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's menu icon; syncState draws the icon for the drawer's
        // current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // The connecting dialog shows on launch. linkStateReceiver dismisses it, and onResume cancels
        // it when no device is paired.
        try{
            prepareProgressDialog();
            progressDialog.show();
        }catch(Exception e){}
        // Labels and menu checkboxes are set from the saved language before the listeners are
        // attached.
        updateLabelsForLanguage();
        updateLanguageMenuIcons();
        Log.i(logTag,"Number 2");
        setupButtonListeners();
        // Shows the two-step help dialog last, on top of the fully built screen, if
        // AppState.showHelp is set.
        showHelpDialog();
    }
    /**
     * Returns true without inflating anything, so the toolbar has no overflow items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    protected void onDestroy() {
        // Unregister broadcast listeners and release the players
        LocalBroadcastManager.getInstance(this).unregisterReceiver(linkStateReceiver);
        // Null checks cover the case where setupButtonListeners never created the players.
        if (player != null) player.release();
        if (shortPlayer != null) shortPlayer.release();
        unregisterReceiver(connectionReceiver);
        super.onDestroy();
    }
    /**
     * The settings item is consumed with no action, and other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Disconnects when a device is paired, pairing with the connect in onResume so the link is
     * held only while this activity is in front.
     */
    @Override
    protected void onPause() {
        if (bluetoothChecker.isPaired()) {
            carConnection.disconnect();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is fetched again on every resume, so ensureBluetoothEnabled always checks
        // the current one.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is asked to turn on before the paired-device check below.
        ensureBluetoothEnabled();
        bluetoothChecker.checkPairedDevices();
        // With no paired device, the connecting dialog is cancelled and the user is sent to the
        // system Bluetooth settings, which also finishes this activity.
        if (!(bluetoothChecker.isPaired())) {
            if (progressDialog.isShowing()) {
                Log.i(logTag, "GoToBluetoothSettings() called in onResume");
            }
            progressDialog.cancel();
            gotoBluetoothSettings();
        } else   {
            // A connection is tried only when the car's address is known.
            if (AppState.deviceAddress != null) {
                updateLabelsForLanguage();
                carConnection.connect();
            }

            // The immobilizer UI is applied only while connected; when disconnected,
            // disableControls has already greyed everything.
            if (settings.isImmobilizerOn() && AppState.connected) {
                setImmobilizerOn();
                secureButton.setBackgroundResource(R.drawable.enabled);
            } else if (!settings.isImmobilizerOn() && AppState.connected) {
                setImmobilizerOff();
                secureButton.setBackgroundResource(R.drawable.disabled);
            }
        }
    }
    /**
     * Looks up every control by id; it must run after setContentView, or each lookup returns null.
     */
    void bindViews(){
        secureButton = findViewById(R.id.secureBtn);
        lockButton = findViewById(R.id.lockbtn);
        unlockButton = findViewById(R.id.unlockbtn);
        startButton = findViewById(R.id.startBtn);
        stopButton = findViewById(R.id.stopBtn);
        carFinderButton = findViewById(R.id.carFinderID);
        blinkerButton = findViewById(R.id.blinkerID);
        unlockProgress = findViewById(R.id.unlock_Circle);
        lockProgress = findViewById(R.id.lock_Circle);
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
        navView = findViewById(R.id.nav_view);
    }
    /**
     * Grey while disconnected and the connected colour otherwise, read from AppState.connected at
     * call time.
     */
    public void updateConnectButtonTint(){
        if(!AppState.connected){connectFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_floating_button)));}
        else{
            connectFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorFloatBtn)));
        }
    }
    /**
     * Sets the four control labels in the chosen language. When disconnected, the labels are
     * enabled for the update and disabled again afterwards, which matches disableControls. When
     * connected, their enabled state is left as it was.
     */
    void updateLabelsForLanguage(){
        lockLabel.setTypeface(typeface);
        unlockLabel.setTypeface(typeface);

        if(!settings.isUrdu()) {

            if(!AppState.connected) {
                lockLabel.setEnabled(true);unlockLabel.setEnabled(true);carFinderLabel.setEnabled(true);blinkerLabel.setEnabled(true);
                lockLabel.setText("Lock\nDoor");
                unlockLabel.setText("Unlock\nDoor");
                carFinderLabel.setText("Car Finder");
                blinkerLabel.setText("Blinker");
            lockLabel.setEnabled(false);unlockLabel.setEnabled(false);carFinderLabel.setEnabled(false);blinkerLabel.setEnabled(false);
        }else{
                lockLabel.setText("Lock\nDoor");
                unlockLabel.setText("Unlock\nDoor");
                carFinderLabel.setText("Car Finder");
                blinkerLabel.setText("Blinker");
            }
        }else if(settings.isUrdu()){
            if(!AppState.connected) {
                lockLabel.setEnabled(true);unlockLabel.setEnabled(true);carFinderLabel.setEnabled(true);blinkerLabel.setEnabled(true);
                unlockLabel.setText("تالا کھولیں");
                lockLabel.setText("تالا بند کریں");
                carFinderLabel.setText("کار تلاش کریں");
                blinkerLabel.setText("لا\u0670\u0670\u0670\u0670\u0670ئٹ آن کریں");
            lockLabel.setEnabled(false);unlockLabel.setEnabled(false);carFinderLabel.setEnabled(false);blinkerLabel.setEnabled(false);
        } else {
                unlockLabel.setText("تالا کھولیں");
                lockLabel.setText("تالا بند کریں");
                carFinderLabel.setText("کار تلاش کریں");
                blinkerLabel.setText("لا\u0670\u0670\u0670\u0670\u0670ئٹ آن کریں");
            }
        }
    }
    /**
     * Runs only while AppState.showHelp is true. The first "got it" tap swaps in the second help
     * picture, and the second closes the dialog and clears AppState.showHelp, so it does not open
     * again in this process.
     */
    void showHelpDialog(){
        if (AppState.showHelp == true) {
            LayoutInflater m_inflater = getLayoutInflater();
            RelativeLayout m_layout = new RelativeLayout(this);

            View helpLayout = m_inflater.inflate(R.layout.help_1_layout, null);
            m_layout.addView(helpLayout);

            helpDialog = new Dialog(this,R.style.DialogTheme);
            // Title and background are removed, leaving only the inflated help layout on a
            // transparent window.
            helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });

            helpDialog.addContentView(m_layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            Button gotItButton = helpDialog.findViewById(R.id.got_it_btn_1);
            final RelativeLayout helpRelativeLayout = helpDialog.findViewById(R.id.help_1_Relativelayout);
            gotItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!helpShown) {
                        helpRelativeLayout.setBackgroundResource(R.drawable.help_2);
                        helpShown = true;
                    }else {helpDialog.dismiss();AppState.showHelp = false;}
                }
            });
            helpDialog.show();
        }
    }
    /**
     * Builds a new, non-cancellable connecting dialog in the current language; the Urdu version
     * has a message but no title.
     */
    void prepareProgressDialog(){
        progressDialog = new ProgressDialog(this);
        if(settings.isUrdu()){
            progressDialog.setMessage("ھم آپکی گاڑی سے رابطہ منسلک کرنے کی کوشش کر رھے ھیں۔");
        }else {
            progressDialog.setTitle("Trying to connect!");
            progressDialog.setMessage("Please wait we are trying to connect with your car.");
        }
        progressDialog.setCancelable(false);
    }
    /**
     * Switches every control between its enabled and greyed-out state to match AppState.connected.
     */
    void updateControlsForConnection(){
        if(AppState.connected){
            enableControls();
        }else if(!AppState.connected){
            disableControls();
        }
    }
    /**
     * Enables all hold controls and labels, sets the icons to full opacity and gives the FAB the
     * connected tint.
     */
    void enableControls(){
        startButton.setEnabled(true); stopButton.setEnabled(true);lockButton.setEnabled(true);unlockButton.setEnabled(true);lockLayout.setEnabled(true);unlockLayout.setEnabled(true);
        blinkerButton.setEnabled(true);blinkerLayout.setEnabled(true);carFinderButton.setEnabled(true);carFinderLayout.setEnabled(true);secureButton.setEnabled(true);
        lockLabel.setEnabled(true);unlockLabel.setEnabled(true);carFinderLabel.setEnabled(true);blinkerLabel.setEnabled(true);
        startButton.setAlpha(1.0f);stopButton.setAlpha(1.0f);carFinderButton.setAlpha(1.0f);lockButton.setAlpha(1.0f);unlockButton.setAlpha(1.0f);blinkerButton.setAlpha(1.0f);secureButton.setAlpha(1.0f);
        connectFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorFloatBtn)));
    }
    /**
     * The reverse of enableControls: everything disabled, icons at 40% opacity and the FAB grey.
     */
    void  disableControls(){
      startButton.setEnabled(false); stopButton.setEnabled(false);lockButton.setEnabled(false);unlockButton.setEnabled(false);lockLayout.setEnabled(false);unlockLayout.setEnabled(false);
      blinkerButton.setEnabled(false);blinkerLayout.setEnabled(false);carFinderButton.setEnabled(false);carFinderLayout.setEnabled(false);secureButton.setEnabled(false);
      lockLabel.setEnabled(false);unlockLabel.setEnabled(false);carFinderLabel.setEnabled(false);blinkerLabel.setEnabled(false);
        startButton.setAlpha(0.4f);stopButton.setAlpha(0.4f);carFinderButton.setAlpha(0.4f);lockButton.setAlpha(0.4f);unlockButton.setAlpha(0.4f);blinkerButton.setAlpha(0.4f);secureButton.setAlpha(0.4f);
        connectFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_floating_button)));
    }
    /**
     * Re-enables only the engine and door controls and shows the disabled picture on the secure
     * button; car finder and blinker are left as they were.
     */
    void setImmobilizerOff(){
        startButton.setEnabled(true); stopButton.setEnabled(true);lockButton.setEnabled(true);unlockButton.setEnabled(true);lockLayout.setEnabled(true);unlockLayout.setEnabled(true);
        lockLabel.setEnabled(true);unlockLabel.setEnabled(true);secureButton.setBackgroundResource(R.drawable.disabled);
        stopButton.setAlpha(1.0f);startButton.setAlpha(1.0f);lockButton.setAlpha(1.0f);unlockButton.setAlpha(1.0f);
    }
    /**
     * Greys only the engine and door controls. The secure button, car finder and blinker stay
     * usable.
     */
    void setImmobilizerOn(){
      startButton.setEnabled(false); stopButton.setEnabled(false);lockButton.setEnabled(false);unlockButton.setEnabled(false);lockLayout.setEnabled(false);unlockLayout.setEnabled(false);
      lockLabel.setEnabled(false);unlockLabel.setEnabled(false);secureButton.setBackgroundResource(R.drawable.enabled);
      startButton.setAlpha(0.4f); stopButton.setAlpha(0.4f);  lockButton.setAlpha(0.4f); unlockButton.setAlpha(0.4f);
    }
    /**
     * Applies the saved immobilizer state only while connected; when disconnected it changes
     * nothing.
     */
    void refreshImmobilizerState(){
        if(settings.isImmobilizerOn()==true&& AppState.connected) {
            setImmobilizerOn();
        }else if(settings.isImmobilizerOn()==false && AppState.connected) {
            setImmobilizerOff();
        }
    }
    /**
     * Shows the title and message in a short toast, then finishes the activity.
     */
    private void exitWithError(String errorTitle,String errorMessage) {
        Toast.makeText(this,errorTitle + " - " + errorMessage, Toast.LENGTH_SHORT).show();
        Log.i(logTag, "Exiting Due to error");
        finish();
    }
    /**
     * Greys the FAB while a connection is attempted. The connected tint comes later from the
     * ACL_CONNECTED handler or linkStateReceiver.
     */
    private void onConnectPressed() {
        Log.i(logTag,"onConnectPressed Called");
        if (!AppState.connected) {Log.i(logTag,"p_1 in MainActivity");
            connectFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_floating_button)));
            carConnection.connect();
        }

    }
    /**
     * Handles ACL link changes for the car's address only. Connecting sets the shared flag, sends
     * any changed settings and enables the controls. Disconnecting clears the flag, greys
     * everything and shows the not-connected notice.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The device whose link changed, taken from the broadcast's device extra.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Links of other devices, such as headphones, say nothing about the car.
            if (!AppState.deviceAddress.equals(device.getAddress())) return;

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // discovered devices are not handled here
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                AppState.connected = true;
                sendSavedSettings();
                // Controls are enabled right after the settings send is scheduled, so they become
                // usable during its 1010 ms wait.
                enableControls();
                if(settings.isUrdu()){showRtlSnackbar("آپکی گاڑی سے رابطہ منسلک ھو چکاھے!",Snackbar.LENGTH_LONG);}
                else showSnackbar("Successfully connected with your car!", Snackbar.LENGTH_SHORT);
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                // Bluetooth device is about to disconnect
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Bluetooth device has disconnected
                AppState.connected = false;
                // Greys every control, and the FAB tint is set again right after.
                disableControls();
                connectFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_floating_button)));
                if(settings.isUrdu()){showRtlSnackbar("فلحال آپکی گاڑی سے رابطہ ممکن نھیں ھے!",Snackbar.LENGTH_INDEFINITE);}
                else  showSnackbar("Connect with your car!", Snackbar.LENGTH_INDEFINITE);
            }
        }
    };
}
