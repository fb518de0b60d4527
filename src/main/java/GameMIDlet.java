import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// The start: shows the game canvas with Buy and Exit, runs the update loop, and buys the full game
public final class GameMIDlet extends MIDlet implements CommandListener, Runnable
{
   private Game game;
   private Command buy = new Command( "Buy", Command.SCREEN, 1 );
   private Command exit = new Command( "Exit", Command.EXIT, 2 );

   // First start: shows the game and starts the update loop; later starts resume it
   protected final void startApp() throws MIDletStateChangeException
   {
      // startApp runs again after pauseApp; an existing game means a resume, so there is no second
      // canvas or update thread.
      if (game != null)
      {
         GameEntity.pauseMode = false;
         return;
      }
      try
      {
         game = new Game();
      }
      catch (IOException e)
      {
         // startApp may only throw MIDletStateChangeException, so a failed load is reported
         // through it.
         throw new MIDletStateChangeException( e.toString() );
      }
      game.addCommand( buy );
      game.addCommand( exit );
      game.setCommandListener( this );
      Display.getDisplay( this ).setCurrent( game );
      // Set before the thread starts, or the loop could see false and end at once.
      Game.running = true;
      new Thread( new UpdateLoop() ).start();
   }

   // Pauses the animations
   protected final void pauseApp()
   {
      GameEntity.pauseMode = true;
   }

   // Ends the update loop
   protected final void destroyApp(boolean unconditional)
   {
      Game.running = false;
   }

   // Exit ends the MIDlet; Buy starts a purchase unless one is running
   public final void commandAction(Command c, Displayable d)
   {
      if (c == exit)
      {
         // notifyDestroyed does not call destroyApp, so the loop is stopped here first.
         destroyApp( true );
         notifyDestroyed();
      }
      else if (c == buy && !PurchaseRequest.purchasing)
      {
         // Set on the event thread before the purchase thread starts, so a second Buy pressed
         // meanwhile is ignored.
         PurchaseRequest.purchasing = true;
         new Thread( this ).start();
      }
   }

   // Runs one purchase with the settings from the manifest and shows its outcome
   public final void run()
   {
      PurchaseRequest request = new PurchaseRequest();
      request.startPurchase( getAppProperty( "Purchase-Server" ), getAppProperty( "Purchase-Id" ), getAppProperty( "Purchase-Identifier" ),
            getAppProperty( "Purchase-User" ), getAppProperty( "Purchase-Password" ), "" );
      request.parseResponse();
      String outcome;
      if (request.getErrorCode() == 0)
      {
         outcome = Game.getText( 0 ) + request.getResult();
      }
      else
      {
         outcome = Game.getText( 1 ) + request.getErrorCode();
      }
      Display.getDisplay( this ).setCurrent( new Alert( Game.getText( 2 ), outcome, null, AlertType.INFO ), game );
      // Cleared only after the outcome is shown, which lets Buy start a new purchase.
      PurchaseRequest.purchasing = false;
   }
}
