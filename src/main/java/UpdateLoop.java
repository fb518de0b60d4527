// Calls Game.tick once a second while the game is running
final class UpdateLoop implements Runnable
{
   public final void run()
   {
      while (Game.running)
      {
         Game.tick();
         try
         {
            // About one tick per second; the loop ends once Game.running turns false, and
            // interrupts are ignored.
            Thread.sleep( 1000 );
         }
         catch (Exception ex)
         {
         }
      }
   }
}
