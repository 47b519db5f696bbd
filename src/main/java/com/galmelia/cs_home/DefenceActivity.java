/*
 * Lets the user arm or disarm stored probes, split into indoor and outdoor areas, with a wheel
 * that picks a delay time. onCreate loads the probe list from preferences JSON and builds indoor
 * and outdoor lists that hold the same ProbeModel objects as defenceAreaAll. It then asks the
 * server for each probe's status and time. Handler message 10 applies that reply to defenceAreaAll
 * by index and sets the wheel. Each button click posts an arm or disarm request and sends a socket
 * message; a "true" reply posts message 0, which updates the selected probes and saves the whole
 * list back to preferences.
 */
package com.galmelia.cs_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.galmelia.cs_home.adapter.NumericWheelAdapter;
import com.galmelia.cs_home.model.ProbeModel;
import com.galmelia.cs_home.util.BitmapUtil;
import com.galmelia.cs_home.util.HttpUtil;
import com.galmelia.cs_home.util.OnWheelClickedListener;
import com.galmelia.cs_home.util.OnWheelScrollListener;
import com.galmelia.cs_home.util.SocketThreadManager;
import com.galmelia.cs_home.util.WheelView;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefenceActivity extends BaseActivity {

	/**
	 * Master probe list. getProbeData replaces this object with the list Gson builds, so the in
	 * and out lists must be built after that. Because they share its elements, setDefense on an
	 * area list also changes the entry here.
	 */
	public List<ProbeModel> defenceAreaAll = new ArrayList<ProbeModel>();
	/**
	 * Points at either defenceAreaIn or defenceAreaOut and is not a copy; the area buttons swap
	 * which list it points at.
	 */
	public List<ProbeModel> defenceAreaSelect = new ArrayList<ProbeModel>();
	public List<ProbeModel> defenceAreaIn = new ArrayList<ProbeModel>();
	public List<ProbeModel> defenceAreaOut = new ArrayList<ProbeModel>();
	/**
	 * Times from the status reply, kept in reply order; setWheelTime matches entry i against
	 * defenceAreaAll entry i.
	 */
	public List<String> defenceTimaAreaAll = new ArrayList<String>();
	public List<String> defenceTimaAreaIn = new ArrayList<String>();	
	public List<String> defenceTimaAreaOut = new ArrayList<String>();	
	/**
	 * Stays -1 until getProbeData sets it to the probe count; setWheelTime uses it as its loop
	 * bound.
	 */
	private int size = -1;
	private Bitmap btp_defence_linear_in, btp_defence_linear_out;
	private LinearLayout defence_linear, defence_linear_area;
	private ImageView defence_imagetop;
	private WheelView wheelView;
	private ImageButton denfence_imgbtn_rightnow, denfence_imgbtn_later,
			denfence_imgbtn_delete;
	private Button denfence_imgbtn_area_in, denfence_imgbtn_area_out;
	/**
	 * Wheel index as text, for example "15" when the wheel stands at 15; refreshed on every button
	 * click and when a scroll ends.
	 */
	private String currentNumber = "0";
	/**
	 * Set by the POST success callback just before it sends message 0, which copies this value
	 * onto every probe in the area.
	 */
	private boolean isDefense = false;
	private boolean wheelScrolled = false;
	public String message = "";
	private static final String TYPE_IN = "INDOOR";
	private static final String TYPE_OUT = "OUTDDOR";
	/**
	 * Inserted into the socket message; the area buttons switch it between TYPE_IN and TYPE_OUT.
	 */
	public String type = TYPE_IN;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_defence);

		mActionBarRight.setVisibility(View.GONE);
		// Order matters: the area filters read defenceAreaAll, so loading must come first, and
		// addListener needs the views that initView finds.
		getProbeData();
		initView();
		addListener();
		DefenceAreaIn();
		DefenceAreaOut();
		defenceAreaSelect=defenceAreaIn;
		getDefenceInfo();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 只改本次布撤防区域的探头(与 defenceAreaAll 共用对象)
				List<ProbeModel> area = (List<ProbeModel>) msg.obj;
				// Message 0 comes only from a successful POST, which set isDefense to match the
				// requested state just before sending.
				for (int i = 0; i < area.size(); i++) {
					area.get(i).setDefense(isDefense);
				}
				Gson gson = new Gson();
				// The whole list is saved, not just the area, so stored probes from the other area
				// are kept.
				editor.putString("probe_data", gson.toJson(defenceAreaAll));
				editor.commit();
				break;
			case 10:
				JSONArray response = (JSONArray) msg.obj;
				// Entry i sets defenceAreaAll entry i, so the reply must follow the deviceId order
				// sent by HttpClientStatus and must not be longer than the list. Any status other
				// than the four checked leaves that probe's flag as it was.
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject object = (JSONObject) response.get(i);
						String status = object.getString("status");
						object.getString("deviceId");
						String time = object.getString("time");
						defenceTimaAreaAll.add(time);
						if (status.equals("Disarm")) {
							defenceAreaAll.get(i).setDefense(false);
						} else if (status.equals("Deployment")) {
							defenceAreaAll.get(i).setDefense(true);
						} else if (status.equals("NoDevice")) {
							defenceAreaAll.get(i).setDefense(false);
						} else if (status.equals("Dropping")) {
							defenceAreaAll.get(i).setDefense(false);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				setWheelTime();
				break;
			}
		}
	};

	public void setWheelTime() {
		// Any area other than "in" goes to the outdoor times here. DefenceAreaOut, by contrast,
		// accepts only "out".
		for (int i = 0; i < size; i++) {
			if (defenceAreaAll.get(i).getArea().equals("in")) {
				defenceTimaAreaIn.add(defenceTimaAreaAll.get(i));
			} else {
				defenceTimaAreaOut.add(defenceTimaAreaAll.get(i));
			}
		}
		
		// The wheel starts on the first indoor probe's time because the indoor area is selected
		// first. For example, "20" selects item 20; text that is not a number throws
		// NumberFormatException.
		if(defenceTimaAreaIn.size()>0){
			wheelView.setCurrentItem(Integer.valueOf(defenceTimaAreaIn.get(0)));
		}else{
			wheelView.setCurrentItem(0);
		}
	}

	private void addListener() {
		denfence_imgbtn_rightnow.setOnClickListener(clickListener);
		denfence_imgbtn_later.setOnClickListener(clickListener);
		denfence_imgbtn_delete.setOnClickListener(clickListener);
		denfence_imgbtn_area_in.setOnClickListener(clickListener);
		denfence_imgbtn_area_out.setOnClickListener(clickListener);
	}

	/**
	 * Exceptions from building the query, such as from URL encoding, are only logged and no
	 * request is made.
	 */
	public void getDefenceInfo() {
		try {
			HttpClientStatus(defenceAreaAll);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取探头布撤防时间
	 * 
	 * @param probelist
	 *            要查询的探头列表
	 * @throws Exception
	 */
	public void HttpClientStatus(List<ProbeModel> probelist) throws Exception {
		// With one probe the id is appended as is. Several ids are joined with commas and
		// URL-encoded, so A and B become "A%2CB". With no probes, the request is still sent with
		// an empty deviceId.
		StringBuilder DeviceID = new StringBuilder("");
		String params = "GetTimeMinute?deviceId=";
		int count = probelist.size();
		if (count > 0) {
			if (count == 1) {
				params += probelist.get(0).getDeviceID();
			} else {
				for (int i = 0; i < count; i++) {
					DeviceID.append(probelist.get(i).getDeviceID());
					if (i != count - 1) {
						DeviceID.append(",");
					}
				}
				params += URLEncoder.encode(DeviceID.toString(), "UTF-8");
			}
		}
		HttpUtil.get(params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				// The reply is passed to handler case 10, so the list updates and the wheel change
				// happen on the handler's thread.
				handler.obtainMessage(10, response).sendToTarget();
			}

			// A failed status request leaves the probe flags as stored and the wheel at 0.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void noDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.defence_nodata).setPositiveButton(
				R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setCancelable(false).create().show();
	}

	private void initView() {
		defence_linear = (LinearLayout) findViewById(R.id.defence_linear);
		defence_linear_area = (LinearLayout) findViewById(R.id.defence_linear_area);
		btp_defence_linear_in = BitmapUtil.readBitmap(this,
				R.drawable.denfence_linear_bg);
		btp_defence_linear_out = BitmapUtil.readBitmap(this,
				R.drawable.denfence_linear_bg_out);
		// The indoor background matches the initial TYPE_IN selection.
		defence_linear.setBackgroundDrawable(new BitmapDrawable(getResources(),
				btp_defence_linear_in));
		defence_imagetop = (ImageView) findViewById(R.id.defence_imagetop);
		defence_imagetop
				.setBackgroundResource(R.drawable.denfence_upimage_bg);
		denfence_imgbtn_rightnow = (ImageButton) findViewById(R.id.denfence_imgbtn_rightnow);
		denfence_imgbtn_later = (ImageButton) findViewById(R.id.denfence_imgbtn_later);
		denfence_imgbtn_delete = (ImageButton) findViewById(R.id.denfence_imgbtn_delete);
		denfence_imgbtn_area_in = (Button) findViewById(R.id.denfence_imgbtn_area_in);
		denfence_imgbtn_area_out = (Button) findViewById(R.id.denfence_imgbtn_area_out);
		initWheel(R.id.denfence_wheelview);
	}

	View.OnClickListener clickListener  =new  View.OnClickListener() {
		
	    @Override
	    public void onClick(View view) {
	    	int id=view.getId();
	    	// The wheel is read at click time, so the action uses the current position even if no
	    	// scroll-finished event has fired.
	    	currentNumber = String.valueOf(wheelView.getCurrentItem());
	    	switch (id) {
			case R.id.denfence_imgbtn_rightnow:
				try {
					// Immediate arming sends time "0". The socket message goes out whether or not
					// the asynchronous POST later succeeds.
					HttpClientDefence(defenceAreaSelect, "1", "0"); // 1布防

				} catch (Exception e) {
					e.printStackTrace();
				}
				message = "*JOYRILL*SECURITY*" + type + "*1*0**CRC#";
				SocketThreadManager.sharedInstance().sendMsg(message, handler);
				break;
				
			case R.id.denfence_imgbtn_later:
				// The dialog shows currentNumber as the chosen delay, and the same value goes into
				// the POST and the socket message.
				defenceDialog();
				try {
					HttpClientDefence(defenceAreaSelect, "1", currentNumber); // 布防

				} catch (Exception e) {
					e.printStackTrace();
				}
				message = "*JOYRILL*SECURITY*" + type + "*1*1*" + currentNumber
						+ "*CRC#";
				SocketThreadManager.sharedInstance().sendMsg(message, handler);
				break;
				
			case R.id.denfence_imgbtn_delete:
				try {
					// State "0" means disarm. The POST still carries the wheel time, but the
					// socket message carries no wheel value.
					HttpClientDefence(defenceAreaSelect, "0", currentNumber); // 撤防

				} catch (Exception e) {
					e.printStackTrace();
				}
				message = "*JOYRILL*SECURITY*" + type + "*2*0**CRC#";
				SocketThreadManager.sharedInstance().sendMsg(message, handler);
				break;
			// Switching area changes the selected list and backgrounds, then moves the wheel to
			// the first stored time in that area, or to 0 if there is none.
			case R.id.denfence_imgbtn_area_in:
				type = TYPE_IN;
				defenceAreaSelect=defenceAreaIn;
				//设置内外切换滚轮时间bg图片
				defence_linear.setBackgroundDrawable(new BitmapDrawable(getResources(), btp_defence_linear_in));
				defence_linear_area.setBackgroundResource(R.drawable.denfence_area_in);
				denfence_imgbtn_rightnow.setBackgroundResource(R.drawable.denfence_imgbtn_rightnow);
				denfence_imgbtn_later.setBackgroundResource(R.drawable.denfence_imgbtn_later);
				if(defenceTimaAreaIn.size()>0){
					wheelView.setCurrentItem(Integer.valueOf(defenceTimaAreaIn.get(0)));
				}else{
					wheelView.setCurrentItem(0);
				}
				break;
			case R.id.denfence_imgbtn_area_out:
				type = TYPE_OUT;
				defenceAreaSelect=defenceAreaOut;
				//设置内外切换滚轮时间bg图片
				defence_linear.setBackgroundDrawable(new BitmapDrawable(getResources(), btp_defence_linear_out));
				defence_linear_area.setBackgroundResource(R.drawable.denfence_area_out);
				denfence_imgbtn_rightnow.setBackgroundResource(R.drawable.denfence_imgbtn_rightnow_out);
				denfence_imgbtn_later.setBackgroundResource(R.drawable.denfence_imgbtn_later_out);
				if(defenceTimaAreaOut.size()>0){
					wheelView.setCurrentItem(Integer.valueOf(defenceTimaAreaOut.get(0)));
				}else{
					wheelView.setCurrentItem(0);
				}
				break;
			default :
				break;
			}
		}
	};
	
	private void initWheel(int id) {
		wheelView = getWheel(id);
		// Elsewhere the wheel index is used directly as the number. That matches the displayed
		// value only because the adapter range starts at 0.
		wheelView.setViewAdapter(new NumericWheelAdapter(this, 0, 60));
		wheelView.setVisibleItems(4);
		wheelView.addScrollingListener(scrolledListener);
		wheelView.addClickingListener(click);
		wheelView.setInterpolator(new AnticipateOvershootInterpolator());
	}

	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	private void getProbeData() {
		defenceAreaAll.clear();
		// 获取探头列表
		String str = config.getString("probe_data", "");
		// An empty stored string means there are no probes, so defenceAreaAll stays empty and size
		// becomes 0.
		if (!str.isEmpty()) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<ProbeModel>>() {
			}.getType();
			defenceAreaAll = gson.fromJson(str, type);
		}
		size = defenceAreaAll.size();

	}

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			// Keeps currentNumber in step after a drag or after the animated scroll started by a
			// tap.
			currentNumber = String.valueOf(wheelView.getCurrentItem());
		}
	};

	OnWheelClickedListener click = new OnWheelClickedListener() {
		public void onItemClicked(WheelView wheel, int itemIndex) {
			// Scrolls to the tapped item with animation; the scroll listener then updates
			// currentNumber.
			wheel.setCurrentItem(itemIndex, true);
		}
	};

	public void defenceDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_btn_prompt)
				.setMessage(getString(R.string.defence_bufang_start, currentNumber))
				.setPositiveButton(R.string.dialog_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	public void defenceNodataDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_btn_prompt)
				.setMessage(R.string.defence_area_nodata)
				.setPositiveButton(R.string.dialog_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 设置布防时间接口
	 */
	public void HttpClientDefence(final List<ProbeModel> defenceArea,final String state, String time) throws Exception {

		// Builds the JSON text by hand. For two probes and state "1" the result is
		// {"IsDefense":"1","defense":[{...},{...}]}, with each object holding Time, Pwd, Account,
		// Device_id, PlatformType "2", PhoneDeviceId and DeviceName.
		StringBuilder DeviceID = new StringBuilder("");
		StringBuilder DeviceID2 = new StringBuilder("");
		String params = "OperateDisarmingOrArming";

		DeviceID.append("{").append("\"IsDefense\":").append("\"").append(state)
				.append("\"").append(",\"defense\":").append("[");
		int count = defenceArea.size();
		// An empty area sends no request, shows no toast and changes nothing.
		if (count != 0) {
			if (count == 1) {
				// This single-probe branch writes the same object that one pass of the loop below
				// would.
				DeviceID2.append("{").append("\"Time\":").append("\"").append(time).append("\"")
						.append(",\"Pwd\":").append("\"")
						.append(defenceArea.get(0).getPassword()).append("\"")
						.append(",\"Account\":").append("\"")
						.append(defenceArea.get(0).getUserName()).append("\"")
						.append(",\"Device_id\":").append("\"")
						.append(defenceArea.get(0).getDeviceID()).append("\"")
						.append(",\"PlatformType\":").append("\"2\"")
						.append(",\"PhoneDeviceId\":")
						.append("\"")
						.append(TApplication.config.getString("registrationID", ""))
						.append("\"").append(",\"DeviceName\":").append("\"")
						.append(defenceArea.get(0).getDeviceName())
						.append("\"").append("}");
			} else {
				for (int i = 0; i < count; i++) {

					DeviceID2.append("{").append("\"Time\":").append("\"").append(time).append("\"")
							.append(",\"Pwd\":").append("\"")
							.append(defenceArea.get(i).getPassword())
							.append("\"").append(",\"Account\":").append("\"")
							.append(defenceArea.get(i).getUserName())
							.append("\"").append(",\"Device_id\":").append("\"")
							.append(defenceArea.get(i).getDeviceID())
							.append("\"").append(",\"PlatformType\":")
							.append("\"2\"").append(",\"PhoneDeviceId\":")
							.append("\"")
							.append(TApplication.config.getString("registrationID", ""))
							.append("\"").append(",\"DeviceName\":")
							.append("\"")
							.append(defenceArea.get(i).getDeviceName())
							.append("\"").append("}");
					if (i != count - 1) {
						DeviceID2.append(",");
					}
				}
			}
			DeviceID.append(DeviceID2).append("]}");
			// JsonString 含密码,放在 POST 请求体中,不进地址
			RequestParams p = new RequestParams("JsonString", DeviceID.toString());
			HttpUtil.post(params, p, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					// Only a body of exactly "true" counts as success; any other body is ignored
					// silently. State "0" or "1" selects the toast and the new isDefense value.
					int intstate = Integer.valueOf(state);
					if (responseString.equals("true")){
						switch (intstate) {
						case 0:
							sendMyToast(R.string.probe_toast_chefang_ok);
							isDefense = false;
							break;
						case 1:
							sendMyToast(R.string.probe_toast_bufang_ok);
							isDefense = true;
							break;
						}
						// defenceArea is the list that was selected when the click happened, even
						// if the user switched area while the request was in flight.
						handler.obtainMessage(0, defenceArea).sendToTarget();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// On failure only a toast is shown; isDefense and the stored list are
					// unchanged.
					sendMyToast(R.string.network_error);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}

	/**
	 * Adds the same objects, not copies, for probes whose area is exactly "in"; each call appends,
	 * so calling it twice would duplicate entries.
	 */
	protected void DefenceAreaIn() {
		for (int i = 0; i < defenceAreaAll.size(); i++) {
			if ( defenceAreaAll.get(i).getArea().equals("in")) {
				defenceAreaIn.add(defenceAreaAll.get(i));
			}
		}
	}

	/**
	 * Accepts only "out", so a probe with any other area value is in neither selectable list.
	 */
	private void DefenceAreaOut() {
		for (int i = 0; i < defenceAreaAll.size(); i++) {
			if (defenceAreaAll.get(i).getArea().equals("out")) {
				defenceAreaOut.add(defenceAreaAll.get(i));
			}
		}
	}
	
	
}
