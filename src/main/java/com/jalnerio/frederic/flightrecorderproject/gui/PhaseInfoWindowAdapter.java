/*
 * Supplies the inner content of Google Maps marker info windows. getInfoWindow returns null, so
 * the map keeps its default frame and asks getInfoContents, which inflates a fresh layout on each
 * call and fills it with the marker's title, snippet and a flight mode icon. The one flightMode
 * field serves every marker, so setFlightMode changes the icon for all windows built afterwards.
 */
package com.jalnerio.frederic.flightrecorderproject.gui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;

public class PhaseInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	
	Activity activity = null;
	/**
	 * The mode used for the icon; it stays the travel mode until setFlightMode is called.
	 */
	int flightMode = UserConfiguration.AC_LISTENER_TRAVEL_RECORDER_MODE;
	
	public PhaseInfoWindowAdapter(Activity _activity) {
		activity = _activity;
	}
	
	@Override
	public View getInfoContents(Marker _marker) {
		
        View v = activity.getLayoutInflater().inflate(R.layout.phase_map_info_window, null);
        
        TextView title = (TextView) v.findViewById(R.id.textViewTitle);
        TextView snippet = (TextView) v.findViewById(R.id.textViewSnippet);
        ImageView imageViewMode = (ImageView) v.findViewById(R.id.imageViewMode);
        
        title.setText(_marker.getTitle());
        snippet.setText(_marker.getSnippet());
        // The icon comes from the adapter's field, not from the marker.
        imageViewMode.setImageResource(UserConfiguration.getUserConf().getFlightModeIcon(this.flightMode));

        return v;
	}

	@Override
	public View getInfoWindow(Marker _marker) {
		return null;
	}
	
	public void setFlightMode(int _flightMode) {
		this.flightMode = _flightMode;
	}

}
