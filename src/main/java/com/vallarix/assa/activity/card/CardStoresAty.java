/*
 * Lists the stores for the merchant card whose merchantCardID CardDetailAty put in the bundle. It
 * follows the SimpleListViewAty order of init, then super.onCreate, then afterSuperOnCreate.
 */
package com.vallarix.assa.activity.card;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.vallarix.assa.R;
import com.vallarix.assa.adapter.KaBaoAdapter;
import com.vallarix.assa.base.SimpleListViewAty;

/**
 * 卡包适用商家
 */
public class CardStoresAty extends SimpleListViewAty {
	
	private LocationManager locationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init();
		super.onCreate(savedInstanceState);
		afterSuperOnCreate();
	}
	
	private void init(){
		setContentView(R.layout.card_stores);
		listView = (ListView) findViewById(R.id.kabao_store_list);
        methodName = "getCardStores";
        resultJsonName = "stores";
	}
	private void afterSuperOnCreate(){
		setPageTitle(R.string.kabao_dt_store);
		// The ID goes into the inherited queryMap, so it is sent with the getCardStores query.
		queryMap.put("merchantCardID", bundle.getString("merchantCardID"));
        adapter = new KaBaoAdapter(this,list,R.layout.card_store_item,
                new String[]{"storeName","storeAddress","longitude|latitude","storePhone"},
                new int[]{R.id.kabao_store_list_name, R.id.kabao_store_list_address,R.id.kabao_store_list_distance,R.id.kabao_store_list_tel});
        // The last known network-provider location is handed to KaBaoAdapter for the
        // "longitude|latitude" column shown in the distance view. It is null when no fix is
        // cached.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        ((KaBaoAdapter)adapter).location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        listView.setAdapter(adapter);
	}
}
