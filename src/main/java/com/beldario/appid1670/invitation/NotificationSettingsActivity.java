/*
 * Builds a column of checkboxes in code, one per preference key. KEYS and LABELS are paired by
 * index, so both arrays must keep the same length and order. Each box shows its saved boolean and
 * writes the new value at once when changed. Turning the first box on schedules the next day's run
 * through AlarmHelper. The kind keys match the ones the offer service reads as "invitation_" plus
 * an offer's type.
 */
package com.beldario.appid1670.invitation;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.SubActivity;
import com.beldario.appid1670.notifications.AlarmHelper;

/**
 * The daily offers: on or off, and the kinds of offer the user wants.
 */
public class NotificationSettingsActivity extends SubActivity {
    /**
     * The first key is the master switch; the rest are offer kinds.
     */
    static final String[] KEYS = {"invitation_switch", "invitation_cars", "invitation_events", "invitation_medicine",
            "invitation_travels", "invitation_finance", "invitation_animals", "invitation_cinema",
            "invitation_tourism", "invitation_clothes", "invitation_food", "invitation_beauty"};
    static final int[] LABELS = {R.string.invitation_switch, R.string.invitation_cars, R.string.invitation_events,
            R.string.invitation_medicine, R.string.invitation_travels, R.string.invitation_finance, R.string.invitation_animals,
            R.string.invitation_cinema, R.string.invitation_tourism, R.string.invitation_clothes, R.string.invitation_food,
            R.string.invitation_beauty};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(android.graphics.Color.WHITE);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            CheckBox box = new CheckBox(this);
            box.setText(LABELS[i]);
            // Set before the listener is attached, so loading saved values neither writes them
            // back nor schedules an alarm.
            box.setChecked(myPreferencesManager.loadBooleanPreferences(key));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    myPreferencesManager.saveBooleanPreferences(key, checked);
                    // Turning the switch off schedules nothing; the service checks the switch
                    // itself each time it runs.
                    if (key.equals("invitation_switch") && checked) {
                        new AlarmHelper(NotificationSettingsActivity.this).scheduleNextDay();
                    }
                }
            });
            list.addView(box);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        mDrawer.addView(scroll, 0);
    }

    @Override
    public void setActionBarTitle() {
        // With the from_settings extra the title reads settings, otherwise the switch label.
        getSupportActionBar().setTitle(getIntent().getBooleanExtra("from_settings", false) ? R.string.settings : R.string.invitation_switch);
    }
}
