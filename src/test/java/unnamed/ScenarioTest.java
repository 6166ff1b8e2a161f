/*
 * Feeds scenario files to the private parser through reflection and checks the frames, error
 * messages and link rules that come out of them, with the host started once for the class. newGame
 * restarts play on whichever scenario was parsed last, so a test that parses a file and then
 * starts a game depends on that order.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScenarioTest {

   @BeforeClass
   public static void startHost() throws Exception {
      Host.start();
   }

   /**
    * Clears the last error first, so errorText reflects only this file.
    */
   private static void parse(String path) throws Exception {
      GameDisplay.errorMessage = null;
      Method m = ScenarioLoader.class.getDeclaredMethod("parseScenario", new Class[] { String.class });
      m.setAccessible(true);
      m.invoke(null, new Object[] { path });
   }


   private static void newGame(int firstFrame, int mode) throws Exception {
      GameEngine.resetGame(true);
      Host.waitUntil("frame " + firstFrame, new Host.Condition() {
         public boolean holds() {
            return GameDisplay.currentScreenId == GameDisplay.GAME && !Transition.overlayActive;
         }
      });
      assertEquals(firstFrame, GameEngine.currentStep.id);
      assertEquals(mode, GameEngine.mode);
   }

   @Test
   public void theHeaderGivesTheTextsLinksAndSelectorsOfEachType() throws Exception {
      parse("/types.txt");
      assertNull(Host.errorText());
      // Frames 0 to 6 must have the types I, D, C, V, J, A and E with these counts of texts and
      // links; selectors hold two entries per text.
      int[][] textsAndLinks = { { 1, 1 }, { 2, 2 }, { 1, 2 }, { 3, 3 }, { 2, 3 }, { 3, 6 }, { 1, 1 } };
      String types = "IDCVJAE";
      for(int i = 0; i < textsAndLinks.length; ++i) {
         Frame f = ScenarioLoader.getFrame(i);
         assertEquals(types.charAt(i), f.type);
         assertEquals("texts of " + f.type, textsAndLinks[i][0], f.frameCount);
         assertEquals("links of " + f.type, textsAndLinks[i][1], f.links.length);
      }

      Frame d = ScenarioLoader.getFrame(1);
      assertArrayEquals(new int[] { 0, 1, -1, 2 }, d.selectors);
      // Link 999 is kept as the number itself and is not resolved to a frame.
      assertArrayEquals(new int[] { 2, 999 }, d.links);
      assertEquals("Right", Host.text(d.frames[1][0]));
      assertEquals("An answer", Host.text(d.altFrames[1][0]));
      assertEquals('@', ScenarioLoader.getFrame(4).imageId);
      assertEquals(5, ScenarioLoader.getFrame(2).links[1]);
   }

   @Test
   public void aTextOrAnswerThatStartsWithTheMarkIsSkipped() throws Exception {
      parse("/types.txt");
      newGame(1, 1);
      Host.step(Host.FIRE, 2, 1);
   }

   @Test
   public void aRejectedLineShowsItsMessageOnTheErrorScreen() throws Exception {
      parse("/no_answer.txt");
      // Each rejected file must yield a message with its own prefix, and FIRE must then close the
      // error screen.
      assertTrue(Host.errorText(), Host.errorText().startsWith("Can't parse header at\\"));
      parse("/bad_number.txt");
      assertTrue(Host.errorText(), Host.errorText().startsWith("Can't parse some numbers at\\#000"));
      Host.key(Host.FIRE);
      Host.waitUntil("the error screen closed", new Host.Condition() {
         public boolean holds() {
            return GameDisplay.errorMessage == null;
         }
      });
   }

   @Test
   public void link999GoesBackAndJFollowsAFrameNeverVisited() throws Exception {
      ScenarioLoader.loadScenario();
      newGame(0, 3);
      // After RIGHT picks the second text of frame 2, its answer is expected to lead back to frame
      // 1.
      Host.step(Host.FIRE, 1, 1);
      Host.step(Host.FIRE, 1, 2);
      Host.step(Host.FIRE, 2, 1);
      Host.key(Host.RIGHT);
      Host.step(Host.FIRE, 2, 2);
      Host.step(Host.FIRE, 1, 1);

      // The forest path must still end at frame 4, showing text 0 with link 1 set to frame 5.
      Host.throughTheForest();
      assertEquals(0, GameEngine.frameIndex);
      assertEquals(5, GameEngine.currentStep.links[1]);
   }
}
