/*
 * Holds the app's ad unit IDs for open, banner, interstitial, splash interstitial, native and
 * rectangle banner ads, plus an open-ad int flag and an AdMob boolean. All are public, static and
 * non-final, so any class can change them at runtime.
 */
package usb.otg.file.manager.usb.file.transfer.AppcompanyCommon;

public class AppCompany_const {

    public static String APP_OPEN_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String BANNER_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String INTRESTITIAL_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String SPLASH_INTRESTITIAL_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String NATIVE_ADVANCE_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String RECTANGLE_BANNER_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static int is_show_open_ad  = 1;
    public static boolean isActive_adMob = true;
}
