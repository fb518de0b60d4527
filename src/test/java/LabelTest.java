/*
 * Each test spawns something, updates it with GameSetup.update, and measures what paint leaves
 * through litBox, the smallest box holding every non-black pixel. Text is drawn in the system
 * font, so the tests assert edges and ranges rather than exact pixels. Sounds are checked through
 * Game.lastSound, which sound 0 never sets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Labels, effects, markers and sounds, from their spawn calls through update and paint
public class LabelTest
{
   // {left, top, right, bottom} of the lit pixels, or null when nothing is drawn
   static int[] litBox(int[][] rows)
   {
      // The box stays null until the first lit pixel, and each later lit pixel can only widen it.
      int[] box = null;
      for (int y = 0; y < rows.length; y++)
      {
         for (int x = 0; x < rows[y].length; x++)
         {
            if (rows[y][x] != 0)
            {
               box = box == null ? new int[] { x, y, x, y }
                     : new int[] { Math.min( box[0], x ), Math.min( box[1], y ), Math.max( box[2], x ), Math.max( box[3], y ) };
            }
         }
      }
      // The result is null when the paint left the whole canvas black.
      return box;
   }

   @Test
   public void labelIsClampedCutToItsWidthAndFreedWithItsExitSound() throws Exception
   {
      Game game = GameSetup.game();
      // Text 3 at the left edge, at most 12 pixels of it shown
      GameEntity label = GameEntity.spawnSprite( 3, 0, 1, 0, 60, 2, false, 12 );
      GameEntity.setExitSound( label, 5 );
      int[] box = litBox( GameSetup.paint( game ) );
      // The label is kept borderWidth + 4 pixels in from the left edge, with up to 2 pixels of the
      // font's side bearing allowed.
      int left = Game.borderWidth + 4;
      assertTrue( box[0] >= left && box[0] <= left + 2 );
      // The lit right edge stays inside the 12 pixels the label may show.
      assertTrue( box[2] < left + 12 );
      GameSetup.update( 1000 );
      assertEquals( 0, Game.lastSound );
      GameSetup.update( 1000 );
      // The exit sound waits for the second 1000 ms update, and by then the label is gone.
      assertEquals( 5, Game.lastSound );
      assertEquals( null, litBox( GameSetup.paint( game ) ) );

      // At the right edge the whole label stays on screen
      GameEntity.spawnSprite( 4, 0, 1, Game.screenWidth, 60, 2, false, 1000 );
      box = litBox( GameSetup.paint( game ) );
      // Text placed at the screen width is pulled back inside the border margin on the right.
      assertTrue( box[2] < Game.screenWidth - Game.borderWidth - 4 );
      // The lit width must exceed 20 pixels, so the label is not cut.
      assertTrue( box[2] - box[0] > 20 );
   }

   @Test
   public void iconIsCentredInTheTableRectangleAndRises() throws Exception
   {
      Game game = GameSetup.game();
      GameEntity.spawnIcon( 3, 0, 0, 0, false, 0 );
      // tables.txt: x 40, y 60, width 96, height 40, so the centre is (88, 80)
      int[] box = litBox( GameSetup.paint( game ) );
      // The centre of the lit box is allowed 1 pixel of error across and 2 down, so glyph shapes
      // do not fail the test.
      assertTrue( Math.abs( (box[0] + box[2]) / 2 - 88 ) <= 1 );
      assertTrue( Math.abs( (box[1] + box[3]) / 2 - 80 ) <= 2 );
      GameSetup.update( 160 );
      int[] risen = litBox( GameSetup.paint( game ) );
      // After 160 ms the icon's top edge has moved 10 pixels up.
      assertEquals( box[1] - 10, risen[1] );
   }

   @Test
   public void numberLabelShrinksWithItsTimerAndIsFreedAfterASecond() throws Exception
   {
      Game game = GameSetup.game();
      GameEntity.spawnText( 8888, 0, 2, 88, 50, 2, false );
      int[] box = litBox( GameSetup.paint( game ) );
      assertTrue( box[2] - box[0] > 15 );
      GameSetup.update( 900 );
      int[] cut = litBox( GameSetup.paint( game ) );
      // The left edge stays put while the text is cut from the right, as drawTextLimited clips to
      // a width measured from the left.
      assertEquals( box[0], cut[0] );
      assertTrue( cut[2] < box[0] + 10 );
      GameSetup.update( 100 );
      // At 1000 ms the number label is freed.
      assertEquals( null, litBox( GameSetup.paint( game ) ) );
   }

   @Test
   public void effectDrawsTheCellOfItsSpriteInsideItsFrame() throws Exception
   {
      Game game = GameSetup.game();
      // Sprite 1, sequence 2, frame 3 at (10, 20)
      GameEntity.spawnFrame( 10, 20, 1, 2, 3, 0, 0, 0, 0 );
      int[][] rows = GameSetup.paint( game );
      int[] cell = new int[1];
      // The sheet pixel at offset (5, 5) inside cell (2, 3) is compared with the painted pixel at
      // (10 + 5, 20 + 5).
      Image.createImage( "/sprite1.png" ).getRGB( cell, 0, 1, 3 * 16 + 5, 2 * 16 + 5, 1, 1 );
      assertEquals( cell[0] & 0xFFFFFF, rows[25][15] );
      // drawEffect's outline reaches x + size and y + size, and here white is expected 32 pixels
      // past the corner.
      assertEquals( 0xFFFFFF, rows[20 + 32][10 + 32] );
   }

   @Test
   public void markerHoldsItsSoundUntilItExpires() throws Exception
   {
      Game game = GameSetup.game();
      GameEntity.spawnDelayed( 2, 1500, 30, 40, 3, 9 );
      GameSetup.update( 1000 );
      // While its 1500 ms run, the marker holds sound 2 and stays drawn.
      assertEquals( 2, Game.lastSound );
      assertTrue( GameSetup.paint( game )[45][35] != 0 );
      GameSetup.update( 1000 );
      assertEquals( 9, Game.lastSound );
      // At 2000 ms the marker has expired, played 9 and left nothing lit.
      assertEquals( null, litBox( GameSetup.paint( game ) ) );
   }

   @Test
   public void delayedSoundPlaysWhenItsTimerRunsOutAndSoundZeroIsSilent() throws Exception
   {
      GameSetup.game();
      GameEntity.spawnSfx( 7, 1500, 0 );
      GameEntity.spawnSfx( 0, 500, 0 );
      GameSetup.update( 1000 );
      // The 500 ms sound 0 has fired but sets no lastSound, and sound 7 is still waiting.
      assertEquals( 0, Game.lastSound );
      GameSetup.update( 1000 );
      assertEquals( 7, Game.lastSound );
   }
}
