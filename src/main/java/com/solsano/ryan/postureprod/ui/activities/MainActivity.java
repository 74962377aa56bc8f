/*
 * Main screen: a two-page ViewPager with a clock page and an exercise list page, switched by two
 * toolbar buttons whose opacity follows the selected page. The clock page sends messages through
 * ClockFragment.Communicator; "start" schedules an RTC_WAKEUP alarm that launches AlarmReceiver
 * after the interval preference in minutes, and other messages cancel it. Each schedule, cancel
 * and check builds a PendingIntent with request code 2, so they all address one alarm. The next
 * alarm time is kept as formatted text under NEXT_ALARM, which AlarmReceiver blanks when it fires
 * and onCreate reads to decide whether to cancel.
 */
package com.solsano.ryan.postureprod.ui.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.solsano.ryan.postureprod.R;
import com.solsano.ryan.postureprod.alarm.AlarmReceiver;
import com.solsano.ryan.postureprod.ui.fragments.ClockFragment;
import com.solsano.ryan.postureprod.ui.fragments.ListFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements ClockFragment.Communicator, View.OnClickListener {


    static final String SET_TIME_DIALOG = "SETTIMEDIALOG";

    static final String INTERVAL_DEFAULT = "15";
    static final String INTERVAL_PREFERENCE = "INTERVAL_PREFERENCE";
    static final String NEXT_ALARM = "NEXT_ALARM";
    static final String SHADED_ACTION_BAR_TAB = "";
    private Toolbar toolbar; // Declaring the Toolbar Object
    private ViewPager vpPager;
    private ImageButton hourGlass;
    private ImageButton info;
    private String nextAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.app_bar_one);

        toolbar.setTitleTextColor(getResources().getColor(R.color.OFF_WHITE));
        toolbar.setTitle("Posture Prod");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //use a different title text appearance in landscape orientation
            toolbar.setTitleTextAppearance(this, R.style.CodeFont);

        }

        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setSupportActionBar(toolbar);

        //status bar coloring is only available from Android 5.0 on
        if (Build.VERSION.SDK_INT >= 21) {

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            getWindow().setStatusBarColor(getResources().getColor(R.color.primaryColorDark));


        }
        vpPager = (ViewPager) findViewById(R.id.pager);

        // setListener is called after setAdapter so the adapter also receives page-change events
        // for the button highlighting.
        MyPagerAdapter mPA = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(mPA);
        mPA.setListener();


        // The clock page is shown first, so its button starts at full opacity.
        ImageButton timer = (ImageButton) findViewById(R.id.imb_main_clock);
        timer.setAlpha(1.0f);


        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()) == null ){

            SharedPreferences.Editor ed = sPrefs.edit();
            ed.putInt("alarm_interval",15);
            ed.putInt("alarm_type",2);
            ed.putBoolean("alarm_vibrate_only",false);
            ed.putString("alarm_tone","");
            ed.putBoolean("alarm_military_true",false);

            ed.commit();

        }

        if (sPrefs.getString(NEXT_ALARM, "").equals("")) { //no alarm time stored, so cancel any pending alarm

            Intent intent = new Intent(this, AlarmReceiver.class);
            // FLAG_CANCEL_CURRENT replaces any matching PendingIntent; cancelling it with
            // AlarmManager and on itself means a later FLAG_NO_CREATE lookup in noAlarmPending
            // returns null.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        AdView adView = (AdView) this.findViewById(R.id.adViewMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        hourGlass = (ImageButton)findViewById(R.id.imb_main_clock);
        hourGlass.setOnClickListener(this);

        info = (ImageButton)findViewById(R.id.imb_main_info);
        info.setOnClickListener(this);




    }


    /**
     * Shows the idle "00:00" display when no alarm is pending. A pending alarm keeps the time
     * already shown.
     */
    public void resetClockDisplay() {
        //this region to reset the display in case of premature cancellation
        if (noAlarmPending()) {
            updateTimeDisplay(false);
        }
    }


    /**
     * Asks for the request-code-2 PendingIntent without creating one; a null result means no such
     * PendingIntent currently exists, which is taken as no alarm pending.
     */
    public boolean noAlarmPending() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                2, intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent == null) {

            return true;
        }
        return false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //refers to the menu resource within the res folder to map the menu
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item opens SettingsActivity, whichever one was chosen.
        Intent i = new Intent(this,SettingsActivity.class);
        startActivity(i);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

    }


    /**
     * Called by ClockFragment: "start" schedules a new alarm and shows its time, and any other
     * message cancels the alarm, blanks NEXT_ALARM and shows "00:00".
     */
    @Override
    public void onClockFragmentMessage(String message) {


        SharedPreferences sPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());


        //message sent to main activity regarding which button was pressed, "cancel" or "start"
        if (message.equals("start")) {


            // The interval is stored as a string of minutes, defaulting to "15"; a value that is
            // not an integer makes parseInt throw.
            int interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("alarm_interval",INTERVAL_DEFAULT));

            Intent intent = new Intent(this, AlarmReceiver.class);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent, so starting again replaces the
            // scheduled alarm rather than adding a second one.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // For a 15-minute interval the alarm fires 60000 × 15 = 900000 ms from now.
            long nextAlarm = System.currentTimeMillis() + (60000 * interval);
            am.set(AlarmManager.RTC_WAKEUP, nextAlarm, pendingIntent);

            updateTimeDisplay(true);

        } else {

            Intent intent = new Intent(this, AlarmReceiver.class);
            final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent.cancel();

            SharedPreferences.Editor ed = sPrefs.edit();
            ed.putString(NEXT_ALARM, "");
            ed.commit();
            updateTimeDisplay(false);
        }

    }

    /**
     * With alarmStart true it adds the interval to the current time again, formats it, shows it on
     * the clock page and stores it under NEXT_ALARM; otherwise it shows "00:00" and leaves the
     * preference alone. The pager must already have created the clock fragment, because the tag
     * lookup returns null otherwise.
     */
    public void updateTimeDisplay(boolean alarmStart) {

        SharedPreferences sPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String alarm = sPrefs.getString(NEXT_ALARM, "");


        //if alarm is not set, we want to simply display "00:00", otherwise show the next alarm time
        if (alarmStart) {
            int interval = 60000 * (Integer.parseInt(sPrefs.getString("alarm_interval",INTERVAL_DEFAULT)));

            Calendar cal = Calendar.getInstance();
            // This time is computed separately from the one scheduled in onClockFragmentMessage,
            // so the two can differ by the milliseconds between the calls.
            cal.add(Calendar.MILLISECOND, interval);

            Date nextAlarm = cal.getTime();


            // "hh" gives hours 01–12 with AM/PM and "HH" gives 00–23. Example: 3:30 PM shows as
            // "03:30 PM" or "15:30".
            String format = "hh:mm aa";
            if(sPrefs.getBoolean("alarm_military_true",false)){

                format = "HH:mm";
            }

            SimpleDateFormat sFormat = new SimpleDateFormat(format);

            String formattedTime = sFormat.format(nextAlarm);

            String fragName = makeFragmentName(R.id.pager, 0);
            ClockFragment cFrag = (ClockFragment)
                    getSupportFragmentManager().findFragmentByTag(fragName);
            cFrag.updateClockDisplay(formattedTime);

            SharedPreferences.Editor ed = sPrefs.edit();
            // Stored as display text, not a timestamp; onCreate only checks whether it is empty.
            ed.putString(NEXT_ALARM, formattedTime);
            ed.commit();



        } else {
            String fragName = makeFragmentName(R.id.pager, 0);
            ClockFragment cFrag = (ClockFragment)
                    getSupportFragmentManager().findFragmentByTag(fragName);
            cFrag.updateClockDisplay("00:00");
        }
    }


    /**
     * Rebuilds the tag FragmentPagerAdapter gives its fragments, "android:switcher:" + pager id +
     * ":" + position, so index 0 finds the ClockFragment.
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void onClick(View v) {
        // The clock button shows page 0; any other view using this listener, here the info button,
        // shows page 1.
        if (v.getId() == R.id.imb_main_clock){

            vpPager.setCurrentItem(0,true);

        } else{

            vpPager.setCurrentItem(1, true);

        }

    }


    //Custom implementation of FragmentPagerAdapter class
    public class MyPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {


        /**
         * The blank titles only supply the count, which makes the pager two pages long.
         */
        private final String[] TITLES = {" ", " "};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);


        }

        @Override
        public int getCount() {
            return TITLES.length;
        }


        @Override
        public Fragment getItem(int position) {

            Fragment f = null;

            // Positions other than 0 and 1 return null; getCount keeps the pager from asking for
            // them.
            switch (position) {
                case 0:
                    f = ClockFragment.newInstance();
                    break;
                case 1:

                    f = ListFragment.newInstance();
                    break;
            }
            return f;
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {



            // The selected page's button goes to full opacity and the other one is dimmed to 0.54.
            switch (position){
                case 0:
                    ImageButton timer = (ImageButton)findViewById(R.id.imb_main_clock);
                    timer.setAlpha(1.0f);
                    ImageButton inform = (ImageButton) findViewById(R.id.imb_main_info);
                    inform.setAlpha(.54f);
                    break;
                case 1:
                    ImageButton inform1 = (ImageButton) findViewById(R.id.imb_main_info);
                    inform1.setAlpha(1.0f);
                    ImageButton timer1 = (ImageButton)findViewById(R.id.imb_main_clock);
                    timer1.setAlpha(.54f);
                    break;

            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Registers this adapter as the pager's page-change listener; vpPager must already be
         * assigned when this runs.
         */
        public void setListener() {
            vpPager.setOnPageChangeListener(this);
        }
    }

}
