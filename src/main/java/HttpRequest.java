import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// A blocking HTTP GET whose connection a ConnectionCloseTask closes once the timeout has passed
final class HttpRequest
{
   // Milliseconds a request may take before the timer task closes its connection
   static int timeout = 30000;
   String response;
   boolean timedOut;
   private boolean error;

   // Clears the outcome of the previous request
   final void reset()
   {
      response = null;
      timedOut = false;
      error = false;
   }

   // Sends server + "?" + request and reads the whole body into response
   final void send(String server, String request)
   {
      Timer timer = new Timer();
      HttpConnection connection = null;
      // Cleared before the open, so an open that fails after an earlier timeout is an error
      PurchaseSession.finished = false;
      PurchaseSession.closing = false;
      try
      {
         connection = (HttpConnection) Connector.open( new StringBuffer().append( server ).append( "?" ).append( request ).toString() );
         // Published before the timer is scheduled, so the task finds this connection and not an
         // earlier one.
         PurchaseSession.connection = connection;
         // The timeout runs from here, after the connection object is made.
         timer.schedule( new ConnectionCloseTask(), timeout );
         InputStream in = connection.openInputStream();
         StringBuffer body = new StringBuffer();
         int ch;
         while ((ch = in.read()) != -1)
         {
            // Each byte becomes one char from 0 to 255; the body is not decoded.
            body.append( (char) ch );
         }
         in.close();
         response = body.toString();
      }
      catch (IOException e)
      {
         // A failure after the timer task began closing the connection is the timeout
         if (PurchaseSession.closing)
         {
            timedOut = true;
         }
         else
         {
            error = true;
         }
      }
      // Set before the cancel, so a close task already running leaves the connection alone.
      PurchaseSession.finished = true;
      timer.cancel();
      try
      {
         if (connection != null)
         {
            // Closed here on every path; an error on close is dropped.
            connection.close();
         }
      }
      catch (IOException e)
      {
      }
   }

   // True when the last request failed other than by the timeout
   final boolean hasError()
   {
      return error;
   }
}
