/*
 * Shows a login form for a video panel, loads native libraries when the class loads, and
 * initialises the native NML layer each time the view is built. A login runs on a background
 * thread through LoginEventControl with a fixed server and port. It starts either from a button
 * tap, after network and field checks, or automatically when the host switches to this panel. The
 * result comes back as an "ACTION_NAME" broadcast whose eventType drives the flow: 1 starts push
 * registration and opens the device list, 2 re-enables button logins, and every event dismisses
 * the progress dialog. The receiver lives only between onResume and onPause, and the typed
 * credentials are kept in "login_info" preferences and restored on each resume.
 */
package com.galmelia.cs_home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.JNMLib.JNMLib_JNI;
import com.galmelia.cs_home.control.LoginEventControl;
import com.galmelia.cs_home.jiaxunjie.DevListActivity;
import com.galmelia.cs_home.jiaxunjie.RegisterActivity;
import com.galmelia.cs_home.util.JPushRegisterUtil;
import com.galmelia.cs_home.util.MyUtil;

public class PanelFragmentJXJ extends BaseFragment {

	private View viewFragment;

	private LayoutInflater inflater;// 实例化对象将界面填充

	private Context mContext;

	private EditText userName;

	private EditText textPassword;

	/**
	 * 初始化程序对象
	 */
	public SharedPreferences config;

	private static final String TAG = "Pre";

	private final String ipAdress = "www.server.example";

	private final int server_port = 6902;

	private LoginEventControl loginControl;

	/**
	 * True while an automatic login is running, so loginClient ignores button taps; cleared on
	 * every resume and by an eventType 2 broadcast.
	 */
	private boolean isAutoLogin = false;

	public SharedPreferences.Editor editor;

	private TextView textServerRegister;

	static {
		// The libraries load in this order once per class load; a failure is only logged, so the
		// class still loads.
		try {
			System.loadLibrary("t2u");
			System.loadLibrary("JSocket_jni");
			System.loadLibrary("JNetSDK_jni");
			System.loadLibrary("JNMLib_jni");
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "load库文件异常");
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	public PanelFragmentJXJ() {
	}

	public static PanelFragmentJXJ newInstance() {
		PanelFragmentJXJ f = new PanelFragmentJXJ();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = inflater;
		viewFragment = inflater.inflate(R.layout.fragment_shipin2, null);
		mContext = inflater.getContext();
		// init runs before initViews so loginControl exists before the callback set in initViews
		// can start a login.
		init();
		initViews();
		return viewFragment;
	}

	public void init() {

		config = TApplication.config;
		editor = TApplication.editor; // 编辑配置信息
		loginControl = new LoginEventControl(getActivity());
		// Runs on every view creation; the back-press callback in initViews is where NML_UnInit
		// undoes it.
		JNMLib_JNI.NML_Init(128, 3);

	}

	public void initViews() {
		userName = (EditText) viewFragment.findViewById(R.id.userName);
		textPassword = (EditText) viewFragment.findViewById(R.id.textPassword);
		textServerRegister = (TextView) viewFragment
				.findViewById(R.id.textServerRegister);
		textServerRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textServerRegister.setOnClickListener(clickListener);
		viewFragment.findViewById(R.id.btn_shipin_login).setOnClickListener(
				clickListener);
		// If the login dialog is showing, back logs out, uninitialises the native layer and
		// returns true to consume the press. Otherwise it uninitialises unless
		// TApplication.isFloatView is set and returns false so back proceeds.
		setCallback(new ICallBack() {

			@Override
			public boolean onBackPressed() {
				if (m_pDialog != null && m_pDialog.isShowing()) {
					JNMLib_JNI.NML_N_Logout();
					JNMLib_JNI.NML_UnInit();
					return true;
				} else {
					if (!TApplication.isFloatView)
						JNMLib_JNI.NML_UnInit();
					return false;
				}
			}

			@Override
			public void onChangeView() {
				autoLogin();
			}
		});

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_shipin_login:
				loginClient();
				break;
			case R.id.textServerRegister:
				register();
				break;
			}
		}
	};

	// 用户注册
	public void register() {

		Intent mIntent = new Intent();
		mIntent.setClass(getActivity(), RegisterActivity.class);
		startActivity(mIntent);

	}

	public void initLoginView() {
		// Missing keys give empty strings, which leaves both fields blank and later makes
		// autoLogin return early.
		SharedPreferences login_info = getActivity().getSharedPreferences(
				"login_info", Context.MODE_PRIVATE);
		String u = login_info.getString("userName", "");
		String p = login_info.getString("password", "");
		userName.setText(u);
		userName.requestFocus();
		textPassword.setText(p);
	}

	/**
	 * 自动登录
	 */
	public void autoLogin() {
		// Returns silently if either trimmed field is empty; no dialog is shown here, so the
		// result broadcast has no dialog to dismiss.
		final String u = userName.getText().toString().trim();
		final String p = textPassword.getText().toString().trim();
		if ("".equals(u))
			return;
		if ("".equals(p))
			return;
		new Thread(new Runnable() {
			public void run() {
				isAutoLogin = true;
				loginControl.userTextPswLogin(ipAdress, server_port, u, p, false);
			}
		}).start();

	}

	/**
	 * 用户点击登录按钮登录服务器
	 */
	public void loginClient() {

		// During an automatic login a tap does nothing: no toast, no dialog.
		if (!isAutoLogin) {
			// 首先判断当前是否有网络，如果没有网络，提示网络错误
			if (!MyUtil.isNetWorkConnect(getActivity())) {
				Log.e(TAG, "网络没有连接");
				MyUtil.commonToast(getActivity(), R.string.network_error);
				return;
			}

			final String u = userName.getText().toString().trim();
			if ("".equals(u)) {
				MyUtil.commonToast(getActivity(),
						R.string.login_username_validate);
				return;
			}

			final String p = textPassword.getText().toString().trim();
			if ("".equals(p)) {
				MyUtil.commonToast(getActivity(), R.string.login_psw_validate);
				return;
			}

			// 保存用户名和密码
			saveLoginInfo();
			showLoginingDialog();
			new Thread(new Runnable() {
				public void run() {
					Log.d("path", "PreloginClient  >>>");
					loginControl.userTextPswLogin(ipAdress, server_port, u, p, false);
				}
			}).start();

		}
	}

	/**
	 * Created anew on each button login; both the back-press callback and the receiver check it
	 * for null before use.
	 */
	ProgressDialog m_pDialog = null;

	private void showLoginingDialog() {
		m_pDialog = new ProgressDialog(getActivity());
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage("正在登录...");
		m_pDialog.setIndeterminate(false);
		m_pDialog.show();
	}

	/**
	 * 保存登录用户的账号密码
	 */
	public void saveLoginInfo() {
		SharedPreferences login_info = getActivity().getSharedPreferences(
				"login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = login_info.edit();
		edit.putString("userName", userName.getText().toString());
		edit.putString("password", textPassword.getText().toString());
		edit.commit();
	}

	@Override
	public void onResume() {
		// Reset on resume so a stale automatic-login flag cannot block the button after returning
		// to this fragment.
		isAutoLogin = false;
		registerBoradcastReceiver();
		initLoginView();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume; broadcasts sent while paused are not seen here.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onPause();
	}

	/**
	 * 动态注册广播事件
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACTION_NAME");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 定义广播事件
	 */

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("path", "PreBroadcast  >>>" + action);
			if ("ACTION_NAME".equals(action)) {
				// A missing extra yields 0, which matches neither branch, so only the dialog is
				// dismissed.
				int eventType = intent.getIntExtra("eventType", 0);
				// eventType 2：登录失败，自动登录结束，登录按钮可再用
				if (eventType == 2)
					isAutoLogin = false;
				// eventType 1：登录成功
				if (eventType == 1) {
					// 极光推送注册，并跳转到设备列表
					JPushRegisterUtil jPushUtil = new JPushRegisterUtil(
							getActivity());
					jPushUtil.startRegister();
					Intent mIntent = new Intent();
					mIntent.setClass(getActivity(), DevListActivity.class);
					// Launched from the activity with request code 1, so the result reaches the
					// activity's onActivityResult rather than this fragment's.
					getActivity().startActivityForResult(mIntent, 1);
				}
				// Runs for every ACTION_NAME event, success or not, ending the spinner shown by
				// showLoginingDialog.
				if (m_pDialog != null) {
					m_pDialog.dismiss();
				}
			}

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

}
