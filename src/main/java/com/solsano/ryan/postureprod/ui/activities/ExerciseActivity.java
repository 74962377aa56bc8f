package com.solsano.ryan.postureprod.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solsano.ryan.postureprod.ui.fragments.ExerciseFragment;

/**
 * Opened by ListFragment; shows the exercise whose position it saved. ExerciseFragment is retained,
 * so it is only added on the first start.
 */
public class ExerciseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ExerciseFragment.newInstance())
                    .commit();
        }
    }
}
