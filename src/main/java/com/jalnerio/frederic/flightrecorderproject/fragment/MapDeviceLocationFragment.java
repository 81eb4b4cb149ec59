package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.jalnerio.frederic.flightrecorderproject.LocationBasedActivity;
import com.jalnerio.frederic.flightrecorderproject.R;

/**
 * Map of the device position: a "device" marker at zoom 10, as MapLocationFragment shows it when
 * it has no flight file. Nothing is loaded, so the UI stays unlocked.
 */
public class MapDeviceLocationFragment extends MapFragment implements OnMapReadyCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The map is not ready yet; the marker is added later, in onMapReady.
        getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The host must be a LocationBasedActivity. The position is read once, so a later fix does
        // not move the marker.
        Location loc = ((LocationBasedActivity) getActivity()).getLocation();
        // Without a fix the map stays as it is
        if (loc != null) {
            LatLng coordinate = new LatLng(loc.getLatitude(), loc.getLongitude());
            IconGenerator iconFactory = new IconGenerator(getActivity());
            iconFactory.setTextAppearance(R.style.BlueText);
            MarkerOptions marker = new MarkerOptions().position(coordinate);
            // The marker is a text bubble reading "device" in the BlueText style, not the default
            // pin.
            marker.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon("device")));
            googleMap.addMarker(marker);
            // The camera animates from wherever the map already is to the position, at zoom 10.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 10));
        }
    }
}
