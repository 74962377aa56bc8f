/*
 * Supplies the data for the exercise list: five fixed thumbnail ids, plus title and subtitle
 * string arrays read from resources through the stored context.
 */
package com.solsano.ryan.postureprod.model;

import android.content.Context;

import com.solsano.ryan.postureprod.R;

public class GetListData {


    public GetListData(Context context){
        this.c = context;
    }

    private Context c;
    public int[] getExerciseThumbnails(){
        // The order matches the large images in GetExerciseData, so one position selects the same
        // exercise in both.
        int[] eThumbnails = {
                R.drawable.img_avatar_hip,
                R.drawable.img_avatar_wall,
                R.drawable.img_avatar_bicep,
                R.drawable.img_avatar_bridge,
                R.drawable.img_avatar_cobra,
        };
        return eThumbnails;

    }

    public String[] getExerciseTitles(){
        String[] eTitles = c.getResources().getStringArray(R.array.exercise_titles);
        return eTitles;
    }

    public String[] getExerciseSubTitles(){
        String[] eSubs = c.getResources().getStringArray(R.array.e_sub_titles);
        return eSubs;
    }

}
