/*
 * Robolectric tests of the launch path: the splash screen turning Bluetooth on and opening
 * WelcomeActivity, the welcome pager walked with its next button, and the direct routes taken on
 * later launches. open sets controller, welcome, pager and next, which nextTo and each test then
 * use. Whether a car is paired, set through Host's pairCar, decides which pages are skipped.
 */
package com.evdalio.sibghat.smartcar;

import static com.evdalio.sibghat.smartcar.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity welcome;
    private ViewPager pager;
    private Button next;

    @Before
    public void setUp() {
        newProcess();
    }

    private void open() {
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome = controller.get();
        pager = welcome.findViewById(R.id.view_pager);
        next = welcome.findViewById(R.id.btn_next);
    }

    /**
     * Clicks until the pager reaches the page or passes it, since with a paired car a click on
     * page 4 jumps to 6, so nextTo(5) then stops at 6.
     */
    private void nextTo(int page) {
        while (pager.getCurrentItem() < page) next.performClick();
    }

    @Test
    public void splashTurnsBluetoothOnAndOpensWelcome() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The splash starts nothing at 1900 ms but WelcomeActivity by 2100 ms, so its delay lies
        // between the two.
        idle(1900);
        assertEquals(null, startedActivity(loading));
        idle(200);
        assertEquals(WelcomeActivity.class.getName(), startedActivity(loading));
    }

    @Test
    public void firstLaunchWalksThePagesToTheMainScreen() {
        pairCar();
        open();
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        // Seven dots, one per page, so the pages run from 0 to 6.
        assertEquals(7, dots.getChildCount());
        assertEquals("Next", next.getText().toString());
        nextTo(2);
        assertEquals("Agreement", next.getText().toString());
        assertEquals(welcome.getResources().getColor(R.color.dot_dark_screen2),
                ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        nextTo(4);
        assertEquals("Your device is already paired!", ShadowToast.getTextOfLatestToast());
        next.performClick();
        assertEquals("paired: the waiting page is skipped", 6, pager.getCurrentItem());
        assertEquals("Start", next.getText().toString());
        pager.setCurrentItem(5);
        assertEquals("and skipped backwards", 4, pager.getCurrentItem());

        nextTo(6);
        next.performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(welcome));
        // Pressing Start on the last page ends the first-launch state.
        assertFalse(new PrefManager(context()).isFirstTimeLaunch());
    }

    @Test
    public void waitingPageOpensBluetoothSettingsAndMovesOnReturn() {
        open();
        nextTo(5);
        // Reaching page 5 opens the system Bluetooth settings for pairing.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, startedActivity(welcome));
        controller.pause();
        assertTrue("Bluetooth stays on for pairing", BluetoothAdapter.getDefaultAdapter().isEnabled());
        controller.resume();
        assertEquals("not paired: back to the connect page", 4, pager.getCurrentItem());

        next.performClick();
        // Reaching page 5 again starts the settings screen once more; that intent is read here and
        // not checked.
        startedActivity(welcome);
        pairCar();
        controller.pause().resume();
        assertEquals("paired: on to the ready page", 6, pager.getCurrentItem());
    }

    @Test
    public void laterLaunchesSkipThePages() {
        PrefManager prefs = new PrefManager(context());
        prefs.setFirstTimeLaunch(false);
        open();
        assertEquals(MainActivity.class.getName(), startedActivity(welcome));
        // A later launch goes straight to the main screen and closes the welcome screen.
        assertTrue(welcome.isFinishing());

        prefs.savePattern("0124");
        open();
        // With a pattern saved, the unlock screen comes first instead of the main screen.
        assertEquals(PatternLockUse.class.getName(), startedActivity(welcome));
        assertTrue("the pattern is not logged",
                ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("0124")));
    }

    @Test
    public void choicesOpenTheDemoTheVendorPageOrGoOn() {
        open();
        nextTo(3);
        welcome.findViewById(R.id.try_it_btn_id).performClick();
        // Page 3 holds three choices: try opens the demo, buy opens a web page through an
        // ACTION_VIEW intent, and use moves on to page 4.
        assertEquals(DemoActivity.class.getName(), startedActivity(welcome));
        welcome.findViewById(R.id.buy_it_btn_id).performClick();
        Intent browse = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("http://www.northwind-gadgets.example/"), browse.getData());
        welcome.findViewById(R.id.use_it_btn_id).performClick();
        assertEquals(4, pager.getCurrentItem());
    }
}
