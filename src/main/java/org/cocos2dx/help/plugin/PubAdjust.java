/*
 * Turns a store purchase id into a named purchase event with a USD price, then reports that
 * purchase. appfly_track sends an AppsFlyer PURCHASE event with that price. of_track_moneypay
 * passes the purchase to DreamPub, raises a saved purchase counter and builds per-purchase data.
 * Every lookup goes through list_events, which the constructor fills once through of_init_data;
 * names are matched without regard to case. of_verify runs both paths for one purchase. A product
 * id that isn't known maps to "", which stops the AppsFlyer and counter steps before they report
 * anything.
 */
package org.cocos2dx.help.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PubAdjust
{
		
	/**
	 * Used only to reach SharedPreferences in of_track_moneypay; the AppsFlyer calls take
	 * DreamPub._activity instead.
	 */
	Activity		_activity;
	/**
	 * Event table searched by of_get_by_id. Calling of_init_data again would append a second copy
	 * of every entry, and lookups would still return the first copies.
	 */
	ArrayList<PubAdjustEvent>		list_events = new ArrayList<PubAdjustEvent>();
	
	/**
	 * One tracked event: the lookup name, the adjust_id that of_track logs, and the price that is
	 * reported as revenue with the currency fixed to "USD".
	 */
	public class PubAdjustEvent
	{
		public double money_dollar;
		public String adjust_id;
		public String name;
		
		
		public PubAdjustEvent(String as_name, String as_adjust_id, double ad_money_dollar)
		{
			this.name = as_name;
			this.adjust_id = as_adjust_id;
			this.money_dollar = ad_money_dollar;
		}
	}
	
	public PubAdjust(Activity activity)
	{
		_activity = activity;
	
		of_init_data();
	}
	
	/**
	 * Linear, case-insensitive search on the event name, despite the parameter name. It returns
	 * the first match, or null when nothing matches, which includes the "" that unknown product
	 * ids produce.
	 */
	public PubAdjustEvent of_get_by_id(String as_id)
	{
		for(int i = 0; i < list_events.size(); i++)
		{
			if(list_events.get(i).name.equalsIgnoreCase(as_id))
			{
				return list_events.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Fills the table. The money_pay entries carry 0.00 because they are chosen by purchase count
	 * and never report revenue. The buy, buypackage and buydiscount entries carry the price that
	 * the appfly_track methods send.
	 */
	public void  of_init_data()
	{
		list_events.add(new PubAdjustEvent("money_pay"			,"hgmi3a",	  0.00));

		
		
			// of_track_moneypay builds these exact names from its counter ("money_pay_" + count,
			// with money_pay_15more for 15 and above), so renaming them breaks that lookup.
			list_events.add(new PubAdjustEvent("money_pay_1"	,"2b8svz",	  0.00));		
			list_events.add(new PubAdjustEvent("money_pay_2"	,"k02mr0",	  0.00));		
			list_events.add(new PubAdjustEvent("money_pay_3"	,"degvh0",	  0.00));		
			list_events.add(new PubAdjustEvent("money_pay_4"	,"yv8218",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_5"	,"vlzvfn",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_6"	,"jrt751",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_7"	,"q3x82t",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_8"	,"6mjr3g",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_9"	,"lqqnhv",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_10"	,"n1ub92",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_11"	,"ag06u2",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_12"	,"p19ms0",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_13"	,"6xdu65",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_14"	,"6u5v5u",	  0.00));
			list_events.add(new PubAdjustEvent("money_pay_15more","3e63r4",	  0.00));
			

		
			// The digits in each name follow the price, e.g. "buy0499" is 4.99.
			list_events.add(new PubAdjustEvent("buy0099",	"3e1eta",	0.99));
			list_events.add(new PubAdjustEvent("buy0499",	"7njb20",	4.99));
			list_events.add(new PubAdjustEvent("buy0999",	"x8ws39",	9.99));
			list_events.add(new PubAdjustEvent("buy1999",	"kb53rv",	19.99));
			list_events.add(new PubAdjustEvent("buy4999",	"4hb60l",	49.99));
			list_events.add(new PubAdjustEvent("buy9999",	"mn07bs",	99.99));
			
			list_events.add(new PubAdjustEvent("buypackage0",	"4zq0ri",	1.99));
			list_events.add(new PubAdjustEvent("buypackage1",	"43vrka",	3.99));
			list_events.add(new PubAdjustEvent("buypackage2",	"shd8rb",	7.99));
			list_events.add(new PubAdjustEvent("buypackage3",	"6psvfn",	14.99));
			list_events.add(new PubAdjustEvent("buypackage4",	"sf4hed",	24.99));
			
			list_events.add(new PubAdjustEvent("buydiscount1",	"",	4.99));
			list_events.add(new PubAdjustEvent("buydiscount2",	"",	16.99));
			list_events.add(new PubAdjustEvent("buydiscount3",	"",	49.99));
			
	}

	
	/**
	 * Each id is tested with no else, but the ids are distinct, so at most one assignment happens.
	 * An unmatched id returns "", and a null id throws NullPointerException. Example: an id ending
	 * in "coinspack3.799" gives "buypackage2".
	 */
	public String of_get_buy_name_by_purchaseid(String as_goodid)
	{
			String ls_name = "";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.1000coins.99"))
				ls_name = "buy0099";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.5500coins.499"))
				ls_name = "buy0499";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.12000coins.999"))
				ls_name = "buy0999";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.25000coins.1999"))
				ls_name = "buy1999";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.70000coins.4999"))
				ls_name = "buy4999";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.150000coins.9999"))
				ls_name = "buy9999";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.coinspack1.199"))
				ls_name = "buypackage0";
			
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.coinspack2.399"))
				ls_name = "buypackage1";
			
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.coinspack3.799"))
				ls_name = "buypackage2";
		
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.coinspack4.1499"))
				ls_name = "buypackage3";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.coinspack5.2499"))
				ls_name = "buypackage4";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.salespack1.499"))
				ls_name = "buydiscount1";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.salespack2.1699"))
				ls_name = "buydiscount2";
			
			if(as_goodid.equalsIgnoreCase( "600215.com.telnoro.blastfever.free.salespack3.4999"))
				ls_name = "buydiscount3";
			
			return ls_name;
	}
	
	/**
	 * Reports one purchase with its order id to AppsFlyer (CONTENT_ID is the event name, REVENUE
	 * is its price) and then to DreamPub.of_umeng_pay_adjust. Example: "buypackage2" is sent with
	 * revenue 7.99.
	 */
	public void appfly_track(String as_orderid,String as_goodid)
	{
		String ls_name = of_get_buy_name_by_purchaseid(as_goodid);
		
		Log.d("Avidly"," XXXXXX appfly_track  ls_name = "+ls_name );
		
		PubAdjustEvent e1 = of_get_by_id(ls_name);
		
		if(null == e1)
		{
			Log.d("Avidly"," XXXXXX appfly_track  e1 == null  " );
			return ;
		}
		
		Log.d("Avidly"," appfly_track  contend_id:"+ls_name+";revenue:"+e1.money_dollar);
		
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, ls_name);
		eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
		eventValue.put(AFInAppEventParameterName.REVENUE, e1.money_dollar);
		eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
		// The context comes from DreamPub._activity, so that static field must be set before any
		// purchase is tracked.
		AppsFlyerLib.getInstance().logEvent(DreamPub._activity, AFInAppEventType.PURCHASE,eventValue);
		
		DreamPub.of_umeng_pay_adjust(as_orderid,ls_name,e1.money_dollar);
}
	
	/**
	 * Same AppsFlyer report as the two-argument version, but without the order id and without the
	 * DreamPub call; of_verify uses this one.
	 */
	public void appfly_track(String as_goodid)
	{
		String ls_name = of_get_buy_name_by_purchaseid(as_goodid);
		
		Log.d("google_iap","as_goodid="+as_goodid +",ls_name="+ls_name);
		
		PubAdjustEvent e1 = of_get_by_id(ls_name);
		
		if(null == e1)
		{
			Log.d("google_iap"," XXXXXX appfly_track  e1 == null  " );
			return ;
		}
		
		Log.d("google_iap"," appfly_track  contend_id:"+ls_name+";revenue:"+e1.money_dollar);
		
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, ls_name);
		eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
		eventValue.put(AFInAppEventParameterName.REVENUE, e1.money_dollar);
		eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
		AppsFlyerLib.getInstance().logEvent(DreamPub._activity, AFInAppEventType.PURCHASE,eventValue);
	}
	
	
	 /**
	  * Entry point for a finished purchase: it sends the AppsFlyer event, then runs
	  * of_track_moneypay. as_token and as_preload only appear in the log, and map1 here is only
	  * measured for a log line.
	  */
	 public void of_verify(final String as_orderid,final String as_goodid, String as_token, String as_preload)
	 {
		 appfly_track(as_goodid);

		
		 Map map1 = new ConcurrentHashMap();
		 
		 map1.put("u_event","buy_without_verified");
		 map1.put("u_level", DreamPub.is_current_level);
		 map1.put("u_model", DreamPub.is_current_model);
		 map1.put("u_resource_ver", DreamPub.is_current_level_version);
		 map1.put("u_good_id", as_goodid);
		 map1.put("u_google_order_id", as_orderid);
		 
		 Log.d("XXXXX","XXXXX buy_without_verified   is_current_level="+DreamPub.is_current_level+ "  is_current_model ="+DreamPub.is_current_model +
				 						  " is_current_level_version = "+DreamPub.is_current_level_version  );
		 try
		 {
			 Log.d("XXXXX","XXXXX  buy_without_verified succ  SDKAgent.trackEvent( qx_game_level map1.length = "+map1.size() +"    orderid = "+as_orderid+"  goodid="+as_goodid);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
			  Log.d("XXXXX","XXXXX buy_without_verified error SDKAgent.trackEvent( qx_game_level map1.length = "+map1.size() +"    orderid = "+as_orderid+"  goodid="+as_goodid);
		 }
		 
		 Log.d("ori_ad_facebook"," XXXXXX of_verify(final String as_orderid = "+as_orderid +", final String as_goodid =" +as_goodid+"  String as_token ="+as_token +"" +
			 " String as_preload ="+as_preload );
		
		 
		 of_track_moneypay(as_orderid,as_goodid);

		
	 }
	
	/**
	 * Sends event code 405 with the PubAdjustNew pub_* values to DreamPub before the name is
	 * checked, so an unknown product still reaches it, with an empty name.
	 */
	public void of_track_moneypay(final String as_orderid,final String as_goodid)
	{
		String ls_name1 = of_get_buy_name_by_purchaseid(as_goodid);
		DreamPub.of_static_track_new_all_event(405, PubAdjustNew.pub_level, 0, 0,
				
				PubAdjustNew.pub_left_coin,
				PubAdjustNew.pub_left_life,
				0,
				0,
				0,
				
				PubAdjustNew.pub_left_beforelineline,
				PubAdjustNew.pub_left_beforebombbomb,
				PubAdjustNew.pub_left_beforesame,
		   
				PubAdjustNew.pub_left_hammer,
				PubAdjustNew.pub_left_bombbomb,
			  
				PubAdjustNew.pub_left_same,
				ls_name1 );
		
		
		
		String ls_name = of_get_buy_name_by_purchaseid(as_goodid);
		
		Log.d("ori_ad_facebook"," XXXXXX of_track_moneypay  ls_name = "+ls_name );
		
		// Stop for an unknown product before the counter is raised, so only products in the table
		// are counted.
		if(ls_name.length() <1)
		{
			return ;
		}
		
		PubAdjustEvent e1 = of_get_by_id(ls_name);
		
		if(null == e1)
		{
			Log.d("ori_ad_facebook"," XXXXXX of_track_moneypay  e1 == null  " );
			return ;
		}
		
		Log.d("ori_ad_facebook"," XXXXXX of_track_moneypay  e1.name  "+e1.name );
		
			Log.d("ori_ad_facebook"," XXXXXX of_track adjust "+e1.name+":"+e1.adjust_id );
			
			DreamPub.of_umeng_pay_adjust(as_orderid,ls_name,e1.money_dollar);
			
			//开始统计分付次数收费次数

			SharedPreferences sp2=_activity.getSharedPreferences("pub_adjust_count", Context.MODE_PRIVATE);
					// The count is read, raised and committed synchronously before it is used, so
					// each tracked purchase gets the next number, and the number survives
					// restarts.
					long ll_count= sp2.getLong("paymoney_count", 0);
					ll_count++;
					
					SharedPreferences.Editor sp2e = sp2.edit();//获取编辑器 
					
					sp2e.putLong("paymoney_count", ll_count);
					sp2e.commit();//提交修改 
					
					String ls_name_paycount = "money_pay_" + ll_count;
					
					// Example: counts 1 to 14 select money_pay_1 to money_pay_14; count 15 and
					// every later one select money_pay_15more.
					if(ll_count >= 15)
					{
						ls_name_paycount = "money_pay_15more" ;
					}
						
					of_track(ls_name_paycount );
					
			
					// is_current_level must be a decimal string. Otherwise parseLong throws
					// NumberFormatException after the counter has already been saved, and the
					// steps below don't run.
					long ll_level= Long.parseLong(DreamPub.is_current_level);
					String ls_level_roundto = "";
					  
			
					if(ll_level>0)
					{
						// round down to the first level of its group of five
						long ll_level1 = (ll_level - 1) % 5;
				
						// Example: level 12 gives (12-1)%5 = 1, so 11 and "PAY_11"; level 5 gives
						// 4, so 1 and "PAY_1". The label holds the plain number with no zero
						// padding.
						ll_level = ll_level - ll_level1;
						
						String.format("%04d", ll_level);
						ls_level_roundto = "PAY_"+ll_level;
					}
					else
					{
						// Level 0 or below has no group, so it gets a fixed label.
						ls_level_roundto = "PAY_UNKNOWN";
					}
					
					Map<String,String> purchase_map = new HashMap<String,String>();  
					purchase_map.put("goodid", as_goodid);  
					purchase_map.put("paytimes", ""+ll_count);
					
					
					Log.d("XXXXXX"," XXXXXX   of_track_moneypay UMGameAgent.buy( "+ls_level_roundto );
			
					Map map1 = new ConcurrentHashMap();
					 
					 map1.put("u_event","buy_verified");
					 map1.put("u_level", DreamPub.is_current_level);
					 map1.put("u_model", DreamPub.is_current_model);
					 map1.put("u_resource_ver", DreamPub.is_current_level_version);
					 map1.put("u_price", ""+e1.money_dollar);
					 map1.put("u_currency", "USD");
					 map1.put("u_good_id", as_goodid);
					 map1.put("u_google_order_id", as_orderid);
					
					 
					 Log.d("XXXXX","XXXXX of_track_moneypay   is_current_level="+DreamPub.is_current_level+ "  is_current_model ="+DreamPub.is_current_model +
							 						  " is_current_level_version = "+DreamPub.is_current_level_version  );
					 try
					 {
						 Log.d("XXXXX","XXXXX succ  SDKAgent.trackEvent( qx_game_level map1.length = "+map1.size() +"    orderid = "+as_orderid+"  goodid="+as_goodid);
					 }
					 catch(Exception e)
					 {
						 e.printStackTrace();
						  Log.d("XXXXX","XXXXX error SDKAgent.trackEvent( qx_game_level map1.length = "+map1.size() +"    orderid = "+as_orderid+"  goodid="+as_goodid);
					 }
					 
		
			
	}
	
	/**
	 * Looks the name up and only writes it and its adjust_id to the log; names not in the table do
	 * nothing.
	 */
	public void of_track(String as_name)
	{
		PubAdjustEvent e1 = of_get_by_id(as_name);
		
		if(null == e1)
		{
			return ;
		}
		
			Log.d("ori_ad_facebook"," XXXXXX of_track adjust "+e1.name+":"+e1.adjust_id );
		
	}
	
	

}
