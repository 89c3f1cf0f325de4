package usb.otg.file.manager.usb.file.transfer.OtherClasses;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screens' base: each screen starts in the language the user chose.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this));
        super.onCreate(savedInstanceState);
    }
}
