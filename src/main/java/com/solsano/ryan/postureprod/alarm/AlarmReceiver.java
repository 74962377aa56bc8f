/*
 * Full-screen activity that, when the scheduled alarm launches it, alerts the user by vibration or
 * by a tone, depending on alarm_vibrate_only, and shows over the lock screen with the screen
 * turned on. The alarm_type preference picks the behaviour: a vibration pattern in vibrate(), or
 * 30-second versus looping playback in playSound(). A wake lock is taken in onCreate, released in
 * onStop, taken again in onStart and dropped in onDestroy. The stop button ends sound and
 * vibration and returns to MainActivity, and NEXT_ALARM is blanked once the alarm fires.
 */
package com.solsano.ryan.postureprod.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.solsano.ryan.postureprod.R;
import com.solsano.ryan.postureprod.ui.activities.MainActivity;

import java.io.IOException;

public class AlarmReceiver extends Activity implements MediaPlayer.OnPreparedListener {

    Vibrator vibe;
    SharedPreferences sPrefs;
    private MediaPlayer mediaPlayer;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get Preferences
        sPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean vibrateOnly = sPrefs.getBoolean("alarm_vibrate_only", false);


        //set WakeLock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held while the screen is in front: onStop releases it and onStart takes it again.
        this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Wake Log");
        wakeLock.acquire();

        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.alarm);
        final Button stopAlarm = (Button) findViewById(R.id.stopAlarm);

        // Releasing the player and nulling the field makes the 30-second timer and onDestroy skip
        // it afterwards.
        stopAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stop the ringtone
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (vibe != null) {
                    vibe.cancel();
                }

                finish();

                Intent i = new Intent(AlarmReceiver.this, MainActivity.class);
                startActivity(i);

            }
        });

        String alarmType = sPrefs.getString("alarm_type","1");
        if (vibrateOnly) {
            vibrate();
        } else {
            // Falls back to the string form of the system default alarm URI when no tone has been
            // stored.
            String toneURI = sPrefs.getString("alarm_tone",getAlarmUri().toString());
            playSound(this, Uri.parse(toneURI));
        }

        //clear the stored next alarm time now that this alarm has fired
        SharedPreferences.Editor ed = sPrefs.edit();
        // An empty NEXT_ALARM is what MainActivity.onCreate checks before cancelling any leftover
        // pending alarm.
        ed.putString("NEXT_ALARM", "");
        ed.commit();


    }


    /**
     * Vibrator patterns alternate wait and buzz durations in milliseconds, and -1 plays them once:
     * type 2 gives four 1-second buzzes 2 seconds apart, type 3 four 2-second buzzes 30 seconds
     * apart. Any other type leaves the device still.
     */
    private void vibrate(){
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        switch (sPrefs.getString("alarm_type","1")){
            case "1":
                vibe.vibrate(2000);//single pulse
                break;
            case "2":
                vibe.vibrate(new long[]{0,1000,2000,1000,2000,1000,2000,1000,2000}, -1);
                break;
            case "3":
                vibe.vibrate(new long[]{0,2000,30000,2000,30000,2000,30000,2000,30000}, -1);
                break;

        }


    }

    /**
     * Tries the default alarm sound, then notification, then ringtone, stopping at the first
     * non-null URI; if all three are null it returns null.
     */
    private Uri getAlarmUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }

        return alert;
    }

    private void playSound(Context context, Uri alert) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, alert);

            final AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            // With the alarm stream muted the player is never prepared or started, so no sound
            // plays and nothing vibrates either.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

                switch (sPrefs.getString("alarm_type","1")){
                    case "1":
                        // Type 1 plays for at most 30 seconds, after which the timer stops and
                        // releases the player unless the stop button already did.
                        new CountDownTimer(30000, 1000) {
                            public void onTick(long millisUntilFinished) {}


                            public void onFinish() {
                                // Stop the ringtone
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }

                            }
                        }.start();
                        break;
                    case "2":
                        // Type 2 repeats the tone until the stop button or onDestroy releases the
                        // player; any other type plays it once.
                        mediaPlayer.setLooping(true);
                        break;
                    default:
                        break;


                }



                mediaPlayer.setOnPreparedListener(this);
                // Preparation finishes in the background and playback begins in onPrepared.
                mediaPlayer.prepareAsync();

            }
        } catch (IOException e) {
            // The stored tone cannot be opened, so the default alarm tone sounds instead.
            Uri defaultTone = getAlarmUri();
            // The equality check ends the recursion: when the default tone itself fails to open,
            // no further attempt is made.
            if (!alert.equals(defaultTone)) {
                mediaPlayer.release();
                playSound(context, defaultTone);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate already holds the lock, so the first onStart skips acquiring; a restart after
        // onStop takes it again.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wakeLock.release();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }
}
