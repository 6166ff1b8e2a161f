/*
 * Checks the image mode of the GMG pages, which open after the press text and step with the
 * arrows, wrapping over two items. The test expects them to hand over to the music question, to
 * come back as the second-to-last title entry and to open an item's URL with the right soft key.
 * requested reads that URL from what the host prints and is shared with the link-mode test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GmgTest {

   /**
    * The one-element array lets the condition pass out the item it read on its last poll, which is
    * the item shown once the screen has settled.
    */
   private static int shown() throws Exception {
      final int[] item = { -1 };
      Host.waitUntil("a GMG item", new Host.Condition() {
         public boolean holds() {
            item[0] = GmgMenu.getCurrentItem();
            return GameDisplay.currentScreenId == GameDisplay.GMG && !Transition.overlayActive;
         }
      });
      return item[0];
   }

   private static void next(int key, final int item) throws Exception {
      Host.key(key);
      Host.waitUntil("GMG item " + item, new Host.Condition() {
         public boolean holds() {
            return GmgMenu.getCurrentItem() == item;
         }
      });
   }

   @Test
   public void imageModePagesShowAtStartupAndFromTheTitleAndOpenTheItemUrl() throws Exception {
      Host.start("target/test-classes/gmg_image.jad");
      Host.key(Host.FIRE);
      assertEquals(0, shown());
      next(Host.RIGHT, 1);
      next(Host.RIGHT, 0);
      next(Host.LEFT, 1);
      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.MENU);
      assertSame("the music question follows", MenuScreen.musicItems, Host.carouselItems());

      Host.key(Host.FIRE);
      Host.waitForTitle();
      int[][] items = Host.carouselItems();
      assertSame(MenuScreen.gmgItems, items[items.length - 2]);
      assertSame(MenuScreen.exitItems, items[items.length - 1]);

      Host.pick(MenuScreen.gmgItems);
      assertEquals(0, shown());
      Host.key(Host.SOFT_RIGHT); // the first item has no URL: nothing opens
      Host.key(Host.FIRE);
      Host.waitForTitle();

      Host.pick(MenuScreen.gmgItems);
      shown();
      next(Host.RIGHT, 1);
      assertEquals("http://localhost/2", requested(Host.SOFT_RIGHT));
   }

   /** the URL the MIDlet hands to the device after key */
   static String requested(int key) throws Exception {
      // System.out goes to a buffer only while the key is handled, and it is restored in finally
      // even on a timeout.
      PrintStream out = System.out;
      final ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      try {
         Host.key(key);
         Host.waitUntil("a platform request", new Host.Condition() {
            public boolean holds() {
               return printed.toString().indexOf("handle the following URL: ") >= 0;
            }
         });
      } finally {
         System.setOut(out);
      }
      String text = printed.toString();
      // 26 is the length of the marker, so the substring starts right at the URL; it is then cut
      // at the first newline.
      text = text.substring(text.indexOf("handle the following URL: ") + 26);
      return text.substring(0, text.indexOf('\n')).trim();
   }
}
