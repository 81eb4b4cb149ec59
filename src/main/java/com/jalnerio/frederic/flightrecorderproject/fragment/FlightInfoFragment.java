/*
 * Fills the header of one flight's detail view from a FlightData passed in through setData, which
 * must be called before onCreateView. Without data, or with no samples, the fields stay as laid
 * out and both buttons do nothing. onCreateView reads the first and last samples and the flight
 * overview. It writes times, altitudes, load factors, battery use, distance, file paths, the
 * tracking link, the pilot lines and nearby airports, then wires the buttons. The send button
 * opens a popup that onMenuItemClick turns into a mail of the CSV or IGC file or a KML generation
 * request to HomepageActivity; the delete button confirms, removes the files and shows the flight
 * list again.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.HomepageActivity;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.FlightData;
import com.jalnerio.frederic.flightrecorderproject.business.FlightOverview;
import com.jalnerio.frederic.flightrecorderproject.business.FlightSample;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.business.airport.Airport;
import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import java.io.File;

/**
 * a fragment class which manages the header fragment (upper part) of the list of flight view.
 */
public class FlightInfoFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {
    //layout UI views
    private TextView departureLocationTextView;
    private TextView arrivalLocationTextView;
    private TextView totalTextView;

    private TextView departureDateTextView;
    private TextView departureTimeTextView;
    private TextView arrivalTimeTextView;

    private TextView maxAltTextView;
    private TextView minAltTextView;

    private TextView maxLoadFactortTextView;
    private TextView minLoadFactortTextView;

    private TextView travelDistanceTextView;

    private TextView batteryTextView;

    private TextView liveTrackTextView;

    private TextView textViewIgcFile;
    private TextView textViewCsvFile;

    private TextView textViewPilotName;
    private TextView textViewAircraftModel;
    private TextView textViewRegistration;

    /**
     * Public and assigned in onCreateView, so both stay null until the view has been created.
     */
    public ImageView deleteButton;
    public ImageView sendButton;
    private ImageView modeImageView;

    private LinearLayout linearLayoutPilot;
    private LinearLayout liveTrackLayout;
    private ActionBar myActionBar;
    private Drawable mActionBarBackgroundDrawable;

    //data
    String app_name ="";

    /**
     * Only setData assigns this, and it is not saved in a Bundle, so a fragment rebuilt by the
     * system starts with null and shows an empty header.
     */
    FlightData data = null;
    /**
     * Set in onCreateView to the first and last samples; with a single sample both refer to the
     * same object.
     */
    FlightSample departureSample = null;
    FlightSample arrivalSample = null;
    /**
     * Assigned only when the flight has samples; the send and delete listeners and onMenuItemClick
     * read it later, so they can act only when it is non-null.
     */
    FlightOverview flight = null;


    //constructor via setter
    public void setData(FlightData _data) {
        data = _data;
    }

    /**
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return complex view which handles the header (upper part) of the list of flight view
     *
     * Creates and returns the list of flights header information view, for a certain provided flight overview.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the view layout
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        final View mainView = inflater.inflate(R.layout.fragment_header_flight_info, container, false);

        //links to all UI data fields, to fill
        departureLocationTextView = (TextView) mainView.findViewById(R.id.textViewDepartureLocation);
        arrivalLocationTextView = (TextView) mainView.findViewById(R.id.textViewArrivalLocation);
        totalTextView = (TextView) mainView.findViewById(R.id.textViewTotalTime);

        departureDateTextView = (TextView) mainView.findViewById(R.id.textViewDepartureDate);
        departureTimeTextView = (TextView) mainView.findViewById(R.id.textViewDepartureTime);
        arrivalTimeTextView = (TextView) mainView.findViewById(R.id.textViewArrivalTime);

        modeImageView = (ImageView) mainView.findViewById(R.id.imageViewMode);

        maxAltTextView = (TextView) mainView.findViewById(R.id.textViewMaxAlt);
        minAltTextView = (TextView) mainView.findViewById(R.id.textViewMinAlt);

        maxLoadFactortTextView = (TextView) mainView.findViewById(R.id.textViewMaxLoadFactor);
        minLoadFactortTextView = (TextView) mainView.findViewById(R.id.textViewMinLoadFactor);

        travelDistanceTextView = (TextView) mainView.findViewById(R.id.textViewTravelDistance);

        batteryTextView = (TextView) mainView.findViewById(R.id.textViewBattery);

        liveTrackTextView = (TextView) mainView.findViewById(R.id.textViewLiveTrackLink);

        textViewIgcFile = (TextView) mainView.findViewById(R.id.textViewIgcFile);
        textViewCsvFile = (TextView) mainView.findViewById(R.id.textViewCsvFile);

        liveTrackLayout = (LinearLayout) mainView.findViewById(R.id.liveTrackLayout);

        textViewPilotName =(TextView) mainView.findViewById(R.id.textViewPilotName);
        textViewAircraftModel =(TextView) mainView.findViewById(R.id.textViewAircraftModel);
        textViewRegistration =(TextView) mainView.findViewById(R.id.textViewRegistration);

        linearLayoutPilot =(LinearLayout) mainView.findViewById(R.id.linearLayoutPilot);


        // Read once here and reused as the bracketed prefix of the mail subjects built in
        // onMenuItemClick.
        app_name=this.getActivity().getResources().getString(R.string.app_name);

        // A flight without samples (a CSV holding only its header) has no times to show
        if ((data != null) && (data.getSampleCount() > 0)) {
            //get the necessary data for updating text views
            flight = data.getFlightOverview();
            departureSample = data.getSampleByIndex(0);
            // With a single sample, departure and arrival are the same sample and the duration
            // is 0.
            arrivalSample = data.getSampleByIndex(data.getSampleCount() - 1);
            // Integer division truncates, so an epoch difference of 90,500 gives 90 seconds.
            long sec = (arrivalSample.getEpoch()-departureSample.getEpoch())/1000;

            //always metrics
            maxLoadFactortTextView.setText(AircraftParameters.getRoundedParamValue(10,(float)(data.getMaxLoadFactor()/ constantForGeneralUse.G))+"g");
            minLoadFactortTextView.setText(AircraftParameters.getRoundedParamValue(10,(float)(data.getMinLoadFactor()/constantForGeneralUse.G))+"g");

            int batteryStart = data.getStartBattery();
            int batteryEnd = data.getEndBattery();
            // A zero at either end counts as no reading. Otherwise the drop is start minus end: 80
            // then 65 shows 15 %, while an equal or higher end value, such as 70 then 70, shows on
            // charge.
            if (batteryStart==0 || batteryEnd==0) batteryTextView.setText("unknown");
            else {
                int deltaBattery = batteryStart-batteryEnd;
                if (deltaBattery>0)batteryTextView.setText(deltaBattery+" %");
                else  batteryTextView.setText("on charge");
            }
            // Same call that filled flight above; when it returns null the mode icon, date, total
            // time, altitudes, distance, files, tracking and pilot lines are all left untouched.
            FlightOverview flightOverView = data.getFlightOverview();
            if (flightOverView != null) {

                int flight_mode = flightOverView.getMode();
                // The overview's own mode drives the icon and every unit choice below, not the
                // mode the user currently has selected.
                modeImageView.setImageResource(UserConfiguration.getFlightModeHeaderIcon(flight_mode));

                long departureTimestamp = departureSample.getEpoch();
                departureDateTextView.setText(TimeUtils.getDayAsString(departureTimestamp));
                totalTextView.setText(TimeUtils.getRecordedTimeAsString(sec));
                double minAlt = data.getMinAltitude();
                // The altitudes already carry the flight's units (MapLocationFragment's
                // analyseFlightData), so they are shown without a second conversion.
                String altitudeUnit = " " + AircraftParameters.getParameterUnit(4, UserConfiguration.getUserConf().getUnitsMode(flight_mode));
                // A minimum above 80000 is replaced by N/A instead of being printed; the maximum
                // has no such test.
                if (minAlt>80000.)minAltTextView.setText("N/A");
                else minAltTextView.setText((int) Math.floor(minAlt) + altitudeUnit);
                maxAltTextView.setText((int) Math.floor(data.getMaxAltitude()) + altitudeUnit);

                travelDistanceTextView.setText(UserConfiguration.getUserConf().getDistanceAsString(data.getTravelDistance(), flight_mode));

                // Keeps the CSV path up to and including its last separator, so /a/b/f.csv gives
                // /a/b/ and the IGC name is shown in that folder; a name with no separator gives
                // an empty prefix because lastIndexOf returns -1.
                String path =flight.getFullFilename().substring(0,flight.getFullFilename().lastIndexOf(File.separator)+1);
                textViewIgcFile.setText(path+flight.getIgcFilename());
                textViewCsvFile.setText(flight.getFullFilename());

                // Tracking counts only for a non-null id that does not contain N/A. The link is
                // built from the login in the current user configuration, not from the stored id,
                // and LinkMovementMethod makes it clickable.
                if (data.getLiveTrackId() != null && !data.getLiveTrackId().contains("N/A")) {
                    liveTrackLayout.setVisibility(View.VISIBLE);

                    String url = "http://www.livetrack24.com/user/"+UserConfiguration.getUserConf().getLogin();
                    liveTrackTextView.setText(Html.fromHtml("<a href=\""+url+"\">click here</a>"));
                    liveTrackTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    liveTrackTextView.setLinkTextColor(getResources().getColor(R.color.app_green_livetrack24));
                }
                else {
                    liveTrackTextView.setText("not tracked");
                    liveTrackTextView.setTextColor(getResources().getColor(R.color.app_dark_gray));
                }

                // length() is called on all three values directly, so these getters must return
                // empty strings, not null, for missing data.
                String pilotName= flight.getPilotName();
                String aircraftModel=flight.getAircraftModel();
                String registration=flight.getRegistration();

                if (pilotName.length()==0 && aircraftModel.length()==0 && registration.length()==0){
                    linearLayoutPilot.setVisibility(View.INVISIBLE);
                    // INVISIBLE alone keeps the block's space, so its height is also set to 0 on
                    // its existing layout params.
                    ViewGroup.LayoutParams params = linearLayoutPilot.getLayoutParams();
                    params.height = 0;
                }
                else {
                    linearLayoutPilot.setVisibility(View.VISIBLE);
                    // Each line shows its value; an empty value hides its own line.
                    if (pilotName.length()==0) {textViewPilotName.setVisibility(View.GONE);} else {textViewPilotName.setText(pilotName);}
                    if (aircraftModel.length()==0) {textViewAircraftModel.setVisibility(View.GONE);} else {textViewAircraftModel.setText(aircraftModel);}
                    if (registration.length()==0) {textViewRegistration.setVisibility(View.GONE);} else {textViewRegistration.setText(registration);}
                }

            }

            // These calls sit outside the overview null check: without an overview the altitudes
            // take the units of the mode in use.
            int airportMode = (flightOverView != null) ? flightOverView.getMode() : UserConfiguration.getUserConf().getFlightMode();
            // Each sample's location is resolved separately; a null location yields Not Localized.
            String departureAirportDescription = getOperationAirportAsString(departureSample.getLocation(), airportMode);
            String arrivalAirportDescription = getOperationAirportAsString(arrivalSample.getLocation(), airportMode);

            departureLocationTextView.setText(departureAirportDescription);
            arrivalLocationTextView.setText(arrivalAirportDescription);

            departureTimeTextView.setText(TimeUtils.getStringTimeFromTimestamp(departureSample.getEpoch()));
            arrivalTimeTextView.setText(TimeUtils.getStringTimeFromTimestamp(arrivalSample.getEpoch()));
        }

        // Looked up after the data block, so the buttons are wired even when there is no flight to
        // show.
        sendButton = (ImageView) mainView.findViewById(R.id.imageButtonSend);
        deleteButton = (ImageView) mainView.findViewById(R.id.imageButtonDelete);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no flight when the screen was made without setData (recreated by the system)
                if (flight != null) showMenu(v);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            // The file is captured when the listener is built; without a flight (the screen
            // recreated by the system, setData not called) there is none to delete.
            File file = (flight != null) ? new File(flight.getFullFilename()) : null;
            @Override
            public void onClick(View v) {
                if (file == null) return;
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Delete flight");
                alertDialog.setIcon(R.drawable.ic_delete_white_48dp);
                // flight is non-null here because file is only built when a flight exists.
                alertDialog.setMessage("Sure you want to delete the flight started on " + flight.getDate() + " ?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The CSV is removed first. The file from getFlightFile is removed only if
                        // that succeeds, and only then does the list replace this screen.
                        boolean deleted = FileUtils.deleteFile(file);
                        if (deleted) {
                            FileUtils.deleteFile(flight.getFlightFile());
                            //Show FlightsFragment with the current layout
                            Fragment fragment = new ListOfFlightFragment();
                            ((HomepageActivity) getActivity()).showFragment(R.id.content_frame, fragment, "list_flights", true);
                        }

                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });

        // A ColorDrawable in the primary colour with alpha 0 is set as the background, so the
        // action bar is drawn fully transparent over this header; it is set again after setAlpha.
        myActionBar = getActivity().getActionBar();

        mActionBarBackgroundDrawable = new ColorDrawable(this.getResources().getColor(R.color.app_primary));
        myActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
        int alpha = 0;
        mActionBarBackgroundDrawable.setAlpha(alpha);
        myActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);

        return mainView;
    }

    /**
     * Anchors the popup to the clicked view. It is only called once flight is known to be
     * non-null, which onMenuItemClick relies on.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(),v);

        // This fragment implements OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.send_file_popup_menu);
        popup.show();
    }

    /**
     * connected to the callback of the menu item click
     * Launch the send intent to Android, or even the KML generation.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each handled item returns true to consume the click; any other id returns false.
        switch (item.getItemId()) {
            case R.id.action_send_csv:
                File csvFile = new File(flight.getFullFilename());
                // The subject reads as the bracketed app name, a dash, then location on date
                // (local time).zip.
                FileUtils.sendMail(csvFile,
                        "["+app_name+"]"+" - "+flight.getLocation()+" on " + flight.getDate() + " (local time).zip",
                        "Here are the CSV files (embedded in a zip) from the complete flight." +
                                "The zip contains 2 files: main data + synthesis.",
                                getActivity()
                );
                return true;

            case R.id.action_send_igc:
                String igcFilename = flight.getIgcFilename();
                if (igcFilename!=null) {
                    // The IGC file is looked up in FileUtils.getDedicatedPath(), not in the CSV's
                    // folder used by the header text.
                    File igcFile = new File(FileUtils.getDedicatedPath() + File.separator + igcFilename);
                    FileUtils.sendMail(igcFile,
                            "["+app_name+"]"+" - "+flight.getLocation()+" on " + flight.getDate() + " (local time).zip",
                            "Here is the IGC file (embedded in a zip) from the complete flight.", getActivity());
                } else {
                    // A null IGC name leads to an error dialog instead of a mail.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("IGC file was not generated.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
                return true;

            case R.id.action_send_kml:
                File inputCsvFile = new File (flight.getFullFilename());
                ((HomepageActivity)getActivity()).launchKmlGenerationFragment(inputCsvFile);
                return true;
        }
        return false;
    }

    /**
     * @param _loc
     * @param _mode
     * @return airport name description, from approximative location through GPS
     */
    public String getOperationAirportAsString(Location _loc, int _mode){
        // This default is returned when the location is null or no airport is found.
        String airportTitle = "Not Localized";
        if (_loc != null) {

            //check against airport database and display it
            Airport airport = ((HomepageActivity)getActivity()).refreshAndGetAirport(_loc);

            if (airport != null) {
                // Under 3, in whatever unit computeDistance returns, the airport's altitude is
                // appended in the mode's units; farther away, the name is only marked as near.
                if(airport.computeDistance(_loc.getLatitude(), _loc.getLongitude()) < 3){
                    String altString;
                    double altitude = airport.getAltitude();
                    altString=UserConfiguration.getUserConf().getAltitudeAsString(altitude, _mode);
                    airportTitle = airport.getName() +" (alt. " + altString +")";
                }
                else {
                    airportTitle = airport.getName() + " (near)";
                }
            }
        }
        return airportTitle;
    }


    /**
     * Default life cycle methods.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lifecycle overrides only call the superclass and add no behaviour.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
