/*
 * Talks to the LiveTrack24 web API with plain HTTP GET requests whose parameters are built into
 * the URL path. The caller configures the shared instance with initialize, logs in with
 * firstConnection, and then calls updateProfile, sendPosition and sendTrackEnd. These build their
 * URLs from the session id, user id and password token that the earlier steps stored. Each
 * operation writes its outcome code into the status field and also returns it, and the background
 * tasks read that field directly. The request method does the network work and wraps the result in
 * an HttpBusinessResponse. getResponse parses that result as JSON for the login exchange, while
 * the tracking calls only look for an "0;OK" text in the reply.
 */
package com.jalnerio.frederic.flightrecorderproject.business.livetrack24;

import android.location.Location;
import android.os.Build;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.utils.Crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveTrack24
{
    public static final String NAME = "LiveTrack24";

    // LiveTrack24 keys :
    public static final String SECRET_KEY = "YOUR_LIVETRACK24_SECRET_KEY";
    public static final String APP_KEY = "YOUR_LIVETRACK24_APP_KEY";


    /**
     * JSON API used only by the login request in firstConnection.
     */
    public static final String URL_BASE = "http://api.livetrack24.com/api/v2";
    /**
     * Tracking endpoint used by updateProfile, sendPosition and sendTrackEnd; their plain-text
     * replies are checked for "0;OK".
     */
    public static final String URL_BASE_FOR_SENDING = "http://t2.livetrack24.com/api/t/lt/";
    public static final String ENTER_LOGIN = "enter_login";
    /**
     * LiveTrack24SendPositionTask sends a track end instead of a position when its first argument
     * contains this text.
     */
    public static final String END = "END";
    /**
     * Credentials and keys stored by initialize; firstConnection and the token computations read
     * them.
     */
    String login = "";
    String password = "";
    String appKey = "";
    String secretKey = "";
    String url_tail = "";

    // response from LiveTrack24 :
    boolean connected = false; // true when a "first connection" called and properly completed
    /**
     * Written by getNewOtp; the loop in firstConnection reads its own local copy from each JSON
     * reply.
     */
    String qwe = ""; //One - Time Password seed given by the LiveTrack24 server,
    String otp = ""; //One - Time Password to use for the next connection
    /**
     * Decimal string taken from the clock in initialize; it is sent in track URLs and is an input
     * of passwordToken, so the two must be replaced together.
     */
    String sessionId = "";
    /**
     * Filled from the "userID" field of a successful login reply; updateProfile and the track URLs
     * need it, so they must run after firstConnection succeeds.
     */
    String userId = "";
    /**
     * Outcome of the latest operation, using the STATUS_ codes below; 0 means nothing has been
     * reported yet. The tasks read it after their calls.
     */
    int status = 0;
    String displayName = "";

    // to insert in http request to update LiveTrack24 <Profile> :
    String gpsName = "";
    /**
     * These defaults only hold until initialize replaces them with URL-encoded values and the
     * category from the user configuration.
     */
    String aircraftName = "Not defined";
    String category = "8";
    /**
     * Built from sessionId, password and secretKey, and reused for every track and trackEnd packet
     * of the session.
     */
    String passwordToken = "";

    // member to follow status of flight :
    int packetIndex = 1;
    /**
     * Fallback values for fixes that lack altitude, speed or bearing; they start at 0.0 until a
     * fix supplies a real value.
     */
    double lastKnownAltitude = 0.0;
    double lastKnownSpeed = 0.0;
    double lastKnownBearing = 0.0;
    /**
     * Set by setPositionData and read by sendPosition; while it is null, sendPosition reports
     * STATUS_NO_POSITION and sends nothing.
     */
    private Location currentLocation = null;
    private String currentTimestamp = "";

    private String statusMessage = "";


    public static final int STATUS_PROFILE_UPDATE_ERROR = 11; //profile could not be updated on the LiveTrack24 server

    public static final int STATUS_KEYS_OUT_DATED = 4; //"apps keys outdated"

    public static final int STATUS_POSITION_SENT = 20; //position Sent to livetrack
    public static final int STATUS_POSITION_ERROR = 21; //position could not be sent to livetrack
    public static final int STATUS_NO_POSITION = 22; //No position setup

    /**
     * Set by getResponse whenever the HTTP call fails. firstConnection keeps it at the end only if
     * the last trial failed this way.
     */
    public static final int STATUS_LIVE_TRACK_NOT_AVAILABLE = 3;
    public static final int STATUS_WRONG_LOGIN = 2;
    public static final int STATUS_WRONG_PASSWORD = 5;
    /**
     * firstConnection treats any status above this value as a failed trial.
     */
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_PROFILE_UPDATED = 10;
    public static final int STATUS_TRACK_END = 30;
    public static final int STATUS_TRACK_END_ERROR = 31;

    private static LiveTrack24 liveTrack24=null;
    /**
     * Creates the shared instance on the first call. Later calls return the same object, so the
     * session, token and packet index carry over from one task to the next.
     */
    public static LiveTrack24 getLiveTrack24()
    {
        if (null == liveTrack24)
            liveTrack24=new LiveTrack24();
        return liveTrack24;
    }

    public void setPositionData(Location _loc)
    {
        // Converts the fix time from milliseconds to whole seconds by integer division; for
        // example, 12,999 ms becomes "12".
        currentTimestamp = Long.toString(_loc.getTime() / 1000);
        currentLocation = _loc;
    }

    public LiveTrack24()
    {

    }

    /**
     * Stores the credentials and keys. It starts a new session only when none exists or the login
     * or password has changed, and it prepares the URL-encoded profile fields.
     */
    public void initialize(String _login, String _password, String _appKey, String _secretKey)
    {
        // new or changed configuration ?
        boolean connectionRequired=true;
        // With the same login and password, the current session id and token are kept, so an
        // ongoing track continues under the same session.
        if (login.contentEquals(_login) &&
            password.contentEquals(_password))
                connectionRequired = false; //no need to reconnect :)


        login = _login;
        password = _password;
        appKey = _appKey;
        secretKey = _secretKey;
        // The cast keeps only the low 32 bits of the millisecond clock, and Math.abs turns that
        // into the number used as the new session id below.
        int theUnsignedInteger = Math.abs((int) (new Date().getTime()));

        if ((sessionId.length() == 0) ||
            (passwordToken.length() == 0) ||
            (connectionRequired))
        {
            sessionId = Integer.toString(theUnsignedInteger);
            // The token depends on the session id, so it is rebuilt in the same step.
            passwordToken = Crypto.getPasswordToken(sessionId, password, secretKey);
        }

        try
        {
            // Both values are placed in URL paths, so characters such as the spaces in a device
            // model name must be encoded.
            aircraftName = URLEncoder.encode("Not defined", "UTF-8");
            gpsName = URLEncoder.encode(Build.MODEL, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            aircraftName = "UNDEFINED";
            gpsName = "UNDEFINED";
        }
        category = UserConfiguration.getUserConf().getFlightModeFT24();
    }

    /**
     * Logs in with the op/6 request and sends at most 11 requests: trial takes the values 0 to 10
     * before the loop test fails. A "Wrong OTP" reply supplies a seed, which is hashed into the vc
     * value for the next request. A wrong password or unknown user stops the loop at once, and an
     * empty error means the login succeeded.
     */
    public int firstConnection()
    {
        int trial=0;
        status = 0;
        connected = false;
        // the login and password go URL-encoded into the path, so that a reserved character
        // (space, slash, hash...) keeps its place
        String encodedLogin = login;
        String encodedPassword = password;
        try
        {
            encodedLogin = URLEncoder.encode(login, "UTF-8");
            encodedPassword = URLEncoder.encode(password, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        // The first request carries a fixed vc value; a "Wrong OTP" reply provides the seed for
        // the next one.
        String urlRequest = URL_BASE + "/op/6/username/" + encodedLogin + "/pass/" + encodedPassword + "/ak/" + appKey + "/vc/0123456789ABCDEF";

        JSONObject object = null;
        // retries until connected or more than 10 trials
        while (!connected && trial<=10)
        {
            // each trial is judged on its own response: a failed one does not skip the next ones
            status = 0;
            // getResponse returns null and sets status to 3 when the HTTP call fails. It also
            // returns null, leaving status at 0, when the body is not JSON. Either case only uses
            // up one trial.
            object = getResponse(urlRequest);
            trial++;
            if (status > 1 || object == null)
                continue;

            try
            {
                // getString throws when a key is absent, so a reply without "error" or "qwe" falls
                // into the empty catch and counts as a failed trial, even if the login itself
                // succeeded.
                String error = object.getString("error");
                String qwe = object.getString("qwe");
                if (error.contains("Wrong OTP"))
                {
                    // Only the vc part changes; the credentials and app key stay in the URL.
                    urlRequest = URL_BASE + "/op/6/username/" + encodedLogin + "/pass/" + encodedPassword + "/ak/" + appKey + "/vc/" + getNewOtp(qwe);
                }
                else if (error.contains("wrongPassword"))
                {
                    status = STATUS_WRONG_PASSWORD;
                    return status;
                }
                else if (error.contains("unknownUser"))
                {
                    status = STATUS_WRONG_LOGIN;
                    return status;
                }
                else if (error.length() == 0)
                {
                    displayName = object.getString("displayName");
                    userId = object.getString("userID");
                    connected = true;
                    status = STATUS_CONNECTED;
                }
            }
            catch (JSONException e1)
            {
            }
        }

        // When the loop runs out, only a network failure on the final trial is reported as 3.
        // Every other run of failures is reported as 4; for example, 11 "Wrong OTP" replies in a
        // row give 4.
        if (!connected && trial>10 && status != STATUS_LIVE_TRACK_NOT_AVAILABLE)
            status = STATUS_KEYS_OUT_DATED;

        return status;
    }

    public int updateProfile()
    {
        // This token is computed with "0" in place of the session id, unlike the token used by the
        // track calls.
        String url = URL_BASE_FOR_SENDING + "updateProfile/" + appKey + "/1.0.3/" + "unique_device_id/0/" +
                userId + "/" + Crypto.getPasswordToken("0", password, secretKey) + "/0/" + category + "/" +
                aircraftName + "/" + gpsName;
        HttpBusinessResponse lastResponse = request(url);
        // A failed request and a reply without "0;OK" both lead to the same error status.
        if (lastResponse.responseOk)
        {
            if (lastResponse.response.contains("0;OK"))
                status = STATUS_PROFILE_UPDATED;
            else
                status = STATUS_PROFILE_UPDATE_ERROR;
        }
        else
            status = STATUS_PROFILE_UPDATE_ERROR;

        return status;
    }

    public int sendPosition()
    {
         if (null != currentLocation)
         {
             String latitude = Double.toString(currentLocation.getLatitude());
             String longitude = Double.toString(currentLocation.getLongitude());

             // These helpers also update the last-known values, so a later fix missing a field
             // reuses the previous reading.
             String altitude = getConsolidatedAltitude(currentLocation);
             String speed = getConsolidatedSpeed(currentLocation);
             String bearing = getConsolidatedBearing(currentLocation);

             String profileId = "99/";

             String url = URL_BASE_FOR_SENDING + "track/" + appKey + "/1.0.3/" + "unique_device_id/" + sessionId +
                                                      "/" + userId + "/" + passwordToken + "/0/" +
                                                      profileId + packetIndex + "/" + currentTimestamp + "/" +
                                                      latitude + "/" + longitude + "/" + altitude + "/" + speed + "/" + bearing;
             // Only packet 1 carries the category, aircraft and device name suffix. Because the
             // index stays at 1 until the server accepts a packet, the suffix is sent again on
             // retries.
             if (packetIndex == 1)
                  url = url + "/" + category + ":" + aircraftName + ":" + gpsName;

             HttpBusinessResponse lastResponse = request(url);
             if (lastResponse.responseOk)
             {
                 if (lastResponse.response.contains("0;OK"))
                 {
                     status = STATUS_POSITION_SENT;
                     // The index rises only here and in sendTrackEnd, after an accepted packet.
                     packetIndex++;
                }
                else
                     status = STATUS_POSITION_ERROR;
             }
             else
                 status = STATUS_POSITION_ERROR;
         }
        else
             status = STATUS_NO_POSITION;

         return status;
    }

    /**
     * Sends the end-of-track packet using the current packet index, and moves the index forward
     * when the server accepts it.
     */
    public int sendTrackEnd()
    {
        String profileId = "99/";

        String url = URL_BASE_FOR_SENDING + "trackEnd/" + appKey + "/1.0.3/" +
                "unique_device_id/" + sessionId + "/" + userId + "/" + passwordToken +
                "/0/" + profileId + packetIndex + "/0/1";

        HttpBusinessResponse lastResponse = request(url);
        if (lastResponse.responseOk)
        {
            if (lastResponse.response.contains("0;OK"))
            {
                status = STATUS_TRACK_END;
                packetIndex++;
            }
            else
                status = STATUS_TRACK_END_ERROR;
        }
        else
            status = STATUS_TRACK_END_ERROR;

        return status;
    }

    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Only clears the flag and the status. The session id, token and packet index stay as they
     * are, so a later initialize with the same credentials resumes the same session.
     */
    public void disconnect()
    {
        connected = false;
        status = 0;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String _displayname)
    {
        displayName = _displayname;
    }

    /**
     * Returns the fix's altitude as text and remembers it. Example: a fix at 850.0 m returns
     * "850.0", and a following fix with no altitude also returns "850.0".
     */
    public String getConsolidatedAltitude(Location _loc)
    {
        String altitude;
        if (_loc.hasAltitude())
        {
            altitude = Double.toString(_loc.getAltitude());
            lastKnownAltitude = _loc.getAltitude();
        }
        else
            altitude = Double.toString(lastKnownAltitude);
        return altitude;
    }
    public String getConsolidatedSpeed(Location _loc)
    {
        String speed;
        if (_loc.hasSpeed())
        {
            // getSpeed returns a float that is widened to double, so a value such as 12.3f is
            // printed with extra digits, like "12.300000190734863".
            speed = Double.toString(_loc.getSpeed());
            lastKnownSpeed = _loc.getSpeed();
        }
        else
            speed = Double.toString(lastKnownSpeed);
        return speed;
    }
    public String getConsolidatedBearing(Location _loc)
    {
        String bearing;
        if (_loc.hasBearing())
        {
            // getBearing is also a float, so the same widening applies to this text.
            bearing = Double.toString(_loc.getBearing());
            lastKnownBearing = _loc.getBearing();
        }
        else
            bearing = Double.toString(lastKnownBearing);
        return bearing;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    ///////////////////////////////////////////////////////////////////////
    //  Internal JSON object and http request handling

    // call LiveTrack24 API and retrieve response in JSON object
    private JSONObject getResponse(String _url)
    {
        JSONObject object = null;
        //retrieve the LiveTrack24 response
        HttpBusinessResponse lastResponse = request(_url);
        if (lastResponse.responseOk)
        {
            try
            {
                object = new JSONObject(lastResponse.response);
            }
            catch (JSONException e)
            {
            }
        }
        else
            status = STATUS_LIVE_TRACK_NOT_AVAILABLE;
        return object;
    }

    /**
     * Performs one GET and reports the result as an HttpBusinessResponse instead of throwing. Only
     * an HTTP 200 reply sets responseOk; every other outcome leaves it false and puts a message in
     * error.
     */
    private HttpBusinessResponse request(String url_select) {
        // http request to the LiveTrack24 URL
        HttpBusinessResponse bResponse = new HttpBusinessResponse();
        // A new client is created for each request and shut down at the end of this method.
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget;
        try
        {
            // The HttpGet constructor rejects a malformed URL with IllegalArgumentException; its
            // message becomes the error text.
            httpget = new HttpGet(url_select);
        }
        catch (IllegalArgumentException e)
        {
            bResponse.setResponse("", e.getMessage(), false);
            return bResponse;
        }

        HttpResponse response = null;
        try
        {
            response = httpclient.execute(httpget);
            if (response != null)
            {
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK)
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    // toString decodes the bytes with the platform's default charset.
                    String responseString = out.toString();
                    bResponse.setResponse(responseString, "", true);
                    out.close();
                }
                else
                {
                     // Closes the connection.
                    response.getEntity().getContent().close();
                    // Sends a non-200 reply into the IOException handler below, so the server's
                    // reason phrase becomes the error text.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }
            else
            {
                bResponse.setResponse("", "Network not available." , false);
            }

        }
        catch (ClientProtocolException e)
        {
            // ClientProtocolException is a subclass of IOException, so this handler must stay
            // before the general one.
            bResponse.setResponse("", e.getMessage() , false);
            if (response != null)
            {
                try
                {
                    response.getEntity().getContent().close();
                }
                catch (IOException e2)
                {
                    // If closing the stream fails, the error text stays the message of the
                    // original failure.
                    bResponse.setResponse("", e.getMessage() , false);
                }
            }
        }
        catch (IOException e)
        {
            bResponse.setResponse("", e.getMessage() , false);
            if (response != null)
            {
                try
                {
                    response.getEntity().getContent().close();
                }
                catch (IOException e2)
                {
                    bResponse.setResponse("", e.getMessage() , false);
                }
            }
            else
            {
                bResponse.setResponse("", e.getMessage() , false);
            }
        }
        // each request has its own client: its connections are released here
        httpclient.getConnectionManager().shutdown();
        return bResponse;
    }

    /**
     * Stores the seed and builds the next one-time password from the first 16 characters of the
     * HMAC of the seed under the secret key. If signing throws, the previous otp, which starts
     * empty, is returned.
     */
    public String getNewOtp(String _qwe)
    {
        try
        {
            qwe = _qwe;
            otp = Crypto.hashMac(qwe, secretKey).substring(0, 16);
        }
        catch (SignatureException e)
        {
        }
        return otp;
    }

    public String getSessionId()
    {
        return sessionId;
    }
}
