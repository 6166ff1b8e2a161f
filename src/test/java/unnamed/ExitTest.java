/*
 * Picks Exit from the title, waits until the player is released, then expects loadSettings to
 * restore the sound switch and volume set before exiting.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

   @Test
   public void exitEndsTheMidletAndSavesTheSoundSettings() throws Exception {
      Host.toTitle();
      Music.soundOn = false;
      Music.volume = 3;
      Host.pick(MenuScreen.exitItems);
      Host.waitUntil("the MIDlet destroyed", new Host.Condition() {
         public boolean holds() {
            return Music.player == null;
         }
      });

      Music.soundOn = true;
      Music.volume = 7;
      Music.loadSettings();
      assertFalse(Music.soundOn);
      assertEquals(3, Music.volume);
   }
}
