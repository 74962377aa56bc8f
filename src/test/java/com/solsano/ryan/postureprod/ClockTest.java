/*
 * Robolectric tests that drive MainActivity's clock button and the AlarmReceiver screen together.
 * They check what each leaves in the default SharedPreferences, the shadow AlarmManager, the
 * vibrator, the media player and the wake lock. A tap schedules an RTC_WAKEUP alarm whose
 * PendingIntent starts AlarmReceiver, shows its time and stores that text under NEXT_ALARM. The
 * tests fire that intent themselves and build the started activity from it. Settings are written
 * to the preferences before an activity is built, and restoreZone puts back the default time zone
 * that one test replaces.
 */
package com.solsano.ryan.postureprod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsano.ryan.postureprod.alarm.AlarmReceiver;
import com.solsano.ryan.postureprod.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    private Application app;
    private SharedPreferences prefs;
    private AlarmManager alarms;
    /**
     * Captured when JUnit creates the instance, before the test body runs, so it still holds the
     * zone to restore after timeFormatSettingChoosesTwelveOrTwentyFourHours replaces the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs whatever was posted
     * during startup before any assertion reads the views.
     */
    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource the start button's image was created from, which tells the idle
     * start icon from the stop icon.
     */
    private static int buttonImage(MainActivity activity) {
        return shadowOf(((ImageButton) activity.findViewById(R.id.btn_clock_start)).getDrawable()).getCreatedFromResId();
    }

    /** The device's alarm volume and its sound's media info, which the host lacks. */
    private void deviceHasSound(Uri sound) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Registers the sound as a 60000 ms track with no preparation delay, so the shadow player
        // can prepare and play it; the line before gives the alarm stream a nonzero volume.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void startSchedulesTheAlarmAndShowsItsTime() {
        MainActivity activity = startMain();
        long now = System.currentTimeMillis();

        activity.findViewById(R.id.btn_clock_start).performClick();

        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // No alarm_interval is stored, so the alarm lands 15 minutes after now; the 1000 ms
        // tolerance covers the time between reading the clock and the click.
        assertEquals(now + 15 * 60000, alarm.triggerAtTime, 1000);
        assertTrue(shadowOf(alarm.operation).isActivity());
        // Request code 2 and the AlarmReceiver component identify this PendingIntent; the
        // leftover-alarm test builds one with the same values so MainActivity can cancel it.
        assertEquals(2, shadowOf(alarm.operation).getRequestCode());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The label and NEXT_ALARM hold the trigger time in 12-hour form, e.g. a trigger at 14:05
        // local time reads 02:05 PM.
        String shown = new SimpleDateFormat("hh:mm aa").format(new Date(alarm.triggerAtTime));
        assertEquals(shown, text(activity, R.id.lbl_clock_timer));
        assertEquals(shown, prefs.getString("NEXT_ALARM", ""));
        assertEquals(R.drawable.sel_img_stop, buttonImage(activity));
        assertEquals(app.getString(R.string.clock_prompt_stop), text(activity, R.id.lbl_clock_prompt));
    }

    @Test
    public void secondTapCancelsTheAlarm() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.btn_clock_start).performClick();

        activity.findViewById(R.id.btn_clock_start).performClick();

        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(activity.noAlarmPending());
        assertEquals("00:00", text(activity, R.id.lbl_clock_timer));
        assertEquals(R.drawable.sel_img_start, buttonImage(activity));
        assertEquals(app.getString(R.string.clock_prompt_play), text(activity, R.id.lbl_clock_prompt));
        // Cancelling stores an empty string rather than removing the key; with the null default, a
        // removed key would fail this check.
        assertEquals("", prefs.getString("NEXT_ALARM", null));
    }

    @Test
    public void reopeningShowsTheStoredAlarmOrCancelsALeftoverOne() {
        // A non-empty NEXT_ALARM at startup is enough for the stop state and the stored text,
        // though no alarm is scheduled here.
        prefs.edit().putString("NEXT_ALARM", "10:45 AM").commit();
        MainActivity reopened = startMain();
        assertEquals("10:45 AM", text(reopened, R.id.lbl_clock_timer));
        assertEquals(R.drawable.sel_img_stop, buttonImage(reopened));
        assertEquals(app.getString(R.string.clock_prompt_stop), text(reopened, R.id.lbl_clock_prompt));

        prefs.edit().putString("NEXT_ALARM", "").commit();
        // Matches the start button's PendingIntent, so with NEXT_ALARM empty, starting
        // MainActivity has to cancel this alarm.
        PendingIntent leftover = PendingIntent.getActivity(app, 2, new Intent(app, AlarmReceiver.class), 0);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, leftover);
        startMain();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void resetClockDisplayShowsIdleOnlyWhenNoAlarmIsPending() {
        // NEXT_ALARM says an alarm is set but AlarmManager holds none, so resetClockDisplay
        // returns to the idle view while the stored text stays as it was.
        prefs.edit().putString("NEXT_ALARM", "10:45 AM").commit();
        MainActivity cancelled = startMain();
        cancelled.resetClockDisplay();
        assertEquals("00:00", text(cancelled, R.id.lbl_clock_timer));
        assertEquals(R.drawable.sel_img_start, buttonImage(cancelled));
        assertEquals("10:45 AM", prefs.getString("NEXT_ALARM", ""));

        // After the reset the button is in its start state, so this tap schedules a real alarm;
        // resetting after the interval changes to 60 must then keep the shown time instead of
        // redrawing it from the new interval.
        cancelled.findViewById(R.id.btn_clock_start).performClick();
        String shown = text(cancelled, R.id.lbl_clock_timer);
        prefs.edit().putString("alarm_interval", "60").commit();
        cancelled.resetClockDisplay();
        assertEquals(shown, text(cancelled, R.id.lbl_clock_timer));
        assertEquals(shown, prefs.getString("NEXT_ALARM", ""));
    }

    @Test
    public void firedAlarmVibratesAndStopOpensTheApp() throws Exception {
        prefs.edit().putBoolean("alarm_vibrate_only", true).commit();
        startMain().findViewById(R.id.btn_clock_start).performClick();

        // send() on an activity PendingIntent only records the start on the application's shadow,
        // so the receiver is built here from that recorded intent.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        AlarmReceiver receiver = Robolectric.buildActivity(AlarmReceiver.class, started).setup().get();

        assertTrue((receiver.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals("", prefs.getString("NEXT_ALARM", null));

        receiver.findViewById(R.id.stopAlarm).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(receiver.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmScreenKeepsTheScreenOnOnlyWhileInFront() {
        prefs.edit().putBoolean("alarm_vibrate_only", true).commit();
        ActivityController<AlarmReceiver> screen = Robolectric.buildActivity(AlarmReceiver.class).setup();
        // The latest wake lock is the one the alarm screen took during setup; it is released on
        // stop and held again after restart and resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        screen.pause().stop();
        assertFalse(lock.isHeld());

        screen.restart().resume();
        assertTrue(lock.isHeld());
    }

    @Test
    public void alarmTypeChoosesTheVibration() {
        prefs.edit().putBoolean("alarm_vibrate_only", true).commit();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // Type 1 vibrates once for 2000 ms. Types 2 and 3 use patterns that alternate off and on
        // durations after a 0 ms delay: type 2 gives four 1 s buzzes 2 s apart, type 3 four 2 s
        // buzzes 30 s apart.
        prefs.edit().putString("alarm_type", "1").commit();
        Robolectric.buildActivity(AlarmReceiver.class).setup();
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());

        prefs.edit().putString("alarm_type", "2").commit();
        Robolectric.buildActivity(AlarmReceiver.class).setup();
        assertArrayEquals(new long[]{0, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000}, shadowOf(vibrator).getPattern());

        prefs.edit().putString("alarm_type", "3").commit();
        Robolectric.buildActivity(AlarmReceiver.class).setup();
        assertArrayEquals(new long[]{0, 2000, 30000, 2000, 30000, 2000, 30000, 2000, 30000}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void alarmTypeChoosesHowLongTheToneSounds() {
        // The system default alarm sound is registered too, since later cases fall back to it.
        Uri chosen = Uri.parse("content://media/internal/audio/media/7");
        deviceHasSound(chosen);
        deviceHasSound(Settings.System.DEFAULT_ALARM_ALERT_URI);

        prefs.edit().putString("alarm_type", "1").putString("alarm_tone", chosen.toString()).commit();
        AlarmReceiver once = Robolectric.buildActivity(AlarmReceiver.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The receiver keeps its player in a private field named mediaPlayer, read here by
        // reflection.
        MediaPlayer player = ReflectionHelpers.getField(once, "mediaPlayer");
        assertEquals(DataSource.toDataSource(app, chosen), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertFalse(player.isLooping());
        // The track is registered as 60 s long, so reaching END after 31 s of looper time means
        // the receiver released the one-shot player before the track finished.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Type 2 with no stored tone plays the default alarm sound on a loop, which is still
        // playing after 31 s until the stop button releases it.
        prefs.edit().putString("alarm_type", "2").remove("alarm_tone").commit();
        AlarmReceiver looping = Robolectric.buildActivity(AlarmReceiver.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        player = ReflectionHelpers.getField(looping, "mediaPlayer");
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        looping.findViewById(R.id.stopAlarm).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        Uri removed = Uri.parse("content://media/internal/audio/media/8");
        // Setting this tone as the data source throws IOException, and the receiver then plays the
        // default alarm sound instead.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, removed), new IOException());
        prefs.edit().putString("alarm_tone", removed.toString()).commit();
        AlarmReceiver fallback = Robolectric.buildActivity(AlarmReceiver.class).setup().get();
        shadowOf(getMainLooper()).idle();
        player = ReflectionHelpers.getField(fallback, "mediaPlayer");
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void timeFormatSettingChoosesTwelveOrTwentyFourHours() {
        // Zones in which the alarm, 15 minutes from now, falls at half past twelve, then half past three.
        long minuteOfDay = (System.currentTimeMillis() + 15 * 60000) / 60000 % 1440;
        // The offset moves the alarm's minute to 12:30 local time: if the alarm falls at minute
        // 900 of the UTC day (15:00), the offset is 750 - 900 = -150 minutes. The minutes are
        // matched loosely because the clock moves on while the test runs.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 + 30 - minuteOfDay) * 60000, "noon"));

        MainActivity activity = startMain();
        // With no alarm set, the label shows the time the default 15-minute alarm would fall at,
        // which this zone puts in the 12 PM hour.
        activity.updateTimeDisplay(true);
        assertTrue(text(activity, R.id.lbl_clock_timer).matches("12:\\d\\d PM"));

        prefs.edit().putBoolean("alarm_military_true", true).commit();
        // The extra 180 minutes move the same instant to 15:30, which 24-hour mode shows without
        // AM or PM.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 + 30 - minuteOfDay + 180) * 60000, "afternoon"));
        activity.updateTimeDisplay(true);
        assertTrue(text(activity, R.id.lbl_clock_timer).matches("15:\\d\\d"));
    }
}
