/*
 * Shows a single tip screen whose text depends on the integer "tip_key" extra, and on the button
 * press records in preferences that this tip was seen, then closes. The same key picks the text in
 * getTipText and the preference flag set in the click handler, so an unknown key shows empty text
 * and sets no flag.
 */
package com.beldario.appid1670.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1670.R;

public class TipTabActivity extends Activity {
	
	public final static int SEARCH = 1;
	public final static int MAP = 2;
	
	MyPreferencesManager myPreferencesManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_three_tab);
		// A missing extra yields -1, which matches neither SEARCH nor MAP.
		final int tipKey = getIntent().getIntExtra("tip_key", -1);
		
		TextView tipTextView = (TextView)findViewById(R.id.tip_three_tab_text);
		tipTextView.setText(getTipText(tipKey));
		
		myPreferencesManager = new MyPreferencesManager(this);
		
		
		
		Button buttonOk = (Button)findViewById(R.id.tip_three_tab_button);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tipKey == MAP) {
					myPreferencesManager.saveIntPreferences("tip_tab_key_map", 1);
				}
				if (tipKey == SEARCH) {
					myPreferencesManager.saveIntPreferences("tip_tab_key_search", 1);
				}
				
				finish();
			}
		});
	}
	
	/**
	 * Returns the string resource for SEARCH or MAP and an empty string for any other key.
	 */
	private String getTipText(int tipKey) {
		String text = "";
		
		switch (tipKey) {
		case SEARCH:
			text = getString(R.string.tip_search);
			break;
		case MAP:
			text = getString(R.string.tip_map);
			break;
		default:
			break;
		}
		return text;
	}
}
