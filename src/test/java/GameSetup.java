import java.io.IOException;

import javax.microedition.lcdui.Image;

// Sets the emulator's device up headless once, and makes the game canvas as GameMIDlet does
final class GameSetup
{
   private static boolean started;

   // A new Game with no entity left from an earlier test; the device is set up on the first call
   static Game game() throws IOException
   {
      // Cleared first, so no entity left by an earlier test is updated or painted.
      GameEntity.clearAll();
      if (!started)
      {
         // The static flag lasts the whole test run, so the device is started once.
         org.microemu.app.Headless.main( new String[0] );
         started = true;
      }
      Game game = new Game();
      GameEntity.pauseMode = false;
      Game.lastSound = 0;
      return game;
   }

   // The canvas painted into an image, as rows of 0xRRGGBB pixels
   static int[][] paint(Game game)
   {
      Image image = Image.createImage( Game.screenWidth, Game.screenHeight );
      game.paint( image.getGraphics() );
      int[][] rows = new int[Game.screenHeight][Game.screenWidth];
      for (int y = 0; y < rows.length; y++)
      {
         image.getRGB( rows[y], 0, Game.screenWidth, 0, y, Game.screenWidth, 1 );
         for (int x = 0; x < rows[y].length; x++)
         {
            // Alpha is masked off, so 0 is the black background.
            rows[y][x] &= 0xFFFFFF;
         }
      }
      return rows;
   }

   // One update of every entity after ms milliseconds, as Game.tick makes it
   static void update(int ms)
   {
      // Sets the time directly instead of reading the clock; spawners and repaint are not run.
      Game.frameDelta = ms;
      GameEntity.updateAll();
   }
}
