package com.torrotro.xltype.serialization.xstream;

import java.util.regex.Pattern;

public class XmlSanitizer {

    Pattern xmlInvalidChars = Pattern.compile("");

    public String sanitize(String content) {
        return xmlInvalidChars.matcher(content).replaceAll(" ");
    }

}
