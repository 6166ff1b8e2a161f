/*
 * Shows a scrolling list of prepared text lines for the help or about screen. open records the
 * current screen on the shared history stack, and FIRE in keyPressed pops that stack to return.
 * paint draws only the rows from scrollIndex onward that fall inside the transition band, plus
 * scroll arrows.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ChoiceList {
   public static int offsetY;
   public static int itemGap = 0;
   /**
    * Each row holds glyph codes for one line. A row whose first code's low byte equals
    * Fonts.selectMarker is drawn with the selected glyph set.
    */
   public static int[][] helpLines = null;
   public static int[][] aboutLines = null;
   public static int[][] currentItems = null;
   public static int scrollIndex = 0;
   public static int visibleRows = 0;
   public static int textWidth;
   public static int startOffset = 1;

   public static void open(int which) {
      GameDisplay.history.addElement(new Integer(GameDisplay.currentScreenId));
      // Screen id 5 selects the help lines; any other value shows the about lines.
      currentItems = which == 5 ? helpLines : aboutLines;
      scrollIndex = 0;
      GameDisplay.instance.switchTo(4, GameDisplay.TEXT);
   }

   public static void paint(Graphics g) {
      // Nothing is drawn while drawOverlay returns false.
      if(Transition.drawOverlay(g)) {
         g.setColor(0);

         for(int i = 0; i < visibleRows && i < currentItems.length; ++i) {
            int[] item = currentItems[i + scrollIndex];
            Glyph font;
            if(item != null && item.length > 0 && (item[0] & 255) == Fonts.selectMarker) {
               // The marker code is removed before drawing, so it never appears as a visible
               // character.
               item = Glyph.stripHeader(item, 1);
               font = Fonts.selectedGlyph;
            } else {
               font = Fonts.textFont;
            }

            // Rows are spaced by lineHeight plus itemGap, starting offsetY above the vertical
            // centre.
            int yPos = GameDisplay.instance.getHeight() / 2 - offsetY + startOffset + i * (Fonts.textFont.lineHeight + itemGap);
            int prevColor = g.getColor();
            g.setColor(Theme.highlightColor);
            // A row is drawn only if it overlaps the band that extends bandSize above and below
            // the screen centre, so rows are clipped while that band is small.
            if(yPos + Fonts.textFont.lineHeight > GameDisplay.instance.getHeight() / 2 - Transition.bandSize && yPos < GameDisplay.instance.getHeight() / 2 + Transition.bandSize) {
               font.draw(g, item, GameDisplay.instance.getWidth() / 2 - GameDisplay.arrowImage.getWidth() / 4, yPos, 17);
            }

            g.setColor(prevColor);
         }

         // The up arrow appears only when lines are hidden above.
         if(scrollIndex > 0) {
            ImageUtils.drawRegion(g, GameDisplay.arrowImage, GameDisplay.instance.getWidth() - GameDisplay.arrowImage.getWidth() / 2 - 2, GameDisplay.instance.getHeight() / 2 - offsetY + MenuScreen.scrollPos / 2, GameDisplay.arrowImage.getWidth() / 2, GameDisplay.arrowImage.getHeight() / 2, 0, GameDisplay.arrowImage.getHeight() / 2);
         }

         // The down arrow appears while lines remain below. For example, 10 lines with 4 visible
         // rows let scrollIndex run from 0 to 6.
         if(scrollIndex < currentItems.length - visibleRows) {
            ImageUtils.drawRegion(g, GameDisplay.arrowImage, GameDisplay.instance.getWidth() - GameDisplay.arrowImage.getWidth() / 2 - 2, GameDisplay.instance.getHeight() / 2 + offsetY - GameDisplay.arrowImage.getHeight() / 2 - MenuScreen.scrollPos / 2, GameDisplay.arrowImage.getWidth() / 2, GameDisplay.arrowImage.getHeight() / 2, GameDisplay.arrowImage.getWidth() / 2, GameDisplay.arrowImage.getHeight() / 2);
         }

         Transition.drawBorders(g);
      }
   }

   public static void keyPressed(int key) {
      // Keys are ignored while a transition overlay is running.
      if(!Transition.overlayActive) {
         int action = GameDisplay.instance.getGameAction(key);
         switch(action) {
         case Canvas.UP:
            if(scrollIndex > 0) {
               --scrollIndex;
            }

            GameDisplay.refresh();
            break;
         case Canvas.DOWN:
            if(scrollIndex < currentItems.length - visibleRows) {
               ++scrollIndex;
            }

            GameDisplay.refresh();
            break;
         case Canvas.FIRE:
            GameDisplay.instance.switchTo(4, ((Integer)GameDisplay.history.pop()).intValue());
         }

      }
   }
}
