/*
 * Compile-time constants shared across the app: a congregation selection switch, default reminder
 * hour and minute pairs, text size bounds and a default congregation index.
 */
package com.dalnobex.badash.dailyhalachah;

public class Global
{
    public static final boolean ENABLE_CONGREGATION_SELECTION = false;

    public static final int DEFAULT_REMINDER_HOUR = 8;
    public static final int DEFAULT_REMINDER_MINUTE = 0;
    public static final int DEFAULT_REMINDER_HOUR_SHABAT = 21;
    public static final int DEFAULT_REMINDER_MINUTE_SHABAT = 0;
    
    public static final float MAX_TEXT_SIZE = 150f;
    public static final float MIN_TEXT_SIZE = 50f;
    
    public static final int DEFAULT_CONGREGATION_INDEX = 1;
}
