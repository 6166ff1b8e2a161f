package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Colours and layout of the screens.
 */
public final class Theme {
   /**
    * Colours are 0xRRGGBB values, the form Graphics.setColor(int) takes.
    */
   public static int textColor = 0x000000;
   public static int shadowColor = 0xFFFFFF;
   public static int textOutlineColor = 0xFFFFFF;
   public static int highlightColor = 0x202020;
   public static int mainColor = 0x000000;
   public static int borderColor = 0x808080;
   public static int overlayColor = 0xF0F0E0;
   public static int labelColor = 0x000000;
   /** anchor of the arcade time */
   public static int scoreAnchor = Graphics.BASELINE | Graphics.LEFT;
   /** anchor of the arcade timer icon */
   public static int timerAnchor = Graphics.TOP | Graphics.LEFT;

   /** positions of the part images /part1.png.. over the illustration */
   public static int[] spriteX = { 28, 68, 100, 100 };
   /**
    * Read by index together with spriteX, so both arrays need the same length, one entry per part
    * image.
    */
   public static int[] spriteY = { 40, 40, 60, 60 };
   public static int offsetX = 0;
   public static int offsetY = 0;
   public static int illustrationX;
   public static int illustrationY;
   /** part numbers shown in turn while the hand moves in the arcade */
   public static int[][] rallyParts = { { 3, 4 } };
}
