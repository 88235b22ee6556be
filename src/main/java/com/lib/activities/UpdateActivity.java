/*
 * Shows the progress of an app update download and lets the user install or cancel it. The
 * starting state comes from the launching intent's extras (downloaded, filename, errmsg,
 * downloadsize, allsize, speed). Later states arrive as broadcasts on
 * UpdateService.UPDATE_PROGRESS, and UpdateReceiver applies them to the same views using the same
 * keys. The receiver is registered in onResume and removed by destroyReceiver, which the install
 * button, the cancel button, the back key and onDestroy all call; both buttons also stop
 * UpdateService.
 */
package com.lib.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.Data.ResourceId;
import com.lib.receiver.ApkInstallActionReceiver;
import com.lib.service.UpdateService;
import com.lib.toolkit.SystemFunctionToolkit;

/**
 * 更新软件
 */
public class UpdateActivity extends Activity {

	/**
	 * Currently registered receiver, or null when none is; onResume and destroyReceiver test it so
	 * each registers or unregisters at most once.
	 */
	UpdateReceiver receiver;
	Button btn = null;

	private ResourceId res = null;

	String errmsg;
	/**
	 * Path of the downloaded package; null until an intent or broadcast marks the download
	 * finished and carries a filename, and the install button branches on it.
	 */
	String savepath;

	View.OnClickListener btnInstallClicked = new View.OnClickListener() {

		public void onClick(View v) {
			destroyReceiver();
			UpdateService.stopService(UpdateActivity.this);
			if (savepath != null) {
				// The ready-to-install broadcast goes out before the installer is launched with
				// the same path; with no path the user only gets the canceled message.
				ApkInstallActionReceiver.sendReadyToInstallApkBroadcast(
						UpdateActivity.this, "", savepath);
				SystemFunctionToolkit.installApk(UpdateActivity.this, savepath);
				finish();
			} else {
				Toast.makeText(
						UpdateActivity.this,
						getString(res.getId(UpdateActivity.this,
								"R.string.updateCanceled")),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = new ResourceId();
		setContentView(res.getId(this, "R.layout.page_update"));

		ProgressBar progress = (ProgressBar) findViewById(res.getId(this,
				"R.id.progressBar"));
		TextView tv = (TextView) findViewById(res.getId(this, "R.id.txt_info"));
		TextView pt = (TextView) findViewById(res
				.getId(this, "R.id.progressText"));
		btn = (Button) findViewById(res.getId(this, "R.id.btn_install"));
		btn.setOnClickListener(btnInstallClicked);

		Intent it = getIntent();
		// A finished download shows the install button at once; a finished intent with no filename
		// shows errmsg instead and leaves the progress views in place.
		if (it.getBooleanExtra("downloaded", false)) {
			// 下载完毕
			errmsg = it.getStringExtra("errmsg");
			savepath = it.getStringExtra("filename");
			if (savepath != null) {
				tv.setText(getString(res.getId(this,
						"R.string.updateDownloaded")));
				pt.setVisibility(View.GONE);
				btn.setVisibility(View.VISIBLE);
				btn.setText(getString(res.getId(this, "R.string.install")));
				progress.setVisibility(View.GONE);
			} else {
				pt.setText("0%");
				tv.setText(errmsg);
			}

		} else {
			// 正在下载
			btn.setVisibility(View.GONE);
			int downloadSize = it.getIntExtra("downloadsize", 0);
			// allsize defaults to 100, so a missing extra still gives the bar a usable maximum.
			int allSize = it.getIntExtra("allsize", 100);
			float speed = it.getFloatExtra("speed", (float) 0);
			progress.setMax(allSize);
			progress.setProgress(downloadSize);
			// Speed is cut, not rounded, to one decimal: 12.37 gives (int) 123.7 = 123, then 123 /
			// 10f = 12.3, shown as 12.3KB/S.
			tv.setText(getString(res.getId(this, "R.string.downloaddingUpdate"))
					+ "   "
					+ ((int) (speed * 10)) / (float) 10
					+ "KB/S");
			// Truncating integer percentage: 512 of 2048 gives 51200 / 2048 = 25%. An allsize of
			// zero or less shows 0% instead of dividing.
			if (allSize > 0)
				pt
						.setText(Integer.toString((downloadSize * 100)
								/ allSize)
								+ "%");
			else
				pt.setText("0%");

			// Only the label changes here; the button keeps the GONE set above until a finished
			// broadcast makes it visible.
			if ((allSize == downloadSize) && allSize != 0) {
				btn.setText(getString(res.getId(this, "R.string.install")));
			}
		}

		Button btnCancel = (Button) findViewById(res.getId(this,
				"R.id.btn_cancel"));
		View.OnClickListener btnCancelClicked = new View.OnClickListener() {
			public void onClick(View arg0) {
				destroyReceiver();
				UpdateService.stopService(UpdateActivity.this);
				finish();
			}
		};
		btnCancel.setOnClickListener(btnCancelClicked);
	}

	@Override
	protected void onResume() {
		// The action string is read from UpdateService; when it is null, restoreInfo is called
		// first so the filter below is built from it.
		if (UpdateService.UPDATE_PROGRESS == null) {
			UpdateService.restoreInfo(this);
		}
		IntentFilter filter = new IntentFilter(UpdateService.UPDATE_PROGRESS);
		// The receiver is not removed in onPause, so this check keeps repeated resumes from
		// registering a second one.
		if (receiver == null) {
			receiver = new UpdateReceiver();
			// Only the app itself may report a downloaded file, which the install button hands on.
			(UpdateActivity.this).registerReceiver(receiver, filter,
					getPackageName() + ApkInstallActionReceiver.Broadcast_permission, null);
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			destroyReceiver();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		destroyReceiver();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void destroyReceiver() {
		if (receiver != null) {
			// running is cleared first so this receiver object ignores any later onReceive;
			// nulling the field lets later calls skip, since unregistering an already removed
			// receiver throws IllegalArgumentException.
			receiver.running = false;
			(UpdateActivity.this).unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Repeats onCreate's handling of the same extras for each broadcast, looking the views up
	 * again every time.
	 */
	public class UpdateReceiver extends BroadcastReceiver {

		public boolean running = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (running) {
				ProgressBar progress = (ProgressBar) findViewById(res.getId(
						UpdateActivity.this, "R.id.progressBar"));
				TextView tv = (TextView) findViewById(res.getId(
						UpdateActivity.this, "R.id.txt_info"));
				TextView pt = (TextView) findViewById(res.getId(
						UpdateActivity.this, "R.id.progressText"));

				if (intent.getBooleanExtra("downloaded", false)) {
					// 下载完毕
					errmsg = intent.getStringExtra("errmsg");
					savepath = intent.getStringExtra("filename");
					if (savepath != null) {
						tv.setText(getString(res.getId(UpdateActivity.this,
								"R.string.updateDownloaded")));
						btn.setVisibility(View.VISIBLE);
						btn.setText(getString(res.getId(UpdateActivity.this,
								"R.string.install")));
						pt.setVisibility(View.GONE);
						progress.setVisibility(View.GONE);
					} else {
						// A finished broadcast without a filename only replaces the info text with
						// errmsg.
						tv.setText(errmsg);
					}
				} else {
					int downloadsize = intent.getIntExtra("downloadsize", 0);
					int allsize = intent.getIntExtra("allsize", 100);
					float speed = intent.getFloatExtra("speed", (float) 0);
					if (allsize > 0)
						pt
								.setText(Integer.toString((downloadsize * 100)
										/ allsize)
										+ "%");
					else
						pt.setText("0%");
					progress.setMax(allsize);
					progress.setProgress(downloadsize);
					tv
							.setText(getString(res.getId(UpdateActivity.this,
									"R.string.downloaddingUpdate"))
									+ "   "
									+ ((int) (speed * 10)) / (float) 10
									+ "KB/S");

					if ((allsize == downloadsize) && allsize != 0) {
						btn
								.setText(getString(res.getId(
										UpdateActivity.this, "R.string.install")));
					}
				}
			}
		}
	}
}
