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

	static final long MB = 1024 * 1024;
	static final byte[] APK = "apk bytes".getBytes();
	static final String APK_MD5 = "aeea561d3b360205bb094eeeb48689be";
	static HttpServer server;
	static String base;
	Application app;
	b foo;
	Activity popup;

	@BeforeClass
	public static void serve() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] icon = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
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
		GetuiExtService.appInfoMap.clear();
		GetuiExtService.notificationInfoMap.clear();
		GetuiExtService.wifiList.clear();
		GetuiExtDialogView.applists.clear();
		Robolectric.buildService(GetuiExtService.class, new Intent().putExtra("verifyCode", "code-7")).create().startCommand(0, 1);
		foo = info("com.foo", "Foo", APK_MD5);
	}

	b info(String pkg, String name, String md5) {
		return new b(pkg, name, base + pkg + ".apk", base + pkg + ".png", md5, "no-sha1");
	}

	void launch(boolean iscontinue, long diffSize, String description, b... recommended) {
		GetuiExtService.appInfoMap.put(foo.k(), foo);
		GetuiExtDialogView.applists.addAll(Arrays.asList(recommended));
		Intent intent = new Intent(app, GetuiExtActivity.class).putExtra("pkgname", "com.foo").putExtra("name", "Foo")
				.putExtra("versionName", "2.0").putExtra("fullSize", 3 * MB).putExtra("diffSize", diffSize)
				.putExtra("description", description).putExtra("appIcon", base + "com.foo.png").putExtra("iscontinue", iscontinue);
		popup = Robolectric.buildActivity(GetuiExtActivity.class, intent).setup().get();
	}

	void launch(b... recommended) {
		launch(false, MB, "a<br>b", recommended);
	}

	<T extends View> T view(String id) {
		return popup.findViewById(GetuiExtDialogView.getResId(popup, id, "id"));
	}

	String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	void click(String id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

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
		Intent last = bi.get(bi.size() - 1);
		assertEquals("3", last.getStringExtra("type"));
		assertEquals("code-7", last.getStringExtra("verifyCode"));
		String line = last.getStringExtra("data");
		return line.substring(0, line.lastIndexOf('|'));
	}

	int idOf(b info) {
		for (Object id : GetuiExtService.notificationInfoMap.keySet()) {
			if (GetuiExtService.notificationInfoMap.get(id) == info) {
				return (Integer) id;
			}
		}
		return -1;
	}

	static File downloaded(String pkg) throws InterruptedException {
		File file = new File(Environment.getExternalStorageDirectory(), "libs/tmp/" + pkg + ".apk");
		for (int i = 0; i < 200 && file.length() < APK.length; i++) {
			Thread.sleep(25);
		}
		return file;
	}

	static int logoWidth(ImageView logo) {
		return ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth();
	}

	void installLauncher(String pkg) {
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
		assertEquals("大小:3.00M", text("app_size"));
		assertTrue((((TextView) view("app_size")).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.VISIBLE, view("app_need_size").getVisibility());
		assertEquals("只需:1.00M", text("app_need_size"));
		assertEquals("更新说明:", text("update_msg"));
		assertEquals("a", text("update_msg1"));
		assertEquals("b", text("update_msg2"));
		assertEquals("更新", text("upload_status"));
		assertEquals("还可以进行以下操作：", text("other_operation"));
		assertEquals("管理此应用", text("manage_app"));
		assertEquals("WiFi下下载", text("wifi_download"));
		assertEquals("下次再说", text("next_time"));
		assertEquals(View.GONE, view("maybe").getVisibility());
		assertTrue(sent("com.igexin.increment", "bi").isEmpty());
	}
}
