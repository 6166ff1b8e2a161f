package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest {

   private static int[][] carouselItems() throws Exception {
      Field f = MenuScreen.class.getDeclaredField("itemActions");
      f.setAccessible(true);
      return (int[][])f.get(null);
   }

   @Test
   public void loadingLeadsThroughTheMusicQuestionToTheTitleCarousel() throws Exception {
      Host.start();
      assertNull("no error on the way", GameDisplay.errorMessage);

      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.MENU);
      assertSame(MenuScreen.levelItems, carouselItems());

      Host.key(Host.FIRE);
      Thread.sleep(300);
      Host.waitForScreen(GameDisplay.MENU);
      assertSame(MenuScreen.titleItems, carouselItems());
      assertEquals(5, MenuScreen.titleItems.length);

      Host.key(Host.RIGHT);
      Host.waitUntil("the slide to Options", new Host.Condition() {
         public boolean holds() {
            return MenuScreen.selectedIndex == 1;
         }
      });
      assertSame(MenuScreen.creditsItems, carouselItems()[MenuScreen.selectedIndex]);
   }
}
