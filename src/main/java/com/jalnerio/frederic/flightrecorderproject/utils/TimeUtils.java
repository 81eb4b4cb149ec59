package com.jalnerio.frederic.flightrecorderproject.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static Calendar getGmtAsCalendar(long _timestampAsEpoch)
    {
        // GMT is fixed here, so fields read from the result do not depend on the default time
        // zone.
        Calendar global = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        global.setTime(new Date(_timestampAsEpoch));
        return global;
    }

    /**
     *  Returns the elapsed recording time (expressed in second) as a string displaying hours, minutes and seconds
     *
     * @param deltaTime - the elapsed recording time in second
     * @return The String formatted as followed:
     * if deltaTime < 60 : <seconds>s
     * if deltaTime < 3600 : <minutes>min <seconds>s
     * if deltaTime >= 3600 (hour) : <hours>h <minutes>min <seconds>s
     */
    public static String getRecordedTimeAsString(long deltaTime)
    {
        String formattedTime = "";
        // Negative input also lands here and prints as is, e.g. -5 gives "-5s".
        if (deltaTime < 60) formattedTime = deltaTime + "s";
        else if (deltaTime < 3600) formattedTime = (long)Math.floor(deltaTime / 60) + "min "
                                                          + deltaTime % 60 + "s";
        if (deltaTime >= 3600) {
            // Integer division already truncates, so floor changes nothing. 3725 s leaves 125
            // seconds after the hour and prints "1h 2min 5s".
            long remaining_seconds = (long)(deltaTime - Math.floor(deltaTime /3600) * 3600);
            formattedTime = (long)Math.floor(deltaTime /3600) + "h "
                            + (long)Math.floor(remaining_seconds / 60) + "min "
                            + remaining_seconds % 60 +"s";
        }
        return formattedTime;
    }

    public static long getDateAsSeconds(Date _date) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateCalendar.setTime(_date);
        int hours = dateCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = dateCalendar.get(Calendar.MINUTE);
        int seconds = dateCalendar.get(Calendar.SECOND);
        // This counts seconds since UTC midnight and drops the date, so the result is 0..86399.
        // 01:02:03 UTC gives 3723.
        return hours*3600 + minutes*60 + seconds;
    }

    /**
     * Returns A given Date as a Hours:Minutes:Second string
     *
     * @param _date the Date
     * @return The pretty string, "HH:MM:SS"
     */
    public static String getDateForLabel(Date _date) throws Exception {
        // No time zone is set, so this formats in the device's default zone, unlike the UTC
        // methods below.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String timesAsString = sdf.format(_date);
        return timesAsString;
    }

    /**
     * Returns A given Date as a Hours:Minutes:Second string, from a timestamp
     *
     * @param _hoursMinutesSecondsInMs the timestamp, in ms, already expressed in HH::MM::SS
     * @return The string "H:M:S", without zero padding
     */
    public static String getDateForLabelFast(long _hoursMinutesSecondsInMs) throws Exception {
        // The cast applies before the division. Hours are not wrapped at 24: 3723000 ms gives
        // "1:2:3", and 90000000 ms gives "25:0:0".
        int hoursMinutesSecondsInS = (int)_hoursMinutesSecondsInMs / 1000;
        int hours = hoursMinutesSecondsInS / 3600;
        int min = (hoursMinutesSecondsInS - (hours*3600)) / 60;
        int sec = hoursMinutesSecondsInS - (hours*3600) - (min* 60);
        return hours + ":" + min + ":" + sec;
    }


    /**
     * Returns time formatted as hours:minutes:seconds from a timestamp, in UTC
     *
     * @param _timestamp the timestamp, in ms
     * @return The pretty string, "zzz HH:MM:SS", or an empty string on failure
     */
    public static String getStringTimeFromTimestamp(long _timestamp) {
        String timeAsString = "";
        try {
            Date date = new Date(_timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("zzz HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeAsString = sdf.format(date);
        } catch (Exception e) {
        }
        return timeAsString;
    }

    /**
     * Returns A given Date as a Hours:Minutes:Second.Milliseconds string
     *
     * @param _date the Date
     * @return The pretty string, "HH:MM:SS.sss"
     */
    public static String getDateForLabelMilliseconds(Date _date) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        String timesAsString = sdf.format(_date);
        return timesAsString;
    }

    /**
     * Returns A given epoch timestamp as time and date, as a string with milliseconds
     *
     * @param _timestamp the timestamp, in ms
     * @return The timestamp as a string with milliseconds
     */
    public static String getTimestampAsString(long _timestamp) {
        // Locale.US keeps month abbreviations in English whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("zzz dd-MMM-yyyy HH:mm:ss.SSS", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timesAsString = sdf.format(new Date(_timestamp));
        return timesAsString;
    }

    /**
     * Returns The day of the given epoch as a string
     *
     * @param _timestamp the timestamp, in ms
     * @return the day as a string
     */
    public static String getDayAsString(long _timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timesAsString = sdf.format(new Date(_timestamp));
        return timesAsString;
    }

    /**
     * returns A given Date as a string, to add as a Comment in CSV Export
     *
     * @param date the Date
     * @return the pretty string (dd-MMM-yyyy HH:mm:ss)
     */
    public static String getDateForCsvHeader(Date date){
        // This formats in the device's default time zone, not UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
        String timesAsString = sdf.format(date);
        return timesAsString;
    }

    public static String getClassicalFormatFromTimestamp(long _timestamp) {
        String timeAsString = "";
        try {
            Date date = new Date(_timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            timeAsString = sdf.format(date);
        } catch (Exception e){}
        return timeAsString;
    }
}
