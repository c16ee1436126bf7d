/*
 * Contract for page views that receive loaded content and show and hide events.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

interface PageHandler {
//Handle loaded content.
    void loadContent(Hashtable headers, String contentType, long contentLength, InputStream in) throws IOException;

//events
    void onShow();
    void onHide();
}
