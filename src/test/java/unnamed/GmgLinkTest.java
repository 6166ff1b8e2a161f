/*
 * Starts with the link-mode descriptor and expects FIRE on the GMG title entry to request the
 * configured URL.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GmgLinkTest {

   @Test
   public void linkModeHandsItsUrlToTheDevice() throws Exception {
      Host.start("target/test-classes/gmg_link.jad");
      Host.toTitle();
      Host.slideTo(MenuScreen.gmgItems);
      assertEquals("http://localhost/games", GmgTest.requested(Host.FIRE));
   }
}
