/*
 * Lets a tourist pick a trip start date and end date, stores each one as a yyyy-MM-dd string as
 * soon as it is chosen, and marks the user with status 4 once both dates are valid. Both date
 * buttons share one calendar field. Each click resets it (today for the start, one month ahead for
 * the end) and moves it to the date already chosen, if any. It then opens a CalendarView dialog on
 * API 17 and above, or a DatePickerDialog on older devices. A picked date is formatted by
 * setStartDate or setEndDate, saved, and redrawn on its button by the matching refresh method.
 */
package com.beldario.appid1670.start;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.MyPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * TouristWithDateActivity<br>
 * В это активити турист вводит период своего отдыха. <br>
 */
public class TouristWithDateActivity extends AppCompatActivity {

  final String tag = "TouristWithDateActivity";

  MyPreferencesManager pref;

  /**
   * Null until a date button or the next button is clicked; the refresh methods run only from
   * dialog listeners, after a click has set it.
   */
  Calendar calendar;

  Button startDateButton;
  Button endDateButton;

  /**
   * An empty string means "not chosen". onCreate does not read these back from preferences, so
   * each opening of the screen starts with both empty.
   */
  String startDate = "";
  String endDate = "";


  /**
   * Calendar months are zero-based, so the month gets 1 added and both parts are zero-padded:
   * month 11 and day 3 become "12" and "03", giving a string ending in "-12-03".
   */
  void setStartDate(int year, int month, int day) {
    String m = String.valueOf( month + 1 );
    if (m.length() == 1) {
      m = "0" + m;
    }
    String d = String.valueOf( day );
    if (d.length() == 1) {
      d = "0" + d;
    }
    startDate = String.valueOf( year ) + "-"
        + m + "-"
        + d;
  }

  /**
   * Same formatting as setStartDate, but writes endDate.
   */
  void setEndDate(int year, int month, int day) {
    String m = String.valueOf( month + 1 );
    if (m.length() == 1) {
      m = "0" + m;
    }
    String d = String.valueOf( day );
    if (d.length() == 1) {
      d = "0" + d;
    }
    endDate = String.valueOf( year ) + "-"
        + m + "-"
        + d;
  }

  /**
   * Parses startDate back into the shared calendar before reading it. The button then shows day,
   * short month name in the default locale, and year. This also leaves the calendar on the chosen
   * date for the positive-button handler.
   */
  void refreshStartDateButton() {
    setCalendarFromDate( startDate );
    String month = calendar.getDisplayName( Calendar.MONTH, Calendar.SHORT, Locale.getDefault() );
    startDateButton.setText( calendar.get( Calendar.DAY_OF_MONTH ) + " "
        + month + " " + calendar.get( Calendar.YEAR ) );
  }

  void refreshEndDateButton() {
    setCalendarFromDate( endDate );
    String month = calendar.getDisplayName( Calendar.MONTH, Calendar.SHORT, Locale.getDefault() );
    endDateButton.setText( calendar.get( Calendar.DAY_OF_MONTH ) + " "
        + month + " " + calendar.get( Calendar.YEAR ) );
  }

  /**
   * Called when a date string fails to parse; in the next button's handler the click is abandoned
   * right after it.
   */
  void onDateParseError() {
  }

  /**
   * An empty string, or one that fails to parse, leaves the calendar at whatever date it already
   * held.
   */
  void setCalendarFromDate(String str) {
    if (!str.equals( "" )) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );
        Date date = sdf.parse( str );
        calendar.setTime( date );
      } catch (ParseException e) {
        onDateParseError();
      }
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate( savedInstanceState );
    pref = new MyPreferencesManager( this );
    setContentView( R.layout.tourist_with_date );
    startDateButton = (Button) findViewById( R.id.tourist_with_date_start_date );
    startDateButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A fresh instance on each click keeps the one-month offset added by the end-date button
        // from carrying over.
        calendar = Calendar.getInstance();
        Log.d( tag, "calendar =" + calendar.getTimeInMillis() );
        if (!startDate.equals( "" )) {
          setCalendarFromDate( startDate );
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          LayoutInflater inflater = (LayoutInflater) getApplicationContext()
              .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
          // Inflated with no parent because the dialog supplies the container through setView.
          FrameLayout content = (FrameLayout) inflater.inflate( R.layout.calendar_dialog, null, false );
          CalendarView calendarView = (CalendarView) content.findViewById( R.id.calendar );
          calendarView.setDate( calendar.getTimeInMillis() );
          // Each day tap is saved at once, so the date is kept even if the dialog is dismissed
          // without pressing OK.
          calendarView.setOnDateChangeListener( new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int day) {
              setStartDate( year, month, day );
              pref.saveStringPreferences( "tourist_with_date_start_date", startDate );
              refreshStartDateButton();
            }
          } );
          AlertDialog.Builder dialog = new AlertDialog.Builder( TouristWithDateActivity.this );
          dialog.setView( content );
          dialog.setPositiveButton( getResources().getString( R.string.default_ok ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              // Pressing OK without tapping a day stores the date the calendar already shows,
              // which is today when no start date was chosen.
              if (startDate.equals( "" )) {
                setStartDate( calendar.get( Calendar.YEAR ),
                    calendar.get( Calendar.MONTH ),
                    calendar.get( Calendar.DAY_OF_MONTH ) );
                pref.saveStringPreferences( "tourist_with_date_start_date", startDate );
                refreshStartDateButton();
              }
            }
          } );
          dialog.show();
        } else {
          // On older devices the picker opens on the calendar's date and saves only when the user
          // confirms a date.
          DatePickerDialog datePicker = new DatePickerDialog( TouristWithDateActivity.this,
              new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                  Log.d( tag, year + "-" + month + "-" + day );
                  setStartDate( year, month, day );
                  pref.saveStringPreferences( "tourist_with_date_start_date", startDate );
                  refreshStartDateButton();
                }
              },
              calendar.get( Calendar.YEAR ),
              calendar.get( Calendar.MONTH ),
              calendar.get( Calendar.DAY_OF_MONTH ) );
          datePicker.show();
        }
      }
    } );

    endDateButton = (Button) findViewById( R.id.tourist_with_date_end_date );
    endDateButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        calendar = Calendar.getInstance();
        // The end-date picker defaults to one month after today unless an end date was already
        // chosen.
        calendar.add( Calendar.MONTH, 1 );
        if (!endDate.equals( "" )) {
          setCalendarFromDate( endDate );
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          LayoutInflater inflater = (LayoutInflater) getApplicationContext()
              .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
          FrameLayout content = (FrameLayout) inflater.inflate( R.layout.calendar_dialog, null, false );
          CalendarView calendarView = (CalendarView) content.findViewById( R.id.calendar );
          calendarView.setDate( calendar.getTimeInMillis() );
          calendarView.setOnDateChangeListener( new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int day) {
              setEndDate( year, month, day );
              pref.saveStringPreferences( "tourist_with_date_end_date", endDate );
              refreshEndDateButton();
            }
          } );
          AlertDialog.Builder dialog = new AlertDialog.Builder( TouristWithDateActivity.this );
          dialog.setView( content );
          dialog.setPositiveButton( getResources().getString( R.string.default_ok ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              // Pressing OK without tapping a day stores the default end date, one month from
              // today.
              if (endDate.equals( "" )) {
                setEndDate( calendar.get( Calendar.YEAR ),
                    calendar.get( Calendar.MONTH ),
                    calendar.get( Calendar.DAY_OF_MONTH ) );
                pref.saveStringPreferences( "tourist_with_date_end_date", endDate );
                refreshEndDateButton();
              }
            }
          } );
          dialog.show();
        } else {
          DatePickerDialog datePicker = new DatePickerDialog( TouristWithDateActivity.this,
              new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                  setEndDate( year, month, day );
                  pref.saveStringPreferences( "tourist_with_date_end_date", endDate );
                  refreshEndDateButton();
                }
              },
              calendar.get( Calendar.YEAR ),
              calendar.get( Calendar.MONTH ),
              calendar.get( Calendar.DAY_OF_MONTH ) );
          datePicker.show();
        }
      }
    } );

    Button next = (Button) findViewById( R.id.tourist_with_date_next );
    next.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        boolean allSelected = true;

        String errorMessage = "";
        // The else-if reports only one missing field per click, and the start date is checked
        // first.
        if (startDate == null || startDate.equals( "" )) {
          allSelected = false;
          errorMessage += "\"" + getString( R.string.start_date ) + "\" - " + getString( R.string.field_is_required );
        } else if (endDate == null || endDate.equals( "" )) {
          allSelected = false;
          errorMessage += "\"" + getString( R.string.end_date ) + "\" - " + getString( R.string.field_is_required );
        }
        if (allSelected) {
          calendar = Calendar.getInstance();
          Calendar startCalendar = Calendar.getInstance();
          try {
            // Both strings were written by setStartDate or setEndDate in yyyy-MM-dd form, so they
            // parse with the same pattern.
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );
            Date date = sdf.parse( startDate );
            startCalendar.setTime( date );
          } catch (ParseException e) {
            onDateParseError();
            return;
          }

          Calendar endCalendar = Calendar.getInstance();
          try {
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );
            Date date = sdf.parse( endDate );
            endCalendar.setTime( date );
          } catch (ParseException e) {
            onDateParseError();
            return;
          }

          // Equal dates are accepted; only a start after the end shows the error and keeps the
          // user on this screen.
          if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
            AlertDialog.Builder alert = new AlertDialog.Builder( TouristWithDateActivity.this );
            alert.setMessage( "Invalid date!" );
            alert.setPositiveButton( getString( R.string.default_ok ), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
              }
            } );
            alert.show();
          } else {
            // Status 4 replaces the tourist code 1 stored by TouristOrResidentActivity.
            pref.saveIntPreferences( "user_status_tourist_or_not", 4 );
            finish();
          }
        } else {
          AlertDialog.Builder alert = new AlertDialog.Builder( TouristWithDateActivity.this );
          alert.setMessage( errorMessage );
          alert.setPositiveButton( getString( R.string.default_ok ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
          } );
          alert.show();
        }
      }
    } );

    TextView skip = (TextView) findViewById( R.id.tourist_with_date_skip );
    String text = skip.getText().toString();
    // The skip label is upper-cased at runtime.
    skip.setText( text.toUpperCase() );
    skip.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Closing here stores no status, but any date already picked on this screen remains in
        // preferences.
        finish();
      }
    } );

  }

  @Override
  public void onResume() {
    super.onResume();
    ActionBar actionBar = getSupportActionBar();
    ColorsManager colorsManager = new ColorsManager( this );
    // The bar colour and title are set only on Honeycomb and above, and only when a support action
    // bar is present.
    if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      actionBar.setBackgroundDrawable( new ColorDrawable( colorsManager.getTitleColor() ) );
      actionBar.setTitle( getString( R.string.select_travel_dates) );

    }
  }
}
