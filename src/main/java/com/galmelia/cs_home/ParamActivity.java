/*
 * Edits the server IP and port for two network modes, intranet and extranet, which share one pair
 * of edit fields. Switching the radio buttons relabels the fields and swaps their contents: the
 * pair being left is saved into its fields, and the pair being entered is loaded. On OK, all four
 * values are saved to preferences, the first chosen mode is recorded if none was stored, push
 * registration is started, and the screen either opens the login screen or just closes.
 * initContent must run after initView, because it checks radio buttons whose listener initView
 * attaches.
 */
package com.galmelia.cs_home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelia.cs_home.util.JPushRegisterUtil;

public class ParamActivity extends BaseActivity {

	private EditText mIPEdt;
	private EditText mPortEdt;
	private RadioButton radioIntranet;
	private RadioButton radioExtranet;
	private TextView mIPTv, mPortTv;
	private RadioGroup mRadioGroup;
	private Button mOKBtn;

	private LinearLayout param_main;

	private String intentIntro;
	private String intranetIP;
	private String intranetPort;
	private String extranetIP;
	private String extranetPort;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_param_new);
		getActionBar().hide();

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		initView();
		initContent();

	}

	private InputMethodManager imm;
	private int curInternetType = -1;// 1: intranet, 2: extranet, -1: not set yet

	/**
	 * Stashing happens only when the switch comes from the other mode. While curInternetType is
	 * still -1, as during initContent, the listener just loads the target pair without saving the
	 * fields first.
	 */
	RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radioIntranet:
				mIPTv.setText(getResources().getString(R.string.param_intranet_ip));
				mPortTv.setText(getResources().getString(R.string.param_intranet_port));

				// keep the extranet values typed so far before showing the intranet ones
				if(curInternetType == 2){
					curInternetType = 1;
					
					// A blank field does not overwrite the stored value, so clearing a field and
					// switching modes keeps the earlier entry.
					if (!mIPEdt.getText().toString().trim().isEmpty()) 
						extranetIP = mIPEdt.getText().toString().trim();

					if (!mPortEdt.getText().toString().trim().isEmpty()) 
						extranetPort = mPortEdt.getText().toString().trim();
				}
				
				// These values come from preferences with an empty default, so they are never null
				// here.
				mIPEdt.setText(intranetIP);
				mPortEdt.setText(intranetPort);
				
				break;

			case R.id.radioExtranet:
				mIPTv.setText(getResources().getString(R.string.param_extranet_ip));
				mPortTv.setText(getResources().getString(R.string.param_extranet_port));

				// keep the intranet values typed so far before showing the extranet ones
				if(curInternetType == 1){
					curInternetType = 2;
					
					if (!mIPEdt.getText().toString().trim().isEmpty()) 
						intranetIP = mIPEdt.getText().toString().trim();

					if (!mPortEdt.getText().toString().trim().isEmpty()) 
						intranetPort = mPortEdt.getText().toString().trim();
					
				}
				
				mIPEdt.setText(extranetIP);
				mPortEdt.setText(extranetPort);
				
				break;

			default:
				break;
			}

		}
	};

	private void initView() {
		mIPTv = (TextView) findViewById(R.id.tv_net_ip);
		mPortTv = (TextView) findViewById(R.id.tv_net_port);
		param_main = (LinearLayout) findViewById(R.id.param_main);
		mIPEdt = (EditText) findViewById(R.id.edt_net_ip);
		mPortEdt = (EditText) findViewById(R.id.edt_net_port);

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioIntranet = (RadioButton) findViewById(R.id.radioIntranet);
		radioExtranet = (RadioButton) findViewById(R.id.radioExtranet);
		mOKBtn = (Button) findViewById(R.id.btn_param);

		mRadioGroup.setOnCheckedChangeListener(checkListener);

		mOKBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// param_inttype is written only while it is still -1, so the mode chosen on the
				// first save is kept on every later save.
				int type = TApplication.config.getInt("param_inttype", -1);
				// Only the visible pair is read from the fields; the hidden pair is whatever the
				// listener last stashed. Unlike the listener, blank input here is saved as blank.
				if (radioIntranet.isChecked()) {
					intranetIP = mIPEdt.getText().toString().trim();
					intranetPort = mPortEdt.getText().toString().trim();
					
					if(type == -1){
						TApplication.editor.putInt("param_inttype", 1);
						TApplication.editor.commit();
					}
				} else {
					extranetIP = mIPEdt.getText().toString().trim();
					extranetPort = mPortEdt.getText().toString().trim();
					
					if(type == -1){
						TApplication.editor.putInt("param_inttype", 2);
						TApplication.editor.commit();
					}
				}

				// All four values are written on every save, so the mode not shown keeps its
				// stored values.
				editor.putString("intranet_ip", intranetIP);
				editor.putString("intranet_port", intranetPort);
				editor.putString("extranet_ip", extranetIP);
				editor.putString("extranet_port", extranetPort);
				editor.commit();

				new JPushRegisterUtil(ParamActivity.this).startRegister();

				// intentIntro is null when the extra is absent; equals then yields false, and the
				// screen just closes.
				if ("new_activity".equals(intentIntro)) {

					Intent intent = new Intent(ParamActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {

					finish();

				}

			}
		});

		// Keeps the port between 0 and 65535 as the user types.
		setRegion(mPortEdt, 0, 65535);
		
		// Tapping the header hides the soft keyboard.
		findViewById(R.id.param_head).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mIPEdt.getWindowToken(), 0);
				}
			}
		});

	}

	/**
	 * Each edit parses the whole text and replaces it with the nearest bound when it falls out of
	 * range, then moves the cursor to the end. For example, typing 70000 becomes 65535. The
	 * setText call fires this watcher again with an in-range value, so it stops there. Passing -1
	 * for either bound turns the check off.
	 */
	private void setRegion(final EditText et, final int MIN_MARK,
			final int MAX_MARK) {

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0 && MIN_MARK != -1 && MAX_MARK != -1) {
					int num = Integer.parseInt(s.toString());

					if (num > MAX_MARK) {

						CharSequence newS = String.valueOf(MAX_MARK);
						et.setText(newS);
						et.setSelection(newS.length());

					} else if (num < MIN_MARK) {

						CharSequence newS = String.valueOf(MIN_MARK);
						et.setText(newS);
						et.setSelection(newS.length());
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Picks the starting mode. Intranet is chosen if its IP and port are both saved and the stored
	 * type is not 2. Otherwise extranet is chosen if its pair is complete and the type is not 1.
	 * Otherwise intranet is the default. For example, an empty intranet pair, a full extranet pair
	 * and type -1 select extranet.
	 */
	private void initContent() {

		intentIntro = getIntent().getStringExtra("new_activity");

		intranetIP = config.getString("intranet_ip", "");
		intranetPort = config.getString("intranet_port", "");
		extranetIP = config.getString("extranet_ip", "");
		extranetPort = config.getString("extranet_port", "");

		boolean intraEmpty = intranetIP.isEmpty() || intranetPort.isEmpty();
		boolean extraEmpty = extranetIP.isEmpty() || extranetPort.isEmpty();
		
		int type = TApplication.config.getInt("param_inttype", -1);
		// The other button is checked first so that checking the target always fires the listener,
		// which fills the fields. curInternetType is set only afterwards, so nothing gets stashed
		// during this setup.
		if (intraEmpty == false && type != 2) {
			radioExtranet.setChecked(true);
			radioIntranet.setChecked(true);
			curInternetType = 1;
		}else if(extraEmpty == false && type != 1){
			radioIntranet.setChecked(true);
			radioExtranet.setChecked(true);
			curInternetType = 2;
		}else{
			radioExtranet.setChecked(true);
			radioIntranet.setChecked(true);
			curInternetType = 1;
		}
	}

	
	public void showMsg(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Unregisters myAccelerometerListener from TApplication.instance.sm each time the screen
	 * returns to the foreground; onRestart does the same.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TApplication.instance.sm
				.unregisterListener(myAccelerometerListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		TApplication.instance.sm
		.unregisterListener(myAccelerometerListener);
	}
}
