/*
 * One Robolectric test that follows the toolbar's settings action into SettingsActivity and
 * changes three preferences through the preference objects. It then goes back to the same
 * MainActivity to confirm the values take effect: the next tap schedules the alarm 30 minutes
 * ahead, and the fired alarm vibrates with the type 2 pattern. This only works because the
 * settings screen and the alarm code share the default SharedPreferences.
 */
package com.solsano.ryan.postureprod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;

import com.solsano.ryan.postureprod.alarm.AlarmReceiver;
import com.solsano.ryan.postureprod.ui.activities.MainActivity;
import com.solsano.ryan.postureprod.ui.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void menuOpensSettingsWhoseValuesDriveTheAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        ((Toolbar) main.findViewById(R.id.app_bar_one)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // Each key the alarm code reads must exist on the preference screen; the key doubles as
        // the failure message.
        for (String key : new String[]{"alarm_interval", "alarm_type", "alarm_vibrate_only", "alarm_tone", "alarm_military_true"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        ((ListPreference) settings.findPreference("alarm_interval")).setValue("30");
        ((ListPreference) settings.findPreference("alarm_type")).setValue("2");
        ((CheckBoxPreference) settings.findPreference("alarm_vibrate_only")).setChecked(true);

        long now = System.currentTimeMillis();
        main.findViewById(R.id.btn_clock_start).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The interval of 30 replaces the 15-minute default; 1000 ms covers the time passing
        // before the click.
        assertEquals(now + 30 * 60000, alarm.triggerAtTime, 1000);

        alarm.operation.send();
        Robolectric.buildActivity(AlarmReceiver.class, shadowOf(app).getNextStartedActivity()).setup();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{0, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000}, shadowOf(vibrator).getPattern());
    }
}
