/*
 * Builds a device summary screen: the Android release with a matching icon, the model and several
 * Build fields, RAM and internal storage use as percentages with progress bars, and a battery
 * capacity read by reflection. Everything is computed once in onCreate, after the views are looked
 * up, so showRAMInfo and showStorageInfo must run only after their TextViews and progress bars are
 * bound. A banner ad is added when the PrefManager flag is false and ads are enabled in
 * AppCompany_const. The back image, the toolbar up button and system back all end in
 * onBackPressed, which finishes the activity.
 */
package usb.otg.file.manager.usb.file.transfer.Activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mackhartley.roundedprogressbar.RoundedProgressBar;

import java.util.Locale;

import usb.otg.file.manager.usb.file.transfer.AppcompanyCommon.AppCompany_const;
import usb.otg.file.manager.usb.file.transfer.AppcompanyCommon.PrefManager;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.BaseActivity;
import usb.otg.file.manager.usb.file.transfer.R;

public class DeviceinfoActivity extends  BaseActivity {

    /**
     * These views are null until onCreate binds them with findViewById, so no helper below may be
     * called before that.
     */
    RoundedProgressBar PB_ram, PB_storage;
    ImageView img_back;
    Toolbar toolbar;
    TextView txt_device_name, txt_android_version, txt_ram_percent, txt_ram_details, txt_storge_percent, txt_storge_details, txt_battry_capecity,
            txt_manufacture, txt_model, txt_brand, txt_hardware, txt_id,
            txt_device, txt_board, txt_fingerprint;
    ImageView img_version;
    RelativeLayout rel_ad_container;
    PrefManager prefManager;


    /**
     * Converts the screen width from pixels to dp by dividing by density, e.g. 1080 px at density
     * 2.625 gives 411 dp, and requests an anchored adaptive banner of that width for the current
     * orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceinfo);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        prefManager = new PrefManager(this);

        // The banner is created only when prefManager.getvalue() is false and isActive_adMob is
        // true; otherwise the container is left empty.
        rel_ad_container = findViewById(R.id.adView);
        if (!prefManager.getvalue()) {
            if (AppCompany_const.isActive_adMob) {
                AdView adView = new AdView(this);

                adView.setAdSize(getAdSize());
                adView.setAdUnitId(AppCompany_const.BANNER_AD_PUB_ID);
                rel_ad_container.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            }
        }

        img_version = findViewById(R.id.img_version);
        img_back = findViewById(R.id.img_back);
        txt_android_version = findViewById(R.id.txt_android_version);
        txt_battry_capecity = findViewById(R.id.txt_battry_capecity);
        txt_device_name = findViewById(R.id.txt_device_name);
        txt_manufacture = findViewById(R.id.txt_manufacture);
        txt_model = findViewById(R.id.txt_model);
        txt_brand = findViewById(R.id.txt_brand);
        txt_hardware = findViewById(R.id.txt_hardware);
        txt_id = findViewById(R.id.txt_id);
        txt_device = findViewById(R.id.txt_device);
        txt_board = findViewById(R.id.txt_board);
        txt_fingerprint = findViewById(R.id.txt_fingerprint);

        txt_ram_percent = findViewById(R.id.txt_ram_percent);
        txt_ram_details = findViewById(R.id.txt_ram_details);
        txt_storge_percent = findViewById(R.id.txt_storge_percent);
        txt_storge_details = findViewById(R.id.txt_storge_details);

        PB_storage = findViewById(R.id.PB_storage);
        PB_ram = findViewById(R.id.PB_ram);

        String release = Build.VERSION.RELEASE;
        txt_android_version.setText("Android " + release);
        txt_device_name.setText(Build.MODEL);
        // Starts at 0 so that a release string that cannot be parsed falls through to the default
        // icon below.
        int version = 0;

        try {
            // Keeps only the text before the first dot, e.g. "8.1.0" gives 8 and "14" gives 14; a
            // non-numeric release throws NumberFormatException, which is caught and leaves version
            // at 0.
            String[] parts = release.split("\\.");
            version = Integer.parseInt(parts[0]); // Only major version
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Major versions 6 to 16 each get their own drawable; anything else, such as 0 after a
        // failed parse, 5 or 17, shows the generic android drawable.
        switch (version) {
            case 6:
                img_version.setImageResource(R.drawable.ic_6);
                break;
            case 7:
                img_version.setImageResource(R.drawable.ic_7);
                break;
            case 8:
                img_version.setImageResource(R.drawable.ic_8);
                break;
            case 9:
                img_version.setImageResource(R.drawable.ic_9);
                break;
            case 10:
                img_version.setImageResource(R.drawable.ic_10);
                break;
            case 11:
                img_version.setImageResource(R.drawable.ic_11);
                break;
            case 12:
                img_version.setImageResource(R.drawable.ic_12);
                break;
            case 13:
                img_version.setImageResource(R.drawable.ic_13);
                break;
            case 14:
                img_version.setImageResource(R.drawable.ic_14);
                break;
            case 15:
                img_version.setImageResource(R.drawable.ic_15);
                break;
            case 16:
                img_version.setImageResource(R.drawable.ic_16);
                break;

            default:
                img_version.setImageResource(R.drawable.android);
                break;
        }


        // Show RAM & Storage
        showRAMInfo();
        // Both helpers write straight into views, so they stay after the findViewById calls above.
        showStorageInfo();
        // Battery Capacity
        txt_battry_capecity.setText(getBatteryCapacity());

        // Build Info
        txt_manufacture.setText(Build.MANUFACTURER);
        // Build.MODEL is shown twice: as the device name at the top and again in this list.
        txt_model.setText(Build.MODEL);
        txt_brand.setText(Build.BRAND);
        txt_hardware.setText(Build.HARDWARE);
        txt_id.setText(Build.ID);
        txt_device.setText(Build.DEVICE);
        txt_board.setText(Build.BOARD);
        txt_fingerprint.setText(Build.FINGERPRINT);


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * getMemoryInfo fills memoryInfo with byte counts; used memory is total minus available, and
     * the percentage multiplies by 100 before dividing, in long arithmetic, so integer division
     * does not cut it to 0. Example: total 4,000,000,000 and available 1,000,000,000 give used
     * 3,000,000,000 and 300,000,000,000 / 4,000,000,000 = 75.
     */
    private void showRAMInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalRAM = memoryInfo.totalMem;
        long availableRAM = memoryInfo.availMem;
        long usedRAM = totalRAM - availableRAM;
        int usedPercentage = (int) ((usedRAM * 100) / totalRAM);

        txt_ram_percent.setText(usedPercentage + "%");
        PB_ram.setProgressPercentage(usedPercentage, true);
        // formatShortFileSize turns byte counts into short human-readable sizes for display.
        txt_ram_details.setText("Used: " + Formatter.formatShortFileSize(this, usedRAM) +
                ", Remaining: " + Formatter.formatShortFileSize(this, availableRAM));
    }

    /**
     * Measures the partition holding the data directory: total is block count times block size,
     * and available counts only blocks free to applications. Example: 30,000,000 blocks of 4096
     * bytes with 10,000,000 available give 81,920,000,000 used and 66 percent, since 66.67 is
     * truncated by the int division.
     */
    private void showStorageInfo() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long totalStorage = stat.getBlockCountLong() * stat.getBlockSizeLong();
        long availableStorage = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        long usedStorage = totalStorage - availableStorage;
        int usedPercentage = (int) ((usedStorage * 100) / totalStorage);

        txt_storge_percent.setText(usedPercentage + "%");
        PB_storage.setProgressPercentage(usedPercentage, true);
        txt_storge_details.setText("Used: " + Formatter.formatShortFileSize(this, usedStorage) +
                ", Remaining: " + Formatter.formatShortFileSize(this, availableStorage));
    }

    /**
     * Loads PowerProfile by name, builds it with this Context and invokes getBatteryCapacity; the
     * returned object is unboxed as a double. A missing class, missing method or a non-Double
     * result lands in the catch and yields "Unknown". "%.0f" rounds, so 3999.6 shows as "4000
     * mah".
     */
    private String getBatteryCapacity() {
        try {
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(this);
            double capacity = (double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity").invoke(powerProfile);
            return String.format(Locale.getDefault(), "%.0f mah", capacity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Unknown";
    }


    /**
     * Routes the toolbar up button through the same back handling as the back image.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Calls finish after the default back handling so the activity is closed either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
