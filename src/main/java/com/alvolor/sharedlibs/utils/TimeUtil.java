/*
 * Static time helpers: elapsed time since init from SystemClock.elapsedRealtime, unit conversions,
 * and daily-reset checks. The reset checks take Unix timestamps in seconds and cut days at UTC
 * midnight (86400 s). The Calendar-based date helpers use the default time zone.
 */
package com.alvolor.sharedlibs.utils;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeUtil {

    public static final long UNSET_START_TIME = -1;
    /**
     * Holds UNSET_START_TIME until init records the current elapsed realtime. isInitialized
     * compares against that marker.
     */
    private static long START_TIME_IN_MILLIS = UNSET_START_TIME;

    /**
     * Initialize the time access
     */
    static public void init() {
        START_TIME_IN_MILLIS = SystemClock.elapsedRealtime();
    }

    /**
     * Get the elapsed time in seconds since init
     */
    final static public long elapsedTime() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return elapsedTimeInMillis() / 1000;
    }

    /**
     * Get the elapsed time in milliseconds since init
     */
    final static public long elapsedTimeInMillis() {
        return SystemClock.elapsedRealtime() - START_TIME_IN_MILLIS;
    }

    /**
     * Returned the initialized state
     */
    final static private boolean isInitialized() {
        return START_TIME_IN_MILLIS != UNSET_START_TIME;
    }

    public static long hoursToMillis(int hours) {
        // Chains the conversions: 2 hours gives 120 minutes, then 7200 seconds, then 7,200,000 ms.
        return secondsToMillis(minutesToSeconds(hoursToMinutes(hours)));
    }

    /**
     * Truncates toward zero, so 47 hours apart counts as 1 day.
     */
    public static long getDaysBetweenTime(long startTimeInMilli,long endTimeInMilli){
        long diff = endTimeInMilli - startTimeInMilli;
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static long getMinutesBetweenTime(long startTimeInMilli,long endTimeInMilli){
        long diff = endTimeInMilli - startTimeInMilli;
        return TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static long daysBetweenDate(Date startDate, Date endDate) {
        long diff = endDate.getTime() - startDate.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Finds the latest reset moment at or before fromTimestamp, adds the given number of days, and
     * checks whether toTimestamp has reached it. With reset hour 6 and from at 10:00 UTC (36000 s
     * into the day), the reset is 06:00 that day. With from at 03:00 (10800 < 21600), it is 06:00
     * the previous day, that is midnight minus 64800 s. With one day to pass, the result turns
     * true once toTimestamp reaches that reset plus 86400.
     */
    public static boolean isDaysPastWithResetHour(long fromTimestamp, long toTimestamp, long resetHourFromMidnight, int numberOfDaysToPass) {
        long midnight = (fromTimestamp) - (fromTimestamp % 86400);
        long secondsFromMidnight = (fromTimestamp) % 86400;
        long resetHoursInSeconds = (resetHourFromMidnight) * 3600;

        long adjustedMidnight = 0;
        if (secondsFromMidnight >= resetHoursInSeconds) {
            long secondsAfterMidnight = secondsFromMidnight - resetHoursInSeconds;
            adjustedMidnight = fromTimestamp - secondsAfterMidnight;
        } else {
            secondsFromMidnight = fromTimestamp - midnight;
            long secondsBeforeMidnight = 86400 - resetHoursInSeconds;
            adjustedMidnight = (fromTimestamp - secondsFromMidnight) - secondsBeforeMidnight;
        }

        // The L suffix makes the day multiplication long, so large day counts do not overflow int
        // arithmetic.
        long adjustedDays = adjustedMidnight + (numberOfDaysToPass * 86400L);

        if(toTimestamp >= adjustedDays) {
            return true;
        }

        return false;
    }

    /**
     * Same reset search as isDaysPastWithResetHour, plus one day. With reset hour 6, from at 03:00
     * UTC gives 06:00 the same day, and from at 10:00 gives 06:00 the next day. The result is in
     * seconds.
     */
    public static long getNextResetTimestamp(long fromTimestamp, long resetHourFromMidnight) {

        long midnight = (fromTimestamp) - (fromTimestamp % 86400);
        long secondsFromMidnight = (fromTimestamp) % 86400;
        long resetHoursInSeconds = (resetHourFromMidnight) * 3600;

        long adjustedMidnight = 0;

        if (secondsFromMidnight >= resetHoursInSeconds) {
            long secondsAfterMidnight = secondsFromMidnight - resetHoursInSeconds;
            adjustedMidnight = fromTimestamp - secondsAfterMidnight;
        } else {
            secondsFromMidnight = fromTimestamp - midnight;
            long secondsBeforeMidnight = 86400 - resetHoursInSeconds;
            adjustedMidnight = (fromTimestamp - secondsFromMidnight) - secondsBeforeMidnight;
        }

        long adjustedDays = adjustedMidnight + (86400);

        // Date takes milliseconds, hence the multiplication of the seconds value by 1000.
        Log.e("NextReset",new Date(adjustedDays * 1000) + "'");

        return adjustedDays;
    }

    public static Date dateOnlyFromDate(Date date){
        return removeHourMinuteSecondMilliFromDate(date);
    }

    /**
     * Truncates to local midnight in the default time zone, not UTC.
     */
    public static Date removeHourMinuteSecondMilliFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static Date getTimeAfterHours(Date date, int hours) {
        // The locale only selects the calendar type; the time zone is still the default one.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, hours);
        return calendar.getTime();
    }

    public static Date getTimeAfterMinutes(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    public static boolean isDateWithinTwoDates(Date dateStart, Date dateEnd, Date dateToCheck) {
        // Both bounds are inclusive, so a date equal to either end counts as within.
        return !(dateToCheck.before(dateStart) || dateToCheck.after(dateEnd));
    }

    public static boolean isTimeBeforeHour(Date date, int hourOfDay) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        // Compares the local hour in the range 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY) < hourOfDay;
    }

    public static boolean isTimeEqualOrGreaterThanHour(Date date, int hourOfDay) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        return calendar.get(Calendar.HOUR_OF_DAY) >= hourOfDay;
    }

    public static boolean isSameDay(Date currentDate, Date savedDate) {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar savedCalendar = Calendar.getInstance();

        currentCalendar.setTime(currentDate);
        savedCalendar.setTime(savedDate);

        // Both day-of-year and year must match, in the default time zone.
        if (currentCalendar.get(Calendar.DAY_OF_YEAR) == savedCalendar.get(Calendar.DAY_OF_YEAR) &&
                currentCalendar.get(Calendar.YEAR) == savedCalendar.get(Calendar.YEAR)) {
            return true;
        }

        return false;
    }

    /**
     * Hours are not wrapped at 24, so 90,061,000 ms gives 25 hours, 1 minute and 1 second,
     * formatted as "25:01:01".
     */
    public static String getTimeString(long millis) {
        //convert milliseconds to hours, minutes & seconds
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis( hours );
        long minutes = TimeUnit.MILLISECONDS.toMinutes( millis );
        millis -= TimeUnit.MINUTES.toMillis( minutes );
        long seconds = TimeUnit.MILLISECONDS.toSeconds( millis );
        return String.format(Locale.ENGLISH,"%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static long hoursToMinutes(int hours) {
        return 60 * hours;
    }

    public static long hoursToSeconds(int hours) {
        return 60 * 60 * hours;
    }

    public static long minutesToSeconds(long minutes) {
        return 60 * minutes;
    }

    public static long secondsToMillis(long seconds) {
        return 1000 * seconds;
    }

}
