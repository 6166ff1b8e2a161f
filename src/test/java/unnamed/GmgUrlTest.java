/*
 * Starts with a link URL that is not http and expects the error screen to quote it back.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GmgUrlTest {

   @Test
   public void aLinkUrlThatIsNotHttpShowsItsError() throws Exception {
      Host.start("target/test-classes/gmg_bad_url.jad");
      assertEquals("GMG-Link-URL error.\\Empty or incorect URL.\\ftp://localhost/games", Host.errorText());
   }
}
