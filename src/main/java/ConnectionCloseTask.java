import java.util.TimerTask;

import javax.microedition.io.Connection;

// Timer task that closes the purchase connection if the purchase has not finished
final class ConnectionCloseTask extends TimerTask
{
   public final void run()
   {
      // Does nothing if the purchase already ended; closing is set first so other code can tell
      // that the close came from here.
      if (!PurchaseSession.finished)
      {
         try
         {
            PurchaseSession.closing = true;
            ((Connection) PurchaseSession.connection).close();
         }
         catch (Exception e)
         {
            // The message is built but never emitted, so a failed close is ignored.
            new StringBuffer().append( "PaySMS.buy: Failed to close connection in timer. Exception: " ).append( e.toString() );
         }
      }
   }
}
