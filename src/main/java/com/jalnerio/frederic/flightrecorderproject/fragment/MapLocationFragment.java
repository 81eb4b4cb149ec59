/*
 * Loads a recorded flight from a CSV file and shows it on a map, with a chart below it that plots
 * one chosen parameter over time; a free marker links the two. onCreateView starts LoadDataTask,
 * which reads the file in the background and keeps one line in every N. It collects the bounds,
 * the parameter range and the distance, then builds the chart entries and the route polyline. Its
 * onPostExecute calls drawFlight on the UI thread, which starts AnalyseDataTask to tag each sample
 * with a flight phase before drawPhases adds the phase markers. Chart selection, map and marker
 * clicks, and drags on the floating button all move the shared freeMarkerIndex through
 * refreshFreeMarker. Without a CSV file, onMapReady only marks the device position.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.jalnerio.frederic.flightrecorderproject.HomepageActivity;
import com.jalnerio.frederic.flightrecorderproject.LocationBasedActivity;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.FlightData;
import com.jalnerio.frederic.flightrecorderproject.business.FlightOverview;
import com.jalnerio.frederic.flightrecorderproject.business.FlightSample;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftPhase;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.PhaseChangeInfo;
import com.jalnerio.frederic.flightrecorderproject.business.airport.Airport;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidCsvSynthesisReader;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidSensorsCsvFastReader;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidSensorsCsvSynthesisWriter;
import com.jalnerio.frederic.flightrecorderproject.business.csv.CsvFileUtils;
import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;
import com.jalnerio.frederic.flightrecorderproject.gui.ColoredPolylineTileOverlay;
import com.jalnerio.frederic.flightrecorderproject.gui.PhaseInfoWindowAdapter;
import com.jalnerio.frederic.flightrecorderproject.gui.ProgressBarView;
import com.jalnerio.frederic.flightrecorderproject.gui.generic.FloatingActionButton;
import com.jalnerio.frederic.flightrecorderproject.gui.plots.FlightRecorderChart;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.MathUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.RollingMean;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The fragment is its own listener for map camera, click and marker events, for chart gestures and
 * value selection, and for touches on the floating button. Its fields are written by the
 * background tasks and then read by these UI callbacks.
 */
public class MapLocationFragment extends MapFragment implements
        OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener,
        OnChartGestureListener, OnChartValueSelectedListener,
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        View.OnClickListener,
        View.OnTouchListener {

    private boolean ALLOWED_MENU_ITEMS[] = {true, true, true, true, true};

    // MAP
    GoogleMap map;
    /**
     * The MapView comes from the inflated layout, and the map is taken from it. The lifecycle
     * overrides below forward each event to it, which the MapView needs in order to render and
     * release its resources.
     */
    MapView mapView;

    // Different modes of the map: moving button, scrolling...
    MarkerOptions markerStart = null;
    MarkerOptions markerEnd = null;
    MarkerOptions freeMarkerOption = null;
    MarkerOptions minAltMarker = null;
    MarkerOptions maxAltMarker = null;
    /**
     * Created only by drawFlight, and only when freeMarkerPosition is known. refreshFreeMarker
     * then moves it, sets its icon and rotation, and shows it.
     */
    Marker freeMarker = null;
    boolean mutexOnMapOrPlotEvent = false; // to avoid the chart notify the map and the map notify the chart at the same time
    /**
     * Index into the kept samples of data, with -1 meaning none yet. While loading,
     * computeMinMaxParamValue sets it to the sample with the largest raw parameter value, so the
     * marker and chart highlight first appear at that maximum.
     */
    int freeMarkerIndex = -1;
    LatLng freeMarkerPosition = null;

    // polyline of the route with color information
    public static final int MUTEX_TIME_IN_MS = 100;
    /**
     * Polylines are drawn at twice this width, so 12 pixels.
     */
    public static final int LINE_THICKNESS = 6;
    public static final int DRAFT_LINE_THICKNESS = 3;

    /**
     * Built in the background by prepareChart from every sample that has a position, then added by
     * drawFlight as the white route. setBoundsAndYScale replaces it with the points of a focused
     * range.
     */
    PolylineOptions polylinePathOptions = null;
    /**
     * Holds a default until onCreateView measures the display. onMapClick divides the visible map
     * distance by this value to turn a pixel tolerance into meters.
     */
    int diagonaleInPixels = 1024;
    double densityRatio = 1;

    /**
     * Created lazily in analyseFlightData from the first sample that has a location. After that it
     * receives every following location.
     */
    AircraftPhase aircraftPhase = null;
    /**
     * The white route. onMapClick tests clicks against its points.
     */
    Polyline firstPolyline = null;
    Polyline focusedZonePolyline = null;
    /**
     * Both the provider and the added overlay are kept, so that drawParameter can remove the old
     * colored layer before it adds a recolored one.
     */
    ColoredPolylineTileOverlay<FlightSample> polylineTileOverlay = null;
    TileOverlay tileOverlay = null;
    /**
     * Set by prepareChart to the first sample's epoch minus TimeUtils.getDateAsSeconds of that
     * epoch, scaled to milliseconds. Labels and snippets format each sample's epoch minus this
     * value as a Date.
     */
    long epochOfDate = 0;

    // Graphs for analysis
    int samplingPeriodMs = 125;
    FlightRecorderChart profileChart = null;
    long timeCount = 0;
    /**
     * Id passed to the FlightSample getters for the plotted and colored parameter. Id 4 is also
     * the one analyseFlightData reads as altitude.
     */
    int parameterId = 4; // type of parameters to display
    /**
     * Filled in the background by prepareChart and handed to the chart by drawFlight. onCreateView
     * resets both lists so a recreated view starts empty.
     */
    ArrayList<Entry> profilePoints = new ArrayList<>();
    ArrayList<String> xVals = new ArrayList<String>();

    //Data: from CSV file or live recording
    File csvFile = null;

    // Flight data
    LatLng coordinate = null;
    /**
     * The kept samples. freeMarkerIndex and the chart X indexes refer to positions in this list.
     */
    FlightData data = null;
    /**
     * Together with dataReading, this guards readFlightData so that the file is parsed at most
     * once, and never while a parse is running.
     */
    boolean flightReady = false;
    boolean dataReading = false;
    /**
     * Reader for the synthesis file next to the CSV. getSampleToPlotModulo uses its sample count.
     */
    AndroidCsvSynthesisReader csvSynthesis = null;
    /**
     * Flight mode taken from the file's overview. UserConfiguration.getUnitsMode(mode) chooses the
     * units used for values and labels.
     */
    int mode = UserConfiguration.AC_LISTENER_TRAVEL_RECORDER_MODE;

    // Others
    ProgressBarView mProgress = null;
    /**
     * First and last non-null positions seen by prepareChart. drawFlight places the start and end
     * markers there.
     */
    LatLng startingPosition = null;
    LatLng endPosition = null;
    /**
     * Set to an empty list while loading, so that updateMarkers can iterate before analysis
     * finishes. It is then replaced whole by analyseFlightData.
     */
    ArrayList<PhaseChangeInfo> listOfPhases = null;
    PhaseInfoWindowAdapter windowAdapter = null;
    /**
     * Raw, unit-less range of the current parameter. Each recomputation starts from these opposite
     * extremes, so the first value replaces both bounds. The range sets the overlay colors and the
     * chart's Y range.
     */
    float minParameter = Float.MAX_VALUE;
    float maxParameter = -Float.MAX_VALUE;
    /**
     * Time of day in milliseconds of the first sample and of the last sample with a position, as
     * set by prepareChart.
     */
    double minXvalue = 0;
    double maxXvalue = 0;
    // 1 g in m/s2, the unit of column 10
    double maxLoadFactor = constantForGeneralUse.G;
    double minLoadFactor = constantForGeneralUse.G;
    /**
     * Starts at the smallest positive double, so only positive altitudes replace it.
     */
    double maxAltitude = Double.MIN_VALUE;
    /**
     * Replaced only when computeMinMaxAltitude confirms a dip, not by every low reading.
     */
    double minAltitude = Double.MAX_VALUE;

    // altitude
    RollingMean smoothedAltitude = null;
    /**
     * altitudeStartDecreasing becomes true the first time the smoothed altitude drops below its
     * running maximum, and it stays true. altitudeStartIncreasing marks a confirmed climb out of a
     * dip.
     */
    boolean altitudeStartDecreasing = false;
    boolean altitudeStartIncreasing = false;
    double maxSmoothedAltitude = Double.MIN_VALUE;
    double minSmoothedAltitude = Double.MAX_VALUE;
    /**
     * NaN means no dip candidate is open. Otherwise it holds the lowest raw altitude of the open
     * candidate, and temporaryMinAltitudeIndex holds that sample's index.
     */
    double temporaryMinAltitude = Double.NaN;
    int minAltitudeIndex = -1;
    int maxAltitudeIndex = -1;
    int temporaryMinAltitudeIndex = -1;
    /**
     * Accumulated as 1000 times MathUtils.distance between consecutive positioned samples.
     */
    double travelDistance = 0;

    // Variables for tracking
    boolean firstFocusDone = false;
    /**
     * Copied from the synthesis file into data during loading.
     */
    int startBattery = 0;
    int endBattery = 0;
    String liveTrackId = null;

    // Views
    FloatingActionButton mFab;

    // Others
    double upperLatitude = -Double.MAX_VALUE;
    double lowerLatitude = Double.MAX_VALUE;
    double upperLongitude = -Double.MAX_VALUE;
    double lowerLongitude = Double.MAX_VALUE;
    /**
     * firstEpoch equal to 0 means unset. The recorded time written to a new synthesis file is
     * lastEpoch minus firstEpoch.
     */
    long firstEpoch = 0;
    long lastEpoch = 0;

    // Asynctask
    LoadDataTask task = null;
    private ArrayAdapter<String> listAdapter;
    private ListView listViewParameters;
    String[] items;
    /**
     * Set once by readFlightData. drawFlight unlocks the activity and shows the parameter
     * drop-down only when it is set.
     */
    boolean fineLoaded = false;
    /**
     * Until this is set, onTouch ignores the button's events.
     */
    boolean loading_finished = false;
    /**
     * Position of the previous touch event relative to the button. A move is handled only when the
     * position changed.
     */
    float mPreviousX=0, mPreviousY=0;
    /**
     * Screen size in pixels from onCreateView. It normalizes the drag offsets of onTouch.
     */
    int screenWidth=256;
    int screenHeight=256;
    /**
     * 0 before the first touch and after each release, so the next event takes the chart's
     * highlight as the drag origin.
     */
    long previousTime=0;
    /**
     * Map zoom captured at ACTION_DOWN. Vertical drags zoom relative to it.
     */
    private float initialZoomLevel;
    private float mPrevX;
    private float mPrevY;
    /**
     * Sample index highlighted when the gesture began. Horizontal drags offset the marker from it.
     */
    int indexPositionAtActionDown=0;
    /**
     * Kept sample count. Drags clamp freeMarkerIndex to the range 0 to numberOfRecords-1.
     */
    int numberOfRecords=0;
    Animation animationProgressBarFadeIn;
    Animation animationProgressBarFadeOut;


    private Runnable updateMutexThread = new Runnable() {
        @Override
        public void run() {
            mutexOnMapOrPlotEvent = false;
        }
    };


    /**
     * Locks the activity and starts loading before it inflates the layout. onPostExecute runs on
     * the main thread, which is busy with this method, so drawFlight only runs after map and
     * profileChart have been assigned below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((HomepageActivity) getActivity()).setLockMode(true);
        ((HomepageActivity)getActivity()).contextMenu = R.menu.on_map_menu;

        // Attributs
        firstFocusDone = false;
        profilePoints = new ArrayList<>();
        xVals = new ArrayList<String>();
        minXvalue = 0;
        maxXvalue = 0;

        // The task is kept in a field because readFlightData and prepareChart publish progress
        // through it.
        this.task = new LoadDataTask();
        this.task.execute("");

        // The view it returns is not used. The fragment shows the inflated fragment_map layout
        // with its own MapView.
        super.onCreateView(inflater, container, savedInstanceState);

        View v;
        v = inflater.inflate(R.layout.fragment_map, container, false);

        // MAP - 1 - initialize GUI
        mapView = (MapView) v.findViewById(R.id.mapView);
        // MapView needs onCreate forwarded before its map can be used.
        mapView.onCreate(savedInstanceState);

        mFab = (FloatingActionButton) v.findViewById(R.id.navbutton);
        mFab.setColor(getResources().getColor(R.color.app_action_color));
        // Touches on the button go to onTouch, which turns drags into scrubbing along the flight
        // and zooming.
        mFab.setOnTouchListener(this);

        // Others GUI elements
        mProgress = (ProgressBarView) v.findViewById(R.id.progressBar);
        mProgress.setValue(0);
        mProgress.setCircleColor(getResources().getColor(R.color.app_white));

        // animations
        animationProgressBarFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_progress_bar_fadein);
        animationProgressBarFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_progress_bar_fadeout);
        mProgress.startAnimation(animationProgressBarFadeIn);

        // MAP - 2 - initialize map
        map = mapView.getMap();
        if (map != null) {
            // My Location button not needed because we have our own button
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setCompassEnabled(true);
            map.setMyLocationEnabled(true);

            try {
                MapsInitializer.initialize(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }

            LocationBasedActivity locationBasedActivity = ((LocationBasedActivity) getActivity());
            if (locationBasedActivity != null) {
                Location loc = locationBasedActivity.getLocation();
                if (loc != null) {
                    double lat = loc.getLatitude();
                    double lng = loc.getLongitude();
                    coordinate = new LatLng(lat, lng);
                    // Requested only when a device location is known, so onMapReady runs only in
                    // that case. onMapReady draws on the map field and not on the map it is
                    // handed.
                    getMapAsync(this);
                }
            }

            map.setOnCameraChangeListener(this);
            map.setOnMarkerDragListener(this);
            map.setOnMarkerClickListener(this);
            map.setOnMapClickListener(this);
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(false);

            // The adapter renders the phase marker info windows. Loading and analysis later pass
            // the flight mode to it.
            windowAdapter = new PhaseInfoWindowAdapter(getActivity());
            map.setInfoWindowAdapter(windowAdapter);

            // Set density of the map
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Length of the screen diagonal in pixels. A 1080 x 1920 screen gives sqrt(1166400 +
            // 3686400), about 2202.
            diagonaleInPixels = (int) Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels);
            densityRatio = metrics.density;
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        // graph
        createGraph(v);

        return v;
    }

    /**
     * Binds the chart wrapper to the profileChart view of the inflated layout. Its title text is a
     * fixed placeholder.
     */
    public void createGraph (View _view) {
        profileChart = new FlightRecorderChart(_view, R.id.profileChart, "To be defined", getResources().getColor(R.color.app_ny));
        timeCount = 0;
    }

    // Compute a sample rate to lighten the chart
    public int getSampleToPlotModulo() {
        int samplesToPlotModulo = 1;
        if (csvSynthesis != null) {
            samplesToPlotModulo = (int)(csvSynthesis.getSamples() /3000);
            if (samplesToPlotModulo < 1) {
                samplesToPlotModulo = 1;
            }
        }
        return samplesToPlotModulo;
    }

    /**
     * Runs on the UI thread after loading. map.clear comes first because it removes every earlier
     * marker, polyline and overlay, and everything is then redrawn. The camera is fitted once, and
     * phase analysis is started last so that its markers land on the finished map.
     */
    public void drawFlight() {
        // Polyline with parameter in color if data are available
        if (data != null) {
            map.clear();
            updateTheChartData(profilePoints, xVals);
            // Colors the route tile by tile from the raw parameter range computed during loading.
            polylineTileOverlay = new ColoredPolylineTileOverlay<FlightSample>(getActivity().getBaseContext(), data, parameterId, minParameter, maxParameter);
            tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(polylineTileOverlay));
            mProgress.setValue(100);
            // Right after loading, freeMarkerIndex is the sample with the largest parameter value.
            if (freeMarkerIndex != -1) {   // Move to highlight
                profileChart.setHighlight(freeMarkerIndex);
            }
            profileChart.fullRefresh();
            // The chart listeners are attached only after its data is set, so selections always
            // map to loaded samples.
            profileChart.setListener(this, this);

            // Starting point
            if (startingPosition != null) {
                markerStart = new MarkerOptions().position(startingPosition);
                markerStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.phase_start));
                // An anchor y of 0.9 puts the point near the bottom of the icon on the position.
                markerStart.anchor(0.5f, 0.9f);
                markerStart.snippet("GMT "+ getGmtAsString(data.getSampleByIndex(0)));
                map.addMarker(markerStart).setTitle("Start");
            }

            // Arrivee
            if (endPosition != null) {
                markerEnd = new MarkerOptions().position(endPosition);
                markerEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.phase_end));
                markerEnd.anchor(0.5f, 0.9f);
                markerEnd.snippet("GMT "+getGmtAsString(data.getSampleByIndex(data.getSampleCount()-1)));
                map.addMarker(markerEnd).setTitle("End");
            }

            // Moving marker
            if (freeMarkerPosition != null) {
                // Added with the default icon. refreshFreeMarker then sets the flight-mode icon,
                // the heading rotation and the visibility.
                freeMarkerOption = new MarkerOptions().position(freeMarkerPosition);
                freeMarker = map.addMarker(freeMarkerOption);
                freeMarker.setDraggable(false);
                refreshFreeMarker(freeMarkerIndex);
            }
        }
        // polyline prepared in AsyncTask
        // First polyline (continue in white)
        if (polylinePathOptions != null) {
            // Only prepareChart builds this, and only for a flight with samples. The width is
            // LINE_THICKNESS * 2 = 12.
            firstPolyline = map.addPolyline(polylinePathOptions);
            firstPolyline.setColor(getResources().getColor(R.color.app_white));
            firstPolyline.setWidth(LINE_THICKNESS * 2);
        }

        // Chart color by default
        if (profileChart != null) {
            profileChart.setColor(getResources().getColor(R.color.app_primary));
        }

        // Compute the bounds
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        boundBuilder.include(new LatLng(upperLatitude,lowerLongitude));
        boundBuilder.include(new LatLng(upperLatitude,upperLongitude));
        boundBuilder.include(new LatLng(lowerLatitude,lowerLongitude));
        boundBuilder.include(new LatLng(lowerLatitude,upperLongitude));
        LatLngBounds bounds = boundBuilder.build();

        // Focus on the flight bounds
        if (!firstFocusDone) {
            try {
                // newLatLngBounds with a 70-pixel padding throws if the map has no size yet. The
                // catch leaves firstFocusDone false in that case, so onMapReady can still fit the
                // stored bounds.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
                firstFocusDone=true;
            } catch (Exception e) {
            }
        }

        mProgress.startAnimation(animationProgressBarFadeOut);

        // Analyse the flight phases in background
        AnalyseDataTask task = new AnalyseDataTask();
        task.execute("");

        // The activity stays locked and the drop-down stays hidden until readFlightData has marked
        // the load complete.
        if (fineLoaded) {
            ((HomepageActivity) getActivity()).setLockMode(false);
            loading_finished = true;
            ((HomepageActivity) getActivity()).displayDropDownMenuParameters(UserConfiguration.getUserConf().getUnitsMode(mode));
        }
    }

    /**
     * Runs in the background. Each kept sample either creates the AircraftPhase (the first one
     * with a location) or feeds it. Every change of phase becomes a PhaseChangeInfo with a marker
     * direction, and every sample is stored back with its current phase. Load factor and altitude
     * extremes are tracked only in phase 4.
     */
    public void analyseFlightData() {
        // Counts iterations, so it equals index+1 inside the loop. changeSample(samples-1)
        // therefore writes back at index, and the first lookahead getSampleByIndex(shift+samples)
        // reads index+2; at index 10 that is sample 12.
        long samples=0;
        // A flight without samples (a CSV holding only its header) has nothing to analyse
        if ((data != null) && (data.getSampleCount() > 0)) {
            ArrayList<FlightSample> list = data.getArrayList();
            int maxIndexSample = list.size();
            FlightSample sample;
            LatLng latLng;

            // Built apart and handed over once complete: the drop-down's updateMarkers walks
            // listOfPhases on the UI thread while this runs in the background.
            ArrayList<PhaseChangeInfo> phases = new ArrayList<PhaseChangeInfo>();

            FlightOverview overview = data.getFlightOverview();

            // Samples before the AircraftPhase exists keep this value and are never in phase 4, so
            // they add nothing to the extremes.
            int currentPhase = 1;
            sample = list.get(0);
            for (int index = 0; index < maxIndexSample; index++) {
                sample = list.get(index);
                samples++;
                if (sample != null) {
                    latLng = sample.getLatLong();
                    if (aircraftPhase == null) {
                        Location loc = sample.getLocation();
                        if (loc != null) {
                            // The activity resolves an airport for the first location.
                            // AircraftPhase starts from it and from the sampling period.
                            Airport airport = ((HomepageActivity) getActivity()).refreshAndGetAirport(loc);
                            aircraftPhase = new AircraftPhase(loc, airport, getActivity(), samplingPeriodMs);
                            if (overview != null) {
                                // Only applied when the file has an overview. The threshold
                                // depends on the overview's flight mode.
                                int speedThreshold = UserConfiguration.getUserConf().getFlightThresholdSpeedKt(overview.getMode());
                                aircraftPhase.setFlightThresholdSpeed(speedThreshold);
                            }
                            currentPhase = aircraftPhase.getPhase();
                            sample.setPhase(currentPhase);
                            data.changeSample(samples-1, sample);
                        }
                    } else {
                        Location loc = sample.getLocation();
                        int previousPhase = aircraftPhase.getPhase();
                        // A return of 1 is treated as a phase change. The previous phase is read
                        // before the update so that both ends of the change are recorded.
                        if (aircraftPhase.updateData(loc) == 1) {
                            PhaseChangeInfo phaseInfo = new PhaseChangeInfo(loc, previousPhase, aircraftPhase.getPhase(), aircraftPhase.label);
                            phaseInfo.setSample(sample);

                            // Direction using heading
                            int direction = 90;
                            // Parameter 6 is read as heading. A value in 0..360 is used as the
                            // marker direction as it is.
                            int heading = (int) sample.getValueFromParameterId(6);
                            if ((heading >= 0) && (heading <= 360)) {
                                phaseInfo.setDirection(heading);
                            } else {
                                // Get the right direction as it can be confusing about rotation
                                boolean exitConditions = false;
                                int shift = 1;
                                FlightSample nextSample = data.getSampleByIndex(shift + samples);
                                while (exitConditions == false) {
                                    nextSample = data.getSampleByIndex(shift + samples);
                                    shift++;
                                    if (nextSample != null) {
                                        if (nextSample.getLatLong() != null) {
                                            if (nextSample.getLatLong().longitude != latLng.longitude) {
                                                exitConditions = true;
                                            } else {
                                                exitConditions = false;
                                            }
                                        }
                                    }
                                    // Ends the search when a sample matched or the lookahead limit
                                    // is reached.
                                    if ((exitConditions == true) || (shift >= 500))
                                        exitConditions = true;
                                    else
                                        exitConditions = false;
                                }
                                // updadte the direction; the search may end on a sample without
                                // a position
                                if ((nextSample != null) && (nextSample.getLatLong() != null)) {
                                    LatLng nextlatLng = nextSample.getLatLong();
                                    direction = (int) MathUtils.bearing(latLng, nextlatLng);
                                }
                                phaseInfo.setDirection(direction);
                            }
                            // Collected in a local list. listOfPhases is replaced only after the
                            // loop.
                            phases.add(phaseInfo);
                        }
                        currentPhase = aircraftPhase.getPhase();
                        sample.setPhase(currentPhase);
                        data.changeSample(index, sample);
                    }

                    // compute load factor and minimal altitude
                    double altitude = sample.getValueWithUnitFromParameterId(4, mode);
                    if (currentPhase == 4) {
                        double loadFactor = sample.getValueFromParameterId(10);
                        computeMinMaxLoadFactor(loadFactor);
                        computeMinMaxAltitude(altitude, index);
                    }
                }
            }
            listOfPhases = phases;
            // to store the load factor
            data.setMinLoadFactor(minLoadFactor);
            data.setMaxLoadFactor(maxLoadFactor);
            data.setMinAltitude(minAltitude);
            data.setMaxAltitude(maxAltitude);

            // Tells the info windows which flight mode formats their content.
            if (windowAdapter != null) {
                windowAdapter.setFlightMode(overview.getMode());
            }
        }
    }

    // Add phase marker (vol, taxi,...)
    public void drawPhases() {
        if (listOfPhases != null) {
            for (PhaseChangeInfo phaseInfo : listOfPhases) {
                Location locPhaseInfo = phaseInfo.getLocation();
                if (locPhaseInfo != null) {
                    LatLng latLng = new LatLng(locPhaseInfo.getLatitude(), locPhaseInfo.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(phaseInfo.getMarkerResource()));

                    // Warning: change the anchor if resource is changed
                    markerOptions.anchor(0.5f, 0.5f);

                    // Stays empty if formatting throws, for example when a phase has no sample,
                    // and the marker is still added.
                    String snippetText = "";
                    try {
                        FlightSample sample = phaseInfo.getSample();
                        String paramValue = sample.getRoundedValueWithUnitFromParameterId(parameterId, mode);
                        // Time of day in milliseconds, formatted as a Date.
                        long hoursMinutesSeconds = sample.getEpoch() - epochOfDate;
                        Date date = new Date(hoursMinutesSeconds);
                        String dataAsString = TimeUtils.getDateForLabelMilliseconds(date);
                        String unit = AircraftParameters.getParameterUnit(parameterId, UserConfiguration.getUserConf().getUnitsMode(mode));
                        snippetText = "GMT " + dataAsString + "\n" + paramValue + " " + unit;
                    } catch (Exception e) {
                    }

                    // Marker creation
                    Marker m = map.addMarker(markerOptions);

                    // Title
                    m.setTitle(phaseInfo.label);

                    // Snippet
                    m.setSnippet(snippetText);

                    // Rotation
                    // The direction is rotated by -90 degrees for the marker icon; adding 360
                    // keeps the modulo non-negative. Example: 45 becomes 315 and 90 becomes 0.
                    m.setRotation((phaseInfo.getDirection() - 90 + 360) % 360);

                    // storing
                    phaseInfo.setMarker(m);
                }
            }

            // Finally making polyline visible
            if (firstPolyline != null) {
                firstPolyline.setVisible(true);
            }
        }
    }

    /**
     * Rebuilds everything that depends on the plotted parameter: the raw range, the colored
     * overlay and the chart points and labels. The entries here use the position in data as X;
     * prepareChart counts only samples with a position. The minimum ignores raw values of exactly
     * 0, so values 0, 5 and 9 give a range of 5 to 9.
     */
    public void drawParameter() {
        if ((data != null) && (data.getSampleCount() > 0)) {
            ArrayList<FlightSample> list = data.getArrayList();
            int maxIndexSample = list.size();
            FlightSample sample;
            float paramValue;
            float paramValueNoUnit;
            // -Float.MAX_VALUE, not Float.MIN_VALUE (the smallest positive float): zero and
            // negative values replace this starting maximum too.
            minParameter = Float.MAX_VALUE;
            maxParameter = -Float.MAX_VALUE;
            // These locals shadow the fields of the same names, so the lists built by prepareChart
            // are left untouched.
            ArrayList<Entry> profilePoints = new ArrayList<>();
            ArrayList<String> xValues = new ArrayList<String>();

            // Epoch of the day
            // get current date
            long millisdateInDay;
            sample = list.get(0);
            millisdateInDay = sample.getEpoch();
            // Same formula as prepareChart, kept in a local that shadows the field.
            long epochOfDate = millisdateInDay - TimeUtils.getDateAsSeconds(new Date(millisdateInDay)) * 1000L;

            RollingMean paramMean = new RollingMean(30000/samplingPeriodMs); //  30 seconds mean
            for (int index=0; index<maxIndexSample; index++) {
                sample = list.get(index);
                paramValue = sample.getValueWithUnitFromParameterId(parameterId, mode);
                // Raw values set the color range; values in display units go on the chart.
                paramValueNoUnit = sample.getValueFromParameterId(parameterId);
                paramMean.add(paramValue);

                // Point for Y
                long hoursMinutesSeconds = sample.getEpoch() - epochOfDate;
                Entry aPoint = new Entry(paramValue, index);
                profilePoints.add(aPoint);

                Date date = new Date(hoursMinutesSeconds);
                // Point for X
                try {
                    // Adding an empty label on failure keeps labels and points the same length.
                    xValues.add(TimeUtils.getDateForLabel(date));
                } catch (Exception e) {
                    xValues.add("");
                }
                if ((paramValueNoUnit != 0) && (paramValueNoUnit < minParameter)) {
                    minParameter = paramValueNoUnit;
                }
                if (paramValueNoUnit > maxParameter) {
                    maxParameter = paramValueNoUnit;
                }
            }
            // The old tile layer is removed first; otherwise the new colors would stack on top of
            // the old ones.
            polylineTileOverlay = new ColoredPolylineTileOverlay<FlightSample>(getActivity().getBaseContext(), data, parameterId, minParameter, maxParameter);
            if (tileOverlay != null) {
                tileOverlay.remove();
            }
            tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(polylineTileOverlay));
            mProgress.setVisibility(View.INVISIBLE);
            updateTheChartData(profilePoints, xValues);
            profileChart.fullRefresh();
        }
    }

    // Update all the data
    public void updateTheChartData(ArrayList<Entry> _profilePoints, ArrayList<String> _xvals) {
        float minParameterUnit = getValueWithUnits(parameterId, minParameter, mode);
        float maxParameterUnit= getValueWithUnits(parameterId, maxParameter, mode);
        // Rounding
        float paramRounding = AircraftParameters.getParamRounding(parameterId);
        profileChart.setYMinMax(MathUtils.roundNumber(minParameterUnit, paramRounding, false),
                MathUtils.roundNumber(maxParameterUnit, paramRounding, true));

        // Value formatter
        ValueFormatter cvf = AircraftParameters.getValueFormatter(parameterId);
        profileChart.setValueFormat(cvf);

        // Update data
        profileChart.updateData(_xvals, _profilePoints,
                AircraftParameters.getParameterLabel(parameterId, UserConfiguration.getUserConf().getUnitsMode(mode)));

        // need refresh
        profileChart.fullRefresh();
    }

    /**
     * Colors each data index: indexes from _indexMini to _indexMaxi inclusive get the primary
     * color, all others the light one. With 6 samples and a range of 2 to 4, the colors are light,
     * light, primary, primary, primary, light. Nothing happens until the chart's main data set is
     * ready.
     */
    public void drawChartFocusedParameter(int _indexMini, int _indexMaxi) {

        if ((data != null) && (profileChart.mainDataSetReady)) {
            ArrayList<FlightSample> list = data.getArrayList();
            int maxIndexSample = list.size();
            int colors[] = new int[maxIndexSample];

            for (int index = 0; index < maxIndexSample; index++) {
                if ((index >= _indexMini) && (index <= _indexMaxi)) {
                    colors[index] = getResources().getColor(R.color.app_primary);
                } else {
                    colors[index] = getResources().getColor(R.color.app_primary_light);
                }
            }
            // Update colored data
            profileChart.updateColoredData(colors);
        }
    }

    // set the XY Scale based on the current map
    public void setXYScaleBasedOnMap(LatLngBounds bounds, int initialIndex) {
        ArrayList<FlightSample> list = data.getArrayList();
        FlightSample sample;
        LatLng latLng;
        int indexMini = initialIndex;
        int indexMaxi = initialIndex;

        int maxIndexSample = list.size()-1;
        // Define the maximum
        for (int index = initialIndex; index <= maxIndexSample; index++) {
            sample = list.get(index);
            latLng = sample.getLatLong();
            if (latLng != null) {
                if (!bounds.contains(latLng)) {
                    break;
                }
            }
            indexMaxi = index;
        }
        // Define the minimum
        for (int index = initialIndex; index >= 0; index--) {
            sample = list.get(index);
            latLng = sample.getLatLong();
            if (latLng != null) {
                if (!bounds.contains(latLng)) {
                    break;
                }
            }
            indexMini = index;
        }
        setXYScale(indexMini, indexMaxi);
    }

    /**
     * Draws the samples from _indexMini to _indexMax inclusive as a light polyline above the route
     * (zIndex 1). The previous focused polyline is removed first, and the chart's Y range is
     * refitted to the raw range of those samples. Passing -1 to computeMinMaxParamValue keeps
     * freeMarkerIndex where it is.
     */
    public void setBoundsAndYScale(int _indexMini, int _indexMax) {
        ArrayList<FlightSample> list = data.getArrayList();
        FlightSample sample;
        LatLng latLng;
        float paramValue;
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        polylinePathOptions = new PolylineOptions();
        if (focusedZonePolyline != null) {
            focusedZonePolyline.remove();
        }

        // Compute the bounds
        minParameter = Float.MAX_VALUE;
        maxParameter = -Float.MAX_VALUE;

        for (int index = _indexMini; index <= _indexMax; index++) {
            sample = list.get(index);
            latLng = sample.getLatLong();
            boundBuilder.include(latLng);
            paramValue = sample.getValueFromParameterId(parameterId);
            computeMinMaxParamValue(paramValue, -1);
            polylinePathOptions.add(latLng);
        }

        // Draw the focued Zone
        polylinePathOptions.color(getResources().getColor(R.color.app_action_color_light));
        polylinePathOptions.zIndex(1);
        polylinePathOptions.width(LINE_THICKNESS*2);
        focusedZonePolyline = map.addPolyline(polylinePathOptions);

        // Refresh chart Y min-max
        float minParameterUnit = getValueWithUnits(parameterId, minParameter, mode);
        float maxParameterUnit= getValueWithUnits(parameterId, maxParameter, mode);

        // Rounding
        float paramRounding = AircraftParameters.getParamRounding(parameterId);
        profileChart.setYMinMax(MathUtils.roundNumber(minParameterUnit, paramRounding, false),
                MathUtils.roundNumber(maxParameterUnit, paramRounding, true));
        profileChart.refresh();
    }

    /**
     * Raw values are converted only in the km/h-m-km unit mode, and only for ids 4 and 18 (by
     * FT_TO_M) and id 5 (by KT_TO_KMH). Id 4 at 1000 becomes 1000 × FT_TO_M; every other id and
     * unit mode returns the raw value.
     */
    public float getValueWithUnits(int _parameterId, float _rawValue, int _flightMode) {
        float unitsValue = _rawValue;

        if (_parameterId == 4) {
            if (UserConfiguration.getUserConf().getUnitsMode(_flightMode) == UserConfiguration.UNITS_KMH_M_KM) {
                unitsValue = (float) (_rawValue * constantForGeneralUse.FT_TO_M);
            }
        } else if (_parameterId == 5) {
            if (UserConfiguration.getUserConf().getUnitsMode(_flightMode) == UserConfiguration.UNITS_KMH_M_KM) {
                unitsValue = (float) (_rawValue * constantForGeneralUse.KT_TO_KMH);
            }
        } else if (_parameterId == 18) {
            if (UserConfiguration.getUserConf().getUnitsMode(_flightMode) == UserConfiguration.UNITS_KMH_M_KM) {
                unitsValue = (float) (_rawValue * constantForGeneralUse.FT_TO_M);
            }
        }
        return unitsValue;
    }

    /**
     * Refits the chart to the samples from _indexMini to _indexMax inclusive. The Y range comes
     * from their raw parameter range converted to units, and the X range is the two indexes. It
     * overwrites minParameter and maxParameter, which later overlays use as their color range.
     * Both indexes must lie within data.
     */
    public void setXYScale(int _indexMini, int _indexMax) {
        ArrayList<FlightSample> list = data.getArrayList();
        FlightSample sample;
        float paramValue;
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        // Compute the bounds
        minParameter = Float.MAX_VALUE;
        maxParameter = -Float.MAX_VALUE;

        Log.d("_indexMini",""+_indexMini);
        Log.d("_indexMax",""+_indexMax);
        for (int index = _indexMini; index <= _indexMax; index++) {
            sample = list.get(index);
            paramValue = sample.getValueFromParameterId(parameterId);
            computeMinMaxParamValue(paramValue, -1);
        }

        // Refresh chart Y min-max
        float minParameterUnit = getValueWithUnits(parameterId, minParameter, mode);
        float maxParameterUnit= getValueWithUnits(parameterId, maxParameter, mode);

        // Rounding
        float paramRounding = AircraftParameters.getParamRounding(parameterId);
        profileChart.setYMinMax(MathUtils.roundNumber(minParameterUnit, paramRounding, false),
                MathUtils.roundNumber(maxParameterUnit, paramRounding, true));

        // Refresh chart Y labels
        ValueFormatter cvf = AircraftParameters.getValueFormatter(parameterId);
        profileChart.setValueFormat(cvf);


        // Refresh chart X
        profileChart.setXMinMax(_indexMini, _indexMax);

        profileChart.chart.invalidate();
    }

    // Chart Gesture listener
    @Override
    public void onChartScale(MotionEvent motionEvent, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent motionEvent, float dX, float dY) {

    }

    // Map Gesture listener
    @Override
    public void onCameraChange(CameraPosition pos) {
        // Current bounds of the map
        LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
    }

    /**
     * Any marker, whether start, end, phase or free, moves the free marker and the chart highlight
     * to the data sample nearest the marker's position. The strict comparison keeps the earliest
     * sample on ties. Returning false lets the map do its default marker handling, such as showing
     * the info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng clickCoords = marker.getPosition();
        // Completely hiden while we move it
        freeMarker.setVisible(false);
        FlightSample sample;
        ArrayList<FlightSample> list = data.getArrayList();
        int maxIndexSample = list.size();
        double distanceMini = Double.MAX_VALUE;
        int indexForMarker = -1;
        double dist;

        for (int index=0; index<maxIndexSample; index++) {
            sample = list.get(index);
            dist = MathUtils.distance(sample.getLatLong(), clickCoords);
            if (dist < distanceMini) {
                distanceMini = dist;
                indexForMarker = index;
            }
        }
        // Move the chart highlight to the closest sample
        if (indexForMarker != -1) {
            refreshFreeMarker(indexForMarker);
            profileChart.setHighlight(freeMarkerIndex);
            profileChart.fullRefresh();
        }
        return false;
    }

    // Move the free marker to the closest sample when the click is on the path
    @Override
    public void onMapClick(LatLng clickCoords) {
        LatLngBounds screenBounds = map.getProjection().getVisibleRegion().latLngBounds;
        double distanceInMeters = MathUtils.distance(screenBounds.southwest, screenBounds.northeast)*1000;
        double toleranceInMeters = 100.0*densityRatio* (distanceInMeters / diagonaleInPixels);
        // Verify if the click was close to the polyline
        if ((firstPolyline != null) && PolyUtil.isLocationOnPath(clickCoords, firstPolyline.getPoints(), true, toleranceInMeters)) {
            ArrayList<FlightSample> list = data.getArrayList();
            int maxIndexSample = list.size();
            double distanceMini = Double.MAX_VALUE;
            int indexForMarker = -1;
            double dist;
            FlightSample sample;
            for (int index = 0; index < maxIndexSample; index++) {
                sample = list.get(index);
                dist = MathUtils.distance(sample.getLatLong(), clickCoords);
                if (dist < distanceMini) {
                    distanceMini = dist;
                    indexForMarker = index;
                }
            }
            // Create marker at the clicked position
            if (indexForMarker != -1) {
                refreshFreeMarker(indexForMarker);
                profileChart.setHighlight(freeMarkerIndex);
                profileChart.fullRefresh();
            }
        } else if (freeMarker != null) {
            // Clear moving marker
            freeMarker.setVisible(false);
        }
    }

    @Override
    public void onClick(View v) { }

    /**
     * Dragging the button sideways, while staying within a tenth of the space below it, scrubs the
     * free marker. Dragging further up or down zooms the map around the marker. All events are
     * consumed, including those ignored before loading finishes.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int[] coords = {0,0};
        if (loading_finished) {
            float x = e.getX();
            float y = e.getY();
            float xCoord = e.getRawX();
            float yCoord = e.getRawY();
            int maxCount;

            // Takes the drag origin from the chart on the first event of a gesture.
            if (previousTime == 0) {
                indexPositionAtActionDown = profileChart.getHighlight();
            }

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    previousTime = 0;
                    mPrevX = e.getX();
                    mPrevY = e.getRawY();
                    indexPositionAtActionDown = profileChart.getHighlight();
                    // Fallback for when no map exists. The zoom code below only runs when a map
                    // exists.
                    initialZoomLevel = 70;
                    if (map != null) {
                        initialZoomLevel = map.getCameraPosition().zoom;
                        Log.d("initialZoomLevel", "" + initialZoomLevel);
                    }
                    // Pressed-state feedback, undone at ACTION_UP.
                    mFab.setShadowColor();
                    break;

                // On release, the chart X range is refitted around the free marker and the
                // button's color and icon are reset.
                case MotionEvent.ACTION_UP:
                    previousTime = 0;
                    indexPositionAtActionDown = profileChart.getHighlight();
                    mFab.setOriginalColor();
                    LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                    profileChart.setHighlight(freeMarkerIndex);
                    // On release, the chart X range is refitted to the stretch of samples around
                    // the free marker that lies inside the visible map.
                    // no free marker in a flight without samples
                    if (freeMarkerIndex != -1) setXYScaleBasedOnMap(bounds, freeMarkerIndex);

                    profileChart.chart.invalidate();


                    changeIconTravelButton(0);
                    break;

                case MotionEvent.ACTION_MOVE:
                    xCoord = e.getRawX();
                    yCoord = e.getRawY();

                    long timeValue=e.getEventTime();
                    long deltaTime=timeValue-previousTime;

                    float dx = x - mPreviousX;
                    float dy = y - mPreviousY;
                    // Acts only when the touch moved since the previous event.
                    if ((Math.abs(dx)>0) || (Math.abs(dy)>0)) {

                        // finding the point of touch, which is the center
                        v.getLocationOnScreen(coords);
                        int xButtonPosition = coords[0] + v.getWidth() / 2;
                        int yButtonPosition = coords[1] + v.getHeight() / 2;

                        // Horizontal offset in half screen widths. With a 1080-pixel width, a
                        // center at 540 and the finger at 810, ratioX = 270/540 = 0.5.
                        float ratioX = (xCoord - xButtonPosition) / (screenWidth / 2f);
                        // Vertical offset, divided by the space below the button in both
                        // directions. Values under -0.1 or over 0.1 zoom instead of scrubbing.
                        float ratioY = (yCoord - yButtonPosition) / (screenHeight-yButtonPosition);
                        Log.d("ratioY",""+ratioY);

                        // finding the position in the Chart
                        int minIndex = profileChart.chart.getLowestVisibleXIndex();
                        int maxIndex = profileChart.chart.getHighestVisibleXIndex();
                        maxCount = profileChart.getVisibleRangeAsIndexCount();

                        // changing graph position
                        if ((ratioY<0.1) && (ratioY>-0.1)) {
                            changeIconTravelButton(1);
                            // Moves by a share of the visible chart range. With 400 visible
                            // samples and ratioX 0.5, the marker moves 200 samples past the index
                            // at ACTION_DOWN.
                            freeMarkerIndex = indexPositionAtActionDown + (int) (maxCount * ratioX);
                            // not beyond the end
                            if (freeMarkerIndex > (numberOfRecords-1)) {
                                freeMarkerIndex = numberOfRecords-1;
                            }
                            if (freeMarkerIndex <= 0) {
                                freeMarkerIndex=0;
                            }
                            if (freeMarkerIndex > (maxIndex-maxCount*0.2)) {
                                int shiftFreeMarker = freeMarkerIndex - (int) (maxIndex-maxCount*0.2);
                            }
                            if (freeMarkerIndex < (minIndex+maxCount*0.2)) {
                                int shiftFreeMarker = (int) (minIndex+maxCount*0.2) -freeMarkerIndex;
                            }

                            refreshFreeMarker(freeMarkerIndex);
                            profileChart.setHighlight(freeMarkerIndex);
                            profileChart.chart.invalidate();
                        }


                        // change zoom
                        if (map!=null) {
                            if (freeMarker!=null) {
                                LatLng pos = freeMarker.getPosition();
                                // The zoom changes by 6 levels per unit of ratioY beyond the 0.1
                                // dead band. A ratioY of 0.6 adds 3 levels; -0.35 removes 1.5.
                                if (ratioY >= 0.1) {
                                    changeIconTravelButton(2);
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, initialZoomLevel + 6 * (ratioY - 0.1f)));
                                } else if (ratioY <= -0.1) {
                                    changeIconTravelButton(2);
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, initialZoomLevel + 6 * (ratioY + 0.1f)));
                                } else {
                                    // Inside the dead band, a zoom above the starting level is
                                    // reset to it.
                                    if (map.getCameraPosition().zoom > initialZoomLevel) {
                                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, initialZoomLevel));
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
            previousTime=e.getEventTime();
            mPreviousX = x;
            mPreviousY = y;
        }
        return true;
    }

    /**
     * The entry's X index is used directly as the index into data.
     */
    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
        refreshFreeMarker(entry.getXIndex());
    }

    public void refreshFreeMarker(int _newIndex) {
        refreshFreeMarker(_newIndex, "", 0);
    }

    public void refreshFreeMarker(int _newIndex, int _heading) {
        refreshFreeMarker(_newIndex, "", _heading);
    }

    /**
     * freeMarkerIndex is set before anything that can fail. Any exception, such as a null free
     * marker or an index out of range, leaves the marker as it was. The rotation comes from the
     * sample's parameter 6, not from the heading argument.
     */
    public void refreshFreeMarker(int _newIndex, String additionnalText, int Heading) {
        freeMarkerIndex = _newIndex;
        try {
            FlightSample sample = data.getSample(freeMarkerIndex);
            freeMarkerPosition = sample.getLatLong();

            if (freeMarkerPosition != null) {
                freeMarker.setPosition(freeMarkerPosition);
                String paramValue = sample.getRoundedValueFromParameterId(parameterId);
                long hoursMinutesSeconds = sample.getEpoch() - epochOfDate;
                Date date = new Date(hoursMinutesSeconds);
                String dataAsString = TimeUtils.getDateForLabelMilliseconds(date);
                String unit = AircraftParameters.getParameterUnit(parameterId, UserConfiguration.getUserConf().getUnitsMode(mode));
                int heading = (int) sample.getValueFromParameterId(6);

                IconGenerator tc = new IconGenerator(getActivity());
                tc.setTextAppearance(R.style.MarkerText);
                String markerText = "";
                if (additionnalText.length() > 0) {
                    markerText = additionnalText + "\n";
                }
                markerText = markerText + "GMT " + dataAsString + "\n" + paramValue + " " + unit;
                tc.makeIcon(markerText);
                int iconRes = UserConfiguration.getFlightModeTopViewIcon(mode);
                freeMarker.setIcon(BitmapDescriptorFactory.fromResource(iconRes));
                freeMarker.setAnchor(0.5f, 0.5f);
                freeMarker.setVisible(true);
                freeMarker.setRotation(heading);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onMarkerDragStart(Marker marker) {}
    @Override
    public void onMarkerDrag(Marker marker) {}
    @Override
    public void onMarkerDragEnd(Marker marker) {}

    @Override
    public void onNothingSelected() {}

    @Override
    public void onChartLongPressed(MotionEvent motionEvent) {
    }

    /**
     * Restores the whole flight: the full sample range on the chart, and the camera on the same
     * four-extreme box that drawFlight uses.
     */
    @Override
    public void onChartDoubleTapped(MotionEvent motionEvent) {
        if ((data != null) && (profileChart != null)) {
            profileChart.setXMinMax(0, data.getSampleCount()-1);
            profileChart.chart.fitScreen();

            // Compute the bounds
            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            boundBuilder.include(new LatLng(upperLatitude,lowerLongitude));
            boundBuilder.include(new LatLng(upperLatitude,upperLongitude));
            boundBuilder.include(new LatLng(lowerLatitude,lowerLongitude));
            boundBuilder.include(new LatLng(lowerLatitude,upperLongitude));
            LatLngBounds bounds = boundBuilder.build();

            try {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onChartSingleTapped(MotionEvent motionEvent) { }

    @Override
    public void onChartFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {

    }

    /**
     * Removes the parameter drop-down that drawFlight showed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomepageActivity)getActivity()).hideDropDownMenuParameters();
    }

    @Override public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * The MapView is destroyed before the fragment itself.
     */
    @Override public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Must be called before onCreateView, because LoadDataTask reads csvFile in the background as
     * soon as it starts.
     */
    public void setCsvFile(String _fullFilename) {
        csvFile = new File(_fullFilename);
    }

    public File getCsvFile() {
        return csvFile;
    }

    /**
     * Does nothing for the current id. Otherwise it recolors the route and the chart and adds the
     * new value to the phase marker snippets.
     */
    public void setParameterId(int _NewParameterId) {
        if (parameterId != _NewParameterId) {
            // change the ID and refresh the parameter
            parameterId = _NewParameterId;
            drawParameter();
            updateMarkers();
        }
    }

    /**
     * Appends the current parameter value with its unit to each phase marker's snippet, unless
     * that exact text is already in it. Switching parameters therefore adds a line for each new
     * parameter, and switching back adds nothing.
     */
    public void updateMarkers() {
        for (PhaseChangeInfo phaseInfo : listOfPhases) {
            Marker m = phaseInfo.getMarker();
            if (m != null) {
                String snippetText = m.getSnippet();
                FlightSample sample = phaseInfo.getSample();
                String paramValue = sample.getRoundedValueWithUnitFromParameterId(parameterId, mode);
                String unit = AircraftParameters.getParameterUnit(parameterId, UserConfiguration.getUserConf().getUnitsMode(mode));
                if (! snippetText.contains(paramValue+" "+unit)) {
                    snippetText = m.getSnippet() + "\n" + paramValue + " " + unit;
                    m.setSnippet(snippetText);
                    phaseInfo.setMarker(m);
                }
            }
        }
    }

    /**
     * Without a CSV file, it marks the device with a "device" text icon and animates to zoom 10.
     * With a file, it reads the bounds stored in the synthesis file and moves the camera there,
     * unless drawFlight has already fitted the flight.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LocationBasedActivity locationBasedActivity = ((LocationBasedActivity) getActivity());
        if (csvFile == null) {
            // No flight file: show the device position
            Location loc = locationBasedActivity.getLocation();
            if (loc != null) {
                double lat = loc.getLatitude();
                double lng = loc.getLongitude();
                coordinate = new LatLng(lat, lng);
                MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lng));
                IconGenerator iconFactory = new IconGenerator(getActivity());
                iconFactory.setTextAppearance(R.style.BlueText);
                marker.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon("device")));
                map.addMarker(marker);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(coordinate, 10);
                map.animateCamera(cameraUpdate);
            }
        } else {
            // Focus on the bounds stored in the synthesis file
            new AndroidSensorsCsvFastReader(csvFile);
            csvSynthesis = new AndroidCsvSynthesisReader(csvFile);
            csvSynthesis.readSynthesis();
            if (csvSynthesis.isBoundsAvailable()) {
                LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
                boundBuilder.include(new LatLng(csvSynthesis.getUpperLatitude(), csvSynthesis.getUpperLongitude()));
                boundBuilder.include(new LatLng(csvSynthesis.getLowerLatitude(), csvSynthesis.getUpperLongitude()));
                boundBuilder.include(new LatLng(csvSynthesis.getUpperLatitude(), csvSynthesis.getLowerLongitude()));
                boundBuilder.include(new LatLng(csvSynthesis.getLowerLatitude(), csvSynthesis.getLowerLongitude()));
                Log.d("OnMapReady", "1");
                LatLngBounds bounds = boundBuilder.build();
                if (!firstFocusDone) {
                    try {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
                    } catch (Exception e) {
                    }
                }
            }
            csvSynthesis.closeFile();
        }
    }

    /**
     * The background pass parses the file and then prepares the chart. Progress runs from 1 to 91
     * while reading and from 91 to 101 while preparing. onPostExecute draws on the UI thread.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... params) {
            long startTime = System.currentTimeMillis();
            readFlightData();
            Log.d("readFlightData()", (System.currentTimeMillis()-startTime)+" ms");
            startTime = System.currentTimeMillis();
            prepareChart();
            Log.d("prepareChart()", (System.currentTimeMillis()-startTime)+" ms");
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            mProgress.setValue(progress[0]);
        }
        @Override
        protected void onPostExecute(Void value) {
            long startTime = System.currentTimeMillis();
            drawFlight();
            Log.d("drawFlight()", (System.currentTimeMillis()-startTime)+" ms");
        }


        /**
         * Builds the synthesis file first if needed, and takes the sampling period, total count,
         * battery levels and track id from it. It then parses the CSV, keeping one line in every
         * getSampleToPlotModulo(). For each kept sample it updates the bounds, the parameter
         * range, the epochs and the distance. If the synthesis file had no bounds, it writes them
         * afterwards.
         */
        public void readFlightData() {
            if ((csvFile != null) && (!dataReading) && (!flightReady)) {
                // build the index file if needed
                FileUtils.buildSynthesisFile(csvFile, FileUtils.getVersionAsString(getActivity()));

                long startTime = System.currentTimeMillis();

                dataReading = true;
                AndroidSensorsCsvFastReader csv = new AndroidSensorsCsvFastReader(csvFile);
                csvSynthesis = new AndroidCsvSynthesisReader(csvFile);
                long totalSamples = 0;

                if (csvSynthesis.isSynthesisFileExists()) {
                    csvSynthesis.readSynthesis();
                    // at least 1 ms: a one-sample flight has a recorded time of 0
                    samplingPeriodMs = Math.max(1, csvSynthesis.getSamplingPeriodMs());
                    totalSamples = csvSynthesis.getSamples();
                    startBattery = csvSynthesis.getStartBattery();
                    endBattery = csvSynthesis.getEndBattery();
                    liveTrackId = csvSynthesis.getLiveTrackId();
                    csvSynthesis.closeFile();
                }

                FlightOverview overview = CsvFileUtils.getFlightOverview(csvFile);
                long index = 0;
                long samples=0;

                double distance;
                LatLng latLng;
                LatLng previousLatLng = null;
                int samplesToPlotModulo = getSampleToPlotModulo();
                FlightSample sample;

                // Parse all the samples
                mode = overview.getMode();
                data = new FlightData(csvFile);
                data.setFlightOverview(overview);
                data.setStartBattery(startBattery);
                data.setEndBattery(endBattery);
                data.setLiveTrackId(liveTrackId);
                // An empty list lets updateMarkers run safely before analysis replaces it.
                listOfPhases = new ArrayList<PhaseChangeInfo>();

                csv.readHeader();
                long logCumulatedTime=0;
                long timeA;
                while (!csv.isEndOfFile()) {
                    if ((index % samplesToPlotModulo) == 0) {
                        // samples counts the kept lines.
                        samples++;
                        sample = csv.getNextSample();
                        // With 500 of 1000 lines read, the progress is 1 + 45 = 46.
                        task.publishProgress((int)(1.0f + 90.0f * index / totalSamples));
                        if (sample != null) {

                            // register the full list
                            data.addSample(sample);

                            latLng = sample.getLatLong();

                            // for the map
                            computeMinMaxLocation(latLng);

                            // for the plots
                            sample.getValueWithUnitFromParameterId(parameterId, mode);
                            float paramValueRaw = sample.getValueFromParameterId(parameterId);
                            // Passing the kept sample's index makes freeMarkerIndex end at the
                            // first sample with the largest raw value.
                            computeMinMaxParamValue(paramValueRaw, data.getSampleCount() - 1);

                            // for the time after
                            lastEpoch = sample.getEpoch();
                            if (firstEpoch == 0) {
                                firstEpoch = lastEpoch;
                            }

                            // Distance travelled
                            if (previousLatLng != null) {
                                distance = MathUtils.distance(latLng, previousLatLng);
                                if (!Double.isNaN(distance)) {
                                    travelDistance += (1000 * MathUtils.distance(latLng, previousLatLng));
                                }
                            }
                            previousLatLng = latLng;
                        }
                    } else {
                        timeA = System.currentTimeMillis();
                        csv.skipLine();
                        logCumulatedTime+=(System.currentTimeMillis()-timeA);
                    }
                    index++;
                }
                data.setTravelDistance(travelDistance);
                numberOfRecords = data.getSampleCount();
                long end = System.currentTimeMillis()-startTime;

                dataReading = false;
                csv.closeFile();
                // Create the synthese file if not present
                if (!csvSynthesis.isBoundsAvailable()) {
                    // Compute statistics
                    AndroidSensorsCsvSynthesisWriter csvSynthesis = new AndroidSensorsCsvSynthesisWriter(csvFile);
                    String samplesAsString = Long.toString(totalSamples);
                    String recordedTimeAsString = Long.toString(lastEpoch-firstEpoch);
                    try {
                        csvSynthesis.writeSynthesisHeader(recordedTimeAsString, samplesAsString);
                        csvSynthesis.writeBounds(lowerLatitude, upperLatitude, lowerLongitude, upperLongitude);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    csvSynthesis.closeAll();
                }

                if (! fineLoaded) {
                    fineLoaded=true;
                    // All the data are loaded
                    flightReady = true;
                }

                if (windowAdapter != null) {
                    windowAdapter.setFlightMode(overview.getMode());
                }

            }
        }

        /**
         * Builds the route polyline and the chart entries and labels from every sample that has a
         * position. It records the first and last positions for the start and end markers. If the
         * sample at freeMarkerIndex has no position, the index is moved forward until one does:
         * with the maximum at 40 and samples 40 and 41 unpositioned, it ends at 42.
         */
        public void prepareChart() {
            // A flight without samples (a CSV holding only its header) has nothing to plot
            if ((data != null) && (data.getSampleCount() > 0)) {
                // Parse all the samples
                polylinePathOptions = new PolylineOptions();

                ArrayList<FlightSample> list = data.getArrayList();
                FlightSample sample;
                int maxIndexSample = list.size();
                int indexAddedSample=0;
                LatLng latLng;

                // Epoch of the day
                // get current date
                sample = list.get(0);
                // Each label is the sample epoch minus this value, giving the time of day in
                // milliseconds.
                epochOfDate = sample.getEpoch() - TimeUtils.getDateAsSeconds(new Date(sample.getEpoch())) * 1000L;
                minXvalue = sample.getEpoch() - epochOfDate;
                for (int index = 0; index < maxIndexSample; index++) {
                    sample = list.get(index);
                    task.publishProgress((int) (91.0f + 10.0f * index / maxIndexSample));
                    // Point for the polyline
                    latLng = sample.getLatLong();
                    if (startingPosition == null) {
                        startingPosition = latLng;
                    }

                    if (latLng != null) {

                        long hoursMinutesSeconds = sample.getEpoch() - epochOfDate;
                        maxXvalue = hoursMinutesSeconds;

                        // Point for Y
                        float value = sample.getValueWithUnitFromParameterId(parameterId, mode);
                        // indexAddedSample counts only samples with a position, so these X indexes
                        // skip samples without one.
                        Entry aPoint = new Entry(value, indexAddedSample);
                        profilePoints.add(aPoint);

                        // Point for X
                        try {
                            // Adding an empty label on failure keeps labels and entries the same
                            // length.
                            xVals.add(TimeUtils.getDateForLabelFast(hoursMinutesSeconds));
                        } catch (Exception e) {
                            xVals.add("");
                        }

                        // Point for the polyline
                        polylinePathOptions.add(latLng);
                        endPosition = latLng;
                        indexAddedSample++;
                    }
                    // get next point at free marker (again)
                    if (index == freeMarkerIndex) {
                        if (latLng != null) {
                            freeMarkerPosition = latLng;
                        } else {
                            // Incrementing makes the next iteration, whose index is the new value,
                            // test the following sample.
                            freeMarkerIndex++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs phase analysis off the UI thread, then adds the phase markers on it.
     */
    private class AnalyseDataTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            analyseFlightData();
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {}
        @Override
        protected void onPostExecute(Void value) {
            drawPhases();
        }
    }

    /**
     * Widens the raw parameter range. The strict comparison means a tie keeps the earlier maximum.
     * An index other than -1 moves freeMarkerIndex to a new maximum; callers that only rescale
     * pass -1.
     */
    public void computeMinMaxParamValue(float _paramValue, long _index) {
        if (_paramValue < minParameter ) {
            minParameter = _paramValue;
        }
        if (_paramValue > maxParameter) {
            maxParameter = _paramValue;
            if (_index != -1) {
                freeMarkerIndex = (int)_index;
            }
        }
    }

    /**
     * NaN readings are ignored. Because both extremes start at G, only values outside 1 g move
     * them.
     */
    public void computeMinMaxLoadFactor(double _loadFactor) {
        if (!Double.isNaN(_loadFactor)) {
            if (_loadFactor < minLoadFactor) {
                minLoadFactor = _loadFactor;
            }
            if (_loadFactor > maxLoadFactor) {
                maxLoadFactor = _loadFactor;
            }
        }
    }

    /**
     * Finds altitude dips with a 60 s rolling mean. Once the mean drops below its maximum, a
     * candidate minimum opens at the first raw altitude below minAltitude and follows lower
     * readings down. The dip is confirmed when the mean rises above the candidate and a raw
     * reading is more than 200 ft (or metres) above it. A candidate at 1000 ft is confirmed by a
     * reading of 1250 ft with a mean of 1100. The maximum uses raw readings.
     */
    public void computeMinMaxAltitude(double _altitude, int _index) {
        if (!Double.isNaN(_altitude)) {
            if (smoothedAltitude == null) {
                smoothedAltitude = new RollingMean(60000 / samplingPeriodMs);
            }
            smoothedAltitude.add(_altitude);
            if (smoothedAltitude.getAverage() > maxSmoothedAltitude) {
                maxSmoothedAltitude = smoothedAltitude.getAverage();
            }
            if (smoothedAltitude.getAverage() < minSmoothedAltitude) {
                minSmoothedAltitude = smoothedAltitude.getAverage();
            }

            // caracterise the maximum
            if (smoothedAltitude.getAverage() < maxSmoothedAltitude) {
                altitudeStartDecreasing = true;
            }

            // caracterise the minimum
            int _200FT = 200;
            if (UserConfiguration.getUserConf().getUnitsMode(mode) == UserConfiguration.UNITS_KMH_M_KM) {
                // In km/h-m-km units the 200 ft margin is converted to metres and truncated to an
                // int.
                _200FT = (int)(_200FT * constantForGeneralUse.FT_TO_M);
            }
            // This tests the candidate from earlier samples, before the current reading can lower
            // it.
            if ((! Double.isNaN(temporaryMinAltitude)) && (smoothedAltitude.getAverage() > temporaryMinAltitude)
                    && (_altitude > (temporaryMinAltitude+_200FT))) {
                altitudeStartIncreasing = true;
            }
            // compute the minimum
            // in case of decreasing search for the minimum
            if (altitudeStartDecreasing) {
                // New candidates open only below the last confirmed minimum, so minAltitude can
                // only decrease.
                if ((_altitude < minAltitude) && (Double.isNaN(temporaryMinAltitude))){
                    temporaryMinAltitude = _altitude;
                    temporaryMinAltitudeIndex = _index;
                    altitudeStartIncreasing = false;
                }
                if ((! Double.isNaN(temporaryMinAltitude)) && (_altitude < temporaryMinAltitude)) {
                    temporaryMinAltitude = _altitude;
                    temporaryMinAltitudeIndex = _index;
                }
            }
            // Confirming closes the candidate, setting it back to NaN, so a later dip needs a new
            // descent below the minimum.
            if ((altitudeStartIncreasing) && (! Double.isNaN(temporaryMinAltitude))) {
                minAltitude = temporaryMinAltitude;
                minAltitudeIndex = temporaryMinAltitudeIndex;
                altitudeStartIncreasing = false;
                temporaryMinAltitude = Double.NaN;
            }

            if (_altitude > maxAltitude) {
                maxAltitude = _altitude;
                maxAltitudeIndex = _index;
            }
        }
    }

    /**
     * Null positions are ignored, so samples without a position do not move the bounds.
     */
    public void computeMinMaxLocation(LatLng _latLng) {
        if (_latLng != null) {
            double latitude = _latLng.latitude;
            double longitude = _latLng.longitude;
            // for the map
            if (latitude > upperLatitude) {
                upperLatitude = latitude;
            }
            if (latitude < lowerLatitude) {
                lowerLatitude = latitude;
            }
            if (longitude > upperLongitude) {
                upperLongitude = longitude;
            }
            if (longitude < lowerLongitude) {
                lowerLongitude = longitude;
            }
        }
    }

    /**
     * Returns an empty string for a null sample or when formatting throws.
     */
    public String getGmtAsString (FlightSample _sample) {
        String dataAsString = "";
        if (_sample != null) {
            long hoursMinutesSeconds = _sample.getEpoch() - epochOfDate;
            Date date = new Date(hoursMinutesSeconds);
            try {
                dataAsString = TimeUtils.getDateForLabelMilliseconds(date);
            } catch (Exception e) {
            }
        }
        return dataAsString;
    }

    public FlightData getData() {
        return data;
    }

    public void setData(FlightData data) {
        this.data = data;
    }

    /**
     * Status 1 shows the moving-aircraft icon while scrubbing and 2 the zoom icon while zooming.
     * Any other value, such as the 0 sent on release, restores the default icon.
     */
    public void changeIconTravelButton(int _travel_button_status) {
        if (_travel_button_status == 1) {
            mFab.setDrawable(getResources().getDrawable(R.drawable.icon_moving_aircraft));
        } else if (_travel_button_status == 2) {
            mFab.setDrawable(getResources().getDrawable(R.drawable.icon_zoom_in_out));
        } else {
            mFab.setDrawable(getResources().getDrawable(R.drawable.icon_travel_button));
        }
    }
}
