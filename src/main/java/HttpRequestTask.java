/*
 * Performs one HTTP request on a worker thread while the caller blocks for the response code. The
 * caller sets connection, method, url, browser and, for a form post, body, then calls
 * getResponseCode, which starts run and waits. run sets the request headers, writes any body, and
 * reads the code or keeps the exception. It then sets done and notifies the waiting caller.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class HttpRequestTask implements Runnable {
    Browser browser; int mode; String url; String body; HttpConnection connection = null; String method; OutputStream bodyStream = null;

    private boolean done = false;
    private int responseCode;

    private Exception error;

    public final int getResponseCode() throws IOException {
  
        synchronized (this) {
 
                try {
                    
                    // The thread starts while this lock is held, so run cannot reach its notifyAll
                    // before wait releases the lock, and the wake-up is not lost.
                    new Thread(this).start();
                    wait(0);
                    
                } catch (Exception eb) {}
                       
        }
            
        // A failure caught in run is rethrown here on the caller's thread. done is still false
        // only if the wait ended without run finishing, which is reported as TIMEOUT.
        if (done) {
            
            if (error != null) {
                if (error instanceof IOException) throw (IOException) error;
                throw (RuntimeException) error;
            }
            
            return responseCode;
            
        } else throw new IOException("TIMEOUT");
    }

    public final void run() {
 
        try {
        
            browser.setTitle(Strings.requestTitle);

            connection.setRequestMethod(method);

            StringBuffer urlBuffer = new StringBuffer(); Browser.encodeUrl(url, urlBuffer);
            connection.setRequestProperty("Url", urlBuffer.toString());
            connection.setRequestProperty("X-Demo-User-Agent", "DemoBrowserV3.3");
            
            String deviceHeader = Browser.getMidlet(browser).getAppProperty("Device");
            
            // A Device app property replaces the default agent value set just above.
            if (deviceHeader != null) 
            	connection.setRequestProperty("X-Demo-User-Agent", deviceHeader);

                if (Browser.getContentTypeHack(browser) != null) connection.setRequestProperty("Content-Type-Hack", Browser.getContentTypeHack(browser));

                if (body != null) {

                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    bodyStream = connection.openOutputStream();
                    bodyStream.write(body.getBytes());

                }

          responseCode = connection.getResponseCode();
 
        }//try
        catch (Exception e) {error = e;}
            
        synchronized (this) {
                
            try {
        
            done = true;
            notifyAll();
                
            }
            catch (Exception eb) {}
            
        }
    }
}
