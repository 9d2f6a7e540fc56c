/*
 * End-to-end checks of the shop app's browsing, cart, checkout, payment, bill and address screens,
 * run with JUnit under BackendRunner at a fixed tall screen size. Each test starts logged in, then
 * drives activities through AppDriver: it clicks, types, taps rows and waits for the next screen.
 * It seeds or inspects the backend in two ways: directly through app.backend.store and the
 * member's maps, or as JSON calls through rpc and cart. Assertions compare on-screen text with the
 * stored data. Stored amounts are integers in hundredths of a yuan; for example, 1250 shows as
 * "12.50".
 */
package com.vallarix.assa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.unionpay.uppay.PayActivity;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.CityAty;
import com.vallarix.assa.activity.MainAty;
import com.vallarix.assa.activity.PayMethodAty;
import com.vallarix.assa.activity.address.AddressAddAty;
import com.vallarix.assa.activity.address.AddressListAty;
import com.vallarix.assa.activity.balance.SbPwdAty;
import com.vallarix.assa.activity.cart.CartListAty;
import com.vallarix.assa.activity.merchant.MerchantDetailAty;
import com.vallarix.assa.activity.merchant.MerchantListAty;
import com.vallarix.assa.activity.order.OrderConfirmAty;
import com.vallarix.assa.activity.order.OrderDetailAty;
import com.vallarix.assa.activity.order.OrderListAty;
import com.vallarix.assa.activity.product.ProductDetailAty;
import com.vallarix.assa.activity.product.ProductListAty;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.MyDetailTextView;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendRunner;
import backend.Store;

@RunWith(BackendRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ShopTest {

	/**
	 * Drives every screen and reaches the backend; all tests and helpers share this single
	 * instance.
	 */
	private final AppDriver app = new AppDriver();
	/**
	 * The application context, cast to Application in the setup to reach its Robolectric shadow.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The logged-in member's backend record. Tests read its memberCards and orders lists directly
	 * to see what the screens sent.
	 */
	private Store.Member member;

	@Before
	public void loggedInAndStartingAtHome() {
		// as on a device, starting an intent that no activity takes throws (OperateTask relies on it)
		shadowOf((Application) ctx).checkActivities(true);
		// Runs before every test, so each one begins with this member logged in.
		member = app.login("13800000001");
	}

	@Test
	public void merchantsPageSearchDetailAndFollow() {
		// Home entry 0 leads to the merchant list; openCart and openBills use entries 2 and 3 the
		// same way.
		app.openFromHome(0);
		app.waitFor(MerchantListAty.class);
		// The first page holds 10 merchants. Clicking the footer loads the remaining 2, and the
		// footer then hides because nothing more is left to load.
		assertEquals(10, app.count(R.id.merchant_list));
		app.click(R.id.xlistview_footer_content);
		assertEquals(12, app.count(R.id.merchant_list));
		assertEquals(View.GONE, app.view(R.id.xlistview_footer_content).getVisibility());

		search(R.id.merchant_search_edit, "火锅");
		// A keyword that matches nothing shows the no-data panel. Its button clears the search
		// back to the first page of 10.
		assertEquals(View.VISIBLE, app.view(R.id.comm_nodata).getVisibility());
		assertEquals("抱歉，没有找到相关的商家", app.text(R.id.comm_nodata_txt));
		app.click(R.id.comm_nodata_btn);
		assertEquals(10, app.count(R.id.merchant_list));

		search(R.id.merchant_search_edit, "茶");
		assertEquals(1, app.count(R.id.merchant_list));
		app.tapRow(R.id.merchant_list, 0);
		app.waitFor(MerchantDetailAty.class);
		assertEquals("现泡茶饮与点心", app.text(R.id.merchant_dt_content));
		assertEquals("地址：杭州市西湖区学院路9号", app.text(R.id.merchant_dt_address));

		// Records the card count first, so the follow can be checked as exactly one new card.
		int cards = member.memberCards.size();
		app.click(R.id.merchant_dt_btn);
		assertEquals(cards + 1, member.memberCards.size());
		assertEquals("小满茶铺会员卡", member.memberCards.get(cards).get("cardName"));
		// Following the same merchant again only shows a dialog; the count check below proves no
		// duplicate card is added.
		app.click(R.id.merchant_dt_btn);
		assertTrue(app.describe().contains("您已关注该商家，会员卡已在卡包中"));
		assertEquals(cards + 1, member.memberCards.size());
		app.clickInDialog(R.id.comm_dialog_ok_btn);

		// a merchant with a basic micro-shop opens its site
		app.click(R.id.titlebar_back_img);
		search(R.id.merchant_search_edit, "微店");
		app.tapRow(R.id.merchant_list, 0);
		BrowserAty browser = app.waitFor(BrowserAty.class);
		// The micro-shop merchant opens BrowserAty instead of MerchantDetailAty, with a page URL
		// built on the backend's base URL.
		assertEquals(app.backend.url() + "/pages/shop2012.html", browser.getIntent().getStringExtra("url"));
	}

	@Test
	public void productsSearchDetailQuantityAddToCartAndBuyNow() {
		// The member's cart starts empty here, so the cart shows its empty view and the "去逛逛"
		// button leads to the product list.
		openCart();
		assertEquals(View.VISIBLE, app.view(R.id.cart_list_empty).getVisibility());
		app.clickText("去逛逛");
		app.waitFor(ProductListAty.class);
		assertEquals(6, app.count(R.id.product_list));
		search(R.id.product_search_edit, "面");
		// The keyword "面" leaves 2 of the 6 products, and row 0 of those is the 18.00 noodle dish.
		assertEquals(2, app.count(R.id.product_list));
		assertTrue(app.describe().contains("￥18.00"));

		app.tapRow(R.id.product_list, 0);
		app.waitFor(ProductDetailAty.class);
		assertEquals("牛肉拉面", app.text(R.id.product_dt_name));
		assertEquals("手工拉面，大碗", app.text(R.id.product_dt_desc));
		assertEquals("18.00", app.text(R.id.product_dt_unit_price));
		assertEquals("18.00", app.text(R.id.product_dt_amount));
		((SeekBar) app.view(R.id.product_dt_quantity_bar)).setProgress(15);
		// The progress of 15 set just above is expected to be 3 units, and 3 × 18.00 gives 54.00.
		assertEquals("3", app.text(R.id.product_dt_quantity));
		assertEquals("54.00", app.text(R.id.product_dt_amount));

		app.click(R.id.product_dt_addcar_btn);
		List<Map<String, Object>> cart = cart();
		assertEquals("2002", cart.get(0).get("merchantID"));
		assertEquals("3003", item(cart, 0, 0).get("productID"));
		// Gson parses JSON numbers into Double, so the stored quantity 3 comes back as 3.0.
		assertEquals(3.0, item(cart, 0, 0).get("quantity"));

		// back through the product list, the cart shows what was added
		app.click(R.id.titlebar_back_img);
		// Two backs leave the detail and then the product list, landing on the cart screen, which
		// must now show the new item.
		app.click(R.id.titlebar_back_img);
		app.waitFor(CartListAty.class);
		assertEquals(View.VISIBLE, app.view(R.id.cart_list_layout).getVisibility());
		assertTrue(app.describe().contains("老街面馆, 牛肉拉面"));

		app.clickText("逛逛");
		app.tapRow(R.id.product_list, 0);
		app.waitFor(ProductDetailAty.class);
		((SeekBar) app.view(R.id.product_dt_quantity_bar)).setProgress(10);
		// This time row 0 is unfiltered. Progress 10 gives 2 units of the 12.50 juice, so the
		// confirm screen shows 2 and 25.00.
		app.clickText("立即购买");
		app.waitFor(OrderConfirmAty.class);
		assertTrue(app.describe().contains("鲜榨橙汁"));
		assertEquals("2", app.text(R.id.order_confirm_quantity));
		assertEquals("25.00", app.text(R.id.order_confirm_amount));
	}

	@Test
	public void aQuantityBarAtItsLowestEndIsOneUnitOnTheDetailAndInTheCart() {
		openCart();
		app.clickText("去逛逛");
		app.waitFor(ProductListAty.class);
		app.tapRow(R.id.product_list, 3);
		app.waitFor(ProductDetailAty.class);
		SeekBar bar = (SeekBar) app.view(R.id.product_dt_quantity_bar);
		bar.setProgress(30);
		// Row 3 is a 12.00 product; progress 30 gives 6 units, that is, 72.00.
		assertEquals("72.00", app.text(R.id.product_dt_amount));
		bar.setProgress(0);
		// Progress 0 would be zero units, but the quantity is held at 1, both here and on the
		// confirm screen.
		assertEquals("1", app.text(R.id.product_dt_quantity));
		assertEquals("12.00", app.text(R.id.product_dt_amount));
		app.clickText("立即购买");
		app.waitFor(OrderConfirmAty.class);
		assertEquals("1", app.text(R.id.order_confirm_quantity));
		assertEquals("12.00", app.text(R.id.order_confirm_amount));

		// The backend cart gets 5 coffees at 22.00 each, so the totals start at 5 and 110.00.
		rpc("addCart", map("item", map("productID", "3006", "quantity", 5)));
		openCart();
		check("手冲咖啡");
		assertTotals("5", "110.00");
		app.click(R.id.cart_list_edit);
		((SeekBar) row(R.id.cart_list_elist, "手冲咖啡").findViewById(R.id.cart_item_count_bar)).setProgress(0);
		// In edit mode the row's bar also holds at one unit. Saving writes quantity 1 back to the
		// backend.
		assertEquals("1", AppDriver.text(row(R.id.cart_list_elist, "手冲咖啡"), R.id.cart_item_count_txt));
		assertTotals("1", "22.00");
		app.click(R.id.cart_list_save);
		assertEquals(1.0, item(cart(), 0, 0).get("quantity"));
	}

	@Test
	public void cartSelectionTotalsAndCheckout() {
		fillCart();
		openCart();
		assertTrue(app.describe().contains("鲜果时光"));
		check("鲜榨橙汁");
		// fillCart puts 2 juices at 12.50 (25.00) and one noodle dish at 18.00 in the cart.
		// Checking both gives 3 items and 43.00.
		assertTotals("2", "25.00");
		check("牛肉拉面");
		assertTotals("3", "43.00");
		((CheckBox) app.view(R.id.cart_list_cbox)).setChecked(true);
		// Select-all adds the fruit platter at 28.00, giving 4 items and 71.00. Clearing it drops
		// every tick and both totals to zero.
		assertTotals("4", "71.00");
		((CheckBox) app.view(R.id.cart_list_cbox)).setChecked(false);
		assertTotals("0", "0.00");

		check("鲜榨橙汁");
		check("牛肉拉面");
		app.click(R.id.cart_list_js);
		app.waitFor(OrderConfirmAty.class);
		String shown = app.describe();
		// Only the ticked items reach checkout; the unticked platter must not appear on the
		// confirm screen.
		assertTrue(shown, shown.contains("鲜榨橙汁") && shown.contains("牛肉拉面") && !shown.contains("果切拼盘"));
		assertEquals("3", app.text(R.id.order_confirm_quantity));
		assertEquals("43.00", app.text(R.id.order_confirm_amount));
		// made again, as when the device turns, the screen still shows the order
		app.recreate();
		assertEquals("43.00", app.text(R.id.order_confirm_amount));
		assertTrue(app.describe().contains("牛肉拉面"));
	}

	@Test
	public void anItemOfOverAHundredThousandYuanKeepsItsPriceInTheCart() {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> products = (List<Map<String, Object>>) app.backend.store.seed.get("products");
		Map<String, Object> piano = new HashMap<>(products.get(0));
		piano.put("productID", "3901");
		piano.put("productName", "三角钢琴");
		// The price is 12800000 hundredths, which shows as 128000.00. Any display path that
		// overflowed or lost precision at this size would fail this test.
		piano.put("productPrice", 12800000);
		products.add(piano);
		rpc("addCart", map("item", map("productID", "3901", "quantity", 1)));
		openCart();
		assertEquals("128000.00", AppDriver.text(row(R.id.cart_list_elist, "三角钢琴"), R.id.cart_item_price));
		check("三角钢琴");
		assertTotals("1", "128000.00");
	}

	@Test
	public void rowsBoundAgainOrReusedKeepTheirOwnMerchantsShippingAndMessage() {
		// Gives the member an address, so checkout below does not stop to ask for one.
		rpc("addDeliveryAddress", address("张三", "13912345678", "浙江省杭州市西湖区", "文三路1号", "310012"));
		fillCart();
		openCart();
		// binding a row changes no data, so the lists are not laid out again and again
		int[] changes = { 0 };
		DataSetObserver counted = new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		};
		ExpandableListView list = (ExpandableListView) app.view(R.id.cart_list_elist);
		list.getExpandableListAdapter().registerDataSetObserver(counted);
		// Binds group 0 of the cart list with no view to reuse. The observer must stay at zero,
		// both through this and through the ticks that follow.
		list.getExpandableListAdapter().getGroupView(0, true, null, list);
		check("鲜榨橙汁");
		check("果切拼盘");
		check("牛肉拉面");
		app.click(R.id.cart_list_js);
		// The same observer then watches the confirm screen's adapter, so the zero check covers
		// binding in both lists.
		list = (ExpandableListView) app.waitFor(OrderConfirmAty.class).findViewById(R.id.order_confirm_elist);
		ExpandableListAdapter orders = list.getExpandableListAdapter();
		orders.registerDataSetObserver(counted);
		orders.getGroupView(0, true, null, list);
		assertEquals(0, changes[0]);

		// a row made for a merchant's first item, reused for its last, shows the shipping and message
		View row = orders.getChildView(0, 1, true, orders.getChildView(0, 0, false, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_dt_child_layout).getVisibility());
		// reused for the other merchant's last item, what is typed there is that merchant's message
		row = orders.getChildView(1, 0, true, row, list);
		EditText msg = (EditText) row.findViewById(R.id.order_dt_child_msg);
		msg.setText("Crème");
		// Binding the same row again must keep the typed text and leave the field editable.
		orders.getChildView(1, 0, true, row, list);
		assertEquals("Crème", msg.getText().toString());
		assertTrue(msg.isEnabled());
		app.click(R.id.order_confirm_pay);
		app.waitFor(PayMethodAty.class);
		List<?> sent = (List<?>) member.orders.get(0).get("merchantOrders");
		// The submitted order has one entry per merchant. The message must land only in the second
		// merchant's entry.
		assertNotEquals("Crème", ((Map<?, ?>) sent.get(0)).get("message"));
		assertEquals("Crème", ((Map<?, ?>) sent.get(1)).get("message"));
	}

	@Test
	public void cartEditDeletesTheSelectedChangesQuantityAndSaves() {
		fillCart();
		openCart();
		app.click(R.id.cart_list_edit);
		assertEquals(View.VISIBLE, app.view(R.id.cart_list_batch_del).getVisibility());
		assertEquals(View.GONE, app.view(R.id.cart_list_js).getVisibility());
		app.click(R.id.cart_list_batch_del);
		// Batch delete with nothing ticked shows a toast and deletes nothing.
		assertEquals("请选择要删除的商品", app.toast());

		check("鲜榨橙汁");
		check("果切拼盘");
		app.click(R.id.cart_list_batch_del);
		String shown = app.describe();
		// Deleting both of the fruit merchant's items removes its whole group. The remaining
		// noodle row must not inherit a tick.
		assertTrue(shown, !shown.contains("鲜果时光") && shown.contains("牛肉拉面"));
		assertFalse(((CheckBox) row(R.id.cart_list_elist, "牛肉拉面").findViewById(R.id.cart_item_cbox)).isChecked());
		((SeekBar) row(R.id.cart_list_elist, "牛肉拉面").findViewById(R.id.cart_item_count_bar)).setProgress(20);
		// Progress 20 on the noodle bar gives 4 units. Saving leaves the backend with one merchant
		// holding 4.0 of product 3003.
		app.click(R.id.cart_list_save);
		List<Map<String, Object>> cart = cart();
		assertEquals(1, cart.size());
		assertEquals("3003", item(cart, 0, 0).get("productID"));
		assertEquals(4.0, item(cart, 0, 0).get("quantity"));
		assertEquals(View.VISIBLE, app.view(R.id.cart_list_js).getVisibility());

		// deleting the last item empties the cart
		app.click(R.id.cart_list_edit);
		// The row's own delete button asks for confirmation through the shared dialog before the
		// item is removed.
		row(R.id.cart_list_elist, "牛肉拉面").findViewById(R.id.cart_item_del).performClick();
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		assertEquals(View.VISIBLE, app.view(R.id.cart_list_empty).getVisibility());
		app.click(R.id.cart_list_save);
		// After saving an empty cart, cart() sees the "5100" reply and returns null.
		assertNull(cart());
	}

	@Test
	public void cartReloadsWithEveryMerchantOpenAfterAProductIsAdded() {
		fillCart();
		openCart();
		app.clickText("逛逛");
		// Row 4 of the product list is a third merchant's product, the notebook set, added with
		// the default quantity.
		app.tapRow(R.id.product_list, 4);
		app.waitFor(ProductDetailAty.class);
		app.click(R.id.product_dt_addcar_btn);
		app.click(R.id.titlebar_back_img);
		app.click(R.id.titlebar_back_img);
		ExpandableListView list = (ExpandableListView) app.waitFor(CartListAty.class).findViewById(R.id.cart_list_elist);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		// On return, the cart shows three merchant groups, and every one of them must be expanded.
		for (int g = 0; g < 3; g++)
			assertTrue(list.isGroupExpanded(g));
		String shown = app.describe();
		assertTrue(shown, shown.contains("鲜榨橙汁") && shown.contains("果切拼盘") && shown.contains("笔记本套装"));
	}

	@Test
	public void afterADeletionTicksTotalsAndCheckoutAgree() {
		rpc("addDeliveryAddress", address("张三", "13912345678", "浙江省杭州市西湖区", "文三路1号", "310012"));
		fillCart();
		openCart();
		// Ticks juice and noodles, then deletes the ticked juice row while in edit mode.
		check("鲜榨橙汁");
		check("牛肉拉面");
		app.click(R.id.cart_list_edit);
		row(R.id.cart_list_elist, "鲜榨橙汁").findViewById(R.id.cart_item_del).performClick();
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		// After the deletion no ticks remain, so the totals read zero and batch delete again finds
		// nothing selected.
		assertFalse(((CheckBox) row(R.id.cart_list_elist, "牛肉拉面").findViewById(R.id.cart_item_cbox)).isChecked());
		assertTotals("0", "0.00");
		app.click(R.id.cart_list_batch_del);
		assertEquals("请选择要删除的商品", app.toast());
		((SeekBar) row(R.id.cart_list_elist, "牛肉拉面").findViewById(R.id.cart_item_count_bar)).setProgress(15);
		// Progress 15 gives 3 noodle dishes. Saving leaves the edit mode.
		app.click(R.id.cart_list_save);

		check("果切拼盘");
		check("牛肉拉面");
		// Totals: platter 28.00 plus 3 × 18.00 gives 82.00 across 4 units.
		assertTotals("4", "82.00");
		// Toggling select-all on, off, on must end with both rows ticked and the same totals as
		// ticking them by hand.
		for (boolean all : new boolean[] { true, false, true })
			((CheckBox) app.view(R.id.cart_list_cbox)).setChecked(all);
		assertTotals("4", "82.00");
		app.click(R.id.cart_list_js);
		app.waitFor(OrderConfirmAty.class);
		app.click(R.id.order_confirm_pay);
		app.waitFor(PayMethodAty.class);
		// The submitted order's amount is in hundredths, 8200 for 82.00, and its quantity counts
		// the units, 4.
		assertEquals(8200L, member.orders.get(0).get("amount"));
		assertEquals(4, member.orders.get(0).get("quantity"));
	}

	@Test
	public void theBuyersMessageCanBeTypedAndReachesTheOrder() {
		rpc("addDeliveryAddress", address("张三", "13912345678", "浙江省杭州市西湖区", "文三路1号", "310012"));
		// Buys product 0, the 12.50 juice, directly from its detail.
		buyNow(0);
		app.waitFor(OrderConfirmAty.class);
		EditText msg = (EditText) app.view(R.id.order_dt_child_msg);
		assertTrue(msg.isEnabled());
		msg.append("请");
		// the screen lays the list out again while the buyer types
		app.rows(R.id.order_confirm_elist);
		msg = (EditText) app.view(R.id.order_dt_child_msg);
		assertTrue(msg.isEnabled());
		msg.append("尽快发货");
		app.settle();
		app.click(R.id.order_confirm_pay);
		app.waitFor(PayMethodAty.class);
		Map<?, ?> sent = (Map<?, ?>) ((List<?>) member.orders.get(0).get("merchantOrders")).get(0);
		// Both pieces of typing must join into the one message sent with the merchant's order.
		assertEquals("请尽快发货", sent.get("message"));
	}

	@Test
	public void orderConfirmationWithDefaultAddressChangedAddressAndSubmit() {
		rpc("addDeliveryAddress", address("张三", "13912345678", "浙江省杭州市西湖区", "文三路1号", "310012"));
		rpc("addDeliveryAddress", address("李四", "13987654321", "江苏省南京市鼓楼区", "中山路2号", "210008"));
		buyNow(0);
		app.waitFor(OrderConfirmAty.class);
		// With an address on file, the add-address panel is hidden and the first address added
		// fills the default fields.
		assertEquals(View.GONE, app.view(R.id.order_confirm_add_adr_rlo).getVisibility());
		assertEquals("张三", app.text(R.id.order_confirm_fullName));
		assertEquals("浙江省杭州市西湖区", app.text(R.id.order_confirm_district));

		app.click(R.id.order_confirm_def_adr_rlo);
		app.waitFor(AddressListAty.class);
		// Taps the row layout of the second address. Picking it returns to the confirm screen with
		// that address shown.
		tapIn(R.id.pay_adr_list, 1, R.id.pay_adr_layout);
		app.waitFor(OrderConfirmAty.class);
		assertEquals("李四", app.text(R.id.order_confirm_fullName));
		assertEquals("13987654321", app.text(R.id.order_confirm_phone));
		assertEquals("江苏省南京市鼓楼区", app.text(R.id.order_confirm_district));
		assertEquals("中山路2号", app.text(R.id.order_confirm_address));

		app.click(R.id.order_confirm_pay);
		PayMethodAty pay = app.waitFor(PayMethodAty.class);
		Map<String, Object> order = member.orders.get(0);
		// PayMethodAty receives the stored orderNo as "ID", the amount as text with two decimals,
		// and the product name as the description.
		assertEquals(order.get("orderNo"), pay.getIntent().getStringExtra("ID"));
		assertEquals("12.50", pay.getIntent().getStringExtra("amount"));
		assertEquals("鲜榨橙汁", pay.getIntent().getStringExtra("orderDesc"));
		assertEquals("00", order.get("orderType"));
		assertEquals(1250L, order.get("amount"));
		Map<?, ?> to = (Map<?, ?>) order.get("address");
		assertEquals("李四", to.get("receiver"));
		assertEquals("江苏省南京市鼓楼区", to.get("district"));
		assertEquals("中山路2号", to.get("address"));
	}

	@Test
	public void orderConfirmationWithoutAddressAddsOne() {
		buyNow(2);
		app.waitFor(OrderConfirmAty.class);
		// With no address, the confirm screen first shows a dialog asking for one. After it is
		// dismissed, the add panel is visible.
		assertTrue(app.describe().contains("您还没有收货地址，请添加"));
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		assertEquals(View.VISIBLE, app.view(R.id.order_confirm_add_adr_rlo).getVisibility());
		// Submitting without an address only shows a toast; the member still has no order.
		app.click(R.id.order_confirm_pay);
		assertEquals("请填写送货信息", app.toast());
		assertTrue(member.orders.isEmpty());

		app.click(R.id.order_confirm_add_adr_rlo);
		app.waitFor(AddressAddAty.class);
		// The spinner positions are chosen so that the next assert's district results. fillAddress
		// saves and returns to the confirm screen.
		fillAddress("王五", "13700001111", 19, 3, 3, "科技园8号");
		app.waitFor(OrderConfirmAty.class);
		assertEquals("王五", app.text(R.id.order_confirm_fullName));
		assertEquals("广东省深圳市南山区", app.text(R.id.order_confirm_district));
		app.click(R.id.order_confirm_pay);
		app.waitFor(PayMethodAty.class);
		assertEquals("广东省深圳市南山区", ((Map<?, ?>) member.orders.get(0).get("address")).get("district"));
	}

	@Test
	public void payScreenOpensTheBankLinkOrUnionPayWhichLeavesTheOrderUnpaid() throws Exception {
		// The postcode is empty here, and checkout still goes through to the payment screen.
		rpc("addDeliveryAddress", address("张三", "13912345678", "浙江省杭州市西湖区", "文三路1号", ""));
		buyNow(0);
		app.waitFor(OrderConfirmAty.class);
		app.click(R.id.order_confirm_pay);
		app.waitFor(PayMethodAty.class);
		String orderNo = (String) member.orders.get(0).get("orderNo");

		app.click(R.id.comm_payway_jh_btn);
		BrowserAty browser = app.waitFor(BrowserAty.class);
		String url = browser.getIntent().getStringExtra("url");
		// The expected link carries the order number and the 12.50 amount. It ends in a MAC that
		// is the md5 of every field before it, in this exact order.
		String signed = "MERCHANTID=105000000000001&POSID=100000001&BRANCHID=110000000&ORDERID=" + orderNo
				+ "&PAYMENT=12.50&CURCODE=01&TXCODE=520100&REMARK1=order&REMARK2=assa";
		assertEquals("https://ibsbjstar.ccb.com.cn/app/ccbMain?" + signed + "&MAC=" + md5(signed), url);
		app.click(R.id.titlebar_back_img);
		// Leaving the bank page does not come back to the payment screen; something else is left
		// on top.
		assertFalse(app.top() instanceof PayMethodAty);

		openBills();
		app.tapRow(R.id.order_listview, 0);
		app.waitFor(OrderDetailAty.class);
		app.click(R.id.order_detail_paybtn);
		app.waitFor(PayMethodAty.class);
		// The second pay button hands off to PayActivity and returns to the order detail. The
		// order gains a unionTn, and its status stays "00".
		app.click(R.id.comm_payway_yl_btn);
		app.waitFor(OrderDetailAty.class);
		assertTrue(app.launched.contains(PayActivity.class));
		Map<String, Object> order = member.orders.get(0);
		assertNotNull(order.get("unionTn"));
		assertEquals("00", order.get("orderStatus"));
	}

	@Test
	public void billsPageByTypeAndDetailWithItems() {
		// Eleven stored orders, plus the card order and the one created through rpc, make 13. The
		// first page shows 10, and the footer loads 3 more.
		for (int i = 0; i < 11; i++)
			app.backend.store.newOrder(member, "30", "余额充值" + i, 1000 + i);
		Map<String, Object> card = app.backend.store.newOrder(member, "41", "宝钢卡充值", 50000);
		card.put("cardRechargeBill", map("cardNo", "62001234"));
		// One merchant order with two items and a buyer's message. The amount of 5300 hundredths
		// should show as ￥53.00.
		Map<String, Object> items = map("merchantID", "2001", "message", "少冰",
				"items", List.of(map("productID", "3001", "quantity", 2), map("productID", "3002", "quantity", 1)));
		Map<String, Object> sent = map("orderDesc", "鲜榨橙汁等", "amount", 5300, "quantity", 3,
				"merchantOrders", List.of(items), "address", map("receiver", "张三", "mobile", "13912345678",
						"district", "浙江省杭州市西湖区", "address", "文三路1号"));
		rpc("createOrder", map("order", sent));

		openBills();
		assertEquals(10, app.count(R.id.order_listview));
		app.click(R.id.xlistview_footer_content);
		assertEquals(13, app.count(R.id.order_listview));

		// Row 0 is the newest order, the one created through rpc last.
		app.tapRow(R.id.order_listview, 0);
		app.waitFor(OrderDetailAty.class);
		// The description shows the stored orderDesc followed by the order's quantity.
		assertEquals("鲜榨橙汁等（共计3件商品）", ((MyDetailTextView) app.view(R.id.order_detail_orderDesc_dtv)).getText());
		assertTrue(app.describe().contains("张三 13912345678 浙江省杭州市西湖区文三路1号"));
		assertEquals("￥53.00", app.text(R.id.order_detail_amount));
		app.click(R.id.order_detail_look);
		String shown = app.describe();
		assertTrue(shown, shown.contains("鲜榨橙汁") && shown.contains("果切拼盘") && shown.contains("少冰"));
		app.click(R.id.titlebar_back_img);
		// Back from the item list returns to the detail's scroll view, not to the bill list.
		assertEquals(View.VISIBLE, app.view(R.id.order_detail_scroll).getVisibility());

		// back from the bank's page the detail reloads, its items still there
		app.click(R.id.order_detail_paybtn);
		app.waitFor(PayMethodAty.class);
		app.click(R.id.comm_payway_jh_btn);
		app.waitFor(BrowserAty.class);
		app.click(R.id.titlebar_back_img);
		app.waitFor(OrderDetailAty.class);
		app.click(R.id.order_detail_look);
		shown = app.describe();
		assertTrue(shown, shown.contains("鲜榨橙汁") && shown.contains("果切拼盘"));
		app.click(R.id.titlebar_back_img);

		// by type, as the Baosteel card's records open it
		app.click(R.id.titlebar_back_img);
		app.click(R.id.titlebar_back_img);
		MainAty main = app.waitFor(MainAty.class);
		// Opened with an orderType filter, the list shows only the card order among all the
		// member's orders.
		main.startActivity(new Intent(main, OrderListAty.class).putExtra("orderType", "40,41").putExtra("title", "充值记录"));
		app.waitFor(OrderListAty.class);
		assertEquals(1, app.count(R.id.order_listview));
		assertTrue(app.describe().contains("宝钢卡充值"));
	}

	@Test
	public void payingFromTheDetailFollowsTheOrderType() {
		// Five orders are created in this order: card, sunbi, cash, union, and a paid one. The
		// list shows the newest first, so rows 0 to 4 run paid, union, cash, sunbi, card.
		Map<String, Object> card = app.backend.store.newOrder(member, "41", "宝钢卡充值", 50000);
		card.put("cardRechargeBill", map("cardNo", "62001234"));
		Map<String, Object> sunbi = app.backend.store.newOrder(member, "50", "商币充值", 3000);
		sunbi.put("merchantName", "鲜果时光");
		Map<String, Object> cash = app.backend.store.newOrder(member, "30", "余额充值", 2000);
		Map<String, Object> union = app.backend.store.newOrder(member, "30", "余额充值", 1000);
		union.put("unionTn", "201801010000001234567");
		// store.paid marks the last order as paid by "cash" and gives the method text the detail
		// shows.
		app.backend.store.paid(app.backend.store.newOrder(member, "30", "余额充值", 500), "cash", "余额");

		openBills();
		// a paid order shows its state, nothing to pay
		app.tapRow(R.id.order_listview, 0);
		assertEquals("已付款", app.text(R.id.order_detail_status));
		assertEquals("余额", ((MyDetailTextView) app.view(R.id.order_detail_paymethod_dtv)).getText());
		assertEquals(View.VISIBLE, app.view(R.id.order_detail_paymethod_dtv).getVisibility());
		assertEquals(View.GONE, app.view(R.id.order_detail_paybtn).getVisibility());
		app.click(R.id.titlebar_back_img);

		// the detail pays a UnionPay order straight through UnionPay; unpaid, it stays payable
		app.tapRow(R.id.order_listview, 1);
		app.waitFor(OrderDetailAty.class);
		app.click(R.id.order_detail_paybtn);
		app.waitFor(OrderDetailAty.class);
		// The order with a unionTn skips the payment-method screen: PayActivity is launched
		// straight away. Afterwards the pay button stays visible.
		assertEquals(PayActivity.class, app.launched.get(app.launched.size() - 1));
		assertEquals(View.VISIBLE, app.view(R.id.order_detail_paybtn).getVisibility());
		app.click(R.id.titlebar_back_img);

		app.tapRow(R.id.order_listview, 2);
		app.waitFor(OrderDetailAty.class);
		app.click(R.id.order_detail_paybtn);
		PayMethodAty pay = app.waitFor(PayMethodAty.class);
		assertEquals(cash.get("orderNo"), pay.getIntent().getStringExtra("ID"));
		// 2000 hundredths reaches PayMethodAty as "20.00".
		assertEquals("20.00", pay.getIntent().getStringExtra("amount"));
		app.click(R.id.titlebar_back_img);
		app.click(R.id.titlebar_back_img);

		app.tapRow(R.id.order_listview, 3);
		app.waitFor(OrderDetailAty.class);
		app.click(R.id.order_detail_paybtn);
		// The sunbi order opens SbPwdAty instead. It receives the order's number, its ID, the raw
		// amount "3000" unformatted, and the merchant name set above.
		SbPwdAty sb = app.waitFor(SbPwdAty.class);
		assertEquals(sunbi.get("orderNo"), sb.getIntent().getStringExtra("orderNo"));
		assertEquals(sunbi.get("orderID"), sb.getIntent().getStringExtra("orderID"));
		assertEquals("3000", sb.getIntent().getStringExtra("shangBi"));
		assertEquals("鲜果时光", sb.getIntent().getStringExtra("merchant"));
		app.back();
		app.click(R.id.titlebar_back_img);

		// a Baosteel card order: the bank's link, and the detail stays to reload when it comes back
		app.tapRow(R.id.order_listview, 4);
		app.waitFor(OrderDetailAty.class);
		assertTrue(app.describe().contains("62001234"));
		app.click(R.id.order_detail_paybtn);
		BrowserAty browser = app.waitFor(BrowserAty.class);
		// The card order's 50000 hundredths appears as PAYMENT=500.00 in the bank link, with its
		// own REMARK1 value.
		assertTrue(browser.getIntent().getStringExtra("url").contains("&ORDERID=" + card.get("orderNo")
				+ "&PAYMENT=500.00&CURCODE=01&TXCODE=520100&REMARK1=baosteel_recharge&"));
		app.click(R.id.titlebar_back_img);
		app.waitFor(OrderDetailAty.class);
	}

	@Test
	public void addressesAddEditSetDefaultAndDelete() {
		MainAty main = app.home();
		// isFromMy opens the address list on its own, not as a picker for checkout; with no
		// addresses it only toasts.
		main.startActivity(new Intent(main, AddressListAty.class).putExtra("isFromMy", true));
		app.waitFor(AddressListAty.class);
		assertEquals("还没有收货地址，赶紧添加一个吧", app.toast());

		app.click(R.id.titlebar_more_btn);
		app.waitFor(AddressAddAty.class);
		// Each save attempt checks one field at a time, in order: name, phone format (the 7-digit
		// number fails), district, then the detailed address.
		app.click(R.id.titlebar_more_btn);
		assertEquals("请输入收货人姓名！", app.toast());
		app.type(R.id.pay_adr_add_name, "张三");
		app.type(R.id.pay_adr_add_phone, "1391234");
		app.click(R.id.titlebar_more_btn);
		assertEquals("手机号码格式不对！", app.toast());
		app.type(R.id.pay_adr_add_phone, "13912345678");
		app.click(R.id.titlebar_more_btn);
		assertEquals("请输入省市区！", app.toast());
		// fillAddress with an empty detailed address ends on the last check. The form stays open,
		// so the address is typed and saved again.
		fillAddress("张三", "13912345678", 11, 1, 3, "");
		assertEquals("请输入详细地址！", app.toast());
		app.type(R.id.pay_adr_add_adr, "文三路1号");
		app.click(R.id.titlebar_more_btn);
		app.waitFor(AddressListAty.class);
		assertEquals(1, app.count(R.id.pay_adr_list));

		app.click(R.id.titlebar_more_btn);
		app.waitFor(AddressAddAty.class);
		fillAddress("李四", "13987654321", 23, 1, 4, "武侯祠大街2号");
		app.waitFor(AddressListAty.class);
		assertEquals(2, app.count(R.id.pay_adr_list));
		assertEquals("四川省成都市武侯区", addresses().get(1).get("district"));
		assertTrue(app.describe().contains("四川省成都市武侯区"));

		// Setting the second address as default moves the "YES" flag to it and sets the first one
		// to "NO".
		tapIn(R.id.pay_adr_list, 1, R.id.adr_item_set_default);
		assertEquals("NO", addresses().get(0).get("isDefault"));
		assertEquals("YES", addresses().get(1).get("isDefault"));

		// Editing row 0 opens the form filled with that address, so changing only the name keeps
		// the rest.
		tapIn(R.id.pay_adr_list, 0, R.id.pay_adr_item_edit_txt);
		app.waitFor(AddressAddAty.class);
		assertEquals("浙江省杭州市西湖区", app.text(R.id.pay_adr_add_district));
		app.type(R.id.pay_adr_add_name, "张三丰");
		app.click(R.id.titlebar_more_btn);
		app.waitFor(AddressListAty.class);
		assertTrue(app.describe().contains("张三丰"));

		// Deletes row 1, which holds the default. The one address left then becomes the default.
		tapIn(R.id.pay_adr_list, 1, R.id.pay_adr_item_del_txt);
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		assertEquals(1, app.count(R.id.pay_adr_list));
		assertEquals("张三丰", addresses().get(0).get("receiver"));
		assertEquals("YES", addresses().get(0).get("isDefault"));
	}

	// helpers

	private void openBills() {
		// Home entry 3 leads to the bill list.
		app.openFromHome(3);
		app.waitFor(OrderListAty.class);
	}

	private void openCart() {
		// Home entry 2 leads to the cart. When the cart is empty it shows the "去逛逛" button that
		// buyNow relies on.
		app.openFromHome(2);
		app.waitFor(CartListAty.class);
	}

	/** Opens a product's detail from the empty cart's product list and buys one at once. */
	private void buyNow(int product) {
		// Works only while the cart is empty; the "去逛逛" button is not shown otherwise.
		openCart();
		app.clickText("去逛逛");
		app.waitFor(ProductListAty.class);
		app.tapRow(R.id.product_list, product);
		app.waitFor(ProductDetailAty.class);
		app.clickText("立即购买");
	}

	/** Fills the address form, the region picked on CityAty's spinners, and saves. */
	private void fillAddress(String name, String mobile, int province, int city, int district, String address) {
		// The region comes from three spinners on CityAty. Each one is settled before the next,
		// since each list depends on the choice before it.
		app.type(R.id.pay_adr_add_name, name);
		app.type(R.id.pay_adr_add_phone, mobile);
		app.click(R.id.pay_adr_add_district);
		app.waitFor(CityAty.class);
		select(R.id.comm_city_province, province);
		select(R.id.comm_city_city, city);
		select(R.id.comm_city_district, district);
		app.clickText("确定");
		app.waitFor(AddressAddAty.class);
		app.type(R.id.pay_adr_add_adr, address);
		app.click(R.id.titlebar_more_btn);
	}

	private void select(int spinner, int position) {
		((Spinner) app.view(spinner)).setSelection(position);
		// Lets the selection's listeners run, so the next spinner is filled before it is used.
		app.settle();
	}

	private void search(int edit, String keyword) {
		// Typing replaces the field's text; the search then runs from the button labelled "搜索".
		app.type(edit, keyword);
		app.clickText("搜索");
	}

	/** Three items of two merchants in the member's cart. */
	private void fillCart() {
		// Products 3001 and 3002 belong to one merchant and 3003 to another. Quantities 2, 1 and 1
		// give the totals the cart tests expect.
		rpc("addCart", map("item", map("productID", "3001", "quantity", 2)));
		rpc("addCart", map("item", map("productID", "3002", "quantity", 1)));
		rpc("addCart", map("item", map("productID", "3003", "quantity", 1)));
	}

	private void check(String product) {
		// Clicks the row's checkbox rather than calling setChecked, so the same click path as a
		// user's tap recalculates the totals.
		row(R.id.cart_list_elist, product).findViewById(R.id.cart_item_cbox).performClick();
		app.settle();
	}

	private void assertTotals(String count, String amount) {
		// The count is the sum of the ticked units, not of the rows: two juices count as 2.
		assertEquals(count, app.text(R.id.cart_list_count));
		assertEquals(amount, app.text(R.id.cart_list_amount));
	}

	/** Taps a view of a shown row of a list. */
	private void tapIn(int list, int row, int id) {
		((ViewGroup) app.view(list)).getChildAt(row).findViewById(id).performClick();
		// Row is an index among the list's child views, so it only reaches rows that are laid out.
		app.settle();
	}

	/** The shown row of a list that holds this text. */
	private View row(int list, String text) {
		ViewGroup lv = (ViewGroup) app.view(list);
		// Looks only at child views that are laid out. A row scrolled out of view fails the test
		// with a dump of the screen.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (AppDriver.find(lv.getChildAt(i), text) != null)
				return lv.getChildAt(i);
		fail("no row " + text + " on " + app.describe());
		return null;
	}

	private JSONObject rpc(String method, Map<String, Object> params) {
		JSONObject result = app.call(method, params);
		// Any errorCode other than "0000" fails the test, with the whole reply as the message.
		assertEquals(result.toString(), "0000", result.get("errorCode"));
		return result;
	}

	/** The backend's cart of the member by merchant, null when empty. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> cart() {
		JSONObject result = app.call("getCart", new HashMap<>());
		// A "5100" reply is taken as an empty cart. Any other reply must carry cart.merchantCarts,
		// whose numbers Gson reads as Double.
		return "5100".equals(result.get("errorCode")) ? null
				: new Gson().fromJson(result.getJSONObject("cart").getJSONArray("merchantCarts").toString(), List.class);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(List<Map<String, Object>> cart, int g, int i) {
		// Returns item i of merchant group g; the cast fails if the groups are not shaped as Gson
		// produced them.
		return ((List<Map<String, Object>>) cart.get(g).get("items")).get(i);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> addresses() {
		// Goes through rpc, so a failing reply stops the test before the addresses are parsed.
		return new Gson().fromJson(rpc("getDeliveryAddresses", new HashMap<>()).getJSONArray("addresses").toString(), List.class);
	}

	private static Map<String, Object> address(String receiver, String mobile, String district, String address, String postcode) {
		// Builds the map an addDeliveryAddress call expects, with these five keys.
		return map("receiver", receiver, "mobile", mobile, "district", district, "address", address, "postcode", postcode);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		// Reads the arguments as key, value pairs. Keys must be Strings, and a repeated key keeps
		// its last value; for example, map("a", 1, "a", 2) holds a = 2.
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String md5(String s) throws Exception {
		// The digest is read as a positive number, and %032x adds back the leading zeros
		// BigInteger drops. A digest starting with byte 0x0a still prints as "0a…".
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}
