/*
 * Wraps AppLovin MAX interstitial and rewarded ads in static state, and gates each showing with
 * daily per-page counters kept in SharedPreferences. initad must run first. It stores the activity
 * and creates both ads. Their listeners reload an ad after it is hidden, after a display failure,
 * or after a load failure with exponential backoff. initad also makes a per-install GUID. Callers
 * first ask of_can_show_intervalad or of_can_show_video, which combine stored per-page JSON
 * limits, today's counters, DreamPub.il_max_level and ad readiness. They then call the matching
 * show method, which runs on the UI thread. Listener callbacks record each showing through
 * of_write_config, and the rewarded listener reports success or cancel to AppActivity.buyItemOk.
 */
package org.cocos2dx.help.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class AvidlyInterface {

    /**
     * Page tag of the rewarded video being shown; onAdHidden reads it to pick which video_config
     * counter to bump, and it stays empty until of_show_video sets it.
     */
    public static String current_page="";
    /**
     * Set true by onUserRewarded and consumed and reset in onAdHidden, so each rewarded showing is
     * judged as success or cancel on its own.
     */
    public static boolean b_video_reward=false;

    /**
     * Page tag from the last of_show_intervalad call that found an ad ready; onAdDisplayed counts
     * the showing under it.
     */
    public static String current_interstital_page="";

    public static final String INTERSTITIAL_AD_VIDEO_UNIT = "3f7136c09cad85f1";
    public static final String VIDEO_AD_VIDEO_UNIT = "7610f486ba66981e";

    /**
     * Pseudo-page whose ad_config counters add up every interstitial showing;
     * of_can_show_intervalad checks the daily cap and cooldown against this key only.
     */
    public static final String AD_PAGE_GLOBAL="global";

    public static final String AD_PAGE_WAKE_UP="wakeUp";//唤醒
    public static final String AD_PAGE_BACK_TO_MAP="backToMap";//回到地图
    public static final String AD_PAGE_LEVEL_PASS="levelPass";//过关
    public static final String AD_PAGE_PURCHASE_CANCEL="purchaseCancel";//购买取消
//menu
    public static final String PAGE_MAIN="main";//初始界面

    public static final String PAGE_HOME="home";//每日奖励界面
    public static final String PAGE_LOADING="loading";//过场界面
    public static final String PAGE_PAUSE="pause";//暂停界面
    public static final String PAGE_EXIT="exit";//退出界面
    public static final String PAGE_APPOUT="appout";//推广界面
    public static final String PAGE_GIFT="gift";//七天礼包
    public static final String PAGE_SEVENDAY="sevenday";//七天界面

    public static final String PAGE_SUCCESS="success";//关卡通过
    public static final String PAGE_FAIL="failed";//关卡失败

    public static final String PAGE_SWITCHIN="switchin";//即将切入游戏界面


    public static final String VIDEO_PAGE_ADD_STEP="addStep";//看视频加步数
    public static final String VIDEO_PAGE_PACKAGE_REWARD="packageReward";//看视频过关奖励
    public static final String VIDEO_PAGE_SPECIAL_LEVEL="specialLevel";//看视频特殊关卡奖励
    public static final String VIDEO_PAGE_LIFE_REWARD="lifeReward";//看视频补送生命
    public static final String VIDEO_PAGE_SPIN_REWARD="spinReward";//看视频转一次奖励
    public static final String VIDEO_PAGE_DAILY_BONUS="dailyBonus";//看视频每日登陆奖励双倍
    public static final String VIDEO_PAGE_FREE_COINS="freeCoins";//看视频领取免费金币
    public static final String VIDEO_PAGE_PROPS_LEVEL_FAIL="propsLevelFail";//关卡失败
    public static final String VIDEO_PAGE_PROPS_GAME_BEGIN="propsGameBegin";//游戏开始前


    /**
     * Created in initad; every show and readiness check dereferences it, so initad has to run
     * before any of them.
     */
    public static MaxInterstitialAd interstitialAd;
    /**
     * Consecutive interstitial load failures; reset on a successful load and used as the backoff
     * exponent, capped at 6.
     */
    public static int interstitial_retryAttempt;
    public static MaxRewardedAd rewardedAd;
    public static int video_retryAttempt;
    public static Activity _activity;

    public static int mInterstitial_reload_times = 0;
    public static int mVideo_reload_times = 0;

    /**
     * Per-install id, loaded or created in initad.
     */
    public static String ls_guid_current;

    public static void of_reload_special_level_info(){

    }

    public static void initad(Activity activity){


        current_page = "";

        _activity = activity;

        interstitialAd = new MaxInterstitialAd( INTERSTITIAL_AD_VIDEO_UNIT, activity );
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d("Max", "onAdLoaded: ");
                // A successful load resets the backoff, so the next failure waits 2 seconds again.
                interstitial_retryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d("Max", "onAdDisplayed: ");
                // Counts the showing twice, once under the requesting page and once under global,
                // because the daily cap and cooldown read only the global keys.
                of_write_config("ad_config", current_interstital_page);
                of_write_config("ad_config", AD_PAGE_GLOBAL);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d("Max", "onAdHidden: ");
                // Preloads the next interstitial as soon as this one closes, so isReady can be
                // true for the next request.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d("Max", "onAdClicked: ");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d("Max", "onAdLoadFailed: ");
                interstitial_retryAttempt++;
                // The delay doubles with each consecutive failure and stops growing at 2^6:
                // attempt 1 waits 2 s, attempt 3 waits 8 s, and attempt 6 or later waits 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, interstitial_retryAttempt ) ) );

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d("Max", "onAdDisplayFailed: ");
                // A display failure also triggers a reload, so the unit does not stay without a
                // loaded ad.
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();


        rewardedAd = MaxRewardedAd.getInstance( VIDEO_AD_VIDEO_UNIT, _activity );
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                video_retryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                video_retryAttempt++;
                // Same backoff as the interstitial, with its own counter, so failures of one ad
                // type do not lengthen the other's delay.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, video_retryAttempt ) ) );

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                rewardedAd.loadAd();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if(b_video_reward)
                {
                    // Only a view that reached onUserRewarded reports VIDEO_PLAY_SUCC and is
                    // counted; closing early reports VIDEO_PLAY_CANCEL instead.
                    AppActivity.buyItemOk("VIDEO_PLAY_SUCC");
                    // The counter is bumped only when of_show_video has set a page tag.
                    if(!"".equals(current_page) )
                        of_write_config("video_config", current_page);
                }
                else{
                    AppActivity.buyItemOk("VIDEO_PLAY_CANCEL");
                }
                // Reset before the next load, so a later showing that is closed without a reward
                // is not reported as a success.
                b_video_reward = false;
                rewardedAd.loadAd();

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                b_video_reward = true;
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }
        });
        // Both ads start loading at init, so they can be ready by the first can-show check.
        rewardedAd.loadAd();



        // 生成并保存本机的 guid
        SharedPreferences s = activity.getSharedPreferences("pub_config_2", Context.MODE_PRIVATE);
        // The id is kept in pub_config_2 under guid_current.
        ls_guid_current = s.getString("guid_current", "");

        // A missing value reads as empty, so the first run, or any stored value under 10
        // characters, gets a new 36-character UUID written synchronously with commit.
        if(ls_guid_current.length() < 10)
        {
            ls_guid_current = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = s.edit();
            editor.putString("guid_current", ls_guid_current);
            editor.commit();
        }


    }

    public static void of_load_ad_config(){

    }

    /**
     * Bumps the day-scoped play counter for page and stamps its last play time, in the preferences
     * file named adName. Keys look like <yyyy-MM-dd>_levelPass_play_count, so counts restart each
     * calendar day in the device's default time zone. An absent count reads as 0. Needs _activity
     * from initad.
     */
    public static void of_write_config(String adName, String page)
    {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timestamp);
        String today = sdf.format(date);

        SharedPreferences s = _activity.getSharedPreferences(adName, Context.MODE_PRIVATE);

        int play_count = s.getInt(today + "_" + page + "_play_count", 0);
        SharedPreferences.Editor editor = s.edit();
        editor.putInt(today + "_" + page + "_play_count", play_count + 1);
        editor.putLong(today + "_" + page + "_last_play_time", timestamp);
        editor.commit();
    }

    /**
     * Posts to the UI thread and returns at once, so the caller does not learn whether an ad was
     * actually shown.
     */
    public static void of_show_intervalad(final String adinfo)
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if(interstitialAd.isReady())
                {
                    // Set before showAd so onAdDisplayed credits the showing to this page.
                    current_interstital_page = adinfo;
                    interstitialAd.showAd();

                    // Sends an analytics line built from DreamPub's guid and model values plus the
                    // page tag.
                    DreamPub.of_HolaAnalysis_more_log("T0S", "U:" + DreamPub.of_get_guid_current() + ";M:" + DreamPub.is_current_model + ";I:" + adinfo + ";R:1;E:1");
                }
                else{
                    current_interstital_page="";
                }
            }
        });
    }

    /**
     * True only when all of these hold: the page's stored JSON has open equal to 1; today's global
     * count is below interstitial.maxTimes in global_json; at least cdSeconds have passed since
     * today's last global showing; DreamPub.il_max_level reaches the page's minLevel; and an
     * interstitial is loaded. Missing values default to 0, so an empty config leaves open at 0 and
     * gives false. Any exception also gives false.
     */
    public static Boolean of_can_show_intervalad(String adinfo){

        boolean bret=false;
        long timestamp = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timestamp);
        String today = sdf.format(date);


        SharedPreferences s = null;
        try {
            s = _activity.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        }catch (Exception e){
            s = null;
            e.printStackTrace();
        }

        if(s != null)
        {
            //总的播次数
            int play_count = s.getInt(today + "_" + AD_PAGE_GLOBAL + "_play_count", 0);
            // With no showing today this reads 0, which makes delta_seconds the whole epoch time,
            // so the cooldown always passes on a new day.
            long last_timestamp = s.getLong(today + "_" + AD_PAGE_GLOBAL + "_last_play_time", 0);

            long delta_seconds = (timestamp - last_timestamp) / 1000;

            try {

                String page_str = s.getString(adinfo + "_json", "");
                Log.d("yifan_test", "str_jo:" + page_str);

                JSONObject jo = new JSONObject();

                SharedPreferences.Editor editor = s.edit();
                // The first call for a page stores an empty object so the key exists; all its
                // fields then default to 0.
                if(page_str.equals(""))
                {
                    editor.putString(adinfo + "_json", jo.toString());
                }
                else
                {
                    jo = new JSONObject(page_str);
                }

                String global_str = s.getString("global_json", "");
                Log.d("yifan_test", "str_global:" + global_str);

                JSONObject jo_global = new JSONObject();
                if(global_str.equals(""))
                {
                    editor.putString("global_json", jo_global.toString());
                }
                else
                {
                    jo_global = new JSONObject(global_str);
                }
                editor.commit();

                // Example: with maxTimes 5 and cdSeconds 60, 5 global showings today gives false;
                // with 3 showings and the last one 45 s ago it is still false until 60 s have
                // passed.
                int global_max_times = 0;
                int global_cd_seconds = 0;
                int page_open =0;
                int page_min_level = 0;



                //全局播放配置

                if(jo_global.has("interstitial")){
                    // getJSONObject and getInt throw if a value has the wrong type; the catch
                    // below turns that into false.
                    JSONObject jo_int = jo_global.getJSONObject("interstitial");

                    if(jo_int.has("maxTimes"))
                        global_max_times = jo_int.getInt("maxTimes");
                    if(jo_int.has("cdSeconds"))
                        global_cd_seconds = jo_int.getInt("cdSeconds");
                }


                //局部播放配置
                if(jo.has("open")){
                    page_open = jo.getInt("open");
                }
                if(jo.has("minLevel")) {
                    page_min_level = jo.getInt("minLevel");
                }

                // 判断能否播放

                // 播放次数上限
                if(page_open ==1 && play_count < global_max_times)
                {

                    // 两次播放间隔时间
                    if(delta_seconds >= global_cd_seconds)
                    {
                        //当前关卡上限
                        if(DreamPub.il_max_level >= page_min_level)
                        {

                            // 广告是否初始化完成
                            if(of_finish_init_intervalad(adinfo))
                            {
                                bret = true;
                            }
                            else
                                bret = false;

                        }
                        else
                            bret = false;

                    }
                    else
                        bret = false;
                }
                else
                    bret = false;


            }catch (Exception e){
                bret =false;
                e.printStackTrace();
            }

        }

        return bret;
    }

    /**
     * Reports only whether the interstitial is loaded; adinfo is not consulted.
     */
    public static Boolean of_finish_init_intervalad(String adinfo){

        boolean bret=false;

        if(interstitialAd.isReady())
        {
            bret = true;
        }
        else{
            bret =false;
            Log.d("yifan_test", "no finish init ad ");
        }

        return bret;

    }

    /**
     * Shows a rewarded video on the UI thread if one is loaded. Otherwise it only logs, and
     * nothing is reported to AppActivity, because no ad is shown and so onAdHidden does not run.
     */
    public static void of_show_video(final String page)
    {


        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(rewardedAd.isReady())
                {
                    // Set before showAd so onAdHidden counts a rewarded view under this page.
                    current_page = page;
                    rewardedAd.showAd();
                }
                else
                    Log.d("Mopub", "no ads to show: ");
            }
        });
    }

    public static Boolean of_can_show_reward_ui(){
        boolean bret = false;


        try {

            JSONObject jo = new JSONObject();

            if(jo.has("pop_up")) {
                if (jo.getInt("pop_up") == 1)
                    bret = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bret;
    }

    /**
     * Works like of_can_show_intervalad, but every limit comes from the page's own entry in
     * video_config: open, maxTimes, cdSeconds and minLevel. These are checked against that page's
     * counters for today, then against ad readiness. All defaults are 0, so an empty stored entry
     * yields false.
     */
    public static Boolean of_can_show_video(String page){

        boolean bret=false;
        long timestamp = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timestamp);
        String today = sdf.format(date);


        SharedPreferences s = null;
        try {
            s = _activity.getSharedPreferences("video_config", Context.MODE_PRIVATE);
        }catch (Exception e){
            s = null;
            e.printStackTrace();
        }

        if(s != null)
        {

            //当前页面的播放次数
            int play_count = s.getInt(today + "_" + page + "_play_count", 0);
            long last_timestamp = s.getLong(today + "_" + page + "_last_play_time", 0);

            // Same zero default as the interstitial check: with no play of this page today, the
            // cooldown passes.
            long delta_seconds = (timestamp - last_timestamp) / 1000;

            int page_max_times = 0;
            int page_cd_seconds = 0;
            int page_open =0;
            int page_min_level = 0;


            int video_total_count = 0;

            // These four pages share one daily pool; their counts are summed so that together they
            // stop at 10, on top of each page's own maxTimes.
            if(page.equals(VIDEO_PAGE_PACKAGE_REWARD) || page.equals(VIDEO_PAGE_ADD_STEP)|| page.equals(VIDEO_PAGE_PROPS_LEVEL_FAIL) || page.equals(VIDEO_PAGE_PROPS_GAME_BEGIN))
            {
                video_total_count += s.getInt(today + "_" + VIDEO_PAGE_PACKAGE_REWARD + "_play_count", 0);
                video_total_count += s.getInt(today + "_" + VIDEO_PAGE_ADD_STEP + "_play_count", 0);
                video_total_count += s.getInt(today + "_" + VIDEO_PAGE_PROPS_LEVEL_FAIL + "_play_count", 0);
                video_total_count += s.getInt(today + "_" + VIDEO_PAGE_PROPS_GAME_BEGIN + "_play_count", 0);

                Log.d("Avidly", "video_total_count:" + video_total_count);

            }

            try {

                String page_str = s.getString(page + "_json", "");

                JSONObject jo = new JSONObject();
                if(page_str.equals(""))
                {

                    SharedPreferences.Editor editor = s.edit();
                    editor.putString(page + "_json", jo.toString());
                    editor.commit();
                }
                else
                {
                    jo = new JSONObject(page_str);
                }
                //局部播放配置

                if(jo.has("open")){
                    page_open = jo.getInt("open");
                }
                if(jo.has("maxTimes")) {
                    page_max_times = jo.getInt("maxTimes");
                }
                if(jo.has("cdSeconds")) {
                    page_cd_seconds = jo.getInt("cdSeconds");
                }
                if(jo.has("minLevel")) {
                    page_min_level = jo.getInt("minLevel");
                }

                // Example: 4 addStep plus 6 packageReward views today sum to 10, so any of the
                // four pages is refused even if its own maxTimes is higher. Other pages leave the
                // sum at 0 and skip this check.
                if(video_total_count !=0 && video_total_count >= 10)
                {
                    Log.d("Avidly", "video count out 10!!" );
                    bret =false;
                }
                else
                {
                    // 判断能否播放

                    // 播放次数上限
                    if(page_open ==1 && play_count < page_max_times)
                    {

                        // 两次播放间隔时间
                        if(delta_seconds >= page_cd_seconds)
                        {
                            //当前关卡上限
                            if(DreamPub.il_max_level >= page_min_level)
                            {

                                // 广告是否初始化完成
                                if(of_finish_init_video())
                                {
                                    bret = true;
                                }
                                else
                                    bret = false;

                            }
                            else
                                bret = false;

                        }
                        else
                            bret = false;
                    }
                    else
                        bret = false;
                }

            }catch (Exception e){
                bret =false;
                e.printStackTrace();
            }

        }

        return bret;
    }

    /**
     * Readiness check for the rewarded ad; like its interstitial twin, it needs initad to have
     * created rewardedAd first.
     */
    public static Boolean of_finish_init_video(){

        boolean bret=false;

        if(rewardedAd.isReady())
        {
            bret = true;
        }
        else{
            bret =false;
            Log.d("yifan_test", "no finish init video ");
        }

        return bret;

    }

    public static void main(String[] args) {



    }
}
