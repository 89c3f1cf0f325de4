package usb.otg.file.manager.usb.file.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import usb.otg.file.manager.usb.file.transfer.Activity.DeviceinfoActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.DuplicateFilelistActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.LanguageActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.StorgelistActivity;
import usb.otg.file.manager.usb.file.transfer.AppcompanyCommon.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startScreenOpensEachScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int[] buttons = {R.id.btn_storage, R.id.btn_duplicate, R.id.btn_device_info, R.id.btn_language};
        Class<?>[] screens = {StorgelistActivity.class, DuplicateFilelistActivity.class, DeviceinfoActivity.class, LanguageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            splash.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
