/*
 * Launcher screen whose four buttons each start one screen with a plain intent, passing nothing
 * and expecting no result.
 */
package usb.otg.file.manager.usb.file.transfer.AppcompanyCommon;

import android.content.Intent;
import android.os.Bundle;

import usb.otg.file.manager.usb.file.transfer.Activity.DeviceinfoActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.DuplicateFilelistActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.LanguageActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.StorgelistActivity;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.BaseActivity;
import usb.otg.file.manager.usb.file.transfer.R;

/**
 * The launcher screen: opens the storage list, the duplicate finder, device info and the
 * language list.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity applies the stored language during this call, so it must stay ahead of
        // setContentView for the button labels to come out in that language.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // No "copy_time" extra is set, so StorgelistActivity reads 0 and opens its volumes for
        // browsing, not for a paste.
        findViewById(R.id.btn_storage).setOnClickListener(v -> startActivity(new Intent(this, StorgelistActivity.class)));
        findViewById(R.id.btn_duplicate).setOnClickListener(v -> startActivity(new Intent(this, DuplicateFilelistActivity.class)));
        findViewById(R.id.btn_device_info).setOnClickListener(v -> startActivity(new Intent(this, DeviceinfoActivity.class)));
        findViewById(R.id.btn_language).setOnClickListener(v -> startActivity(new Intent(this, LanguageActivity.class)));
    }
}
