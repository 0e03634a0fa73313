/*
 * Lets JAXB read and write Joda DateTime fields as text, handing both directions to DateUtil so
 * they share one format.
 */
package com.torrotro.xltype.serialization.xstream;

import com.torrotro.xltype.serialization.util.DateUtil;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.DateTime;

/**
 * Dates as text in DateUtil's formats.
 */
public class DateTimeAdapter extends XmlAdapter<String, DateTime> {

    @Override
    public DateTime unmarshal(String value) {
        return DateUtil.fromString(value);
    }

    @Override
    public String marshal(DateTime value) {
        return DateUtil.toString(value);
    }
}
