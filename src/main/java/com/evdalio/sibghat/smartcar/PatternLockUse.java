/*
 * Lock screen: shows a full-screen pattern view and checks each finished drawing against the
 * pattern stored through PrefManager. A match opens MainActivity, or PatternLockSet when
 * AppState.patternFlag is set, and finishes this screen. A mismatch marks the drawing wrong and
 * waits for another attempt. With no stored pattern it also opens PatternLockSet. Two Rx streams
 * from the view are subscribed only for logging.
 */
package com.evdalio.sibghat.smartcar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;

import java.util.List;

import io.reactivex.functions.Consumer;

public class PatternLockUse extends AppCompatActivity
{
    PrefManager patternStorage;
    TextView statusText;

    String patternCodeKey = "pattern_code";
    int    attemptCount   = 0;
    String storedPattern;
    String enteredPattern = null;
    private PatternLockView patternLockView;
    /**
     * Only the completion callback affects the screen; the others log or do nothing.
     */
    private PatternLockViewListener patternListener = new PatternLockViewListener() {
        @Override
        public void a()
        {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void a(List<PatternLockView.Dot> ids)
        {

        }

        @Override
        public void b()
        {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }

        @Override
        public void b(List<PatternLockView.Dot> response)
        {
            Log.d(getClass().getName(), "Pattern complete");
            enteredPattern = PatternLockUtils.a(patternLockView, response);

            // The stored pattern is read again on every attempt instead of using storedPattern, so
            // a pattern saved in PatternLockSet applies without recreating this screen.
            if( enteredPattern.equals(patternStorage.getSavedPattern()) )
            {
                statusText.setText("Correct pattern.");
                patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                // A false patternFlag leads to MainActivity and a true one to PatternLockSet,
                // which clears the flag when destroyed. finish() in both branches removes this
                // lock screen, so Back does not return to it.
                if( !AppState.patternFlag )
                {
                    startActivity( new Intent(PatternLockUse.this, MainActivity.class) );
                    finish();
                } else
                {
                    startActivity( new Intent(PatternLockUse.this, PatternLockSet.class) );
                    finish();
                }
            } else{

                // The view is neither cleared nor disabled here, so the next drawing is simply
                // another attempt.
                statusText.setText("Wrong Pattern!");
                patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);


        // requestWindowFeature must be called before setContentView or Android throws; the
        // fullscreen flag hides the status bar on this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.pattern_lock_use);
        patternLockView = findViewById(R.id.patter_lock_view);

        patternStorage = new PrefManager( this );

        statusText = findViewById(R.id.text_pattern_lock_use);
        storedPattern =  patternStorage.getSavedPattern();
        // An empty stored pattern means none is set or it was removed in PatternLockSet; setup is
        // opened on top, and this screen carries on initialising.
        if( storedPattern.equals("") )
        {
            startActivity(new Intent(getBaseContext(), PatternLockSet.class));
        }

        // Stealth follows the visibility preference set in PatternLockSet, so with visibility off
        // the drawn path is hidden while the user enters it.
        if( patternStorage.isPatternVisible() )
        {
            patternLockView.setInStealthMode( false );
        } else{
            patternLockView.setInStealthMode( true );
        }

        // These values match PatternLockSet's dialog, so the grid used to set the pattern is the
        // same one used to enter it.
        patternLockView.setDotCount( 3 );
        patternLockView.setDotNormalSize((int)ResourceUtils.b(this, R.dimen.pattern_lock_dot_size ) );
        patternLockView.setDotSelectedSize( (int)ResourceUtils.b(this, R.dimen.pattern_lock_dot_selected_size ) );
        patternLockView.setPathWidth( (int)ResourceUtils.b(this, R.dimen.pattern_lock_path_width ) );
        patternLockView.setAspectRatioEnabled( true );
        patternLockView.setAspectRatio( PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS );
        patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setNormalStateColor( ResourceUtils.a(this, R.color.white) );
        patternLockView.setWrongStateColor( ResourceUtils.a(this, R.color.pomegranate) );
        patternLockView.setCorrectStateColor( ResourceUtils.a(this, R.color.colorFloatBtn) );
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        // This listener holds the unlock logic; the Rx subscriptions below only write to the log.
        patternLockView.a(patternListener);

        // Add Listener
        com.andrognito.a.a_2.b( patternLockView )
                .subscribe( new Consumer<com.andrognito.a.a.b>() {
                    @Override
                    public void accept(com.andrognito.a.a.b patternCompleteEvent) {
                        Log.d(getClass().getName(), "Complete");
                    }
                });

        // Each progress event is logged by its type code, and a code outside 0 to 3 produces no
        // log line.
        com.andrognito.a.a_2.a( patternLockView )
                .subscribe(new Consumer<com.andrognito.a.a.c>() {
                    @Override
                    public void accept(com.andrognito.a.a.c patternProgressEvent) {
                        // event type: 0 started, 1 progress, 2 complete, 3 cleared
                        if (patternProgressEvent.b() == 0) {
                            Log.d(getClass().getName(), "Pattern drawing started");
                        } else if (patternProgressEvent.b() == 1) {
                            Log.d(getClass().getName(), "Pattern progress");
                        } else if (patternProgressEvent.b() == 2) {
                            Log.d(getClass().getName(), "Pattern complete");
                        } else if (patternProgressEvent.b() == 3) {
                            Log.d(getClass().getName(), "Pattern has been cleared");
                        }
                    }
                });

    }
}
