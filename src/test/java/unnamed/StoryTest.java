package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StoryTest {
   /**
    * Values of GameEngine.mode: 1 texts, 2 answer, 3 a single frame.
    */
   private static final int TEXTS = 1, ANSWER = 2, SINGLE = 3;

   private static void choose(final int index) throws Exception {
      // LEFT picks text 0, RIGHT text 1; only these two indices can be chosen this way.
      Host.key(index == 0 ? Host.LEFT : Host.RIGHT);
      Host.waitUntil("text " + index, new Host.Condition() {
         public boolean holds() {
            return GameEngine.frameIndex == index;
         }
      });
   }

   /** sends key and waits until the panel shows hint, -1 for none */
   private static void hint(int key, final int hint) throws Exception {
      Host.key(key);
      Host.waitUntil("hint " + hint, new Host.Condition() {
         public boolean holds() {
            return TextPanel.selectedItem == hint;
         }
      });
   }

   /** from the crossroads to the village, where text is shown, and back */
   private static void visitTheVillage(int text) throws Exception {
      choose(1);
      // FIRE on the chosen text shows its answer, and FIRE again the linked frame.
      Host.step(Host.FIRE, 1, ANSWER);
      Host.step(Host.FIRE, 3, TEXTS);
      // The first visit shows text 0, the second text 1.
      assertEquals(text, GameEngine.frameIndex);
      Host.step(Host.FIRE, 3, ANSWER);
      Host.step(Host.FIRE, 1, TEXTS);
   }

   @Test
   public void aNewGameFollowsTheChosenLinksToTheFinishScreenAndStartsAgainFromFrameZero() throws Exception {
      Host.toTitle();
      Host.step(Host.FIRE, 0, SINGLE);
      Host.step(Host.FIRE, 1, TEXTS);

      // the village, twice: V shows the text after the one seen before
      visitTheVillage(0);
      visitTheVillage(1);

      // the forest: C draws the parts of its mask, J follows what was seen in the village
      Host.step(Host.FIRE, 1, ANSWER);
      // on an answer there is nothing to choose: a key without a game action shows hint 1, an arrow none
      hint(Canvas.KEY_NUM0, 1);
      hint(Host.LEFT, -1);
      Host.step(Host.FIRE, 2, TEXTS);
      assertEquals(3, MovingSprite.flags);
      Host.step(Host.FIRE, 2, ANSWER);
      Host.step(Host.FIRE, 4, TEXTS);
      assertEquals(2, GameEngine.frameIndex);
      Host.step(Host.FIRE, 4, ANSWER);
      Host.step(Host.FIRE, 7, SINGLE);

      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.FINISH);
      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.MENU);

      // After the finish, a new game starts on frame 0 with every stored choice back to 0.
      Host.step(Host.FIRE, 0, SINGLE);
      for(int i = 0; i < ScenarioLoader.frameStates.length; ++i) {
         assertEquals("choice of frame " + i, 0, ScenarioLoader.frameStates[i]);
      }
   }
}
