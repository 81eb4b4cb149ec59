/*
 * Keeps a fused location client for the screen and turns its last known fix into a GPS status
 * icon, an altitude string and a nearest-airport label. A main-thread runnable ticks once per
 * second: it draws the UTC clock, connects the client when it is not connected, and recomputes the
 * status from the fix accuracy. onCreate starts that loop, builds the location request and client,
 * and loads the airport list on a background task. The tick, the location callback and the loader
 * share theGpsStatus and closerAirport. onPause and onStop release the client unless lockMode is
 * set, and subscribeGPS rebuilds it lazily.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.airport.Airport;
import com.jalnerio.frederic.flightrecorderproject.business.airport.AirportManager;
import com.jalnerio.frederic.flightrecorderproject.utils.RollingMean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse.ACCURACY_AUTHORIZED;
import static com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse.ACCURACY_REQUIRED;
import static com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse.GPS_AVAILABLE;
import static com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse.GPS_CAPTURED;
import static com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse.GPS_DISABLED;

/**
 * Base activity for screens that track the location through the fused location provider, show a
 * UTC clock, the GPS status icon and the closest airport. The layout set by the subclass must hold
 * the timer, pitch, roll, airport and GPS image views.
 */
public class LocationBasedActivity extends         FragmentActivity
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Main-looper handler that reposts updateTimerThread every second.
     */
    private Handler customHandler = new Handler();
    private Button recorderButton, viewerButton;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private TextView timerValue, statusText, checkTextView, pitchText, rollText, closerAirportView;
    /**
     * theGpsStatusHasChanged is raised by the tick when it reaches GPS_CAPTURED and is cleared by
     * the same tick after one airport refresh.
     */
    boolean doubleBackToExitPressedOnce = false, theGpsStatusHasChanged = false;
    /**
     * When true, onPause and onStop keep the client and its updates alive while the screen is
     * hidden.
     */
    protected boolean lockMode = false ;
    public boolean exitAppRequested = false;
    /**
     * Text returned by getAltitude; the tick sets it back to "locating..." when a fix carries no
     * altitude.
     */
    public String altitudeAsString = "locating...";
    /**
     * One of GPS_DISABLED, GPS_AVAILABLE or GPS_CAPTURED; each tick starts again from GPS_DISABLED
     * before re-evaluating.
     */
    private int theGpsStatus = GPS_DISABLED;
    LocationManager locationManager = null;
    /**
     * Static, so every instance reads the same manager once the background task has loaded its
     * list.
     */
    private static AirportManager airportManager;
    /**
     * Cached nearest airport; a new lookup happens only while it is null, and the tick sets it to
     * null whenever the status drops to GPS_AVAILABLE.
     */
    private Airport closerAirport = null;
    /**
     * Rolling accuracy average, created in onCreate with 60 as its window argument and fed one
     * sample per tick that has a fix.
     */
    RollingMean gpsAccuracyMean = null;
    /**
     * Used by the tick, e.g. 1000.0 m becomes floor(3280.84) = 3280 ft.
     */
    private static final double METER_TO_FEET = 3.2808399;

    private static final int AIRPORTS_LOADER = 0;
    String lastFragmentTag = "", currentFragmentTag = "";
    /**
     * Time in ms of the last airport lookup; refreshAirport(Location) uses it to allow at most one
     * lookup every 5 s.
     */
    long lastTimeAirportIdent = 0;
    /**
     * Set during teardown so that a late onConnected does not request updates again.
     */
    boolean destroyingApplication = false;
    /**
     * Limits the connection-failure toast to one per activity instance.
     */
    boolean messageDisplayed = false ;


    public int getTheGpsStatus() {
        return theGpsStatus;
    }
    public void setTheGpsStatus(int theGpsStatus) {
        this.theGpsStatus = theGpsStatus;
    }

    /**
     * Must be called by the subclass after setContentView; the tick writes the clock here, and the
     * airport label is written by refreshAirport and updateGpsAvailability.
     */
    public void prepareGui() {
        timerValue = (TextView) findViewById(R.id.textViewUtcTimer);
        pitchText = (TextView) findViewById(R.id.textViewPitch);
        rollText = (TextView) findViewById(R.id.textViewRoll);
        closerAirportView = (TextView) findViewById(R.id.textViewAirport);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Even with zero delay the runnable is only queued, so it runs after the current onCreate
        // chain (including the subclass's) has returned.
        customHandler.postDelayed(updateTimerThread, 0);    // Launch the watch thread
        // Builds the request and the client without connecting; the first tick that finds the
        // client disconnected calls connect().
        subscribeGPS() ;
        locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        lastTimeAirportIdent = 0 ;
        gpsAccuracyMean = new RollingMean( 60 );

        // check availability of play services
        if ( GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS) {
            // Both fields are already set by the earlier call, so the null checks inside
            // subscribeGPS make this call build nothing new.
            subscribeGPS();
        }
        // load airport database
        LoadAirportsTask task = new LoadAirportsTask();
        // The file is read off the main thread; until the list is loaded, refreshAirport shows
        // "Loading airfields...".
        task.execute( getAssets() ) ;
   }

    private class LoadAirportsTask extends AsyncTask<AssetManager, Void, Void> {

        @Override
        protected Void doInBackground(AssetManager... assets) {
            // Writes the shared static field from the background thread.
            airportManager = AirportManager.getAirportManager() ;
            airportManager.loadAirportsFile( assets[0] ) ;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so the refresh may update views.
            refreshAirport();
        }
    }

    /**
     * Returns null when there is no client or it is not connected, otherwise the last known fix,
     * which itself can be null.
     */
    public Location getLocationCoordinates() {

        if ( mGoogleApiClient != null) {

            if ( mGoogleApiClient.isConnected() ) {
                return getLocation();
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Does nothing unless the client is connected; it then feeds the last known fix to the
     * Location overload.
     */
    public void refreshAirport() {

        if ( mGoogleApiClient != null) {
            if ( mGoogleApiClient.isConnected() ) {
                Location loc = getLocation();
                refreshAirport( loc );
            }
        }
    }


    /**
     * Refreshes first, then falls back to "Not Localized" when no airport is cached.
     */
    public String getCloserAirportLocation() {

        String airport = "Not Localized";

        refreshAirport();
        if ( closerAirport != null ) {
            airport = closerAirport.getName();
        }
        return airport;
    }

    public Airport getCloserAirport() {
        return closerAirport;
    }

    /**
     * Uncached lookup that neither reads nor updates closerAirport or the 5 s throttle; a null
     * location yields null.
     */
    public Airport refreshAndGetAirport( Location _location ) {
        Airport tmpCloserAirport = null ;

        airportManager = AirportManager.getAirportManager() ;
        if ( _location != null ) {
            tmpCloserAirport = airportManager.getCloserAirport(_location.getLatitude(), _location.getLongitude());
        }
        return tmpCloserAirport;
    }

    /**
     * Looks up the airport only while none is cached and at least 5 s have passed. With
     * lastTimeAirportIdent 0, a call at 10000 ms runs a lookup; a call at 12000 ms is skipped if
     * that lookup found nothing.
     */
    public void refreshAirport( Location location ) {

        // in case there is no closer airport, try to localize it
        if ( closerAirport == null && location != null ) {
            long currentTimeMs = System.currentTimeMillis() ;
            if ( currentTimeMs - lastTimeAirportIdent > 5000 ) {
                lastTimeAirportIdent = currentTimeMs ;
                airportManager = AirportManager.getAirportManager() ;
                closerAirport = airportManager.getCloserAirport(location.getLatitude(), location.getLongitude());
            }
        }

        // display it
        if ( (mGoogleApiClient != null) && (closerAirport != null) && ( theGpsStatus == GPS_CAPTURED ) ) {
            String airportName = closerAirport.getName() ;

            if ( mGoogleApiClient.isConnected() ) {
                Location loc = getLocation();
                if ( loc != null ) {
                    // GPS_CAPTURED can also come from a low mean, so a single fix can be worse
                    // than 30 m; a 42.6 m fix shows "Name (43 m)".
                    if ( loc.getAccuracy() > ACCURACY_REQUIRED ) {
                        String accuracyAsString = closerAirport.getName() + " (" + Math.round( loc.getAccuracy() ) + " m)" ;
                        closerAirportView.setText( accuracyAsString );
                    }
                    else {
                        closerAirportView.setText(airportName);
                    }
                }
            }
            else {
                closerAirportView.setText(airportName);
            }
        }
        else {
            // airportManager stays null until the loader or a lookup has fetched it.
            if ( (airportManager == null) || (! airportManager.isListLoaded()) ) {
                closerAirportView.setText("Loading airfields..." ) ;
            }

            else {
                closerAirportView.setText("");
            }
        }
     }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the client if onStop or onPause released it.
        subscribeGPS() ;
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeGPS() ;
    }

    @Override
    public void onStop() {
        super.onStop();
        // In lock mode the subscription survives so recording can go on off-screen.
        if ( getLockMode() == true) {
            // TODO : decide whether to avoid to stop when switching screens to also avoid accessing gps from multiple (2) classes
            Toast.makeText(this, "continue recording...", Toast.LENGTH_SHORT).show() ;
        }
        else {
            unSubscribeGPS();
        }
    }

     @Override
    public void onPause() {
         super.onPause();
        if ( getLockMode() == true) {
            // TODO : decide whether to avoid to stop when switching screens to also avoid accessing gps from multiple (2) classes
            Toast.makeText( this, "continue recording...", Toast.LENGTH_SHORT).show() ;
        }
        else {
            unSubscribeGPS();
        }
    }

    /**
     * Stops the clock loop, blocks new update requests, and releases the client. It can run twice
     * (from exitApp, then onDestroy); on the second run it finds the client already null.
     */
    public void cleanBeforeDestroying() {
        customHandler.removeCallbacks( updateTimerThread );
        destroyingApplication = true ;
        // After this the client is disconnected and null, connected or not.
        unSubscribeGPS();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanBeforeDestroying() ;
    }

    /**
     * Asks for confirmation. "Yes" flags the exit, tears down, then performs a back press; "No"
     * only closes the dialog.
     */
    public void exitApp() {
        AlertDialog alertDialog = new AlertDialog.Builder(LocationBasedActivity.this).create();
        alertDialog.setTitle("Exit " + getResources().getString(R.string.app_name) + " ?");
        alertDialog.setIcon(R.drawable.new_app_mini_logo);
        alertDialog.setMessage("Sure you want to exit app ?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitAppRequested = true;
                        cleanBeforeDestroying();
                        // TODO : check whether to use either onDestroy(); or onBackPressed();
                        onBackPressed();
                    }
                }
        );
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix delivered by the fused provider goes through the same throttled lookup and
        // label update.
        refreshAirport( location ) ;
    }


    public void setAltitude( int _altitude_ft, int _altitude_meters) {
        int mode = UserConfiguration.getUserConf().getFlightMode();
        // The gliding and paragliding modes show the altitude in meters; every other mode shows feet.
        if ((mode == UserConfiguration.AC_LISTENER_GLIDING_RECORDER_MODE) || (mode == UserConfiguration.AC_LISTENER_PARAGLIDING_RECORDER_MODE)) {
            altitudeAsString = Integer.toString(_altitude_meters) + " m";
        }
        else {
            altitudeAsString = Integer.toString(_altitude_ft) + " ft";
        }
    }

    public String getAltitude() {
        return altitudeAsString;
    }

   /**
    * One tick: status becomes GPS_CAPTURED if this fix is under 30 m or the mean is under 50 m.
    * Otherwise it becomes GPS_AVAILABLE if the GPS provider is enabled, and stays GPS_DISABLED if
    * not. For example, a 40 m fix with a mean of 45 counts as captured, while 40 m with a mean of
    * 60 counts as available.
    */
   private Runnable updateTimerThread = new Runnable(){

        public void run() {

           // display UTC time
           Date date = new Date();
           SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
           df.setTimeZone(TimeZone.getTimeZone("UTC"));
           String formattedDate = df.format( date );
           timerValue.setText("UTC: " + formattedDate);
           theGpsStatus = GPS_DISABLED ;

           // refresh gps status and take a position when it is valid
           if (mGoogleApiClient != null) {
               if (mGoogleApiClient.isConnected()) {
                   Location loc = getLocation();
                   if (loc != null) {

                       gpsAccuracyMean.add( loc.getAccuracy() ); // compute mean accuray over latest coordinates
                       if ( ( loc.getAccuracy() < ACCURACY_REQUIRED ) || ( gpsAccuracyMean.getAverage() < ACCURACY_AUTHORIZED ) ) {
                           // update the flag indicating whether the gps has already been successfully captured
                           if ( theGpsStatus != GPS_CAPTURED ) {
                               theGpsStatusHasChanged = true;
                           }
                           theGpsStatus = GPS_CAPTURED ;
                       }
                       else if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
                           theGpsStatus = GPS_AVAILABLE;
                           closerAirport = null ;
                       }

                       if (loc.hasAltitude()) {
                           // Both values are floored: 152.9 m gives 152 m and floor(501.64) = 501
                           // ft.
                           setAltitude((int) Math.floor(loc.getAltitude() * METER_TO_FEET), (int) Math.floor(loc.getAltitude()));
                       } else {
                           altitudeAsString = "locating..." ;
                       }
                       if ( theGpsStatusHasChanged == true )
                       {
                           refreshAirport();
                           theGpsStatusHasChanged = false ;
                       }
                   }
               } else {
                   // The connection is started here and not in subscribeGPS; while the client
                   // stays disconnected, connect() is issued again every second.
                   mGoogleApiClient.connect();
               }
               // Runs even while the client is still connecting, when the status stays
               // GPS_DISABLED, so the icon is hidden and the label is blanked.
               updateGpsAvailability();
           }
           // The loop reposts itself each tick and stops only when cleanBeforeDestroying removes
           // the callback.
           customHandler.postDelayed( this, 1000 );
       }
   } ;

    @Override
    public void onConnected(Bundle bundle) {
        // Skips the request once teardown has begun.
        if ( destroyingApplication == false ) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Reads the provider's cached last fix without checking the connection; returns null when
     * there is no client.
     */
    public Location getLocation() {
        Location location = null ;
        if ( mGoogleApiClient != null) {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        return location;
    }

   /**
     * Create the location request and the Google API client
     */
    public void subscribeGPS() {
        // Create the LocationRequest object
        if ( mLocationRequest == null ) {
            // The interval is read from the user configuration only when the request is first
            // built, and this class never resets mLocationRequest.
            mLocationRequest = LocationRequest.create();
            // Use high accuracy
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Set the update interval from the user configuration
            mLocationRequest.setInterval( UserConfiguration.getUserConf().getGpsUpdatePeriod() );
        }
        // Create a new location client, using the enclosing class to handle callbacks.
        if ( mGoogleApiClient == null ) {
            // Builds the client only; connecting is left to the clock tick.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * Afterwards the client field is null, so the next subscribeGPS builds a fresh client. Any
     * exception is only reported with a toast.
     */
    public void unSubscribeGPS() {

        try {
            if (mGoogleApiClient != null) {
                // If connected, stop periodic updates; a client still connecting is disconnected
                // and released as well
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null ;
            }
        }
        catch (Exception e) {
            Toast.makeText( this, "Exception in unSubscribeGPS().", Toast.LENGTH_LONG).show() ;
        }
    }


    /**
     * GPS_AVAILABLE shows an animated search icon and replaces the airport label with the fix
     * accuracy (87.4 m gives "87 m"). GPS_CAPTURED shows the fixed icon without animation, and any
     * other status hides the icon and blanks the label.
     */
    public void updateGpsAvailability() {
        // Update GPS image view in bottom bar
        // Display activity indicator image
        ImageView imgView = (ImageView) findViewById(R.id.gps_available_image_view);

        if ( theGpsStatus == GPS_AVAILABLE ) {
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource( R.drawable.icon_gps_mini_search );
            Animation searchGpsAnimation = AnimationUtils.loadAnimation(this, R.anim.search_gps);
            imgView.setVisibility(View.VISIBLE);
            imgView.startAnimation(searchGpsAnimation);
            // TODO: adds an option to enable the accuracy display
            Location loc = getLocation();
            if ( loc != null ) {
                String accuracyAsString = Math.round(loc.getAccuracy()) + " m" ;
                closerAirportView.setText( accuracyAsString );
            }
        }
        else if ( theGpsStatus == GPS_CAPTURED ) {
            imgView.setImageResource(R.drawable.icon_gps_mini_fixed);
            imgView.clearAnimation();
            imgView.setVisibility(View.VISIBLE);
        }
        else {
            imgView.clearAnimation();
            imgView.setVisibility(View.INVISIBLE);
             closerAirportView.setText("") ;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // avoid saying several times a message
        if ( messageDisplayed == false ) {
            Toast.makeText( this, "GPS connection failed", Toast.LENGTH_LONG).show() ;
            messageDisplayed = true ;
        }
    }


    public void setPitchAndRoll(double _pitch, double _roll) {
       // Math.round returns a long, which Double.toString receives as a double, so 12.6 is
       // displayed as "13.0 °".
       pitchText.setText(Double.toString(Math.round(_pitch)) + " \u00B0");  // round to the nearest integer
       rollText.setText(Double.toString(Math.round(_roll)) + " \u00B0");  // round to the nearest integer
   }

   public void setStatus( String _status ) {
   }

    /**
     * Read by onPause and onStop; subclasses switch it through the protected lockMode field.
     */
    public boolean getLockMode(){
        return lockMode;
    }

}
