import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

// The game canvas: screen size, resources, sounds and the tick that updates and repaints the entities
final class Game extends Canvas
{
   static int screenWidth;
   static int screenHeight;
   static boolean running = false;
   // Milliseconds since the previous tick
   static int frameDelta;
   // The Graphics of the paint in progress
   static Graphics graphics;
   static Sprite[] sprites;
   // Pixels kept clear round the screen edge
   static int borderWidth = 4;
   // The id of the sound started last, 0 until one is; the tests read it
   static int lastSound;
   private static Game canvas;
   private static long lastTick;
   private static String[] texts;
   private static String[] tables;

   // Takes the screen size, loads the sprites, text and tables, and fills the entity pool
   Game() throws IOException
   {
      screenWidth = getWidth();
      screenHeight = getHeight();
      sprites = new Sprite[4];
      for (int i = 0; i < sprites.length; i++)
      {
         sprites[i] = new Sprite( "/sprite" + i + ".png", 16 );
      }
      texts = readLines( "/text.txt" );
      tables = readLines( "/tables.txt" );
      GameEntity.initPool();
      canvas = this;
      // Taken last, so loading time is not counted in the first tick's frameDelta.
      lastTick = System.currentTimeMillis();
   }

   // Updates every entity and spawner, then repaints before returning
   static void tick()
   {
      long now = System.currentTimeMillis();
      frameDelta = (int) (now - lastTick);
      lastTick = now;
      GameEntity.updateAll();
      GameEntity.tickSpawners();
      canvas.repaint();
      // Waits for paint to finish, so the next tick cannot start during this paint.
      canvas.serviceRepaints();
   }

   // Clears the screen and draws the 16 entity slots in order
   protected final void paint(Graphics g)
   {
      // Set before any slot draws: the draw helpers paint through graphics, which belongs to this
      // paint only.
      graphics = g;
      g.setColor( 0x000000 );
      g.fillRect( 0, 0, getWidth(), getHeight() );
      // Later slots paint over earlier ones.
      for (int slot = 0; slot < 16; slot++)
      {
         GameEntity.drawSlot( slot );
      }
   }

   // Line id of text.txt
   static String getText(int id)
   {
      return texts[id];
   }

   // Number v<col> of the tables.txt line "table row v0 v1 v2 ...", 0 when there is no such line
   static int lookup(int table, int row, int col)
   {
      for (int i = 0; i < tables.length; i++)
      {
         if (number( tables[i], 0 ) == table && number( tables[i], 1 ) == row)
         {
            // col counts from the third field: with the line "5 2 40 60", lookup(5, 2, 1) is 60.
            return number( tables[i], col + 2 );
         }
      }
      return 0;
   }

   // Plays a short tone; sound 0 is silence
   static void playSound(int id)
   {
      playTone( id, 150 );
   }

   // Plays a tone that lasts one tick, so a sound re-issued each tick lasts as long as its caller
   static void holdSound(int id)
   {
      playTone( id, frameDelta );
   }

   // Draws an effect: cell (sequence, frame) of sprite sheet (wrapped to the sprites there are)
   // with its top left corner at x, y, in the corner of a square outline of size pixels
   static void drawEffect(int x, int y, int sheet, int sequence, int frame, int unused, int size)
   {
      // With 4 sheets loaded, sheet 5 draws from sprite 1.
      sprites[sheet % sprites.length].draw( graphics, sequence, frame, x, y, 0, 0, 0 );
      graphics.setColor( 0xFFFFFF );
      graphics.drawRect( x, y, size, size );
   }

   // Draws a marker: the first cell of sequence value of sprite 0 at x, y; the boolean is not used
   static void drawMarker(int value, boolean unused, int x, int y)
   {
      sprites[0].draw( graphics, value, 0, x, y, 0, 0, 0 );
   }

   // Plays tone id for duration milliseconds, its pitch following the id; id 0 is silent
   private static void playTone(int id, int duration)
   {
      if (id == 0)
      {
         return;
      }
      // Recorded before the tone, so it is set even when the device can't play it.
      lastSound = id;
      try
      {
         // Note 60 + id % 40 stays within 60 to 99 for positive ids, e.g. id 45 gives 65. A
         // MediaException drops the tone and the game goes on.
         Manager.playTone( 60 + id % 40, duration, 80 );
      }
      catch (MediaException e)
      {
      }
   }

   // The index-th of the numbers that single spaces separate on a line
   private static int number(String line, int index)
   {
      int start = 0;
      for (; index > 0; index--)
      {
         // Each pass skips past the next space: on "7 3 40", index 2 moves start to 2, then to 4.
         start = line.indexOf( ' ', start ) + 1;
      }
      int end = line.indexOf( ' ', start );
      return Integer.parseInt( end == -1 ? line.substring( start ) : line.substring( start, end ) );
   }

   // Reads the lines of a UTF-8 resource
   private static String[] readLines(String name) throws IOException
   {
      InputStreamReader reader = new InputStreamReader( Game.class.getResourceAsStream( name ), "UTF-8" );
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      int ch;
      while ((ch = reader.read()) != -1)
      {
         if (ch == '\n')
         {
            lines.addElement( line.toString() );
            line.setLength( 0 );
         }
         else if (ch != '\r')
         {
            line.append( (char) ch );
         }
      }
      // A last line without a newline still counts; a trailing newline adds no empty line.
      if (line.length() > 0)
      {
         lines.addElement( line.toString() );
      }
      reader.close();
      String[] result = new String[lines.size()];
      lines.copyInto( result );
      return result;
   }
}
