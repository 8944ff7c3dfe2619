package app.util;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Turns HTML entities in text scraped from a page (&amp;amp;, &amp;#39;, ...) back into characters.
 */
public class HtmlUtils {
    public static String unescapeHtml(String html) {
        // Null passes through as null instead of throwing.
        return html == null ? null : StringEscapeUtils.unescapeHtml4(html);
    }
}
