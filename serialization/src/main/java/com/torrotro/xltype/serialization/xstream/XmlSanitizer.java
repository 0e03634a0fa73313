package com.torrotro.xltype.serialization.xstream;

import java.util.regex.Pattern;

public class XmlSanitizer {

    // Each character that XML 1.0 does not allow, a lone surrogate among them.
    Pattern xmlInvalidChars = Pattern.compile("[^\\t\\n\\r\\u0020-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]");

    public String sanitize(String content) {
        return xmlInvalidChars.matcher(content).replaceAll(" ");
    }

}
