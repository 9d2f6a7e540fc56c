/*
 * Drives the launch path: a first start with its stored configs and introduction, the timed start
 * ad and the ways out of it, the home grid with its double-back exit, and the version check. Each
 * test builds its own AppDriver and edits that driver's backend seed through configs() before
 * home(), where the app is expected to read it.
 */
package com.vallarix.assa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.vallarix.assa.activity.AppStartAdAty;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.MainAty;
import com.vallarix.assa.activity.WhatsNewAty;
import com.vallarix.assa.activity.agent.AgentMainAty;
import com.vallarix.assa.activity.around.AroundListAty;
import com.vallarix.assa.activity.aspay.AspayAty;
import com.vallarix.assa.activity.card.CardListAty;
import com.vallarix.assa.activity.cart.CartListAty;
import com.vallarix.assa.activity.merchant.MerchantListAty;
import com.vallarix.assa.activity.message.MessageListAty;
import com.vallarix.assa.activity.my.MyMainAty;
import com.vallarix.assa.activity.order.OrderListAty;
import com.vallarix.assa.activity.sci.SciMainAty;
import com.vallarix.assa.activity.setting.SettingSafeAty;
import com.vallarix.assa.utils.SharePreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import backend.BackendRunner;

@RunWith(BackendRunner.class)
public class StartTest {

	private final AppDriver app = new AppDriver();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	private Map<String, Object> configs() {
		// The seed's configs entry, a map the version tests edit before the app reads it.
		return (Map<String, Object>) app.backend.store.seed.get("configs");
	}

	private void startToTheAd() {
		// Called before start(), so the test expects the ad screen rather than the introduction
		// that a first start shows.
		app.seenIntroduction();
		app.start();
		app.waitFor(AppStartAdAty.class);
	}

	@Test
	public void firstStartKeepsConfigsAndAnnouncementsThenIntroducesTheApp() {
		app.start();
		// Announcements arrive after start, so the asserts wait until their names are stored; the
		// single name card is kept with a trailing comma.
		app.waitUntil(() -> SharePreferenceUtil.getString(ctx, "announce_names", false) != null, "announcements");
		assertEquals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", SharePreferenceUtil.getString(ctx, "ibeaconUUID", true));
		assertEquals("card,", SharePreferenceUtil.getString(ctx, "announce_names", false));
		assertTrue(SharePreferenceUtil.getString(ctx, "announce_card", false).contains("A100"));

		WhatsNewAty whatsNew = app.waitFor(WhatsNewAty.class);
		whatsNew.startMain(null);
		app.waitFor(MainAty.class);
	}

	@Test
	public void startAdCountsDownThenOpensHome() {
		startToTheAd();
		// The tip shows the seconds left as Ns>> with N from 1 to 5, so six seconds takes it past
		// zero.
		assertTrue(app.text(R.id.appstart_ad_tips).matches("[1-5]s>>"));
		app.advance(Duration.ofSeconds(6));
		app.waitFor(MainAty.class);
	}

	@Test
	public void leavingDuringTheAdOpensNothingLater() {
		startToTheAd();
		// Back during the ad leaves the app, and running past the countdown must still launch no
		// home screen.
		app.back();
		assertNull(app.top());
		app.advance(Duration.ofSeconds(6));
		assertFalse(app.launched.contains(MainAty.class));
	}

	@Test
	public void skippingTheAdOpensHomeAtOnce() {
		startToTheAd();
		app.click(R.id.appstart_ad_tips);
		app.waitFor(MainAty.class);
	}

	@Test
	public void tappingTheAdOpensItsLinkOverHome() {
		startToTheAd();
		// Tapping the ad opens its backend page, and back from the browser lands on the home
		// screen opened beneath it.
		app.click(R.id.appstart_ad_layout);
		BrowserAty browser = app.waitFor(BrowserAty.class);
		assertEquals(app.backend.url() + "/pages/startad.html", browser.getIntent().getStringExtra("url"));
		app.back();
		app.waitFor(MainAty.class);
	}

	@Test
	public void withoutAnAdOrWithTheBackendDownTheAppGoesHome() {
		// home() must reach the home screen without the ad ever launching; the second driver's
		// backend is stopped before start, and the app must still go home.
		app.home();
		assertTrue(!app.launched.contains(AppStartAdAty.class));

		AppDriver again = new AppDriver();
		again.backend.stop();
		again.start();
		again.waitFor(MainAty.class);
	}

	@Test
	public void homeGridOpensEachScreenAndBackTwiceLeaves() {
		app.login("13800138000");
		MainAty main = app.home();
		GridView grid = (GridView) app.view(R.id.main_gv);
		Class<?>[] screens = { MerchantListAty.class, CardListAty.class, CartListAty.class, OrderListAty.class,
				MessageListAty.class, AroundListAty.class, SciMainAty.class, AgentMainAty.class, AspayAty.class,
				MyMainAty.class, SettingSafeAty.class };
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Each entry must launch its screen next; everything above main is then finished one
			// at a time, settling each time, so the next entry starts from home.
			int opened = app.launched.size();
			app.openFromHome(i);
			assertEquals(screens[i], app.launched.get(opened));
			while (app.top() != main) {
				app.top().finish();
				app.settle();
			}
		}

		// The first back only shows the exit toast and keeps main; the second leaves.
		app.back();
		assertEquals("再按一次退出爱赏", app.toast());
		assertSame(main, app.top());
		app.back();
		assertNull(app.top());
	}

	@Test
	public void newerVersionAsksThenDownloadsThePackage() throws Exception {
		// 1.0.1 is expected to be newer than the app, so home() brings up the new-version dialog.
		configs().put("version_android", "1.0.1");
		app.home();
		app.waitDialog("发现新版本");
		app.clickInDialog(R.id.comm_dialog_ok_btn);
		// The install intent lands in outside instead of starting; the file is named from the
		// version and holds the backend's text naming its download path.
		app.waitUntil(() -> !app.outside.isEmpty(), "package install");
		Intent install = app.outside.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("assa1.0.1.apk", apk.getName());
		assertEquals("placeholder package /apps/android/assa1.0.1.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void aForcedUpdateDownloadsWithoutAsking() {
		configs().put("version_android", "1.0.1");
		configs().put("version_android_force", "YES");
		app.home();
		app.waitUntil(() -> !app.outside.isEmpty(), "package install");
		// A forced update downloads the same file with no dialog shown.
		assertNull(app.dialog());
		assertEquals("assa1.0.1.apk", new File(app.outside.get(0).getData().getPath()).getName());
	}

	@Test
	public void sameVersionSaysNothing() {
		app.home();
		assertNull(app.dialog());
		assertNull(app.toast());
	}
}
