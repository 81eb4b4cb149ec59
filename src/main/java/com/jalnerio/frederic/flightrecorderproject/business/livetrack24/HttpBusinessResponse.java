/*
 * Holds the outcome of one HTTP call: the body text, an error message and a success flag, which
 * setResponse fills together.
 */
package com.jalnerio.frederic.flightrecorderproject.business.livetrack24;

public class HttpBusinessResponse
{
    public String response = "";
    public String error = "";
    public boolean responseOk = false;

    public void setResponse(String _response, String _error, Boolean _responseOk)
    {
        response = _response;
        error = _error;
        responseOk = _responseOk;
    }

}
