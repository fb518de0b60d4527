// The purchase connection in flight, shared with the timer task that closes it when it takes too long
final class PurchaseSession
{
   /**
    * Holds the HttpConnection that HttpRequest opened; the timer task reads it from its own
    * thread.
    */
   static Object connection;
   // Set once the request has ended, so the timer task leaves the connection alone
   static volatile boolean finished;
   // Set by the timer task just before it closes the connection
   static volatile boolean closing;
}
