/*
 * Wraps one private SharedPreferences file that holds three booleans: a first-launch flag (default
 * true), a remove-ads flag and an ads flag (both default false). Each setter writes through the
 * single editor made in the constructor and calls commit, which writes synchronously, so the value
 * is stored before the setter returns.
 */
package usb.otg.file.manager.usb.file.transfer.AppcompanyCommon;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    /**
     * Public product ID string; nothing in this class reads it.
     */
    public static String REMOVE_ADS_PRODUCT_ID="appcompanyotgfilemanager.remove.ads";
    /**
     * Only this app can read the file.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "appcompany_otg_file_manager";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    private static final String REMOVE_ADS = "app_remove_ads";
    private static final String IS_ADS = "app_ads";

    SharedPreferences pref;
    Context _context;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        _context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is reused by all setters, and each setter commits only its own key.
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Returns true until setFirstTimeLaunch(false) has been stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setvalue(boolean value) {
        editor.putBoolean(REMOVE_ADS, value);
        editor.commit();
    }

    public boolean getvalue() {
        return pref.getBoolean(REMOVE_ADS, false);
    }

    public void setAds(boolean value) {
        editor.putBoolean(IS_ADS, value);
        editor.commit();
    }

    public boolean getAds() {
        return pref.getBoolean(IS_ADS, false);
    }

}
