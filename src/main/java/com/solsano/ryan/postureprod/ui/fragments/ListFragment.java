/*
 * Shows a list of exercises built from GetListData through a StretchAdapter, and opens
 * ExerciseActivity when one is tapped. The tapped row's position is handed over through the
 * default SharedPreferences under the LIST_POSITION key, which ExerciseFragment reads (defaulting
 * to 0) to choose what to display.
 */
package com.solsano.ryan.postureprod.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solsano.ryan.postureprod.R;
import com.solsano.ryan.postureprod.adapters.StretchAdapter;
import com.solsano.ryan.postureprod.model.GetListData;
import com.solsano.ryan.postureprod.ui.activities.ExerciseActivity;

public class ListFragment extends Fragment implements AdapterView.OnItemClickListener {

    //Views
    ListView lstExercises;

    View view;

    /**
     * The same key string is read in ExerciseFragment, so changing it on only one side breaks the
     * handoff.
     */
    private static String LIST_POSITION = "LIST_POSITION";


    public static ListFragment newInstance() {
        ListFragment f = new ListFragment();
        Log.d("TAG", "ListFragment newInstance()");
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info, container, false);

        lstExercises = (ListView) view.findViewById(R.id.lst_info_exercises);

        // Routes row taps to onItemClick below.
        lstExercises.setOnItemClickListener(this);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Get an Instance of the Data model to fill the listView
        GetListData listData = new GetListData(getActivity().getApplicationContext());

        //set an adapter for the listView with the titles, thumbnail resource ids and subtitles
        StretchAdapter eAdapter = new StretchAdapter(getActivity().getApplicationContext(),
                listData.getExerciseTitles(), listData.getExerciseThumbnails(), listData.getExerciseSubTitles());
        // The position of a tapped row is later passed to GetExerciseData, so row N here should
        // describe the same exercise that GetExerciseData returns for N.
        lstExercises.setAdapter(eAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //get the SharedPreferences of the application
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());

        //start editing
        SharedPreferences.Editor ed = sPrefs.edit();

        //position of the selected list item
        ed.putInt(LIST_POSITION, position).apply();

        //launch the ExerciseActivity
        Intent i = new Intent(getActivity(), ExerciseActivity.class);
        // apply() updates the in-memory preferences at once, so the new activity reads the new
        // position even before the disk write finishes.
        getActivity().startActivity(i);


    }
}
