/*
 * Settings screen for the unlock pattern: it toggles whether the pattern is drawn visibly, removes
 * the stored pattern, and sets a new one in a dialog. Setting a pattern runs a small state machine
 * held in currentState. The user draws at least four, presses Set, draws the same pattern again,
 * and presses Set to save it through PrefManager. The dialog's listener and buttons share
 * pendingPattern, confirmedPattern and the widget fields, which are rebound each time the dialog
 * opens. On destroy it clears AppState.patternFlag, which PatternLockUse reads to decide where a
 * correct pattern leads.
 */
package com.evdalio.sibghat.smartcar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;

import java.util.List;

public class PatternLockSet extends AppCompatActivity
{

    /**
     * States are compared with == throughout; this works because currentState is only ever
     * assigned one of these five constants, never an equal string built elsewhere.
     */
    private static String STATE_NONE               = "null";
    private static String STATE_FIRST_UNCONFIRMED  = "first_unconfirmed";
    private static String STATE_FIRST_CONFIRMED    = "first_confirmed";
    private static String STATE_SECOND_UNCONFIRMED = "second_unconfirmed";
    private static String STATE_SECOND_CONFIRMED   = "second_confirmed";

    TextView statusText;
    public    PatternLockView patternLockView;
    PrefManager  patternStorage;

    CardView patternCardView;
    CardView visibleCardView;
    CardView removeCardView;
    Button   setButton;
    Button   cancelButton;
    SwitchCompat visibilitySwitch;

    String patternCodeKey = "pattern_code";
    int    attemptCount   = 0;
    String savedPattern   = null;
    String pendingPattern = null;
    String confirmedPattern = null;

    boolean isEditing = false;
    boolean isConfirming = false;

    /**
     * Being a field, the setup progress outlives a single dialog and returns to STATE_NONE only
     * through resetPatternSetup.
     */
    String currentState = STATE_NONE;

    /**
     * Lets the anonymous click listener pass the activity to the Dialog constructor, where this
     * would mean the listener itself.
     */
    final Context activityContext = this;

    /**
     * Returns the setup to its start: it clears both patterns, makes the view drawable again,
     * restores Cancel's label from CLEAR and disables Set until a new drawing passes the length
     * check. It uses the dialog widgets, so it can run only after the set-pattern dialog has been
     * opened and those fields are bound.
     */
    void resetPatternSetup()
    {
        currentState = STATE_NONE;
        pendingPattern = null;
        confirmedPattern = null;
        cancelButton.setEnabled(true);
        setButton.setEnabled(false);
        cancelButton.setText("CANCEL");
        patternLockView.setEnabled(true);
        patternLockView.a();
    }
    
    /**
     * Copies the stored visibility flag onto the switch at start-up, so the switch shows the saved
     * preference rather than the state it was inflated with.
     */
    void syncVisibilitySwitch()
    {
        if( patternStorage.isPatternVisible() )
        {
            visibilitySwitch.setChecked(true);
        } else
        {
            visibilitySwitch.setChecked(false);
        }
    }
    
    /**
     * Asks before deleting; setCancelable(false) means back or an outside touch cannot close the
     * dialog, so YES or NO must be chosen.
     */
    void showRemoveDialog()
    {
        AlertDialog.Builder removeDialog = new AlertDialog.Builder(PatternLockSet.this);
        removeDialog.setTitle("Remove Pattern!");
        removeDialog.setMessage("Do you want to remove pattern lock?");
        removeDialog.setCancelable(false);
        removeDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface popup, int id)  {
                popup.dismiss();
                // Removal stores an empty string rather than deleting the entry;
                // updateRemoveCardVisibility and PatternLockUse both treat an empty stored pattern
                // as none.
                patternStorage.savePattern("");
                updateRemoveCardVisibility();
            }
        });
        removeDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface popup, int id)  {
                popup.cancel();
            }
        });
        removeDialog.show();
    }

    /**
     * Hides and disables the remove card while no pattern is stored, so removal is offered only
     * when a pattern exists. It runs at start-up, after a save and after a removal. INVISIBLE
     * keeps the card's space in the layout.
     */
    void updateRemoveCardVisibility()
    {
        if( patternStorage.getSavedPattern().equals(""))
        {
            removeCardView.setEnabled(false);
            removeCardView.setVisibility(View.INVISIBLE);
        } else{
            removeCardView.setEnabled(true);
            removeCardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the completion callback drives the setup; the other callbacks are empty or only log.
     */
    private PatternLockViewListener patternListener = new PatternLockViewListener() {
        @Override
        public void a()
        {

        }

        @Override
        public void a(List<PatternLockView.Dot> ids)
        {

        }

        @Override
        public void b()
        {
            Log.d(getClass().getName(), "Pattern has been cleared.");
        }

        @Override
        public void b(List<PatternLockView.Dot> patternList)
        {
            Log.d(getClass().getName(), "Pattern complete.");

            // Every completed drawing overwrites pendingPattern, whichever branch follows.
            pendingPattern = PatternLockUtils.a( patternLockView, patternList );
            // First drawing: a string of four or more characters is accepted and the view is
            // locked against redrawing, while Set is enabled and Cancel becomes CLEAR. For
            // example, a five-character result in STATE_NONE moves to STATE_FIRST_UNCONFIRMED,
            // while a three-character one stays in STATE_NONE and is dropped by the next branch.
            if( currentState == STATE_NONE && pendingPattern.length() >= 4 )
            {
                currentState = STATE_FIRST_UNCONFIRMED;
                patternLockView.setEnabled( false );
                cancelButton.setText("CLEAR");
                setButton.setEnabled( true );
                statusText.setText("Correct pattern!");
                patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
            } else if( currentState == STATE_NONE && pendingPattern.length() < 4)
            {
                statusText.setText("Connect at least 4 dots.");
                pendingPattern = null;
                patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            } else if( currentState == STATE_FIRST_CONFIRMED && !confirmedPattern.equals(pendingPattern))
            {
                statusText.setText("Wrong pattern!");
                patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            }
            else if( currentState == STATE_FIRST_CONFIRMED && confirmedPattern.equals(pendingPattern))
            {
                currentState = STATE_SECOND_UNCONFIRMED;
                setButton.setEnabled( true );
                statusText.setText("Your new unlock pattern.");
                patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // The layout must be set before the findViewById calls below can find these views.
        setContentView(R.layout.pattern_lock_settings);


        visibleCardView  = findViewById(R.id.pattern_visible_cardview_id);
        removeCardView   = findViewById(R.id.remove_cardview_id);
        visibilitySwitch = findViewById( R.id.switch_preference_visibility_id );

        // Both refresh helpers below read from this store, so it is created before they are
        // called.
        patternStorage = new PrefManager( this );
        savedPattern =  patternStorage.getSavedPattern();

        syncVisibilitySwitch();
        updateRemoveCardVisibility();

        patternCardView = findViewById(R.id.set_pattern_lock_cardview_id);
        // Each click builds a new non-cancelable dialog and rebinds patternLockView, setButton,
        // cancelButton and statusText to its views, so the shared fields always point at the most
        // recently opened dialog.
        patternCardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                final Dialog patternDialog = new Dialog(activityContext);
                patternDialog.setContentView(R.layout.pattern_lock_set);
                patternDialog.setCancelable(false);

                patternLockView = patternDialog.findViewById(R.id.pattern_lock_view_set);
                setButton = patternDialog.findViewById(R.id.setButton_pattern_id);
                cancelButton = patternDialog.findViewById(R.id.cancel_pattern_btn_id);
                statusText = patternDialog.findViewById(R.id.text_pattern_set_id);
                // Set starts disabled; only the listener enables it, after a first drawing passes
                // the length check or a confirmation matches.
                setButton.setEnabled( false );

                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // Set acts in only two states. After the first drawing, it keeps that
                        // pattern as the one to confirm and reopens the view for a second drawing.
                        // After a match, it saves, resets to STATE_NONE and closes the dialog. In
                        // any other state a press does nothing.
                        if( currentState == STATE_FIRST_UNCONFIRMED )
                        {
                            currentState = STATE_FIRST_CONFIRMED;
                            statusText.setText("Confirm Pattern!");
                            confirmedPattern = pendingPattern;
                            patternLockView.setEnabled( true );
                            patternLockView.a();
                            setButton.setEnabled( false );
                            cancelButton.setText("CANCEL");
                        } else if( currentState == STATE_SECOND_UNCONFIRMED )
                        {
                            currentState = STATE_SECOND_CONFIRMED;
                            // confirmedPattern is saved rather than pendingPattern; the two were
                            // equal when the match branch reached this state.
                            patternStorage.savePattern( confirmedPattern );
                            Log.i(getClass().getName(), "Pattern saved.");
                            // Resetting before dismissal leaves STATE_NONE ready for the next
                            // dialog, and the remove card is refreshed afterwards so it appears
                            // now that a pattern is stored.
                            resetPatternSetup();
                            patternDialog.dismiss();
                            updateRemoveCardVisibility();
                        }

                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // Cancel doubles as CLEAR: in STATE_FIRST_UNCONFIRMED it only discards the
                        // first drawing and keeps the dialog open. In STATE_NONE and
                        // STATE_FIRST_CONFIRMED the final branch resets and closes. The middle
                        // branch acts only in STATE_SECOND_UNCONFIRMED, where it also resets and
                        // closes.
                        if( currentState == STATE_FIRST_UNCONFIRMED )
                        {
                            resetPatternSetup();
                        } else if( currentState != STATE_NONE && currentState != STATE_FIRST_CONFIRMED )
                        {
                            if( currentState == STATE_FIRST_UNCONFIRMED || currentState == STATE_SECOND_UNCONFIRMED )
                            {
                                resetPatternSetup();
                                patternDialog.dismiss();
                            }

                        } else
                        {
                            resetPatternSetup();
                            patternDialog.dismiss();
                        }
                    }
                });

                // The view is configured and the listener attached after show(); each newly built
                // dialog receives the same settings.
                patternDialog.show();

                /* Initializing */

                patternLockView.setDotCount( 3 );
                // The grid size, sizes, colours and timings match PatternLockUse, so a pattern is
                // set on the same kind of grid it is later entered on.
                patternLockView.setDotNormalSize( (int) ResourceUtils.b(PatternLockSet.this, R.dimen.pattern_lock_dot_size));
                patternLockView.setDotSelectedSize( (int) ResourceUtils.b(PatternLockSet.this, R.dimen.pattern_lock_dot_selected_size));
                patternLockView.setPathWidth( (int) ResourceUtils.b(PatternLockSet.this, R.dimen.pattern_lock_path_width));
                patternLockView.setAspectRatioEnabled( true );
                patternLockView.setAspectRatio( PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS );
                patternLockView.setViewMode( PatternLockView.PatternViewMode.CORRECT );
                patternLockView.setDotAnimationDuration( 150 );
                patternLockView.setPathEndAnimationDuration( 100 );
                patternLockView.setCorrectStateColor( ResourceUtils.a(PatternLockSet.this, R.color.colorFloatBtn) );
                patternLockView.setNormalStateColor( ResourceUtils.a(PatternLockSet.this, R.color.white) );
                patternLockView.setWrongStateColor( ResourceUtils.a(PatternLockSet.this, R.color.pomegranate));
                // Stealth is always off here, whatever the visibility preference, so the path
                // stays visible while a pattern is being set.
                patternLockView.setInStealthMode( false );
                patternLockView.setTactileFeedbackEnabled( true );
                patternLockView.setInputEnabled( true );
                // The shared listener reads the patternLockView field, which now refers to this
                // dialog's view.
                patternLockView.a(patternListener);
            }
        });

        // Flips the stored flag and then sets the switch from the new value; deciding from the
        // stored flag rather than the switch keeps both controls in step.
        visibleCardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if( patternStorage.isPatternVisible() )
                {
                    patternStorage.setPatternVisible( false );
                    visibilitySwitch.setChecked( false );
                } else{
                    patternStorage.setPatternVisible( true );
                    visibilitySwitch.setChecked( true );
                }
            }
        });

        // A tap has already flipped the switch visually; setChecked then forces it to the newly
        // stored value, with the same result as tapping the card.
        visibilitySwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if( patternStorage.isPatternVisible() )
                {
                    patternStorage.setPatternVisible( false );
                    visibilitySwitch.setChecked( false );
                } else{
                    patternStorage.setPatternVisible( true );
                    visibilitySwitch.setChecked( true );
                }
            }
        });

        removeCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showRemoveDialog();
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        // Clearing the flag means a later correct pattern in PatternLockUse opens MainActivity
        // rather than this screen.
        AppState.patternFlag = false;
        super.onDestroy();
    }
}
