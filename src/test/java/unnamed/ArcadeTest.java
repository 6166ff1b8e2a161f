/*
 * Drives the arcade frame of the bundled scenario through the headless host. One test plays it to
 * a loss and then to a win, checking how the hand moves, how the score grows and that the
 * countdown pauses, and which text each result selects. The other test calls the finishing step
 * directly on fixed scores. Each step waits on static game state before the next key is sent.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import main.Main;

public class ArcadeTest {

   /** from the gate (J, frame 4) into the arcade */
   private static void toArcade() throws Exception {
      // Starts at frame 4 in mode 2, the end of throughTheForest; FIRE there must open the arcade
      // with hint 3 shown, and DOWN must hide it before the hand can be steered.
      Host.step(Host.FIRE, 4, 2);
      Host.key(Host.FIRE);
      Host.waitUntil("the arcade", new Host.Condition() {
         public boolean holds() {
            return GameEngine.arcadeActive && GameDisplay.currentScreenId == GameDisplay.GAME && !Transition.overlayActive;
         }
      });
      assertEquals("the arcade's hint", 3, TextPanel.selectedItem);
      Host.key(Host.DOWN);
      Host.waitUntil("the hint hidden", new Host.Condition() {
         public boolean holds() {
            return TextPanel.selectedItem == -1;
         }
      });
   }

   private static void waitForResult() throws Exception {
      Host.waitUntil("the result", new Host.Condition() {
         public boolean holds() {
            return GameEngine.state == 9 && !GameEngine.arcadeActive;
         }
      });
   }

   @Test
   public void aLostArcadeFollowsItsLinkAndTheTitleOffersItAgainUntilItIsWon() throws Exception {
      Host.toTitle();
      Host.step(Host.FIRE, 0, 3);
      Host.step(Host.FIRE, 1, 1);
      Host.throughTheForest();
      toArcade();
      int x = MovingSprite.posX;
      Host.hold(Host.LEFT, 1000);
      Thread.sleep(100);
      assertTrue("the hand moves left", MovingSprite.posX < x);
      assertTrue("each move counts", MovingSprite.score > 0);
      int score = MovingSprite.score;
      Thread.sleep(300);
      assertEquals("released, the hand stops", score, MovingSprite.score);

      Main.currentMidlet.pauseApp();
      int time = MovingSprite.timeLeft;
      Thread.sleep(1500);
      assertEquals("paused, the countdown stops", time, MovingSprite.timeLeft);
      Main.currentMidlet.startApp();
      Thread.sleep(1500);
      assertTrue("resumed, it goes on", MovingSprite.timeLeft < time);

      // Two units of time with the small score of the short play must pick text 0 and lead through
      // frames 5 and 6 to the finish, after which the title preselects the arcade entry.
      MovingSprite.timeLeft = 2;
      waitForResult();
      assertEquals(0, GameEngine.frameIndex);
      Host.step(Host.FIRE, 5, 2);
      Host.step(Host.FIRE, 6, 3);
      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.FINISH);
      Host.key(Host.FIRE);
      Host.waitForScreen(GameDisplay.MENU);
      assertSame(MenuScreen.arcadeItems, Host.carouselItems()[MenuScreen.selectedIndex]);

      Host.step(Host.FIRE, 4, 1);
      toArcade();
      MovingSprite.score = 128;
      MovingSprite.timeLeft = 1;
      waitForResult();
      assertEquals(2, GameEngine.frameIndex);
      assertFalse(GameDisplay.alternateMenu);
      Host.step(Host.FIRE, 5, 2);
      Host.step(Host.FIRE, 7, 3);
   }

   /**
    * Sets the frame as current, zeroes the time and calls finish directly, so the returned frame
    * index is the text chosen for score with no key input.
    */
   private static int result(Frame arcade, int score) throws InterruptedException {
      GameEngine.currentStep = arcade;
      MovingSprite.timeLeft = 0;
      MovingSprite.score = score;
      MovingSprite.finish();
      return GameEngine.frameIndex;
   }

   @Test
   public void theScoreWindowChoosesTheResultAndSelector2OnTheLastTextRaisesIt() throws Exception {
      Host.start();
      if(GameDisplay.illustration == null) {
         GameDisplay.illustration = ImageUtils.loadImage("/d.png");
      }
      Frame arcade = ScenarioLoader.getFrame(5);
      Frame raised = new Frame(5, 'd', 'A', 3, 6);
      raised.selectors[2] = 2;
      try {
         // Each pair of scores sits either side of a limit: 120 gives text 0, 121 and 135 give
         // text 2, 136 gives text 1, and the raised frame must give the same texts at 144, 145,
         // 162 and 163.
         int[] results = { 0, 2, 2, 1 };
         int[] scores = { 120, 121, 135, 136 };
         int[] raisedScores = { 144, 145, 162, 163 };
         for(int i = 0; i < results.length; ++i) {
            assertEquals("score " + scores[i], results[i], result(arcade, scores[i]));
            assertEquals("raised, score " + raisedScores[i], results[i], result(raised, raisedScores[i]));
         }
      } finally {
         GameEngine.stopGame();
      }
   }
}
