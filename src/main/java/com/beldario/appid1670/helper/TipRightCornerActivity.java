/*
 * Shows one of three route tips chosen by the integer extra tip_key and closes on its button. The
 * press first saves that tip's own preference flag as 1.
 */
package com.beldario.appid1670.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1670.R;

public class TipRightCornerActivity extends Activity {

	public static final int GENERATE_NEW_ROUTE = 0;
	public static final int ADD_POINT_FROM_FAVORITE = 1;
    public static final int SHOW_LINES_BTW_POINTS = 2;

	MyPreferencesManager myPreferencesManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_right_coner);

		Intent intent = getIntent();
		// Without the extra the key is -1, giving empty text and no saved flag.
		final int key = intent.getIntExtra("tip_key", -1);

		TextView textView = (TextView) findViewById(R.id.tip_right_coner_text);
		textView.setText(getTipText(key));

		myPreferencesManager = new MyPreferencesManager(this);

		((Button) findViewById(R.id.tip_right_coner_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each key has its own preference name: 0 tip_routes_key_generate, 1
				// tip_routes_key_add_point, 2 tip_routes_draw_offline.
				if(key == GENERATE_NEW_ROUTE) myPreferencesManager.saveIntPreferences("tip_routes_key_generate", 1);
				if(key == ADD_POINT_FROM_FAVORITE) myPreferencesManager.saveIntPreferences("tip_routes_key_add_point", 1);
				if(key == SHOW_LINES_BTW_POINTS) myPreferencesManager.saveIntPreferences("tip_routes_draw_offline", 1);
				TipRightCornerActivity.this.finish();
			}
		});
	}

	/**
	 * Unmatched keys fall through the switch and return the empty string.
	 */
	private String getTipText(int key) {
		String text = "";
		switch (key) {
			case GENERATE_NEW_ROUTE:
				text = getString(R.string.generate_new_route);
				break;
			case ADD_POINT_FROM_FAVORITE:
				text = getString(R.string.add_point_from_favorite);
				break;
            case SHOW_LINES_BTW_POINTS:
                text = getString(R.string.show_route_between_points);
                break;
		}
		return text;
	}
}
