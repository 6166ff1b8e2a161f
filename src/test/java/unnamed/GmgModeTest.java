/*
 * Starts with a descriptor naming an unsupported menu mode and expects the error screen to name
 * it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GmgModeTest {

   @Test
   public void anUnknownModeShowsItsError() throws Exception {
      Host.start("target/test-classes/gmg_bad_mode.jad");
      assertEquals("GMG-Menu-Mode error.\\Unknown mode: Grid", Host.errorText());
   }
}
