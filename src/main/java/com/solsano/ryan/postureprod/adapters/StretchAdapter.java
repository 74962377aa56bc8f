/*
 * Fills each list row from three arrays read at the row's position: titles, descriptions and image
 * resource ids. The titles array is also passed to ArrayAdapter, so its length sets the row count,
 * and the other two arrays need an entry at each of those positions.
 */
package com.solsano.ryan.postureprod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.ryan.postureprod.R;

public class StretchAdapter extends ArrayAdapter {
    Context c;
    int[] images;
    String[] titleArray;
    String[] descArray;

    public StretchAdapter(Context context, String[] titles, int[] imgs,String[] desc) {
        super(context, R.layout.custom_listview_item,R.id.lbl_title,titles);

        this.c = context;
        this.images = imgs;
        this.titleArray = titles;
        this.descArray = desc;

    }

    /**
     * Builds a new row from the layout on every call and fills it from the same index in all three
     * arrays; for position 2 it shows titleArray[2], descArray[2] and images[2].
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //get the LayoutInflater from context
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate the layout with the given id parameter
        View row = inflater.inflate(R.layout.custom_listview_item, parent, false);

        ImageView icon = (ImageView) row.findViewById(R.id.img_icon);

        TextView title = (TextView) row.findViewById(R.id.lbl_title);
        TextView description = (TextView) row.findViewById(R.id.lbl_description);

        //set new data to views
        title.setText(titleArray[position]);
        description.setText(descArray[position]);
        icon.setImageResource(images[position]);

        return row;
    }
}
