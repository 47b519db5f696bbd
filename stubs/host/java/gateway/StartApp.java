// The start (not a test; the default surefire includes don't match its name, and it skips itself unless
// -Dstart=true): brings up the stand-ins on 127.0.0.1 (the gateway, the cloud), then the app under Robolectric,
// its host here. The host does the device's part (the app's data folder, as an install makes it); the app's
// settings point at the stand-ins (the gateway as ParamActivity saves it, and server_ip); the manifest's launcher
// screen opens; a picture of it is saved to target/start.png and its texts are printed. Nothing more: no log-in,
// no clicks.
//   mvn -B -q test -Dtest=StartApp -Dstart=true
package gateway;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmelia.cs_home.TApplication;

import cloud.Cloud;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@BeforeClass
	public static void device() throws Exception {
		Assume.assumeTrue("the start runs with -Dstart=true", Boolean.getBoolean("start"));
		Gateway.instance().start();
		Cloud.instance().start();
		new File("/data/data/com.galmelia.cs_home/").mkdirs();
	}

	@Test
	public void start() throws Exception {
		Gateway gateway = Gateway.instance();
		// 参数设置, as ParamActivity saves them (intranet)
		if (TApplication.config.getInt("param_inttype", -1) == -1) {
			TApplication.editor.putInt("param_inttype", 1);
		}
		TApplication.editor.putString("intranet_ip", Gateway.HOST);
		TApplication.editor.putString("intranet_port", String.valueOf(gateway.tcpPort));
		TApplication.editor.putString("extranet_ip", "");
		TApplication.editor.putString("extranet_port", "");
		TApplication.editor.putString("server_ip", Cloud.HOST);
		TApplication.editor.commit();

		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/start.png");
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: " + screen.getSimpleName() + "; gateway on " + Gateway.HOST + " (tcp " + gateway.tcpPort
				+ ", ftp " + gateway.ftpPort + ", http " + gateway.httpPort + "), cloud on " + Cloud.HOST + "; picture "
				+ file.getAbsolutePath());
		texts(root);
	}

	private static void texts(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (t.getTransformationMethod() instanceof PasswordTransformationMethod) text = text.replaceAll(".", "*");
			if (text.isEmpty() && v instanceof EditText && t.getHint() != null) text = "(" + t.getHint() + ")";
			if (!text.isEmpty()) System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i));
		}
	}
}
