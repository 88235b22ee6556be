/*
 * Shows a list of related apps, each with a label that either launches the app or downloads it. On
 * every resume, changeState asks the package manager which of the six package names are installed,
 * stores the answers in the boolean flags and relabels each installed entry as 打开. onClick then
 * reads those flags to choose between two actions. It either starts the app's launch intent, or
 * opens its download address with a VIEW intent when Util.checkNetwork reports a connection. One
 * row is hidden at creation, but its label keeps its click handler.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evmeTra.R;
import com.jalsaRex.Toolkit.ToastUtil;
import com.jalsaRex.Toolkit.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: RecommendActivity
 * @Description: 相关应用推荐
 */
public class RecommendActivity extends Activity implements View.OnClickListener {

	// 6个app的包名以及状态
	private String csfc_packageName = "cn.cityhouse.fytpersonal";
	private String zgfj_packageName = "cn.cityhouse.creprice";
	private String fjgj_packageName = "com.belvetra.housekeeper";
	private String fythqb_packageName = "com.cityhouse.fytmobile";
	private String fytzjb_packageName = "com.fytIntro";
	private String sjlp_packageName = "com.evmeTra";

	/**
	 * Each flag holds whether the matching package was found at the last changeState run; all are
	 * false until the first onResume, and onClick relies on them instead of asking the package
	 * manager again.
	 */
	private boolean csfcflg;
	private boolean zgfjflg;
	private boolean fjgjflg;
	private boolean fythqbflg;
	private boolean fytzjbflg;
	private boolean sjlpflg;

	/**
	 * Each label belongs to one package; its view id selects the branch taken in onClick.
	 */
	private TextView tv_download_csfc, tv_download_zgfj, tv_download_fjgj,
			tv_download_fythqb, tv_download_fytzjb, tv_download_sjlp;
	private Button id_title_return_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Exceptions while inflating or wiring the views are printed and swallowed, so the
		// activity still opens.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.acticity_recommend);
			super.onCreate(savedInstanceState);
			tv_download_csfc = (TextView) findViewById(R.id.tv_download_csfc);
			tv_download_zgfj = (TextView) findViewById(R.id.tv_download_zgfj);
			tv_download_fjgj = (TextView) findViewById(R.id.tv_download_fjgj);
			tv_download_fythqb = (TextView) findViewById(R.id.tv_download_fythqb);
			tv_download_fytzjb = (TextView) findViewById(R.id.tv_download_fytzjb);
			tv_download_sjlp = (TextView) findViewById(R.id.tv_download_sjlp);
			// The row and divider of the last package are hidden, yet its label is still given
			// this activity as click listener below.
			findViewById(R.id.rl_download_sjlp).setVisibility(View.GONE);
			findViewById(R.id.v_download_sjlp).setVisibility(View.GONE);
			id_title_return_button = (Button) findViewById(R.id.id_title_return_button);
			tv_download_csfc.setOnClickListener(this);
			tv_download_zgfj.setOnClickListener(this);
			tv_download_fjgj.setOnClickListener(this);
			tv_download_fythqb.setOnClickListener(this);
			tv_download_fytzjb.setOnClickListener(this);
			tv_download_sjlp.setOnClickListener(this);
			id_title_return_button.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queries all six packages, each call doing its own full scan of installed packages, and
	 * switches the label of every package found to 打开; labels of packages not found are left with
	 * their layout text.
	 */
	void changeState() {
		csfcflg = isAvilible(csfc_packageName);
		zgfjflg = isAvilible(zgfj_packageName);
		fjgjflg = isAvilible(fjgj_packageName);
		fythqbflg = isAvilible(fythqb_packageName);
		fytzjbflg = isAvilible(fytzjb_packageName);
		sjlpflg = isAvilible(sjlp_packageName);

		if (csfcflg) {
			tv_download_csfc.setText("打开");
		}
		if (zgfjflg) {
			tv_download_zgfj.setText("打开");
		}
		if (fjgjflg) {
			tv_download_fjgj.setText("打开");
		}
		if (fythqbflg) {
			tv_download_fythqb.setText("打开");
		}
		if (fytzjbflg) {
			tv_download_fytzjb.setText("打开");
		}
		if (sjlpflg) {
			tv_download_sjlp.setText("打开");
		}

	}

	/**
	 * Rechecking on every resume means that after the user installs an app through the download
	 * link and comes back, its flag and label already show the install before the next tap.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		changeState();
	}

	/**
	 * @Title: isAvilible
	 * @Description: 检查手机上是否安装了指定的软件
	 * @return boolean :true安装，false未安装
	 */
	private boolean isAvilible(String packageName) {
		// Copies every installed package name into a list and checks membership, so each call
		// costs one full scan; with 200 installed packages, the six calls in changeState copy 1200
		// names. Any exception from the package manager yields false, so the entry behaves as not
		// installed and offers the download.
		try {
			// 获取手机所有安装包名称
			final PackageManager packageManager = this.getPackageManager();
			// 获取所有已安装程序的包信息
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			List<String> pName = new ArrayList<String>();
			// 用于存储所有已安装程序的包名
			if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					pName.add(pn);
				}
			}
			// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
			return pName.contains(packageName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Every app case follows the same pattern. A true flag starts the intent the package manager
	 * builds for launching that package. A false flag opens the APK address in a viewer if the
	 * network check passes, and otherwise shows the no-network toast.
	 */
	@Override
	public void onClick(View v) {
		// Exceptions from startActivity, such as no activity being able to handle the intent, are
		// printed and ignored, so the tap then does nothing.
		try {
			switch (v.getId()) {
			// 返回
			case R.id.id_title_return_button:
				// The title back button only closes this screen.
				finish();
				break;
			// 中国房价
			case R.id.tv_download_zgfj:
				if (zgfjflg) {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(zgfj_packageName);
					startActivity(intent);
				} else {
					// 未安装，打开下载连接
					if (Util.checkNetwork(RecommendActivity.this))
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("http://image3.app-vendor.example/fytclient/creprice.apk")));
					else
						ToastUtil.show(R.string.no_active_network);
				}
				break;
			case R.id.tv_download_fjgj:
				if (fjgjflg) {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(fjgj_packageName);
					startActivity(intent);
				} else {
					// 未安装，打开下载连接
					if (Util.checkNetwork(RecommendActivity.this))
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("http://image3.app-vendor.example/fytclient/fjgj.apk")));
					else
						ToastUtil.show(R.string.no_active_network);
				}
				break;
			// 城析房产
			case R.id.tv_download_csfc:
				if (csfcflg) {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(csfc_packageName);
					startActivity(intent);
				} else {
					// 未安装，打开下载连接
					if (Util.checkNetwork(RecommendActivity.this))
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("http://image3.app-vendor.example/fytclient/csfc.apk")));
					else
						ToastUtil.show(R.string.no_active_network);
				}
				break;
			case R.id.tv_download_fythqb:
				if (fythqbflg) {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(fythqb_packageName);
					startActivity(intent);
				} else {
					// 未安装，打开下载连接
					if (Util.checkNetwork(RecommendActivity.this))
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("http://image3.app-vendor.example/fytclient/fangyitonghangqingban.apk")));
					else
						ToastUtil.show(R.string.no_active_network);
				}
				break;
			case R.id.tv_download_fytzjb:
				if (fytzjbflg) {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(fytzjb_packageName);
					startActivity(intent);
				} else {
					// 未安装，打开下载连接
					if (Util.checkNetwork(RecommendActivity.this))
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("http://image3.app-vendor.example/fytclient/fyt_intro.apk")));
					else
						ToastUtil.show(R.string.no_active_network);
				}
				break;
			case R.id.tv_download_sjlp:
				if (sjlpflg) {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(sjlp_packageName);
					startActivity(intent);
				} else {
					// 未安装，打开下载连接
					if (Util.checkNetwork(RecommendActivity.this))
						// 实景楼盘
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("http://image3.app-vendor.example/fytclient/com.evmeTra.apk")));
					else
						ToastUtil.show(R.string.no_active_network);
				}
				break;

			// Clicks from any other view are ignored.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
