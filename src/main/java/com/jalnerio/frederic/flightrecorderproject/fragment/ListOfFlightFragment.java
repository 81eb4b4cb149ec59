/*
 * Lists the recorded flights in a swipe list and opens a flight on the map when its row is tapped.
 * onCreateView builds an empty list and gives it, together with the list view, to
 * FlightListViewAdapter. It then fills the list from FileUtils.getListOfFlights and notifies the
 * adapter once. A tap on a row's front view reads the FlightOverview at that position and creates
 * a MapLocationFragment. It registers that fragment with HomepageActivity, hands it the flight's
 * file and asks the activity to show it in the content frame with the map menu.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.HomepageActivity;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.FlightOverview;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftListener;
import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;
import com.jalnerio.frederic.flightrecorderproject.gui.FlightListViewAdapter;
import com.jalnerio.frederic.flightrecorderproject.gui.generic.swipelistview.BaseSwipeListViewListener;
import com.jalnerio.frederic.flightrecorderproject.gui.generic.swipelistview.SwipeListView;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;

import java.util.ArrayList;

public class ListOfFlightFragment extends Fragment {

    private SwipeListView listview;
    ArrayList<FlightOverview> list;

    private Handler customHandler = new Handler();
    private LocationManager locationManager;
    private TextView timerValue;
    private Button travelButton;
    private Button aerobaticsButton;

    private int theGpsStatus = constantForGeneralUse.GPS_DISABLED;

    public ListOfFlightFragment() {

    }

    FlightListViewAdapter adapter = null;
    AircraftListener acListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_flights_list, container, false);

        // Prepare the listAllFlights
        listview = (SwipeListView) v.findViewById(R.id.flightsListView);
        // The adapter is built on this list object, so flights are later added to it rather than
        // assigned as a new list.
        list = new ArrayList<FlightOverview>();
        adapter = new FlightListViewAdapter(getActivity(), R.layout.listview_all_flights, list, listview);
        listview.setAdapter(adapter);

        // Open the flight map when an item is clicked
        listview.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);

                // The item comes from the adapter set above, at the tapped position.
                FlightOverview flight = (FlightOverview) listview.getAdapter().getItem(position);

                MapLocationFragment mapLocationFragment = new MapLocationFragment();
                ((HomepageActivity) getActivity()).setMapLocationFragment(mapLocationFragment);

                mapLocationFragment.setCsvFile(flight.getFullFilename());
                // Show the map fragment in the content frame
                ((HomepageActivity) getActivity()).showFragment(R.id.content_frame, mapLocationFragment, "flight_map", true, R.menu.on_map_menu);

            }

            // The remaining swipe callbacks are empty, so opening, closing, moving or dismissing a
            // row does nothing here.
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }

        });

        // Items are copied one by one into the adapter's list, and a single notifyDataSetChanged
        // then refreshes the view.
        ArrayList<FlightOverview> theList = FileUtils.getListOfFlights();
        for (FlightOverview item : theList) {
            list.add(item);
        }
        adapter.notifyDataSetChanged();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
