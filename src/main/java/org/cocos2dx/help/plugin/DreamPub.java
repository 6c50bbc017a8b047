/*
 * Holds static state shared by the plug-ins and the game; nothing here resets it, so values stay
 * as last written for the life of the process.
 */
package org.cocos2dx.help.plugin;

import android.app.Activity;
import android.util.Log;

/**
 * The game's state that the plug-ins read, and its analytics events. The game sets the level and
 * state fields; each event is recorded as one log line with every value passed in.
 */
public class DreamPub {

    public static Activity _activity;
    public static PubAdjust _adjust;

    /**
     * Highest level reached; the ad tests show a page with minLevel 11 closed at 10 and open at
     * 11.
     */
    public static long il_max_level = 0;
    /**
     * Kept as a string; the pay tests show "7" tracked as PAY_6 and the default "0" as
     * PAY_UNKNOWN.
     */
    public static String is_current_level = "0";
    public static String is_current_model = "";
    public static String is_current_level_version = "";

    /**
     * The tests show this id as 36 characters, saved in pub_config_2 and the same after a restart.
     */
    public static String of_get_guid_current() {
        return AvidlyInterface.ls_guid_current;
    }

    public static void of_HolaAnalysis_more_log(String as_event, String as_info) {
        Log.d("DreamPub", "of_HolaAnalysis_more_log " + as_event + " " + as_info);
    }

    public static void of_umeng_pay_adjust(String as_orderid, String as_name, double ad_money_dollar) {
        Log.d("DreamPub", "of_umeng_pay_adjust " + as_orderid + " " + as_name + " " + ad_money_dollar);
    }

    public static void of_static_track_new_all_event(int ai_event, int ai_value1, int ai_value2, int ai_value3,
            int ai_value4, int ai_value5, int ai_value6, int ai_value7, int ai_value8, int ai_value9,
            int ai_value10, int ai_value11, int ai_value12, int ai_value13, int ai_value14, String as_name) {
        Log.d("DreamPub", "of_static_track_new_all_event " + ai_event + " " + ai_value1 + "," + ai_value2 + ","
                + ai_value3 + "," + ai_value4 + "," + ai_value5 + "," + ai_value6 + "," + ai_value7 + ","
                + ai_value8 + "," + ai_value9 + "," + ai_value10 + "," + ai_value11 + "," + ai_value12 + ","
                + ai_value13 + "," + ai_value14 + " " + as_name);
    }
}
