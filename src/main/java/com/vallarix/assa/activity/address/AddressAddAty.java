/*
 * Form for adding or editing a delivery address. An addressID in the launching bundle switches it
 * to edit mode, which prefills the fields and submits to "updateDeliveryAddress"; without one it
 * submits to "addDeliveryAddress". The district text is filled from CityAty under request code
 * 1000. The title bar's more button, labelled 保存, runs the checks and starts the OperateTask, and
 * also passes it an intent that carries the entered values.
 */
package com.vallarix.assa.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.CityAty;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.OperateTask;
import com.vallarix.assa.utils.Validate;

public class AddressAddAty extends BaseAty {
	private EditText adrEdit, nameEdit, phoneEdit, postEdit;
	private TextView districtEdit;
	private String adr, name, phone, addressID, district, post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.address_add);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick under code 1000 sets the district, so a cancelled pick keeps the
		// earlier text.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			districtEdit.setText(data.getStringExtra("city"));
		}
	}

	private void init() {
		initAnnounce("announce_addressDetail");
		nameEdit = (EditText) findViewById(R.id.pay_adr_add_name);
		phoneEdit = (EditText) findViewById(R.id.pay_adr_add_phone);
		adrEdit = (EditText) findViewById(R.id.pay_adr_add_adr);
		postEdit = (EditText) findViewById(R.id.pay_adr_add_postcode);
		districtEdit = (TextView) findViewById(R.id.pay_adr_add_district);

		addressID = bundle.getString("addressID");
		// In edit mode the street line is read from the bundle key "address", while the intent
		// built in more() stores it under "adr".
		if (addressID != null) {// 显示详情！！！
			nameEdit.setText(bundle.getString("fullName"));
			phoneEdit.setText(bundle.getString("phone"));
			districtEdit.setText(bundle.getString("district"));
			adrEdit.setText(bundle.getString("address"));
			postEdit.setText(bundle.getString("post"));
			setPageTitle(R.string.pay_adr_edit);
		} else
			setPageTitle(R.string.pay_adr_add);
		setMoreBtn(0, "保存");
	}

	public void AdressAddSelectCity(View v) {
		startAtyForResult(CityAty.class, 1000);
	}

	@Override
	public void more(View v) {
		name = nameEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		district = districtEdit.getText().toString();
		adr = adrEdit.getText().toString();
		post = postEdit.getText().toString();
		// The checks run in order and stop at the first failure, which focuses that field; the
		// postcode is never checked, so an empty one is sent as "".
		if ("".equals(name)) {
			toast("请输入收货人姓名！");
			nameEdit.requestFocus();
		} else if ("".equals(phone)) {
			toast("请输入手机号码！");
			phoneEdit.requestFocus();
		} else if (!Validate.isMobile(phone)) {
			toast("手机号码格式不对！");
			phoneEdit.requestFocus();
		} else if ("".equals(district)) {
			toast("请输入省市区！");
			districtEdit.requestFocus();
		} else if ("".equals(adr)) {
			toast("请输入详细地址！");
			adrEdit.requestFocus();
		} else {
			comUtil.hideKeyBoard(this);
			// The keys here are fullName, phone, district and adr. These are the keys
			// AddressListAty's onActivityResult copies from its result data; post is the one key
			// it drops.
			Intent intent = new Intent();
			intent.putExtra("fullName", name);
			intent.putExtra("phone", phone);
			intent.putExtra("district", district);
			intent.putExtra("adr", adr);
			intent.putExtra("post", post);
			if (addressID != null) {
				task = new OperateTask(this, "updateDeliveryAddress",
						loadingLayout, titleMoreBtn, intent, "地址更新成功");
				// Only the update call carries addressID, and the five fields below go into both
				// calls.
				task.queryMap.put("addressID", addressID);
			} else
				task = new OperateTask(this, "addDeliveryAddress",
						loadingLayout, titleMoreBtn, intent, "添加地址成功");

			task.queryMap.put("receiver", name);
			task.queryMap.put("mobile", phone);
			task.queryMap.put("postcode", post);
			task.queryMap.put("district", district);
			task.queryMap.put("address", adr);
			task.execute();
		}
	}
}
