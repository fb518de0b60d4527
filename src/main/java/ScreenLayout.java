// Predefined UI/layout coordinates depending on screen size
interface ScreenLayout
{
   /**
    * Interface fields are static and final, so these are computed once, when the interface is
    * initialized, from the screen size that Game holds at that moment.
    */
   int topY         = Game.screenHeight - 10;
   int bottomRowY   = Game.screenHeight - 120;
   int midRowY      = Game.screenHeight - 40;
   int rightX       = Game.screenWidth - 40;
   int lowerY       = Game.screenHeight - 40;
   int leftPanelX   = rightX - 40;
   int leftPanelY   = lowerY - 40;
   int buttonX      = leftPanelX - 80;
   int buttonY      = (leftPanelY - 20) - 80;
   int rightEdgeX   = Game.screenWidth - 60;
   int centerX      = Game.screenWidth >> 1;
}
