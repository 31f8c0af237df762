/*
 * Checks DemoActivity, which runs without any car bonded. Holding a control gives the same
 * vibration and Snackbar as with a car. The immobilizer hold depends on the phone's battery level.
 * The drawer switches the language for the current run only, and it opens the demo's settings and
 * contact screens. setUp clears static state and builds a fresh activity for each test.
 */
package com.evdalio.sibghat.smartcar;

import static com.evdalio.sibghat.smartcar.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    private DemoActivity demo;

    @Before
    public void setUp() {
        newProcess();
        demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
    }

    @Test
    public void holdsGiveTheSameFeedbackWithoutACar() {
        // A full hold on lock vibrates for 800 ms and shows the lock Snackbar, even with no car
        // bonded.
        hold(demo.lockButton);
        assertEquals(800, shadowOf((Vibrator) demo.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("Your car is now Locked!", snackbarText(demo));
        hold(demo.startButton);
        assertEquals("Engine Started!", snackbarText(demo));
        // The blinker hold reports that the headlights are on for 3 seconds.
        hold(demo.blinkerLayout);
        assertEquals("Your car's headlight is turned on for 3 seconds!", snackbarText(demo));
    }

    @Test
    public void immobilizerNeedsFifteenPercent() {
        // At 14 percent, one under the limit, the hold shows the low battery dialog instead of
        // acting, and the start button stays enabled.
        battery(14);
        hold(demo.secureButton);
        assertEquals("Low Battery Alert!", title(latestDialog()));
        assertTrue(demo.startButton.isEnabled());

        // At 15 percent the hold turns the immobilizer on, which disables start but leaves the car
        // finder usable; a second hold turns it off and enables start again.
        battery(15);
        hold(demo.secureButton);
        assertEquals("Immobilizer is turned ON!", snackbarText(demo));
        assertFalse(demo.startButton.isEnabled());
        assertTrue(demo.carFinderButton.isEnabled());
        hold(demo.secureButton);
        assertTrue(demo.startButton.isEnabled());
    }

    @Test
    public void languageLastsForTheRunAndTheDrawerOpensScreens() {
        // Choosing Urdu in the demo drawer changes AppState and the labels but writes nothing to
        // PrefManager, so the choice lasts only while the process runs.
        demo.navigationView.getMenu().performIdentifierAction(R.id.urdu, 0);
        assertTrue(AppState.isUrdu);
        assertEquals("تالا بند کریں", demo.lockLabel.getText().toString());
        assertFalse(new PrefManager(context()).isUrdu());
        hold(demo.carFinderButton);
        assertEquals("آپ کی گاڑی ادھر ھے!", snackbarText(demo));
        // The lock layout and the lock button show the same Urdu message.
        hold(demo.lockLayout);
        assertEquals("آپ کی گاڑی  کے دروازے کا لاک لگ چکا ھے!", snackbarText(demo));
        hold(demo.lockButton);
        assertEquals("آپ کی گاڑی  کے دروازے کا لاک لگ چکا ھے!", snackbarText(demo));
        demo.navigationView.getMenu().performIdentifierAction(R.id.english, 0);
        assertEquals("Lock\nDoor", demo.lockLabel.getText().toString());

        // The demo drawer's settings item opens SettingsActivity_forDemo rather than
        // SettingsActivity.
        demo.navigationView.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity_forDemo.class.getName(), startedActivity(demo));
        demo.navigationView.getMenu().performIdentifierAction(R.id.contact, 0);
        assertEquals(ContactActivity.class.getName(), startedActivity(demo));
    }
}
