/*
 * Shows a three-position control for one device and sends open, pause or close commands for it.
 * Each button is highlighted when it matches the device's state. The starting state comes from the
 * launching intent and is drawn once by initView. After that, each click sends a *JOYRILL*COMMAND*
 * line through SocketThreadManager with inHandler attached, and the state replies inHandler
 * receives are passed to setGear. The same codes (0 closed, 240 paused, 255 open) appear in the
 * intent extra, the outgoing commands and the parsed replies.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmelia.cs_home.util.SocketThreadManager;

@SuppressLint("HandlerLeak")
public class FunctionGearActivity extends BaseActivity
{
	private ImageButton close, middle, open;
	private TextView textView;
	public PopupWindow shortcutView;
	/**
	 * devTypeID and devID are written into every command. devState is read only by initView, and
	 * result holds the last state parsed from a reply.
	 */
	private int result, devTypeID, devID, devState;
	private Bitmap bitmap;
	public ImageButton mActionBarLeft;
	public ImageButton mActionBarRight;
	public String message = "";
	private ImageView logo_bg ;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_gear);
		mActionBarTitle.setText(getIntent().getStringExtra("devname"));
		devTypeID = getIntent().getIntExtra("item", 0);
		devID = getIntent().getIntExtra("cmd", 0);
		devState = getIntent().getIntExtra("state", 0);
		initView();
		addListener();
	}

	Handler inHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Only what == 1 is handled. Any other message is ignored.
				switch (msg.what)
				{
					case 1:
						String line = msg.obj.toString();
						if (line.trim().length() > 0 && line.contains("STATE"))
						{
							// Strips this device's prefix and the trailing terminator. With devID
							// 7, "*STATE*7:255;#" becomes "255".
							String str = line.replace("*STATE*" + devID + ":", "").replace(";#", "");
							// If the line carries another device's ID, the prefix is not removed
							// and parseInt throws. The catch below then prints the exception and
							// leaves the buttons unchanged.
							result = Integer.parseInt(str);
							if (bitmap != null && !bitmap.isRecycled())
							{
								bitmap.recycle();
								bitmap = null;
							}
							setGear(result);
						}
						break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/* 设置窗帘参数状态 */
	@SuppressLint("NewApi")
	private void setGear(int result)
	{
		// Each handled case gives one button its _true drawable and resets the other two. Codes
		// other than 0, 240 and 255 leave all three backgrounds as they were.
		switch(result)
		{
		case 0:	//关闭状态
			close.setBackgroundResource(R.drawable.fun_gear_close_true);
			middle.setBackgroundResource(R.drawable.fun_gear_pause_false);
			open.setBackgroundResource(R.drawable.fun_gear_open_false);
			break;
		case 240://暂停
			close.setBackgroundResource(R.drawable.fun_gear_close_false);
			middle.setBackgroundResource(R.drawable.fun_gear_pause_true);
			open.setBackgroundResource(R.drawable.fun_gear_open_false);
			break;
		case 255:	//开启
			close.setBackgroundResource(R.drawable.fun_gear_close_false);
			middle.setBackgroundResource(R.drawable.fun_gear_pause_false);
			open.setBackgroundResource(R.drawable.fun_gear_open_true);
			break;
		}
	}

	private void addListener()
	{
		close.setOnClickListener(onClickListener);
		middle.setOnClickListener(onClickListener);
		open.setOnClickListener(onClickListener);
	}

	@SuppressLint("NewApi")
	private void initView()
	{
		close = (ImageButton) findViewById(R.id.gear_close);
		middle = (ImageButton) findViewById(R.id.gear_middle);
		open = (ImageButton) findViewById(R.id.gear_open);
		logo_bg = (ImageView) findViewById(R.id.window_jiguan_logo_bg);
		// Only the button matching the starting state is set here, with the others keeping their
		// layout backgrounds. A state outside the three codes changes neither the buttons nor
		// logo_bg.
		if(devState == 0)
		{
			close.setBackgroundResource(R.drawable.fun_gear_close_true);
			logo_bg.setBackgroundResource(R.drawable.personl_close);
		}
		else if(devState == 240)
		{
			middle.setBackgroundResource(R.drawable.fun_gear_pause_true);
			logo_bg.setBackgroundResource(R.drawable.personl_stop);
		}
		else if(devState == 255)
		{
			open.setBackgroundResource(R.drawable.fun_gear_open_true);
			logo_bg.setBackgroundResource(R.drawable.personl_open);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.gear_open:
					// The field after devID is the requested state, using the same codes setGear
					// reads back. For example, type 3 and device 7 give
					// "*JOYRILL*COMMAND*3*7*255*CRC#".
					message = "*JOYRILL*COMMAND*" + devTypeID + "*" + devID + "*255*CRC#";
					break;
				case R.id.gear_middle:
					message = "*JOYRILL*COMMAND*" + devTypeID + "*" + devID + "*240*CRC#";
					break;
				case R.id.gear_close:
					message = "*JOYRILL*COMMAND*" + devTypeID + "*" + devID + "*0*CRC#";
					break;

			}
			// inHandler is passed with every command so replies handled there can refresh the
			// highlighted button.
			SocketThreadManager.sharedInstance().sendMsg(message, inHandler);
		}

	};

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
