/*
 * Paints the loading screen and hands off to the menu once loading finishes. While splashReady is
 * false, paint shows the fallback image on a solid fill, unless both GmgMenu startup flags are
 * set. Once the splash is ready, paint shows the splash with a progress bar below 100 percent and
 * optional message lines at 100. update performs the hand-off when progress reaches 100. Anchor 3
 * centres an image on the point, 17 places text horizontally centred below the point, and 33
 * places it centred above.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Main;

public final class LoadingScreen {
   public static int[] titleText;
   public static int barHalfWidth;
   public static int barHeight;
   public static int[] messageLine1 = null;
   public static int[] messageLine2 = null;
   /**
    * Declared and initialised here but not read by these methods.
    */
   public static int durationMs = 1500;
   public static boolean splashReady = false;
   public static int progress = 0;
   public static Image splashImage = null;
   public static Image fallbackImage = null;

   public static void paint(Graphics g) {
      // Runs a garbage collection on every repaint of this screen.
      System.gc();
      if(splashReady && splashImage != null) {
         g.drawImage(splashImage, GameDisplay.instance.getWidth() / 2, GameDisplay.instance.getHeight() / 2, 3);
         if(progress < 100) {
            paintProgress(g);
         } else if(GameDisplay.showProgressText) {
            g.setColor(Theme.shadowColor);
            // With a second line, the two lines are stacked around the centre. Otherwise the
            // single line is centred vertically by shifting it up half a line height.
            if(messageLine2 != null && messageLine2.length != 0) {
               ImageUtils.drawText(g, messageLine1, GameDisplay.instance.getWidth() / 2, GameDisplay.instance.getHeight() / 2 - Fonts.textFont.lineHeight + 1, 17, Theme.textColor, Fonts.textFont);
               ImageUtils.drawText(g, messageLine2, GameDisplay.instance.getWidth() / 2, GameDisplay.instance.getHeight() / 2 + 1, 17, Theme.textColor, Fonts.textFont);
            } else {
               ImageUtils.drawText(g, messageLine1, GameDisplay.instance.getWidth() / 2, GameDisplay.instance.getHeight() / 2 - Fonts.textFont.lineHeight / 2 + 1, 17, Theme.textColor, Fonts.textFont);
            }
         }
      } else if(!GmgMenu.showAtStartup || !GmgMenu.disableLogo) {
         if(fallbackImage != null) {
            g.setColor(14211288);
            g.fillRect(0, 0, GameDisplay.instance.getWidth(), GameDisplay.instance.getHeight());
            g.drawImage(fallbackImage, GameDisplay.instance.getWidth() / 2, GameDisplay.instance.getHeight() / 2, 3);
         }

      }
   }

   public static void update() {
      // The hand-off runs only once both conditions hold. The loader drives progress through
      // setProgress.
      if(progress == 100 && splashReady) {
         GameDisplay.stopRequested = true;
         // The fallback image is dropped, and the splash image is reused as both the menu and game
         // backgrounds.
         fallbackImage = null;
         GameDisplay.menuBackground = splashImage;
         GameDisplay.gameBackground = splashImage;
         String showAtStartProp = Main.currentMidlet.getAppProperty("GMG-Show-At-Startup");
         // Only the exact application property value "true" opens the GMG menu. A missing property
         // or any other value goes to the music question.
         if(showAtStartProp != null && showAtStartProp.equals("true")) {
            GmgMenu.loadItems();
         } else {
            MenuScreen.refreshMusicQuestion();
         }
      }

   }

   public static void paintProgress(Graphics g) {
      g.setColor(Theme.shadowColor);
      ImageUtils.drawText(g, titleText, GameDisplay.instance.getWidth() / 2, GameDisplay.instance.getHeight() / 2, 33, Theme.textColor, Fonts.textFont);
      g.setColor(Theme.textColor);
      g.drawRect(GameDisplay.instance.getWidth() / 2 - barHalfWidth - 1, GameDisplay.instance.getHeight() / 2 + barHeight + 1, 2 * (barHalfWidth + 2) - 3, barHeight + 1);
      g.setColor(Theme.shadowColor);
      g.drawRect(GameDisplay.instance.getWidth() / 2 - barHalfWidth - 2, GameDisplay.instance.getHeight() / 2 + barHeight - 1 + 1, 2 * (barHalfWidth + 2) - 1, barHeight + 3);
      // The fill width is progress times the full bar width over 100. For example, barHalfWidth 50
      // and progress 40 give 40 pixels. Multiplying before dividing keeps integer precision.
      g.fillRect(GameDisplay.instance.getWidth() / 2 - barHalfWidth, GameDisplay.instance.getHeight() / 2 + barHeight - 1 + 2 + 1, progress * 2 * barHalfWidth / 100, barHeight);
   }

   public static void setProgress(int percent) {
      progress = percent;
      GameDisplay.instance.repaint();
      // serviceRepaints blocks until the pending repaint has been painted, so the new progress
      // value shows before the caller continues.
      GameDisplay.instance.serviceRepaints();
   }
}
