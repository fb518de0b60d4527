import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The start's loop: Game.tick updates and paint draws the slots; the layout follows the canvas
public class GameLoopTest
{
   @Test
   public void spawnedEntityIsPaintedAndExpiresThroughTick() throws Exception
   {
      Game game = GameSetup.game();
      // A marker at (20, 30) that lives 50 ms
      GameEntity.spawnDelayed( 1, 50, 20, 30, 2, 0 );
      // 5 pixels inside the marker's corner at (20, 30).
      assertTrue( GameSetup.paint( game )[35][25] != 0 );
      // Sleeps past the 50 ms life; tick measures real time, so frameDelta is at least 80.
      Thread.sleep( 80 );
      Game.tick();
      assertTrue( Game.frameDelta >= 80 );
      assertEquals( 0, GameSetup.paint( game )[35][25] );
   }

   @Test
   public void layoutFollowsTheCanvasAndTheLoopEndsWithRunning() throws Exception
   {
      Game game = GameSetup.game();
      // The device's canvas is square: take a taller screen, read when ScreenLayout is first used
      Game.screenHeight = game.getHeight() + 44;
      assertEquals( game.getWidth() - 40, ScreenLayout.rightX );
      assertEquals( Game.screenHeight - 120, ScreenLayout.bottomRowY );
      assertEquals( Game.screenHeight - 10, ScreenLayout.topY );
      Game.running = true;
      Thread loop = new Thread( new UpdateLoop() );
      loop.start();
      // Cleared at once; the loop must notice and end within the 3000 ms join.
      Game.running = false;
      loop.join( 3000 );
      assertFalse( loop.isAlive() );
   }
}
