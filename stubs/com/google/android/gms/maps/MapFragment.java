// Stand-in for Google Play services' maps.MapFragment: the served builds lack the called API and
// need the device's Play services app. Its view is a stand-in MapView.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private MapView mapView;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        mapView = new MapView(getActivity());
        mapView.onCreate(_savedInstanceState);
        return mapView;
    }

    // The callback comes later, on the UI thread, with the map of this fragment's view.
    public void getMapAsync(final OnMapReadyCallback _callback) {
        // Works from any thread; the real one requires the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mapView == null) {
                    mapView = new MapView(getActivity());
                }
                _callback.onMapReady(mapView.getMap());
            }
        });
    }
}
