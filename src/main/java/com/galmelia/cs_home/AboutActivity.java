/*
 * Shows the about screen: sets the inherited title view's text, hides the platform action bar, and
 * finishes the activity when the return image is tapped.
 */
package com.galmelia.cs_home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class AboutActivity extends BaseActivity {
	private ImageView aboutReturn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mActionBarTitle.setText(R.string.actionbar_title_about);
		getActionBar().hide();
		aboutReturn = (ImageView) findViewById(R.id.about_return);
		aboutReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
