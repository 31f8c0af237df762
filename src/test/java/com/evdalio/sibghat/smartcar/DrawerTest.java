/*
 * Checks MainActivity's navigation drawer with a car bonded. Each menu item starts its screen, and
 * that screen's toolbar shows the expected title. The social icon prefers the app link when
 * something resolves it, and otherwise opens the web page. The about screen's card opens the
 * vendor page, or shows a toast when nothing can handle the link. Back closes an open drawer
 * before it leaves the activity.
 */
package com.evdalio.sibghat.smartcar;

import static com.evdalio.sibghat.smartcar.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private MainActivity main;

    @Before
    public void setUp() {
        newProcess();
        pairCar();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Selects a drawer item as a tap would, by running the menu's action for that id.
     */
    private void select(int item) {
        main.navView.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void itemsOpenTheirScreensWithTheirTitles() {
        // Each row holds the item id, the screen that item must start and the title that screen's
        // toolbar must show.
        Object[][] screens = {
                {R.id.faqs, FAQsActivity.class, "FAQs"},
                {R.id.contact, ContactActivity.class, "Contact Us"},
                {R.id.other_smart_devices, OtherDevicesActivity.class, "Other Smart Devices"},
                {R.id.about, UnicornDevicesActivity.class, "Northwind Gadgets Co."},
                {R.id.settings, SettingsActivity.class, "Settings"},
        };
        for (Object[] screen : screens) {
            select((Integer) screen[0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            // Builds the started screen from the intent it was given, so the title comes from that
            // screen's own onCreate.
            Activity opened = Robolectric.buildActivity(((Class<?>) screen[1]).asSubclass(Activity.class), intent).setup().get();
            assertEquals(screen[2], title(opened));
        }
    }

    /**
     * Takes the first Toolbar found in a depth-first walk of the window's views.
     */
    private static String title(Activity activity) {
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        return toolbar.getTitle().toString();
    }

    @Test
    public void facebookOpensTheAppElseTheWebPage() {
        // With activity checks on, Robolectric starts only intents that some registered activity
        // resolves, so the ResolveInfo entries added below decide which link opens.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page/"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser());
        // With only the web URL resolvable, the icon opens the web page.
        select(R.id.facebook_icon);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        // Once the app scheme resolves as well, the icon opens the app link instead.
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodel/f?href=http://www.facebook.com/example-page"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(app, browser());
        select(R.id.facebook_icon);
        assertEquals(app.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * A made-up activity that resolves any intent it is registered for.
     */
    private static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        return info;
    }

    @Test
    public void aboutCardOpensTheVendorPageOrSaysItCannot() {
        UnicornDevicesActivity about = Robolectric.buildActivity(UnicornDevicesActivity.class).setup().get();
        about.findViewById(R.id.WebLinkCardView1).performClick();
        // With activity checks still off, the click starts the vendor page's intent.
        assertEquals(Uri.parse("http://www.northwind-gadgets.example/"), shadowOf(about).getNextStartedActivity().getData());

        // Now nothing resolves the link, so the screen shows its failure toast instead of starting
        // anything.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.WebLinkCardView1).performClick();
        assertEquals("A problem occurred while opening this link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so it is already open for the assertion that
        // follows.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it and the activity keeps running.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        drawer.closeDrawer(Gravity.START, false);
        // With the drawer closed, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
