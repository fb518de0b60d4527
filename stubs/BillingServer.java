import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// STAND-IN for the billing service, which is not rebuilt here: a small HTTP server on 127.0.0.1
// that reads b=contentpurchase|user|purchaseID|identifier|password (and an optional &d=) and
// answers unpaid, FAILURE|12, or FAILURE|PB1 for a malformed request. Only a test's own call to
// markPaid makes it answer SUCCESS|<purchaseID>|<result> for that purchase.
// Start: java stubs/BillingServer.java <port>
public final class BillingServer implements HttpHandler
{
   static final int UNPAID = 12;
   static final int MALFORMED = 1;
   private HttpServer server;
   private Hashtable<String, String> paid = new Hashtable<String, String>();
   // The d= value of the last request, null when it had none
   String lastExtra;

   // Serves on 127.0.0.1 at the port (0 takes a free one)
   public BillingServer(int port) throws IOException
   {
      server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
      server.createContext( "/", this );
      server.start();
   }

   // The port served
   int port()
   {
      return server.getAddress().getPort();
   }

   // Marks a purchase paid; later requests for it get SUCCESS with this result
   void markPaid(String purchaseID, String result)
   {
      paid.put( purchaseID, result );
   }

   // Stops serving
   void stop()
   {
      server.stop( 0 );
   }

   // Answers one purchase request
   public void handle(HttpExchange exchange) throws IOException
   {
      byte[] body = answer( exchange.getRequestURI().getRawQuery() ).getBytes( "UTF-8" );
      exchange.sendResponseHeaders( 200, body.length );
      OutputStream out = exchange.getResponseBody();
      out.write( body );
      out.close();
   }

   // The answer to a raw query string
   private String answer(String query) throws UnsupportedEncodingException
   {
      String b = null;
      lastExtra = null;
      String[] parameters = query == null ? new String[0] : query.split( "&" );
      for (int i = 0; i < parameters.length; i++)
      {
         if (parameters[i].startsWith( "b=" ))
         {
            b = URLDecoder.decode( parameters[i].substring( 2 ), "UTF-8" );
         }
         else if (parameters[i].startsWith( "d=" ))
         {
            lastExtra = URLDecoder.decode( parameters[i].substring( 2 ), "UTF-8" );
         }
      }
      String[] fields = b == null ? new String[0] : b.split( "\\|", -1 );
      if (fields.length != 5 || !fields[0].equals( "contentpurchase" ))
      {
         return "FAILURE|PB" + MALFORMED;
      }
      String result = paid.get( fields[2] );
      return result == null ? "FAILURE|" + UNPAID : "SUCCESS|" + fields[2] + "|" + result;
   }

   // Runs the stand-in on the port given on the command line until the process is stopped
   public static void main(String[] args) throws IOException
   {
      BillingServer billing = new BillingServer( Integer.parseInt( args[0] ) );
      System.out.println( "Billing stand-in (answers unpaid) on http://127.0.0.1:" + billing.port() + "/" );
   }
}
