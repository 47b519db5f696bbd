/*
 * Screen that drives networked media players, each addressed by a string id, through HttpUtil GET
 * commands. Saved players are kept in shared preferences under allmediaplayinfos, each player's
 * fetched track list is cached as Gson JSON under its own id, and the chosen id is kept under
 * mediaplay_currwifiid. On start the current player is picked and its cached tracks shown, then
 * getLocalPlayList asks for the track count; the handler fetches the missing tracks one
 * getFileInfo request at a time, caches them and asks for the player status. Status replies pass
 * through handler message 10, which redraws the track, mode, volume and position views, while
 * tickRunnable advances the position locally each second and getStatusRunnable repolls after
 * commands. The handler is also given to both list adapters, and row events reach it as messages
 * 3000 to 3003.
 */
package com.galmelia.cs_home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.galmelia.cs_home.adapter.MediaListAdapter;
import com.galmelia.cs_home.adapter.MediaWifilistAdapter;
import com.galmelia.cs_home.model.MediaInfoModel;
import com.galmelia.cs_home.model.MediaModel;
import com.galmelia.cs_home.util.HttpUtil;
import com.galmelia.cs_home.util.StringUtil;
import com.galmelia.cs_home.widget.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener implementation serves every button, switching on the view id, and the inner
 * SeekBarChangeListener serves both seek bars.
 */
public class MediaPlayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created only when a track fetch starts from an empty list (message 0); message 1 dismisses
	 * it when the fetch completes and message 3 when a fetch fails.
	 */
	private LoadingDialog loading;
	public Bitmap bitActionbar;
	/**
	 * Every player command is sent to this id. An empty id makes getMediaInfo send nothing.
	 * saveCurrWifiId stores it so the next start reopens the same player.
	 */
	public String wifiId = "";
	/**
	 * Holds "0" or "1" as taken from the status reply's mute field; changeMute flips it. While it
	 * is still empty, changeMute sets it to "0".
	 */
	private String mute = "";
	/**
	 * sum is the index of the next track to fetch and num the track count from the playlist reply;
	 * message 1 keeps fetching while sum < num.
	 */
	private int sum = 0, num;
	/**
	 * Shared with MediaListAdapter, so the list shows whatever is here after notifyDataSetChanged.
	 * The mode, prev, play, next, mute and seek controls do nothing while it is empty.
	 */
	private List<MediaModel> mediaModels = new ArrayList<MediaModel>();
	/**
	 * Shared with MediaWifilistAdapter; the row positions carried by messages 3000 to 3003 index
	 * into this list.
	 */
	private List<MediaInfoModel> mediaInfoModels = new ArrayList<MediaInfoModel>();
	private MediaListAdapter adapter;
	private MediaWifilistAdapter mediaAdapter;
	// about layout elements
	public LinearLayout linearforid, linearforwifi;
	private ListView mediaplay_list, mediaplay_wifilist;
	private AlertDialog dialog;
	public EditText editId, editRemark;
	/**
	 * btnOk's tag is "mediaplay_add" or "mediaplay_edit" and decides whether checkEdit appends an
	 * entry or replaces the one at mPosition. The tag is set each time the form is opened.
	 */
	public Button btnOk, btnCancle;
	public RelativeLayout linearforvoice, mediaplay_relativeabove;
	public ImageButton mediaplay_mode, mediaplay_prev, mediaplay_play, mediaplay_next, mediaplay_more, mediaplay_wifi, media_voicecontrol;
	// current loop mode index
	private int index = 0;
	// current track info views
	public TextView mediaplay_singer, mediaplay_album, mediaplay_curpos, mediaplay_totlen;
	private SeekBar play_seekbar, voice_seekbar;
	private InputMethodManager imm;

	// whether the player has started a track
	private boolean isPlayed = false;
	// position means about cur media info selected id
	private int mPosition = -1, curpro, totalpro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_mediaplay);
		changeActionBar();
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_mediaplay));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Views must be looked up before addListener uses them, and the adapters it creates must
		// exist before getMediaData calls notifyDataSetChanged.
		initView();
		addListener();
		getMediaData();
	}

	// change actionbar
	public void changeActionBar() {
		mActionBarRight.setVisibility(View.GONE);
		btn_mediaactionbar_right.setVisibility(View.VISIBLE);
		btn_mediaactionbar_right.setOnClickListener(this);
	}

	private void initView() {
		linearforid = (LinearLayout) findViewById(R.id.mediaplay_linearforid);
		linearforwifi = (LinearLayout) findViewById(R.id.mediaplay_linearbelowwifi);
		linearforvoice = (RelativeLayout) findViewById(R.id.mediaplay_voice);
		mediaplay_relativeabove = (RelativeLayout) findViewById(R.id.mediaplay_relativeabove);
		mediaplay_list = (ListView) findViewById(R.id.mediaplay_list);
		mediaplay_wifilist = (ListView) findViewById(R.id.mediaplay_wifilist);
		editId = (EditText) findViewById(R.id.mediaplay_editid);
		editRemark = (EditText) findViewById(R.id.mediaplay_editremark);
		btnOk = (Button) findViewById(R.id.mediaplay_btnidok);
		btnCancle = (Button) findViewById(R.id.mediaplay_btnidcancle);

		mediaplay_mode = (ImageButton) findViewById(R.id.mediaplay_mode);
		mediaplay_prev = (ImageButton) findViewById(R.id.mediaplay_prev);
		mediaplay_play = (ImageButton) findViewById(R.id.mediaplay_play);
		mediaplay_next = (ImageButton) findViewById(R.id.mediaplay_next);
		mediaplay_more = (ImageButton) findViewById(R.id.mediaplay_more);
		mediaplay_wifi = (ImageButton) findViewById(R.id.mediaplay_wifi);
		media_voicecontrol = (ImageButton) findViewById(R.id.media_voicecontrol);

		mediaplay_singer = (TextView) findViewById(R.id.mediaplay_singer);
		mediaplay_album = (TextView) findViewById(R.id.mediaplay_album);
		mediaplay_curpos = (TextView) findViewById(R.id.mediaplay_curpos);
		mediaplay_totlen = (TextView) findViewById(R.id.mediaplay_totlen);
		play_seekbar = (SeekBar) findViewById(R.id.mediaplay_seekbar);
		voice_seekbar = (SeekBar) findViewById(R.id.mediaplay_voice_seekbar);
	}

	private void addListener() {
		mActionBarRight.setOnClickListener(this);
		mActionBarLeft.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		mediaplay_mode.setOnClickListener(this);
		mediaplay_prev.setOnClickListener(this);
		mediaplay_play.setOnClickListener(this);
		mediaplay_next.setOnClickListener(this);
		mediaplay_more.setOnClickListener(this);
		mediaplay_wifi.setOnClickListener(this);
		media_voicecontrol.setOnClickListener(this);
		mediaplay_relativeabove.setOnClickListener(this);
		play_seekbar.setOnSeekBarChangeListener(new SeekBarChangeListener());
		voice_seekbar.setOnSeekBarChangeListener(new SeekBarChangeListener());
		adapter = new MediaListAdapter(this, mediaModels, handler);
		mediaplay_list.setAdapter(adapter);
		mediaAdapter = new MediaWifilistAdapter(this, mediaInfoModels, handler);
		mediaplay_wifilist.setAdapter(mediaAdapter);
		// Read here, before getMediaData, which compares each saved entry to this id.
		wifiId = TApplication.config.getString("mediaplay_currwifiid", "");
	}

	// start find media data
	private void getMediaData() {
		getMediaInfoId();
		Log.i("path", "getMediaData : " + mediaInfoModels.size());
		if (mediaInfoModels.size() > 0) {
			for (int i = 0; i < mediaInfoModels.size(); i++) {
				String id = mediaInfoModels.get(i).getWifiId();
				if (id.equalsIgnoreCase(wifiId)) {
					getCurrMediaData();
					break;
				}
				if (i == mediaInfoModels.size() - 1) {
					wifiId = mediaInfoModels.get(0).getWifiId();
					getCurrMediaData();
				}
			}
		} else {
			// With no saved players the placeholder panel is shown instead of the track list.
			mediaplay_relativeabove.setVisibility(View.VISIBLE);
			mediaplay_relativeabove.setBackgroundResource(R.drawable.mediaplay_background);
		}
	}

	// get cur wifi item info data
	private void getCurrMediaData() {
		String data = TApplication.config.getString(wifiId, "");
		Log.i("path", "MediaData : " + data);
		if (data.isEmpty() == false) {
			mediaplay_relativeabove.setVisibility(View.GONE);
			Gson gson = new Gson();
			Type type = new TypeToken<List<MediaModel>>() {
			}.getType();
			// Cleared before addAll because the adapter holds this same list object.
			mediaModels.clear();
			mediaModels.addAll((List<MediaModel>) gson.fromJson(data, type));
			if (mediaModels.size() > 0) {
				// A status request is made only when cached tracks exist; otherwise message 1 asks
				// for it once the fetch completes.
				getPlayerStatus();
				linearforwifi.setVisibility(View.GONE);
			} else {
				mediaplay_relativeabove.setVisibility(View.VISIBLE);
				mediaplay_relativeabove.setBackgroundResource(R.drawable.mediaplay_background);
			}
			adapter.notifyDataSetChanged();
			Log.i("path", "adapter : " + mediaModels.size());
		} else {
			mediaplay_relativeabove.setVisibility(View.VISIBLE);
			mediaplay_relativeabove.setBackgroundResource(R.drawable.mediaplay_background);
			try {
				// A synthetic status with plicurr -1 goes through message 10's reset branch, which
				// blanks the track views and stops both runnables.
				JSONObject object = new JSONObject("{\"plicurr\":\"-1\"}");
				handler.obtainMessage(10, object).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mediaModels.clear();
		}
		mediaAdapter.notifyDataSetChanged();
		getMediaInfo(wifiId);
	}

	// get all stored data about media wifiid
	private void getMediaInfoId() {
		String data = TApplication.config.getString("allmediaplayinfos", "");
		if (data.isEmpty() == false) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<MediaInfoModel>>() {
			}.getType();
			mediaInfoModels.clear();
			mediaInfoModels.addAll((List<MediaInfoModel>) gson.fromJson(data, type));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the placeholder panel repeats the track count request for the current player.
		case R.id.mediaplay_relativeabove:
			getMediaInfo(wifiId);
			break;
		case R.id.mediaplay_btnidok:
			// The keyboard is hidden before validation so the form and any toast are not covered.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(editId.getWindowToken(), 0);
			}
			checkEdit();
			break;
		case R.id.mediaplay_btnidcancle:
			// Cancel discards the typed values and closes the form without saving.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(editId.getWindowToken(), 0);
			}
			editId.setText("");
			editRemark.setText("");
			linearforid.setVisibility(View.GONE);
			break;
		case R.id.media_voicecontrol:
			if (mediaModels.size() > 0) {
				changeMute();
			}
			break;
		case R.id.mediaplay_wifi:
			// Opening the player list reloads it from preferences; it becomes visible only when at
			// least one entry is stored. Closing it also closes the form when that form was opened
			// for editing, while an add form stays open.
			if (linearforwifi.getVisibility() == View.GONE) {
				getMediaInfoData();
			} else {
				linearforwifi.setVisibility(View.GONE);
				if (linearforid.getVisibility() == View.VISIBLE && "mediaplay_edit".equals(btnOk.getTag().toString())) {
					linearforid.setVisibility(View.GONE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(editId.getWindowToken(), 0);
					}
				}
			}
			break;
		case R.id.mediaplay_mode:
			if (mediaModels.size() > 0) {
				changeLoopMode(index + 1);
			}
			break;
		case R.id.mediaplay_prev:
			if (mediaModels.size() > 0) {
				changePrev();
			}
			break;
		case R.id.mediaplay_play:
			if (mediaModels.size() > 0) {
				// isPause picks the command: when paused or stopped it sends play, otherwise
				// pause.
				if (isPause) {
					changeRestart();
				} else {
					changePause();
				}
			}
			break;
		case R.id.mediaplay_next:
			if (mediaModels.size() > 0) {
				changeNext();
			}
			break;
		case R.id.mediaplay_more:
			if (linearforvoice.getVisibility() == View.GONE) {
				linearforvoice.setVisibility(View.VISIBLE);
			} else {
				linearforvoice.setVisibility(View.GONE);
			}
			break;
		case R.id.actionbar_left:
			onBackPressed();
			break;
		case R.id.btn_mediaactionbar_right:
			// The action bar button closes an open add form; in every other case, including an
			// open edit form, it switches the form to add mode with empty fields.
			if (linearforid.getVisibility() == View.VISIBLE && "mediaplay_add".equals(btnOk.getTag().toString())) {
				linearforid.setVisibility(View.GONE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(editId.getWindowToken(), 0);
				}
			} else {
				btnOk.setTag("mediaplay_add");
				linearforid.setVisibility(View.VISIBLE);
				editId.requestFocus();
				editId.setText("");
				editRemark.setText("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks before removing the player at mPosition; the confirmation toast is shown just before
	 * clickDialogDelete runs.
	 */
	private void longClickDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_btn_prompt).setMessage(R.string.main_media_delete_confirm).setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				sendMyToast(R.string.dialog_delete_ok);
				dialog.dismiss();
				clickDialogDelete();
			}
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Removes the entry at mPosition, saves the list and removes that player's cached tracks. If
	 * it was the current player, getMediaData picks another (the first entry) or shows the
	 * placeholder.
	 */
	private void clickDialogDelete() {
		if (mPosition != -1) {
			String id = mediaInfoModels.get(mPosition).getWifiId();
			mediaInfoModels.remove(mPosition);
			mediaAdapter.dataChanged(mediaInfoModels);
			saveMediaInfoModels(mediaInfoModels);
			saveMediaModels(id, null);
			if (wifiId.equals(id)) {
				getMediaData();
			}
			// After deleting the last entry the current id is cleared and saved, and the player
			// views are reset through message 10.
			if (mediaInfoModels.size() == 0) {
				wifiId = "";
				saveCurrWifiId();
				linearforwifi.setVisibility(View.GONE);
				try {
					JSONObject object = new JSONObject("{\"plicurr\":\"-1\"}");
					handler.obtainMessage(10, object).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// fetch info of the media file at the given index
	private void startSearch(int fsum) {
		HttpUtil.get(wifiId, "getFileInfo:" + fsum, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					String filename = StringUtil.hexStr2Str(object.getString("filename"));
					filename = filename.trim();
					// The decoded name loses its first 12 characters and everything from the first
					// dot on. For a trimmed name of 12 characters followed by song.mp3, the list
					// shows song. A name shorter than 12 characters is kept whole, and a name
					// without a dot keeps its end.
					if (filename.length() >= 12) {
						filename = filename.substring(12);
					}
					String album = StringUtil.hexStr2Str(object.getString("Album"));
					if (filename.indexOf(".") >= 0) {
						filename = filename.substring(0, filename.indexOf("."));
					}
					MediaModel model = new MediaModel();
					model.setAlbum(album);
					model.setMediaName(filename);
					mediaModels.add(model);
					// Message 1 advances sum and either fetches the next index or finishes the
					// list.
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					// A reply that is not JSON ends the chain and closes the loading dialog;
					// tracks gathered so far stay in the list but are saved only when a chain
					// completes.
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// handles UI updates posted from the network callbacks and adapters
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With num = 3 and an empty list, replies raise sum to 1 and 2, fetching each
				// time, and at 3 the list is shown, cached under wifiId and a status request is
				// sent.
				sum++;
				if (sum < num) {
					startSearch(sum);
				} else {
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					mediaplay_relativeabove.setVisibility(View.GONE);
					linearforwifi.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					saveMediaModels(wifiId, mediaModels);
					getPlayerStatus();
				}
				break;
			case 0:
				num = (Integer) msg.obj;
				// Fetching resumes after the tracks already cached for this id. With 5 cached and
				// a count of 8, fetching starts at index 5; with all cached nothing is fetched. The
				// loading dialog appears only when starting from none.
				sum = mediaModels.size();
				if (sum >= num) {
					break;
				}
				startSearch(sum);
				if (sum == 0) {
					loading = new LoadingDialog(MediaPlayActivity.this);
					loading.setLoadText(R.string.dialog_btn_load);
					loading.show();
				}
				break;
			case 3:
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				break;
			case 2:
				// The loop mode advances 0, 1, 2, then back to 0. changeLoopMode wraps the
				// requested value the same way, so after an OK reply the icon matches the mode
				// sent.
				index++;
				if (index == 3) {
					index = 0;
				}
				switch (index) {
				case 0:
					mediaplay_mode.setBackgroundResource(R.drawable.mediaplay_loop);
					break;
				case 1:
					mediaplay_mode.setBackgroundResource(R.drawable.mediaplay_recyle);
					break;
				case 2:
					mediaplay_mode.setBackgroundResource(R.drawable.mediaplay_random);
					break;
				default:
					break;
				}
				break;
			case 10:
				// plicurr -1 resets the views, 0 shows unknown singer and album, and any other
				// value is a 1-based track number. Times in totlen and curpos are milliseconds and
				// are shown in whole seconds.
				JSONObject object = (JSONObject) msg.obj;
				try {
					String pli = object.getString("plicurr");
					if ("-1".equals(pli)) {
						handler.removeCallbacks(getStatusRunnable);
						handler.removeCallbacks(tickRunnable);
						mediaplay_singer.setText("");
						mediaplay_album.setText("");
						mediaplay_curpos.setText("0:00");
						mediaplay_totlen.setText("0:00");
						play_seekbar.setMax(100);
						play_seekbar.setProgress(1);
					} else if ("0".equals(pli)) {
						totalpro = 0;
						curpro = 0;
						mediaplay_singer.setText(R.string.main_media_unknown_singer);
						mediaplay_album.setText(R.string.main_media_unknown_album);
						mediaplay_curpos.setText("0:00");
						mediaplay_totlen.setText("0:00");
					} else {
						int position = Integer.parseInt(pli) - 1;
						// A track number beyond the loaded list leaves the track views unchanged.
						if (position < adapter.getCount()) {
							mediaplay_list.setSelection(position);
							adapter.setSelectedPosition(position);
							adapter.notifyDataSetInvalidated();
							mediaplay_singer.setText(adapter.getItem(position).getMediaName());
							mediaplay_album.setText(adapter.getItem(position).getAlbum());
							String sw = object.getString("sw");
							index = Integer.parseInt(sw);
							switch (index) {
							case 0:
								mediaplay_mode.setBackgroundResource(R.drawable.mediaplay_loop);
								break;
							case 1:
								mediaplay_mode.setBackgroundResource(R.drawable.mediaplay_recyle);
								break;
							case 2:
								mediaplay_mode.setBackgroundResource(R.drawable.mediaplay_random);
								break;
							default:
								break;
							}
							mute = object.getString("mute");
							String vol = object.getString("vol");
							// vol goes straight into the volume bar's progress, so its range
							// depends on that bar's max from the layout.
							voice_seekbar.setProgress(Integer.parseInt(vol));
							if (mute.equals("0")) {
								media_voicecontrol.setBackgroundResource(R.drawable.mediaplay_voice);
							} else {
								media_voicecontrol.setBackgroundResource(R.drawable.mediaplay_silence);
							}

							String status = object.getString("status");
							int total = Integer.parseInt(object.getString("totlen"));
							int curr = Integer.parseInt(object.getString("curpos"));
							// Pause and play fall through to the shared position update below;
							// load and stop end case 10 with their own break, skipping it.
							if (status.equals("pause")) {
								mediaplay_play.setBackgroundResource(R.drawable.mediaplay_pause);
								isPause = true;
							} else if (status.equals("play")) {
								mediaplay_play.setBackgroundResource(R.drawable.mediaplay_play);
								// A play status ends any pending status poll. The ticker is
								// reposted, and because the post runs after this message, it
								// starts from the curpro set below: curpos 30000 gives 30, so the
								// first tick shows 0:31.
								handler.removeCallbacks(getStatusRunnable);
								isPause = false;
								isPlayed = true;
								curpro = 0;
								handler.removeCallbacks(tickRunnable);
								handler.post(tickRunnable);
							} else if (status.equals("load")) {
								totalpro = 0;
								curpro = 0;
								mediaplay_singer.setText(R.string.main_media_unknown_singer);
								mediaplay_album.setText(R.string.main_media_unknown_album);
								mediaplay_curpos.setText("0:00");
								mediaplay_totlen.setText("0:00");
								isPause = true;
								break;
							} else if (status.equals("stop")) {
								mediaplay_play.setBackgroundResource(R.drawable.mediaplay_pause);
								curpro = 0;
								isPlayed = false;
								// A stop shows the track length with zero elapsed; 215000 ms gives
								// a bar max of 215 and 3:35.
								totalpro = total / 1000;
								play_seekbar.setMax(totalpro);
								play_seekbar.setProgress(curpro);
								mediaplay_curpos.setText("0:00");
								mediaplay_totlen.setText(secondToMinute(total / 1000));
								isPause = true;
								break;
							}
							totalpro = total / 1000;
							curpro = curr / 1000;
							play_seekbar.setMax(totalpro);
							play_seekbar.setProgress(curpro);
							mediaplay_curpos.setText(secondToMinute(curpro));
							mediaplay_totlen.setText(secondToMinute(totalpro));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 15:
				// Sent by the ticker at the end of a track: the player status is read again 7 s
				// later.
				handler.postDelayed(getStatusRunnable, 7000);
				break;
			case 11:
				Toast.makeText(MediaPlayActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 3000:
				// A long press on a player row asks whether to delete it.
				mPosition = (Integer) msg.obj;
				longClickDialog();
				break;
			case 3001:
				mPosition = (Integer) msg.obj;
				// Selecting a row makes that entry the current player. The choice is saved only by
				// onDestroy or a deletion that empties the list.
				wifiId = mediaInfoModels.get(mPosition).getWifiId();
				getCurrMediaData();
				linearforid.setVisibility(View.GONE);
				break;
			case 3002:
				int lastPosition = mPosition;
				mPosition = (Integer) msg.obj;
				// Pressing edit on the same row again while its edit form is open closes the form;
				// any other row, or a closed or add-mode form, opens edit mode filled with that
				// entry.
				if (linearforid.getVisibility() == View.VISIBLE && "mediaplay_edit".equals(btnOk.getTag().toString()) && lastPosition == mPosition) {
					linearforid.setVisibility(View.GONE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(editId.getWindowToken(), 0);
					}
				} else {
					btnOk.setTag("mediaplay_edit");
					linearforid.setVisibility(View.VISIBLE);
					editId.requestFocus();
					editId.setText(mediaInfoModels.get(mPosition).getWifiId());
					editRemark.setText(mediaInfoModels.get(mPosition).getRemark());
				}
				break;
			case 3003:
				// The player numbers tracks from 1, list rows from 0. mPosition stays the player
				// entry's row.
				int track = (Integer) msg.obj;
				mediaPlay(track + 1);
				break;
			default:
				break;
			}
		}
	};

	// request for find searched media status
	private Runnable getStatusRunnable = new Runnable() {
		@Override
		public void run() {
			// A poll posted by a reply that came after the screen closed stops here.
			if (isFinishing()) {
				return;
			}
			getPlayerStatus();
			// Reschedules itself every 3 s. The loop stops when a play status or plicurr -1
			// removes it in message 10, or in onDestroy.
			handler.postDelayed(this, 3000);
		}
	};

	/**
	 * A parsed reply goes to message 10; a failed request or a reply that is not JSON changes
	 * nothing.
	 */
	private void getPlayerStatus() {
		HttpUtil.get(wifiId, "getPlayerStatus", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					handler.obtainMessage(10, object).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * True while the player is paused, stopped or loading, or after the ticker reached the end; it
	 * stops the ticker and makes the play button send play.
	 */
	private boolean isPause = false;
	private int count = -1;
	// start timer
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isPause) {
				curpro++;
				play_seekbar.setProgress(curpro);
				mediaplay_curpos.setText(secondToMinute(curpro));
				if (curpro > totalpro - 1 && isPlayed) {
					play_seekbar.setProgress(totalpro);
					handler.sendEmptyMessage(15);
					curpro = 0;
					isPause = true;
				} else {
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	// change mode a specified value
	private void changeLoopMode(int index) {
		if (index > 2) {
			index = 0;
		}
		HttpUtil.get(wifiId, "setPlayerCmd:Loopmode:" + index, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseString.equals("OK")) {
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(11, getString(R.string.main_media_connect_error)).sendToTarget();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// change cmd to prev
	private void changePrev() {
		// After an OK reply the status is read 7 s later and then every 3 s until a play status
		// arrives.
		HttpUtil.get(wifiId, "setPlayerCmd:prev", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseString.equals("OK")) {
					handler.postDelayed(getStatusRunnable, 7000);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(11, getString(R.string.main_media_connect_error)).sendToTarget();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// change cmd to next
	private void changeNext() {
		HttpUtil.get(wifiId, "setPlayerCmd:next", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseString.equals("OK")) {
					handler.postDelayed(getStatusRunnable, 7000);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(11, getString(R.string.main_media_connect_error)).sendToTarget();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// change cmd to pause
	private void changePause() {
		// The icon and isPause change only after an OK reply; the ticker then stops at its next
		// run.
		HttpUtil.get(wifiId, "setPlayerCmd:pause", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseString.equals("OK")) {
					mediaplay_play.setBackgroundResource(R.drawable.mediaplay_pause);
					isPause = true;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(11, getString(R.string.main_media_connect_error)).sendToTarget();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// resume playback
	private void changeRestart() {
		HttpUtil.get(wifiId, "setPlayerCmd:play", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseString.equals("OK")) {
					isPause = false;
					mediaplay_play.setBackgroundResource(R.drawable.mediaplay_play);
					// A tick still pending from before the pause is dropped, so one ticker runs.
					handler.removeCallbacks(tickRunnable);
					handler.post(tickRunnable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(11, getString(R.string.main_media_connect_error)).sendToTarget();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// dragging the play seekbar, seek to the given position
	private void changeMediaPosition(int position) {
		// position is in seconds, as the play bar's max is totalpro seconds; an OK reply is only
		// logged.
		HttpUtil.get(wifiId, "setPlayerCmd:seek:" + position, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseString.equals("OK")) {
					Log.i("path", "change media position ok!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(11, getString(R.string.main_media_connect_error)).sendToTarget();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// dragging the voice seekbar,increase and decrease according to your position
	private int voiceValue;

	/**
	 * The icon reflects voiceValue, set just before the call: silent for 0, voice above 0.
	 */
	private void changeVoiceValue(int position) {
		HttpUtil.get(wifiId, "setPlayerCmd:vol:" + position, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseString.equals("OK")) {
					if (voiceValue > 0) {
						media_voicecontrol.setBackgroundResource(R.drawable.mediaplay_voice);
					} else {
						media_voicecontrol.setBackgroundResource(R.drawable.mediaplay_silence);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(11, getString(R.string.main_media_connect_error)).sendToTarget();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// mute the voice
	private void changeMute() {
		// The new value is stored before the request; the icon changes only after an OK reply.
		if (mute.equals("0")) {
			mute = "1";
		} else {
			mute = "0";
		}
		HttpUtil.get(wifiId, "setPlayerCmd:mute:" + mute, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseString.equals("OK")) {
					if (mute.equals("0")) {
						media_voicecontrol.setBackgroundResource(R.drawable.mediaplay_voice);
					} else {
						media_voicecontrol.setBackgroundResource(R.drawable.mediaplay_silence);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(11, getString(R.string.main_media_connect_error)).sendToTarget();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// check item info editid
	private void checkEdit() {
		String id = editId.getText().toString().trim();
		String remark = editRemark.getText().toString().trim();
		if (id.isEmpty() || remark.isEmpty()) {
			sendMyToast(R.string.toast_mediaplay_input_null);
		} else if (!checkEditID(id)) {
			sendMyToast(R.string.toast_mediaplay_input_exist);
			editId.setText("");
		} else {
			if (checkEditID(id)) {
				MediaInfoModel model = new MediaInfoModel(id, remark);
				String state = btnOk.getTag().toString();
				if ("mediaplay_add".equals(state)) {
					mediaInfoModels.add(model);
				} else {
					String lastID = mediaInfoModels.get(mPosition).getWifiId();
					mediaInfoModels.remove(mPosition);
					// The old id's cached tracks are removed even when the id is unchanged, so a
					// current player that is edited loads an empty cache and fetches its tracks
					// again.
					saveMediaModels(lastID, null);
					mediaInfoModels.add(mPosition, model);
					if (wifiId.equals(lastID)) {
						wifiId = id;
						getCurrMediaData();
					}
					mediaAdapter.dataChanged(mediaInfoModels);
				}
				saveMediaInfoModels(mediaInfoModels);
				linearforid.setVisibility(View.GONE);
				editId.setText("");
				editRemark.setText("");
			}
		}
	}

	/**
	 * With entries [A, B] and row 1 being edited, B is accepted as its own id, A is rejected and C
	 * is accepted; in add mode only unused ids pass.
	 */
	private boolean checkEditID(String wifiId) {
		String state = btnOk.getTag().toString();
		if ("mediaplay_edit".equals(state)) {
			String preId = mediaInfoModels.get(mPosition).getWifiId();
			if (preId.equals(wifiId)) {
				return true;
			}
		}
		for (MediaInfoModel model : mediaInfoModels) {
			String id = model.getWifiId();
			if (id.equals(wifiId)) {
				return false;
			}
		}
		return true;
	}

	// start play appointed location
	private void mediaPlay(int position) {
		HttpUtil.get(wifiId, "setPlayerCmd:playLocalList:" + position, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				handler.postDelayed(getStatusRunnable, 3000);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(11, getString(R.string.main_media_connect_error)).sendToTarget();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// get media number
	private void getMediaInfo(String itemId) {
		// The characters from index 8 up to the next double quote are parsed as the count; if the
		// text from index 8 reads 12" then 12 goes to message 0. A "no udisk" reply, in any case,
		// shows a toast instead.
		if (!"".equals(itemId)) {
			HttpUtil.get(itemId, "getLocalPlayList", new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					if (!responseString.equalsIgnoreCase("no udisk")) {
						String songNum = responseString.substring(8);
						songNum = songNum.substring(0, songNum.indexOf("\""));
						handler.obtainMessage(0, Integer.parseInt(songNum)).sendToTarget();
					} else {
						sendMyToast("disk not found");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					sendMyToast(itemId + getString(R.string.main_media_connect_failure));
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}

	/**
	 * A null list removes the key instead of writing one. commit writes synchronously before
	 * returning.
	 */
	private void saveMediaModels(String id, List<MediaModel> mediaModels) {
		if (mediaModels != null) {
			Gson gson = new Gson();
			TApplication.editor.putString(id, gson.toJson(mediaModels));
			TApplication.editor.commit();
		} else {
			TApplication.editor.remove(id);
			TApplication.editor.commit();
		}
	}

	/**
	 * The whole list is rewritten under allmediaplayinfos each time.
	 */
	private void saveMediaInfoModels(List<MediaInfoModel> mediaModels) {
		Gson gson = new Gson();
		TApplication.editor.putString("allmediaplayinfos", gson.toJson(mediaModels));
		TApplication.editor.commit();
	}

	// get all configure data about media
	private void getMediaInfoData() {
		String data = TApplication.config.getString("allmediaplayinfos", "");
		if (data.isEmpty() == false) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<MediaInfoModel>>() {
			}.getType();
			mediaInfoModels.clear();
			mediaInfoModels.addAll((List<MediaInfoModel>) gson.fromJson(data, type));
			if (mediaInfoModels.size() > 0) {
				linearforwifi.setVisibility(View.VISIBLE);
				linearforwifi.setBackgroundColor(getResources().getColor(R.color.black));
			}
			mediaAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, R.string.mediaplay_add_nodata, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both bars act only when released and only while tracks are loaded; progress changes during a
	 * drag send nothing.
	 */
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.mediaplay_seekbar:
				break;
			default:
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mediaModels.size() > 0) {
				switch (seekBar.getId()) {
				case R.id.mediaplay_voice_seekbar:
					voiceValue = voice_seekbar.getProgress();
					changeVoiceValue(voiceValue);
					break;
				case R.id.mediaplay_seekbar:
					// curpro takes the dropped position at once, so a running ticker continues
					// from there while the seek command is in flight.
					curpro = play_seekbar.getProgress();
					mediaplay_curpos.setText(secondToMinute(curpro));
					changeMediaPosition(curpro);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Formats seconds as m:ss: 215 gives 3:35, 65 gives 1:05, 9 gives 0:09. Minutes do not roll
	 * into hours, so 3725 gives 62:05.
	 */
	public String secondToMinute(int second) {
		String time = "";
		if (second >= 60) {
			if (second % 60 > 9) {
				time = second / 60 + ":" + second % 60;
			} else {
				time = second / 60 + ":0" + second % 60;
			}
		} else {
			if (second % 60 > 9) {
				time = "0:" + second % 60;
			} else {
				time = "0:0" + second % 60;
			}
		}
		return time;
	}

	// save current media play wifiid
	private void saveCurrWifiId() {
		TApplication.editor.putString("mediaplay_currwifiid", wifiId);
		TApplication.editor.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saving here lets addListener restore the same player next time; removing both runnables
		// stops the ticker and the status polling.
		saveCurrWifiId();
		handler.removeCallbacks(tickRunnable);
		handler.removeCallbacks(getStatusRunnable);
	}
}
