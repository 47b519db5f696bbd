package com.galmelia.cs_home.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galmelia.cs_home.R;

/**
 * 转圈加提示文字的等待框。
 */
public class LoadingDialog extends Dialog {

	private TextView loading_text;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.loadingdialog);
		setCanceledOnTouchOutside(false);
		loading_text = (TextView) findViewById(R.id.loading_text);
	}

	public void setLoadText(int resId) {
		loading_text.setText(resId);
	}
}
