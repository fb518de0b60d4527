// Manages an in-app purchase request
// Handles "field" parsing for server reponses
public final class PurchaseRequest
{
   /**
    * -100 while a request is pending, 0 after SUCCESS, the server's code after FAILURE, and
    * otherwise 40.
    */
   private int errorCode;
   private HttpRequest network;
   public static boolean purchasing = false;
   private String resultText = "";

   public PurchaseRequest()
   {
      network = new HttpRequest();
   }

   public final int getErrorCode()
   {
      // A network error (-1) takes precedence over a timeout (-2), and both take precedence over
      // errorCode.
      if (network.hasError())
      {
         return -1;
      }
      if (network.timedOut)
      {
         return -2;
      }

      return errorCode;
   }

   // Returns the given '|'-separated field of the string; the first separator is searched from index 1
   private static String getField(String fullString, int field, char delimiter)
   {
      int startPos = 0;
      int requestedField = field;
      // The first search starts at index 1, so field 0 runs from index 0 to the next '|'; e.g. in
      // "SUCCESS|x|abc" field 0 is "SUCCESS", field 1 "x", field 2 "abc", and field 3 is null.
      int seperatorPos = fullString.indexOf( '|', 1 );
      for (; field > 0; field--)
      {
         // startPos becomes -1 once the walk passes the last separator, which means the field does
         // not exist.
         if (startPos == -1)
         {
            return null;
         }
         startPos = seperatorPos;
         seperatorPos = fullString.indexOf( '|', startPos + 1 );
      }
      if (startPos == -1)
      {
         return null;
      }

      if (seperatorPos == -1)
      {
         seperatorPos = fullString.length();
      }

      // Fields after the first start one past their separator.
      if (requestedField > 0)
      {
         startPos++;
      }

      if (startPos == seperatorPos)
      {
         return "";
      }
      if (startPos > seperatorPos)
      {
         return null;
      }
      try
      {
         char[] charField = new char[seperatorPos - startPos];

         fullString.getChars( startPos, seperatorPos, charField, 0 );

         String field6 = new String( charField );
         return field6;
      }
      catch (IndexOutOfBoundsException exception)
      {
         return null;
      }
   }

   public final void startPurchase(String server, String purchaseID, String identifier, String user, String password,
         String extra)
   {
      network.reset();
      // %7C is the URL-encoded '|', so the request is b=contentpurchase followed by user,
      // purchaseID, identifier and password separated by it, plus &d=extra when extra is
      // non-empty.
      String delimiter = "%7C";
      String req = new StringBuffer().append( "b=contentpurchase" )
            .append( delimiter )
            .append( user )
            .append( delimiter )
            .toString();
      req = new StringBuffer().append( req ).append( purchaseID ).append( delimiter ).append( identifier ).append( delimiter ).toString();
      req = new StringBuffer().append( req ).append( password ).toString();
      if (!extra.equals( "" ))
      {
         req = new StringBuffer().append( req ).append( "&d=" ).append( extra ).toString();
      }
      // -100 marks the request as pending until parseResponse sets a result.
      errorCode = -100;
      network.send( server, req );
   }

   public final boolean parseResponse()
   {
      // Returns false only on a network error; a timeout returns true and leaves errorCode for
      // getErrorCode to report as -2.
      if (network.hasError())
      {
         return false;
      }
      if (network.timedOut)
      {
         return true;
      }

      if ((network.response != null) && (network.response != ""))
      {
         String code = getField( network.response, 0, '|' );
         try
         {
            if (code.equals( "FAILURE" ))
            {
               String s = getField( network.response, 1, '|' );
               // A non-numeric failure code falls into the catch, which sets 40 unless the field
               // contains "PB", in which case the digits from index 2 on are used, e.g. "PB12"
               // gives 12.
               errorCode = Integer.parseInt( getField( network.response, 1, '|' ) );
               return true;
            }
         }
         catch (NumberFormatException exception)
         {
            errorCode = 40;
            String s = getField( network.response, 1, '|' );
            if (s != null && s.indexOf( "PB" ) != -1)
            {
               try
               {
                  errorCode = Integer.parseInt( s.substring( 2, s.length() ) );
               }
               catch (NumberFormatException ex)
               {
               }
            }
            return true;
         }
         if (code.equals( "SUCCESS" ))
         {
            // The result text is field 2, e.g. "abc" from "SUCCESS|x|abc".
            resultText = getField( network.response, 2, '|' );
            errorCode = 0;
            return true;
         }
      }
      // Empty or unrecognised responses get code 40.
      errorCode = 40;
      return true;
   }

   public final String getResult()
   {
      return resultText;
   }

}
