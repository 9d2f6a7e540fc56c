/*
 * Resolves a scanned beacon's major and minor through "getBeacon" into a merchant or product and
 * fills the IBeacon's title, logo and description. With an adapter (first constructor), the beacon
 * is added to the AroundAdapter list. Without one (second constructor), a notification is posted
 * that opens the matching screen. In both cases the beacon's ToString form is cached in the
 * "ibeacons" ACache under its Bluetooth address with a lifetime argument of 7200, and scanBigView
 * is hidden if a caller set it. A reply with errorCode 7102 skips all of this, and any exception
 * is swallowed, leaving already-set fields in place.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.lockscreen.util.StringUtil;
import com.vallarix.assa.activity.merchant.MerchantDetailAty;
import com.vallarix.assa.activity.product.ProductDetailAty;
import com.vallarix.assa.adapter.AroundAdapter;
import com.vallarix.assa.model.IBeacon;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.NotifyUtil;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.utils.json.JSONObject;

public class IBeaconTask extends BaseTask {
	private IBeacon ibeacon;
	private AroundAdapter adapter;
	private ACache mCache;
	/**
	 * Opened lazily from the "merchanturl" cache; it holds a per-merchant value that gets appended
	 * to the website as wecha_id.
	 */
	private ACache dtMCache;
	/**
	 * Public and never set here; callers assign it after construction if a view should be hidden
	 * once a beacon resolves.
	 */
	public View scanBigView;
	
	public IBeaconTask(Activity ctx,AroundAdapter adapter,IBeacon ibeacon,View loadingLayout){
		super(ctx,"getBeacon",loadingLayout);
		this.adapter=adapter;
		this.ibeacon=ibeacon;
		this.queryMap.put("major", String.valueOf(ibeacon.major));
		this.queryMap.put("minor", String.valueOf(ibeacon.minor));
		this.isShowErrorMsgInChild=false;
		mCache=ACache.getACache(ctx,"ibeacons");
	}
	
	/**
	 * Leaves adapter null, which sends onSuccess down the notification branch.
	 */
	public IBeaconTask(Context ctx,IBeacon ibeacon){
		super(ctx,"getBeacon",null);
		this.ibeacon=ibeacon;
		this.queryMap.put("major", String.valueOf(ibeacon.major));
		this.queryMap.put("minor", String.valueOf(ibeacon.minor));
		this.isShowErrorMsgInChild=false;
		mCache=ACache.getACache(ctx,"ibeacons");
	}
	
	protected void onSuccess(JSONObject result){
		super.onSuccess(result);
		try{
			if(!"7102".equals(errorCode)){
				ibeacon.beaconType= result.getString("beaconType");
				if("merchant".equals(ibeacon.beaconType)){
					JSONObject merchant= result.getJSONObject("merchant");
					this.ibeacon.ID=merchant.getString("merchantID");
					this.ibeacon.title=Convert.IsoToUtf8(merchant.get("merchantName"));
					this.ibeacon.logo=String.valueOf(merchant.get("logoFileName"));
					this.ibeacon.description=Convert.IsoToUtf8(merchant.get("description"));
					this.ibeacon.weishangLevel=Convert.IsoToUtf8(merchant.get("weishangLevel"));
					this.ibeacon.website=String.valueOf(merchant.get("website"));
				}
				else if("product".equals(ibeacon.beaconType)){
					JSONObject product=result.getJSONObject("product");
					this.ibeacon.ID=product.getString("productID");
					this.ibeacon.title=Convert.IsoToUtf8(product.get("productName"));
					this.ibeacon.logo=String.valueOf(product.get("productImage"));
					// For products, description holds the formatted price, which becomes the
					// notification body.
					this.ibeacon.description=Convert.ObjectToPrice(product.get("productPrice"));
				}
				if(this.adapter!=null){
					this.adapter.addDevice(this.ibeacon);
					this.adapter.notifyDataSetChanged(); 
				}
				else{
					NotifyUtil notifyUtil =new NotifyUtil(ctx);
					if(this.ibeacon.ID!=null){
						 Bundle bundle=new Bundle();
						 Class<?> opencls;
						 if("merchant".equals(ibeacon.beaconType)){
							 bundle.putString("title", ibeacon.title);
							 // Merchants whose weishangLevel equals this fixed basic-level value
							 // open their website directly in BrowserAty.
							 if("基本版".equals(ibeacon.weishangLevel)){
								 bundle.putString("url", ibeacon.website);
								 opencls=BrowserAty.class;
							 }
							 else{
								 if(dtMCache==null){
									 dtMCache=ACache.getACache(ctx,"merchanturl");
								 }
								 String wechaid=dtMCache.getAsString(ibeacon.ID);
								 // A cached value is used only if it is non-empty and has no '='.
								 // For example, "abc" gives website plus "&wecha_id=abc", while ""
								 // or "a=b" falls through to MerchantDetailAty.
								 if(!StringUtil.isEmpty(wechaid) && !(wechaid.contains("="))){
									 bundle.putString("url", ibeacon.website+"&wecha_id="+wechaid);
									 opencls=BrowserAty.class;
								 }
								 else{
									 // Stores an empty string for this merchant, so later
									 // detections also open MerchantDetailAty until another value
									 // is cached.
									 dtMCache.put(ibeacon.ID, "");
									 opencls=MerchantDetailAty.class;
									 bundle.putString("ID", ibeacon.ID);
								 }
							 }
						 }
						 else{
							 opencls=ProductDetailAty.class;
							 bundle.putString("ID", ibeacon.ID);
						 }
						 // Records when the notification was posted for this beacon.
						 ibeacon.autoScanDate=System.currentTimeMillis();
						 // The notification ID comes from the Bluetooth address hash, so the same
						 // beacon always reuses the same ID.
						 notifyUtil.sendNotify(ibeacon.bluetoothAddress.hashCode(), ibeacon.title, ibeacon.description, opencls, bundle);
					 }
				}
				String strIbeacon=ibeacon.ToString();
				// The cache write runs on both the adapter branch and the notification branch.
				mCache.put(ibeacon.bluetoothAddress, strIbeacon,7200);
				if(scanBigView!=null){
					scanBigView.setVisibility(View.GONE);
				}
				}
			}catch(Exception e){
			}
	}
}
