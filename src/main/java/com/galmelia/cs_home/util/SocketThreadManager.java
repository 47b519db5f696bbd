/*
 * Keeps one shared TCP connection to a configured server and runs the connect and read loops on
 * background ConnectThread instances. A connect thread opens the socket, reports the outcome to a
 * Handler and then starts a separate receive thread. The receive thread puts incoming text back
 * together, handles alarm frames locally and posts all other text to msgHandler. The threads and
 * the socket live in shared fields. Failures reach connectHandler, which shows a toast and
 * schedules a reconnect, so a dropped link keeps retrying.
 */
package com.galmelia.cs_home.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.TApplication;
import com.galmelia.cs_home.constant.AppManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Obtained through sharedInstance(); the connect thread, the receive thread and callers on other
 * threads all share the socket, the streams and the thread fields.
 */
public class SocketThreadManager {
	private static SocketThreadManager s_SocketManager = null;
	public Socket client = null;
	public static ConnectThread thread = null;
	public static ConnectThread receive = null;
	private PrintWriter out; // 写入流
	private InputStream in; // 读取流
	public static long sendTime = 0L;
	public int size = -1;
	private String ip = "";
	private int port = -1;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of whichever
	 * thread first calls sharedInstance(). Every failure code toasts and then calls
	 * reConnectServer(), which makes the retry loop; code 12 only toasts.
	 */
	public Handler connectHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				msg.obj.toString();
				break;
			case 14:
				sendMyToast(R.string.login_toast_connect_interrupt_later, false);
				reConnectServer();
				break;
			case 12:
				sendMyToast(R.string.login_toast_connect_ok, true);
				break;
			case 50:
				sendMyToast(R.string.login_toast_connect_host_error_later, false);
				reConnectServer();
				break;
			case 51:
				sendMyToast(R.string.login_toast_connect_miss_later, false);
				reConnectServer();
				break;
			case 52:
				sendMyToast(R.string.login_toast_connect_timeout_later, false);
				reConnectServer();
				break;
			case 53:
				sendMyToast(R.string.login_toast_connect_empty_later, false);
				reConnectServer();
				break;
			default:
				break;
			}
		}
	};

	private SocketThreadManager() {
	}

	/**
	 * A thread built with a non-null Handler is a connect thread (isLogin true). One built with
	 * null is a receive thread that reports to connectHandler.
	 */
	class ConnectThread extends Thread {
		public Handler mHandler = null;
		public boolean isLogin = false;
		/**
		 * Volatile so the receive loop sees setStart(false) from other threads. Clearing it is the
		 * only way the loop stops on its own.
		 */
		public volatile boolean isStart = false;
		public boolean isReConnect = false;
		/**
		 * Text collected across reads until a full message is ready for dispatch.
		 */
		public String lastString = "";

		public ConnectThread(Handler handler) {
			if (handler != null) {
				this.mHandler = handler;
				this.isLogin = true;
			} else {
				this.mHandler = connectHandler;
			}
		}

		public synchronized void setStart(boolean isStart) {
			this.isStart = isStart;
		}

		public ConnectThread(Handler handler, boolean isReConnect) {
			this(handler);
			this.isReConnect = isReConnect;
		}

		public void run() {
			if (isReConnect) {
				// Reconnect threads wait 3 seconds first, so the chain from connectHandler retries
				// every few seconds rather than in a tight loop.
				SystemClock.sleep(3000);
			}
			if (isLogin) {
				connect();
			} else {
				setStart(true);
				receive();
			}
		}

		private void connect() {
			if (NetManager.instance().isNetworkConnected()) {
				try {
					setStart(false);
					// 先关掉上一次的连接, 不让每次重连都留下一个
					if (client != null) {
						try {
							client.close();
						} catch (IOException e) {
						}
					}
					client = new Socket();
					// Uses the ip and port last stored by check(). A reconnect does not reload
					// them.
					SocketAddress socAddress = new InetSocketAddress(ip, port);
					client.connect(socAddress, 20000);
					getStream(client);
					client.setTcpNoDelay(false);
					client.setKeepAlive(true);
					// The 20-second read timeout makes a blocked read throw periodically. A
					// stopped receive thread then reaches its isStart check within about 20
					// seconds.
					client.setSoTimeout(20000);
					mHandler.sendEmptyMessage(12);
					if (isLogin) {
						// Replies go to the handler that asked for the connection until sendMsg
						// replaces it.
						msgHandler = mHandler;
					}
					setStart(true);
					// Hands reading to a new receive thread. This connect thread then returns and
					// ends.
					receiveServer();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(50);
				} catch (SocketException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(51);
				} catch (IOException e) {
					mHandler.sendEmptyMessage(52);
					e.printStackTrace();
				}
			} else {
				mHandler.sendEmptyMessage(14);
			}
		}

		public void receive() {
			while (isStart) {
				if (NetManager.instance().isNetworkConnected()) {
					try {
						if (client != null && client.isConnected()) {
							// Sizes the buffer to what is already waiting plus one byte. For
							// example, with 5 bytes waiting it reads up to 6; with none it reads
							// and blocks for 1.
							int len = in.available();
							byte[] buffer = new byte[len + 1];
							int count = in.read(buffer);
							// 服务器关闭了连接: 按断线处理, 重新连接
							if (count < 0) {
								connectServer(null);
								break;
							}
							// 读到多少字节就取多少, 一个不丢
							String receivedString = new String(buffer, 0, count);
							// A read made while nothing was waiting only grows lastString. The
							// text is dispatched on a later read that found bytes already waiting.
							if (len == 0) {
								lastString += receivedString;
								continue;
							}
							if (receivedString.trim().length() > 0) {
								lastString += receivedString;
								// 报警还没收全(没有#): 留着等下一段
								if (lastString.startsWith("*JOYRILL*SECURITY*")
										&& !lastString.contains("#"))
									continue;

								// Alarm frames are consumed by isAlarm. Any other text is posted
								// to msgHandler as what=1 with the whole collected string.
								if (!isAlarm(lastString)) {
									msgHandler
											.obtainMessage(1, lastString)
											.sendToTarget();
								}
								lastString = "";
							}
						}
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// With the network down, starts a fresh connect and ends this receive thread.
					// connectServer has already cleared its isStart.
					connectServer(null);
					break;
				}
			}

		}
	}

	public static synchronized SocketThreadManager sharedInstance() {
		if (s_SocketManager == null) {
			s_SocketManager = new SocketThreadManager();
		}
		return s_SocketManager;
	}

	/**
	 * Stops both threads and starts a delayed connect thread reporting to connectHandler, so
	 * results feed back into the toast-and-retry handler.
	 */
	public void reConnectServer() {
		try {
			if (thread != null) {
				thread.setStart(false);
				thread = null;
			}
			if (receive != null) {
				receive.setStart(false);
				receive = null;
			}
			thread = new ConnectThread(connectHandler, true);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a caller Handler, first reloads and checks the server settings and reports 53 if they
	 * are invalid. Without one, it connects using the stored settings and reports to
	 * connectHandler.
	 */
	public void connectServer(Handler handler) {
		try {
			if (thread != null) {
				thread.setStart(false);
				thread = null;
			}
			if (receive != null) {
				receive.setStart(false);
				receive = null;
			}
			if (handler != null) {
				if (!check()) {
					handler.sendEmptyMessage(53);
					return;
				}
				thread = new ConnectThread(handler);
			} else {
				thread = new ConnectThread(connectHandler);
			}
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void receiveServer() {
		try {
			receive = new ConnectThread(null);
			receive.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only checks whether a connect thread reference exists, not whether the socket is still open.
	 */
	public void checkConnect() {
		if (thread == null) {
			connectServer(null);
		}
	}

	/**
	 * Returns true for any text starting with the alarm prefix. The alarm id is the part between
	 * the prefix and the first '#'; for example, prefix + "12#" gives "12". The dialog and sound
	 * only run when TApplication.getDiffTime("alarm_12", 30000) returns false.
	 */
	public boolean isAlarm(String result) {
		boolean alarm = true;
		if (result.startsWith("*JOYRILL*SECURITY*")) {
			String alarm_id = result.substring("*JOYRILL*SECURITY*".length());
			alarm_id = alarm_id.substring(0, alarm_id.indexOf("#"));
			Context context = AppManager.getAppManager().currentActivity();
			// 除重复通知
			if (!TApplication.getDiffTime("alarm_" + alarm_id, 30000)) {
				TApplication.instance.sendDialog(context, alarm_id + " 报警提醒");
				try {
					MediaPlayer mPlayer = MediaPlayer.create(context,
							R.raw.remotenote);
					// Releases the player once the sound finishes, so each alarm's player frees
					// itself.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							player.release();
						}
					});
					mPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		} else {
			alarm = false;
		}
		return alarm;
	}

	public void sendMsg(String mess, Handler handler) {
		checkConnect();
		// Replaces msgHandler before sending, so the next received non-alarm text goes to this
		// caller. With no socket yet, nothing is sent.
		msgHandler = handler;
		try {
			if (NetManager.instance().isNetworkConnected()) {
				if (client != null) {
					Log.d("path", "sendMsg : " + mess);
					out.println(mess);
					out.flush();
				}
			} else {
				connectServer(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delivers the message only while the network is up and returns this so calls can be chained.
	 */
	public SocketThreadManager sendDefaultMsg(Message mess, Handler handler) {
		if (NetManager.instance().isNetworkConnected()) {
			handler.sendMessage(mess);
		}
		return this;
	}

	public void getStream(Socket client) throws IOException {
		if (client != null && client.isConnected()) {
			this.in = client.getInputStream();
			// The PrintWriter is created with auto-flush, so println already flushes; sendMsg also
			// flushes explicitly.
			this.out = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(client.getOutputStream())), true);
		}
	}

	// 关闭
	public void closeSocket() {
		try {
			if (thread != null) {
				// Writes the field directly rather than through setStart. The following lines then
				// drop both threads and close the streams and the socket; close errors are
				// ignored.
				thread.isStart = false;
				thread = null;
			}
			if (receive != null) {
				receive.setStart(false);
				receive = null;
			}
			if (client != null) {
				if (client.isConnected() && in != null && out != null) {
					in.close();
					out.close();
				}
				client.close();
				client = null;
			}
		} catch (IOException e) {
		}
	}

	public Handler msgHandler = null;

	private void sendMyToast(final Object msg, boolean connected) {
		// Toasts only when the connected state changes, so repeated failures show one toast until
		// a success. Because isConnect starts true, a first successful connect shows none.
		if (isConnect != connected) {
			isConnect = connected;
			final Context context = AppManager.getAppManager()
					.currentActivity();
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					String text = "";
					if (msg instanceof Integer)
						text = context.getResources().getString(
								((Integer) msg).intValue());
					else if (msg instanceof String)
						text = (String) msg;
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private boolean check() {
		ip = TApplication.getIP();
		port = TApplication.getPort();
		// Valid when the ip is non-empty and the port is in 0–65535; a port of 70000, for example,
		// fails and connectServer reports 53.
		return !ip.isEmpty() && port >= 0 && port <= 65535;
	}

	private boolean isConnect = true;
}
