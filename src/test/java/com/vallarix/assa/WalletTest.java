/*
 * Exercises the wallet screens: the my page with cash and points, withdrawals to a bank card or
 * Alipay, card recharges found by ID number and name, member-card recharge, and paying a bill with
 * the payment password. Helpers chain from home() through myPage() to the card screens, so each
 * test starts by logging in. Amounts live in fen on the backend's Store.Member and show in yuan
 * with two decimals, so 12345 appears as 123.45. Tests change the member and the seed directly,
 * then check the screens and the orders the backend recorded.
 */
package com.vallarix.assa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.PayMethodAty;
import com.vallarix.assa.activity.RechargeAty;
import com.vallarix.assa.activity.ShareAty;
import com.vallarix.assa.activity.address.AddressListAty;
import com.vallarix.assa.activity.balance.SbPwdAty;
import com.vallarix.assa.activity.card.CardDetailAty;
import com.vallarix.assa.activity.card.CardListAty;
import com.vallarix.assa.activity.my.BaosteelCardAty;
import com.vallarix.assa.activity.my.BaosteelInfoValidAty;
import com.vallarix.assa.activity.my.BaosteelRechargeAty;
import com.vallarix.assa.activity.my.MyCashAty;
import com.vallarix.assa.activity.my.MyMainAty;
import com.vallarix.assa.activity.my.WithDrawAty;
import com.vallarix.assa.activity.my.WithDrawResultAty;
import com.vallarix.assa.activity.order.OrderDetailAty;
import com.vallarix.assa.activity.order.OrderListAty;
import com.vallarix.assa.business.BaosteelCardManager;
import com.vallarix.assa.task.GetConfigsTask;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.ShareUtil;
import com.vallarix.assa.widget.NavButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.BackendRunner;
import backend.Store;

@RunWith(BackendRunner.class)
public class WalletTest {

	/**
	 * JUnit makes one instance per test, so no driver or login carries over.
	 */
	private final AppDriver app = new AppDriver();
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The member's record in the backend store, set by home(); tests write its cash, points and
	 * payment password and read its orders, newest at index 0.
	 */
	private Store.Member member;

	/** A logged-in member holding this cash (fen), on the home screen. */
	private void home(long cash) {
		member = app.login("13800138000");
		// Set after login but before home(), so the first screens already load this balance.
		member.cash = cash;
		app.home();
	}

	/** The home grid's "my" entry (position 9). */
	private void myPage() {
		app.openFromHome(9);
		app.waitFor(MyMainAty.class);
	}

	/** My page's Baosteel card entry. */
	private void baosteelCard() {
		myPage();
		app.click(R.id.my_baosteel_card_navbtn);
		app.waitFor(BaosteelCardAty.class);
	}

	/** From the Baosteel card to the recharge screen's look-up of the member's own card. */
	private void lookUpOwnCard() {
		app.click(R.id.my_baosteel_recharge_navbtn);
		app.waitFor(BaosteelRechargeAty.class);
		app.click(R.id.my_baosteel_recharge_self);
		app.waitFor(BaosteelInfoValidAty.class);
	}

	/** The backend's config changes; the app fetches the configs again as it does when it starts. */
	@SuppressWarnings("unchecked")
	private void config(String key, String value) {
		// Waits for a startup config to be stored first, so the fetch made at start has finished
		// and cannot store older values after this one.
		app.waitUntil(() -> SharePreferenceUtil.getString(ctx, "version_android", true) != null, "configs");
		((Map<String, Object>) app.backend.store.seed.get("configs")).put(key, value);
		new GetConfigsTask(ctx).execute();
		// Polls the stored value under the config's own key, so this helper only suits configs the
		// app keeps under their own names.
		app.waitUntil(() -> value.equals(SharePreferenceUtil.getString(ctx, key, true)), key);
	}

	private String info(int navButton) {
		return ((NavButton) app.view(navButton)).getInfoText();
	}

	private NetworkInfo network;

	/** The device's network goes away, or comes back. */
	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Remembered so that network(true) restores the same info; network(true) without an
		// earlier network(false) sets null and leaves the device offline.
		if (!on)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** My page's cash screen, showing this balance. */
	private void cashScreen(long cash, String shown) {
		home(cash);
		myPage();
		app.click(R.id.my_cash_navbtn);
		app.waitFor(MyCashAty.class);
		waitText(R.id.my_cash_tv, shown);
	}

	/** The withdrawal screen switched to a bank card, once its banks are there: the bank spinner. */
	private Spinner bankMode() {
		app.click(R.id.withdraw_bank_rbtn);
		Spinner bank = (Spinner) app.view(R.id.withdraw_bank_sn);
		// Returns only once the spinner holds six entries, so callers can pick a bank by index.
		app.waitUntil(() -> bank.getCount() == 6, "banks");
		return bank;
	}

	/** A bank-card withdrawal of this amount to 王五's card. */
	private void typeBankCard(String money) {
		app.type(R.id.withdraw_money_et, money);
		app.type(R.id.withdraw_card_et, "6217000010001234567");
		app.type(R.id.withdraw_name_et, "王五");
		app.type(R.id.withdraw_idcardno_et, "440304198506152344");
	}

	private void waitText(int id, String text) {
		app.waitUntil(() -> text.equals(app.text(id)), text);
	}

	private PopupWindow popup() {
		// Robolectric's most recent popup, so this must be read right after the wanted popup
		// opens.
		return shadowOf((Application) ctx).getLatestPopupWindow();
	}

	private static String month(int from) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries into the year, so month(1) in the twelfth month gives the first
		// month of the next year.
		c.add(Calendar.MONTH, from);
		return new SimpleDateFormat("yyyyMM").format(c.getTime());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> bill(Map<String, Object> order) {
		return (Map<String, Object>) order.get("cardRechargeBill");
	}

	@Test
	public void myPageShowsCashAndPointsRefreshesAndOpensItsEntries() {
		home(12345);
		// Set before the page opens, so its first read already sees 88.
		member.points = 88;
		myPage();
		app.waitUntil(() -> "123.45元".equals(info(R.id.my_cash_navbtn)), "cash");
		assertEquals("88", info(R.id.my_points_navbtn));

		member.cash = 20000;
		member.points = 90;
		// Refreshing re-reads the member, so 20000 fen shows as 200.00元 without leaving the page.
		app.clickText("刷新");
		app.waitUntil(() -> "200.00元".equals(info(R.id.my_cash_navbtn)), "refreshed cash");
		assertEquals("90", info(R.id.my_points_navbtn));

		app.click(R.id.my_cash_navbtn);
		app.waitFor(MyCashAty.class);
		waitText(R.id.my_cash_tv, "￥200.00");
		// Changed while the cash screen is on top; the test expects the my page to reload on
		// return and show 150.00元.
		member.cash = 15000;
		app.back();
		app.waitFor(MyMainAty.class);
		app.waitUntil(() -> "150.00元".equals(info(R.id.my_cash_navbtn)), "cash after the cash screen");

		app.click(R.id.my_address_navbtn);
		assertTrue(app.waitFor(AddressListAty.class).getIntent().getBooleanExtra("isFromMy", false));
		app.back();
		app.waitFor(MyMainAty.class);

		app.click(R.id.my_baosteel_card_navbtn);
		app.waitFor(BaosteelCardAty.class);
	}

	@Test
	public void myPageHidesAddressesWhenTheConfigSaysNo() {
		home(0);
		config("my_show_address", "NO");
		myPage();
		assertEquals(View.GONE, app.view(R.id.my_address_navbtn).getVisibility());
	}

	@Test
	public void theCashScreenRefreshedBackOnlineShowsTheBalance() {
		home(12345);
		myPage();
		// Offline before the cash screen opens, so its first load fails and the no-network view
		// shows; its retry button reloads once the network is back.
		network(false);
		app.click(R.id.my_cash_navbtn);
		app.waitFor(MyCashAty.class);
		assertEquals(View.VISIBLE, app.view(R.id.comm_no_network).getVisibility());
		network(true);
		app.click(R.id.comm_no_network_btn);
		waitText(R.id.my_cash_tv, "￥123.45");
		assertEquals(View.GONE, app.view(R.id.comm_no_network).getVisibility());
	}

	@Test
	public void cashIsWithdrawnToABankCardOrAlipayAndTheStatementListsIt() {
		cashScreen(50000, "￥500.00");

		app.click(R.id.withdraw_sm_btn);
		app.waitFor(WithDrawAty.class);
		Spinner bank = bankMode();
		Spinner city = (Spinner) app.view(R.id.withdraw_city_sn);
		app.waitUntil(() -> city.getCount() == 22, "cities");
		bank.setSelection(4);
		// 120.5 yuan is 12050 fen: the result shows ￥120.50 and the balance drops from 50000 to
		// 37950.
		typeBankCard("120.5");
		app.click(R.id.withdraw_sm_btn);
		app.waitFor(WithDrawResultAty.class);
		assertEquals("中国建设银行", app.text(R.id.withdraw_rs_bname_tv));
		assertEquals("6217000010001234567", app.text(R.id.withdraw_rs_bno_tv));
		assertEquals("￥120.50", app.text(R.id.withdraw_rs_money_tv));
		assertEquals(50000 - 12050, member.cash);
		Map<String, Object> sent = member.orders.get(0);
		// Withdrawals are type 30 orders; amount is a Long in fen, and province and city come from
		// the spinners' default choices.
		assertEquals("30", sent.get("orderType"));
		assertEquals(12050L, sent.get("amount"));
		assertEquals("广东", sent.get("province"));
		assertEquals("湛江", sent.get("city"));
		assertEquals("王五", sent.get("fullName"));

		app.click(R.id.withdraw_rs_back_btn);
		app.waitFor(MyCashAty.class);
		// The cash screen re-reads the balance: 37950 fen shows as ￥379.50.
		waitText(R.id.my_cash_tv, "￥379.50");

		app.click(R.id.withdraw_sm_btn);
		app.waitFor(WithDrawAty.class);
		// The reopened screen takes the Alipay fields without switching mode; 79.5 yuan takes
		// 37950 down to 30000 fen.
		app.type(R.id.withdraw_alipay_amount, "79.5");
		app.type(R.id.withdraw_alipay_fullname, "王五");
		app.type(R.id.withdraw_alipay_account, "wangwu@example.com");
		app.click(R.id.withdraw_sm_btn);
		app.waitFor(WithDrawResultAty.class);
		assertEquals("￥79.50", app.text(R.id.withdraw_rs_money_tv));
		assertEquals(30000, member.cash);
		assertEquals("wangwu@example.com", member.orders.get(0).get("alipayAccount"));

		// the statement: the bills of type 30
		app.click(R.id.withdraw_rs_back_btn);
		app.waitFor(MyCashAty.class);
		app.click(R.id.titlebar_more_btn);
		app.waitFor(OrderListAty.class);
		assertEquals("提现账单", app.text(R.id.titlebar_title_txt));
		// Reached from the cash screen's more button, the statement must list exactly the two
		// withdrawals.
		app.waitUntil(() -> app.count(R.id.order_listview) == 2, "the withdrawals");
		assertTrue(app.describe().contains("提现到支付宝wangwu@example.com"));
	}

	@Test
	public void aCardOfAnyProvinceTakesAWithdrawal() {
		cashScreen(50000, "￥500.00");
		// 北京市 has one city row, 四川省 twenty-one; the second city row of each is chosen
		String[][] cards = { { "1", "2", "北京", "市辖" }, { "23", "22", "四川", "成都" } };
		for (String[] card : cards) {
			app.click(R.id.withdraw_sm_btn);
			app.waitFor(WithDrawAty.class);
			bankMode().setSelection(4);
			Spinner city = (Spinner) app.view(R.id.withdraw_city_sn);
			((Spinner) app.view(R.id.withdraw_province_sn)).setSelection(Integer.parseInt(card[0]));
			app.waitUntil(() -> city.getCount() == Integer.parseInt(card[1]), "cities of " + card[2]);
			city.setSelection(1);
			app.settle();
			typeBankCard("10");
			app.click(R.id.withdraw_sm_btn);
			app.waitFor(WithDrawResultAty.class);
			assertEquals(card[2], member.orders.get(0).get("province"));
			assertEquals(card[3], member.orders.get(0).get("city"));
			app.click(R.id.withdraw_rs_back_btn);
			app.waitFor(MyCashAty.class);
		}
		// Two withdrawals of 10 yuan, 1000 fen each: 50000 − 2000 = 48000.
		assertEquals(48000, member.cash);
	}

	@Test
	public void withdrawalsOverTheBalanceOrWithBadCardIdOrNameAreRefused() throws Exception {
		cashScreen(10000, "￥100.00");
		app.click(R.id.withdraw_sm_btn);
		app.waitFor(WithDrawAty.class);

		// 100.01 is one fen over the 100.00 shown, so the app refuses it before any request.
		app.type(R.id.withdraw_alipay_amount, "100.01");
		app.type(R.id.withdraw_alipay_account, "wangwu@example.com");
		app.click(R.id.withdraw_sm_btn);
		assertEquals("可提现余额不足", app.toast());
		// Within the balance now but with no name typed, so the name check refuses next; the
		// amount is checked before the name.
		app.type(R.id.withdraw_alipay_amount, "50");
		app.click(R.id.withdraw_sm_btn);
		assertEquals("请选输入正确的姓名", app.toast());

		bankMode().setSelection(1);
		app.type(R.id.withdraw_money_et, "50");
		app.type(R.id.withdraw_card_et, "6217-0000");
		app.type(R.id.withdraw_name_et, "王五");
		app.type(R.id.withdraw_idcardno_et, "440304198506152343");
		// The dashed card number is refused while the ID number is still wrong, so the card is
		// checked before the ID.
		app.click(R.id.withdraw_sm_btn);
		assertEquals("请选输入正确借记卡号", app.toast());
		// The ID number differing only in its last character from typeBankCard's is refused.
		app.type(R.id.withdraw_card_et, "6217000010001234567");
		app.click(R.id.withdraw_sm_btn);
		assertEquals("请输入正确的身份证", app.toast());
		assertEquals(10000, member.cash);
		assertTrue(member.orders.isEmpty());

		// the backend checks the balance too: it dropped since the screen opened
		member.cash = 4000;
		app.type(R.id.withdraw_idcardno_et, "440304198506152344");
		// The app's check passes (50 against the 100.00 it showed), but the backend holds 4000 fen
		// and refuses 5000 with a dialog; the screen stays and nothing is deducted.
		app.click(R.id.withdraw_sm_btn);
		app.waitDialog("可提现余额不足");
		assertTrue(app.top() instanceof WithDrawAty);
		assertEquals(4000, member.cash);
	}

	@Test
	public void baosteelCardIsLookedUpByIdAndNameThenRechargedThroughTheBanksLink() {
		home(0);
		baosteelCard();
		lookUpOwnCard();
		// ID number and name must match a card in the seed; the match fills the card number and
		// records it on the member.
		app.type(R.id.my_baosteel_info_valid_idcard_et, "310115198001011238");
		app.type(R.id.my_baosteel_info_valid_name_et, "张三");
		app.click(R.id.my_baosteel_info_valid_submitbtn);
		app.waitFor(BaosteelRechargeAty.class);
		assertEquals("BG20150001", app.text(R.id.my_baosteel_recharge_persionid_et));
		assertEquals("BG20150001", member.baosteelCardNo);

		app.type(R.id.my_baosteel_recharge_money_et, "200");
		((CheckBox) app.view(R.id.my_baosteel_recharge_save_cb)).setChecked(true);
		app.click(R.id.my_baosteel_recharge_submitbtn);
		app.waitDialog("姓名：张三\n金额：200元");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		BrowserAty browser = app.waitFor(BrowserAty.class);
		Map<String, Object> order = member.orders.get(0);
		// Card recharges are type 40: 200 yuan is 20000 fen, and the bill carries the card number.
		assertEquals("40", order.get("orderType"));
		assertEquals(20000L, order.get("amount"));
		assertEquals("BG20150001", bill(order).get("cardNo"));
		String url = browser.getIntent().getStringExtra("url");
		// The pay link carries the backend's order number and the amount back in yuan with two
		// decimals.
		assertTrue(url, url.contains("&ORDERID=" + order.get("orderNo") + "&PAYMENT=200.00&"));
		assertEquals("BG20150001", BaosteelCardManager.getInstance().getCards(ctx).get(0).get("baosteelCardNo"));
	}

	@Test
	public void aBaosteelOrderThatFailsLeavesTheButtonToTryAgain() {
		home(0);
		baosteelCard();
		app.click(R.id.my_baosteel_recharge_navbtn);
		app.waitFor(BaosteelRechargeAty.class);
		app.type(R.id.my_baosteel_recharge_persionid_et, "BG20150001");
		app.type(R.id.my_baosteel_recharge_money_et, "200");
		app.click(R.id.my_baosteel_recharge_submitbtn);
		app.waitDialog("金额：200元");
		// Offline only for the OK click, so the order request fails and no order is made; the
		// submit button must then work again.
		network(false);
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		network(true);
		assertTrue(member.orders.isEmpty());
		assertTrue(app.view(R.id.my_baosteel_recharge_submitbtn).isClickable());
		app.click(R.id.my_baosteel_recharge_submitbtn);
		app.waitDialog("金额：200元");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		app.waitFor(BrowserAty.class);
	}

	@Test
	public void baosteelTicketTakesAMonthAndACardFromTheirPopups() {
		home(0);
		BaosteelCardManager cards = BaosteelCardManager.getInstance();
		cards.putCard(ctx, "BG20150001", "张三");
		cards.putCard(ctx, "BG20150002", "Anna Lee");
		baosteelCard();
		app.click(R.id.my_baosteel_ticket_navbtn);
		app.waitFor(BaosteelRechargeAty.class);
		// The ticket entry opens the recharge screen with its month field at next month.
		waitText(R.id.my_baosteel_recharge_month_et, month(1));

		View monthEt = app.view(R.id.my_baosteel_recharge_month_et);
		monthEt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		PopupWindow months = popup();
		assertTrue(months.isShowing());
		ListView monthList = months.getContentView().findViewById(R.id.widget_pop_list);
		assertEquals(2, monthList.getCount());
		// The popup offers two months; its first row is this month, which replaces next month in
		// the field.
		monthList.performItemClick(monthList.getAdapter().getView(0, null, monthList), 0, 0);
		assertFalse(months.isShowing());
		assertEquals(month(0), app.text(R.id.my_baosteel_recharge_month_et));

		app.clickText("历史卡号");
		PopupWindow history = popup();
		assertTrue(history.isShowing());
		ListView rows = history.getContentView().findViewById(R.id.comm_popup_listview);
		assertEquals(2, rows.getAdapter().getCount());
		ViewGroup second = (ViewGroup) rows.getAdapter().getView(1, null, rows);
		// In a history row, child 1 deletes after a confirm dialog and child 0 picks the number
		// into the field.
		second.getChildAt(1).performClick();
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(1, cards.getCards(ctx).size());
		ViewGroup first = (ViewGroup) rows.getAdapter().getView(0, null, rows);
		first.getChildAt(0).performClick();
		assertFalse(history.isShowing());
		assertEquals("BG20150001", app.text(R.id.my_baosteel_recharge_persionid_et));

		app.clickText("历史卡号");
		assertTrue(history.isShowing());
		app.clickText(history.getContentView(), "清空历史卡号");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		assertFalse(history.isShowing());
		// After clearing, the card list reads as null, not as an empty list.
		assertNull(cards.getCards(ctx));

		app.click(R.id.my_baosteel_recharge_submitbtn);
		// No amount was typed: the ticket form starts at 50.00 yuan and carries the month chosen
		// above.
		app.waitDialog("金额：50.00元\n月份：" + month(0));
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		BrowserAty browser = app.waitFor(BrowserAty.class);
		Map<String, Object> order = member.orders.get(0);
		// Tickets are type 41: 5000 fen, with the chosen month in the bill's yearMonth.
		assertEquals("41", order.get("orderType"));
		assertEquals(5000L, order.get("amount"));
		assertEquals(month(0), bill(order).get("yearMonth"));
		assertTrue(browser.getIntent().getStringExtra("url").contains("&PAYMENT=50.00&"));
	}

	@Test
	public void baosteelRecordsFaqAndShareOpenAndMaintenanceStopsRecharge() {
		home(0);
		config("baosteel_recharge", "NO");
		baosteelCard();
		app.click(R.id.my_baosteel_recharge_navbtn);
		// With the recharge config at NO, the entry only shows a maintenance toast and opens
		// nothing.
		assertEquals("宝钢系统维护中...", app.toast());
		assertFalse(app.launched.contains(BaosteelRechargeAty.class));

		app.click(R.id.my_baosteel_record_navbtn);
		// The records list takes both recharge kinds, types 40 and 41.
		assertEquals("40,41", app.waitFor(OrderListAty.class).getIntent().getStringExtra("orderType"));
		assertEquals("宝钢消费账单", app.text(R.id.titlebar_title_txt));
		app.back();
		app.waitFor(BaosteelCardAty.class);

		app.click(R.id.my_baosteel_qa_navbtn);
		BrowserAty faq = app.waitFor(BrowserAty.class);
		assertEquals(app.backend.url() + "/pages/baosteel_qa.html", faq.getIntent().getStringExtra("url"));
		app.back();
		app.waitFor(BaosteelCardAty.class);

		app.click(R.id.titlebar_more_btn);
		app.waitFor(ShareAty.class);
		ShareUtil share = ShareUtil.getInstance(ctx);
		assertEquals(app.backend.url() + "/pages/baosteel_share.html", share.getUrl());
		assertEquals("宝钢卡在线充值", share.getTitle());
	}

	@Test
	public void baosteelRefusesABadIdAnUnknownHolderAnUnknownCardAndAZeroAmount() {
		home(0);
		baosteelCard();
		lookUpOwnCard();
		// Differs from the accepted ID number only in its last character and is refused locally.
		app.type(R.id.my_baosteel_info_valid_idcard_et, "310115198001011239");
		app.type(R.id.my_baosteel_info_valid_name_et, "张三");
		app.click(R.id.my_baosteel_info_valid_submitbtn);
		assertEquals("请输入正确的身份证号码！", app.toast());
		app.type(R.id.my_baosteel_info_valid_idcard_et, "310115198001011238");
		// A valid ID number with another name is refused by the backend in a dialog, whose OK
		// keeps the look-up screen.
		app.type(R.id.my_baosteel_info_valid_name_et, "李四");
		app.click(R.id.my_baosteel_info_valid_submitbtn);
		app.waitDialog("未找到该姓名和身份证号对应的宝钢卡");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		assertTrue(app.top() instanceof BaosteelInfoValidAty);
		app.type(R.id.my_baosteel_info_valid_name_et, "张三");
		app.click(R.id.my_baosteel_info_valid_submitbtn);
		app.waitFor(BaosteelRechargeAty.class);

		app.type(R.id.my_baosteel_recharge_money_et, "0");
		app.click(R.id.my_baosteel_recharge_submitbtn);
		assertEquals("请输入正确的金额", app.toast());
		app.type(R.id.my_baosteel_recharge_money_et, "100");
		app.type(R.id.my_baosteel_recharge_persionid_et, "BG99999999");
		app.click(R.id.my_baosteel_recharge_submitbtn);
		// An unknown card number comes back as a toast; the member's own number below gets a
		// dialog that leads back to the look-up.
		app.waitUntil(() -> "宝钢卡号无效，请核对卡号".equals(app.toast()), "unknown card");

		// the member's own card is no longer valid: the app offers to look its number up again
		List<?> baosteelCards = (List<?>) app.backend.store.seed.get("baosteelCards");
		baosteelCards.remove(0);
		app.type(R.id.my_baosteel_recharge_persionid_et, "BG20150001");
		app.click(R.id.my_baosteel_recharge_submitbtn);
		app.waitDialog("宝钢卡号无效，请核对卡号");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		app.waitFor(BaosteelInfoValidAty.class);
		assertTrue(member.orders.isEmpty());
	}

	@Test
	public void memberCardRechargeCreatesTheOrderAndOpensThePayScreen() {
		home(0);
		app.openFromHome(1);
		app.waitFor(CardListAty.class);
		app.waitUntil(() -> app.count(R.id.kabao_list) == 2, "the member's cards");
		app.tapRow(R.id.kabao_list, 0);
		app.waitFor(CardDetailAty.class);
		app.clickText("充值");
		app.waitFor(RechargeAty.class);
		assertEquals("绿茵咖啡会员卡", app.text(R.id.comm_recharge_Num));
		// 12.345 has three decimals and is refused: amounts must be whole fen.
		app.type(R.id.comm_recharge_money, "12.345");
		app.click(R.id.comm_recharge_btn);
		assertEquals("请输入正确的金额", app.toast());
		assertTrue(member.orders.isEmpty());

		app.type(R.id.comm_recharge_money, "12.5");
		app.click(R.id.comm_recharge_btn);
		Intent pay = app.waitFor(PayMethodAty.class).getIntent();
		Map<String, Object> order = member.orders.get(0);
		// 12.5 yuan is 1250 fen in a type 50 order for card 101; the pay screen gets the order
		// number and 12.50.
		assertEquals("50", order.get("orderType"));
		assertEquals(1250L, order.get("amount"));
		assertEquals("101", order.get("memberCardID"));
		assertEquals("绿茵咖啡会员卡", order.get("merchantName"));
		assertEquals(order.get("orderNo"), pay.getStringExtra("ID"));
		assertEquals("12.50", pay.getStringExtra("amount"));
		assertEquals("绿茵咖啡会员卡充值", pay.getStringExtra("orderDesc"));
		// Back from the pay screen lands on the card detail, so the recharge screen is no longer
		// beneath it.
		app.click(R.id.titlebar_back_img);
		app.waitFor(CardDetailAty.class);
	}

	@Test
	public void sunbiOrderIsPaidFromItsBillWithTheRightPaymentPasswordOnly() {
		home(3000);
		member.paymentPassword = "135790";
		// The unpaid bill of 1250 fen is made in the store directly, with no screen involved.
		Map<String, Object> order = app.backend.store.newOrder(member, "50", "咖啡小馆会员卡充值", 1250);
		order.put("merchantName", "咖啡小馆会员卡");
		app.openFromHome(3);
		app.waitFor(OrderListAty.class);
		app.waitUntil(() -> app.count(R.id.order_listview) == 1, "the bill");
		app.tapRow(R.id.order_listview, 0);
		app.waitFor(OrderDetailAty.class);
		app.waitUntil(() -> app.view(R.id.order_detail_paybtn).getVisibility() == View.VISIBLE, "the pay button");
		app.click(R.id.order_detail_paybtn);
		app.waitFor(SbPwdAty.class);
		assertEquals("咖啡小馆会员卡", app.text(R.id.sb_pwd_merchant_tv));
		assertEquals("12.50", app.text(R.id.sb_pwd_sb_tv));

		// The six keys alone submit, with no confirm button; one wrong digit brings the error and
		// leaves the order at 00 and the cash at 3000.
		app.keys("135791");
		app.waitDialog("支付密码错误");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		assertEquals("00", order.get("orderStatus"));
		assertEquals(3000, member.cash);

		// The right password pays: the detail shows the bill paid, status becomes 10 and 3000 −
		// 1250 = 1750 fen remain.
		app.keys("135790");
		app.waitFor(OrderDetailAty.class);
		app.waitUntil(() -> "已付款".equals(app.text(R.id.order_detail_status)), "the bill shown paid");
		assertEquals(View.GONE, app.view(R.id.order_detail_paybtn).getVisibility());
		assertEquals("10", order.get("orderStatus"));
		assertEquals(1750, member.cash);
	}
}
