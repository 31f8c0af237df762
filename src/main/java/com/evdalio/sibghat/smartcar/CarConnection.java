/*
 * Opens a Bluetooth serial (SPP) link to the device whose address is in AppState.deviceAddress,
 * sends text commands over it and forwards received text to MainActivity.messageHandler. connect
 * creates the socket on the caller's thread, then hands the blocking socket.connect to
 * connectThread. On success, connectSocket keeps the output stream and starts ReaderThread. socket
 * and outStream are therefore written on one thread and read by sendCommand and disconnect on
 * others. Connection state is published through AppState.connected plus a local
 * "ChangeFltBtnColor" broadcast.
 */
package com.evdalio.sibghat.smartcar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class CarConnection extends MainActivity  {


    /**
     * Created by connect, connected on connectThread, and closed by disconnect or by connectSocket
     * on failure.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSocket socket = null;
    private OutputStream outStream = null;
    BluetoothDevice device = null;
    final int messageRead=0;
    private StringBuilder messageBuffer;

    // Well known SPP UUID
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static String TAG="connect";
    private ReaderThread readerThread;
    public Thread connectThread;
    PrefManager prefs;

    /**
     * Static, so each new instance replaces the context that every instance uses for toasts,
     * broadcasts and PrefManager.
     */
    private static Context appContext = null;

    MainActivity activity;


    public CarConnection(Context context)
    {
        messageBuffer = new StringBuilder();
        appContext=context;
    }

    /**
     * Logs only on API level 23 (M) and above; it has no other effect.
     */
    private void logBuildVersion()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i(TAG,"checked build version");
        }
    }

    /**
     * Shows the title and message joined by " - " as a short toast, then finishes the activity
     * held in the activity field.
     */
    private void exitWithError(String title, String message){
        Toast.makeText(appContext, title + " - " + message, Toast.LENGTH_SHORT).show();
        Log.i(TAG,"Exiting Due to error");
        activity.finish();
    }


    /**
     * Writes only after connectSocket has set outStream. Before that, the message is
     * dropped without a log. Bytes use the platform default charset.
     */
    public void sendCommand(String message) {
        if (outStream != null) {

            byte[] msgBuffer = message.getBytes();
            Log.d(TAG, "msgBuffer length is"+msgBuffer.length);
            Log.d(TAG, "...Sending data: " + message + "...");

            try {
                    Log.d(TAG, "...Sending data: at 253" + message + "...");
                    outStream.write(msgBuffer);

            } catch (IOException e) {
                Log.i(TAG,"Exception while sending data is  "+e);

            }
        }
    }


    public  void connect()
    {
        prefs=new PrefManager(appContext);
        Log.i(TAG,"P-1");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        logBuildVersion();
        Log.i(TAG,"Address is already stored:"+prefs.isAddressSaved());
        Log.i(TAG,"Address is:"+AppState.deviceAddress);
        Log.i(TAG,"P-2 ");
        // AppState.deviceAddress must already hold the target's MAC address; the adapter returns a
        // device object for it without scanning.
        device = bluetoothAdapter.getRemoteDevice(AppState.deviceAddress);
        // Discovery is cancelled before connecting because an ongoing scan slows down an RFCOMM
        // connection attempt.
        bluetoothAdapter.cancelDiscovery();
        Log.i(TAG,"P-3");
        Log.i(TAG,"P-4");
        try {
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
            Log.i(TAG,"P-5");
        } catch (IOException e) {
            // Returning here starts no connect thread, so connectSocket never runs for this call.
            exitWithError("Fatal Error", "In onResume() and socket create failed: " + e.getMessage() + ".");
            return;
        }

        // socket.connect blocks until it succeeds or fails, so it runs on its own thread; anything
        // thrown other than the IOException handled inside connectSocket is logged and swallowed
        // here.
        Runnable connectTask = new Runnable() {
            @Override
            public void run() {
                try{
                    Log.i(TAG,"P-6");
                    connectSocket();
                }
                catch (Exception e)
                {
                    Log.i(TAG,"Exeption caught in thread connect"+e);
                }

            }
        };
        connectThread=new Thread(connectTask);
        connectThread.start();

    }


    /**
     * Connects the socket, keeps its output stream for sendCommand and starts the reader.
     */
    public void connectSocket() {
        try {
            Log.i(TAG,"P-7  btSocket is "+socket);
            socket.connect();
            if(socket.isConnected())
            {
                Log.i(TAG,"P-8");
                AppState.connected=true;
                // Receivers get the same intent on success and on failure, so they must read
                // AppState.connected to tell which happened.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ChangeFltBtnColor"));
            }
            Log.d(TAG, "...Connection established and data link opened...");

        } catch (IOException e) {
            Log.i(TAG,"Exeption is: "+e.toString());
            Log.i(TAG,"P-9");
            AppState.connected=false;
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ChangeFltBtnColor"));
            // The failed socket is closed, and the method returns before any stream or reader is
            // set up, leaving outStream as it was.
            try {
                socket.close();
                Log.i(TAG,"P-10");
            } catch (IOException e2) {
                exitWithError("Fatal Error", "In onResume() and unable to close socket during connection failure" + e2.getMessage() + ".");
            }
            return;
        }

        try {
            Log.i(TAG,"P-11");
            // This is the stream sendCommand writes to; ReaderThread fetches its own reference
            // from the same socket.
            outStream = socket.getOutputStream();
        } catch (IOException e) {
            exitWithError("Fatal Error", "In onResume() and output stream creation failed:" + e.getMessage() + ".");
        }

        readerThread = new ReaderThread(socket);
        readerThread.start();

        // Sends "x" through the reader's stream right after it starts, as the first bytes on the
        // fresh link.
        readerThread.write("x");
    }


    /**
     * Closes the stream when it was obtained, then the socket, also while it is still connecting.
     * Closing the socket makes ReaderThread's blocked read throw, which ends its loop.
     */
    public void disconnect() {
        // Close the socket
        Log.d(TAG, "...In onPause()...");

        if (outStream != null) {
            Log.d(TAG, "outStream != null");
            try {
                Log.i(TAG,"outStream Closed");
                outStream.close();
            } catch (IOException e) {
                exitWithError("Fatal Error", "In onPause() and failed to flush output stream: " + e.getMessage() + ".");
            }
        }
        if (socket != null) {
            try {
                Log.d(TAG, "  btSocket.close();");
                socket.close();
            } catch (IOException e2) {
                exitWithError("Fatal Error", "In onPause() and failed to close socket." + e2.getMessage() + ".");
            }
        }
    }


    /**
     * Owns the socket's input stream and loops on blocking reads, posting each chunk to
     * MainActivity.messageHandler until a read throws.
     */
    private class ReaderThread extends Thread {
        private final InputStream inStream;
        private final OutputStream outStream;

        public ReaderThread(BluetoothSocket socket) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } catch (IOException ignored) {}


            inStream = inputStream;
            outStream = outputStream;
        }


        public void write(String message) {
            byte[] msgBuffer = message.getBytes();

            try {
                // Write errors are ignored, so the caller gets no sign that the bytes were lost.
                outStream.write(msgBuffer);

            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[256];
            int bytesRead;

            try {
                while (true) {
                    // Each read returns whatever bytes are available, at most 256, so one message
                    // may hold part of a command or several commands; 300 waiting bytes arrive as
                    // at least two messages.
                    bytesRead = inStream.read(buffer);
                    String readMessage = new String(buffer, 0, bytesRead);

                    // what is messageRead (0), arg1 is the byte count, arg2 is -1, and obj is the
                    // decoded text.
                    MainActivity.messageHandler.obtainMessage(messageRead, bytesRead, -1, readMessage)
                            .sendToTarget();
                }
            } catch (IOException ignored) {
            }
        }
    }

}
