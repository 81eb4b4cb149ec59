/*
 * Looks up device sensors, the battery level and the device identity for the app. One lazily built
 * instance serves the sensor lookups. Each lookup asks the given activity for the sensor service,
 * keeps that manager in a field and returns the first sensor of the wanted type, or null when the
 * device has none. The battery, name and id helpers are static and need no instance.
 */
package com.jalnerio.frederic.flightrecorderproject.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class SensorsHelper {

	/**
	 * Created on the first call to getSensorHelper and reused after that.
	 */
	static private SensorsHelper sensorHelper = null;

	/**
	 * Replaced by each sensor lookup, so it holds the manager from the latest activity passed in.
	 */
	SensorManager mSensorManager = null;
	
	public static SensorsHelper getSensorHelper() {
		if ( sensorHelper == null ) {
			sensorHelper = new SensorsHelper();
		}
		return sensorHelper;
	}

	public Sensor getAcceleroSensor(Activity _activity) {
		Sensor result = null;
		
		mSensorManager = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE );

		List<Sensor> listAccel = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER); 
		// An empty list means the device lacks this sensor type, so the result stays null.
		if ( listAccel.size() > 0 ) {
			result = listAccel.get(0);
		}
		return result;
	}

	public Sensor getGyroSensor(Activity _activity) {
		Sensor result = null;
		
		mSensorManager = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE );

		List<Sensor> listSensors = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE); 
		if ( listSensors.size() > 0 ) {
			result = listSensors.get(0);
		}
		return result;
	}

	public Sensor getRotationSensor(Activity _activity) {
		Sensor result = null;
		
		mSensorManager = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE );

		List<Sensor> listSensors = mSensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR); 
		if ( listSensors.size() > 0 ) {
			result = listSensors.get(0);
		}
		return result;
	}

	public Sensor getPressureSensor(Activity _activity) {
		Sensor result = null;
		
		mSensorManager = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE );

		List<Sensor> listSensors = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE); 
		if ( listSensors.size() > 0 ) {
			result = listSensors.get(0);
		}
		return result;
	}

	public String getPressureSensorInfo(Activity _activity) {
		
		String infoSensor = "";
		
		Sensor theSensor = getPressureSensor(_activity);
		
		if ( theSensor != null ) {
			
			// Gives "vendor,name". With no pressure sensor, the empty string set above is
			// returned.
			infoSensor = theSensor.getVendor()+","+theSensor.getName();
			
		} 
		return infoSensor;
	}

	public String getGpsInfo(Activity _activity) {
		// Only the device model is reported; no location hardware is queried.
		String gpsSystemInfo = android.os.Build.MODEL; 
		  		
	  	return gpsSystemInfo;
	}
	//--------------------------------------------------------
	// return percentage of battery level or 50 if the level
	// or scale is missing
	//--------------------------------------------------------
	public static float getBatteryLevel(Activity _activity) {
		// A null receiver registers nothing and only returns the last sticky battery broadcast.
		Intent batteryIntent = _activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
	    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    
	    if(level == -1 || scale == -1) {
	        return 50.0f;
	    }
	    // The casts make the division fractional: level 45 of scale 200 gives 0.225, then 22.5,
	    // where int division would give 0.
	    return ( (float) level / (float) scale ) * 100.0f; 
	}

	public static String getDeviceName() {
		
		String deviceName;
		
	  	String manufacturer = android.os.Build.MANUFACTURER;
	  	String model = android.os.Build.MODEL;
	  	String addInfo = ", Android "+Build.VERSION.RELEASE;
	  	
	  	// This case-sensitive check keeps the manufacturer from being written twice: manufacturer
	  	// "acme" with model "acme X1" gives "Acme X1, Android " plus the release.
	  	if (model.startsWith(manufacturer)) {
	  		deviceName = capitalize(model)+addInfo;
	  	} else {
	  		deviceName = capitalize(manufacturer) +" "+ model +addInfo;
	  	}
	  	
	  	return deviceName;
	}
	
	private static String capitalize(String s) {
	    // Null or empty input gives an empty string instead of failing.
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        // Only the first character changes; the rest stays as given.
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 
	
	public static String getDeviceId(Context _context) {
		// Reads the ANDROID_ID secure setting through the context's content resolver.
		String androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}
}
