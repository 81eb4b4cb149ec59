/*
 * Holds the app's user settings in one lazily created shared instance, backed by a private
 * preferences file. initializeUserConf must run before any method that reads or writes
 * preferences: it keeps the application context, opens the preferences and loads orientation,
 * flight mode, countdown, live-tracking settings, cheat flag and aircraft details into fields. It
 * also applies a saved orientation to the activity. Most setters change the field and commit the
 * matching key at once, so memory and file stay in step. Flight modes are int codes 100 to 400;
 * static helpers turn them into icons, labels, string ids, list positions and per-mode preference
 * keys.
 */
package com.jalnerio.frederic.flightrecorderproject.business;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;

/**
 *
 * UserConfiguration.java
 * Helper class gathering user parameters defined in the UI
 * Singleton pattern
 */
public class UserConfiguration {

    //--------------------------------------------------
    // Instance of the singleton
    private static UserConfiguration USER_CONFIGURATION = null;

    //--------------------------------------------------
    // static elements
    public static final String PREFERENCE = "flight_recorder_preferences";
    public static final String IMMAT = "F-GXXXX";

    /**
     * Selectors for setCustomPreferenceInfo that choose which per-mode key is written; any other
     * selector writes nothing but still commits.
     */
    public static final int RECORDING_PERIOD = 1;
    public static final int GPS_UPDATDING_PERIOD = 2;
    public static final int UNITS_MODE = 3;

    /**
     * Countdown used when no count_down_time key is stored; setCountDownTime replaces it without a
     * range check.
     */
    public static final int COUNTDOWN = 10;

    /**
     * Per-mode defaults returned when the per-mode key is absent; the units defaults are 1
     * (UNITS_KMH_M_KM) or 2 (UNITS_KT_FT_NM).
     */
    public static final int DEFAULT_GPS_UPDATING_PERIOD_GLIDING = 125;
    public static final int DEFAULT_RECORDING_PERIOD_GLIDING = 125;
    public static final int DEFAULT_UNITS_GLIDING = 1;

    public static final int DEFAULT_GPS_UPDATING_PERIOD_PARAGLIDING = 125;
    public static final int DEFAULT_RECORDING_PERIOD_PARAGLIDING = 250;
    public static final int DEFAULT_UNITS_PARAGLIDING = 1;

    public static final int DEFAULT_GPS_UPDATING_PERIOD_AEROBATICS = 125;
    /**
     * Aerobatics has the shortest default recording period, 31, against 125 for travel and gliding
     * and 250 for paragliding.
     */
    public static final int DEFAULT_RECORDING_PERIOD_AEROBATICS = 31;
    public static final int DEFAULT_UNITS_AEROBATICS = 2;

    public static final int DEFAULT_GPS_UPDATING_PERIOD_TRAVEL = 125;
    public static final int DEFAULT_RECORDING_PERIOD_TRAVEL = 125;
    public static final int DEFAULT_UNITS_TRAVEL = 2;

    /**
     * Units modes: getUnitsFormat shows the imperial label only for 2, while the altitude and
     * distance formatters use metric only for 1.
     */
    public static final int UNITS_KMH_M_KM = 1;
    public static final int UNITS_KT_FT_NM = 2;

    /**
     * Flight mode codes spaced by 100. No helper here matches the initializing code 0, so it takes
     * each helper's fallback: travel for labels, ids, periods and units, 0 for icons, and 50 for
     * the speed threshold.
     */
    public static final int AC_LISTENER_INITIALIZING_MODE = 0;
    public static final int AC_LISTENER_TRAVEL_RECORDER_MODE = 100;
    public static final int AC_LISTENER_AEROBATICS_RECORDER_MODE = 200;
    public static final int AC_LISTENER_GLIDING_RECORDER_MODE = 300;
    public static final int AC_LISTENER_PARAGLIDING_RECORDER_MODE = 400;

    //Flight mode class names (for preferences)
    public static final String TRAVEL_MODE = "travel";
    /**
     * Lower-case ids used as suffixes of per-mode preference keys and parsed back
     * case-insensitively by getFlightModeFromId.
     */
    public static final String AEROBATICS_MODE = "aerobatics";
    public static final String GLIDING_MODE = "gliding";
    public static final String PARAGLIDING_MODE = "paragliding";

    //--------------------------------------------------
    // singleton practice - get the instance of this class
	public static UserConfiguration getUserConf() {
		// Creates the instance on first call and returns the same one afterwards; preference
		// methods throw NullPointerException until initializeUserConf has set sharedPreferences.
		if (USER_CONFIGURATION == null) {
			USER_CONFIGURATION = new UserConfiguration();
		}
		
		return USER_CONFIGURATION;
	}

    //--------------------------------------------------
	Context appContext = null;
	// used preferences
	SharedPreferences sharedPreferences = null;
	// screen orientation
	private int orientation = 1; // portrait default
	// app mode selected
	private int flight_mode = AC_LISTENER_TRAVEL_RECORDER_MODE; //by default, travel mode
	// count down time before the enable recording
	private int count_down_time = COUNTDOWN;

	// aircraft info
	// The pilot name
	private String pilotName = "";
	// The aircraft model
	private String aircraftModel = "";
	// The aircraft registration
	private String registration = "";

	// live track 24 fields
	String login = "";
	/**
	 * Committed under live_track_24_password and restored from it exactly as given.
	 */
	String password = "";
	/**
	 * Defaults to 30, both here and when the live_track_24_period key is missing; it is a long to
	 * match putLong/getLong.
	 */
	long live_track_24_period = 30;
	/**
	 * Restored from live_track_24 at start; setLiveTracking updates the field and the file
	 * together.
	 */
	boolean liveTracking = false;

	// LiveTrack conf page never opened
	boolean liveTrackConfPageNeverOpen = true;

	// boolean to check if configuration is initiated
	private boolean initialized = false;
	// boolean to check if live monitoring device sensor alert is done
	private boolean sensorAlertDone = false;

	// 'cheat mode' flag
	boolean onCheatMode = false;

    //--------------------------------------------------
	// Method initializing the UserConfiguration by reading in the preference file
	public void initializeUserConf(Activity _activity) {

		// With the application context stored, the singleton keeps no reference to the activity
		// after this call.
		appContext = _activity.getApplicationContext();
		// get shared preferences
		this.sharedPreferences = appContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// If the preferences are not obtained, every field keeps its initial value and initialized
		// stays false.
		if(sharedPreferences != null) {
			// -1 marks a first run, because the only values this class stores are 0 (landscape)
			// and 1 (portrait).
			orientation = sharedPreferences.getInt("orientation", -1);

			// The framework's ORIENTATION_LANDSCAPE/PORTRAIT constants differ from this class's
			// 0/1 encoding, so they are translated below.
			int current_orientation = _activity.getResources().getConfiguration().orientation;

			if (orientation == -1) {
				// means there is no preference initialization yet
				// the resources' configuration has its own orientation constants
				if (current_orientation == Configuration.ORIENTATION_LANDSCAPE) {
					current_orientation = 0;
				}
				else {
					current_orientation = 1;
				}

				// set the preference
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// On first run the device's current orientation is saved and adopted, without
				// forcing it onto the activity.
				editor.putInt("orientation", current_orientation);
				editor.commit();

				orientation = current_orientation;

			}
			else {
				// A stored orientation is imposed on the activity, so after a restart the screen
				// keeps the user's last choice.
				forceOrientation(_activity);
			}

			// get the flight mode
			this.flight_mode = sharedPreferences.getInt("flight_mode", AC_LISTENER_TRAVEL_RECORDER_MODE);
			// get the built-in device sensor count down
			this.count_down_time = sharedPreferences.getInt("count_down_time", COUNTDOWN);
			// get the live tracking info
			this.liveTracking = sharedPreferences.getBoolean("live_track_24", false);
			// Each default passed to the getters matches the field's initial value, so a missing
			// key leaves the setting unconfigured.
			this.login = sharedPreferences.getString("live_track_24_login", "");
			this.password = sharedPreferences.getString("live_track_24_password", "");
			this.live_track_24_period = sharedPreferences.getLong("live_track_24_period", 30);

			// get cheat mode
			this.onCheatMode = sharedPreferences.getBoolean("cheat_mode", false);

			//get aircraft info
			this.pilotName = sharedPreferences.getString("pilot_name", "");
			// Fields are filled directly, not through the setters, so loading writes nothing back
			// to the file.
			this.aircraftModel = sharedPreferences.getString("aircraft_model", "");
			this.registration = sharedPreferences.getString("registration", "");

			// we can now set initialized to true
			initialized = true;
		}

	}
	
	// set the screen orientation
	public void forceOrientation(Activity _activity) {
		// Any value other than 1 counts as landscape and is reset to 0, so a later
		// setNextOrientation toggles from a known state.
		if (orientation == 1) {
			_activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
		else {
			orientation = 0;
			_activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		}
	}
	
	// set orientation
	public void setNextOrientation(Activity _activity) {
		
		// Toggles, applies and commits, so initializeUserConf forces the same orientation on the
		// next launch; e.g. 1 becomes 0 and the activity is set to landscape.
		if (orientation == 1) {
			orientation = 0;
			_activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			orientation = 1;
			_activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
		
		// set preference
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("orientation", orientation);
		editor.commit();
	}
	
	// set flight mode
	public void setNextFlightMode() {
		// Cycles travel, aerobatics, gliding, paragliding, then back to travel; any other code,
		// such as 0, restarts at travel.
		if (flight_mode == AC_LISTENER_TRAVEL_RECORDER_MODE) {
			flight_mode = AC_LISTENER_AEROBATICS_RECORDER_MODE;
		}
		else if (flight_mode == AC_LISTENER_AEROBATICS_RECORDER_MODE) {
			flight_mode = AC_LISTENER_GLIDING_RECORDER_MODE;
		}
		else if (flight_mode == AC_LISTENER_GLIDING_RECORDER_MODE) {
			flight_mode = AC_LISTENER_PARAGLIDING_RECORDER_MODE;
		}
		else if (flight_mode == AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
			flight_mode = AC_LISTENER_TRAVEL_RECORDER_MODE;
		}
		else {
			flight_mode = AC_LISTENER_TRAVEL_RECORDER_MODE;
		}

		// set preference
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Uses the key that initializeUserConf reads, so the selected mode survives restarts.
		editor.putInt("flight_mode", flight_mode);
		editor.commit();
		
	}
	
	// set flight mode
	public void setFlightMode(int requestedFlightMode) {
		// The code is stored unchecked; a value outside the four modes reaches the helpers'
		// fallback branches.
		flight_mode = requestedFlightMode;	

		// set preference
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("flight_mode", flight_mode);
		editor.commit();
		
	}

	// set count down time
	public void setCountDownTime(int _countDownTime) {
		count_down_time = _countDownTime;
		// set preference
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("count_down_time", count_down_time);
		editor.commit();
	}

	// set live tracking
	public void setLiveTracking(boolean _liveTracking) {
		liveTracking = _liveTracking;
		// set preference
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("live_track_24", liveTracking);
		editor.commit();
	}

	// set live tracking login/password
	public void setLiveTrackingLoginPassword(String _login, String _password) {
		// Both credentials go into one editor and are written by a single commit.
		this.login = _login;
		this.password = _password;
		// set preference
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("live_track_24_login", login);
		editor.putString("live_track_24_password", password);
		editor.commit();
	}

	// set period for live tracking
	public void setPeriodLT24(long _period) {
		// Saved under the key that initializeUserConf reads with default 30; getPeriodFT24 returns
		// it.
		live_track_24_period = _period;
		// set preference
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("live_track_24_period", live_track_24_period);
		editor.commit();
	}

	// get livetracking login and password
	public String getLogin() {
		return login;
	}
	public String getPassword() {
		return password;
	}
	public boolean isLiveTracked() {
		return liveTracking;
	}

	// get/set Pilot name
	public String getPilotName() {
		return pilotName;
	}
	/**
	 * Changes memory only; setConfiguration is the call that also persists the pilot name,
	 * aircraft model and registration.
	 */
	public void setPilotName(String pilotName) {
		this.pilotName = pilotName;
	}

	// get/set Aircraft model
	public String getAircraftModel() {
		return aircraftModel;
	}
	public void setAircraftModel(String aircraftModel) {
		this.aircraftModel = aircraftModel;
	}

	// get/set Registration
	public String getRegistration() {
		return registration;
	}
	public void setRegistration(String registration) {
		this.registration = registration;
	}
	// Set the Pilot name, the aircraft model and the registration
	public void setConfiguration(String _pilotName, String _aircraftModel, String _registration) {
		// Fields are set first, then the three keys restored by initializeUserConf are committed
		// in one edit.
		this.registration = _registration;
		this.setPilotName(_pilotName);
		this.setAircraftModel(_aircraftModel);
		this.setRegistration(_registration);
		// set preference
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("pilot_name", _pilotName);
		editor.putString("aircraft_model", _aircraftModel);
		editor.putString("registration", _registration);
		editor.commit();
	}

	// return count down time
	public int getCountDownTime() { return count_down_time; }

	// return Flight mode
	public String getFlightModeAsString() {

		String flight = "";
		
		return flight;
	}

	// return the live tracking period
	public long getPeriodFT24() {
		return live_track_24_period;
	}

	// return Flight mode for live tracking
	public String getFlightModeFT24() {

		String flight = "";

		// Maps the current mode to a string code for live tracking; travel, aerobatics and any
		// unknown mode share the same code.
		if (flight_mode == AC_LISTENER_TRAVEL_RECORDER_MODE) {
			flight = "64";
		}
		else if (flight_mode == AC_LISTENER_AEROBATICS_RECORDER_MODE) {
			flight = "64";
		}
		else if (flight_mode == AC_LISTENER_GLIDING_RECORDER_MODE) {
			flight = "8";
		}
		else if (flight_mode == AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
			flight = "1";
		}
		else {
			flight = "64";
		}

		return flight;
	}

	// return user orientation
	public int getUserOrientation() {
		return orientation;
	}
	
	// return next orientation
	public String getNextOrientationText() {
		
		// Gives the label of the action setNextOrientation would take; a value other than 0 keeps
		// the landscape label.
		String textOrientation = "To landscape";
		if (orientation == 0) { // if screen is landscape return turn to portrait
			textOrientation = "To portrait";
		}
		else if (orientation == 1) { // if screen is portrait return turn to landscape
			textOrientation = "To landscape";
		}
		
		return textOrientation;
	}
	
	public int getNextOrientationIcon() {
		
		// Icon version of getNextOrientationText, with the same fallback to the landscape icon.
		int idImage = R.drawable.to_landscape;
		
		if (orientation == 0) {
			idImage = R.drawable.to_portrait;
		}
		else if (orientation == 1) {
			idImage = R.drawable.to_landscape;
		}
		else {
			idImage = R.drawable.to_landscape;
		}
		
		return idImage;
	}
	
	public static int getFlightModeIcon(int requested_flight_mode) {
		
		// Stays 0 for any code outside the four modes; the top-view and header helpers below do
		// the same.
		int idImage = 0;		
	
		if (requested_flight_mode == AC_LISTENER_TRAVEL_RECORDER_MODE) {
			idImage = R.drawable.travel_mode;
		}
		else if (requested_flight_mode == AC_LISTENER_AEROBATICS_RECORDER_MODE) {
			idImage = R.drawable.aerobatics_mode;
		}
		else if (requested_flight_mode == AC_LISTENER_GLIDING_RECORDER_MODE) {
			idImage = R.drawable.glider_mode;
		}
		else if (requested_flight_mode == AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
			idImage = R.drawable.paraglider_mode;
		}
			
		return idImage;

	}

	/**
	 * Same four-way mapping as getFlightModeIcon, with top-view drawables.
	 */
	public static int getFlightModeTopViewIcon(int requested_flight_mode) {

		int idImage = 0;

		if (requested_flight_mode == AC_LISTENER_TRAVEL_RECORDER_MODE) {
			idImage = R.drawable.icon_top_view_travel;
		}
		else if (requested_flight_mode == AC_LISTENER_AEROBATICS_RECORDER_MODE) {
			idImage = R.drawable.icon_top_view_aerobatics;
		}
		else if (requested_flight_mode == AC_LISTENER_GLIDING_RECORDER_MODE) {
			idImage = R.drawable.icon_top_view_glider;
		}
		else if (requested_flight_mode == AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
			idImage = R.drawable.icon_top_view_paraglider;
		}

		return idImage;

	}

	/**
	 * Header drawables for the four modes; unknown modes again give 0.
	 */
	public static int getFlightModeHeaderIcon(int requested_flight_mode) {

		int idImage = 0;

		if (requested_flight_mode == AC_LISTENER_TRAVEL_RECORDER_MODE) {
			idImage = R.drawable.product_header_travel_v2;
		}
		else if (requested_flight_mode == AC_LISTENER_AEROBATICS_RECORDER_MODE) {
			idImage = R.drawable.product_header_aerobatics_v2;
		}
		else if (requested_flight_mode == AC_LISTENER_GLIDING_RECORDER_MODE) {
			idImage = R.drawable.product_header_glider_v2;
		}
		else if (requested_flight_mode == AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
			idImage = R.drawable.product_header_paraglider_v2;
		}

		return idImage;

	}
	
	/**
	 * Icon for the stored mode, via the static overload.
	 */
	public int getFlightModeIcon() {
		return getFlightModeIcon(flight_mode);
	}
	
	public int getFlightMode() {
		return flight_mode;
	}
	
	/**
	 * Label for the stored mode; see the overload for the fallback.
	 */
	public String getFlightModeString() {		
		
		return getFlightModeString(flight_mode);	
		
	}
	
	public String getFlightModeString(int _flight_mode) {		
		
		// An unknown code gets the travel label because no branch replaces the initial value.
		String text = "Travel mode";
		
		if (_flight_mode == AC_LISTENER_TRAVEL_RECORDER_MODE) {
			text = "Travel mode";
		}
		else if (_flight_mode == AC_LISTENER_AEROBATICS_RECORDER_MODE) {
			text = "Aerobatics mode";
		}
		else if (_flight_mode == AC_LISTENER_GLIDING_RECORDER_MODE) {
			text = "Gliding mode";
		}
		else if (_flight_mode == AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
			text = "Paragliding mode";
		}
		
		return text;	
		
	}

	/**
	 * Builds the suffix of per-mode preference keys; unknown codes become travel, so they read and
	 * write the travel settings.
	 */
	public static String getFlightModeAsId(int requestedFlightMode) {		
		
		String text = TRAVEL_MODE;
		
		if (requestedFlightMode == AC_LISTENER_TRAVEL_RECORDER_MODE) {
			text = TRAVEL_MODE;
		}
		else if (requestedFlightMode == AC_LISTENER_AEROBATICS_RECORDER_MODE) {
			text = AEROBATICS_MODE;
		}
		else if (requestedFlightMode == AC_LISTENER_GLIDING_RECORDER_MODE) {
			text = GLIDING_MODE;
		}
		else if (requestedFlightMode == AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
			text = PARAGLIDING_MODE;
		}
		
		return text;	
		
	}
	
	/**
	 * String id of the stored mode, e.g. 300 gives gliding.
	 */
	public String getFlightModeAsId() {	
		
		return getFlightModeAsId(flight_mode);	

	}	
	
	/**
	 * Inverse of getFlightModeAsId, ignoring case, e.g. "Gliding" gives 300; unrecognised text
	 * gives travel, and a null argument throws NullPointerException.
	 */
	public static int getFlightModeFromId(String modeString) {	
		
		int resultMode = AC_LISTENER_TRAVEL_RECORDER_MODE;
		
		if (modeString.equalsIgnoreCase(AEROBATICS_MODE)) {
			resultMode = AC_LISTENER_AEROBATICS_RECORDER_MODE;
		}
		else if (modeString.equalsIgnoreCase(TRAVEL_MODE)) {
			resultMode = AC_LISTENER_TRAVEL_RECORDER_MODE;
		}
		else if (modeString.equalsIgnoreCase(GLIDING_MODE)) {
			resultMode = AC_LISTENER_GLIDING_RECORDER_MODE;
		}
		else if (modeString.equalsIgnoreCase(PARAGLIDING_MODE)) {
			resultMode = AC_LISTENER_PARAGLIDING_RECORDER_MODE;
		}
		
		return resultMode;	
		
	}
	
	// return the recording period for a specific flight mode
	public int getRecordingPeriod(int requestedFlightMode) {		
		
		// Picks the mode's default, which a value stored under recording_period_<id> overrides;
		// e.g. paragliding with no stored key reads recording_period_paragliding and returns 250.
		int default_period = DEFAULT_RECORDING_PERIOD_TRAVEL;
		
		switch (requestedFlightMode) {
			
			case AC_LISTENER_TRAVEL_RECORDER_MODE:
				default_period = DEFAULT_RECORDING_PERIOD_TRAVEL;
				break;		
				
			case AC_LISTENER_AEROBATICS_RECORDER_MODE:
				default_period = DEFAULT_RECORDING_PERIOD_AEROBATICS;
				break;	
				
			case AC_LISTENER_GLIDING_RECORDER_MODE:
				default_period = DEFAULT_RECORDING_PERIOD_GLIDING;
				break;				
				
			case AC_LISTENER_PARAGLIDING_RECORDER_MODE:
				default_period = DEFAULT_RECORDING_PERIOD_PARAGLIDING;
				break;
				
		}
		
		// The file is read on every call, so values written by setCustomPreferenceInfo take effect
		// without a restart.
		return sharedPreferences.getInt("recording_period_"+ getFlightModeAsId(requestedFlightMode), default_period);	
		
	}
	
	// return the recording period
	public int getRecordingPeriod() {
		// Period for the stored mode.
		return getRecordingPeriod(flight_mode);
	}
	
	// return the GPS updating period for a specific flight mode 
	public int getGpsUpdatePeriod(int requestedFlightMode) {
		
		// Same lookup as getRecordingPeriod with the gps_updating_period_ prefix; every mode
		// currently defaults to 125.
		int default_period = DEFAULT_GPS_UPDATING_PERIOD_TRAVEL;
		
		switch (requestedFlightMode) {
			
		case AC_LISTENER_TRAVEL_RECORDER_MODE:
			default_period = DEFAULT_GPS_UPDATING_PERIOD_TRAVEL;
			break;		
			
		case AC_LISTENER_AEROBATICS_RECORDER_MODE:
			default_period = DEFAULT_GPS_UPDATING_PERIOD_AEROBATICS;
			break;	
			
		case AC_LISTENER_GLIDING_RECORDER_MODE:
			default_period = DEFAULT_GPS_UPDATING_PERIOD_GLIDING;
			break;				
			
		case AC_LISTENER_PARAGLIDING_RECORDER_MODE:
			default_period = DEFAULT_GPS_UPDATING_PERIOD_PARAGLIDING;
			break;
			
	}
		
		return sharedPreferences.getInt("gps_updating_period_"+ getFlightModeAsId(requestedFlightMode), default_period);	
		
	}
	
	// return the gps updating period
	public int getGpsUpdatePeriod() {
		// GPS period for the stored mode.
		return getGpsUpdatePeriod(flight_mode);
	}
	
	// return the units mode for a specific flight mode
	public int getUnitsMode(int _requestedFlightMode) {
		
		// Default taken from the per-mode constants, then overridden by units_mode_<id>; e.g.
		// aerobatics with no stored key gives 2, shown as kt, ft & nm.
		int defaultMode = DEFAULT_UNITS_TRAVEL;
		
		switch (_requestedFlightMode) {
			
			case AC_LISTENER_TRAVEL_RECORDER_MODE:
				defaultMode = DEFAULT_UNITS_TRAVEL;
				break;		
					
			case AC_LISTENER_AEROBATICS_RECORDER_MODE:
				defaultMode = DEFAULT_UNITS_AEROBATICS;
				break;	
					
			case AC_LISTENER_GLIDING_RECORDER_MODE:
				defaultMode = DEFAULT_UNITS_GLIDING;
				break;				
					
			case AC_LISTENER_PARAGLIDING_RECORDER_MODE:
				defaultMode = DEFAULT_UNITS_PARAGLIDING;
				break;
					
		}
		
		int mode = sharedPreferences.getInt("units_mode_"+ getFlightModeAsId(_requestedFlightMode), defaultMode);	
		
		return mode;
		
	}
	
	/**
	 * Only UNITS_KT_FT_NM gives the imperial label; every other value, including out-of-range
	 * ones, reads as metric.
	 */
	public static String getUnitsFormat(int _unitsMode) {
		
		String format = "km/h, m & km";
		
		if ( _unitsMode == UNITS_KT_FT_NM) {
			format = "kt, ft & nm";
		}
		else {
			format = "km/h, m & km";
		}
		
		return format;
	}

	// store the custom preference info for a specific flight mode 
	public void setCustomPreferenceInfo(int _flightMode, int _preference, int _value) {
		
		// Keys match those read by the three getters above, e.g. (300, UNITS_MODE, 2) writes
		// units_mode_gliding = 2.
		SharedPreferences.Editor editor = sharedPreferences.edit();		
		
		if ( _preference == RECORDING_PERIOD) {
			editor.putInt("recording_period_"+ getFlightModeAsId(_flightMode), _value);	
		}
		else if ( _preference == GPS_UPDATDING_PERIOD) {
			editor.putInt("gps_updating_period_"+ getFlightModeAsId(_flightMode), _value);	
		}
		else if ( _preference == UNITS_MODE) {
			editor.putInt("units_mode_"+ getFlightModeAsId(_flightMode), _value);	
		}
		
		editor.commit();	
		
	}
	
	public static int getFlightModeFromPosition(int position) {
		
		// Maps list positions 0 to 3 to modes in cycling order, and any other position to travel;
		// the separate ifs act like else-ifs because the positions are distinct.
		int flight_mode = AC_LISTENER_TRAVEL_RECORDER_MODE;
		
		if (position == 0) {
			flight_mode = AC_LISTENER_TRAVEL_RECORDER_MODE;
		}
		if (position == 1) {
			flight_mode = AC_LISTENER_AEROBATICS_RECORDER_MODE;
		}
		if (position == 2) {
			flight_mode = AC_LISTENER_GLIDING_RECORDER_MODE;
		}
		if (position == 3) {
			flight_mode = AC_LISTENER_PARAGLIDING_RECORDER_MODE;
		}
		
		return flight_mode;	
	}
	
	public int getPositionFromFlightMode() {
		
		// Inverse of getFlightModeFromPosition for the stored mode; an unknown mode maps to
		// position 0.
		int position = 0;
		
		if (flight_mode == AC_LISTENER_TRAVEL_RECORDER_MODE) {
			position = 0;
		}
		if (flight_mode == AC_LISTENER_AEROBATICS_RECORDER_MODE) {
			position = 1;
		}
		if (flight_mode == AC_LISTENER_GLIDING_RECORDER_MODE) {
			position = 2;
		}
		if (flight_mode == AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
			position = 3;
		}
		
		return position;	
	}


	public int getFlightThresholdSpeedKt() {

		return getFlightThresholdSpeedKt(flight_mode);
	}

	public int getFlightThresholdSpeedKt(int _flightMode) {

		// Speed threshold in knots per mode: travel 40, aerobatics 50, gliding 30, paragliding 10;
		// an unknown mode keeps the initial 50.
		int speedMini = 50;

		if ( _flightMode == AC_LISTENER_TRAVEL_RECORDER_MODE) {
			speedMini = 40;
		}
		if ( _flightMode == AC_LISTENER_AEROBATICS_RECORDER_MODE) {
			speedMini = 50;
		}
		if ( _flightMode == AC_LISTENER_GLIDING_RECORDER_MODE) {
			speedMini = 30;
		}
		if ( _flightMode == AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
			speedMini = 10;
		}

		return speedMini;

	}

	/**
	 * Kept in memory only, never persisted, so it is false again in each new process.
	 */
	public boolean isSensorAlertDone() {
		return sensorAlertDone;
	}

	public void setSensorAlertDone(boolean sensorAlertDone) {
		this.sensorAlertDone = sensorAlertDone;
	}

	/**
	 * Also kept in memory only; it starts as true in each process.
	 */
	public boolean isLiveTrackConfPageNeverOpen() {
		return liveTrackConfPageNeverOpen;
	}

	public void setLiveTrackConfPageNeverOpen(boolean liveTrackConfPageNeverOpen) {
		this.liveTrackConfPageNeverOpen = liveTrackConfPageNeverOpen;
	}

	public boolean isOnCheatMode() {
		return onCheatMode;
	}

	/**
	 * Unlike the two flags above, this one is committed under cheat_mode and restored at
	 * initialization.
	 */
	public void setOnCheatMode(boolean onCheatMode) {
		this.onCheatMode = onCheatMode;
		// set preference
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("cheat_mode", onCheatMode);
		editor.commit();
	}

	public String getAltitudeAsString(double altitude_ft, int _flightMode) {
		String altitudeAsString = "";
		// Input is always in feet; metric mode converts with constantForGeneralUse.FT_TO_M, and
		// both paths round down, e.g. 1234.7 ft in imperial mode gives "1234 ft" and -0.5 gives
		// "-1 ft". The units preference may be read from the file twice.
		if (getUnitsMode(_flightMode) == UNITS_KMH_M_KM) {
			// return altitude in meter
			altitudeAsString = (int)Math.floor(altitude_ft * constantForGeneralUse.FT_TO_M) + " m";
		}
		else if (getUnitsMode(_flightMode) == UNITS_KT_FT_NM) {
			// return altitude in feet
			altitudeAsString = (int)Math.floor(altitude_ft) + " ft";
		}
		else {
			// return altitude in feet
			altitudeAsString = (int)Math.floor(altitude_ft) + " ft";
		}

		return altitudeAsString;
	}

	public String getDistanceAsString(double distance_m, int _flightMode) {
		String distanceAsString = "";
		// Input is in metres; metric divides by 1000 and rounds down, e.g. 15600 m gives "15 km";
		// other modes divide by constantForGeneralUse.NM_TO_M and show whole nautical miles.
		if (getUnitsMode(_flightMode) == UNITS_KMH_M_KM) {
			// return distance in kilometer
			distanceAsString = (int)Math.floor(distance_m/1000) + " km";
		}
		else if (getUnitsMode(_flightMode) == UNITS_KT_FT_NM) {
			// return distance in nautical miles
			distanceAsString = (int)Math.floor(distance_m/constantForGeneralUse.NM_TO_M) + " nm";
		}
		else {
			// return distance in nautical miles
			distanceAsString = (int)Math.floor(distance_m/constantForGeneralUse.NM_TO_M) + " nm";
		}

		return distanceAsString;
	}

	/**
	 * No bounds check: an index outside the array throws ArrayIndexOutOfBoundsException, and a
	 * null array throws NullPointerException.
	 */
	public static int getValueFromArrayIndex(int[] the_array, int _index)
	{
		return the_array[_index];
	}

	public static int getArrayIndexFromValue(int[] the_array, int _value)
	{
		// The first match wins, so duplicates give the lowest index; a value not found also gives
		// 0, the same as a match in the first slot. E.g. {31,125,250} with 125 gives 1, and with
		// 500 gives 0.
		int index = 0;
		// retrieve the index of the first matching value, 0 if none
		for (int i=0; i<the_array.length; i++) {
			if (_value == the_array[i]) {
				index = i;
				break;
			}
		}

		return index;
	}
}
