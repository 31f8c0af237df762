package com.evdalio.sibghat.smartcar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's and the car's part in the tests: Robolectric's Bluetooth shadows stand in for the
 * car, its RFCOMM link and the system's broadcasts.
 */
final class Host {
    static final String CAR_ADDRESS = "00:11:22:33:44:55";

    private Host() {
    }

    /** Clears the app's process-wide state, which outlives each test in Robolectric's sandbox. */
    static void newProcess() {
        AppState.connected = false;
        AppState.deviceAddress = "";
        AppState.showHelp = false;
        AppState.isUrdu = false;
        AppState.patternFlag = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    static void bond(BluetoothDevice... devices) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
    }

    static BluetoothDevice pairCar() {
        BluetoothDevice car = device(CAR_ADDRESS, "CARG-01");
        bond(car);
        return car;
    }

    /** Starts the main screen, which links to the paired car on resume, and waits for the link. */
    static ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().carConnection.connectThread.join();
        idle(0);
        sentToCar();
        return controller;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /** Holds the view down for longer than the app's 1010 ms hold, then lifts. */
    static void hold(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        idle(1100);
        touch(view, MotionEvent.ACTION_UP);
        idle(0);
    }

    static BluetoothSocket carSocket() throws IOException {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR_ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** What the app has sent to the car since the last call. */
    static String sentToCar() throws IOException {
        InputStream sink = shadowOf(carSocket()).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        int read = sink.read(bytes, 0, bytes.length);
        return new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8);
    }

    /** Sends bytes from the car and waits until the app's reader has handed them to the UI thread. */
    static void carSends(String text) throws Exception {
        OutputStream feeder = shadowOf(carSocket()).getInputStreamFeeder();
        feeder.write(text.getBytes(StandardCharsets.UTF_8));
        feeder.flush();
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        idle(0);
    }

    static void broadcast(String action, BluetoothDevice device) {
        context().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle(0);
    }

    static void battery(int percent) {
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", percent).putExtra("scale", 100));
    }

    /** The text of the Snackbar on screen, once its animations are over. */
    static String snackbarText(Activity activity) {
        idle(1000);
        ViewGroup coordinator = activity.findViewById(R.id.mainActivity_coordinator_layout);
        View bar = coordinator.getChildAt(coordinator.getChildCount() - 1);
        TextView text = bar.findViewById(R.id.snackbar_text);
        assertNotNull("no snackbar", text);
        return text.getText().toString();
    }

    static Dialog latestDialog() {
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    /** The title of an AppCompat AlertDialog. */
    static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Presses a button of the latest AlertDialog. */
    static void click(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        idle(0);
    }

    /** The first EditText in the latest dialog. */
    static EditText dialogInput() {
        return find(latestDialog().getWindow().getDecorView(), EditText.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String startedActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }
}
