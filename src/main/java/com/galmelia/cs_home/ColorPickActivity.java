/*
 * Color picker screen that sends the chosen color to one device over the socket connection. The
 * device type and id come from the item and cmd intent extras. Each color change in ColorPickView
 * is posted to the handler as message 5, which packs the RGB values into one integer and sends a
 * command string. The close button sends the same command with value 0.
 */
package com.galmelia.cs_home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.galmelia.cs_home.util.BitmapUtil;
import com.galmelia.cs_home.util.ColorPickView;
import com.galmelia.cs_home.util.SocketThreadManager;

public class ColorPickActivity extends BaseActivity {
	private ColorPickView myView;
	public Button btn_close ;
	public int[] rgb;
	public String value;
	public String message = "";
	private int devTypeID,devID;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				msg.obj.toString();
				break;
			case 5:
				rgb = (int[]) msg.obj;
				// Device expects R in the middle byte, G in the low byte and B in the high byte
				int r=(int) (rgb[0]*Math.pow(2, 8));
	     	    int g=(int) (rgb[1]*Math.pow(2, 0));
	     	    int b=(int) (rgb[2]*Math.pow(2, 16));
				value = String.valueOf(r+g+b);
				// The format is *ACMEHOME*COMMAND*type*id*value*CRC#, and the handler is passed so
				// the socket manager can post results back to it.
				message="*ACMEHOME*COMMAND*"+devTypeID+"*"+devID+"*"
    	                +value+"*CRC#";
    			SocketThreadManager.sharedInstance().sendMsg(message,handler); 
			default:break;
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_colorpick);
        mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_dimmer));
    	// Both ids default to 0 when the launching intent lacks the extras.
    	devTypeID = this.getIntent().getIntExtra("item", 0);
		devID = this.getIntent().getIntExtra("cmd", 0);
		initView();
    }
    
    public void initView() {
    	myView = (ColorPickView) findViewById(R.id.color_picker_view);
    	btn_close = (Button) findViewById(R.id.color_picker_close);	
		myView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChange(int color) {
				handler.obtainMessage(5, BitmapUtil.getArgb(color)).sendToTarget();
			}
		});
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends value 0, meaning all three color bytes are zero, to the same device; this
				// does not close the screen.
				message="*ACMEHOME*COMMAND*"+devTypeID+"*"+devID+"*"
    	                +0+"*CRC#";
    			SocketThreadManager.sharedInstance().sendMsg(message,handler);
			}
		});

	}
}
