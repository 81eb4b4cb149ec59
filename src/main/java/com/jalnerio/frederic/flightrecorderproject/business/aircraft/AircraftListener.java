/*
 * Turns Android accelerometer, gyroscope, rotation-vector and pressure events into an attitude, a
 * vertical load factor and a barometric vertical speed. In mode 0 it only pushes pitch, roll and
 * acceleration to a live plot every 125 ms. In any other mode, while recording, it paces CSV
 * lines, one-second IGC fixes and LiveTrack24 positions by sensor timestamps, and stops the
 * recording once a flavor-dependent time limit has passed. The expected order is: the constructor
 * registers the listeners, startRecording opens the files and sets recording, events stream in,
 * and stopRecording closes the files, writes the synthesis file and unregisters. All handlers
 * share cached sensor values and one wall-clock/sensor-clock reference pair, which converts event
 * nanoseconds into epoch milliseconds.
 */
package com.jalnerio.frederic.flightrecorderproject.business.aircraft;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.WindowManager;

import com.jalnerio.frederic.flightrecorderproject.BuildConfig;
import com.jalnerio.frederic.flightrecorderproject.HomepageActivity;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.airport.Airport;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidSensorsCsvSynthesisWriter;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidSensorsCsvWriter;
import com.jalnerio.frederic.flightrecorderproject.business.igc.IgcWriter;
import com.jalnerio.frederic.flightrecorderproject.business.livetrack24.LiveTrack24;
import com.jalnerio.frederic.flightrecorderproject.business.livetrack24.LiveTrack24SendPositionTask;
import com.jalnerio.frederic.flightrecorderproject.business.webservice.SendEventTask;
import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;
import com.jalnerio.frederic.flightrecorderproject.fragment.RecorderFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.SensorsFragmentPro;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.RollingMean;
import com.jalnerio.frederic.flightrecorderproject.utils.SensorsHelper;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeRollingValue;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Main class to manage sensors values, phases update, logging to files
 *
 */
public class AircraftListener implements SensorEventListener {

    /**
     * Refresh period of the mode 0 plot; it is multiplied by 1e6 to compare with nanosecond event
     * timestamps, so 125 ms is 125,000,000 ns.
     */
    public static final float SENSOR_PLOT_REFRESH_MS = 125f;
    Fragment fragment = null;
    Activity activity = null;
    SensorManager mSensorManager;

    private final WindowManager mWindowManager;

    Sensor mAccSensor;
    Sensor mGyroSensor;
    Sensor pressureSensor = null;
    Sensor mRotationSensor;
    /**
     * Sixteen floats hold the 4x4 form of the rotation matrix; both getRotationMatrixFromVector
     * and getOrientation accept that length.
     */
    private float[] rotationMatrix = new float[16];
    /**
     * Latest gyroscope and accelerometer readings, cloned from each event so later events cannot
     * change them; each sensor type refreshes only its own array.
     */
    private float[] gyroEventValues = new float[3];
    private float[] accEventValues = new float[3];
    /**
     * Stays false until the accelerometer reports a non-zero axis, because accEventValues starts
     * as all zeros and would give a false first attitude.
     */
    boolean acceleroChecked = false;
    private static final float NANO2S = 1.0f / 1000000000.0f;
    public static final float EPSILON = 1e-9f;
    long gyroEventTimestamp;
    long sensorEventTimestamp;
    long timestampStart = 0;

    /**
     * Timestamp of the event that last ran updateOrientation; elapsedTime is measured from
     * sensorTimeReference to this value.
     */
    long lastGyroEventTimestamp;
    // the gyro sample up to which pitch and roll have been integrated
    long integratedGyroEventTimestamp = 0;


    /**
     * Selects the branch in updateOrientation: 0 feeds the plot fragment, anything else drives
     * recording and tracking.
     */
    private long mode = 0;

    //Mode 0
    private RollingMean mean = null;

    //Mode 1
    long stabEventTimestamp = 0;
    /**
     * Sensor timestamp (ns) of the last CSV slot; compared with the user's recording period.
     */
    long storeDataTimestamp = 0;

    public static final long LIVE_TRACK_PERIOD_MILLISECONDS = 30000L;

    public static final int IGC_PERIOD_MILLISECONDS = 1000;

    public static final int FIFTEEN_MIN_IN_SECONDS = 900;

    /**
     * Set only by startRecording once the CSV writer exists, and cleared by stopRecording; it
     * gates every file and network write.
     */
    boolean recording = false;

    double previousAltitude = 0;
    /**
     * Count of CSV lines and the epoch milliseconds of the first and last one, used by
     * stopRecording for the total duration; firstEpoch 0 means no line has been written yet.
     */
    long samples = 0;
    long firstEpoch = 0;
    long lastEpoch = 0;
    private final float deltaRotationVector[] = new float[4];


    private static final int M105M180 = 5;
    private static final int M75M105 = 4;
    private static final int P105P180 = 3;
    private static final int P75P105 = 2;
    private static final int M75P75 = 1;

    /**
     * Current pitch state; outside the plus or minus 75 degree band the absolute pitch is replaced
     * by gyro integration or by 180-degree mirroring.
     */
    int pitchState = M75P75;

    double pitch = 0;
    double roll = 0;
    double yaw = 0;

    float offset_roll = 0;
    float offset_pitch = 0;

    /**
     * Sentinels placed outside any expected Nz so the first sample replaces both bounds.
     */
    double minVerticalLoadFactor = 100;
    double maxVerticalLoadFactor = -100;

    AircraftPhase aircraftPhase = null;

    Airport airport = null;
    float startBattery = 0;
    float endBattery = 0;

    //Timestamp values for GPS
    private long myTimeReference = 0;
    /**
     * Sensor timestamp in ns taken together with myTimeReference in ms; together they map any
     * event timestamp to epoch milliseconds.
     */
    private long sensorTimeReference = 0;

    /**
     * Latched flags: each is set when its period elapses and cleared only when a write consumes
     * it, so the first write happens on the first eligible event.
     */
    boolean time_is_up = true;
    private long elapsedTime = 0;
    /**
     * Upper limit on elapsed sensor time in seconds before recording is stopped automatically; the
     * constructor resets it per flavor.
     */
    private long maxRecordingTimeInSeconds = FIFTEEN_MIN_IN_SECONDS;

    //Timestamp values for IGC
    long storeDataTimestampIgc = 0;
    boolean time_is_up_igc = true;

    //Timestamp values for Live Track24
    long storeDataTimestampLiveTrack = 0;
    boolean time_is_up_live_track = true;

    private LiveTrack24 live = null;

    /**
     * LiveTrack24 period in milliseconds; the constructor replaces the default with the configured
     * value in seconds times 1000.
     */
    long live_track_24_period_ms = LIVE_TRACK_PERIOD_MILLISECONDS;

    boolean flight_tracking = false;


    AndroidSensorsCsvWriter csv = null;
    AndroidSensorsCsvSynthesisWriter csvSynthesis = null;

    String filename = "";
    String filename_synthesis = "";
    String versionAsString = "";

    /**
     * Bounds start at the opposite extremes so the first fix sets all four; with no fix at all the
     * synthesis receives these sentinels.
     */
    double upperLatitude = -Double.MAX_VALUE;
    double lowerLatitude = Double.MAX_VALUE;

    double upperLongitude = -Double.MAX_VALUE;
    double lowerLongitude = Double.MAX_VALUE;

    /**
     * Pressure of the previous barometer event, the reference for the next vertical speed and the
     * base of the 20 percent jump check.
     */
    float previous_pressure_hpa = 0;

    //vertical speed from baro
    float vz = Float.NaN;

    boolean pressureSensorAvailable = false;

    /**
     * Set on every pressure event and never cleared in this class.
     */
    boolean baroPressureUpdated = false;

    float pressure_hpa = Float.NaN;

    long lastPressureUpdateTimestamp = 0;

    long deltaTimePressureUpdate = 0;

    /**
     * Holds timestamped altitude deltas; computeVzFromBaro reads a rate from it.
     */
    TimeRollingValue timeRollingDeltaZ = new TimeRollingValue(10, 5f);

    long indexFactice = 0;

    Location lastLocation = null;
    Location currentLocation = null;

    String flavor = "UNKNOWN";

    /**
     * The fragment must belong to a HomepageActivity, because the activity is cast to it here and
     * throughout; in mode 0 it must be a SensorsFragmentPro, otherwise a RecorderFragment, for the
     * casts in updateOrientation.
     */
    public AircraftListener(Fragment _fragment, long _mode) {
        fragment = _fragment;
        activity = fragment.getActivity();
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mWindowManager = activity.getWindow().getWindowManager();

        mAccSensor = SensorsHelper.getSensorHelper().getAcceleroSensor(activity);
        mGyroSensor = SensorsHelper.getSensorHelper().getGyroSensor(activity);
        mRotationSensor = SensorsHelper.getSensorHelper().getRotationSensor(activity);

        pressureSensor = SensorsHelper.getSensorHelper().getPressureSensor(activity);


        // Listening starts here, before any recording, so attitude and the time reference are set
        // up as soon as the object exists.
        mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mGyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mAccSensor, SensorManager.SENSOR_DELAY_NORMAL);


        // The barometer is optional; without it no pressure events arrive, so pressure_hpa and vz
        // stay NaN in every CSV line.
        if (pressureSensor != null) {
            mSensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
            pressureSensorAvailable = true;
        } else {
            pressureSensorAvailable = false;
        }


        mode = _mode;

        if (mode == 0) {
            mean = new RollingMean((1000));
        }

        // For example, a configured period of 30 gives 30,000 ms, which updateOrientation compares
        // as 30,000,000,000 ns.
        live_track_24_period_ms = UserConfiguration.getUserConf().getPeriodFT24() * 1000L;

        // The lite flavor is capped at 900 s and the others at 86,400 s; cheat mode then lifts any
        // flavor to 86,400 s and overrides the flavor label.
        if (BuildConfig.FLAVOR.contentEquals("lite")) {
            maxRecordingTimeInSeconds = FIFTEEN_MIN_IN_SECONDS;
            flavor = "LITE";
        } else {
            maxRecordingTimeInSeconds = 24 * 3600;
            flavor = "PRO";
        }

        if (UserConfiguration.getUserConf().isOnCheatMode() == true) {
            maxRecordingTimeInSeconds = 24 * 3600;
            flavor = "CHEAT";
        }

        // The nearest airport is captured once at construction and handed later to the phase
        // tracker.
        airport = ((HomepageActivity) activity).getCloserAirport();


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Handles sensor values
     *
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // Any exception while handling an event is swallowed, so one bad event is dropped rather
        // than stopping the sensor stream.
        try {

            if (event != null) {

                // Pressure events only update the vertical speed and never trigger an attitude
                // update.
                if (Sensor.TYPE_PRESSURE == event.sensor.getType()) {

                    pressure_hpa = event.values[0];

                    baroPressureUpdated = true;

                    deltaTimePressureUpdate = event.timestamp - lastPressureUpdateTimestamp;

                    // The very first pressure sample has no predecessor, so only the previous
                    // value and timestamp are stored.
                    if (lastPressureUpdateTimestamp > 0) {

                        vz = computeVzFromBaro(pressure_hpa, event.timestamp, deltaTimePressureUpdate);

                    }

                    previous_pressure_hpa = pressure_hpa;
                    lastPressureUpdateTimestamp = event.timestamp;
                } else {
                    // Each motion sensor only refreshes its cached values; the attitude is
                    // recomputed below from whatever the three caches hold.
                    switch (event.sensor.getType()) {
                        case Sensor.TYPE_ACCELEROMETER:
                            accEventValues = event.values.clone();

                            break;

                        case Sensor.TYPE_GYROSCOPE:
                            gyroEventValues = event.values.clone();
                            gyroEventTimestamp = event.timestamp;

                            break;
                        case Sensor.TYPE_ROTATION_VECTOR:
                            if (rotationMatrix != null)
                                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                            break;
                        // Unrelated sensor types leave without touching attitude or timing.
                        default:
                            return;
                    }

                    if ((acceleroChecked == false) && (accEventValues != null) && ((accEventValues[0] != 0) || (accEventValues[1] != 0) || (accEventValues[2] != 0))) {
                        acceleroChecked = true;
                    }

                    if ((acceleroChecked == true)
                            && (accEventValues != null)
                            && (gyroEventValues != null)
                            && (rotationMatrix != null)) {
                        sensorEventTimestamp = event.timestamp;

                        // The first event that passes the checks fixes the wall-clock and
                        // sensor-clock pair used for every later epoch conversion and for
                        // elapsedTime.
                        if ((myTimeReference == 0) || (sensorTimeReference == 1)) {
                            myTimeReference = System.currentTimeMillis();
                            sensorTimeReference = event.timestamp;
                        }

                        updateOrientation(accEventValues, rotationMatrix, gyroEventValues, sensorEventTimestamp);
                    }

                }

                return;
            }
        } catch (Exception e) {

        }


    }//onSensorChanged

    /**
     * Recomputes attitude and load-factor bounds on every qualifying motion event, then either
     * schedules recording outputs or plot points depending on mode.
     */
    private void updateOrientation(float[] accValues, float[] rotationMatrix, float[] gyroEventValues, long sensorEventTimestamp) {

        float[] instantOrientation = new float[3];
        SensorManager.getOrientation(rotationMatrix, instantOrientation);


        lastGyroEventTimestamp = sensorEventTimestamp;

        double original_yaw = 0, original_pitch = 0, original_roll = 0;

        original_yaw = Math.toDegrees(instantOrientation[0]);
        // getOrientation's pitch is negated here, so positive pitch follows the code's own sign
        // convention rather than the raw angle.
        original_pitch = -Math.toDegrees(instantOrientation[1]);
        original_roll = Math.toDegrees(instantOrientation[2]);

        computePitchYawRoll(original_pitch, original_roll, original_yaw);
        // Marks the current gyro sample as integrated, so the next gyro integration covers only
        // the time since this sample; without a new gyro event dT is zero.
        integratedGyroEventTimestamp = gyroEventTimestamp;

        // The raw z-axis acceleration in m/s² is tracked, not a value divided by G.
        computeMinMaxNz(accValues[2]);


        if (mode != 0L) {

            long delta = sensorEventTimestamp - storeDataTimestamp;
            long delta_igc = sensorEventTimestamp - storeDataTimestampIgc;
            long delta_live_track = sensorEventTimestamp - storeDataTimestampLiveTrack;
            int recording_period = UserConfiguration.getUserConf().getRecordingPeriod();

            // recording_period is in milliseconds (x 1e6 gives nanoseconds, as a long).
            if (delta > (1000000L * recording_period)) {
                time_is_up = true;
                storeDataTimestamp = sensorEventTimestamp;
            }

            // IGC fixes use a fixed one-second window, 1,000,000,000 ns.
            if (delta_igc > (1000000000L)) {
                time_is_up_igc = true;
                storeDataTimestampIgc = sensorEventTimestamp;
            }

            // The period is in ms, so 1e6 times it gives ns; 30,000 ms becomes 30,000,000,000 ns.
            if (delta_live_track > (1000000L * live_track_24_period_ms)) {
                time_is_up_live_track = true;
                storeDataTimestampLiveTrack = sensorEventTimestamp;
            }


            if ((recording == true) && (time_is_up_igc == true)) {
                time_is_up_igc = false;

                // Converts the window timestamp to epoch ms; for example an event 2.5e9 ns after
                // sensorTimeReference gives myTimeReference + 2500.
                long timestampAsEpoch = myTimeReference + Math
                        .round((storeDataTimestampIgc - sensorTimeReference) / 1000000.0);

                Calendar calendar = TimeUtils.getGmtAsCalendar(timestampAsEpoch);

                currentLocation = ((HomepageActivity) activity).getLocationCoordinates();
                IgcWriter.getInstance().logToIgcFile(currentLocation, null, calendar);
            }//if IGC update is needed

            // Positions are sent only while recording with tracking enabled and an open
            // LiveTrack24 session; otherwise the slot is still consumed and skipped.
            if ((recording == true) && (time_is_up_live_track == true) && (flight_tracking == true)) {
                time_is_up_live_track = false;

                if (live.isConnected()) {
                    currentLocation = ((HomepageActivity) activity).getLocationCoordinates();

                    live.setPositionData(currentLocation);

                    LiveTrack24SendPositionTask task = new LiveTrack24SendPositionTask(fragment);

                    task.execute("");
                }//if live track connected
            }//if Live Track 24 update is needed


            // The CSV line uses the user recording period; its timestamp is converted to epoch ms
            // the same way as the IGC one.
            if ((recording == true) && (time_is_up == true)) {
                time_is_up = false;

                long timestampAsEpoch = myTimeReference + Math
                        .round((sensorEventTimestamp - sensorTimeReference) / 1000000.0);

                currentLocation = ((HomepageActivity) activity).getLocationCoordinates();

                // The phase tracker is only created after more than one second of elapsed time; the
                // first lines keep the default phase.
                if (elapsedTime > 1 && (aircraftPhase == null)) {
                    // elapsedTime is in whole seconds, so this first happens once it reaches 2.
                    aircraftPhase = new AircraftPhase(currentLocation, airport, activity, recording_period);
                }

                if (aircraftPhase != null) {
                    aircraftPhase.updateData(currentLocation);
                }

                // Pitch and roll are the state-machine values, while yaw and the original attitude
                // come straight from the rotation vector.
                AircraftParameters acp = new AircraftParameters();

                acp.setTimestamp(timestampAsEpoch);
                acp.setLoc(currentLocation);
                acp.setAcc(accValues[0], accValues[1], accValues[2]);
                acp.setAttitude(pitch, roll, original_yaw);
                acp.setOriginalAttitude(original_pitch, original_roll, original_yaw);
                acp.setPressure(pressure_hpa);
                acp.setVz(vz);
                if (aircraftPhase != null) acp.setPhase(aircraftPhase.getPhase());


                // Altitude and location bounds are updated only when a fix is available; a null
                // location is still written to the CSV line.
                if (currentLocation != null) {
                    previousAltitude = currentLocation.getAltitude();
                    computeMinMaxLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
                }

                // csv is not null here because recording only becomes true after startRecording
                // has created it.
                csv.setAircraftParameters(acp);
                csv.writeDataLine();
                samples++;
                // The first written line fixes firstEpoch; the total is later computed as
                // lastEpoch - firstEpoch.
                if (firstEpoch == 0)
                    firstEpoch = timestampAsEpoch;
                lastEpoch = timestampAsEpoch;
            }

            // Whole seconds since the first reference event rather than since startRecording, so
            // time spent before recording also counts toward the limit.
            elapsedTime = (lastGyroEventTimestamp - sensorTimeReference) / 1000000000L;

            // Past the flavor limit the fragment stops the recording; elapsedTime is reset but is
            // recomputed from the same reference on the next event.
            if (elapsedTime > maxRecordingTimeInSeconds) {
                ((RecorderFragment) fragment).coreStopRecording();

                elapsedTime = 0;
            }


        } else {//fixe

            long delta = sensorEventTimestamp - storeDataTimestamp;

            // The plot branch shares storeDataTimestamp and time_is_up with recording, using the
            // fixed 125 ms period instead.
            if (delta > (SENSOR_PLOT_REFRESH_MS * 1000000L)) {
                time_is_up = true;
                storeDataTimestamp = sensorEventTimestamp;
            }

            // Accelerations are divided by G, so the plot shows them in g units next to the
            // unadjusted pitch and roll.
            if (time_is_up == true) {
                time_is_up = false;
                ((SensorsFragmentPro) fragment).graphAddPitchValue(original_pitch, original_roll, accValues[0] / constantForGeneralUse.G, accValues[1] / constantForGeneralUse.G, accValues[2] / constantForGeneralUse.G);
            }
        }//mode fixe

    }

    /**
     * Just to create the logic of the pitch computation
     * pitch is in [0,90], then drop to [90,180] or [0,-90], then [-180,-90]
     *
     * @param _original_pitch
     * @param _original_roll
     * @param _original_yaw
     */
    public void computePitchYawRoll(double _original_pitch, double _original_roll, double _original_yaw) {
        // Inside the band the absolute angles are used directly; leaving it switches state and,
        // because the blocks below are plain ifs, the new state's block runs in the same call.
        if (pitchState == M75P75) {
            if (_original_pitch <= 75 && _original_pitch >= -75) {
                pitch = _original_pitch;
                roll = _original_roll;
            } else {

                if (_original_pitch > 75) {
                    pitchState = P75P105;
                } else if (_original_pitch < -75) {
                    pitchState = M75M105;
                }
            }
        }//M75P75

        // Near vertical the absolute pitch is not used; the last pitch is extended by gyro
        // integration until it leaves the 75 to 105 band.
        if (pitchState == P75P105) {
            computeDeltaAngleFromGyro(gyroEventValues, gyroEventTimestamp);

            if (pitch > 105) {
                pitchState = P105P180;
                // Past 105 the absolute reading falls again, so it is mirrored: an absolute 70
                // gives 110.
                pitch = 180 - _original_pitch;
                roll = _original_roll;
            } else if (pitch < 75) {
                pitchState = M75P75;
                pitch = _original_pitch;
                roll = _original_roll;
            }
        }//P75P105

        // Mirrored state: pitch is 180 minus the absolute value and roll is flipped by 180, so an
        // absolute roll of -30 becomes 150 and 40 becomes -140.
        if (pitchState == P105P180) {

            pitch = 180 - _original_pitch;

            if (_original_roll <  0) {
                roll = 180 + _original_roll;
            } else {
                roll = -180 + _original_roll;
            }

            // Rising above 75 hands back to gyro integration, and crossing below 0 moves to the
            // negative mirrored state in this same call.
            if (_original_pitch > 75) {
                pitchState = P75P105;
            } else if (_original_pitch < 0) {
                pitchState = M105M180;
            }
        }//P105P180

        // Negative counterpart of the near-vertical state, integrating the gyro until pitch leaves
        // the -105 to -75 band.
        if (pitchState == M75M105) {
            computeDeltaAngleFromGyro(gyroEventValues, gyroEventTimestamp);

            if (pitch < -105) {
                pitchState = M105M180;
                pitch = -180 + _original_pitch;
                roll = _original_roll;
            } else if (pitch > -75) {
                pitchState = M75P75;
                pitch = _original_pitch;
                roll = _original_roll;
            }
        }//M75M105


        if (pitchState == M105M180) {
            // For example, an absolute -70 gives -110; roll is flipped the same way as in the
            // positive mirrored state.
            pitch = -180 - _original_pitch;

            if (_original_roll < 0) {
                roll = 180 + _original_roll;
            } else {
                roll = -180 + _original_roll;
            }

            // An absolute pitch back below -75 means the nose is coming back toward the vertical,
            // so the gyro takes over again.
            if (_original_pitch < -75) {
                pitchState = M75M105;
            } else if (_original_pitch > 0) {
                // Going to the positive mirrored state takes effect from the next call, since that
                // block has already run in this one.
                pitchState = P105P180;
            }

        }//M105M180
    }


    /**
     * Opens the IGC file with the current GMT time and aircraft registration, creates the CSV file
     * and writes its header, and only then sets recording, so event handling never writes to
     * missing files; the FLIGHT_START event is sent last.
     */
    public void startRecording(String location) {

        String versionAsString = FileUtils.getVersionAsString(fragment.getActivity());
        String igcPath = FileUtils.getDedicatedPath();
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        IgcWriter igcWriter = IgcWriter.getInstance();

        igcWriter.setVersion(versionAsString);
        igcWriter.openIgcWriter(igcPath, UserConfiguration.getUserConf().getRegistration(), calendar);
        String igcFilename = igcWriter.getIgcFilename();

        igcWriter.setGpsInfo(SensorsHelper.getSensorHelper().getGpsInfo(activity));
        igcWriter.setPressureSensorInfo(SensorsHelper.getSensorHelper().getPressureSensorInfo(activity));


        csv = new AndroidSensorsCsvWriter();

        SimpleDateFormat formatter = new SimpleDateFormat(constantForGeneralUse.FILENAME_DATE_FORMAT);
        Date now = new Date();

        // Both file names share one formatted timestamp, so the CSV and its synthesis file pair by
        // name.
        filename = constantForGeneralUse.FILENAME_PREFIX + formatter.format(now) + ".csv";
        filename_synthesis = constantForGeneralUse.FILENAME_PREFIX + formatter.format(now) + ".synthesis.csv";

        csv.initializeCsvFile(
                filename,
                versionAsString,
                true);


        String timeAsString = TimeUtils.getDateForCsvHeader(now);

        String pilot_name = UserConfiguration.getUserConf().getPilotName();
        String aircraft_model = UserConfiguration.getUserConf().getAircraftModel();
        String registration = UserConfiguration.getUserConf().getRegistration();

        String pilotAndAircraftInformation = "pilot{" + pilot_name + "} aircraft{" + aircraft_model + "} registration{" + registration + "}";

        csv.writeHeader(
                timeAsString,
                UserConfiguration.getUserConf().getFlightModeAsId(),
                location,
                igcFilename,
                pilot_name,
                aircraft_model,
                registration);

        recording = true;

        // The LiveTrack24 instance is fetched whether or not tracking is enabled; flight_tracking
        // decides whether it is used.
        live = LiveTrack24.getLiveTrack24();

        flight_tracking = UserConfiguration.getUserConf().isLiveTracked();

        startBattery = SensorsHelper.getBatteryLevel(activity);

        Location startingLocation = null;

        // Failures while reading the location or sending the start event are ignored, leaving the
        // recording running.
        try {
            startingLocation = ((HomepageActivity) activity).getLocationCoordinates();

            timestampStart = System.currentTimeMillis();


            SendEventTask eventTask = new SendEventTask(activity);

            eventTask.setEventData("FLIGHT_START", flavor, timestampStart, startingLocation, pilotAndAircraftInformation, getAirportInfo(startingLocation));
            eventTask.execute("");
        } catch (Exception e) {

        }

    }

    /**
     * Closes both data files, writes the synthesis file, unregisters from all sensors, ends the
     * live track if enabled, and reports FLIGHT_STOP with the block time.
     */
    public void stopRecording() {

        endBattery = SensorsHelper.getBatteryLevel(activity);

        IgcWriter.getInstance().closeFile();

        csv.closeFile();

        // The synthesis writer is built from the full CSV path; its own naming is handled inside
        // the writer.
        String fullFilename = FileUtils.getFullFilename(filename);

        File file = new File(fullFilename);
        csvSynthesis = new AndroidSensorsCsvSynthesisWriter(file);
        // Total duration in ms; for example epochs 1,000,000 and 1,600,000 give 600000, and 600 s
        // for the block time.
        String totalAsString = Long.toString(lastEpoch - firstEpoch);

        String samplesAsString = Long.toString(samples);

        long timeElapsedInSeconds = (lastEpoch - firstEpoch) / 1000;


        String timeAsString = TimeUtils.getRecordedTimeAsString(timeElapsedInSeconds);

        String liveTrackId = null;

        try {
            if (flight_tracking == true) {
                if (live != null) {
                    liveTrackId = live.getSessionId();
                }
            }
            csvSynthesis.writeSynthesisHeader(totalAsString, samplesAsString);
            csvSynthesis.writeBounds(lowerLatitude, upperLatitude, lowerLongitude, upperLongitude);
            csvSynthesis.writeComplementOne(minVerticalLoadFactor, maxVerticalLoadFactor, startBattery, endBattery, liveTrackId);
        } catch (Exception e) {
            // a write failure, or a synthesis file that could not be created
            e.printStackTrace();
        }
        // closeAll runs outside the try, so it is reached even when writing the synthesis failed.
        csvSynthesis.closeAll();


        // Unregistering stops all events, so an object that has been stopped cannot record again
        // without registering again.
        mSensorManager.unregisterListener(this);

        recording = false;

        // The live track ends with the recording
        if (flight_tracking == true)
            new LiveTrack24SendPositionTask(fragment).execute(LiveTrack24.END);

        Location stopLocation = null;

        try {
            stopLocation = ((HomepageActivity) activity).getLocationCoordinates();

            SendEventTask eventTask = new SendEventTask(activity);

            eventTask.setEventData("FLIGHT_STOP", flavor, timestampStart, stopLocation, "block_time{" + timeAsString + "}", getAirportInfo(stopLocation));
            eventTask.execute("");
        } catch (Exception e) {

        }

    }

    /**
     * Returns "Name (ICAO)" for the airport the activity resolves for this location, or "unknown"
     * when none is found.
     */
    public String getAirportInfo(Location _location) {
        String airportInfo = "unknown";

        Airport currentAirport = ((HomepageActivity) activity).refreshAndGetAirport(_location);

        if (currentAirport != null) {
            airportInfo = currentAirport.getName() + " (" + currentAirport.getIcao() + ")";
        }

        return airportInfo;
    }

    /**
     * Adds to pitch and roll the rotation the gyro measured since the last integrated sample; it
     * runs only in the near-vertical states.
     */
    public void computeDeltaAngleFromGyro(float[] gyroEventValues, double _gyroEventTimestamp) {
        // No integration happens before a first orientation update has set
        // integratedGyroEventTimestamp.
        if (integratedGyroEventTimestamp != 0L) {

            double x = 0, y = 0, z = 0;

            // dT is in seconds: the gyro nanosecond timestamp minus that of the gyro sample
            // integrated last, x 1e-9, so each gyro sample counts once.
            double dT = (_gyroEventTimestamp - integratedGyroEventTimestamp) * NANO2S;

            x = gyroEventValues[0];
            y = gyroEventValues[1];
            z = gyroEventValues[2];

            // Calculate the angular speed of the sample
            float omegaMagnitude = (float) Math.sqrt(x * x + y * y + z * z);

            // Integrate the angular speed over the timestep when the rotation is significant
            if (omegaMagnitude > EPSILON) {

                // The x rate drives pitch and the y rate drives roll; for example 0.5 rad/s over
                // 0.2 s adds 0.1 rad, about 5.73 degrees.
                double deltaPitch = x * dT;
                double deltaRoll = y * dT;

                pitch += Math.toDegrees(deltaPitch);
                roll += Math.toDegrees(deltaRoll);
            }

        }
    }

    /**
     * Get the vertical speed using successive pressures, first computing a Z delta using sea level hypothesis
     * to convert from pressure to altitude, then using a time rolling value to get a Vz
     *
     * @param _pressure_hpa   current value of pressure (hPa)
     * @param _timestamp      current timestamp
     * @param _deltaTimeLimit delta time since the previous pressure update (not used)
     * @return vertical speed, NaN if it cannot be computed
     */
    public float computeVzFromBaro(float _pressure_hpa, long _timestamp, long _deltaTimeLimit) {
        float vz = Float.NaN;

        // A jump of 20 percent or more of the current pressure is rejected as an outlier; at 1000
        // hPa the previous value must lie strictly between 800 and 1200.
        double limit20Percent = _pressure_hpa * 0.2;

        float difference = _pressure_hpa - previous_pressure_hpa;

        if (Math.abs(difference) < limit20Percent) {

            // The altitude change between the two samples, in the units of pressureToAlt, is what
            // is averaged over time.
            float deltaZ = pressureToAlt(_pressure_hpa) - pressureToAlt(previous_pressure_hpa);

            timeRollingDeltaZ.add(_timestamp, deltaZ);

            vz = timeRollingDeltaZ.getRate(_timestamp);

            // An infinite rate, for example from zero elapsed time, is reported as NaN, like a
            // rejected sample.
            if (Float.isInfinite(vz) == true) {
                vz = Float.NaN;
            }
        }//fi
        return vz;
    }


    public float pressureToAlt(float _pressure_hpa) {
        // Standard pressure-altitude formula in feet relative to 1013.25 hPa: 1013.25 gives 0 and
        // 900 hPa gives about 3240.
        double thePow = Math.pow(_pressure_hpa / 1013.25, 0.190284);
        double first = 1 - thePow;
        double alt = first * 145366.45;

        return (float) alt;
    }


    /**
     * Just some computations to have the minimum and maximum recording localisation bounds
     *
     * @param latitude
     * @param longitude
     */
    public void computeMinMaxLocation(double latitude, double longitude) {

        // Each bound is checked on its own, so one point can set both the upper and the lower
        // value on the first call.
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

    /**
     * Compute the minimum and maximum values of Nz (vertical acceleration)
     *
     * @param nz
     */
    public void computeMinMaxNz(double nz) {

        // Independent checks let the first sample set both the maximum and the minimum.
        if (nz > maxVerticalLoadFactor) {
            maxVerticalLoadFactor = nz;
        }

        if (nz < minVerticalLoadFactor) {
            minVerticalLoadFactor = nz;
        }

    }

    public double getPitch() {
        return pitch;
    }

    /**
     * In the near-vertical states a value set here becomes the base of the next gyro integration;
     * in other states the next update overwrites it.
     */
    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public double getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }
}//fin classe AircraftListener
