/*
 * Asks the user to pick one of three user types and stores the choice through
 * MyPreferencesManager. Each button first writes its own values for the same eleven invitation_*
 * flags. saveStatusAndFinish then stores a status code (1 tourist, 2 resident, 3 other), turns on
 * the invitation switches, schedules the next-day alarm and closes the screen. Only the tourist
 * button sets touristSelected. Only in that case, and only if no trip start date is stored yet,
 * TouristWithDateActivity is opened afterwards.
 */
package com.beldario.appid1670.start;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.notifications.AlarmHelper;

/**
 * TouristOrResidentActivity<br>
 * В этой активити пользователь выбирает тип пользователя (турист/другое).
 * Проставляются тэги поиска для приглашений.<br>
 */
public class TouristOrResidentActivity extends AppCompatActivity {

  final String tag = "TouristOrResident";

  /**
   * Created in onCreate; every helper below writes through it, so none of them may run before
   * onCreate.
   */
  MyPreferencesManager pref;

  /**
   * Становится true, если выбрали что мы турист.<br>
   * Если дата начала поездки ещё не задана, то открывается активити выбора периода поездки.
   */
  boolean touristSelected = false;

  /**
   * Теги для туриста.<br>
   */
  void selectTouristInvitations() {
    // A tourist gets four of the eleven flags on: events, travels, tourism and food.
    pref.saveBooleanPreferences( "invitation_cars", false );
    pref.saveBooleanPreferences( "invitation_events", true );
    pref.saveBooleanPreferences( "invitation_medicine", false );
    pref.saveBooleanPreferences( "invitation_travels", true );
    pref.saveBooleanPreferences( "invitation_finance", false );
    pref.saveBooleanPreferences( "invitation_animals", false );
    pref.saveBooleanPreferences( "invitation_cinema", false );
    pref.saveBooleanPreferences( "invitation_tourism", true );
    pref.saveBooleanPreferences( "invitation_clothes", false );
    pref.saveBooleanPreferences( "invitation_food", true );
    pref.saveBooleanPreferences( "invitation_beauty", false );
  }

  /**
   * Сохраняет статус пользователя, включает приглашения и закрывает экран.<br>
   */
  void saveStatusAndFinish(int status) {
    // Codes 1 to 3 come from the buttons; TouristWithDateActivity later overwrites this key with 4
    // once valid trip dates are confirmed.
    pref.saveIntPreferences( "user_status_tourist_or_not", status );
    pref.saveBooleanPreferences( "is_invitation_set", true );
    pref.saveBooleanPreferences( "invitation_switch", true );
    scheduleDailyNotification();
    // finish() only marks the activity for closing, so the next call still runs and can start the
    // date screen, while this screen leaves the back stack.
    finish();
    openTouristWithDateIfNeeded();
  }

  /**
   * У резидента все теги включены кроме turism.<br>
   */
  void selectAllExceptTourism() {
    // A resident gets every flag on except invitation_tourism.
    pref.saveBooleanPreferences( "invitation_cars", true );
    pref.saveBooleanPreferences( "invitation_events", true );
    pref.saveBooleanPreferences( "invitation_medicine", true );
    pref.saveBooleanPreferences( "invitation_travels", true );
    pref.saveBooleanPreferences( "invitation_finance", true );
    pref.saveBooleanPreferences( "invitation_animals", true );
    pref.saveBooleanPreferences( "invitation_cinema", true );
    pref.saveBooleanPreferences( "invitation_tourism", false );
    pref.saveBooleanPreferences( "invitation_clothes", true );
    pref.saveBooleanPreferences( "invitation_food", true );
    pref.saveBooleanPreferences( "invitation_beauty", true );
  }

  /**
   * Arms the alarm through AlarmHelper.scheduleNextDay each time a type is chosen.
   */
  private void scheduleDailyNotification() {
    AlarmHelper alarmHelper = new AlarmHelper( this );
    alarmHelper.scheduleNextDay();
  }

  /**
   * Used for the "other" choice: all eleven flags are turned on.
   */
  void selectAllInvitations() {
    pref.saveBooleanPreferences( "invitation_cars", true );
    pref.saveBooleanPreferences( "invitation_events", true );
    pref.saveBooleanPreferences( "invitation_medicine", true );
    pref.saveBooleanPreferences( "invitation_travels", true );
    pref.saveBooleanPreferences( "invitation_finance", true );
    pref.saveBooleanPreferences( "invitation_animals", true );
    pref.saveBooleanPreferences( "invitation_cinema", true );
    pref.saveBooleanPreferences( "invitation_tourism", true );
    pref.saveBooleanPreferences( "invitation_clothes", true );
    pref.saveBooleanPreferences( "invitation_food", true );
    pref.saveBooleanPreferences( "invitation_beauty", true );
  }

  private void openTouristWithDateIfNeeded() {
    String start = pref.loadStringPreferences( "tourist_with_date_start_date" );
    // An empty stored start date means no trip period has been chosen; residents and "other" users
    // never reach the date screen because touristSelected stays false for them.
    if (start.equals( "" ) && touristSelected) {
      Intent i = new Intent( TouristOrResidentActivity.this, TouristWithDateActivity.class );
      startActivity( i );
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate( savedInstanceState );
    pref = new MyPreferencesManager( this );
    setContentView( R.layout.tourist_or_not );

    ((Button) findViewById( R.id.tourist_or_not_tourist_button )).setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Must be set before saveStatusAndFinish, which reads it to decide whether to open the
        // date screen.
        touristSelected = true;
        selectTouristInvitations();
        saveStatusAndFinish( 1 );
      }
    } );

    ((Button) findViewById( R.id.tourist_or_not_tourist_resident_button )).setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectAllExceptTourism();
        saveStatusAndFinish( 2 );
      }
    } );

    ((Button) findViewById( R.id.tourist_or_not_tourist_other_button )).setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectAllInvitations();
        saveStatusAndFinish( 3 );
      }
    } );
  }

  @Override
  public void onResume() {
    super.onResume();
    // The bar colour and title are applied again on each resume.
    ActionBar actionBar = getSupportActionBar();
    ColorsManager colorsManager = new ColorsManager( this );
    // The bar colour and title are applied only on Honeycomb and above, and only when a support
    // action bar is present.
    if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      actionBar.setBackgroundDrawable( new ColorDrawable( colorsManager.getTitleColor() ) );
      actionBar.setTitle( getString( R.string.how_are_you) );

    }
  }

}
