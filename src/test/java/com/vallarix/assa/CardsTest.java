/*
 * Tests the member-card, message and nearby-beacon screens end to end through AppDriver, against
 * the backend that BackendRunner runs, with a member logged in before each test. Card tests open
 * the card list from the home grid and follow a card into its detail, QR code, stores and benefit
 * texts. Message tests page through the list and check the backend's read state with isRead().
 * Beacon tests open the nearby screen with Bluetooth LE on and feed made-up iBeacon advertisements
 * to the app's own scan callbacks through advertise(). The backend answers in the background, so
 * every check that depends on an answer waits for it first.
 */
package com.vallarix.assa;

import static com.vallarix.assa.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.MainAty;
import com.vallarix.assa.activity.around.AroundListAty;
import com.vallarix.assa.activity.card.CardDetailAty;
import com.vallarix.assa.activity.card.CardItemDetailAty;
import com.vallarix.assa.activity.card.CardListAty;
import com.vallarix.assa.activity.card.CardQRAty;
import com.vallarix.assa.activity.card.CardStoresAty;
import com.vallarix.assa.activity.merchant.MerchantDetailAty;
import com.vallarix.assa.activity.message.MessageDetailAty;
import com.vallarix.assa.activity.message.MessageListAty;
import com.vallarix.assa.activity.product.ProductDetailAty;
import com.vallarix.assa.utils.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.BackendRunner;

/**
 * The runner supplies the backend that AppDriver.backend points at.
 */
@RunWith(BackendRunner.class)
public class CardsTest {

	/**
	 * Beacons with this UUID are the ones the tests expect the app to look up; other UUIDs are
	 * expected to be ignored.
	 */
	private static final String UUID_CONFIGURED = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

	/**
	 * JUnit makes a new instance for each test, so each test gets a new driver with an empty stack
	 * and no copied region database.
	 */
	private final AppDriver app = new AppDriver();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		app.login("13800138000");
	}

	private int colour(int drawable) {
		// The default colour of a shape drawable's solid fill, compared below with the background
		// each row actually got.
		return ((GradientDrawable) ctx.getDrawable(drawable)).getColor().getDefaultColor();
	}

	// ---- member cards

	/** The card list, with the member's two cards. */
	private void cardList() {
		// Grid position 1 is the one these tests use to reach the card list.
		app.openFromHome(1);
		app.waitFor(CardListAty.class);
		// The list fills only after the backend answers, so the test waits for both of the
		// member's rows.
		app.waitUntil(() -> app.count(R.id.kabao_list) == 2, "the member's cards");
	}

	private void openFirstCard() {
		cardList();
		app.tapRow(R.id.kabao_list, 0);
		app.waitFor(CardDetailAty.class);
		// The detail screen loads its data after it opens; a non-empty card number shows that the
		// data has arrived.
		app.waitUntil(() -> app.text(R.id.kabao_dt_no).length() > 0, "the card's number");
	}

	@Test
	public void cardListShowsEachCardWithItsLogoAndItsOwnBackground() {
		cardList();
		assertEquals("卡包", app.text(R.id.titlebar_title_txt));
		List<View> rows = app.rows(R.id.kabao_list);
		assertEquals("绿茵咖啡会员卡", text(rows.get(0), R.id.kabao_item_name));
		assertEquals("8800123400001", text(rows.get(0), R.id.kabao_item_no));
		assertEquals("星光影城会员卡", text(rows.get(1), R.id.kabao_item_name));
		// each card's "bg": the first is "2" (green), the second "0" (blue)
		assertEquals(colour(R.drawable.shap_kb_green),
				((GradientDrawable) rows.get(0).findViewById(R.id.kabao_item_bg).getBackground()).getColor().getDefaultColor());
		assertEquals(colour(R.drawable.shap_kb_blue),
				((GradientDrawable) rows.get(1).findViewById(R.id.kabao_item_bg).getBackground()).getColor().getDefaultColor());
		ImageView logo = (ImageView) rows.get(0).findViewById(R.id.kabao_list_icon);
		// The logo is fetched after the row is shown and is replaced by a bitmap once it arrives.
		app.waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable, "the card's logo");
	}

	@Test
	public void aMemberWithoutCardsIsToldWhereToGetThem() {
		// Empties the cards of the first member in the store, leaving the list with nothing to
		// show.
		app.backend.store.members.values().iterator().next().memberCards.clear();
		app.openFromHome(1);
		ListView list = (ListView) app.waitFor(CardListAty.class).findViewById(R.id.kabao_list);
		app.waitUntil(() -> "您还没有领取过卡包，快到商家里面领取吧".equals(app.toast()), "the no-cards tip");
		// With no cards the list is hidden and only the toast is left.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void cardDetailShowsItsNumberAndAQrCodeOfTheMerchantCard() throws Exception {
		openFirstCard();
		assertEquals("绿茵咖啡会员卡", app.text(R.id.titlebar_title_txt));
		assertEquals("8800123400001", app.text(R.id.kabao_dt_no));
		ImageView cardImg = (ImageView) app.view(R.id.kabao_card_img);
		app.waitUntil(() -> cardImg.getDrawable() instanceof BitmapDrawable, "the card's picture");

		app.clickText("我的会员码");
		app.waitFor(CardQRAty.class);
		assertEquals("我的会员码", app.text(R.id.titlebar_title_txt));
		assertEquals("No.8800123400001", app.text(R.id.kabao_barcode_no));
		Bitmap qr = ((BitmapDrawable) ((ImageView) app.view(R.id.kabao_barcode_img)).getDrawable()).getBitmap();
		// The shown QR bitmap is read back pixel by pixel and decoded with ZXing, so the check
		// covers what the image holds rather than how it was made.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		// The code holds a value different from the card number shown on the screen.
		assertEquals("MC1", new QRCodeReader().decode(image).getText());
	}

	@Test
	public void cardStoresShowTheirDistanceFromHere() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4800);
		// Set before the screens open, so the store list measures its distances from this fixed
		// point.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		openFirstCard();
		app.clickText("适用门店");
		ListView list = (ListView) app.waitFor(CardStoresAty.class).findViewById(R.id.kabao_store_list);
		app.waitUntil(() -> list.getCount() == 2, "the card's stores");
		assertEquals("适用门店", app.text(R.id.titlebar_title_txt));
		List<View> rows = app.rows(R.id.kabao_store_list);
		assertEquals("绿茵咖啡人民广场店", text(rows.get(0), R.id.kabao_store_list_name));
		assertEquals("黄浦区人民大道100号", text(rows.get(0), R.id.kabao_store_list_address));
		assertEquals("021-63000001", text(rows.get(0), R.id.kabao_store_list_tel));
		// The near store is shown in whole metres, the far one in kilometres with one decimal.
		assertEquals("600m", text(rows.get(0), R.id.kabao_store_list_distance));
		assertEquals("绿茵咖啡徐家汇店", text(rows.get(1), R.id.kabao_store_list_name));
		assertEquals("6.3km", text(rows.get(1), R.id.kabao_store_list_distance));
	}

	@Test
	public void cardBenefitTexts() {
		openFirstCard();
		app.clickText("会员卡说明");
		app.waitFor(CardItemDetailAty.class);
		assertEquals("会员卡说明", app.text(R.id.titlebar_title_txt));
		assertEquals("凭卡消费享九折，生日当月赠饮品一杯。", app.text(R.id.kabao_item_dt_content));
		// The first detail is left by the title bar's back image, the second by the back key; both
		// must return to the card.
		app.click(R.id.titlebar_back_img);
		app.waitFor(CardDetailAty.class);
		app.clickText("会员卡待遇");
		app.waitFor(CardItemDetailAty.class);
		assertEquals("会员卡待遇", app.text(R.id.titlebar_title_txt));
		app.back();
		app.waitFor(CardDetailAty.class);
	}

	// ---- messages

	@Test
	public void messagesPageByPageAndReadOnesLoseTheirMark() {
		app.openFromHome(4);
		app.waitFor(MessageListAty.class);
		// The first page holds 10 messages.
		app.waitUntil(() -> app.count(R.id.msg_list) == 10, "the first page of messages");
		assertEquals("消息", app.text(R.id.titlebar_title_txt));
		View first = app.rows(R.id.msg_list).get(0);
		assertEquals("爱赏", text(first, R.id.msg_item_from_txt));
		assertEquals("会员卡新增门店查询功能", text(first, R.id.msg_item_msg_txt));
		assertEquals("2026-12-12 09:00", text(first, R.id.msg_item_time_txt));
		// The unread mark shows for the first row; the third row is one the backend already holds
		// as read.
		assertEquals(View.VISIBLE, first.findViewById(R.id.msg_item_isread_img).getVisibility());
		assertEquals(View.GONE, app.rows(R.id.msg_list).get(2).findViewById(R.id.msg_item_isread_img).getVisibility());

		app.tapRow(R.id.msg_list, 0);
		BrowserAty browser = app.waitFor(BrowserAty.class);
		// This message opens in the app's browser screen at a page served by the backend, with the
		// detail title as an extra.
		assertEquals(app.backend.url() + "/pages/msg_stores.html", browser.getIntent().getStringExtra("url"));
		assertEquals("消息详情", browser.getIntent().getStringExtra("title"));
		// Reading it is reported to the backend in the background, so the test polls the backend's
		// state.
		app.waitUntil(() -> "YES".equals(isRead("M01")), "the message marked read");
		app.back();

		// the next page: the list is bound again and the read message stays unmarked
		app.waitFor(MessageListAty.class).onLoadMore();
		// The second page adds 2, making 12; after rebinding, the first row has lost its mark
		// while the second message is still unread.
		app.waitUntil(() -> app.count(R.id.msg_list) == 12, "the second page of messages");
		assertEquals(View.GONE, app.rows(R.id.msg_list).get(0).findViewById(R.id.msg_item_isread_img).getVisibility());
		assertEquals("NO", isRead("M02"));
	}

	@Test
	public void aMessageNamingAPageOpensThatPage() {
		app.openFromHome(4);
		app.waitFor(MessageListAty.class);
		app.waitUntil(() -> app.count(R.id.msg_list) == 10, "the first page of messages");
		app.tapRow(R.id.msg_list, 1);
		MessageDetailAty detail = app.waitFor(MessageDetailAty.class);
		// This message opens the detail screen with its id as an extra rather than the browser.
		assertEquals("M02", detail.getIntent().getStringExtra("messageID"));
		app.waitUntil(() -> "YES".equals(isRead("M02")), "the message marked read");

		// a second tap opens the same page again
		app.back();
		app.waitFor(MessageListAty.class);
		app.tapRow(R.id.msg_list, 1);
		assertEquals("M02", app.waitFor(MessageDetailAty.class).getIntent().getStringExtra("messageID"));
	}

	/** Whether the backend holds the member's message as read ("YES"/"NO"). */
	private String isRead(String id) {
		HashMap<String, Object> query = new HashMap<>();
		// A page size of 20 covers all 12 messages, so one call finds any of them.
		query.put("pageSize", 20);
		JSONArray messages = app.call("getMessages", query).getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++)
			if (id.equals(messages.getJSONObject(i).get("messageID")))
				return (String) messages.getJSONObject(i).get("isRead");
		return null;
	}

	// ---- nearby beacons

	private void advertise(String uuid, int major, int minor, String address) {
		advertise(uuid, major, minor, address, 1);
	}

	/** A BLE advertisement of an iBeacon, heard this many times before the app runs on, as a scan reports it. */
	private void advertise(String uuid, int major, int minor, String address, int times) {
		// 30 bytes in all: a 9-byte prefix, 16 bytes of UUID, 2 each for major and minor, and 1
		// for -59.
		ByteBuffer ad = ByteBuffer.allocate(30);
		ad.put(new byte[] { 2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15 });
		UUID u = UUID.fromString(uuid);
		ad.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
		ad.putShort((short) major).putShort((short) minor).put((byte) -59);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		for (int i = 0; i < times; i++)
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
				scan.onLeScan(device, -60, ad.array());
		// One settle() after every hearing, so repeats all arrive before any lookup answer is
		// delivered.
		app.settle();
	}

	private ListView openAround() {
		// The screen checks this feature when it opens; without it, the last test shows the screen
		// refusing.
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		app.openFromHome(5);
		AroundListAty around = app.waitFor(AroundListAty.class);
		// The screen must have started an LE scan for advertise() to reach it.
		assertFalse("scanning", shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		return around.getListView();
	}

	@Test
	public void aMerchantBeaconNearbyIsListedAndOpensTheMerchant() {
		ListView list = openAround();
		advertise("11111111-2222-3333-4444-555555555555", 10001, 1, "00:11:22:33:44:01");
		// An advertisement with a different UUID adds nothing, even before any lookup.
		assertEquals(0, list.getCount());
		// The lowercase form of the configured UUID is expected to match as well.
		advertise(UUID_CONFIGURED.toLowerCase(), 10001, 1, "00:11:22:33:44:55");
		app.waitUntil(() -> list.getCount() == 1, "the merchant nearby");
		assertEquals("1", app.text(R.id.around_list_search_count_tv));
		// Once a beacon is found, the scanning view is hidden.
		assertEquals(View.GONE, app.view(R.id.around_list_scan_rlo).getVisibility());
		View row = app.rows(android.R.id.list).get(0);
		assertEquals("鲜果时光", text(row, R.id.around_item_name));
		assertEquals("水果和鲜榨饮品", text(row, R.id.around_item_description));
		row.performClick();
		app.waitFor(MerchantDetailAty.class);
		app.waitUntil(() -> "水果和鲜榨饮品".equals(app.text(R.id.merchant_dt_content)), "the merchant");
	}

	@Test
	public void aProductBeaconNearbyIsListedAndOpensTheProduct() {
		ListView list = openAround();
		advertise(UUID_CONFIGURED, 10001, 1, "00:11:22:33:44:55");
		advertise(UUID_CONFIGURED, 10001, 2, "00:11:22:33:44:66");
		app.waitUntil(() -> list.getCount() == 2, "both beacons nearby");
		assertEquals("2", app.text(R.id.around_list_search_count_tv));
		// Rows keep the order in which the beacons were heard: the second beacon is the product.
		View row = app.rows(android.R.id.list).get(1);
		assertEquals("鲜榨橙汁", text(row, R.id.around_item_name));
		assertEquals("12.50", text(row, R.id.around_item_description));
		row.performClick();
		app.waitFor(ProductDetailAty.class);
		app.waitUntil(() -> "鲜榨橙汁".equals(app.text(R.id.product_dt_name)), "the product");
		assertEquals("12.50", app.text(R.id.product_dt_unit_price));

		// back on the screen it scans again and lists what is still near
		app.back();
		app.waitFor(AroundListAty.class);
		// Coming back resets the count to 0 and starts a new scan.
		assertEquals("0", app.text(R.id.around_list_search_count_tv));
		advertise(UUID_CONFIGURED, 10001, 2, "00:11:22:33:44:66");
		app.waitUntil(() -> list.getCount() == 1, "the product still nearby");
		assertEquals("1", app.text(R.id.around_list_search_count_tv));
	}

	@Test
	public void aBeaconHeardAgainBeforeTheBackendAnswersIsCountedOnce() {
		ListView list = openAround();
		advertise(UUID_CONFIGURED, 10001, 1, "00:11:22:33:44:55", 2);
		// the lookups run one after another: this runs once both have answered
		AtomicBoolean answered = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
		app.waitUntil(answered::get, "both lookups answered");
		// Lets the answers posted to the main looper reach the screen before the count is checked.
		app.settle();
		assertEquals(1, list.getCount());
		assertEquals("1", app.text(R.id.around_list_search_count_tv));
	}

	@Test
	public void aBeaconTheBackendDoesNotPlaceIsNotCounted() {
		ListView list = openAround();
		// The backend knows no place for this major and minor, so only the second beacon is
		// expected to be counted.
		advertise(UUID_CONFIGURED, 10009, 9, "00:11:22:33:44:77");
		advertise(UUID_CONFIGURED, 10001, 1, "00:11:22:33:44:55");
		app.waitUntil(() -> list.getCount() == 1, "the merchant nearby");
		assertEquals("1", app.text(R.id.around_list_search_count_tv));
	}

	@Test
	public void unknownBeaconsAndDevicesWithoutBluetoothLeShowNothing() {
		ListView list = openAround();
		// a beacon the backend does not know, heard again and again, is looked up once
		AtomicInteger lookups = new AtomicInteger();
		// Every lookup now fails with an error from the backend, and the handler counts the calls.
		app.backend.on("getBeacon", req -> {
			lookups.incrementAndGet();
			throw new Backend.Fail("7102", "附近没有商家");
		});
		advertise(UUID_CONFIGURED, 10009, 9, "00:11:22:33:44:77", 3);
		// Three hearings give one lookup, so the app remembers a beacon it has already looked up
		// even when the lookup failed.
		assertEquals(1, lookups.get());
		assertEquals(0, list.getCount());
		assertEquals("0", app.text(R.id.around_list_search_count_tv));
		// The failed lookup shows no dialog.
		assertNull(app.dialog());
		app.back();
		app.waitFor(MainAty.class);

		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		app.openFromHome(5);
		app.waitFor(MainAty.class);
		// The screen is still launched a second time but leaves at once, which puts the home
		// screen back on top with the toast.
		assertEquals(2, app.launched.stream().filter(AroundListAty.class::equals).count());
		assertEquals("您的设备不支持蓝牙4.0，无法使用周边功能", app.toast());
	}
}
