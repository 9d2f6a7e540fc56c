/*
 * Lists the member's cards by configuring the inherited SimpleListViewAty fields around
 * super.onCreate. init sets the layout, list view, query method, result name, empty tip and
 * background map before it. afterSuperOnCreate then sets the title, adapter and click handler. A
 * click opens CardDetailAty with the card's memberCardID and name.
 */
package com.vallarix.assa.activity.card;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallarix.assa.R;
import com.vallarix.assa.adapter.MyListAdapter;
import com.vallarix.assa.base.SimpleListViewAty;
import com.vallarix.assa.utils.Convert;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 卡包
 */
public class CardListAty extends SimpleListViewAty {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init();
		super.onCreate(savedInstanceState);
		afterSuperOnCreate();
	}
	
	private void init(){
		setContentView(R.layout.card_main);
		listView = (ListView)findViewById(R.id.kabao_list);
		
		methodName = "getMemberCards";
		resultJsonName = "memberCards";
		noDataTips = "您还没有领取过卡包，快到商家里面领取吧";
		imgName = "bg";
		// This maps each value of the "bg" field, "0" to "3", to a colored card shape. imgName
		// names that field.
		imgs = new LinkedHashMap<String,Integer>();
	    imgs.put("0", R.drawable.shap_kb_blue);		
	    imgs.put("1", R.drawable.shap_kb_yellow);		
	    imgs.put("2", R.drawable.shap_kb_green);		
	    imgs.put("3", R.drawable.shap_kb_fred);
	}
	private void afterSuperOnCreate(){
		initAnnounce("announce_card");
		isLoadDataOnce = true;
		setPageTitle(R.string.main_kb);		
		// The from-keys and view IDs pair by position, so "bg" fills kabao_item_bg and
		// "memberCardNO" fills kabao_item_no.
		adapter = new MyListAdapter(this,list,R.layout.card_item,new String[]{"bg","cardLogo","cardName","memberCardNO"},new int[]{R.id.kabao_item_bg,R.id.kabao_list_icon,R.id.kabao_item_name,R.id.kabao_item_no});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				// The clicked row's map supplies both values. The name goes in the bundle as
				// "cardName", which CardDetailAty uses as its page title.
				ID = Convert.ToString(((HashMap) list.get(position)).get("memberCardID"));
				String cardName = Convert.ToString(((HashMap) list.get(position)).get("cardName"));
				bundle.putString("ID", ID);
				bundle.putString("cardName", cardName);
				startAty(CardDetailAty.class);
			}
		});
	}
}
