/*
 * Exercises the screens outside the file explorer under Robolectric. It checks the device
 * information screen against fixed memory and storage figures, and checks that the language list
 * applies its choice and that the choice survives a restart through the start screen. It also
 * checks that the push message service posts a notification, that the ad banner slot fills or
 * stays empty, and that the preference flags read back. The static reportMemoryAndStorage helper
 * is shared with the start screen test and has to run before a device information screen is built.
 * Tests that change the JVM default locale rely on restoreLocale to put it back afterwards.
 */
package usb.otg.file.manager.usb.file.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usb.otg.file.manager.usb.file.transfer.TestSupport.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Locale;

import usb.otg.file.manager.usb.file.transfer.Activity.DeviceinfoActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.DuplicateFilelistActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.LanguageActivity;
import usb.otg.file.manager.usb.file.transfer.AppcompanyCommon.FireMsgService;
import usb.otg.file.manager.usb.file.transfer.AppcompanyCommon.PrefManager;
import usb.otg.file.manager.usb.file.transfer.AppcompanyCommon.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Captured when JUnit builds the instance, which happens anew for each test, so it holds the
     * locale in force before that test ran.
     */
    private final Locale startLocale = Locale.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        // Without this, the Spanish default set by the language test would leak into later tests
        // in the same JVM and change their number formatting.
        Locale.setDefault(startLocale);
    }

    /** The figures the system reports: 6 of 8 GB of memory and 60 of 100 data blocks in use. */
    static void reportMemoryAndStorage() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8L << 30;
        memory.availMem = 2L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40);
    }

    @Test
    public void deviceInfoShowsVersionMemoryStorageBatteryAndBuild() {
        reportMemoryAndStorage();
        DeviceinfoActivity activity = Robolectric.buildActivity(DeviceinfoActivity.class).setup().get();
        android.view.View screen = activity.getWindow().getDecorView();
        assertEquals("Android " + Build.VERSION.RELEASE, text(screen, R.id.txt_android_version));
        assertEquals(R.drawable.ic_15, shadowOf(((ImageView) activity.findViewById(R.id.img_version)).getDrawable()).getCreatedFromResId());
        // Memory in use is total minus available: (8 − 2) / 8 GB gives 75%.
        assertEquals("75%", text(screen, R.id.txt_ram_percent));
        // Storage counts the blocks that are not free: (100 − 40) / 100 gives 60%.
        assertEquals("60%", text(screen, R.id.txt_storge_percent));
        assertFalse(text(screen, R.id.txt_battry_capecity).isEmpty());
        assertEquals(Build.MODEL, text(screen, R.id.txt_model));
        assertEquals(Build.FINGERPRINT, text(screen, R.id.txt_fingerprint));

        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the checkbox of a laid-out row of the language list, counting rows from the top.
     */
    private boolean checked(Activity languages, int row) {
        return ((CheckBox) rows(languages, R.id.rcv_language).get(row).findViewById(R.id.chkSelectLanguage)).isChecked();
    }

    @Test
    public void chosenLanguageAppliesAtOnceAndStaysForTheNextStart() {
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // With no choice stored yet, the first language row is the one ticked.
        assertTrue(checked(languages, 0));
        // Tapping the second row applies Spanish at once to the JVM default locale, which also
        // changes formatting: 1.5 prints as 1,5 with a comma as decimal separator.
        rows(languages, R.id.rcv_language).get(1).performClick();
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("1,5", String.format(Locale.getDefault(), "%.1f", 1.5));

        // Resetting the default to English imitates a fresh process, so the start screen has to
        // restore Spanish from what was stored, not from a leftover default.
        Locale.setDefault(Locale.ENGLISH);
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A new language list reads the stored choice, so the tick has moved from row 0 to row 1.
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertTrue(checked(again, 1));
        assertFalse(checked(again, 0));
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheStartScreen() {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        // The body key carries the text that must appear in the notification.
        data.putString("gcm.n.body", "Drive connected");
        FireMsgService service = Robolectric.buildService(FireMsgService.class).create().get();
        // onMessageReceived is called directly on a created service instead of going through
        // message delivery.
        service.onMessageReceived(new RemoteMessage(data));

        // The first posted notification is the one this message produced, since each Robolectric
        // test starts with none.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Drive connected", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel named by the notification has to exist, or Android 8 and later would not
        // show it.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // The tap action is a PendingIntent; its shadow exposes the wrapped intent, whose target
        // must be the start screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void bannerIsAddedUnlessAdsAreRemoved() throws Exception {
        reportMemoryAndStorage();
        DeviceinfoActivity deviceInfo = Robolectric.buildActivity(DeviceinfoActivity.class).setup().get();
        ViewGroup slot = deviceInfo.findViewById(R.id.adView);
        // With ads not removed, an AdView is placed as the first child of the slot.
        assertTrue(slot.getChildAt(0) instanceof AdView);
        // Running queued main-thread work lets layout finish before heights are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The container two levels above the version image must still get a positive height with
        // the banner present.
        assertTrue(((View) deviceInfo.findViewById(R.id.img_version).getParent().getParent()).getHeight() > 0);

        // Once this flag is stored, the duplicate file screen adds no banner and leaves its slot
        // without children.
        new PrefManager(app).setvalue(true);
        slot = Robolectric.buildActivity(DuplicateFilelistActivity.class).setup().get().findViewById(R.id.adView);
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void flagsReadBackWhatWasStored() {
        PrefManager prefs = new PrefManager(app);
        // Robolectric gives each test fresh preferences, so these are the defaults: first launch
        // true, value false.
        assertTrue(prefs.isFirstTimeLaunch());
        assertFalse(prefs.getvalue());
        prefs.setFirstTimeLaunch(false);
        prefs.setAds(true);
        // Setting first launch and ads leaves value untouched, so the three flags are kept apart.
        assertFalse(prefs.isFirstTimeLaunch());
        assertTrue(prefs.getAds());
        assertFalse(prefs.getvalue());

        prefs.setvalue(true);
        prefs.setAds(false);
        // Fresh instances read the new values, so they were stored rather than only held in the
        // first instance.
        assertTrue(new PrefManager(app).getvalue());
        assertFalse(new PrefManager(app).getAds());
    }
}
