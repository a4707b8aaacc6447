/*
 * Shows, under Robolectric, the order a host follows to raise the upgrade popup, then prints each
 * listed text view. The service is created and started first. Next, the popup's app and two
 * recommended apps are registered, and only then is GetuiExtActivity launched with the extras it
 * reads.
 */
package com.igexin.getuiext;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.igexin.getuiext.data.b;
import com.igexin.getuiext.service.GetuiExtService;
import com.igexin.getuiext.view.GetuiExtActivity;
import com.igexin.getuiext.view.GetuiExtDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part, under Robolectric: mvn -q test -Dtest=UpgradePopupExample prints what the popup shows. */
@RunWith(RobolectricTestRunner.class)
public class UpgradePopupExample {

	@Test
	public void showUpgradePopup() {
		// Creating before starting sets up instance and the database before onStartCommand stores
		// host-code.
		Robolectric.buildService(GetuiExtService.class, new Intent().putExtra("verifyCode", "host-code")).create().startCommand(0, 1);
		// Registered under the package named by the pkgname extra, so the popup finds its own app.
		GetuiExtService.appInfoMap.put("com.example.notes", new b("com.example.notes", "Notes", "https://downloads.example.com/notes.apk", null, "", ""));
		GetuiExtDialogView.applists.add(new b("com.example.maps", "Maps", "https://downloads.example.com/maps.apk", null, "", ""));
		GetuiExtDialogView.applists.add(new b("com.example.music", "Music", "https://downloads.example.com/music.apk", null, "", ""));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetuiExtActivity.class)
				.putExtra("pkgname", "com.example.notes").putExtra("name", "Notes").putExtra("versionName", "3.1")
				.putExtra("fullSize", 12L * 1024 * 1024).putExtra("diffSize", 2L * 1024 * 1024)
				.putExtra("description", "新增笔记分类<br>修复同步问题");
		Activity popup = Robolectric.buildActivity(GetuiExtActivity.class, intent).setup().get();
		String[] ids = { "app_name_title", "app_version", "app_size", "app_need_size", "update_msg", "update_msg1",
				"update_msg2", "upload_status", "maybe", "recommend1", "rec_install1", "recommend2", "rec_install2" };
		for (String id : ids) {
			// Ids are resolved by name at run time through getResId.
			View view = popup.findViewById(GetuiExtDialogView.getResId(popup, id, "id"));
			System.out.println(id + ": " + ((TextView) view).getText());
		}
	}
}
