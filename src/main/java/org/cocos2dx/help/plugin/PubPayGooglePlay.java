/*
 * Wraps the Google Play Billing client for one-time in-app products. The constructor records a
 * fixed product id list and connects on a background thread. A successful setup then queries the
 * product details and the current purchase inventory. of_buy finds the cached SkuDetails for a
 * requested id and opens the purchase screen; the result arrives in purchasesUpdateListener, which
 * grants items through AppActivity, consumes each purchase and reports it through of_track. The
 * inventory query, which onResume runs again, consumes and reports purchases left unconsumed.
 * billingClient, list_skudetails, ib_connected and the connection counter are shared between the
 * caller's thread, the worker threads and the library callbacks.
 */
package org.cocos2dx.help.plugin;

import android.util.Log;

import com.aly.zflog.ZFLogReport;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;

public class PubPayGooglePlay {
	private AppActivity activity;
	private List<String>inAppSKUS = new ArrayList<String>();
	
	/**
	 * Stays null until a product query returns OK with a non-null list, and of_buy reports failure
	 * while it is null.
	 */
	List<SkuDetails> list_skudetails = null;//创建一个记录当前最新的商品表
	private BillingClient billingClient = null; //创建一个谷歌支付专用的对象
	
	//创建一个支付的监听器，用户支付结束后回调给我们 
	public PurchasesUpdatedListener purchasesUpdateListener = new PurchasesUpdatedListener(){
			// Receives every outcome of launchBillingFlow. Every non-OK code, an OK with a null
			// list, and any exception report AppActivity.buyItemFail. An OK with an empty list
			// reports nothing.
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases){
				try{
				int iCode = billingResult.getResponseCode();//获取返回码
				int iSize = 0;
				if(purchases == null){
					
				}else{
					iSize = purchases.size();
				}
				
				Log.d("google_iap", "进入 onPurchasesUpdated 回调 ResponseCode = " + iCode + "长度 = " + iSize);
				
				if(iCode == BillingClient.BillingResponseCode.OK && purchases != null){//用户购买成功了
				//所有的支付成功，这里是回调点 
				 for ( Purchase purchase : purchases) {
					 ArrayList<String> skus = purchase.getSkus();
					 
					 // A purchase with no product id cannot be granted, so it is reported as a
					 // failure and skipped without being consumed.
					 if(skus.size() < 1){
						//这里因为出错了，所以按支付失败处理即可
						 AppActivity.buyItemFail();
						 continue;
					 }
					 
					 // Non-PURCHASED entries, such as PENDING, are neither granted nor consumed,
					 // so they stay in the purchase list that of_query_inventory_do later reads.
					 if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
						 //尚未完成付款（例如 PENDING），不发放道具也不消耗
						 Log.d("google_iap","购买未完成 状态 = " + purchase.getPurchaseState());
						 AppActivity.buyItemFail();
						 continue;
					 }
					 
					 // Every product id in the purchase is granted before the purchase is
					 // consumed, and consuming it is what lets the same item be bought again.
					 for ( String ls_sku_item : skus){
						 //发放道具 
						 AppActivity.buyItemOk(ls_sku_item);
						 Log.d("google_iap","购买成功  商品ID = " + ls_sku_item);
					 }//结束对于当次购买中每一个对象的遍历
					 //消耗掉商品
					 of_do_consume(purchase,"onPurchasesUpdated");
					 //打点
					 of_track(purchase);
				 }//结束对于当次全部获得商品对象的遍历
			
				}else if(iCode == BillingClient.BillingResponseCode.USER_CANCELED){// 用户取消了
					Log.d("google_iap","用户取消");
					AppActivity.buyItemFail();
				}else{
					Log.d("google_iap","返回码既不是 OK 也不是 USER_CANCELED");
					AppActivity.buyItemFail();
				}
				}catch(Exception e){
					AppActivity.buyItemFail();
					Log.d("google_iap","进入 onPurchasesUpdated 回调  " + "Exception " + e.toString());
					e.printStackTrace();
				}
				
			}
	};
	
	/**
	 * Only ids in inAppSKUS are sent to the product query, so of_buy can only buy these ids. Any
	 * exception here is printed and leaves the object without a connection attempt.
	 */
	public PubPayGooglePlay(AppActivity _activity) {
		try{
			inAppSKUS.add("600215.com.telnoro.blastfever.free.1000coins.99");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.5500coins.499");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.12000coins.999");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.25000coins.1999");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.70000coins.4999");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.150000coins.9999");
			
			inAppSKUS.add("600215.com.telnoro.blastfever.free.coinspack1.199");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.coinspack2.399");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.coinspack3.799");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.coinspack4.1499");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.coinspack5.2499");
			
			inAppSKUS.add("600215.com.telnoro.blastfever.free.salespack1.499");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.salespack2.1699");
			inAppSKUS.add("600215.com.telnoro.blastfever.free.salespack3.4999");
			
			// The activity must be set before of_start_connect, because the background thread
			// passes it to BillingClient.newBuilder.
			activity = _activity;
			of_start_connect();//发起链接操作 本操作尽快返回
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	//发起链接
	void of_start_connect(){
		//开启一个新线程减少阻塞主线程
		new Thread(new Runnable() {	
			// The connection work runs on its own thread, so the constructor returns at once.
			public void run(){
				of_start_connect_do();
			}
		}).start();
		
		
	}
	
	//执行链接 线程函数
	boolean ib_connected = false;
	long il_count_startconnection_called = 0 ;
	/**
	 * Creates the client only once and reuses it on every later attempt. Each call raises the
	 * counter, and from the tenth call on it returns without connecting. Traced: calls one to nine
	 * start a connection, call ten is refused. The counter is reset to 0 only in
	 * onBillingServiceDisconnected.
	 */
	void of_start_connect_do(){
		Log.d("google_iap","进入 启动连接 函数");
		if(billingClient == null){
			try{
				//创建一个billingClient对象
				billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdateListener).enablePendingPurchases().build();
				Log.d("google_iap","创建 BillingClient 成功");
			}catch(Exception e) {
				// With a null client, the queries return early and of_buy reports failure.
				billingClient = null;
				Log.d("google_iap","创建 BillingClient 失败");
				return ;
			}
		}
		il_count_startconnection_called ++;
		if(il_count_startconnection_called >=10){
			return ;//这种情况就不要尝试了
		}
		
		try{
			//startConnection是无阻塞的
			billingClient.startConnection(new BillingClientStateListener(){
				public void onBillingSetupFinished(BillingResult billingResult) {
					try{
					// Products and inventory are queried only after an OK setup. A non-OK setup is
					// logged and not retried from here.
					if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
						Log.d("google_iap","启动连接 成功");
						ib_connected = true;
						
						//查询商品列表
						of_query_skudetail();
						//查询库存
						of_query_inventory();
					}else{
						Log.d("google_iap","启动连接 失败 " + billingResult.getDebugMessage());
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// Resetting the counter first keeps the reconnect from hitting the ten-call cap.
				// The reconnect reuses the existing client.
				public void onBillingServiceDisconnected() {
					//这里会尝试进行重连
					ib_connected = false;
					il_count_startconnection_called = 0;
					of_start_connect();
					
					Log.d("google_iap","连接断开");
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//获取商品信息列表
	void of_query_skudetail(){
		of_query_skudetail_do();
		
	}
	
	//获取商品信息列表 执行函数
	void of_query_skudetail_do(){
		if(billingClient == null) return;
		try{
			Log.d("google_iap","进入 查询商品列表 函数");
			//异步查询商品信息列表，完成的时候执行回调函数
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			// Asks only for INAPP (one-time) products, using the fixed id list.
			params.setSkusList(inAppSKUS).setType(BillingClient.SkuType.INAPP);
			billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener(){
				 //无论是成功失败都会执行这个方法
				public void onSkuDetailsResponse(BillingResult billingResult , List<SkuDetails> list_skudetails_temp){
					try{
					Log.d("google_iap","查询商品列表 函数的回调 商品列表的长度 = " + list_skudetails_temp.size() + " 状态码 = " + billingResult.getResponseCode() + "  信息：" + billingResult.getDebugMessage());
					int iCode = billingResult.getResponseCode();
					// A failed query leaves the earlier list in place, so a list from an earlier
					// success stays usable.
					if(iCode == BillingClient.BillingResponseCode.OK && list_skudetails_temp != null){
					  //查询成功拿到商品列表了
						list_skudetails = list_skudetails_temp;
					}
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//查询历史库存
	public void of_query_inventory(){
		//开启一个新的线程，负责异步 查询库存
		new Thread(new Runnable() {	
			public void run(){
				of_query_inventory_do();
			}
		}).start();
	}

	//查询库存逻辑工作
	void of_query_inventory_do(){
		// Returns quietly when the client was never created.
		if(billingClient == null){
			return ;
		}

		try{
			Log.d("google_iap","进入 查询库存 函数");
			//异步查询已购买的商品，完成后执行回调
			billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
				public void onQueryPurchasesResponse(BillingResult billingResult , List<Purchase> purchases){
					Log.d("google_iap","查询库存 函数的回调 状态码 = " + billingResult.getResponseCode() + " 长度 = " + purchases.size());
					// Only PURCHASED entries are consumed and reported. UNSPECIFIED_STATE and
					// other states such as PENDING are left alone.
					if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
						for(Purchase purchase : purchases){
							
							if(
								(purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED )
								){ //如果购买了
								//这里进行消耗
								of_do_consume(purchase,"queryPurchasesAsync()");
								//这里打点
								of_track(purchase);
							}else if(
								purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE
								){
								//啥都不干，其实就是跳过
							}
						}
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

	String is_current_good_id = "";
	
	//购买商品
	public void of_buy(String as_good_id){
		// Every early failure (no client, no product list, unknown id, launch not OK, exception)
		// calls buyItemFail right away. An OK launch only means the purchase screen opened; the
		// result comes later through purchasesUpdateListener.
		Log.d("google_iap","进入 购买商品 函数 商品ID =  " + as_good_id);
		is_current_good_id = as_good_id; 
		try{
			
			if(billingClient == null){
				Log.d("google_iap","在购买商品 函数中出现错误 billingClient == null");
				AppActivity.buyItemFail();
				return ;
			}
			if(list_skudetails == null){
				Log.d("google_iap","在购买商品 函数中出现错误 list_skudetails == null");
				AppActivity.buyItemFail();
				return;
			}
			SkuDetails sku_current = null;
			// A linear search with a case-insensitive match; the first matching entry wins, and
			// null entries are skipped.
			for(int i = 0 ; i < list_skudetails.size(); i ++){
				 SkuDetails skutemp = list_skudetails.get(i);
				 if(skutemp != null){
					 if(skutemp.getSku().equalsIgnoreCase(as_good_id)){
						 sku_current = skutemp;
						 break;
					 }
				 }
			}
			if(sku_current == null){
				Log.d("google_iap","在购买商品 函数中出现错误 sku_current == null");
				AppActivity.buyItemFail();
				return;
			}
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku_current).build();
			
			BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
			// Nothing is reported to the game on an OK launch, because grant or failure is
			// reported by the listener.
			if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
				Log.d("google_iap","启动购买商品窗口 成功");
			}else{
				Log.d("google_iap","启动购买商品窗口 失败");
				AppActivity.buyItemFail();
				return ;
			}
		}catch(Exception e){
			AppActivity.buyItemFail();
			Log.d("google_iap","购买商品 函数出现异常 " + e.toString());
		}
		
	}

	/**
	 * Consumes the purchase by its token. The request is async, and its result is only logged,
	 * tagged with as_call_from so the two callers can be told apart. A null purchase or client
	 * returns without doing anything.
	 */
	public void of_do_consume(Purchase apurchase, String as_call_from){
		//进行消耗
				
		if(apurchase == null) return ;
		if(billingClient == null) return ;
		try{
			//这个就是异步，也是有回调的
			ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(apurchase.getPurchaseToken()).build();
		    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener(){
		    public void onConsumeResponse(BillingResult billingResult, String purchaseToken){
		    	if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
		    		Log.d("google_iap","onConsumeResponse() succ " + " purchaseToken = " + purchaseToken + " call from " + as_call_from);
		    	}else{
		    		Log.d("google_iap","onConsumeResponse() fail "  + " purchaseToken = " + purchaseToken + " call from " + as_call_from);
		    	}
		    	
		    }
		    };
			billingClient.consumeAsync(consumeParams, consumeResponseListener);
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs once per product id. For a purchase with two ids, ZFLogReport.logReport is sent twice
	 * with the same JSON and signature, and appfly_track is called once for each id. Exceptions
	 * are caught here and never reach the callers.
	 */
	public void of_track(Purchase apurchase ){
		if(apurchase == null) return ;
		try{
			String ls_order_id = apurchase.getOrderId();
			long ll_purchaseTime = apurchase.getPurchaseTime();
			int pur_status = apurchase.getPurchaseState();
			ArrayList<String> skus = apurchase.getSkus();
			for(String ls_sku : skus){
				if(pur_status ==Purchase.PurchaseState.PURCHASED ){
					Log.d("google_iap","PubPayGooglePlay of track " + "Purchase.PurchaseState.PURCHASED  " 
							+ ls_order_id + "  " +ls_sku
							+ "  " +ll_purchaseTime
							);
				}
				if(pur_status ==Purchase.PurchaseState.PENDING  ){
					Log.d("google_iap","PubPayGooglePlay of track " + "Purchase.PurchaseState.PENDING  " 
							+ ls_order_id + "  " +ls_sku
							+ "  " +ll_purchaseTime
							);
				}
				if(pur_status ==Purchase.PurchaseState.UNSPECIFIED_STATE ){
					Log.d("google_iap","PubPayGooglePlay of track " + "Purchase.PurchaseState.UNSPECIFIED_STATE  " 
							+ ls_order_id + "  " +ls_sku
							+ "  " +ll_purchaseTime
							);
				}
			
				//上报购买日志
				ZFLogReport.logReport(AvidlyInterface.ls_guid_current, apurchase.getOriginalJson(), apurchase.getSignature());
				DreamPub._adjust.appfly_track(ls_sku);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
			Log.d("google_iap","PubPayGooglePlay of track exception");
		}
		
	}
	
	/**
	 * Starts a thread that calls of_query_inventory, which starts a second thread for the query.
	 * If the client is null the query does nothing, so calling this before the connection finishes
	 * is harmless.
	 */
	public void onResume(){
		Log.d("google_iap","onResume begin ");
		//开启一个新的线程，负责异步 查询库存
		new Thread(new Runnable() {	
			public void run(){
				try{
					of_query_inventory();
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}).start();
	}
}
