/*
 * Drives the app end to end against the backend runner through the shared app driver, covering
 * quick-pay card management, the agent's coupons and their WeChat sharing, social-security card
 * enabling and queries, and the in-app browser. Each test logs in as its own member number so that
 * backend state from one test does not show in another. Private helpers open screens, pick pop-up
 * menu items, confirm dialogs, pick share targets and simulate WeChat's reply. Every share is
 * checked through the request left in the static WXAPIFactory.lastReq, which is cleared before
 * each test.
 */
package com.vallarix.assa;

import static com.vallarix.assa.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.ShareAty;
import com.vallarix.assa.activity.agent.AgentMainAty;
import com.vallarix.assa.activity.aspay.AspayAddAty;
import com.vallarix.assa.activity.aspay.AspayAty;
import com.vallarix.assa.activity.aspay.AspayModifyAty;
import com.vallarix.assa.activity.coupon.CouponDetailAty;
import com.vallarix.assa.activity.coupon.CouponShareAty;
import com.vallarix.assa.activity.order.OrderListAty;
import com.vallarix.assa.activity.sci.SciEnableAty;
import com.vallarix.assa.activity.sci.SciMainAty;
import com.vallarix.assa.activity.sci.SciQueryAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.StaticVariables;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import backend.BackendRunner;
import backend.Store;

/** Quick-pay bank cards, agent coupons and their sharing, the social-security card and the browser. */
@RunWith(BackendRunner.class)
public class ServicesTest {

	/**
	 * One driver per test instance; it holds the backend, the launched activity history and the
	 * intents sent outside the app that the tests assert on.
	 */
	private final AppDriver app = new AppDriver();
	/**
	 * The application context, used both to start WXEntryActivity and to read the session ID and
	 * the cached share icon.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Both fields are static, so they outlive a test within the same JVM; without this reset a
	 * share or a pending coupon from an earlier test could satisfy or spoil a later assertion.
	 */
	@Before
	public void noShareLeftOver() {
		WXAPIFactory.lastReq = null;
		StaticVariables.shareCoupon = null;
	}

	/**
	 * Row of the given list at that index, as returned by the driver's rows lookup.
	 */
	private View row(int list, int row) {
		return app.rows(list).get(row);
	}

	/** Picks an item of the pop-up menu that is showing. */
	private void menu(String item) {
		// The menu is read from the latest pop-up window the shadow application recorded, so this
		// only works right after the tap that opened it.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) pop.getContentView().findViewById(R.id.widget_pop_list);
		// Every item whose text matches is clicked; if none matches, nothing is clicked and the
		// test fails later on the screen it waits for.
		for (int i = 0; i < items.getCount(); i++)
			if (item.equals(items.getItemAtPosition(i)))
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
		// Settles so the activity or dialog the item starts is in place before the caller waits on
		// it.
		app.settle();
	}

	/**
	 * Waits for the common dialog, then presses its OK button; used wherever an action asks for
	 * confirmation first.
	 */
	private void confirm() {
		app.waitUntil(() -> app.dialog() != null, "dialog");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
	}

	/** Picks a share target on ShareAty: 0 WeChat chat, 1 moments. */
	private SendMessageToWX.Req shareTo(int target) {
		GridView grid = (GridView) app.waitFor(ShareAty.class).findViewById(R.id.comm_share_grid);
		// The item view is built fresh from the adapter with a null convert view, and position and
		// ID are both the target index.
		grid.performItemClick(grid.getAdapter().getView(target, null, grid), target, target);
		app.settle();
		// Returns null if the pick produced no WeChat request.
		return (SendMessageToWX.Req) WXAPIFactory.lastReq;
	}

	/** The agent screen's first coupon, shared: ShareAty opens. */
	private void shareFirstCoupon() {
		// Home entry 7 opens AgentMainAty, as the next wait shows; the list must hold both seeded
		// coupons before row 0 is shared.
		app.openFromHome(7);
		app.waitFor(AgentMainAty.class);
		app.waitUntil(() -> app.count(R.id.agent_list) == 2, "coupons");
		row(R.id.agent_list, 0).findViewById(R.id.agent_item_share).performClick();
	}

	/** The browser that quick pay's title-bar link (its raiders page) opens. */
	private BrowserAty raidersBrowser() {
		app.openFromHome(8);
		app.waitFor(AspayAty.class);
		// The link button only becomes visible once the screen has loaded it, so clicking earlier
		// would do nothing.
		app.waitUntil(() -> app.view(R.id.titlebar_more_btn).getVisibility() == View.VISIBLE, "raiders link");
		app.click(R.id.titlebar_more_btn);
		return app.waitFor(BrowserAty.class);
	}

	/** WeChat returns to the app with a share's result. */
	private void wechatAnswers(int errCode) {
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context rather than from an activity.
		ctx.startActivity(new Intent(ctx, WXEntryActivity.class).putExtra("errCode", errCode)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		app.settle();
	}

	/**
	 * Fills every field of the add form in its on-screen order and submits; an empty string leaves
	 * that field blank.
	 */
	private void fillAspay(String name, String id, String card, String single, String daily, String monthly) {
		app.type(R.id.aspay_add_fullname_edit, name);
		app.type(R.id.aspay_add_idcardno_edit, id);
		app.type(R.id.aspay_add_bankcardno_edit, card);
		app.type(R.id.aspay_add_singlelimit_edit, single);
		app.type(R.id.aspay_add_dailylimit_edit, daily);
		app.type(R.id.aspay_add_monthlylimit_edit, monthly);
		app.click(R.id.aspay_add_btn);
	}

	private String lastPayLog() {
		// Takes the newest entry logged under the pay activity's tag; at least one such entry must
		// exist, or the index is -1.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PayActivity");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void quickPayCardMenuChangesLimitsClosesOpensAndDeletes() {
		// This member is seeded with three cards: one opened, one closed and one awaiting
		// verification, in that list order.
		app.login("13900000008");
		app.openFromHome(8);
		app.waitFor(AspayAty.class);
		ListView list = (ListView) app.view(R.id.aspay_main_list);
		app.waitUntil(() -> list.getCount() == 3, "cards");
		View card = row(R.id.aspay_main_list, 0);
		assertEquals("中国建设银行", text(card, R.id.aspay_card_item_bankname));
		assertEquals("**** 0123", text(card, R.id.aspay_card_item_bankcardno));
		assertEquals("已开通", text(card, R.id.aspay_card_item_status));
		assertEquals("单笔500元，日限额1000元，月限额3000元", text(card, R.id.aspay_card_item_status_detail));
		assertEquals("已关闭", text(row(R.id.aspay_main_list, 1), R.id.aspay_card_item_status));
		assertEquals("待验证", text(row(R.id.aspay_main_list, 2), R.id.aspay_card_item_status));
		app.waitUntil(() -> app.view(R.id.aspay_main_loading_layout).getVisibility() == View.GONE, "banner");
		// With cards present, the banner pager holds two pages and the open button stays hidden.
		assertEquals(2, ((ViewPager) app.view(R.id.widget_slideshow_vp)).getAdapter().getCount());
		assertEquals(View.GONE, app.view(R.id.aspay_main_open_btn).getVisibility());

		app.tapRow(R.id.aspay_main_list, 0);
		menu("修改");
		app.waitFor(AspayModifyAty.class);
		assertEquals("中国建设银行", app.text(R.id.aspay_modify_bankname));
		assertEquals("1000", app.text(R.id.aspay_modify_dailylimit_edit));
		// 1200 is over the single-payment cap of 1000, so the form refuses it before anything is
		// sent.
		app.type(R.id.aspay_modify_singlelimit_edit, "1200");
		app.click(R.id.aspay_modify_btn);
		assertEquals("单笔限额为1-1000", app.toast());
		app.type(R.id.aspay_modify_singlelimit_edit, "800");
		// 800 and 1500 pass their own ranges, but a monthly limit of 1000 is below the daily limit
		// of 1500 and is refused; 4000 then passes every rule.
		app.type(R.id.aspay_modify_dailylimit_edit, "1500");
		app.type(R.id.aspay_modify_monthlylimit_edit, "1000");
		app.click(R.id.aspay_modify_btn);
		assertEquals("月限额不能小于日限额", app.toast());
		app.type(R.id.aspay_modify_monthlylimit_edit, "4000");
		app.click(R.id.aspay_modify_btn);
		app.waitFor(AspayAty.class);
		// The list is reloaded on return, so the test waits until row 0 shows the new limits.
		app.waitUntil(() -> text(row(R.id.aspay_main_list, 0), R.id.aspay_card_item_status_detail)
				.equals("单笔800元，日限额1500元，月限额4000元"), "new limits");

		app.tapRow(R.id.aspay_main_list, 0);
		// Closing and opening both go through a confirmation dialog before the status changes.
		menu("关闭赏付");
		confirm();
		app.waitUntil(() -> text(row(R.id.aspay_main_list, 0), R.id.aspay_card_item_status).equals("已关闭"), "closed");
		app.tapRow(R.id.aspay_main_list, 1);
		menu("开启赏付");
		confirm();
		app.waitUntil(() -> text(row(R.id.aspay_main_list, 1), R.id.aspay_card_item_status).equals("已开通"), "opened");
		// the unverified card's form opens the protocol; leaving it asks first
		app.tapRow(R.id.aspay_main_list, 2);
		menu("验证");
		// Verifying reuses the add form, prefilled with the stored card number.
		app.waitFor(AspayAddAty.class);
		assertEquals("6228481234567890127", app.text(R.id.aspay_add_bankcardno_edit));
		app.clickText("《快捷支付服务协议》");
		// The protocol page URL is built from the backend's base URL, so the link follows
		// whichever backend the runner started.
		assertEquals(app.backend.url() + "/pages/aspay_protocol.html",
				app.waitFor(BrowserAty.class).getIntent().getStringExtra("url"));
		app.back();
		// Leaving a filled form by the title-bar back button asks for confirmation first.
		app.click(R.id.titlebar_back_img);
		confirm();
		app.waitFor(AspayAty.class);

		app.tapRow(R.id.aspay_main_list, 2);
		menu("删除");
		confirm();
		// Deleting the unverified card leaves two rows.
		app.waitUntil(() -> list.getCount() == 2, "card deleted");
	}

	@Test
	public void openingQuickPayForANewCardGetsATnThatUnionPayLeavesUnpaid() {
		// This member has no cards, so the empty state with the open button and the advertising
		// text shows.
		app.login("13900000009");
		app.openFromHome(8);
		app.waitFor(AspayAty.class);
		app.waitUntil(() -> app.view(R.id.aspay_main_open_btn).getVisibility() == View.VISIBLE, "no cards");
		assertEquals("绑定银行卡，付款快人一步", app.text(R.id.aspay_main_char_ad_txt));
		app.click(R.id.aspay_main_char_ad_txt);
		assertEquals(app.backend.url() + "/pages/aspay_intro.html",
				app.waitFor(BrowserAty.class).getIntent().getStringExtra("url"));
		app.back();

		app.click(R.id.aspay_main_open_btn);
		app.waitFor(AspayAddAty.class);
		// The daily-limit hint shows the 2000 cap, the same cap the form enforces.
		assertEquals("上限2000元", ((EditText) app.view(R.id.aspay_add_dailylimit_edit)).getHint().toString());
		fillAspay("李四", "44080319900708352x", "6227009876543210", "300", "600", "2000");
		// After the form passes, a dialog showing the 0.01 amount must be confirmed before the pay
		// activity launches.
		app.waitDialog("0.01元");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		app.waitFor(AspayAty.class);
		assertTrue(app.launched.contains(PayActivity.class));
		String firstPay = lastPayLog();
		// The log line carries the transaction number issued by the backend, 21 digits, and the
		// pay activity reports cancel, so the card stays unpaid.
		assertTrue(firstPay, firstPay.matches("tn=\\d{21} pay_result=cancel"));
		app.waitUntil(() -> app.count(R.id.aspay_main_list) == 1, "new card");
		View card = row(R.id.aspay_main_list, 0);
		// Only the last four digits of the 16-digit card number are shown.
		assertEquals("**** 3210", text(card, R.id.aspay_card_item_bankcardno));
		assertEquals("待验证", text(card, R.id.aspay_card_item_status));

		// the unpaid card is verified again from its menu, with the form filled from the card
		app.tapRow(R.id.aspay_main_list, 0);
		menu("验证");
		app.waitFor(AspayAddAty.class);
		// The ID was typed with a lowercase final letter and comes back uppercase, so the stored
		// value is normalised.
		assertEquals("44080319900708352X", app.text(R.id.aspay_add_idcardno_edit));
		assertEquals("600", app.text(R.id.aspay_add_dailylimit_edit));
		app.click(R.id.aspay_add_btn);
		confirm();
		app.waitFor(AspayAty.class);
		// Re-verifying requests a fresh transaction number, so the newest log line differs from
		// the first.
		assertNotEquals(firstPay, lastPayLog());
	}

	@Test
	public void quickPayFormRefusesMalformedInputAndCardsOfUnservedBanks() {
		app.login("13900000010");
		app.openFromHome(8);
		app.waitFor(AspayAty.class);
		app.waitUntil(() -> app.view(R.id.aspay_main_open_btn).getVisibility() == View.VISIBLE, "no cards");
		app.click(R.id.aspay_main_open_btn);
		app.waitFor(AspayAddAty.class);
		// A valid ID and card; each row below breaks one field and names the toast it must
		// produce.
		String id = "440802198503124211", card = "6227001234567890123";
		// Row order follows the form's check order: name, ID, card, then single, daily and monthly
		// ranges, then the daily-versus-single and monthly-versus-daily rules. The refused ID
		// differs from the valid one only in its last digit, and the short card number is 8
		// digits.
		String[][] cases = {
				{ "", id, card, "100", "200", "300", "请输入真实姓名" },
				{ "Tom", id, card, "100", "200", "300", "姓名格式不正确" },
				{ "王五", "440802198503124212", card, "100", "200", "300", "请输入正确的身份证号码" },
				{ "王五", id, "62270012", "100", "200", "300", "请正确填写储蓄卡号" },
				{ "王五", id, card, "0", "200", "300", "单笔限额为1-1000" },
				{ "王五", id, card, "100", "2500", "3000", "日限额为1-2000" },
				{ "王五", id, card, "500", "300", "3000", "日限额不能小于单笔限额" },
				{ "王五", id, card, "100", "200", "6000", "月限额为1-5000" },
				{ "王五", id, card, "100", "200", "150", "月限额不能小于日限额" } };
		for (String[] c : cases) {
			// The form is refilled each time, so a field fixed by an earlier row cannot carry
			// over.
			fillAspay(c[0], c[1], c[2], c[3], c[4], c[5]);
			assertEquals(c[6], app.toast());
		}
		// Locally valid input whose card the backend does not serve: the refusal arrives as a
		// dialog, not a toast.
		fillAspay("王五", id, "6011000000000004", "100", "200", "300");
		app.waitDialog("暂不支持该银行的银行卡");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		// After the dialog the form stays on top and the pay activity never launched.
		assertTrue(app.top() instanceof AspayAddAty);
		assertFalse(app.launched.contains(PayActivity.class));
	}

	@Test
	public void agentSeesCouponsIncomeADetailTheGuidesAndTheIncomeBill() {
		Store.Member m = app.login("13900000021");
		// Orders of type 120 are commission: 300 and 500 give a total of 8.00, and the 500 one,
		// moved back 86400000 ms (one day), alone gives yesterday's 5.00. The type-30 order of
		// 9900 counts toward neither.
		app.backend.store.newOrder(m, "120", "礼券佣金", 300);
		app.backend.store.newOrder(m, "120", "礼券佣金", 500).put("createAt", System.currentTimeMillis() - 86400000L);
		app.backend.store.newOrder(m, "30", "购物", 9900);
		app.openFromHome(7);
		app.waitFor(AgentMainAty.class);
		app.waitUntil(() -> "8.00".equals(app.text(R.id.agent_main_total)), "income");
		assertEquals("5.00", app.text(R.id.agent_main_yesterday));
		app.waitUntil(() -> app.count(R.id.agent_list) == 2, "coupons");
		View coupon = row(R.id.agent_list, 0);
		assertEquals("湛江海鲜坊", text(coupon, R.id.agent_item_name));
		assertEquals("满200减30代金券", text(coupon, R.id.agent_item_title));
		// The commission is shown with two decimals and a currency suffix.
		assertEquals("3.00元", text(coupon, R.id.agent_item_commision));
		assertEquals("分享", text(coupon, R.id.agent_item_share));
		// The second coupon is sold out, so its share button reads differently.
		assertEquals("已抢光", text(row(R.id.agent_list, 1), R.id.agent_item_share));
		// the shareable coupon's row reused for the sold-out one shares nothing, and back again it shares
		ListView list = (ListView) app.view(R.id.agent_list);
		// The list has header views, so the coupon adapter is unwrapped from the
		// HeaderViewListAdapter to call getView directly.
		ListAdapter coupons = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 0's view is passed as the convert view for position 1, as list recycling would do;
		// clicking its share button must not pick a coupon, and binding it back to position 0 must
		// restore the share text.
		View reused = coupons.getView(1, coupons.getView(0, null, list), list);
		reused.findViewById(R.id.agent_item_share).performClick();
		assertNull(StaticVariables.shareCoupon);
		assertEquals("分享", text(coupons.getView(0, reused, list), R.id.agent_item_share));

		app.tapRow(R.id.agent_list, 0);
		app.waitFor(CouponDetailAty.class);
		// The detail screen loads asynchronously, so the face value is awaited before the other
		// fields are read.
		app.waitUntil(() -> "30元".equals(app.text(R.id.coupon_detail_face)), "coupon detail");
		assertEquals("单笔消费满200元可用", app.text(R.id.coupon_detail_condition));
		assertEquals("2026-01-01至2026-12-31", app.text(R.id.coupon_detail_effectivetime));
		app.back();

		// The guide and instruction URLs are taken from the backend's seeded configs rather than
		// fixed here.
		Map<String, Object> configs = app.backend.store.seed("configs");
		app.clickText("收益攻略");
		assertEquals(configs.get("agent_income_guide"), app.waitFor(BrowserAty.class).getIntent().getStringExtra("url"));
		assertEquals("收益攻略", app.text(R.id.titlebar_title_txt));
		app.back();
		app.click(R.id.titlebar_more_btn);
		assertEquals(configs.get("agent_income_instruction"), app.waitFor(BrowserAty.class).getIntent().getStringExtra("url"));
		app.back();

		// the income bill: the bills of type 120
		app.waitFor(AgentMainAty.class);
		// The bill opened from the agent screen lists only type-120 orders, so the seeded shopping
		// order is not among its two rows.
		app.clickText("收益账单");
		app.waitFor(OrderListAty.class);
		assertEquals("收益账单", app.text(R.id.titlebar_title_txt));
		app.waitUntil(() -> app.count(R.id.order_listview) == 2, "the income bill");
		assertTrue(app.describe().contains("礼券佣金"));
	}

	@Test
	public void sharingACouponGainsPointsOnceADayAndACancelledShareGainsNothing() {
		Store.Member m = app.login("13900000022");
		// Points are set directly on the backend's member so gains can be counted from 100.
		m.points = 100;
		shareFirstCoupon();
		SendMessageToWX.Req req = shareTo(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("湛江海鲜坊30元代金券", req.message.title);
		assertEquals("满200减30，好友专享", req.message.description);
		// The shared link carries the coupon's share ID joined to the member ID.
		assertEquals("https://www.vendor.example/coupon?couponshareid=C201-" + m.memberID, req.message.mediaObject.webpageUrl);
		assertNotNull(req.message.thumbImage);
		// the share icon came from this machine's backend
		assertNotNull(ACache.getACache(ctx, "shareimage")
				.getAsBitmap(app.backend.url() + "/smartservice/image?filename=coupon_c201_share.png"));
		app.waitFor(AgentMainAty.class);
		// The cancel reply shows its toast and leaves the points at 100.
		wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("分享取消", app.toast());
		assertEquals(100, m.points);

		app.tapRow(R.id.agent_list, 0);
		app.waitFor(CouponDetailAty.class);
		// The share button appears only once the coupon detail has loaded.
		app.waitUntil(() -> app.view(R.id.coupon_detail_share_btn).getVisibility() == View.VISIBLE, "coupon");
		app.click(R.id.coupon_detail_share_btn);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, shareTo(1).scene);
		app.waitFor(CouponDetailAty.class);
		wechatAnswers(BaseResp.ErrCode.ERR_OK);
		// A first successful share that day opens CouponShareAty with 10 points gained: 100 plus
		// 10 gives 110 both on screen and on the backend.
		app.waitFor(CouponShareAty.class);
		assertEquals("10", app.text(R.id.coupon_share_gainpoints));
		assertEquals("110", app.text(R.id.coupon_share_mypoints));
		assertEquals(110, m.points);
		app.back();

		// a second share the same day gains nothing more
		app.click(R.id.coupon_detail_share_btn);
		shareTo(0);
		app.waitFor(CouponDetailAty.class);
		wechatAnswers(BaseResp.ErrCode.ERR_OK);
		// The toast text may carry surrounding whitespace, so it is trimmed before comparing.
		assertEquals("分享成功", app.toast().trim());
		assertEquals(110, m.points);
		// The points screen was launched exactly once across both shares.
		assertEquals(1, app.launched.stream().filter(CouponShareAty.class::equals).count());
	}

	@Test
	public void socialSecurityCardNotEnabledLeadsToEnablingThenShowsBalanceBillsAndProfile() {
		app.login("13900000031");
		app.openFromHome(6);
		app.waitFor(SciMainAty.class);
		// The query entry first opens SciQueryAty, which sends a member without an enabled card on
		// to SciEnableAty.
		app.clickText("社保卡查询");
		app.waitFor(SciEnableAty.class);
		assertTrue(app.launched.contains(SciQueryAty.class));
		app.type(R.id.csicard_enable_sfz, "44080319900708352X");
		// The card check takes the last four digits of the linked financial card.
		app.type(R.id.csicard_enable_yhzh, "5678");
		app.click(R.id.csicard_enable_btn);
		app.waitFor(SciQueryAty.class);
		app.waitUntil(() -> "3268.50".equals(app.text(R.id.sscard_query_blc_zhye)), "balance");

		// The second tab lists payment bills, the third the holder's profile.
		app.click(R.id.sscard_query_btn2);
		app.waitUntil(() -> app.count(R.id.sscard_query_list) == 3, "bills");
		View[] bills = { row(R.id.sscard_query_list, 0), row(R.id.sscard_query_list, 1), row(R.id.sscard_query_list, 2) };
		assertEquals("2026-11", text(bills[0], R.id.csicard_query_bills_jfny));
		assertEquals("养老保险", text(bills[0], R.id.csicard_query_bills_xzlx));
		assertEquals("360.00", text(bills[0], R.id.csicard_query_bills_grjfje));
		// Rows group under a month header: the second row hides it, and the third shows it again
		// for a new month.
		assertEquals(View.GONE, bills[1].findViewById(R.id.csicard_query_bills_jfny).getVisibility());
		assertEquals(View.VISIBLE, bills[2].findViewById(R.id.csicard_query_bills_jfny).getVisibility());
		assertEquals("2026-10", text(bills[2], R.id.csicard_query_bills_jfny));
		// bound twice over, as a measure and then a layout pass do, the row keeps its header
		ListView list = (ListView) app.view(R.id.sscard_query_list);
		// Rebinding the third row to its own view, as a second pass would, must not hide the
		// header it showed.
		list.getAdapter().getView(2, bills[2], list);
		assertEquals(View.VISIBLE, bills[2].findViewById(R.id.csicard_query_bills_jfny).getVisibility());

		app.click(R.id.sscard_query_btn3);
		app.waitUntil(() -> "陈小红".equals(app.text(R.id.sscard_query_fullname)), "profile");
		assertEquals("湛江市椰风贸易有限公司", app.text(R.id.sscard_query_dwmc));
		app.back();
		app.waitFor(SciMainAty.class);
	}

	@Test
	public void socialSecurityCardEnablingRefusesMalformedOrWrongInput() {
		app.login("13900000032");
		app.openFromHome(6);
		app.waitFor(SciMainAty.class);
		app.clickText("社保卡激活");
		app.waitFor(SciEnableAty.class);
		// Empty and short inputs are refused locally with toasts, in field order, before any
		// request.
		app.click(R.id.csicard_enable_btn);
		assertEquals("请输入身份证号码", app.toast());
		app.type(R.id.csicard_enable_sfz, "44080319900708352X");
		app.click(R.id.csicard_enable_btn);
		assertEquals("请输入金融卡号后四位", app.toast());
		app.type(R.id.csicard_enable_yhzh, "567");
		app.click(R.id.csicard_enable_btn);
		assertEquals("请输入四位数字", app.toast());
		// These pass local checks but are refused by the backend with dialogs: a malformed ID, an
		// ID with no card, and wrong last four digits.
		String[][] refused = {
				{ "4408031990", "5678", "身份证号码格式不正确" },
				{ "440881198801011237", "5678", "未找到该身份证号码的社保卡" },
				{ "44080319900708352X", "1234", "金融卡号后四位不正确" } };
		for (String[] r : refused) {
			app.type(R.id.csicard_enable_sfz, r[0]);
			app.type(R.id.csicard_enable_yhzh, r[1]);
			app.click(R.id.csicard_enable_btn);
			app.waitDialog(r[2]);
			app.clickInDialog(R.id.comm_dialog_ok_btn);
		}
		app.back();
		// None of the refused attempts enabled the card, so the query entry still leads to
		// enabling.
		app.clickText("社保卡查询");
		app.waitFor(SciEnableAty.class);
	}

	@Test
	public void browserAddsTheSessionToOwnSiteLinksDialsReloadsAndShares() {
		app.login("13900000041");
		BrowserAty browser = raidersBrowser();
		// Own-site pages are loaded with the session ID and the integer app version appended as
		// query parameters.
		String page = "https://www.wallet.example/assa/aspay/raiders.html?sessionID=" + UserInfo.getSessionID(ctx)
				+ "&appversion=" + ComUtil.getInstance().getIntVersionName(ctx);
		assertEquals(page, shadowOf(browser.webView).getLastLoadedUrl());

		WebViewClient client = shadowOf(browser.webView).getWebViewClient();
		// Returning false lets the web view load own-site links itself, while a tel link is
		// intercepted and sent out as a dial intent.
		assertFalse(client.shouldOverrideUrlLoading(browser.webView, "https://www.wallet.example/assa/other.html"));
		assertTrue(client.shouldOverrideUrlLoading(browser.webView, "tel:4008001234"));
		app.settle();
		Intent dial = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		browser.webView.loadUrl("https://www.wallet.example/assa/other.html");
		// A load error hides the web view and shows the failure view instead.
		client.onReceivedError(browser.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://www.wallet.example/assa/other.html");
		assertEquals(View.VISIBLE, app.view(R.id.comm_browser_fail).getVisibility());
		assertEquals(View.GONE, browser.webView.getVisibility());
		app.click(R.id.comm_browser_fail);
		assertEquals(View.GONE, app.view(R.id.comm_browser_fail).getVisibility());
		assertEquals(View.VISIBLE, browser.webView.getVisibility());
		// Tapping the failure view restores the web view and reloads the session-bearing page, not
		// the failed link.
		assertEquals(page, shadowOf(browser.webView).getLastLoadedUrl());

		String share = "{\"url\":\"https://www.wallet.example/assa/event.html\",\"title\":\"端午好礼\",\"description\":\"邀好友领粽子\","
				+ "\"afterShareUrl\":\"https://www.wallet.example/assa/event_after.html\","
				+ "\"iconUrl\":\"" + app.backend.url() + "/smartservice/image?filename=event.png\"}";
		// A share link carries a JSON body with the page to share, its text, an icon from the
		// backend and the page to open after sharing.
		assertTrue(client.shouldOverrideUrlLoading(browser.webView, "share:" + share));
		SendMessageToWX.Req req = shareTo(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("端午好礼", req.message.title);
		assertEquals("https://www.wallet.example/assa/event.html", req.message.mediaObject.webpageUrl);
		// After the share the same browser instance is back on top, now showing the after-share
		// page.
		assertEquals(browser, app.waitFor(BrowserAty.class));
		assertEquals("https://www.wallet.example/assa/event_after.html", shadowOf(browser.webView).getLastLoadedUrl());
	}

	@Test
	public void onlyTheAppsOwnPagesTellTheBrowserWhatToShare() {
		app.login("13900000043");
		BrowserAty browser = raidersBrowser();
		// The page script talks to the browser through the interface registered under the name
		// Android.
		BrowserAty.JsToJava bridge = (BrowserAty.JsToJava) shadowOf(browser.webView).getJavascriptInterface("Android");
		bridge.jsMethod("assaTitle", "赏付攻略");
		// The title and URL sent after moving to a foreign site are ignored; the share keeps the
		// title set while on the app's own page.
		browser.webView.loadUrl("https://pages.other.example/ad.html");
		bridge.jsMethod("assaTitle", "别家的广告");
		bridge.jsMethod("assaUrl", "https://pages.other.example/ad.html");
		// Progress 100 marks the page as loaded, which the share button waits on.
		shadowOf(browser.webView).getWebChromeClient().onProgressChanged(browser.webView, 100);
		app.click(R.id.titlebar_more_btn);
		SendMessageToWX.Req req = shareTo(0);
		assertEquals("赏付攻略", req.message.title);
		// The shared URL is the own page without the session parameters added when loading it.
		assertEquals("https://www.wallet.example/assa/aspay/raiders.html", req.message.mediaObject.webpageUrl);
	}

	@Test
	public void aCancelledCouponShareLeavesNoPointsForTheNextPageShare() {
		Store.Member m = app.login("13900000042");
		m.points = 100;
		shareFirstCoupon();
		shareTo(0);
		app.waitFor(AgentMainAty.class);
		// The denied reply must drop the pending coupon, so the later page share cannot credit it.
		wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED);
		assertEquals("分享拒绝", app.toast());

		BrowserAty browser = raidersBrowser();
		shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView,
				"share:{\"url\":\"https://www.wallet.example/assa/event.html\",\"title\":\"端午好礼\"}");
		shareTo(0);
		app.waitFor(BrowserAty.class);
		wechatAnswers(BaseResp.ErrCode.ERR_OK);
		assertEquals("分享成功", app.toast().trim());
		// The page share succeeds but gains no points and never opens the points screen.
		assertEquals(100, m.points);
		assertFalse(app.launched.contains(CouponShareAty.class));
	}
}
