/*
 * Shows an on/off switch for one socket device as a pair of radio buttons. Checking a button sends
 * the matching command through SocketThreadManager, with inHandler passed along. Replies that
 * inHandler parses move the check to the reported state. The devState field is shared by both
 * paths and acts as a guard, so a check made from a reply or from the intent's starting state does
 * not send a command back.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galmelia.cs_home.util.SocketThreadManager;

@SuppressLint("HandlerLeak")
public class FunctionSocketActivity extends BaseActivity
{
	private RadioGroup mRadioGroup;
	private RadioButton radioSocketOpen, radioSocketClose;
	public String message = "";
	/**
	 * devState holds the last known state, 0 off or 255 on, starting from the intent's "state"
	 * extra.
	 */
	private int result, devTypeID, devID, devState;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_socket);
		mActionBarTitle.setText(getIntent().getStringExtra("devname"));
		devTypeID = getIntent().getIntExtra("item", 0);
		devID = getIntent().getIntExtra("cmd", 0);
		devState = getIntent().getIntExtra("state", 0);
		initView();
	}

	Handler inHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					case 1:
						String line = msg.obj.toString();
						if (line.trim().length() > 0 && line.contains("STATE"))
						{
							// With devID 7, "*STATE*7:0;#" reduces to "0". A line for another
							// device keeps its prefix, so parseInt throws and the catch prints it.
							String str = line.replace("*STATE*" + devID + ":", "").replace(";#", "");
							result = Integer.parseInt(str);
							// Only 0 and 255 are acted on. Any other parsed value leaves both
							// devState and the radio buttons unchanged.
							switch (result)
							{
								case 0:
									// devState is updated before setChecked because setChecked
									// fires checkListener. With the new value already stored, the
									// listener's guard fails and no command is echoed back.
									devState = result;
									radioSocketClose.setChecked(true);
									break;
								case 255:
									devState = result;
									radioSocketOpen.setChecked(true);
									break;
							}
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

	private void initView()
	{
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioSocketOpen = (RadioButton) findViewById(R.id.radioSocketOpen);
		radioSocketClose = (RadioButton) findViewById(R.id.radioSocketClose);
		// The listener is attached before the initial check. That check still sends nothing,
		// because devState already equals the state being shown.
		mRadioGroup.setOnCheckedChangeListener(checkListener);
		switch (devState)
		{
			case 0:
				radioSocketClose.setChecked(true);
				break;
			case 255:
				radioSocketOpen.setChecked(true);
				break;
		}
	}

	RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{

			switch (checkedId)
			{
				case R.id.radioSocketOpen:
					// A command is sent only when the check really changes the state. For example,
					// off (0) to open sets devState to 255 and sends "*255*"; checking open while
					// already at 255 does nothing.
					if (devState == 0)
					{
						devState = 255;
						message = "*JOYRILL*COMMAND*" + devTypeID + "*" + devID + "*255*CRC#";
						SocketThreadManager.sharedInstance().sendMsg(message, inHandler);
					}
					break;
				case R.id.radioSocketClose:
					if (devState == 255)
					{
						devState = 0;
						message = "*JOYRILL*COMMAND*" + devTypeID + "*" + devID + "*0*CRC#";
						SocketThreadManager.sharedInstance().sendMsg(message, inHandler);
					}
					break;
			}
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
