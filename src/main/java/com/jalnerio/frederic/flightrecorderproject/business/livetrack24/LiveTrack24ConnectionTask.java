/*
 * Logs in to LiveTrack24 in the background when live tracking is turned on from the welcome
 * screen, then reports the outcome. The background step runs the same sequence as the connection
 * check: it reads the credentials from UserConfiguration, calls initialize and firstConnection,
 * and calls updateProfile only after a successful login. The shared status field carries the
 * outcome to onPostExecute, which shows a toast. Any status other than 10 or 1 also turns live
 * tracking off on the WelcomeFragment, and a failed profile update (11) counts as such a failure.
 */
package com.jalnerio.frederic.flightrecorderproject.business.livetrack24;

import android.app.Fragment;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.fragment.WelcomeFragment;

public class LiveTrack24ConnectionTask extends AsyncTask<String, String, String>
{
    Fragment fragment = null;
    HttpBusinessResponse lastResponse = null;
    /**
     * Remains null until doInBackground runs, which is why onPostExecute checks it first.
     */
    LiveTrack24 live = null;

    public LiveTrack24ConnectionTask(Fragment _fragment)
    {
        super();
        fragment = _fragment;
    }

    @Override
    protected String doInBackground(String... params)
    {
        live = LiveTrack24.getLiveTrack24();

        String login = UserConfiguration.getUserConf().getLogin();
        String password = UserConfiguration.getUserConf().getPassword();

        live.initialize(login, password, LiveTrack24.APP_KEY, LiveTrack24.SECRET_KEY);
        live.firstConnection();
        if (live.status == LiveTrack24.STATUS_CONNECTED)
            live.updateProfile();

        return "";
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        if (null != live)
        {
            if ((live.status != LiveTrack24.STATUS_PROFILE_UPDATED) && (live.status != LiveTrack24.STATUS_CONNECTED))
            {
                String errorMessage = "LiveTrack24: ";
                switch (live.status)
                {
                    case LiveTrack24.STATUS_WRONG_LOGIN:
                        errorMessage += "wrong login !";
                    break;

                    case LiveTrack24.STATUS_LIVE_TRACK_NOT_AVAILABLE:
                        errorMessage += " not available or network failed !";
                    break;

                    case LiveTrack24.STATUS_KEYS_OUT_DATED:
                        errorMessage += "apps keys outdated !";
                    break;

                    case LiveTrack24.STATUS_WRONG_PASSWORD:
                        errorMessage += "wrong password !";
                    break;

                    default:
                        errorMessage += "connection failed !";
                    break;
                }
                // Only the toast depends on visibility. Live tracking is turned off whenever the
                // result is a failure, and this cast requires the fragment to be a
                // WelcomeFragment.
                if (fragment.isVisible())
                    Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                ((WelcomeFragment) fragment).disableLiveTracking();
            }
            else
            {
                if (fragment.isVisible())
                    Toast.makeText(fragment.getActivity(), "LiveTrack24 is ready for " + live.getDisplayName() + ".", Toast.LENGTH_LONG).show();
            }

        }
    }
}
