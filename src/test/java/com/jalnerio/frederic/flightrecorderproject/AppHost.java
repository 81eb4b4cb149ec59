package com.jalnerio.frederic.flightrecorderproject;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

// The host's part for tests and the start: what a phone gives the app (a battery broadcast,
// its sensors, GPS fixes), the start of HomepageActivity, and the clock that runs its timers.
public class AppHost {

    /**
     * The full set of sensors. Tests that want a sensor missing pass their own subset to phone()
     * instead.
     */
    public static final int[] PHONE_SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_PRESSURE};

    // Background tasks run at once on the thread that starts them, so a run is repeatable.
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable _command) {
                // The task runs inside execute, on the caller's thread, before execute returns.
                _command.run();
            }
        });
    }

    /**
     * Call this before start() so the app finds these when it creates its activity. The battery
     * broadcast is sticky, so a receiver registered later still reads level 80 of scale 100 (80
     * %).
     */
    public static void phone(int... _sensorTypes) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : _sensorTypes) {
            // Only types added here are returned by getDefaultSensor, which sensor() relies on.
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Bearing (90) and accuracy (5 m) are the same for every fix. The wall-clock time and the
     * elapsed realtime are read when the fix is built.
     */
    public static Location fix(double _latitude, double _longitude, double _altitudeM, float _speedMs) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(_latitude);
        location.setLongitude(_longitude);
        location.setAltitude(_altitudeM);
        location.setSpeed(_speedMs);
        location.setBearing(90);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    public static void gps(Location _fix) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(_fix);
        // The queued location callbacks run before this returns, so the app has the fix when the
        // next step starts.
        ShadowLooper.idleMainLooper();
    }

    // The phone's sensors report once at _timeNs of sensor time: the barometer (hPa), the rotation
    // vector of a nose-up pitch of _pitchDeg, a still gyroscope, then the accelerometer (m/s2).
    public static void sensors(long _timeNs, double _pitchDeg, float _nx, float _ny, float _nz, float _hPa) {
        // The rotation vector carries the x, y and z parts of a unit quaternion, with the cos part
        // fourth. A rotation about x by the pitch gives sin(θ/2), 0, 0, cos(θ/2). For example, a
        // 30° pitch gives about 0.259, 0, 0 and 0.966.
        float half = (float) Math.toRadians(_pitchDeg / 2);
        sensor(Sensor.TYPE_PRESSURE, _timeNs, _hPa);
        sensor(Sensor.TYPE_ROTATION_VECTOR, _timeNs, (float) Math.sin(half), 0, 0, (float) Math.cos(half));
        sensor(Sensor.TYPE_GYROSCOPE, _timeNs, 0, 0, 0);
        sensor(Sensor.TYPE_ACCELEROMETER, _timeNs, _nx, _ny, _nz);
    }

    public static void sensor(int _type, long _timeNs, float... _values) {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // This is null for a type that phone() did not add.
        Sensor sensor = sensorManager.getDefaultSensor(_type);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(_values).setTimestamp(_timeNs).build(), sensor);
    }

    public static ActivityController<HomepageActivity> start() {
        // setup() takes the activity through create, start, resume and visible. The clock run then
        // lets its first timers and posted work go through.
        ActivityController<HomepageActivity> controller =
                Robolectric.buildActivity(HomepageActivity.class).setup();
        runClock(1000);
        return controller;
    }

    // Runs the simulated clock on, in small steps, so that timers and posted work take turns.
    public static void runClock(long _ms) {
        // The clock moves in steps of 100 ms. A _ms that is not a multiple of 100 rounds up: 250
        // gives 3 steps (300 ms), and 0 gives none.
        for (long t = 0; t < _ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // Work that is already due is drained once more after the last step.
        ShadowLooper.idleMainLooper();
    }
}
