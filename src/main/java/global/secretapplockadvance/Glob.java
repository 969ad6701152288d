/*
 * Holds process-wide mutable static state shared by the app's screens. This covers drawable ID
 * arrays for backgrounds and keypad themes, ad unit identifier strings and the app's own package
 * identifiers. It also holds bitmaps handed from one screen to another and the lists of remote
 * entries. Nothing in this class resets or synchronizes these fields, so a value stays until some
 * caller overwrites it or the process ends.
 */
package global.secretapplockadvance;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public class Glob {

    public static int position;

    /**
     * Four banner drawable IDs, in numbered order.
     */
    public static Integer[] splash_img = {

    R.drawable.small_banner_1, R.drawable.small_banner_2,
            R.drawable.small_banner_3, R.drawable.small_banner_4
    };
    /**
     * Ad unit identifiers kept as plain public statics, so any class can read or replace them at
     * run time.
     */
    public static String Banner = "ca-app-pub-0000000000000000/0000000000";
    public static String Interstitial = "ca-app-pub-0000000000000000/1111111111";

    /**
     * package_name embeds the same id as P_Name, so changing one requires changing the other to
     * keep them pointing at the same app.
     */
    public static String P_Name = "global.secretapplock";
    public static String package_name = "https://play.google.com/store/apps/details?id=global.secretapplock";
    public static String app_name = "Secret AppLock";

    /**
     * Static references keep these bitmaps in memory until they are set back to null.
     */
    public static Bitmap bitImage = null;
    public static Bitmap appBitmap = null;
    public static Drawable appIcon;
    public static Bitmap bmpPreview;

    /**
     * Each theme array holds 11 IDs. Indices 0 to 9 are the buttons for digits 0 to 9 and index 10
     * is the back image, so theme_N[d] is the button for digit d.
     */
    public static Integer[] theme_1 = {

    R.drawable.theme_1_btn_0, R.drawable.theme_1_btn_1,
            R.drawable.theme_1_btn_2, R.drawable.theme_1_btn_3,
            R.drawable.theme_1_btn_4, R.drawable.theme_1_btn_5,
            R.drawable.theme_1_btn_6, R.drawable.theme_1_btn_7,
            R.drawable.theme_1_btn_8, R.drawable.theme_1_btn_9,
            R.drawable.number_1_back

    };

    public static Integer[] theme_2 = {

    R.drawable.theme_2_btn_0, R.drawable.theme_2_btn_1,
            R.drawable.theme_2_btn_2, R.drawable.theme_2_btn_3,
            R.drawable.theme_2_btn_4, R.drawable.theme_2_btn_5,
            R.drawable.theme_2_btn_6, R.drawable.theme_2_btn_7,
            R.drawable.theme_2_btn_8, R.drawable.theme_2_btn_9,
            R.drawable.number_2_back

    };

    public static Integer[] theme_3 = {

    R.drawable.theme_3_btn_0, R.drawable.theme_3_btn_1,
            R.drawable.theme_3_btn_2, R.drawable.theme_3_btn_3,
            R.drawable.theme_3_btn_4, R.drawable.theme_3_btn_5,
            R.drawable.theme_3_btn_6, R.drawable.theme_3_btn_7,
            R.drawable.theme_3_btn_8, R.drawable.theme_3_btn_9,
            R.drawable.number_3_back

    };

    public static Integer[] theme_4 = {

    R.drawable.theme_4_btn_0, R.drawable.theme_4_btn_1,
            R.drawable.theme_4_btn_2, R.drawable.theme_4_btn_3,
            R.drawable.theme_4_btn_4, R.drawable.theme_4_btn_5,
            R.drawable.theme_4_btn_6, R.drawable.theme_4_btn_7,
            R.drawable.theme_4_btn_8, R.drawable.theme_4_btn_9,
            R.drawable.number_4_back

    };

    public static Integer[] theme_5 = {

    R.drawable.theme_5_btn_0, R.drawable.theme_5_btn_1,
            R.drawable.theme_5_btn_2, R.drawable.theme_5_btn_3,
            R.drawable.theme_5_btn_4, R.drawable.theme_5_btn_5,
            R.drawable.theme_5_btn_6, R.drawable.theme_5_btn_7,
            R.drawable.theme_5_btn_8, R.drawable.theme_5_btn_9,
            R.drawable.number_5_back

    };

    public static Integer[] theme_6 = {

    R.drawable.theme_6_btn_0, R.drawable.theme_6_btn_1,
            R.drawable.theme_6_btn_2, R.drawable.theme_6_btn_3,
            R.drawable.theme_6_btn_4, R.drawable.theme_6_btn_5,
            R.drawable.theme_6_btn_6, R.drawable.theme_6_btn_7,
            R.drawable.theme_6_btn_8, R.drawable.theme_6_btn_9,
            R.drawable.number_6_back

    };

    public static Integer[] theme_7 = {

    R.drawable.theme_7_btn_0, R.drawable.theme_7_btn_1,
            R.drawable.theme_7_btn_2, R.drawable.theme_7_btn_3,
            R.drawable.theme_7_btn_4, R.drawable.theme_7_btn_5,
            R.drawable.theme_7_btn_6, R.drawable.theme_7_btn_7,
            R.drawable.theme_7_btn_8, R.drawable.theme_7_btn_9,
            R.drawable.number_7_back

    };

    public static Integer[] theme_8 = {

    R.drawable.theme_8_btn_0, R.drawable.theme_8_btn_1,
            R.drawable.theme_8_btn_2, R.drawable.theme_8_btn_3,
            R.drawable.theme_8_btn_4, R.drawable.theme_8_btn_5,
            R.drawable.theme_8_btn_6, R.drawable.theme_8_btn_7,
            R.drawable.theme_8_btn_8, R.drawable.theme_8_btn_9,
            R.drawable.number_8_back

    };

    /**
     * Eight entries, matching the count of the theme_1 to theme_8 arrays.
     */
    public static Integer[] keypad_theme = {

    R.drawable.number_1, R.drawable.number_2, R.drawable.number_3,
            R.drawable.number_4, R.drawable.number_5, R.drawable.number_6,
            R.drawable.number_7, R.drawable.number_8

    };

    public static Integer[] pat_theme = {

    R.drawable.pattern_1, R.drawable.pattern_2,
            R.drawable.pattern_3, R.drawable.pattern_4, R.drawable.pattern_5,
            R.drawable.pattern_6, R.drawable.pattern_7, R.drawable.pattern_8

    };
    public static int pat_position;

    /**
     * Both lists are created once and start empty. Exit reads List_Exit by position, once to fill
     * its grid and again to open the clicked entry's link. Each map is keyed by ServiceFragment's
     * TAG_ constants.
     */
    public static ArrayList<HashMap<String, String>> List_Data = new ArrayList<HashMap<String, String>>();

    public static ArrayList<HashMap<String, String>> List_Exit = new ArrayList<HashMap<String, String>>();
    
    /**
     * Declared protected, so unlike fb_Banner it can be read only from this package or from
     * subclasses.
     */
    protected static String fb_Interstitial="YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String fb_Banner="YOUR_FB_BANNER_PLACEMENT_ID";

}
