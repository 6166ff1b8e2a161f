package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless host, in this JVM, and sends it keys.
 */
public final class Host {
   /**
    * Canvas key codes passed to the emulator display: arrows, fire and the right soft key.
    */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;

   public static void start() throws Exception {
      start("target/unnamed.jad");
   }

   /** starts the MIDlet with the properties of jad */
   public static void start(String jad) throws Exception {
      // One MIDlet per JVM: once started, later calls return at once and their jad is never read.
      if(GameDisplay.instance != null) {
         return;
      }
      // --usesystemclassloader loads the MIDlet in this class loader, so tests read and set its
      // static fields directly.
      Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad, "main.Main" });
      waitUntil("the press text", new Condition() {
         public boolean holds() {
            return LoadingScreen.progress == 100 && GameDisplay.gameStarted;
         }
      });
   }

   /** from the press text through the music question to the title */
   public static void toTitle() throws Exception {
      start();
      // When a stop has been requested, the walk to the title is skipped.
      if(GameDisplay.stopRequested) {
         return;
      }
      key(FIRE);
      waitForScreen(GameDisplay.MENU);
      key(FIRE);
      waitForTitle();
   }

   /** waits for the title carousel after the music question */
   public static void waitForTitle() throws Exception {
      waitUntil("the title", new Condition() {
         public boolean holds() {
            // holds() cannot declare the checked exceptions of reflection, so they are rethrown
            // unchecked.
            try {
               int[][] items = carouselItems();
               // Either title carousel counts, since the alternate one may be shown instead.
               return (items == MenuScreen.titleItems || items == MenuScreen.alternateItems)
                     && GameDisplay.currentScreenId == GameDisplay.MENU && !Transition.overlayActive;
            } catch(Exception e) {
               throw new RuntimeException(e);
            }
         }
      });
   }

   /** the message of the error screen, or null */
   public static String errorText() {
      return GameDisplay.errorMessage == null ? null : text(GameDisplay.errorMessage);
   }

   public static String text(int[] codes) {
      StringBuffer b = new StringBuffer();
      for(int i = 0; i < codes.length; ++i) {
         b.append((char)codes[i]);
      }
      return b.toString();
   }

   /** the actions of the carousel shown */
   public static int[][] carouselItems() throws Exception {
      // itemActions is private; reflection reads the array the carousel shows.
      Field f = MenuScreen.class.getDeclaredField("itemActions");
      f.setAccessible(true);
      return (int[][])f.get(null);
   }

   /** slides the carousel right to item and selects it */
   public static void pick(int[] item) throws Exception {
      slideTo(item);
      key(FIRE);
   }

   public static void slideTo(int[] item) throws Exception {
      waitForScreen(GameDisplay.MENU);
      int[][] items = carouselItems();
      int i = 0;
      // Compared by identity; an item that is not in the carousel runs past the end and throws.
      while(items[i] != item) {
         ++i;
      }
      // a key at a time: the slide that ends sets the target back to the item it reached
      while(MenuScreen.selectedIndex != i) {
         final int next = ImageUtils.wrap(MenuScreen.selectedIndex + 1, items.length);
         key(RIGHT);
         waitUntil("item " + next, new Condition() {
            public boolean holds() {
               // Both must match, or the next key could be sent while a slide is still under way.
               return MenuScreen.selectedIndex == next && MenuScreen.targetIndex == next;
            }
         });
      }
   }

   /** sends key and waits until the game shows frame id in mode */
   public static void step(int key, int id, int mode) throws Exception {
      key(key);
      waitForFrame(id, mode);
   }

   /** from the texts of the crossroads (frame 1) along the forest path to the gate (frame 4) */
   public static void throughTheForest() throws Exception {
      step(FIRE, 1, 2);
      step(FIRE, 2, 1);
      step(FIRE, 2, 2);
      step(FIRE, 4, 1);
   }

   /** waits until the game shows frame id in mode */
   public static void waitForFrame(final int id, final int mode) throws Exception {
      waitUntil("frame " + id + " in mode " + mode, new Condition() {
         public boolean holds() {
            Frame f = GameEngine.currentStep;
            // The overlay must be gone too, so the next key lands on the frame and not on a
            // transition.
            return f != null && f.id == id && GameEngine.mode == mode
                  && GameDisplay.currentScreenId == GameDisplay.GAME && !Transition.overlayActive;
         }
      });
   }

   /** holds the key down for ms milliseconds */
   public static void hold(int code, long ms) throws InterruptedException {
      // Press and release are sent apart, so the game sees the key held for ms.
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
      Thread.sleep(ms);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
   }

   public static void key(int code) {
      // Press and release straight after each other make a single tap.
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
   }

   /** waits until the screen is shown and its band is open */
   public static void waitForScreen(final int id) throws Exception {
      waitUntil("screen " + id, new Condition() {
         public boolean holds() {
            return GameDisplay.currentScreenId == id && !Transition.overlayActive;
         }
      });
   }

   public interface Condition {
      boolean holds();
   }

   public static void waitUntil(String what, Condition c) throws Exception {
      // 15 s per wait; the timeout message gives frame, mode and screen, frame -1 when no game is
      // running.
      long end = System.currentTimeMillis() + 15000;
      while(!c.holds()) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " (frame " + (GameEngine.currentStep == null ? -1 : GameEngine.currentStep.id)
                  + ", mode " + GameEngine.mode + ", screen " + GameDisplay.currentScreenId + ")");
         }
         // Polls every 20 ms on the test thread.
         Thread.sleep(20);
      }
   }
}
