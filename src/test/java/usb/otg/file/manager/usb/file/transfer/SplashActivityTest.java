/*
 * Checks that the launcher entry resolves to SplashActivity. It then taps each of the start
 * screen's four buttons in turn and confirms that each starts the expected screen. Each screen,
 * built from the intent its button started, must contain a view found in its own layout.
 */
package usb.otg.file.manager.usb.file.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import usb.otg.file.manager.usb.file.transfer.Activity.DeviceinfoActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.DuplicateFilelistActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.LanguageActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.StorgelistActivity;
import usb.otg.file.manager.usb.file.transfer.AppcompanyCommon.SplashActivity;

/**
 * Starts the app as its launcher does, and opens each screen from the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startScreenOpensEachScreenWithItsLayout() {
        // The device information screen is among those built, and it needs the shadowed memory and
        // storage figures registered first.
        OtherScreensTest.reportMemoryAndStorage();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The three arrays run in parallel: index i pairs a button with the activity it should
        // start and a view id showing that activity's layout was inflated.
        int[] buttons = {R.id.btn_storage, R.id.btn_duplicate, R.id.btn_device_info, R.id.btn_language};
        Class<?>[] screens = {StorgelistActivity.class, DuplicateFilelistActivity.class, DeviceinfoActivity.class, LanguageActivity.class};
        int[] views = {R.id.rcv_storage, R.id.rcv_duplicate_file, R.id.txt_android_version, R.id.rcv_language};
        for (int i = 0; i < buttons.length; i++) {
            splash.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // one its own click started.
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // asSubclass is needed because buildActivity takes a Class of an Activity type, not a
            // Class<?>.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            assertNotNull(screen.findViewById(views[i]));
        }
    }
}
