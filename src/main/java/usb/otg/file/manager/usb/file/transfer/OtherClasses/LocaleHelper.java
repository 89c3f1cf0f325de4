/*
 * Stores the language code in private preferences and points the default Locale and the Resources
 * configuration at it. BaseActivity reads the code and re-applies it at each screen start.
 */
package usb.otg.file.manager.usb.file.transfer.OtherClasses;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the chosen language to the app and keeps it for the next start.
 */
public class LocaleHelper {

    private static final String PREF_NAME = "locale_helper";
    private static final String SELECTED_LANGUAGE = "selected_language";

    public static String getLanguage(Context context) {
        // On the very first screen start nothing is stored yet, so the device language comes back;
        // BaseActivity then stores it through setLocale, and later calls find a stored code.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLocale(Context context, String languageCode) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SELECTED_LANGUAGE, languageCode).apply();

        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Changes a copy of the current configuration, then writes it back through
        // updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
