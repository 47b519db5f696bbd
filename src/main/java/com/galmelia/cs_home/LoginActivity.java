/*
 * Runs the login screen and the first-run database download. Saved settings in TApplication.config
 * fill the fields and can start a login on their own. login() either looks up a device address
 * over HTTP on a worker thread or opens the socket through SocketThreadManager. Every result comes
 * back as a numbered message to handler on the main thread: a connection leads to send(), and the
 * server's reply goes to responseLogin(). On a first successful login, connect() and then
 * downloadDB() fetch the database over FTP using the shared client field, and startMain() then
 * saves preferences and opens the next screen.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galmelia.cs_home.constant.AppManager;
import com.galmelia.cs_home.control.SwitchButton;
import com.galmelia.cs_home.util.ApiClient;
import com.galmelia.cs_home.util.JPushRegisterUtil;
import com.galmelia.cs_home.util.NetManager;
import com.galmelia.cs_home.util.SocketThreadManager;
import com.galmelia.cs_home.util.URLs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass assigned to handler below.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivityTwo{
	public boolean isRun=true;
	private EditText mAccountEdt, mPwdEdt;
	private CheckBox mPwdChb, mAutoChb;
	private Button mLoginBtn,mSettingBtn;
	
	/**
	 * account and pwd hold the trimmed field text or the saved values; login(), send(),
	 * startMain() and createDialog() all read them, so they must be set before a connection
	 * starts.
	 */
	private String account="";
	private String pwd="";
	
	private boolean rememberPwd=false;
	private boolean autoLogin=false;
	private View mLoginHead;
	private LinearLayout login_main;
	SwitchButton login_switch_net;
	
	/**
	 * Keeps the last login string built by send().
	 */
	public String message="";
	
	/**
	 * dialog covers the connection attempt and fdialog covers the FTP download; each is dismissed
	 * by the handler code that ends its stage.
	 */
	ProgressDialog dialog=null;
	ProgressDialog fdialog=null;
	
	private InputMethodManager imm;
	@Override
	@SuppressLint("CommitPrefEdits")
	protected void onCreate(Bundle savedInstanceState) {
		// The pixel format is set before the content view is inflated so the window surface is
		// created translucent.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_login_new);
		//获取系统服务来控制输入法
		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();	
		new JPushRegisterUtil(LoginActivity.this).startRegister();
	}
	
	@SuppressLint("NewApi")
	private void initView(){
        // Both progress dialogs are created once here; initDialog() and initFTPDialog() only
        // reconfigure and show them again.
        dialog=new ProgressDialog(this);//登陆会出现的进度条
        fdialog=new ProgressDialog(this);
        login_main=(LinearLayout) findViewById(R.id.login_main);
		mLoginHead=findViewById(R.id.login_head);
		mAccountEdt=(EditText) findViewById(R.id.edt_account);
		// On focus gain the current hint is moved into the view's tag and cleared; on focus loss
		// it is restored from that tag, so restoring depends on an earlier focus gain having
		// written the tag.
		mAccountEdt.setOnFocusChangeListener(new View.OnFocusChangeListener(){//获得焦点时隐藏hint提示，失去焦点时恢复
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText tempEdt = (EditText) v;
				if (!hasFocus) {
					tempEdt.setHint(tempEdt.getTag().toString());
				} else {
					String hint = tempEdt.getHint().toString();
					tempEdt.setTag(hint);
					tempEdt.setHint("");
				}
			
			}	
		});	
		mPwdEdt=(EditText) findViewById(R.id.edt_pwd);
		// Same hint-hiding pattern as the account field.
		mPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText tempEdt = (EditText) v;
				if (!hasFocus) {
					tempEdt.setHint(tempEdt.getTag().toString());
				} else {
					String hint = tempEdt.getHint().toString();
					tempEdt.setTag(hint);
					tempEdt.setHint("");
				}
				
			}	
		});
		mPwdChb=(CheckBox) findViewById(R.id.chb_pwd);
		mAutoChb=(CheckBox) findViewById(R.id.chb_auto);
		mLoginBtn=(Button) findViewById(R.id.btn_login);
		mSettingBtn = (Button) findViewById(R.id.btn_setting_new);
		mPwdChb.setOnCheckedChangeListener(checkedChangeListener);
		mAutoChb.setOnCheckedChangeListener(checkedChangeListener);
		mLoginBtn.setOnClickListener(myClickListener);
		mSettingBtn.setOnClickListener(myClickListener);
		mLoginHead.setOnClickListener(myClickListener);
		
		login_switch_net=(SwitchButton) findViewById(R.id.login_switch_net);
		// Switch on is saved as param_inttype 1 and off as 2, committed at once so later reads see
		// it.
		login_switch_net.setOnChangeListener(new SwitchButton.OnChangeListener(){
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if(state){
                   TApplication.editor.putInt("param_inttype", 1);
				   TApplication.editor.commit();
				}else{
				   TApplication.editor.putInt("param_inttype", 2);
				   TApplication.editor.commit();
				}
			}	
		});
		
		// true lets checkEdit() start a login immediately; onRestart passes false so returning to
		// the screen never logs in again by itself.
		checkEdit(true);//true时允许自动登录
	}
	
	/**
	 * Auto-login is only considered inside the remember-password branch, so auto_login alone never
	 * triggers login(). Both branches put the saved account and password into the fields, and
	 * startMain() blanks them when remembering is off.
	 */
	private void checkEdit(boolean isAuto){
		account = TApplication.config.getString("login_account", "");
		pwd = TApplication.config.getString("login_pwd", "");
		rememberPwd = TApplication.config.getBoolean("remember_pwd", false);
		autoLogin = TApplication.config.getBoolean("auto_login", false);
		if (rememberPwd) {			
			mPwdChb.setChecked(rememberPwd);
			mAccountEdt.setText(account);
			mPwdEdt.setText(pwd);
			
			if (autoLogin){				
				mAutoChb.setChecked(autoLogin);
				if (isAuto){
					login();
				}
			}
		} else {
			mAccountEdt.requestFocus();
			mAccountEdt.setText(account);
			mPwdEdt.setText(pwd);
			mPwdChb.setChecked(rememberPwd);
			mAutoChb.setChecked(autoLogin);
		}
		// -1 means nothing was saved yet; it is replaced by 1 and persisted, so the switch starts
		// in the on position.
		int type=TApplication.config.getInt("param_inttype", -1);//-1表示尚未设置
		if(type==-1){
			type=1;
			TApplication.editor.putInt("param_inttype", type);//未设置时默认为1
			TApplication.editor.commit();
		}
	    // The second setSwitch call decides the shown state: type 1 leaves the switch on and any
	    // other type leaves it off, which matches the listener's mapping.
	    if(type==1){
	    login_switch_net.setSwitch(false);
	    login_switch_net.setSwitch(true);
	    }else{
	    	login_switch_net.setSwitch(true);
	    	login_switch_net.setSwitch(false);
	    }
	}

	/**
	 * Re-reads the fields and shows the progress dialog. A non-empty address from
	 * TApplication.getDevLoginIP(true) selects the HTTP lookup first; otherwise the socket is
	 * opened directly. The outcome always arrives later through handler.
	 */
	private void login() {
		account = mAccountEdt.getText().toString().trim();//获取输入的账号
		pwd = mPwdEdt.getText().toString().trim();//获取输入的密码
		initDialog();
		final String devIP=TApplication.getDevLoginIP(true);
		if(devIP.length()>0){
			getDevLoginIP(devIP);
		}else{
			this.startSocket();
		}
	}

	/**
	 * Runs off the main thread because it does network I/O. The message starts as code -1 with a
	 * failure text and becomes 100 only when the reply has more than four ';'-separated parts. For
	 * example, "a;b;c;d;e" has 5 parts, so "d" is saved as dev_login_ip, while "a;b;c;d" fails.
	 */
	private void getDevLoginIP(final String devIP){
		new Thread(){
			public void run() {
				Message msg=new Message();
				HashMap<String,Object> cansu=new HashMap<String,Object>(){
					{
						put("action", "getip");
						put("imei", devIP);
					}
				};
				// An offline device skips the request and reports the network_check text under
				// code -1.
				boolean flag=NetManager.instance().isNetworkConnected();
				if(flag){
				String str=ApiClient.getUrl(TApplication.instance,"http://"+URLs.host("203.0.113.10")+"/api/", cansu);
				System.out.println("str++"+str);
				msg.obj=getString(R.string.login_connect_address_failure);
				msg.what=-1;
				if(str!=null&&str.length()>0){
					String[] arr=str.split(";");
					if(arr.length>4){
						TApplication.editor.putString("dev_login_ip", arr[3]);//连接网络的ip
						TApplication.editor.commit();
						msg.what=100;
					}
				}
				}else{
					msg.obj=getString(R.string.network_check);
					msg.what=-1;
				}
				handler.sendMessage(msg);
				
			};
		}.start();
	}
	
	/**
	 * Each checkbox change is committed to preferences at once so checkEdit() reads the current
	 * choice. The setChecked call repeats the current value, which CompoundButton ignores, so the
	 * listener does not fire again.
	 */
	private CompoundButton.OnCheckedChangeListener  checkedChangeListener= new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.chb_pwd:
					mPwdChb.setChecked(isChecked);
					TApplication.editor.putBoolean("remember_pwd", mPwdChb.isChecked());
					TApplication.editor.commit();
					break;
				case R.id.chb_auto:
					mAutoChb.setChecked(isChecked);
					TApplication.editor.putBoolean("auto_login", mAutoChb.isChecked());
					TApplication.editor.commit();
					break;
			}
		}	
	};
	
	
	/**
	 * Tapping the header hides the keyboard. The login button requires both fields to be non-empty
	 * before calling login(). The settings button opens ParamActivity.
	 */
	private View.OnClickListener myClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_head:
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(mPwdEdt.getWindowToken(),0);
				}
				break;
			case R.id.btn_login:
				account = mAccountEdt.getText().toString().trim();//获取账号输入框内容
				pwd = mPwdEdt.getText().toString().trim();//获取密码输入框内容
				if (!account.isEmpty()&&!pwd.isEmpty()) {//当账号和密码都不为空时
					login();
				}else{
					sendMyToast(R.string.toast_login_input_null);//弹出提示账号密码不能为空的吐司
				}
				break;
			case R.id.btn_setting_new:
				Intent paramIntent = new Intent(LoginActivity.this, ParamActivity.class);
				startActivity(paramIntent);
				break;
			}
		}	
	};
	/**
	 * 发送提示
	 * @param msg 字符串资源ID或字符串
	 */
	public void sendMyToast(final Object msg){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String toast = "";
				if (msg instanceof Integer) {
					toast = getResources().getString((Integer) msg);
				} else if (msg instanceof String) {
					toast = (String) msg;
				}
				Toast.makeText(LoginActivity.this, toast, Toast.LENGTH_SHORT).show();
			}			
		});
	}
	
	
/**
 * 发送登录请求
 */
	private void send(){
		// Called from handler code 12 once connected. Passing handler to sendMsg routes the
		// server's reply back as code 1.
		dialog.dismiss();
		if (!account.isEmpty() && !pwd.isEmpty()){
			// With account "a" and password "b" this builds "*JOYRILL*ACCESS*a*b**CHECK*CRC#".
			message = "*JOYRILL*ACCESS*"+account+"*"+pwd+"**CHECK*CRC#";
			SocketThreadManager.sharedInstance().sendMsg(message,handler);
		}else{
			sendMyToast(R.string.toast_login_input_null);
		}
	}
	
/**
 * 处理连接服务器成功与失败的结果的
 */
	
	Handler handler = new Handler(){	
		// Runs on the main thread. -1 shows obj as a toast. 12, 14 and 50–53 report socket
		// outcomes: 12 sends the login, 14 offers network settings, and 50–53 open an error dialog
		// leading to ParamActivity. 60–62 report the FTP stage, 100 means the address lookup
		// succeeded, and 1 carries a server line. Codes 12, 14, 50–53 and 1 are never sent from
		// this class; they come through the handler given to SocketThreadManager.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(LoginActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 12://连接成功
				dialog.dismiss();
				showMsg(R.string.login_toast_connect_ok);
				send();
				break;
			case 14://连接失败
				dialog.dismiss();
				showMsg(R.string.login_toast_connect_interrupt);
				setNetworkMethod();
				break;
			case 50://连接主机异常
				dialog.dismiss();
				createDialog(R.string.login_toast_connect_host_error);
				break;
			case 51://没有读取到连接数据（IP地址或端口号有误）
				dialog.dismiss();
				createDialog(R.string.login_toast_connect_miss);
				break;
			case 52://读取数据超时（IP地址或端口号有误）
				dialog.dismiss();
				createDialog(R.string.login_toast_connect_timeout);
				break;
			case 53://连接返回的数据为空（IP地址或端口号有误）
				dialog.dismiss();
				createDialog(R.string.login_toast_connect_empty);
				break;
			case 60://FTP下载数据失败
				fdialog.dismiss();
				showMsg(R.string.login_toast_ftp_failure);
				break;
			case 61://FTP下载成功，拷贝成功，开始页面跳转
				showMsg(R.string.login_toast_database_ok);
				fdialog.dismiss();
				startMain();
				break;
			case 62://拷贝数据库失败
				fdialog.dismiss();
				showMsg(R.string.login_toast_database_failure);
				break;
			case 100:
				LoginActivity.this.startSocket();
				break;
			case 1:
				// Blank or whitespace-only lines are dropped before parsing.
				String line=msg.obj.toString();
				Log.d("", "line   ="+line);
				if(line.trim().length()>0){
					responseLogin(line);
				}
				break;
			}
		}	
	};
	/**
	 * 处理登录应答
	 * @param str
	 */
	private void responseLogin(String str){
		if(str.trim().length()>0){
			if(str.equalsIgnoreCase("*JOYRILL*ADMIN#")||str.equalsIgnoreCase("*JOYRILL*USER#")){
				// isFirst becomes false only inside startMain(), so a failed download leaves it
				// true and the next successful login tries the download again.
				boolean isFirstRun = TApplication.config.getBoolean("isFirst", true);//true为默认值，由控制变量来判断
				if(isFirstRun){//如果是第一次运行
					showMsg(R.string.login_toast_database_start);
					final String intranetIP = TApplication.getIP();//传回连接网络的ip
					if (intranetIP.isEmpty()) {
						showMsg(R.string.login_toast_database_empty);//提示内网IP为空
					} else {
						initFTPDialog();
						new Thread(new Runnable(){
							@Override
							public void run() {
								String dbPath ="/data"+ Environment.getDataDirectory().getAbsolutePath() + "/com.galmelia.cs_home" + File.separator;
								// connect() and downloadDB() run on this worker thread and report
								// back only through codes 60, 61 and 62.
								boolean connect = LoginActivity.this.connect(intranetIP);//连接FTP服务器
								if(connect){
									downloadDB(dbPath);
								}else{
									handler.sendEmptyMessage(60);
								}
							}			
						}).start();
					}	
				}else{
					startMain();
				}
			}else if(str.endsWith("*NO USER#")){//帐户不存在
		    	sendMyToast(R.string.toast_login_user_n);
		    	mAccountEdt.setText("");
		    	dialog.dismiss();
		    }else if(str.endsWith("*PASSWD ERROR#")){//帐户存在，密码错误
		    	sendMyToast(R.string.toast_login_pwd_n);
		    	mPwdEdt.setText("");
		    	dialog.dismiss();
		    }else if(str.equalsIgnoreCase("*ERROR3#")){
		    	dialog.dismiss();
		    }else{
		    	dialog.dismiss();
		    }
		}	
	}
	/**
	 * 页面跳转
	 */
	private void startMain(){
        dialog.dismiss();
		rememberPwd = mPwdChb.isChecked();
		if (rememberPwd){
			TApplication.editor.putString("login_account", account);//保存账号
			TApplication.editor.putString("login_pwd", pwd);//保存密码
			TApplication.editor.commit();
		}else{
			TApplication.editor.putString("login_account", "");//先储存账号为空
			TApplication.editor.putString("login_pwd", "");//先存储密码是空
			TApplication.editor.commit();
		}
		TApplication.editor.putBoolean("isFirst", false);//标记为非首次运行
		TApplication.editor.commit();	
		
		//存储屏幕高度
		TApplication.editor.putInt("window_height", login_main.getHeight());
		TApplication.editor.commit();
		
		boolean lockpatternControl = TApplication.config.getBoolean("lockpattern_control", false);//获取手势密码开关
		if(lockpatternControl){
			Intent intent=new Intent(getApplicationContext(),LockGesturePasswordActivity.class);
			startActivityForResult(intent, 1);
		}else{
			//跳转到主页面
			Intent intent=new Intent(LoginActivity.this,MainActivity.class);
			startActivityForResult(intent, 2);// 启动一个Activity，并要求返回数据
		}		
	}
	/**
	 * 退出方法
	 */
	public void onBackPressed(){
        new AlertDialog.Builder(this)
        .setMessage(getString(R.string.login_msg_exit))//提示框的内容
        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 try {
                     dialog.dismiss();
                     if (SocketThreadManager.sharedInstance().client == null){//没有连接服务器
                         AppManager.getAppManager().AppExit(LoginActivity.this);//退出应用
                     } else{//有服务器
                         TApplication.instance.exit();//关闭连接
                         AppManager.getAppManager().AppExit(LoginActivity.this);//退出应用
                     }
                 } catch (Exception e) {
                	 e.printStackTrace();
                 }
               }
         }).setNegativeButton(R.string.dialog_cancel,
                 new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                     } })
                 .create().show();//弹出对话框
    }
	
	/**
	 * 弹出对话框的方法
	 * @param resID
	 */
	protected void createDialog(int resID) {
		String accountFirst = TApplication.config.getString("login_account", "");
		String pwdFirst = TApplication.config.getString("login_pwd", "");
		
		if (accountFirst.isEmpty() && !account.isEmpty()){
			TApplication.editor.putString("login_account", account);
			TApplication.editor.commit();
		}
		if (pwdFirst.isEmpty() && !pwd.isEmpty()){
			TApplication.editor.putString("login_pwd", pwd);
			TApplication.editor.commit();
		}		
        new AlertDialog.Builder(this)
        .setMessage(getString(resID))
        .setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                         int which) {                    	
                    	Intent intent = new Intent(LoginActivity.this, ParamActivity.class);
                     	LoginActivity.this.startActivity(intent);
                     	
                     }
                 }).setCancelable(false).create().show();
     }

	/**
	 * FTP客户端
	 */
	private FTPClient client;
	
	/**
	 * Uses a 15-second connect timeout and port 21. Success needs both a true login result and a
	 * positive completion reply; only then are the working directory and binary type set. Any
	 * exception or refusal returns false, and a still-open control connection is closed first.
	 */
	private boolean connect(String intranetIP) {
		boolean result = false;
		client = new FTPClient();
		try {
			client.setConnectTimeout(15000);
			// 连接
			client.connect(intranetIP, 21);//传过来的ip地址和端口21
			// 登录
			boolean loginResult =client.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
			int reply = client.getReplyCode();
			if (loginResult && FTPReply.isPositiveCompletion(reply)) {
				client.changeWorkingDirectory("/home/joyrill");//切换到FTP上的工作目录
				client.setFileType(FTPClient.BINARY_FILE_TYPE);//以二进制方式传输
				result = true;
			} else {
				client.disconnect();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!result && client.isConnected()) {
			try {
				client.disconnect();//登录或切换目录中断时关闭控制连接
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Lists the working directory in passive mode and saves only the entry named zjdata (any case)
	 * as cshome.db under path. downloaded becomes true only when retrieveFile succeeds, so a
	 * missing entry or a failed transfer sends 62 and success sends 61. finally closes the local
	 * stream and logs out.
	 */
	private void downloadDB(String path) {
		OutputStream out = null;
		FTPFile[] fs = null;
		boolean downloaded = false;//只有取到数据库文件才算成功
		try {
			// 设置缓存大小
			client.setBufferSize(1024);
			client.setFileType(FTPClient.BINARY_FILE_TYPE);
			client.setControlEncoding("UTF-8");//中文转码
			// 设置被动模式
			client.enterLocalPassiveMode();
						
			
			fs = client.listFiles();
			for (FTPFile ff : fs) {
				if (ff.getName().equalsIgnoreCase("zjdata")) {// 只下载数据库文件
					File localFile = new File(path + "/" + "cshome.db");//在本地创建这个db文件
					out = new FileOutputStream(localFile);
					downloaded = client.retrieveFile(ff.getName(), out);//将远程数据拷贝到手机
				}
			}
			handler.sendEmptyMessage(downloaded ? 61 : 62);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(62);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				if (client != null && client.isConnected()) {
					client.logout();
					client.disconnect();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * 进度条的弹出方法
	 */
	private void initDialog(){
		dialog.setIndeterminate(false);
	    dialog.setCancelable(true);
	    dialog.show();
	    dialog.setContentView(R.layout.uc_progress_dialog);   
	}
	
	/**
	 *弹出FTP下载的过度提示条
	 */
	private void initFTPDialog(){
		fdialog.setIndeterminate(false);
	    fdialog.setCancelable(true);
	    fdialog.show();
	    fdialog.setContentView(R.layout.uc_progress_dialog);   
	}
	
	/**
	 * 当网断时弹出提框
	 */
	Dialog setNetworkDialog=null;
	/**
	 * The dialog is kept in a field so onActivityResult can dismiss it once the network is back.
	 * The settings button opens the wireless settings screen.
	 */
	public void setNetworkMethod(){
		setNetworkDialog = new AlertDialog.Builder(LoginActivity.this)  
	   .setTitle(R.string.login_msg_set_title)
	   .setMessage(R.string.login_msg_set_content)
	   .setPositiveButton(R.string.dialog_setting, new DialogInterface.OnClickListener() {			
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent;
			if(Build.VERSION.SDK_INT>10 ){//判断设备的版本
				intent= new Intent(Settings.ACTION_WIRELESS_SETTINGS);//进入无线网络页面
			}else if(Build.VERSION.SDK_INT>10){//判断设备
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);//进入无线网络配置页面
			}else{
				intent = new Intent();
				ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");//进入手机中的无线设置页面
			    intent.setComponent(component);
			    intent.setAction("android.intent.action.VIEW");
			    
			}
			startActivity(intent);
		}
	   }).setNegativeButton(R.string.dialog_cancel,
	           new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	                   dialog.dismiss();
	               } }).create();
	   setNetworkDialog.show();
	}
	
	/**
	 * 重新连接
	 */
	private void startSocket(){
		if(SocketThreadManager.sharedInstance().client !=null){
			SocketThreadManager.sharedInstance().closeSocket();
		}
		SocketThreadManager.sharedInstance().connectServer(handler);
	}
	/**
	 * 再次进入页面时，重新读取本地存储的值来刷新页面
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		checkEdit(false);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 1 returns from the gesture lock, and RESULT_OK continues to MainActivity.
		// Request 2 returns from MainActivity: it dismisses the network dialog if a connection
		// exists again and always closes the socket.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Intent in = new Intent(LoginActivity.this,MainActivity.class);
				startActivity(in);
			}
			break;

		case 2:
			if(setNetworkDialog!=null&&setNetworkDialog.isShowing()){
		           boolean flag=NetManager.instance().isNetworkConnected();
		           if(flag){
		        	   setNetworkDialog.dismiss();
		           }
			}
			SocketThreadManager.sharedInstance().closeSocket();
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
