package com.solsano.ryan.postureprod.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsano.ryan.postureprod.R;
import com.solsano.ryan.postureprod.ui.activities.MainActivity;

/**
 * Shows the countdown to the next alarm and a single start/stop button. The host activity must
 * implement Communicator and must also be a MainActivity, because onClick casts to it.
 */
public class ClockFragment extends Fragment implements View.OnClickListener {

    static final String INTERVAL_PREFERENCE = "INTERVAL_PREFERENCE";

    /**
     * Preference key for the remaining-time text. An empty string means no alarm is pending.
     */
    static final String NEXT_ALARM = "NEXT_ALARM";

    //default interval, in minutes
    static final int INTERVAL_DEFAULT = 15;
    ImageButton start;

    TextView timeDisplay;

    TextView prompt;

    View view;

    Communicator communicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException here if the host activity does not implement Communicator.
        communicator = (Communicator) activity;
    }

    public interface Communicator {
        public void onClockFragmentMessage(String message);
    }

    public static ClockFragment newInstance() {
        ClockFragment f = new ClockFragment();
        Log.d("TAG", "Clock Fragment newInstance()");
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clock, container, false);
        start = (ImageButton) view.findViewById(R.id.btn_clock_start);

        start.setOnClickListener(this);

        timeDisplay = (TextView) view.findViewById(R.id.lbl_clock_timer);

        prompt = (TextView) view.findViewById(R.id.lbl_clock_prompt);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes. The view fields are still reassigned
        // each time onCreateView runs.
        setRetainInstance(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //get the applications shared preferences
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //retrieve the next alarm from the app
        String nextAlarm = sPrefs.getString(NEXT_ALARM, "");

        //if not empty
        if (!"".equals(nextAlarm)) {
            //update the display with the next alarm
            updateClockDisplay(nextAlarm);
        } else {
            //reset the interface
            start.setImageResource(R.drawable.sel_img_start);
            prompt.setText(R.string.clock_prompt_play);
            // "00:00" is also the value that updateClockDisplay treats as a finished timer.
            timeDisplay.setText("00:00");
        }
    }

    /**
     * Handles the interaction of the fragment with it's containing Activity
     *
     * @param v the clocks only interactable element
     */
    @Override
    public void onClick(View v) {

        //when no alarm is pending, switch to the stop state and tell the activity to start
        if (((MainActivity) getActivity()).noAlarmPending()) {
            start.setImageResource(R.drawable.sel_img_stop);
            prompt.setText(R.string.clock_prompt_stop);
            // The activity receives only the literal strings "start" and "stop", so they must
            // match what it compares against.
            communicator.onClockFragmentMessage("start");
            Log.d("TAG", "Start was called");

        //otherwise switch back to the start state and tell the activity to stop
        } else {

            // handles the display components of the view
            start.setImageResource(R.drawable.sel_img_start);
            prompt.setText(R.string.clock_prompt_play);
            //informs the activity that the stopWatch has been canceled
            communicator.onClockFragmentMessage("stop");
            Log.d("TAG", "Stop was called");
        }

    }

    /**
     * Upates the clock interface based on a count down timer
     *
     * @param eTime the current time left on the timer
     */
    public void updateClockDisplay(String eTime) {
        //checks to see if the timer has hit zero(if the string returns 00:00)
        if ("00:00".equals(eTime)) {
            //if so
            resetDisplay();
        } else {
            //if not, update the views to the latest time and display
            timeDisplay.setText(eTime);
            // While time remains, the button stays in the stop state so the next tap cancels.
            prompt.setText(R.string.clock_prompt_stop);
            start.setImageResource(R.drawable.sel_img_stop);

        }
    }

    /**
     * Simply resets the views to display the changes required until next alarm is found
     */
    public void resetDisplay() {
        // This is the same idle state onActivityCreated shows when NEXT_ALARM is empty.
        start.setImageResource(R.drawable.sel_img_start);
        prompt.setText(R.string.clock_prompt_play);
        timeDisplay.setText("00:00");
    }

}
