/*
 * Builds a fixed list of five languages, each a display name, a two-letter locale code and a flag
 * drawable. It hands the list to the adapter together with the code LocaleHelper reports as
 * current, and the back image only finishes the screen.
 */
package usb.otg.file.manager.usb.file.transfer.Activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import usb.otg.file.manager.usb.file.transfer.Adpter.LangugesAdapter;
import usb.otg.file.manager.usb.file.transfer.Model.LangugeModel;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.BaseActivity;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.LocaleHelper;
import usb.otg.file.manager.usb.file.transfer.R;

/**
 * Lists the app's languages with the stored choice selected; choosing a row applies it.
 */
public class LanguageActivity extends BaseActivity {

    Toolbar toolbar;
    ImageView img_back;
    RecyclerView rcv_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before; the bar's own title text is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ArrayList<LangugeModel> list_language = new ArrayList<>();
        // The codes are ISO 639 two-letter language codes, the form LocaleHelper.setLocale builds
        // a Locale from and Locale.getLanguage returns.
        list_language.add(new LangugeModel("English", "en", R.drawable.flag_en));
        list_language.add(new LangugeModel("Español", "es", R.drawable.flag_es));
        list_language.add(new LangugeModel("Français", "fr", R.drawable.flag_fr));
        list_language.add(new LangugeModel("Deutsch", "de", R.drawable.flag_de));
        list_language.add(new LangugeModel("हिन्दी", "hi", R.drawable.flag_hi));

        rcv_language = findViewById(R.id.rcv_language);
        rcv_language.setLayoutManager(new LinearLayoutManager(this));
        // With nothing stored, getLanguage falls back to the device's default language, so on a
        // device set to Italian the adapter receives "it", which matches none of the five codes.
        rcv_language.setAdapter(new LangugesAdapter(this, list_language, LocaleHelper.getLanguage(this)));

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(v -> finish());
    }
}
