/*
 * Robolectric tests of the pattern-lock screens: synthetic touch drags draw patterns on a
 * PatternLockView. Each test then checks one of three things: the setup dialog's status text and
 * buttons, what PrefManager holds, or which screen PatternLockUse starts. Each test begins with
 * Host's newProcess and a fresh PrefManager. openSetupDialog sets setup and dialog, which status
 * and press rely on.
 */
package com.evdalio.sibghat.smartcar;

import static com.evdalio.sibghat.smartcar.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternLockTest {
    private PrefManager prefs;
    private PatternLockSet setup;
    private Dialog dialog;

    @Before
    public void setUp() {
        newProcess();
        prefs = new PrefManager(context());
    }

    /** Drags a finger over the dots with these ids (row × 3 + column), in order. */
    private static void draw(PatternLockView view, int... ids) {
        int action = MotionEvent.ACTION_DOWN;
        for (int id : ids) {
            // Centre of the dot's cell in a 3 × 3 grid: in a 300 × 300 view, id 5 is column 2, row
            // 1, so x = 300 × 2.5 / 3 = 250 and y = 300 × 1.5 / 3 = 150.
            float x = view.getWidth() * (id % 3 + 0.5f) / 3, y = view.getHeight() * (id / 3 + 0.5f) / 3;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // The lift at (-1, -1) is far from every dot centre, so it ends the drag without adding a
        // dot.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1, -1, 0));
        idle(0);
    }

    private void openSetupDialog() {
        setup = Robolectric.buildActivity(PatternLockSet.class).setup().get();
        setup.findViewById(R.id.set_pattern_lock_cardview_id).performClick();
        dialog = latestDialog();
    }

    private String status() {
        return ((TextView) dialog.findViewById(R.id.text_pattern_set_id)).getText().toString();
    }

    private void press(int button) {
        dialog.findViewById(button).performClick();
        idle(0);
    }

    @Test
    public void aPatternIsSetByDrawingItTwice() {
        openSetupDialog();
        draw(setup.patternLockView, 0, 1, 2, 4);
        assertEquals("Correct pattern!", status());
        press(R.id.setButton_pattern_id);
        // The first press only moves the dialog to the confirmation step; nothing is saved until a
        // matching draw and a second press.
        assertEquals("Confirm Pattern!", status());
        draw(setup.patternLockView, 0, 1, 2, 4);
        assertEquals("Your new unlock pattern.", status());
        press(R.id.setButton_pattern_id);
        // Dot ids are concatenated in drawn order.
        assertEquals("0124", prefs.getSavedPattern());
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, setup.removeCardView.getVisibility());
    }

    @Test
    public void aDrawAfterTheConfirmationIsNotSaved() {
        openSetupDialog();
        draw(setup.patternLockView, 0, 1, 2, 4);
        press(R.id.setButton_pattern_id);
        draw(setup.patternLockView, 0, 1, 2, 4);
        // A later short draw does not replace the confirmed pattern, which the press still saves.
        draw(setup.patternLockView, 6, 7);
        press(R.id.setButton_pattern_id);
        assertEquals("0124", prefs.getSavedPattern());
    }

    @Test
    public void shortOrDifferentDrawsAreRefused() {
        openSetupDialog();
        draw(setup.patternLockView, 0, 1, 2);
        assertEquals("Connect at least 4 dots.", status());
        assertFalse(dialog.findViewById(R.id.setButton_pattern_id).isEnabled());

        draw(setup.patternLockView, 6, 7, 8, 5);
        // With a valid draw on screen the cancel button clears instead: it wipes the draw, keeps
        // the dialog open and its label returns to CANCEL.
        press(R.id.cancel_pattern_btn_id);
        assertEquals("CLEAR wipes the draw and keeps the dialog", "CANCEL",
                ((TextView) dialog.findViewById(R.id.cancel_pattern_btn_id)).getText().toString());
        assertTrue(dialog.isShowing());

        draw(setup.patternLockView, 6, 7, 8, 5);
        press(R.id.setButton_pattern_id);
        draw(setup.patternLockView, 6, 7, 8, 4);
        assertEquals("Wrong pattern!", status());
        press(R.id.cancel_pattern_btn_id);
        assertFalse(dialog.isShowing());
        assertEquals("", prefs.getSavedPattern());
    }

    @Test
    public void removeAndVisibilityAreSaved() {
        prefs.savePattern("0124");
        setup = Robolectric.buildActivity(PatternLockSet.class).setup().get();
        setup.removeCardView.performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("0124", prefs.getSavedPattern());
        setup.removeCardView.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", prefs.getSavedPattern());
        assertEquals(View.INVISIBLE, setup.removeCardView.getVisibility());

        // The card and the switch toggle the same preference: the card turns it off here and the
        // switch follows; clicking the switch turns it back on.
        setup.visibleCardView.performClick();
        assertFalse(prefs.isPatternVisible());
        assertFalse(setup.visibilitySwitch.isChecked());
        setup.visibilitySwitch.performClick();
        assertTrue(prefs.isPatternVisible());
        assertTrue(setup.visibilitySwitch.isChecked());
    }

    private PatternLockUse unlockScreen() {
        prefs.savePattern("0124");
        return Robolectric.buildActivity(PatternLockUse.class).setup().get();
    }

    private static PatternLockView lockView(PatternLockUse unlock) {
        return unlock.findViewById(R.id.patter_lock_view);
    }

    @Test
    public void theSavedPatternUnlocks() {
        PatternLockUse unlock = unlockScreen();
        draw(lockView(unlock), 0, 1, 2, 5);
        assertEquals("Wrong Pattern!", ((TextView) unlock.findViewById(R.id.text_pattern_lock_use)).getText().toString());
        assertEquals(null, startedActivity(unlock));
        draw(lockView(unlock), 0, 1, 2, 4);
        assertEquals(MainActivity.class.getName(), startedActivity(unlock));

        // With this flag set, the same correct draw opens the setup screen rather than the main
        // screen.
        AppState.patternFlag = true;
        unlock = unlockScreen();
        draw(lockView(unlock), 0, 1, 2, 4);
        assertEquals(PatternLockSet.class.getName(), startedActivity(unlock));
    }

    /** The colour halfway between the first two dots, where the path from 0 to 1 runs. */
    private static int pathPixel(PatternLockView view) {
        draw(view, 0, 1, 2, 5);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Dots 0 and 1 are centred at a sixth and a half of the width, a sixth of the height down,
        // so their midpoint is (w/3, h/6), e.g. (100, 50) in a 300 × 300 view.
        return bitmap.getPixel(view.getWidth() / 3, view.getHeight() / 6);
    }

    @Test
    public void thePathIsHiddenWhenVisibilityIsOff() {
        // 0 is a fully transparent pixel, what a new ARGB_8888 bitmap holds where nothing was
        // drawn, so a non-zero value means the path was painted.
        assertNotEquals(0, pathPixel(lockView(unlockScreen())));
        prefs.setPatternVisible(false);
        assertEquals(0, pathPixel(lockView(unlockScreen())));
    }
}
