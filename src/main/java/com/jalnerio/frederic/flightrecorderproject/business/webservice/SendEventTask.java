package com.jalnerio.frederic.flightrecorderproject.business.webservice;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;

import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;
import com.jalnerio.frederic.flightrecorderproject.utils.SensorsHelper;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends one flight event (FLIGHT_START, FLIGHT_STOP) to the event service, in the background, as
 * one HTTP GET:
 * URL_BASE/event?event=..&flavor=..&timestamp=<epoch ms>&time=<UTC text>&latitude=..&longitude=..
 * &altitude=<m>&details=..&airport=..&device=<Android id>
 * Every value is URL-encoded; the position fields are empty without a fix. The answer is not read
 * and any failure is silent: the recording does not depend on the service.
 */
public class SendEventTask extends AsyncTask<String, Void, Void> {

    private static final String EVENT_PATH = "/event";

    Activity activity;

    String event = "";
    String flavor = "";
    long timestampMs = 0;
    Location location = null;
    String details = "";
    String airportInfo = "";

    public SendEventTask(Activity _activity) {
        super();
        activity = _activity;
    }

    public void setEventData(String _event, String _flavor, long _timestampMs, Location _location, String _details, String _airportInfo) {
        event = _event;
        flavor = _flavor;
        timestampMs = _timestampMs;
        location = _location;
        details = _details;
        airportInfo = _airportInfo;
    }

    @Override
    protected Void doInBackground(String... _params) {
        // The whole request is in one try block, so an encoding or network failure ends the task
        // without sending anything.
        try {
            String latitude = "";
            String longitude = "";
            String altitude = "";
            if (location != null) {
                latitude = Double.toString(location.getLatitude());
                longitude = Double.toString(location.getLongitude());
                if (location.hasAltitude()) {
                    // The altitude is sent in metres, as Location gives it, unlike the feet
                    // written to the CSV.
                    altitude = Double.toString(location.getAltitude());
                }
            }

            // The timestamp is a plain number and needs no encoding. Every text value is encoded,
            // so each key is always present, empty when there is no value.
            String url = constantForGeneralUse.URL_BASE + EVENT_PATH
                    + "?event=" + encode(event)
                    + "&flavor=" + encode(flavor)
                    + "&timestamp=" + timestampMs
                    + "&time=" + encode(TimeUtils.getTimestampAsString(timestampMs))
                    + "&latitude=" + encode(latitude)
                    + "&longitude=" + encode(longitude)
                    + "&altitude=" + encode(altitude)
                    + "&details=" + encode(details)
                    + "&airport=" + encode(airportInfo)
                    + "&device=" + encode(SensorsHelper.getDeviceId(activity));

            // the same HTTP client as LiveTrack24.request()
            HttpClient httpclient = new DefaultHttpClient();
            // doInBackground runs off the UI thread, where Android allows this blocking network
            // call.
            HttpResponse response = httpclient.execute(new HttpGet(url));
            // nothing is expected back: the answer is only consumed to release the connection
            if ((response != null) && (response.getEntity() != null)) {
                EntityUtils.consume(response.getEntity());
            }
        } catch (Exception e) {
            // a failure stays silent
        }
        return null;
    }

    // URL-encodes a value, null giving ""
    private static String encode(String _value) throws UnsupportedEncodingException {
        // A null value becomes an empty parameter rather than the text "null".
        if (_value == null) {
            return "";
        }
        // URLEncoder encodes for HTML forms: "LFPG Paris" becomes "LFPG+Paris". UTF-8 is always
        // supported, so the checked exception does not occur in practice.
        return URLEncoder.encode(_value, "UTF-8");
    }
}
