/*
 * Listens for speech, shows the recognised text and looks it up among the custom voice entries in
 * DBDataHelper. On a match, the stored command goes to the host over the socket manager and its
 * explanation is spoken. Any other text goes to an HTTP chat service, whose reply is shown and
 * spoken; a flight reply also opens VoiceFlightActivity with the list. Names from the database are
 * uploaded as a user lexicon before the first listen. The chosen speaker is stored under
 * voice_name and applied to the synthesizer.
 */
package com.galmelia.cs_home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galmelia.cs_home.adapter.SelectVoicePopupWindow;
import com.galmelia.cs_home.adapter.VoiceTypeAdapter;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.HttpUtil;
import com.galmelia.cs_home.util.SocketThreadManager;
import com.galmelia.cs_home.util.URLs;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音控制：识别说出的话，自定义语音对应的命令发给主机并播报说明，其它的话交给图灵聊天并显示、播报回答。
 * 摇一摇每次都会启动本界面（manifest 中为 singleTop），再次启动时重新开始识别。
 */
public class VoiceControlActivity extends BaseActivity {
	/** 图灵接口的 key */
	private static final String TULING_KEY = "YOUR_TULING_KEY";
	/** 图灵应答：航班列表 */
	private static final int TULING_CODE_FLIGHT = 305000;

	private TextView mTxtCommand, mTxtTalk, mTxtTuling;
	private SpeechRecognizer mIat;
	private SpeechSynthesizer mTts;
	private SelectVoicePopupWindow menuWindow;
	private List<String> voiceNames, voiceValues;
	/** 主机对命令的应答无需处理 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voicecontrol);
		mActionBarTitle.setText(R.string.actionbar_title_voicecontrol);
		mTxtCommand = (TextView) findViewById(R.id.voice_txt_command);
		mTxtTalk = (TextView) findViewById(R.id.voice_txt_talk);
		mTxtTuling = (TextView) findViewById(R.id.voice_txt_tuling);
		findViewById(R.id.voice_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startListen();
			}
		});

		// If either engine cannot be created, the screen stays open with only the start button
		// wired, and startListen then checks mIat itself.
		mIat = SpeechRecognizer.createRecognizer(this);
		mTts = SpeechSynthesizer.createSynthesizer(this);
		if (mIat == null || mTts == null) {
			showMsg(R.string.voice_toast_init_failure);
			return;
		}
		initVoiceType();
		uploadUserWords();
		startListen();
	}

	/** 发音人：动作栏右边的按钮显示当前发音人，点击弹出列表选择 */
	private void initVoiceType() {
		voiceNames = Arrays.asList(getResources().getStringArray(R.array.voice_type_array));
		voiceValues = Arrays.asList(getResources().getStringArray(R.array.voice_type_value));
		// Falls back to the first entry of voice_type_value when no speaker has been saved yet.
		setVoice(config.getString("voice_name", voiceValues.get(0)));
		menuWindow = new SelectVoicePopupWindow(this, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				menuWindow.dismiss();
				String value = ((VoiceTypeAdapter) parent.getAdapter()).getItem(position);
				editor.putString("voice_name", value);
				// The choice is committed before it is applied, so it is still in effect the next
				// time the screen opens.
				editor.commit();
				setVoice(value);
			}
		});
		mActionBarRight.setVisibility(View.GONE);
		btn_mediaactionbar_right.setVisibility(View.VISIBLE);
		btn_mediaactionbar_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.showAsDropDown(v);
			}
		});
	}

	private void setVoice(String value) {
		// A value missing from the list gives indexOf -1, and max turns that into 0; an unknown
		// stored value such as x therefore falls back to the first speaker and its name.
		int index = Math.max(0, voiceValues.indexOf(value));
		mTts.setParameter(SpeechConstant.VOICE_NAME, voiceValues.get(index));
		btn_mediaactionbar_right.setText(voiceNames.get(index));
	}

	/** 把区域、情景、设备、命令、类型和自定义语音的名称交给识别，每行一个 */
	private void uploadUserWords() {
		StringBuilder words = new StringBuilder();
		for (String name : DBDataHelper.instance().getAllNames()) {
			words.append(name).append("\n");
		}
		// A nonzero return code means the upload failed; only a toast is shown, and listening
		// still starts afterwards.
		if (mIat.updateLexicon("userword", words.toString()) != 0) {
			showMsg(R.string.voice_toast_upload_failure);
		}
	}

	private void startListen() {
		if (mIat == null) {
			showMsg(R.string.voice_toast_init_failure);
			return;
		}
		mIat.startListening(recognizerListener);
	}

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			mTxtTalk.setText(R.string.voice_toast_start);
		}

		@Override
		public void onEndOfSpeech() {
			mTxtTalk.setText(R.string.voice_txt_message);
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// The trimmed result string is treated as the whole spoken sentence.
			doCommand(results.getResultString().trim());
		}
	};

	private void doCommand(String text) {
		mTxtCommand.setText(text);
		// An empty result still clears the command line shown above, and it sends nothing to the
		// host or the chat service.
		if (text.length() == 0) {
			showMsg(R.string.voice_toast_distinguish_empty);
			return;
		}
		String command = DBDataHelper.instance().getVoiceCommand(text);
		// getVoiceCommand must return a non-null string; an empty one means no custom voice
		// matched, and the text goes to the chat service instead.
		if (command.length() > 0) {
			SocketThreadManager.sharedInstance().sendMsg(command, handler);
			answer(DBDataHelper.instance().getVoiceExplain(text));
		} else {
			askTuling(text);
		}
	}

	/** 显示并播报 */
	private void answer(String text) {
		mTxtTuling.setText(text);
		mTts.startSpeaking(text, null);
	}

	private void askTuling(String info) {
		RequestParams params = new RequestParams();
		params.put("key", TULING_KEY);
		params.put("info", info);
		params.put("userid", TApplication.instance.getAppId());
		HttpUtil.getClient().get(URLs.TULING_API, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					// The reply text is spoken before the code is checked, so a flight reply is
					// both spoken and opened as a list screen.
					answer(json.getString("text"));
					// optInt gives 0 when code is missing, so only an explicit flight code opens
					// the list. If that reply has no list, a JSONException is thrown and the
					// apology replaces the answer just shown.
					if (json.optInt("code") == TULING_CODE_FLIGHT) {
						Intent intent = new Intent(getApplicationContext(), VoiceFlightActivity.class);
						intent.putExtra("list", json.getJSONArray("list").toString());
						startActivity(intent);
					}
				} catch (JSONException e) {
					answer(getString(R.string.voice_speak_sorry));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				answer(getString(R.string.voice_speak_sorry));
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onCreate does not run again when this instance is reused, so recognition is restarted
		// here.
		startListen();
	}

	@Override
	protected void onDestroy() {
		// Both engines are released before super.onDestroy; either one may be null if creating it
		// failed.
		if (mIat != null)
			mIat.destroy();
		if (mTts != null)
			mTts.destroy();
		super.onDestroy();
	}
}
