/*
 * Covers the carousels reached from the title: the in-game menu opened with the right soft key,
 * the tutorial and about pages, and the options screen with its music switch and volume. The
 * @Before method brings each test to the title carousel. goToMain also checks that going to the
 * main menu clears the current frame.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

   @Before
   public void title() throws Exception {
      Host.toTitle();
      assertSame(MenuScreen.titleItems, Host.carouselItems());
   }

   private static void openInGameMenu() throws Exception {
      Host.key(Host.SOFT_RIGHT);
      Host.waitForScreen(GameDisplay.MENU);
      assertSame(MenuScreen.gameMenuItems, Host.carouselItems());
   }

   private static void goToMain() throws Exception {
      Host.pick(MenuScreen.gotoMainItems);
      Host.waitForTitle();
      assertSame(MenuScreen.titleItems, Host.carouselItems());
      assertNull(GameEngine.currentStep);
   }

   private static void scrolled(final int index) throws Exception {
      Host.waitUntil("row " + index, new Host.Condition() {
         public boolean holds() {
            return ChoiceList.scrollIndex == index;
         }
      });
   }

   @Test
   public void theInGameMenuContinuesTheGameAsItWasOrGoesToMain() throws Exception {
      Host.pick(MenuScreen.startItems);
      Host.waitForFrame(0, 3);
      Host.step(Host.FIRE, 1, 1);
      // RIGHT selects the second text, so the checks after Back can show that both the frame and
      // its text were kept.
      Host.key(Host.RIGHT);
      Host.waitUntil("the second text", new Host.Condition() {
         public boolean holds() {
            return GameEngine.frameIndex == 1;
         }
      });

      openInGameMenu();
      Host.pick(MenuScreen.backItems);
      Host.waitForScreen(GameDisplay.GAME);
      assertEquals(1, GameEngine.currentStep.id);
      assertEquals(1, GameEngine.frameIndex);

      openInGameMenu();
      goToMain();
   }

   @Test
   public void textPagesScrollAndReturnToTheCarouselTheyWereOpenedFrom() throws Exception {
      Host.pick(MenuScreen.tutorialItems);
      Host.waitForScreen(GameDisplay.TEXT);
      assertSame(ChoiceList.helpLines, ChoiceList.currentItems);
      Host.key(Host.UP);
      Host.key(Host.DOWN);
      Host.key(Host.DOWN);
      scrolled(2);
      Host.key(Host.UP);
      scrolled(1);
      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.MENU);
      assertSame(MenuScreen.titleItems, Host.carouselItems());

      Host.pick(MenuScreen.startItems);
      Host.waitForFrame(0, 3);
      Host.step(Host.FIRE, 1, 1);
      openInGameMenu();
      // Opened from the game menu, the about page must return to gameMenuItems and not to the
      // title.
      Host.pick(MenuScreen.aboutItems);
      Host.waitForScreen(GameDisplay.TEXT);
      assertSame(ChoiceList.aboutLines, ChoiceList.currentItems);
      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.MENU);
      assertSame(MenuScreen.gameMenuItems, Host.carouselItems());
      goToMain();
   }

   private static void option(int key, final int selected) throws Exception {
      Host.key(key);
      Host.waitUntil("option " + selected, new Host.Condition() {
         public boolean holds() {
            return OptionsMenu.selected == selected;
         }
      });
   }

   private static void volume(int key, final int volume) throws Exception {
      Host.key(key);
      Host.waitUntil("volume " + volume, new Host.Condition() {
         public boolean holds() {
            return Music.volume == volume;
         }
      });
   }

   @Test
   public void optionsSwitchTheMusicAndKeepTheVolumeWithinItsBounds() throws Exception {
      // Volume starts at 2, so one LEFT gives 1.
      Music.setVolume(2);
      Host.pick(MenuScreen.optionsItems);
      Host.waitForScreen(GameDisplay.OPTIONS);
      // The rows expected here show UP stepping forward through three rows with wrap-around, from
      // 2 to 0 and then to 1.
      option(Host.DOWN, 2);
      option(Host.UP, 0);
      option(Host.UP, 1);

      // On row 1, RIGHT must flip soundOn and leave the player started exactly when the sound is
      // on.
      final boolean on = Music.soundOn;
      Host.key(Host.RIGHT);
      Host.waitUntil("the music switched", new Host.Condition() {
         public boolean holds() {
            return Music.soundOn != on && Music.player.getState() == Player.STARTED == Music.soundOn;
         }
      });

      option(Host.UP, 2);
      volume(Host.LEFT, 1);
      // These keys are sent without waiting: the LEFT at volume 1 must be ignored, its lower
      // limit, so the RIGHT and the next RIGHT give 2 and then 3.
      Host.key(Host.LEFT);
      Host.key(Host.RIGHT);
      volume(Host.RIGHT, 3);
      // From one below the top, RIGHT must reach maxVolume, a further RIGHT must keep it there,
      // and LEFT gives maxVolume - 1.
      Music.volume = Music.maxVolume - 1;
      volume(Host.RIGHT, Music.maxVolume);
      Host.key(Host.RIGHT);
      volume(Host.LEFT, Music.maxVolume - 1);

      option(Host.UP, 0);
      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.MENU);
      assertSame(MenuScreen.titleItems, Host.carouselItems());
   }
}
