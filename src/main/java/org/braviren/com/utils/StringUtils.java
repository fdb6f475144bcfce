package org.braviren.com.utils;

public class StringUtils {

    /**
     * The announcement's HTML body as a page that fits the WebView: a mobile viewport, and images
     * scaled down to the screen's width.
     */
    public static String getNewContent(String htmltext) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                + (htmltext == null ? "" : htmltext) + "</body></html>";
    }
}
