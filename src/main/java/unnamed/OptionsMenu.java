/*
 * Runs the options screen with volume, sound toggle and back entries. open pushes the current
 * screen id onto the shared history stack, and choosing the back entry pops it. paint lists the
 * items bottom-up with their current values and frames the selected row. keyPressed moves the
 * selection, changes Music settings, and then applies the new volume to the player when sound is
 * on.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class OptionsMenu {
   public static int selected = 0;
   public static int offsetY;
   /**
    * The label fields are matched against items by reference (==), so items must hold these same
    * String instances for the volume, toggle and back behaviour to apply.
    */
   public static String volumeLabel;
   public static String soundToggleLabel;
   public static String backLabel;
   public static String onLabel;
   public static String offLabel;
   public static String[] items;
   public static int rowGap;

   public static void open() {
      selected = 0;
      GameDisplay.history.push(new Integer(GameDisplay.currentScreenId));
      GameDisplay.instance.switchTo(4, GameDisplay.OPTIONS);
      GameDisplay.instance.runCommand(9);
   }

   public static void paint(Graphics g) {
      if(Transition.drawOverlay(g)) {
         for(int i = 0; i < items.length; ++i) {
            // Rows are drawn in reverse order, so item 0 is the bottom row. With 3 items,
            // lineHeight 12 and rowGap 4, item 2 sits at the top and item 0 sits 32 pixels lower.
            int yPos = GameDisplay.instance.getHeight() / 2 - offsetY + 3 * rowGap / 2 - 1 + (items.length - 1 - i) * (Fonts.textFont.lineHeight + rowGap);
            String itemText = items[i];
            if(items[i] == volumeLabel) {
               itemText = itemText + ": " + Music.volume;
            } else if(items[i] == soundToggleLabel) {
               if(Music.soundOn) {
                  itemText = itemText + ": " + onLabel;
               } else {
                  itemText = itemText + ": " + offLabel;
               }
            }

            int prevColor = g.getColor();
            g.setColor(Theme.highlightColor);
            Fonts.textFont.draw(g, Fonts.textParser.parse(itemText), GameDisplay.instance.getWidth() / 2, yPos, 17);
            g.setColor(prevColor);
            // The selected row gets two nested rectangles in the MenuScreen.backgroundOffset
            // colour.
            if(selected == i) {
               g.setColor(MenuScreen.backgroundOffset);
               g.drawRect(2, yPos, GameDisplay.instance.getWidth() - 4 - 1, Fonts.textFont.lineHeight + 1);
               g.drawRect(1, yPos - 1, GameDisplay.instance.getWidth() - 2 - 1, Fonts.textFont.lineHeight + 3);
               // Item 0 never shows the side arrows.
               if(selected > 0) {
                  ImageUtils.drawRegion(g, GameDisplay.arrowImage, MenuScreen.edgePadding + MenuScreen.scrollPos / 2, yPos + 1 + Fonts.textFont.lineHeight / 2 - GameDisplay.arrowImage.getHeight() / 4, GameDisplay.arrowImage.getWidth() / 2, GameDisplay.arrowImage.getHeight() / 2, 0, 0);
                  ImageUtils.drawRegion(g, GameDisplay.arrowImage, GameDisplay.instance.getWidth() - MenuScreen.edgePadding - MenuScreen.scrollPos / 2 - GameDisplay.arrowImage.getWidth() / 2, yPos + 1 + Fonts.textFont.lineHeight / 2 - GameDisplay.arrowImage.getHeight() / 4, GameDisplay.arrowImage.getWidth() / 2, GameDisplay.arrowImage.getHeight() / 2, GameDisplay.arrowImage.getWidth() / 2, 0);
               }

               g.setColor(0);
            }
         }

         Transition.drawBorders(g);
      }
   }

   public static void keyPressed(int key) {
      if(!Transition.overlayActive) {
         int action = GameDisplay.instance.getGameAction(key);
         switch(action) {
         case Canvas.UP:
            // UP raises the index because higher indices are drawn higher on screen. The new value
            // is passed to ImageUtils.wrap with items.length.
            selected = ImageUtils.wrap(++selected, items.length);
            GameDisplay.refresh();
            break;
         case Canvas.LEFT:
            // Volume steps down only while it is above 1, so the lowest volume reachable from here
            // is 1.
            if(items[selected] == volumeLabel && Music.volume > 1) {
               --Music.volume;
            }

            // Both LEFT and RIGHT flip the sound toggle; neither direction means a fixed on or
            // off.
            if(items[selected] == soundToggleLabel) {
               Music.soundOn = !Music.soundOn;
               if(Music.soundOn) {
                  Music.switchMusicOn();
               } else {
                  Music.switchMusicOff();
               }
            }

            GameDisplay.instance.repaint();
            break;
         case Canvas.RIGHT:
            // Volume steps up only while it is below Music.maxVolume.
            if(items[selected] == volumeLabel && Music.volume < Music.maxVolume) {
               ++Music.volume;
            }

            if(items[selected] == soundToggleLabel) {
               Music.soundOn = !Music.soundOn;
               if(Music.soundOn) {
                  Music.switchMusicOn();
               } else {
                  Music.switchMusicOff();
               }
            }

            GameDisplay.refresh();
            break;
         case Canvas.DOWN:
            selected = ImageUtils.wrap(--selected, items.length);
            GameDisplay.refresh();
            break;
         case Canvas.FIRE:
            // FIRE acts only on the back entry and returns to the screen saved by open.
            if(items[selected] == backLabel) {
               GameDisplay.instance.switchTo(4, ((Integer)GameDisplay.history.pop()).intValue());
            }
         }

         // Runs after the key switch, so a LEFT or RIGHT press re-applies Music.volume whenever
         // sound is on, including right after the toggle switched it on.
         if(Music.soundOn) {
            switch(action) {
            case Canvas.LEFT:
            case Canvas.RIGHT:
               Music.setVolume(Music.volume);
            }

         }
      }
   }
}
