/*
 * Shows one member card. On creation it queries the card by the inherited ID and binds the result
 * fields to the card image, the card-number text and two hidden TextViews. When the window gains
 * focus it draws a reflection of the card image. Click handlers read the bound views at click time
 * and pass the values through the inherited bundle to the QR code, stores, item detail or recharge
 * page.
 */
package com.vallarix.assa.activity.card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.RechargeAty;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.QuerySingleTask;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.Convert;

import java.util.HashMap;

public class CardDetailAty extends BaseAty {
	
	private ScrollView dataLayout;
	private ImageView cardImg,cardShadowImg;
	private TextView cardNoTxt,hyksmTxt,merchantCardIDTxt;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every gain of focus, so the reflection is rebuilt from whatever drawable
		// cardImg holds at that moment, including one set after onCreate.
		if (hasFocus) {
			Bitmap preBm = ComUtil.getInstance().drawableToBitmap(cardImg.getDrawable());
	    	cardShadowImg.setImageBitmap(ComUtil.getInstance().createReflectedImage(preBm));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, the same order every activity here uses.
		setContentView(R.layout.card_detail);
		super.onCreate(savedInstanceState);
		
		initAnnounce("announce_cardDetail");
		
		dataLayout = (ScrollView)findViewById(R.id.kabao_dt_data_layout);
		cardImg = (ImageView) findViewById(R.id.kabao_card_img);
		cardShadowImg = (ImageView) findViewById(R.id.kabao_card_img_shadow);
		cardNoTxt = (TextView)findViewById(R.id.kabao_dt_no);
	
		// Holders for values that are not shown but used by the item pages
		hyksmTxt = new TextView(this);
		merchantCardIDTxt = new TextView(this);
		
		if (bundle != null){
			setPageTitle(bundle.getString("cardName"));
		}
		// The keys name fields of the merchantCard result from getMemberCard, and the map tells
		// QuerySingleTask which view each field goes into.
		HashMap<String, View> assignViews = new HashMap<String, View>();
		assignViews.put("cardBG", cardImg);
		assignViews.put("memberCard|memberCardNO", cardNoTxt);
		assignViews.put("cardDesc", hyksmTxt);
		assignViews.put("merchantCardID", merchantCardIDTxt);
		task = new QuerySingleTask(this,"getMemberCard","merchantCard",loadingLayout,assignViews,null,dataLayout);
		// ID is the inherited field. CardListAty puts the chosen card's memberCardID into the
		// bundle under "ID" before opening this page.
		task.queryMap.put("memberCardID", ID);
		task.execute();
	}
	
	public void gotoKbBarcode(View v){
		// The values are read when the user clicks. If the query has not filled the views yet,
		// they hold only what the views held then.
		bundle.putString("cardID", Convert.ToString(merchantCardIDTxt.getText()));
		bundle.putString("cardNo", Convert.ToString(cardNoTxt.getText()));
		startAty(CardQRAty.class);
	}
	
	public void gotoHykdy(View v){
		openItemDt("会员卡待遇", "会员卡待遇");
	}
	
	public void gotoZxhd(View v){
		openItemDt("专享活动", "专享活动");
	}
	
	public void gotoKabaoStore(View v){
		bundle.putString("merchantCardID", Convert.ToString(merchantCardIDTxt.getText()));
		startAty(CardStoresAty.class);
	}
	
	public void gotoHyksm(View v){
		// Only this item page takes its content from a bound view. The other two pass their title
		// again as the content.
		openItemDt("会员卡说明", Convert.ToString(hyksmTxt.getText()));
	}

	public void gotoKaBaoCz(View v){
		bundle.putInt("czType", 1);
		startAty(RechargeAty.class);
	}
	
	public void gotoJyjl(View v){
        bundle.putString("title", "交易记录");
	}
	/**
	 * This is shared by three handlers. CardItemDetailAty reads the "title" and "content" extras
	 * set here.
	 */
	private void openItemDt(String title,String content){
		bundle.putString("title", title);
    	bundle.putString("content", content);
    	startAty(CardItemDetailAty.class);
	}
}
