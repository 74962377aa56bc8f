/*
 * Looks up one exercise's image, title and step text, all chosen by the position given at
 * construction. The image and step tables are fixed five-entry arrays indexed by that position, so
 * it must be 0 to 4; the title comes from the shared exercise_titles resource array.
 */
package com.solsano.ryan.postureprod.model;

import android.content.Context;

import com.solsano.ryan.postureprod.R;

public class GetExerciseData {

    private Context c;
    private int p;

    public GetExerciseData(int position, Context context){
        this.c = context;
        this.p = position;
    }

    private int[] eImages = {
            R.drawable.img_hip_flexor,
            R.drawable.img_wall_stretch,
            R.drawable.img_bicep_stretch,
            R.drawable.img_glute_ham,
            R.drawable.img_prone_cobra,
    };

    public int getImageSource() {
        return eImages[p];
    }

    public String getFormattedText(){
        String[] exerciseArray = getStringArrayFromResources();
        String exerciseSteps = "";
        // Each step gets a trailing newline, so steps "a" and "b" give "a\nb\n"; an empty resource
        // array gives an empty string.
        for (String step : exerciseArray){

            exerciseSteps += step + "\n";
        }
        return exerciseSteps;
    }

    private int[] exerciseStepsArray = {
            R.array.hip_flexor_stretch,
            R.array.wall_stretch,
            R.array.bicep_stretch,
            R.array.glute_ham_raise,
            R.array.prone_cobra
    };

    private String[] getStringArrayFromResources(){
        return c.getResources().getStringArray(exerciseStepsArray[p]);
    }

    private int exerciseTitlesArray = R.array.exercise_titles;

    public String getExerciseTitle(){
        String exerciseTitleArray[] = c.getResources().getStringArray(exerciseTitlesArray);
        return exerciseTitleArray[p];
    }

}
