import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A sheet of square cells from one PNG: one row of cells per animation sequence, one column per
// frame; text is drawn with the MIDP system font in one of five colours
final class Sprite
{
   // Pixel width of the text setText measured last
   static int textWidth;
   /**
    * Indexed by palette, so palette must be 0 to 4 when text is drawn.
    */
   private static final int[] COLOURS = { 0xFFFFFF, 0xFFFF00, 0x00FF00, 0x00FFFF, 0xFF8000 };
   private Image image;
   private int size;
   private int palette;

   // Loads the sheet from a resource; size is the edge of a cell in pixels
   Sprite(String name, int size) throws IOException
   {
      image = Image.createImage( name );
      this.size = size;
   }

   // Every sequence has as many frames as the sheet is cells wide
   final int frameCount(int sequence)
   {
      // Integer division drops a partial column: a sheet 70 pixels wide with 16-pixel cells has 4
      // frames.
      return image.getWidth() / size;
   }

   // Chooses the colour of the text drawn next (0 to 4)
   final void setFrame(int palette)
   {
      this.palette = palette;
   }

   // Measures the text into textWidth; the second argument is not used
   final void setText(String text, Object unused)
   {
      textWidth = Font.getDefaultFont().stringWidth( text );
   }

   // Draws the text; anchor 3 (HCENTER | VCENTER) centres it on x, y, any other anchor puts its
   // top left corner there
   final void drawText(Graphics g, String text, int x, int y, int anchor)
   {
      drawTextLimited( g, text, x, y, anchor, Font.getDefaultFont().stringWidth( text ) );
   }

   // Draws the text as drawText does, showing only its first width pixels from its left edge
   final void drawTextLimited(Graphics g, String text, int x, int y, int anchor, int width)
   {
      Font font = Font.getDefaultFont();
      if (anchor == (Graphics.HCENTER | Graphics.VCENTER))
      {
         // drawString rejects VCENTER, so the text is placed by its top left corner
         x -= font.stringWidth( text ) / 2;
         y -= font.getHeight() / 2;
      }
      // The clip is saved so the cut to width can be undone after the text.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // clipRect intersects with the current clip, so the text also stays inside the paint's own
      // clip.
      g.clipRect( x, y, width, font.getHeight() );
      g.setFont( font );
      g.setColor( COLOURS[palette] );
      g.drawString( text, x, y, Graphics.TOP | Graphics.LEFT );
      g.setClip( clipX, clipY, clipWidth, clipHeight );
   }

   // Draws one cell with its top left corner at x, y; sequence and frame wrap round the sheet's
   // rows and columns; a, b and c are not used
   final void draw(Graphics g, int sequence, int frame, int x, int y, int a, int b, int c)
   {
      // Frame 5 of a 4-frame sheet draws column 1, at x 16 for 16-pixel cells.
      int cellX = frame % frameCount( sequence ) * size;
      // Sequences wrap the same way over the rows the sheet is tall.
      int cellY = sequence % (image.getHeight() / size) * size;
      // Transform 0 draws the cell as it is (no mirror, no rotation)
      g.drawRegion( image, cellX, cellY, size, size, 0, x, y, Graphics.TOP | Graphics.LEFT );
   }
}
