/*
 * Each test builds a fresh canvas with GameSetup.game, moves time on with GameSetup.update, and
 * then checks either the animator's frame and sequence or the painted pixels. For pixels, the
 * helpers compare the middle of the cell drawn at a spot with the middle of the expected cell read
 * straight from the PNG. Frames advance every 1000 ms, so a 4-frame sequence reaches its last
 * frame 3000 ms in. Game.lastSound is reset to 0 before a check so that a later 0 proves no new
 * sound started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Animated entities (states 100 and 101), their controls and the spawner queue; sheets have 4 frames
public class AnimationTest
{
   // The colour of cell (sequence, frame) of a sprite sheet, at its middle
   static int cell(int sheet, int sequence, int frame) throws Exception
   {
      // A one-element buffer with scan length 1 reads exactly one pixel, at x = frame * 16 + 8 and
      // y = sequence * 16 + 8, which is the centre of a 16-pixel cell.
      int[] pixel = new int[1];
      Image.createImage( "/sprite" + sheet + ".png" ).getRGB( pixel, 0, 1, frame * 16 + 8, sequence * 16 + 8, 1, 1 );
      // The alpha byte is masked off so the value matches the rows GameSetup.paint returns, which
      // are masked the same way.
      return pixel[0] & 0xFFFFFF;
   }

   // The colour painted at the middle of the cell drawn at x, y
   static int shown(Game game, int x, int y)
   {
      // The rows are indexed [y][x]. The +8 lands in the middle of the 16-pixel cell whose top
      // left corner is at x, y.
      return GameSetup.paint( game )[y + 8][x + 8];
   }

   @Test
   public void countedPlayIsFreedOnceItsLastFrameHasShown() throws Exception
   {
      Game game = GameSetup.game();
      GameEntity e = GameEntity.spawnAnimation( Game.sprites[0], 0, 10, 10, 1, 100, 10, 2 );
      GameEntity.setExitSound( e, 4 );
      // Before any update the entity shows frame 0 of sequence 1 of sheet 0 at (10, 10).
      assertEquals( cell( 0, 1, 0 ), shown( game, 10, 10 ) );
      GameSetup.update( 1000 );
      assertEquals( cell( 0, 1, 1 ), shown( game, 10, 10 ) );
      GameSetup.update( 2000 );
      // At 3000 ms the entity is on frame 3, the last, and already reports done, yet its exit
      // sound has not started.
      assertTrue( GameEntity.isAnimationDone( e ) );
      assertEquals( 0, Game.lastSound );
      GameSetup.update( 1000 );
      // Only the next update, once the last frame has had its full 1000 ms, plays exit sound 4 and
      // leaves the cell black.
      assertEquals( 4, Game.lastSound );
      assertEquals( 0, shown( game, 10, 10 ) );
   }

   @Test
   public void heldPlaySoundsOnceAndLoopSoundsOnEachPass() throws Exception
   {
      Game game = GameSetup.game();
      GameEntity held = GameEntity.spawnAnimationAt( Game.sprites[0], 0, 10, 10, 1, 100, 30, 2, 6 );
      GameSetup.update( 4000 );
      assertEquals( 6, Game.lastSound );
      // Clearing the sound makes the next assertion prove that the held play does not sound again.
      Game.lastSound = 0;
      GameSetup.update( 1000 );
      assertEquals( 0, Game.lastSound );
      // The held play stays on frame 3 after its sound.
      assertEquals( cell( 0, 1, 3 ), shown( game, 10, 10 ) );
      GameEntity.free( held );

      GameEntity.spawnAnimationAt( Game.sprites[0], 0, 10, 10, 2, 100, 20, 2, 7 );
      GameSetup.update( 3000 );
      // The looping play sounds at 3000 ms on frame 3. At 4000 ms it is back on frame 0, it is
      // silent through frame 2, and at 7000 ms it sounds again on the next pass.
      assertEquals( 7, Game.lastSound );
      Game.lastSound = 0;
      GameSetup.update( 1000 );
      assertEquals( cell( 0, 2, 0 ), shown( game, 10, 10 ) );
      GameSetup.update( 2000 );
      assertEquals( 0, Game.lastSound );
      GameSetup.update( 1000 );
      assertEquals( 7, Game.lastSound );

      // A negative slot leaves the entity out of the update and the paint
      GameEntity.clearAll();
      GameEntity loose = GameEntity.spawnAnimationAt( Game.sprites[0], 0, 40, 40, 1, 100, 10, -1, 0 );
      GameSetup.update( 1000 );
      // The frame is still 0 after a full frame time.
      assertEquals( 0, loose.animator.frame );
      assertEquals( 0, shown( game, 40, 40 ) );
   }

   @Test
   public void overlayIsDrawnUnderTheAnimation() throws Exception
   {
      Game game = GameSetup.game();
      GameEntity.spawnOverlayAnimation( Game.sprites[3], Game.sprites[0], 0, 20, 20, 2, 100, 10, 0 );
      int[][] rows = GameSetup.paint( game );
      // Both sheets are drawn at (20, 20) with sequence 2, frame 0: the middle pixel (28, 28)
      // matches sheet 3 and the pixel at (21, 21) matches sheet 0.
      assertEquals( cell( 3, 2, 0 ), rows[28][28] );
      assertEquals( cell( 0, 2, 0 ), rows[21][21] );
   }

   @Test
   public void chainSwitchesToItsFollowUpAtTheLastFrame() throws Exception
   {
      GameSetup.game();
      GameEntity e = GameEntity.spawnAnimation( Game.sprites[0], 0, 10, 10, 0, 100, 30, 2 );
      GameEntity.startAnimation( e, 1, 30, 2, 20, 0 );
      // Sequence 1 starts at frame 0 and, at 2000 ms, is still playing on frame 2.
      GameSetup.update( 2000 );
      assertEquals( 1, GameEntity.getCurrentSequence( e ) );
      GameSetup.update( 1000 );
      // At 3000 ms sequence 1 reaches its last frame and the follow-up, sequence 2, takes over at
      // frame 0.
      assertEquals( 2, GameEntity.getCurrentSequence( e ) );
      assertEquals( 0, e.animator.frame );
      // Mode 20 loops: four frames on it is back at the first
      GameSetup.update( 4000 );
      assertEquals( 0, e.animator.frame );

      GameEntity.setTarget( e, 3, 10 );
      GameSetup.update( 3000 );
      assertEquals( 3, GameEntity.getCurrentSequence( e ) );
      GameSetup.update( 4000 );
      // After four more frames the entity shows no sequence, yet it does not report done.
      assertFalse( GameEntity.isAnimationDone( e ) );
      assertEquals( Animator.DEFAULT_SEQUENCE, GameEntity.getCurrentSequence( e ) );

      GameEntity d = GameEntity.spawnAnimation( Game.sprites[0], 0, 10, 10, 0, 100, 30, 2 );
      GameEntity.startAnimationDefault( d, 1, 0, 0, 0 );
      GameSetup.update( 3000 );
      // With the default call the follow-up at 3000 ms is sequence 19.
      assertEquals( 19, GameEntity.getCurrentSequence( d ) );
   }

   @Test
   public void controlsRestartJumpHoldHideAndDelay() throws Exception
   {
      Game game = GameSetup.game();
      GameEntity e = GameEntity.spawnAnimation( Game.sprites[0], 0, 10, 10, 1, 100, 30, 2 );
      GameSetup.update( 2000 );
      GameEntity.playAnimation( e, 1, 30 );
      // Playing the sequence already on screen still starts it over at frame 0.
      assertEquals( 0, e.animator.frame );
      GameSetup.update( 1000 );
      GameEntity.restartAnimation( e );
      assertEquals( 0, e.animator.frame );
      GameEntity.moveTo( e, 2, 3 );
      GameEntity.setPosition( e, 30, 30 );
      // moveTo jumps to sequence 2, frame 3, and setPosition moves where it is drawn.
      assertEquals( cell( 0, 2, 3 ), shown( game, 30, 30 ) );

      GameEntity.moveTo( e, 2, 0 );
      GameEntity.setPaused( e, true );
      GameSetup.update( 1000 );
      assertEquals( 0, e.animator.frame );
      GameEntity.setPaused( e, false );
      GameEntity.stopAnimation( e );
      GameSetup.update( 1000 );
      // After stopAnimation and an update the entity still shows frame 0 of sequence 2.
      assertEquals( cell( 0, 2, 0 ), shown( game, 30, 30 ) );
      GameEntity.startAnimation( e, 2, 30, -1, 0, 0 );
      GameEntity.setVisible( e, false );
      GameSetup.update( 1000 );
      // With loops -1 the hidden entity keeps advancing even though nothing is painted.
      assertEquals( 1, e.animator.frame );
      assertEquals( 0, shown( game, 30, 30 ) );
      GameEntity.setVisible( e, true );

      GameEntity.setDelay( e, 1500 );
      GameSetup.update( 1000 );
      GameSetup.update( 1000 );
      // The 1500 ms delay takes in two 1000 ms updates without a frame step. Only the third update
      // reaches frame 2.
      assertEquals( 1, e.animator.frame );
      GameSetup.update( 1000 );
      assertEquals( 2, e.animator.frame );

      GameEntity other = GameEntity.spawnAnimation( Game.sprites[0], 0, 50, 50, 1, 100, 30, 2 );
      GameEntity.markUnskippable( e );
      GameEntity.pauseMode = true;
      GameSetup.update( 1000 );
      // While the global pauseMode is set, only the entity marked unskippable advances, from frame
      // 2 to 3, and the other stays on frame 0.
      assertEquals( 3, e.animator.frame );
      assertEquals( 0, other.animator.frame );
   }

   @Test
   public void frameSoundPlaysOnceAtItsFrame() throws Exception
   {
      GameSetup.game();
      GameEntity e = GameEntity.spawnAnimation( Game.sprites[0], 0, 10, 10, 1, 100, 20, 2 );
      e.soundId = 8;
      e.soundFrame = 2;
      GameSetup.update( 1000 );
      // Frame 1 at 1000 ms does not sound.
      assertEquals( 0, Game.lastSound );
      GameSetup.update( 1000 );
      assertEquals( 8, Game.lastSound );
      Game.lastSound = 0;
      GameSetup.update( 4000 );
      // A further 4000 ms passes frame 2 again without a second sound.
      assertEquals( 0, Game.lastSound );
   }

   @Test
   public void spawnerFiresWhenItsCooldownRunsOut() throws Exception
   {
      Game game = GameSetup.game();
      // tickSpawners is called directly here rather than through Game.tick, so the frame delta is
      // set by hand instead of being measured by the clock.
      Game.frameDelta = 1000;
      // Counted in ticks: a cooldown of 1 spawns on the second tick
      GameEntity.addSpawner( 1, 0, 10, 10, 2, 0, 0, 0, 0, 1, 0 );
      // Counted in frame time: 1500 ms spawns on the second tick of 1000 ms
      GameEntity.addSpawner( 2, 0, 40, 40, 3, 0, 0, 0, 0, 1500, 1 );
      GameEntity.tickSpawners();
      assertEquals( 0, shown( game, 10, 10 ) );
      assertEquals( 0, shown( game, 40, 40 ) );
      GameEntity.tickSpawners();
      // The shown cells tie the first argument to the sheet and the fifth to the sequence: sheet
      // 1, sequence 2 at (10, 10), and sheet 2, sequence 3 at (40, 40).
      assertEquals( cell( 1, 2, 0 ), shown( game, 10, 10 ) );
      assertEquals( cell( 2, 3, 0 ), shown( game, 40, 40 ) );
   }

   @Test
   public void freedEntityStartsCleanOnItsNextSpawn() throws Exception
   {
      GameSetup.game();
      GameEntity e = GameEntity.spawnAnimation( Game.sprites[0], 0, 10, 10, 1, 100, 30, 2 );
      GameSetup.update( 2000 );
      GameEntity.setPaused( e, true );
      GameEntity.releaseAll();
      // The pool hands back the very object released, restarted at frame 0.
      assertSame( e, GameEntity.spawnAnimation( Game.sprites[0], 0, 10, 10, 1, 100, 30, 2 ) );
      assertEquals( 0, e.animator.frame );
      GameSetup.update( 1000 );
      // The pause set before the release no longer holds: the entity steps to frame 1.
      assertEquals( 1, e.animator.frame );
   }
}
