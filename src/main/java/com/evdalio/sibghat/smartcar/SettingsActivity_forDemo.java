/*
 * A settings screen whose controls act only on fields of this activity: a low-battery seek bar
 * shown as a percentage, an ignition-time seek bar in quarter-second steps, a pair-code change
 * carried through chained dialogs, and a reset-pairing confirmation. No value is stored or sent by
 * this code; the dialogs only report success. onCreate binds views before setupListeners and
 * syncIgnitionTimeProgress, which both use those fields. The two pair-code dialogs share one
 * builder and the pairCode and confirmPairCode fields, which each path clears when it ends.
 */
package com.evdalio.sibghat.smartcar;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsActivity_forDemo extends AppCompatActivity{
    private static String settingsName = "setting";
    SeekBar lowBatteryLimitBar;
    SeekBar ignitionTimeBar;
    TextView lowBatteryLimitValue;
    TextView ignitionTimeValue;
    Button changePinButton;
    /**
     * Created once in onCreate and reused by both pair-code dialogs. Each show call sets title,
     * message, input view and both buttons again, replacing what the previous dialog left on it.
     */
    AlertDialog.Builder pairDialogBuilder;
    Button resetPairingButton;

    // Battery limit seek bar progress starts at this offset
    int baseOffset=15;
    /**
     * Always baseOffset plus the bar's progress once the bar has moved; progress 20 gives 35.
     */
    int batteryLimit = 0;
    /**
     * Seconds; the start value 1 maps to progress 2 in syncIgnitionTimeProgress.
     */
    float ignitionTime = 1;
    /**
     * First entry of a new code; null except between a full-length entry and the end of the
     * confirm dialog.
     */
    String pairCode = null;
    String confirmPairCode = null;
    /**
     * Drives both the input length filter and the full-length checks; the dialog texts spell out 6
     * on their own.
     */
    int pairCodeLength = 6;
    boolean pairingFlag = false;
    String lastValue = null;
    boolean resetFlag = false;

    /**
     * Must run after setContentView, since findViewById looks in the layout set there; until then
     * every view field is null.
     */
    void bindViews()
    {

        lowBatteryLimitValue = findViewById(R.id.low_battery_limit_value);
        ignitionTimeValue = findViewById(R.id.engine_ignition_time_value);
        lowBatteryLimitBar = findViewById(R.id.low_battery_limit_seekBar);
        ignitionTimeBar = findViewById(R.id.engine_ignition_time_seekBar);
        changePinButton = findViewById(R.id.change_PIN_btn_Id);
        resetPairingButton = findViewById(R.id.resetPairingDevices_id);
    }

    /**
     * Shown each time the user lifts a finger off the battery bar. YES sets the progress back from
     * batteryLimit by removing the offset, so 35 gives 20, then shows the applied message. NO only
     * closes this dialog and leaves the bar where it was dropped.
     */
    void confirmApplyChanges()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Apply Changes?");
        builder.setCancelable(false);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                lowBatteryLimitBar.setProgress(batteryLimit - baseOffset);
                showAppliedMessage();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Plain notice with one OK button; it can be closed by tapping outside, unlike the dialogs
     * that call setCancelable(false).
     */
    void showAppliedMessage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Successfully Applied!");
        builder.setMessage("Changes applied successfully.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    void showPairCodeDialog()
    {
        pairDialogBuilder.setTitle("New Pair Code!");
        pairDialogBuilder.setMessage("Enter 6 digit new pair code.");
        pairDialogBuilder.setCancelable(false);
        // A fresh EditText each time, since a view can belong to only one dialog and the builder
        // still holds the last one.
        final EditText input =  new EditText(this);
        // Digits only, and the length filter caps input at pairCodeLength, so the OK handler never
        // sees a longer code.
        input.setKeyListener( DigitsKeyListener.getInstance("0123456789"));
        input.setFilters( new InputFilter[] {new InputFilter.LengthFilter(pairCodeLength)} );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        input.setLayoutParams(lp);
        pairDialogBuilder.setView(input);

        pairDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pairCode = input.getText().toString();
                // Because input cannot exceed the cap, these two branches cover every entry.
                // "123456" goes on to confirmation. "12345" or an empty entry clears pairCode and
                // shows the invalid dialog, whose OK reopens this one, so the user loops until a
                // full code or CANCEL.
                if(pairCode.length() == pairCodeLength)
                    showConfirmPairCodeDialog();
                else if(pairCode.length() < pairCodeLength)
                {
                    pairCode = null;
                    showInvalidPairCodeDialog();
                }
            }
        });

        pairDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pairCode = null;
                dialog.cancel();
            }
        });

        pairDialogBuilder.show();
    }

    /**
     * Reached only from a full-length entry, so pairCode is non-null here; overrides the shared
     * builder's title, view and buttons.
     */
    void   showConfirmPairCodeDialog()
    {
        pairDialogBuilder.setTitle("Confirm Pair Code!");
        pairDialogBuilder.setMessage("Enter pair code again.");
        pairDialogBuilder.setCancelable(false);
        final EditText input =  new EditText(this);
        input.setKeyListener( DigitsKeyListener.getInstance("0123456789"));
        input.setFilters( new InputFilter[] {new InputFilter.LengthFilter(pairCodeLength)} );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        input.setLayoutParams(lp);
        pairDialogBuilder.setView(input);

        pairDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmPairCode = input.getText().toString();
                // Success needs the same length and the same digits, so "123456" then "123465"
                // shows the wrong-code dialog. Either way both fields are cleared. The wrong-code
                // path does not reopen entry, so the user starts over from the button.
                if(confirmPairCode.length() == pairCodeLength && pairCode.equals(confirmPairCode) )
                {
                    showPairCodeChangedDialog();
                    pairCode = null;
                    confirmPairCode = null;
                }
                else
                {
                    showWrongPairCodeDialog();
                    pairCode = null;
                    confirmPairCode = null;
                }
            }
        });

        pairDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pairCode = null;
                confirmPairCode = null;
                dialog.cancel();
            }
        });

        pairDialogBuilder.show();
    }

    void showInvalidPairCodeDialog()
    {
        // A separate dialog from create() and setButton; its OK reopens the entry dialog, which
        // rebuilds pairDialogBuilder.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Invalid Pair Code!");
        dialog.setMessage("Invalid pair code!\nPair code should have 6 digits.");
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                showPairCodeDialog();
            }
        });
        dialog.show();
    }

    void showPairCodeChangedDialog()
    {
        // Only informs the user; the confirmed code is not kept anywhere by this class.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Pair Code SuccessFully Changed!");
        dialog.setMessage("Pair code has been successfully changed!\nKeep remember your new pair code.");
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);


        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The builder is shared state for the pair-code dialogs, so it must exist before either
        // button can be pressed.
        pairDialogBuilder = new AlertDialog.Builder(this);

        bindViews();
        setupListeners();
        // Runs after setupListeners so that moving the bar to match ignitionTime goes through the
        // listener, which writes the seconds label.
        syncIgnitionTimeProgress();
    }

    void showWrongPairCodeDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Wrong Pair Code!");
        dialog.setMessage("You entered a wrong pair code.");
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * YES only opens the success dialog; this code unpairs nothing itself.
     */
    void confirmResetPairDevices()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reset Pair Devices!");
        builder.setMessage("It will unpair all pairing devices which are currently paired with your car, including your device.\nDo you want to continue?");
        builder.setCancelable(false);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showResetDoneDialog();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    void showResetDoneDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Successful!");
        builder.setMessage("Successfully reset all paired devices!");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Inverse of the ignition listener: progress = (ignitionTime - 0.5) / 0.25, so 1.25 gives 3.
     * Exact float comparison works because each quarter-step value is exactly representable in
     * binary. A value outside 0.5 to 2.5 leaves the bar untouched.
     */
    void syncIgnitionTimeProgress()
    {
        if(ignitionTime == 0.5f)
            ignitionTimeBar.setProgress(0);
        else if(ignitionTime == 0.75f)
            ignitionTimeBar.setProgress(1);
        else if(ignitionTime == 1f)
            ignitionTimeBar.setProgress(2);
        else if(ignitionTime == 1.25f)
            ignitionTimeBar.setProgress(3);
        else if(ignitionTime == 1.5f)
            ignitionTimeBar.setProgress(4);
        else if(ignitionTime == 1.75f)
            ignitionTimeBar.setProgress(5);
        else if(ignitionTime == 2f)
            ignitionTimeBar.setProgress(6);
        else if(ignitionTime == 2.25f)
            ignitionTimeBar.setProgress(7);
        else if(ignitionTime == 2.5f)
            ignitionTimeBar.setProgress(8);
    }

    void setupListeners()
    {

        lowBatteryLimitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Progress 0 gives 15%, the lowest limit the bar can produce.
                batteryLimit = baseOffset + value;
                lowBatteryLimitValue.setText(batteryLimit + "%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Asks for confirmation once per drag, on release, rather than on every progress
                // step.
                confirmApplyChanges();
            }
        });

        ignitionTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

                // Progress p maps to 0.5 + 0.25p seconds, so 5 gives 1.75s. A progress above 8
                // matches no case and leaves the value and label as they were.
                switch (value) {
                    case 0:
                        ignitionTime = 0.5f;
                        // Float concatenation prints 1f as "1.0s" and 0.5f as "0.5s".
                        ignitionTimeValue.setText(ignitionTime + "s");
                        break;
                    case 1:
                        ignitionTime = 0.75f;
                        ignitionTimeValue.setText(ignitionTime + "s");
                        break;
                    case 2:
                        ignitionTime = 1f;
                        ignitionTimeValue.setText(ignitionTime + "s");
                        break;
                    case 3:
                        ignitionTime = 1.25f;
                        ignitionTimeValue.setText(ignitionTime + "s");
                        break;
                    case 4:
                        ignitionTime = 1.5f;
                        ignitionTimeValue.setText(ignitionTime + "s");
                        break;
                    case 5:
                        ignitionTime = 1.75f;
                        ignitionTimeValue.setText(ignitionTime + "s");
                        break;
                    case 6:
                        ignitionTime = 2f;
                        ignitionTimeValue.setText(ignitionTime + "s");
                        break;
                    case 7:
                        ignitionTime = 2.25f;
                        ignitionTimeValue.setText(ignitionTime + "s");
                        break;
                    case 8:
                        ignitionTime = 2.5f;
                        ignitionTimeValue.setText(ignitionTime + "s");
                        break;
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        changePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the entry, confirm and result dialog chain.
                showPairCodeDialog();
            }
        });
        resetPairingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a yes/no confirmation before the reset message.
                confirmResetPairDevices();
            }
        });
    }
}
