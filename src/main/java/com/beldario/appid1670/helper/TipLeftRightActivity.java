/*
 * Shows a tip chosen by the integer extra tip_key and closes when its button is pressed. For the
 * contact page tip, the press also saves tip_contact_page as 1.
 */
package com.beldario.appid1670.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1670.R;

public class TipLeftRightActivity extends Activity {

	public static final int CONTACT_PAGE = 0;

	MyPreferencesManager myPreferencesManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_left_right);

		Intent intent = getIntent();
		// A missing extra gives -1, which matches no case, so the text is empty.
		final int key = intent.getIntExtra("tip_key", -1);

		TextView textView = (TextView) findViewById(R.id.tip_left_right_text);
		textView.setText(getTipText(key));

		myPreferencesManager = new MyPreferencesManager(this);

		Button button = (Button) findViewById(R.id.tip_left_right_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Key 1, the map tip, only closes; nothing is recorded for it.
				if(key == CONTACT_PAGE) myPreferencesManager.saveIntPreferences("tip_contact_page", 1);
				TipLeftRightActivity.this.finish();
			}
		});
	}

	private String getTipText(int key) {
		String text = "";
		switch (key) {
			case CONTACT_PAGE:
				text = getString(R.string.tip_contact_page);
				break;
			case 1:
				text = getString(R.string.tip_map);
				break;
		}
		return text;
	}
}
