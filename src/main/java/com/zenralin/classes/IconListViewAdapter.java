/*
 * Binds a list of Local rows to row views, filling each row's icon, name and path from the Local
 * at that position.
 */
package com.zenralin.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralin.model.Local;
import com.zenralin.totalprotection.R;

import java.util.List;

/**
 * Shows each Local as a row with its icon, its name and its path.
 */
public class IconListViewAdapter extends ArrayAdapter<Local> {

    /**
     * Row layout id. The layout must contain the three views that getView looks up.
     */
    private final int resource;

    public IconListViewAdapter(Context context, int resource, List<Local> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its contents are replaced, so a row is inflated only
        // when the list has none to give back.
        View v = convertView;
        if (v == null) {
            // Passing false lets the list attach the row itself.
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Local local = getItem(position);
        ((ImageView) v.findViewById(R.id.imageViewIconRow)).setImageDrawable(local.getImg());
        ((TextView) v.findViewById(R.id.textViewIconRowName)).setText(local.getLocalName());
        ((TextView) v.findViewById(R.id.textViewIconRowPath)).setText(local.getDescripcion());
        return v;
    }
}
