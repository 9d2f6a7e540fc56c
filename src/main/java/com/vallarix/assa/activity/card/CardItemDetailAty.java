/*
 * Shows a titled text page whose title and body come from the "title" and "content" extras that
 * CardDetailAty fills.
 */
package com.vallarix.assa.activity.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;

public class CardItemDetailAty extends BaseAty{
    
    private TextView pageTitle;
	private TextView contTxt;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.card_item_dt);
		super.onCreate(savedInstanceState);
		contTxt = (TextView)findViewById(R.id.kabao_item_dt_content);
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            // The title view is looked up only when extras exist, so pageTitle stays null
            // otherwise and both views keep their layout text.
            pageTitle = (TextView)findViewById(R.id.titlebar_title_txt);
            pageTitle.setText(bundle.getString("title"));
            contTxt.setText(bundle.getString("content"));
        }
		
	}
    /**
     * 返回
     */
    @Override
    public void back(View view) {
    	finish();
    }
}
