/*
 * Robolectric tests that drive the popup as a host would and check its views, broadcasts, database
 * rows and started activities. Each test gets a freshly started service from startService, which
 * also clears the static maps and lists the popup shares, so no state carries over between tests.
 * A local HttpServer serves a 64-pixel PNG for paths ending in .png and fixed APK bytes for
 * anything else, so downloads and logo loads run over real HTTP. Helpers launch the activity, find
 * views by resource name, click and drain the main looper, and read back sent broadcasts and the
 * download id given to an info.
 */
package com.igexin.getuiext.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igexin.getuiext.data.b;
import com.igexin.getuiext.service.GetuiExtService;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

/** The popup's jobs, each as a host runs it: service started, app info filled, GetuiExtActivity launched. */
@RunWith(RobolectricTestRunner.class)
public class GetuiExtDialogViewTest {

	/**
	 * One mebibyte in bytes; 3 * MB displays as 3.00M and MB as 1.00M.
	 */
	static final long MB = 1024 * 1024;
	/**
	 * Body served for every path not ending in .png; downloads are compared byte for byte against
	 * it.
	 */
	static final byte[] APK = "apk bytes".getBytes();
	/**
	 * Used as foo's md5, so the install check accepts the file the server delivers.
	 */
	static final String APK_MD5 = "aeea561d3b360205bb094eeeb48689be";
	static HttpServer server;
	static String base;
	Application app;
	b foo;
	Activity popup;

	@BeforeClass
	public static void serve() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 64x64 PNG; a logo counts as loaded once its bitmap is 64 pixels wide.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] icon = png.toByteArray();
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Routes on the path suffix alone, sending the exact body length as the response
			// length.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? icon : APK;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		// These collections are statics that outlive a test, so they are emptied before each one.
		GetuiExtService.appInfoMap.clear();
		GetuiExtService.notificationInfoMap.clear();
		GetuiExtService.wifiList.clear();
		GetuiExtDialogView.applists.clear();
		// Created and then started, as a host would do it, so instance and the database exist and
		// code-7 is stored; lastBI checks for that code.
		Robolectric.buildService(GetuiExtService.class, new Intent().putExtra("verifyCode", "code-7")).create().startCommand(0, 1);
		foo = info("com.foo", "Foo", APK_MD5);
	}

	b info(String pkg, String name, String md5) {
		// URLs point at the local server by package, e.g. base followed by com.foo.apk and
		// com.foo.png.
		return new b(pkg, name, base + pkg + ".apk", base + pkg + ".png", md5, "no-sha1");
	}

	/**
	 * Registers foo under the package named by the pkgname extra, appends the recommended apps,
	 * and launches through setup so the views are built. fullSize is fixed at 3 MB, while
	 * diffSize, description and iscontinue vary per test.
	 */
	void launch(boolean iscontinue, long diffSize, String description, b... recommended) {
		GetuiExtService.appInfoMap.put(foo.k(), foo);
		GetuiExtDialogView.applists.addAll(Arrays.asList(recommended));
		Intent intent = new Intent(app, GetuiExtActivity.class).putExtra("pkgname", "com.foo").putExtra("name", "Foo")
				.putExtra("versionName", "2.0").putExtra("fullSize", 3 * MB).putExtra("diffSize", diffSize)
				.putExtra("description", description).putExtra("appIcon", base + "com.foo.png").putExtra("iscontinue", iscontinue);
		popup = Robolectric.buildActivity(GetuiExtActivity.class, intent).setup().get();
	}

	void launch(b... recommended) {
		// Defaults: a fresh download, a 1 MB diff, and a two-line description split at <br>.
		launch(false, MB, "a<br>b", recommended);
	}

	<T extends View> T view(String id) {
		// Views are looked up by resource name, so tests don't depend on generated ids.
		return popup.findViewById(GetuiExtDialogView.getResId(popup, id, "id"));
	}

	String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	void click(String id) {
		view(id).performClick();
		// Click handlers may post to the main looper; idling runs those posts before any
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects every broadcast so far that has the given action and a matching action extra, e.g.
	 * com.igexin.increment with bi.
	 */
	List<Intent> sent(String action, String extra) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction()) && extra.equals(intent.getStringExtra("action"))) {
				found.add(intent);
			}
		}
		return found;
	}

	/** The last BI line, checked for its package, action, upgrade flag and position. */
	String lastBI() {
		List<Intent> bi = sent("com.igexin.increment", "bi");
		// Only the newest broadcast is checked, so earlier BI lines from the same test don't
		// interfere.
		Intent last = bi.get(bi.size() - 1);
		assertEquals("3", last.getStringExtra("type"));
		assertEquals("code-7", last.getStringExtra("verifyCode"));
		String line = last.getStringExtra("data");
		// Cuts off the trailing timestamp, leaving package|action|flag|position, e.g.
		// com.foo|3|1|0.
		return line.substring(0, line.lastIndexOf('|'));
	}

	/**
	 * Finds, by identity, the download id under which info was stored; returns -1 when no download
	 * has started for it.
	 */
	int idOf(b info) {
		for (Object id : GetuiExtService.notificationInfoMap.keySet()) {
			if (GetuiExtService.notificationInfoMap.get(id) == info) {
				return (Integer) id;
			}
		}
		return -1;
	}

	/**
	 * Polls up to 200 times at 25 ms intervals, about 5 seconds, until the file under libs/tmp in
	 * external storage is at least as long as APK. It returns the file either way.
	 */
	static File downloaded(String pkg) throws InterruptedException {
		File file = new File(Environment.getExternalStorageDirectory(), "libs/tmp/" + pkg + ".apk");
		for (int i = 0; i < 200 && file.length() < APK.length; i++) {
			Thread.sleep(25);
		}
		return file;
	}

	static int logoWidth(ImageView logo) {
		// Width of the displayed bitmap: 64 means the served PNG arrived, and 48 is what remains
		// when no logo loaded.
		return ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth();
	}

	void installLauncher(String pkg) {
		// Registers a launcher activity pkg.Main so the package manager can resolve a launch
		// intent for pkg, making the app appear installed.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void showsTheUpgradePopup() {
		launch();
		assertEquals("Foo正在升级...", text("app_name_title"));
		assertEquals("Foo", text("app_name"));
		assertEquals("版本:2.0", text("app_version"));
		// 3 MB is shown to two decimals and struck through because a smaller diff size exists,
		// shown as 1.00M below.
		assertEquals("大小:3.00M", text("app_size"));
		assertTrue((((TextView) view("app_size")).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.VISIBLE, view("app_need_size").getVisibility());
		assertEquals("只需:1.00M", text("app_need_size"));
		assertEquals("更新说明:", text("update_msg"));
		// The description a<br>b is split into the two update lines.
		assertEquals("a", text("update_msg1"));
		assertEquals("b", text("update_msg2"));
		assertEquals("更新", text("upload_status"));
		assertEquals("还可以进行以下操作：", text("other_operation"));
		assertEquals("管理此应用", text("manage_app"));
		assertEquals("WiFi下下载", text("wifi_download"));
		assertEquals("下次再说", text("next_time"));
		// With no recommended apps, the "you may also like" header stays hidden and no BI line is
		// sent.
		assertEquals(View.GONE, view("maybe").getVisibility());
		assertTrue(sent("com.igexin.increment", "bi").isEmpty());
	}

	@Test
	public void noDiffSizeOneDescriptionLineAndAContinuingDownload() {
		// diffSize 0 hides the need-size line and leaves the full size unstruck; iscontinue true
		// starts the button at pause (暂停).
		launch(true, 0, "only");
		assertEquals(View.GONE, view("app_need_size").getVisibility());
		assertEquals(0, ((TextView) view("app_size")).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertEquals("only", text("update_msg1"));
		// A single description line leaves the second line empty.
		assertEquals("", text("update_msg2"));
		assertEquals("暂停", text("upload_status"));
	}

	@Test
	public void showsAtMostFourRecommendedApps() {
		// Five recommendations against four slots: the fifth must be neither shown nor registered
		// in appInfoMap.
		b[] recommended = new b[5];
		for (int n = 0; n < 5; n++) {
			recommended[n] = info("com.rec" + (n + 1), "Rec" + (n + 1), "");
		}
		launch(recommended);
		assertEquals("您可能还喜欢如下应用：", text("maybe"));
		for (int n = 1; n <= 4; n++) {
			assertEquals(View.VISIBLE, view("recommend_lin" + n).getVisibility());
			assertEquals("Rec" + n, text("recommend" + n));
			assertEquals("点击安装", text("rec_install" + n));
			assertSame(recommended[n - 1], GetuiExtService.appInfoMap.get("com.rec" + n));
		}
		assertNull(GetuiExtService.appInfoMap.get("com.rec5"));
		List<Intent> bi = sent("com.igexin.increment", "bi");
		// All shown recommendations are reported in a single broadcast, one line each, with action
		// 1 and positions 1 to 4, e.g. com.rec2|1|0|2|...
		assertEquals(1, bi.size());
		String[] lines = bi.get(0).getStringExtra("data").split("\n");
		assertEquals(4, lines.length);
		for (int n = 1; n <= 4; n++) {
			assertTrue(lines[n - 1], lines[n - 1].startsWith("com.rec" + n + "|1|0|" + n + "|"));
		}
	}

	@Test
	public void showsIconsFromTheNetworkAndKeepsThePlaceholderForAnUnreachableOne() throws Exception {
		// icon loads that earlier popups queued would land on this one's views: let them finish first
		FutureTask<Object> earlier = new FutureTask<>(() -> null);
		// AsyncTask's SERIAL_EXECUTOR runs tasks one at a time, so once this task completes, every
		// task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(earlier);
		earlier.get();
		// Delivers any logos those earlier tasks posted before this popup's views exist.
		shadowOf(Looper.getMainLooper()).idle();
		// Its icon URL points at a loopback port with no server, so its logo load fails.
		b unreachable = new b("com.rec1", "Rec1", "", "http://127.0.0.1:1/rec1.png", "", "");
		launch(unreachable, info("com.rec2", "Rec2", ""));
		ImageView logo = view("app_logo");
		ImageView rec2 = view("recommend_logo2");
		// Logos arrive from background loads, so this polls for up to about 5 seconds, idling the
		// looper each time so posted messages get shown.
		for (int i = 0; i < 200 && (logoWidth(logo) != 64 || logoWidth(rec2) != 64); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(64, logoWidth(logo));
		assertEquals(64, logoWidth(rec2));
		// The unreachable icon leaves the 48-pixel image in place.
		assertEquals(48, logoWidth((ImageView) view("recommend_logo1")));
	}

	@Test
	public void startsTheUpgradeAndARecommendedDownload() throws Exception {
		b rec = info("com.rec1", "Rec1", "");
		launch(rec);
		click("click_upload");
		assertEquals("暂停", text("upload_status"));
		// Starting the upgrade download reports action 3 with upgrade flag 1 at position 0.
		assertEquals("com.foo|3|1|0", lastBI());
		int id = idOf(foo);
		// The service actually fetched the APK from the local server.
		assertTrue(Arrays.equals(APK, Files.readAllBytes(downloaded("com.foo").toPath())));
		// The row saved under the download id carries the info's fields, and type defaults to
		// full.
		Cursor row = GetuiExtService.basicDataHelper.getReadableDatabase().rawQuery(
				"SELECT pkg, name, url, md5, sha1, type FROM download WHERE id = ?", new String[] { "" + id });
		assertTrue(row.moveToFirst());
		assertEquals(Arrays.asList("com.foo", "Foo", base + "com.foo.apk", APK_MD5, "no-sha1", "full"),
				Arrays.asList(row.getString(0), row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5)));
		row.close();

		click("recommend_logo1");
		assertEquals("正在下载", text("status1"));
		// A recommended download is reported with flag 0 and its own position, 1.
		assertEquals("com.rec1|3|0|1", lastBI());
		assertTrue(idOf(rec) > 0);
		assertTrue(Arrays.equals(APK, Files.readAllBytes(downloaded("com.rec1").toPath())));
	}

	@Test
	public void pausesAndContinues() {
		b rec = info("com.rec1", "Rec1", "");
		launch(rec);
		click("click_upload");
		click("recommend_logo1");
		// Each row gives the notify action, the upgrade's BI action, the button label, the
		// recommendation's BI action and its status label. Pausing reports 8 and 6 and resuming
		// reports 9 and 7, so the two rows also check that the state alternates.
		String[][] steps = { { "pause", "8", "继续", "6", "暂停" }, { "run", "9", "暂停", "7", "正在下载" } };
		for (String[] step : steps) {
			click("click_upload");
			// The pause or resume reaches the downloader as a notify.click broadcast carrying the
			// download id.
			Intent notify = sent("com.igexin.download.action.notify.click", step[0]).get(0);
			assertEquals(idOf(foo), notify.getIntExtra("id", 0));
			assertEquals("com.foo|" + step[1] + "|1|0", lastBI());
			assertEquals(step[2], text("upload_status"));

			// Cleared so that get(0) finds the recommendation's broadcast, not the upgrade's.
			shadowOf(app).clearBroadcastIntents();
			click("recommend_logo1");
			notify = sent("com.igexin.download.action.notify.click", step[0]).get(0);
			assertEquals(idOf(rec), notify.getIntExtra("id", 0));
			assertEquals("com.rec1|" + step[3] + "|0|1", lastBI());
			assertEquals(step[4], text("status1"));
		}
	}

	@Test
	public void showsProgressOnTheRightBar() {
		b rec = info("com.rec1", "Rec1", "");
		launch(rec);
		click("click_upload");
		click("recommend_logo1");
		// Progress is routed by download id, so each bar shows only its own download's value.
		GetuiExtDialogView.updateProcessBarStatus(idOf(foo), 40, "/f.apk");
		GetuiExtDialogView.updateProcessBarStatus(idOf(rec), 70, "/r.apk");
		assertEquals(40, ((ProgressBar) view("app_progress")).getProgress());
		assertEquals(70, ((ProgressBar) view("recommend_pro1")).getProgress());
		assertEquals("暂停", text("upload_status"));
		assertEquals("正在下载", text("status1"));

		// 100 marks both downloads complete and switches both labels to install (安装).
		GetuiExtDialogView.updateProcessBarStatus(idOf(foo), 100, "/f.apk");
		GetuiExtDialogView.updateProcessBarStatus(idOf(rec), 100, "/r.apk");
		assertEquals("安装", text("upload_status"));
		assertEquals("安装", text("status1"));
	}

	@Test
	public void installsTheCheckedUpgradeAndARecommendation() throws Exception {
		b rec = info("com.rec1", "Rec1", "");
		launch(rec);
		click("click_upload");
		click("recommend_logo1");
		// The file actually downloaded, whose MD5 matches foo's, so the check lets the install
		// through.
		String file = downloaded("com.foo").getPath();
		GetuiExtDialogView.updateProcessBarStatus(idOf(foo), 100, file);
		GetuiExtDialogView.updateProcessBarStatus(idOf(rec), 100, "/r.apk");

		click("click_upload");
		// Installing is delegated to the host SDK as a broadcast carrying the file path, the
		// download id and the verify code.
		Intent install = sent("com.igexin.increment", "install").get(0);
		assertEquals(file, install.getStringExtra("filepath"));
		assertEquals(idOf(foo), install.getIntExtra("downloadId", 0));
		assertEquals("code-7", install.getStringExtra("verifyCode"));
		// The upgrade's install reports action 6, and a recommendation's install reports 5.
		assertEquals("com.foo|6|1|0", lastBI());

		// Cleared so that get(0) finds the recommendation's install broadcast.
		shadowOf(app).clearBroadcastIntents();
		click("recommend_logo1");
		install = sent("com.igexin.increment", "install").get(0);
		assertEquals("/r.apk", install.getStringExtra("filepath"));
		assertEquals(idOf(rec), install.getIntExtra("downloadId", 0));
		assertEquals("com.rec1|5|0|1", lastBI());
	}

	@Test
	public void doesNotInstallAFileWhoseMd5DiffersOrCannotBeRead() throws Exception {
		// An md5 that differs from the served bytes' digest, so the check must refuse the install.
		foo = info("com.foo", "Foo", "0123456789abcdef0123456789abcdef");
		launch();
		click("click_upload");
		GetuiExtDialogView.updateProcessBarStatus(idOf(foo), 100, downloaded("com.foo").getPath());
		click("click_upload");
		// A refusal shows a toast saying the installer info is missing and to try again next time.
		assertEquals("安装包信息缺失，下次再试试！", ShadowToast.getTextOfLatestToast());

		// A path that can't be read is refused the same way, and no install broadcast is sent in
		// either case.
		GetuiExtDialogView.updateProcessBarStatus(idOf(foo), 100, "/no/such.apk");
		ShadowToast.reset();
		click("click_upload");
		assertEquals("安装包信息缺失，下次再试试！", ShadowToast.getTextOfLatestToast());
		assertTrue(sent("com.igexin.increment", "install").isEmpty());
	}

	@Test
	public void opensTheInstalledAppAndRecommendation() {
		// Both packages must resolve a launcher activity for the open action to start anything.
		installLauncher("com.foo");
		installLauncher("com.rec1");
		launch(info("com.rec1", "Rec1", ""));
		// The popup's app is marked installed by its name, Foo, and the recommendation by its
		// package; both labels become open (打开).
		GetuiExtDialogView.changeInstallStatus("Foo");
		GetuiExtDialogView.changeInstallStatus("com.rec1");
		assertEquals("打开", text("upload_status"));
		assertEquals("打开", text("status1"));

		click("click_upload");
		// Opening starts the package's launcher activity.
		assertEquals("com.foo", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		click("recommend_logo1");
		assertEquals("com.rec1", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void closeAndNextTimeFinishThePopup() {
		// Each button gets a fresh popup, since clicking finishes the activity.
		for (String id : new String[] { "close", "next_time" }) {
			launch();
			assertFalse(popup.isFinishing());
			click(id);
			assertTrue(id, popup.isFinishing());
		}
	}

	@Test
	public void managesTheAppInTheSystemSettings() {
		launch();
		click("manage_app");
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The details screen is addressed by a package URI.
		assertEquals("package:com.foo", details.getDataString());
	}

	/**
	 * Fakes the active network as connected with the given type and broadcasts the connectivity
	 * change, so the service's receiver reacts as it would on a device.
	 */
	void connect(int type) {
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiDownloadStartsAtOnceOnWifi() {
		connect(ConnectivityManager.TYPE_WIFI);
		launch();
		click("wifi_download");
		// On WiFi the download starts at once and receives an id.
		assertTrue(idOf(foo) > 0);
		assertEquals("com.foo|3|1|0", lastBI());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void wifiDownloadWaitsOffWifiUntilWifiConnects() {
		connect(ConnectivityManager.TYPE_MOBILE);
		launch();
		click("wifi_download");
		assertTrue(popup.isFinishing());
		// Off WiFi nothing starts yet; foo waits in wifiList.
		assertTrue(GetuiExtService.notificationInfoMap.isEmpty());

		// A connectivity change that isn't WiFi leaves the queue untouched.
		connect(ConnectivityManager.TYPE_MOBILE);
		assertTrue(GetuiExtService.notificationInfoMap.isEmpty());
		connect(ConnectivityManager.TYPE_WIFI);
		assertTrue(idOf(foo) > 0);
		assertEquals("com.foo|3|1|0", lastBI());
		// Reaching WiFi starts the queued download as the upgrade and empties the queue.
		assertTrue(GetuiExtService.wifiList.isEmpty());
	}

	@Test
	public void moreShowsAndHidesTheOperations() {
		launch();
		// The operations list starts hidden, and each More click toggles it.
		assertEquals(View.GONE, view("down_click_linearLayout").getVisibility());
		click("click_down");
		assertEquals(View.VISIBLE, view("down_click_linearLayout").getVisibility());
		click("click_down");
		assertEquals(View.GONE, view("down_click_linearLayout").getVisibility());
	}
}
