/*
 * Turns each FlightOverview of the list into one row of the given layout. getView reuses a row the
 * list hands back, or inflates a new one, then fills its icon, date, place and time from the
 * flight. A TopFlightViewHolder, stored as the row's tag, keeps the views already found so a
 * reused row skips the findViewById lookups.
 */
package com.jalnerio.frederic.flightrecorderproject.gui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.business.FlightOverview;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.R;

import java.util.ArrayList;

/**
 * Rows of the latest flights on the welcome screen: mode icon, date, place and recorded time.
 */
public class CustomArrayAdapter extends ArrayAdapter<FlightOverview> {

    /**
     * Kept for getView, which inflates new rows from this layout with the activity's layout
     * inflater.
     */
    private Activity activity;
    private int resource;

    /**
     * ViewHolder class
     */
    static class TopFlightViewHolder {
        ImageView imgView;
        TextView date;
        TextView location;
        TextView time;
    }

    public CustomArrayAdapter(Activity _activity, int _resource, ArrayList<FlightOverview> _flights) {
        super(_activity, _resource, _flights);
        this.activity = _activity;
        this.resource = _resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlightOverview flight = getItem(position);

        TopFlightViewHolder holder;
        // A null convertView means there is no row to reuse; the new row takes its layout params
        // from parent but is not attached (false), because the ListView adds it itself.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(resource, parent, false);
            holder = new TopFlightViewHolder();
            holder.imgView = (ImageView) convertView.findViewById(R.id.flightImage);
            holder.date = (TextView) convertView.findViewById(R.id.flightDate);
            holder.location = (TextView) convertView.findViewById(R.id.flightLocation);
            holder.time = (TextView) convertView.findViewById(R.id.flightRecordedTime);
            convertView.setTag(holder);
        } else {
            holder = (TopFlightViewHolder) convertView.getTag();
        }

        // Every field is set again even on a reused row, so nothing from the flight it showed
        // before is left behind.
        holder.imgView.setImageResource(UserConfiguration.getFlightModeIcon(flight.getMode()));
        holder.date.setText(flight.getDate());
        holder.location.setText(flight.getLocation());
        holder.time.setText(flight.getRecordedTimeAsString());

        return convertView;
    }
}
