/*
 * Converts between Joda DateTime values and text. toString prints one fixed pattern with a numeric
 * zone offset. fromString first tries a strict ISO 8601 parse, then tries a list of
 * SimpleDateFormat patterns in order and returns the first success. Each parsed result carries the
 * UTC zone, and a value that no parser accepts raises IllegalArgumentException.
 */
package com.torrotro.xltype.serialization.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.String.format;

public abstract class DateUtil {
    private static final Logger logger = LoggerFactory.getLogger(DateUtil.class);


    private static final String FALLBACK = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Order matters because the first pattern that parses wins, and the toString pattern is tried
     * first.
     */
    private static final String[] rfc822DateFormats = {
            FALLBACK,
            "EEE, dd MMM yy HH:mm:ss z", "EEE, dd MMM yy HH:mm z", "EEE, dd MMM yyyy HH:mm:ss z",
            "EEE, dd MMM yyyy HH:mm z", "dd MMM yy HH:mm z", "dd MMM yy HH:mm:ss z",
            "dd MMM yyyy HH:mm z", "dd MMM yyyy HH:mm:ss z",
            "EEE MMM dd HH:mm:ss zzz yyyy",
            "EEE, dd MMM yyyy z"
    };

    public static String toString(DateTime dateTime) {
        return DateTimeFormat.forPattern(FALLBACK).print(dateTime);
    }

    private static DateTime parseISO8601(String value) {
        try {
            // The ISO parser's exception becomes null so that fromString can fall through to the
            // pattern list.
            return ISODateTimeFormat.dateTime().withZoneUTC().parseDateTime(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static DateTime fromString(String value) {
        DateTime dateTime = parseISO8601(value);
        if (dateTime != null) return dateTime;
        for (String rfc822DateFormat : rfc822DateFormats) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(rfc822DateFormat, Locale.ENGLISH);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = simpleDateFormat.parse(value);
                // A UTC calendar makes the DateTime built from it carry the UTC zone, as the ISO
                // branch does.
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTime(date);
                dateTime = new DateTime(cal);
                break;
            } catch (ParseException ignore) {
                logger.trace(format("Failed to parse [%s] using [%s]", value, rfc822DateFormat), ignore);
            }
        }
        if (dateTime == null) {
            throw new IllegalArgumentException(format("Could not parse date [%s] using ISO8601 or RFC822 pattern.", value));
        }
        return dateTime;
    }

}
