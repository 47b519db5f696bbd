/*
 * Right drawer that opens the about, alarm image, custom voice and timer screens, toggles the
 * gesture password and downloads the home database again. The lock switch starts either the create
 * screen or the verify-and-close screen. Whenever a result comes back, the switch is redrawn from
 * the stored lockpattern_control flag. Sync runs the FTP download on a worker thread and posts 61
 * or 60 to the main-thread handler. On success the handler reloads the database, the area data and
 * the left menu's scenes.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmelia.cs_home.constant.AppConstant;
import com.galmelia.cs_home.control.SwitchButton;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.DBHelper;
import com.galmelia.cs_home.util.FTPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * 主界面右侧菜单：关于、报警图片、自定义语音、定时、手势密码开关、同步数据库。
 */
@SuppressLint("HandlerLeak")
public class MenuRightFragment extends BaseFragment implements View.OnClickListener {
	private View viewFragment;
	private SwitchButton lockSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.fragment_menu_right_new, container, false);
		viewFragment.findViewById(R.id.btn_about).setOnClickListener(this);
		viewFragment.findViewById(R.id.btn_reset).setOnClickListener(this);
		viewFragment.findViewById(R.id.btn_voicecontrol).setOnClickListener(this);
		viewFragment.findViewById(R.id.btn_timer).setOnClickListener(this);
		viewFragment.findViewById(R.id.btn_sync).setOnClickListener(this);
		lockSwitch = (SwitchButton) viewFragment.findViewById(R.id.btn_lock_pattern);
		lockSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				// 开关只在手势界面返回后按实际设置显示（见 onActivityResult）
				if (state) {
					// 设置手势密码
					Intent intent = new Intent(getActivity(), CreateGesturePasswordActivity.class);
					// Launched through the activity, not this fragment, so the result arrives at
					// the activity with request code 2 unchanged.
					getActivity().startActivityForResult(intent, 2);
				} else {
					// 验证手势密码后关闭
					Intent intent = new Intent(getActivity(), LockGesturePasswordActivity.class);
					intent.putExtra("lock_type", "lock_close");
					getActivity().startActivityForResult(intent, 1);
				}
			}
		});
		showLock();
		return viewFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.btn_reset:// 报警图片
			startActivity(new Intent(getActivity(), AlarmImagesActivity.class));
			break;
		case R.id.btn_voicecontrol:// 自定义语音
			startActivity(new Intent(getActivity(), FragmentActivityVoice.class));
			break;
		case R.id.btn_timer:
			startActivity(new Intent(getActivity(), ClockActivity.class));
			break;
		case R.id.btn_sync:
			syncDB();
			break;
		}
	}

	/**
	 * MainActivity 转来请求码 1（关闭手势密码）和 2（设置手势密码）的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showLock();
	}

	private void showLock() {
		// Defaults to off when the flag was never written; CreateGesturePasswordActivity is what
		// sets it to true.
		lockSwitch.setSwitch(TApplication.config.getBoolean("lockpattern_control", false));
	}

	/**
	 * 重新同步数据库：与首次登录相同，从主机FTP下载 zjdata 为 cshome.db
	 */
	private void syncDB() {
		final String intranetIP = TApplication.getIP();
		// getIP must return a non-null string here; an empty address stops the sync before any
		// thread starts.
		if (intranetIP.isEmpty()) {
			sendMyToast(R.string.toast_menu_right_sync_url_null);
			return;
		}
		sendMyToast(R.string.menu_right_database_start);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The FTP calls block, so they run off the main thread; the outcome returns only
				// through the handler, as 61 for success and 60 for failure.
				handler.sendEmptyMessage(downloadDB(intranetIP) ? 61 : 60);
			}
		}).start();
	}

	private boolean downloadDB(String intranetIP) {
		FTPClient client = FTPUtil.getFTPClient(intranetIP, "YOUR_FTP_PASSWORD", "YOUR_FTP_USER", 21);
		// If the client did not connect, the method returns false before any file is created or
		// touched.
		if (!client.isConnected())
			return false;
		// 先下载到临时文件，成功后再替换，失败时原数据库不变
		File tmpFile = new File(AppConstant.APP_ROOT + "cshome.db.tmp");
		boolean result = false;
		try {
			client.changeWorkingDirectory("/home/joyrill");
			// Binary mode keeps the database bytes unchanged, and passive mode makes the client
			// open the data connection.
			client.setFileType(FTP.BINARY_FILE_TYPE);
			client.enterLocalPassiveMode();
			OutputStream out = new FileOutputStream(tmpFile);
			try {
				result = client.retrieveFile("zjdata", out);
			} finally {
				out.close();
			}
			// result ends false if either the transfer or the rename over cshome.db fails, and the
			// temporary file is then deleted below.
			result = result && tmpFile.renameTo(new File(AppConstant.APP_ROOT + "cshome.db"));
			client.logout();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs on every path, including after an IOException, so the connection is always
				// closed.
				client.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!result)
			tmpFile.delete();
		return result;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The message can arrive after the fragment has detached; getActivity is then null,
			// and the MainActivity cast in reloadData would fail.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 60:// FTP下载失败
				sendMyToast(R.string.login_toast_ftp_failure);
				break;
			case 61:// 下载成功，重新读取数据
				reloadData();
				sendMyToast(R.string.toast_menu_right_sync_ok);
				break;
			}
		}
	};

	private void reloadData() {
		// Reinitialises the database before the area and scene reads that follow.
		DBHelper.initDatabase();
		((MainActivity) getActivity()).saveAreasInfo();
		DBDataHelper.instance().getAllAreaName();
		// The left menu is found by its container id; the instanceof check skips the refresh when
		// that container holds another fragment or none.
		Fragment left = getActivity().getSupportFragmentManager().findFragmentById(R.id.left_menu);
		if (left instanceof MenuLeftFragment)
			((MenuLeftFragment) left).refreshScenes();
	}
}
