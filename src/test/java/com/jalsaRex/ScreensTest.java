package com.jalsaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evmeTra.R;
import com.jalsaRex.Activites.*;
import com.jalsaRex.Data.UploadInfoComm;
import com.lib.activities.UpdateActivity;
import com.lib.widgets.ViewChanger;

/** Every screen of the manifest and every page of MainActivity opens with its controls. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static int controls(View v) {
		if (!(v instanceof ViewGroup))
			return v.getVisibility() == View.VISIBLE ? 1 : 0;
		int n = 0;
		ViewGroup g = (ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++)
			n += controls(g.getChildAt(i));
		return n;
	}

	private static Activity open(Class<? extends Activity> c, Intent intent) {
		Activity a = Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
		assertTrue(c.getSimpleName() + " shows its controls", controls(a.findViewById(android.R.id.content)) > 1);
		return a;
	}

	@Test
	public void everyScreenOpens() {
		Host.prepareDevice();
		Activity login = Host.follow(Robolectric.buildActivity(Entry.class).setup().get(), 2000);
		assertEquals(LoginActivity.class, login.getClass());

		open(RegistActivity.class, new Intent());
		open(BindActivity.class, new Intent());
		open(BindActivity.class, new Intent().putExtra("rebind", true));
		open(AddCommActivity.class, new Intent());
		UploadInfoComm info = new UploadInfoComm();
		info.commName = "测试小区";
		info.commCode = "10008";
		open(ModiCommActivity.class, new Intent().putExtra("info", info));
		open(CapturePreviewActivity.class, new Intent().putExtra("isViewOnly", true).putExtra("title", "预览"));
		open(ChargeInfoListActivity.class, new Intent());
		open(FeedBackActivity.class, new Intent());
		open(PicSendTypeActivity.class, new Intent());
		open(RecommendActivity.class, new Intent());
		open(UploadInfoActivity.class, new Intent().putExtra("isPic", true));
		open(UploadInfoDetail.class, new Intent().putExtra("title", "图片").putExtra("url", ""));
		open(WebDescActivity.class, new Intent().putExtra("title", "帮助").putExtra("url", "http://www.photoservice.example/ad/geren/help.html"));
		open(UpdateActivity.class, new Intent());

		((EditText) login.findViewById(R.id.uerEdit)).setText("tester01");
		((EditText) login.findViewById(R.id.passEdit)).setText("test123456");
		login.findViewById(R.id.btn_homepage_login).performClick();
		Activity main = Host.follow(login, 3000);
		assertEquals(MainActivity.class, main.getClass());
		ViewChanger pages = (ViewChanger) main.findViewById(R.id.contentView);
		int[] tabs = { R.id.radiobtn_waitsend, R.id.radiobtn_charge, R.id.radiobtn_system, R.id.radiobtn_capture };
		java.util.Set<View> shown = new java.util.HashSet<View>();
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			Host.settle(600);
			assertTrue(controls(pages.getCurrentView()) > 1);
			shown.add(pages.getCurrentView());
		}
		assertEquals(4, shown.size());
	}
}
