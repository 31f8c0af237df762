package com.evdalio.sibghat.smartcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchShots {
    @Test
    public void shots() throws Exception {
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(car).setName("CARG-01");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(car));
        AppState.showHelp = false;
        for (Class<? extends Activity> c : java.util.List.of(MainActivity.class, DemoActivity.class, SettingsActivity.class, PatternLockSet.class, PatternLockUse.class, FAQsActivity.class, UnicornDevicesActivity.class, ContactActivity.class, OtherDevicesActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View root = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            new File("target/scratch").mkdirs();
            try (FileOutputStream o = new FileOutputStream("target/scratch/" + c.getSimpleName() + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        }
    }
}
