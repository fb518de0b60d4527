import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// PurchaseRequest as the Buy command calls it, against the billing stand-in and failing servers
public class PurchaseTest
{
   // Runs one purchase as GameMIDlet does
   static PurchaseRequest buy(String server, String user, String extra) throws Exception
   {
      GameSetup.game();
      PurchaseRequest request = new PurchaseRequest();
      request.startPurchase( server, "full-game", "unlock-1", user, "secret", extra );
      request.parseResponse();
      return request;
   }

   @Test
   public void billingAnswersPaidUnpaidAndMalformed() throws Exception
   {
      // Port 0 takes a free port.
      BillingServer billing = new BillingServer( 0 );
      String server = "http://127.0.0.1:" + billing.port() + "/billing";
      try
      {
         assertEquals( BillingServer.UNPAID, buy( server, "player", "" ).getErrorCode() );
         // An encoded separator inside the user splits the request into too many fields
         assertEquals( BillingServer.MALFORMED, buy( server, "pl%7Cayer", "" ).getErrorCode() );
         billing.markPaid( "full-game", "receipt-42" );
         PurchaseRequest paid = buy( server, "player", "promo" );
         assertEquals( 0, paid.getErrorCode() );
         assertEquals( "receipt-42", paid.getResult() );
         // The extra argument reaches the server unchanged.
         assertEquals( "promo", billing.lastExtra );
      }
      finally
      {
         billing.stop();
      }
   }

   /**
    * The limit ends the test if a request hangs.
    */
   @Test(timeout = 20000)
   public void otherAnswersMissingAndSilentServers() throws Exception
   {
      HttpServer other = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
      other.createContext( "/", exchange -> {
         // Answers 200 with a body that is not a billing reply, which gives error 40.
         exchange.sendResponseHeaders( 200, 5 );
         exchange.getResponseBody().write( "HELLO".getBytes() );
         exchange.close();
      } );
      other.start();
      assertEquals( 40, buy( "http://127.0.0.1:" + other.getAddress().getPort() + "/", "player", "" ).getErrorCode() );
      other.stop( 0 );

      ServerSocket closed = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) );
      // Closed at once, so nothing listens on the port and the open fails: error -1.
      closed.close();
      assertEquals( -1, buy( "http://127.0.0.1:" + closed.getLocalPort() + "/", "player", "" ).getErrorCode() );

      // Takes the connection and never answers, so ConnectionCloseTask closes it at the timeout
      ServerSocket silent = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) );
      int timeout = HttpRequest.timeout;
      // Lowered so the test waits only half a second; restored in finally because the field is
      // shared.
      HttpRequest.timeout = 500;
      try
      {
         // -2 marks the timeout.
         assertEquals( -2, buy( "http://127.0.0.1:" + silent.getLocalPort() + "/", "player", "" ).getErrorCode() );
         // A connection that can't even be opened after the timeout is an error, not another timeout
         assertEquals( -1, buy( "nosuch://host/", "player", "" ).getErrorCode() );
      }
      finally
      {
         HttpRequest.timeout = timeout;
         silent.close();
      }
   }
}
