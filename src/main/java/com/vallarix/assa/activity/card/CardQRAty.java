/*
 * Shows the card number and a square QR code that encodes the "cardID" extra put in the bundle by
 * CardDetailAty.
 */
package com.vallarix.assa.activity.card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.utils.QRCodeUtil;

public class CardQRAty extends BaseAty {
	
	private int screenSize;
	private ImageView BarcodeImg;
    private DisplayMetrics dm;
	private TextView cardNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.card_qr);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.kabao_my_code);
		BarcodeImg = (ImageView)findViewById(R.id.kabao_barcode_img);
		cardNo = (TextView)findViewById(R.id.kabao_barcode_no);
		cardNo.setText("No."+bundle.getString("cardNo"));
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The side is 80% of the shorter screen edge. For example, a 1080x1920 display gives 864
        // pixels, so the code fits in either orientation.
        screenSize = (int) (Math.min(dm.widthPixels,dm.heightPixels)*0.8);
        Bitmap bmap = QRCodeUtil.createQRCodeImage(bundle.getString("cardID"), screenSize, screenSize);  
        // If the util returns null, the image view keeps its layout content.
        if (bmap != null) {  
        	BarcodeImg.setImageBitmap(bmap);  
        }
	}
}
