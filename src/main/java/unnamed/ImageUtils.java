package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading and drawing helpers.
 */
public final class ImageUtils {

   /**
    * @return the image, or null where the resource is missing
    */
   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch(Exception e) {
         return null;
      }
   }

   /**
    * draws the w x h region at srcX, srcY of img with its top left corner at x, y
    */
   public static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
      g.drawRegion(img, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * @return i wrapped into 0..n-1
    */
   public static int wrap(int i, int n) {
      return (i % n + n) % n;
   }

   /**
    * draws text in the current colour, outlined with color
    */
   public static void drawText(Graphics g, int[] codes, int x, int y, int anchor, int color, Glyph font) {
      int fill = g.getColor();
      g.setColor(color);
      font.draw(g, codes, x - 1, y, anchor);
      font.draw(g, codes, x + 1, y, anchor);
      font.draw(g, codes, x, y - 1, anchor);
      font.draw(g, codes, x, y + 1, anchor);
      g.setColor(fill);
      font.draw(g, codes, x, y, anchor);
   }

   /**
    * draws lines centred on x, from y down, or centred on y when centered is set, gap pixels apart
    */
   public static void drawLines(Graphics g, int[][] lines, int x, int y, Glyph font, boolean centered, int gap) {
      int step = font.lineHeight + gap;
      if(centered) {
         y -= lines.length * step / 2;
      }
      for(int i = 0; i < lines.length; ++i) {
         font.draw(g, lines[i], x, y + i * step, Graphics.TOP | Graphics.HCENTER);
      }
   }
}
