package com.solsano.ryan.postureprod.ui.fragments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.ryan.postureprod.R;
import com.solsano.ryan.postureprod.model.GetExerciseData;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Displays the one exercise whose list position ListFragment saved under LIST_POSITION. The key
 * string must match in both classes.
 */
public class ExerciseFragment extends Fragment implements ObservableScrollViewCallbacks {

    //SharedPrefs string identifiers
    private static String LIST_POSITION = "LIST_POSITION";

    //VIEWS

    //image of the location of the exercise
    ImageView imgExercise;

    //formatted string showing the steps to perform this exercise
    TextView txtSteps;

    //Title of the exercise
    TextView txtTitle;

    //The pane that shows the instructions, this will be a scrollview
    ObservableScrollView scrollView;

    public static ExerciseFragment newInstance() {
        ExerciseFragment f = new ExerciseFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise, container, false);

        //assign view ids
        imgExercise = (ImageView) view.findViewById(R.id.img_exercise);
        txtSteps = (TextView) view.findViewById(R.id.lbl_exercise_steps);
        txtTitle = (TextView) view.findViewById(R.id.lbl_exercise_title);

        /* if the layout is in portrait mode, then do these things*/
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {

            //assign view ids
            scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);

            //assigns the callbacks interface to this fragment
            scrollView.setScrollViewCallbacks(this);
        }

        // Only portrait layouts assign scrollView and register scroll callbacks, so in other
        // orientations the image never shifts.
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across rotation. Views are still rebuilt and re-filled from preferences in
        // onActivityCreated.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If no position has been saved yet, the default of 0 shows the first exercise.
        super.onActivityCreated(savedInstanceState);

        //get instance of the shared preferences
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // get the position of the exercise to display from the sharedPrefs saved in ListFragment
        int position = sPrefs.getInt(LIST_POSITION, 0);

        //send this position (integer) to the method which will set the resources according to the model
        setViewResources(position);

    }

    /**
     * Method gets the needed resources from the GetExerciseData class, then sets them to the correct views
     *
     * @param position integer representing the position "button" clicked in the listView in ListFragment
     */
    private void setViewResources(int position) {

        //gets an instance of the GetExerciseData Class, passes in the position and current getActivity().getApplicationContext() to retrieve the correct values
        GetExerciseData data = new GetExerciseData(position, getActivity().getApplicationContext());

        //sets the formatted steps string to the txtExercise textView
        txtSteps.setText(data.getFormattedText());

        //sets the exercise title to the txtTitle textview
        txtTitle.setText(data.getExerciseTitle());

        //sends the resource id for the image for loading
        loadImageFromSource(data.getImageSource());
    }

    /**
     * Loads the given image resource id into imgExercise
     *
     * @param src The integer returned by data.getImageSource()
     */
    private void loadImageFromSource(int src) {

        //use the Picasso lib to load the image
        Picasso.with(getActivity()).load(src).into(imgExercise, new Callback() {
            @Override
            public void onSuccess() {
                //nothing
            }

            @Override
            public void onError() {
                // A failed load is only logged, and imgExercise keeps whatever it showed before.
                Log.d("TAG", "onError");
            }
        });

    }

    /**
     * Moves the header image at half the scroll speed
     * @param scrollY current vertical scroll position
     * @param firstScroll whether this is the first scroll event
     * @param dragging whether the user is dragging
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // scrollY / 2 is integer division, so the image moves at half the scroll speed and lags
        // the content. For example, scrollY 101 gives a translation of 50 px.
        ViewHelper.setTranslationY(imgExercise,scrollY/2);

    }

    /**
     * Empty on purpose. ObservableScrollViewCallbacks requires this method, and touch events need
     * no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Empty for the same reason. The image offset depends only on onScrollChanged.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


}
