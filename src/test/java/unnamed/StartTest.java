/*
 * Follows a fresh start from the press text, through the music question with music on preselected,
 * to the five-item title carousel. It then checks that pausing stops the music and resuming starts
 * it again, even after the player was closed and cleared.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import main.Main;

public class StartTest {

   /**
    * With playing false, this holds once the player is absent or not started.
    */
   private static void waitForMusic(final boolean playing) throws Exception {
      Host.waitUntil("the music " + (playing ? "on" : "off"), new Host.Condition() {
         public boolean holds() {
            return (Music.player != null && Music.player.getState() == Player.STARTED) == playing;
         }
      });
   }

   @Test
   public void loadingLeadsThroughTheMusicQuestionToTheTitleCarousel() throws Exception {
      Host.start();
      assertNull("no error on the way", GameDisplay.errorMessage);

      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.MENU);
      assertSame(MenuScreen.musicItems, Host.carouselItems());
      assertSame("music on is preselected", MenuScreen.musicOnItems, Host.carouselItems()[MenuScreen.selectedIndex]);

      Host.key(Host.FIRE);
      waitForMusic(true);
      Host.waitForTitle();
      assertSame(MenuScreen.titleItems, Host.carouselItems());
      assertEquals(5, MenuScreen.titleItems.length);

      // RIGHT slides the carousel one step, to Options at index 1.
      Host.key(Host.RIGHT);
      Host.waitUntil("the slide to Options", new Host.Condition() {
         public boolean holds() {
            return MenuScreen.selectedIndex == 1;
         }
      });
      assertSame(MenuScreen.optionsItems, Host.carouselItems()[MenuScreen.selectedIndex]);

      Main.currentMidlet.pauseApp();
      waitForMusic(false);
      Main.currentMidlet.startApp();
      waitForMusic(true);

      // as after a melody that failed to load: resuming loads it again
      Music.player.close();
      Music.player = null;
      Main.currentMidlet.pauseApp();
      Main.currentMidlet.startApp();
      waitForMusic(true);
   }
}
