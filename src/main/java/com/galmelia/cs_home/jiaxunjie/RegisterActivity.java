/*
 * Registers a new camera-cloud account. register checks the fields in order and stops at the first
 * problem: empty user, empty password, empty confirmation, then a mismatch. It then calls
 * NML_N_Register with the fixed host and port on a new thread. sendMyToast reports the result, and
 * the activity is finished only on success, with the finish posted back to the UI thread.
 */
package com.galmelia.cs_home.jiaxunjie;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.JNMLib.JNMLib_JNI;
import com.galmelia.cs_home.BaseActivity;
import com.galmelia.cs_home.R;

/**
 * @Description 摄像头云用户注册
 */
public class RegisterActivity extends BaseActivity {

	private final String ipAdress = "www.server.example";

	private final int server_port = 6902;

	private EditText edt_user, edt_psw, edt_psw_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_register);
		mActionBarTitle.setText(R.string.actionbar_title_register);
		mActionBarRight.setVisibility(View.GONE);
		edt_user = (EditText) findViewById(R.id.edt_user);
		edt_psw = (EditText) findViewById(R.id.edt_psw);
		edt_psw_ok = (EditText) findViewById(R.id.edt_psw_ok);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	public void register() {
		// Input is trimmed, so leading or trailing spaces are neither sent nor counted when the
		// two passwords are compared.
		final String user = edt_user.getText().toString().trim();
		final String psw = edt_psw.getText().toString().trim();
		String pswOk = edt_psw_ok.getText().toString().trim();
		if (user.isEmpty()) {
			showMsg(R.string.login_err_user_empty);
		} else if (psw.isEmpty()) {
			showMsg(R.string.login_err_psw_empty);
		} else if (pswOk.isEmpty()) {
			showMsg(R.string.login_err_psw_ok_empty);
		} else if (!psw.equals(pswOk)) {
			showMsg(R.string.login_err_paw_diff);
		} else {
			// The library call runs on its own thread instead of the UI thread, which is why
			// finish goes back through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 0：注册成功
					if (JNMLib_JNI.NML_N_Register(ipAdress, server_port, user, psw) == 0) {
						sendMyToast(R.string.login_register_ok);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					} else {
						sendMyToast(R.string.login_register_err);
					}
				}
			}).start();
		}
	}
}
