/*
 * Returns the current wall-clock time as a double, either as milliseconds from Calendar or as
 * whole seconds since the Unix epoch.
 */
package uk.co.alnoria.surgeon3;

import java.util.Calendar;

public class TimeUtils {
    public static double GetCurrentTimeInMs() {
        double currentTimeInMs = 0.0;

        try {
            currentTimeInMs = Calendar.getInstance().getTimeInMillis();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return currentTimeInMs;
    }

    public static double GetUnixTimestamp() {
        // Integer division truncates before widening, so 1500 ms gives 1.0, not 1.5.
        return System.currentTimeMillis() / 1000;
    }
}
