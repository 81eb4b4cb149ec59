/*
 * Sends one position packet or the end-of-track packet in the background through the shared
 * LiveTrack24 object, and only does so while a login has succeeded. The first argument passed to
 * execute chooses which packet is sent.
 */
package com.jalnerio.frederic.flightrecorderproject.business.livetrack24;

import android.app.Fragment;
import android.os.AsyncTask;

public class LiveTrack24SendPositionTask extends AsyncTask<String, String, String>
{
    Fragment fragment = null;
    HttpBusinessResponse lastResponse = null;
    LiveTrack24 live = null;

    public LiveTrack24SendPositionTask(Fragment _fragment)
    {
        super();
        fragment = _fragment;
    }

    @Override
    protected String doInBackground(String... params)
    {
        live = LiveTrack24.getLiveTrack24();

        // When not connected, nothing is sent and status keeps its previous value.
        if (live.isConnected())
        {
            // params[0] must exist, so execute needs at least one argument; any value containing
            // END sends the track end.
            if (params[0].contains(LiveTrack24.END))
                live.sendTrackEnd();
            else
                live.sendPosition();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        if (null != live)
        {
            if (live.status == LiveTrack24.STATUS_POSITION_SENT)
            {
            }

        }
    }
}
