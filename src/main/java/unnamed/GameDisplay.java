/*
 * Runs the game's canvas. start() launches a loading thread that loads resources, moves the
 * loading screen's progress through 20, 40, 80 and 100, starts the music and then blinks the
 * progress text. paint and keyPressed pick the screen class from currentScreenId, but a pending
 * errorMessage overrides both. switchTo with op 4 closes the band, changes the screen and opens
 * the band again on its own thread. Every other op is passed to runCommand, which runs each op on
 * a fresh thread. The threads and screen classes share state only through the static fields below.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Main;

/**
 * The game's canvas: loads the game, shows its screens with the band transition,
 * hands keys to the screen shown and runs the operations that loop on their own threads.
 */
public final class GameDisplay extends Canvas implements Runnable {
   /**
    * Set by the constructor; refresh does nothing until a GameDisplay exists.
    */
   public static GameDisplay instance;

   // screen ids
   public static final int LOADING = 0;
   public static final int MENU = 3;
   public static final int TEXT = 5;
   public static final int OPTIONS = 6;
   public static final int GAME = 10;
   public static final int GMG = 12;
   public static final int FINISH = 89;

   public static boolean gameStarted = false;
   public static boolean stopRequested = false;
   public static boolean showProgressText = false;
   public static boolean selectorHighlight = false;
   public static boolean menuShown = false;
   public static boolean redrawRequested = false;
   public static boolean paused = false;
   public static boolean inMenu = false;
   public static boolean frozen = false;
   public static boolean awaitingInput = false;
   public static boolean moving = false;
   public static boolean busy = false;
   public static boolean alternateMenu = false;
   public static boolean restartRequested = false;
   public static int lastKey;
   public static int currentScreenId = LOADING;
   public static int previousScreen = LOADING;
   public static Stack history = new Stack();

   public static Image backBuffer;
   public static Image overlayImage;
   public static Image illustration;
   public static Image[] partImages;
   public static Image arrowImage;
   public static Image speakerImage;
   public static Image selectorImage;
   public static Image itemImage;
   public static Image smallItemImage;
   public static Image titleImage;
   public static Image menuBackground;
   public static Image gameBackground;
   public static Image lastScreen;
   /** game data freed when the game finishes */
   public static Object gameData;

   /** message of the error screen, shown over everything until a key is pressed */
   static int[] errorMessage;

   /**
    * Held for the whole of each band transition, so a second switchTo waits until the first has
    * opened the band on its screen.
    */
   private static final Object transitionLock = new Object();

   public GameDisplay() {
      instance = this;
   }

   /**
    * starts loading the game
    */
   public void start() {
      // Loading runs off the event thread, so paint can show the loading screen while the
      // resources are read.
      new Thread(this).start();
   }

   public void run() {
      try {
         GmgMenu.readFlags();
         LoadingScreen.fallbackImage = ImageUtils.loadImage("/logo.png");
         refresh();
         // The logo is painted before this time is taken, so the sleep below keeps it up for at
         // least durationMs. For example, with 2000 ms and 700 ms spent loading it sleeps 1300 ms,
         // and Math.max turns a negative remainder into no wait.
         long shown = System.currentTimeMillis();

         LangLoader.loadLanguage();
         arrowImage = ImageUtils.loadImage("/arrows.png");
         itemImage = ImageUtils.loadImage("/icons.png");
         smallItemImage = ImageUtils.loadImage("/icons_small.png");
         speakerImage = ImageUtils.loadImage("/speakers.png");
         selectorImage = ImageUtils.loadImage("/selector.png");
         LangLoader.applyConstants();
         LangLoader.clear();
         Thread.sleep(Math.max(0, LoadingScreen.durationMs - (System.currentTimeMillis() - shown)));

         LoadingScreen.splashImage = ImageUtils.loadImage("/splash.png");
         LoadingScreen.splashReady = true;
         LoadingScreen.setProgress(20);
         GmgMenu.readMenuMode();
         LoadingScreen.setProgress(40);
         ScenarioLoader.loadScenario();
         LoadingScreen.setProgress(80);
         Music.playMusic();
         gameStarted = true;
         // Paints the splash into backBuffer, behind the menus.
         paintBackground(LoadingScreen.splashImage);
         LoadingScreen.setProgress(100);

         // Only stopRequested ends this loop, or an interrupt, which the catch below swallows.
         // Each pass flips showProgressText every 500 ms, which makes the text blink.
         while(!stopRequested) {
            showProgressText = !showProgressText;
            refresh();
            Thread.sleep(500);
         }
      } catch(InterruptedException e) {
      }
   }

   /**
    * draws img centred on the background behind the menus
    */
   private void paintBackground(Image img) {
      // getGraphics works only on a mutable image, and Image.createImage(w, h) returns one, so a
      // missing or immutable buffer is replaced before drawing.
      if(backBuffer == null || !backBuffer.isMutable()) {
         backBuffer = Image.createImage(getWidth(), getHeight());
      }
      Graphics g = backBuffer.getGraphics();
      g.setColor(Theme.mainColor);
      g.fillRect(0, 0, getWidth(), getHeight());
      if(img != null) {
         g.drawImage(img, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   /**
    * op 4: closes the band on the screen shown, shows screen and opens the band on it
    */
   public void switchTo(int op, final int screen) {
      if(op != 4) {
         runCommand(op);
         return;
      }

      new Thread() {
         public void run() {
            synchronized(transitionLock) {
               try {
                  // Both flags are cleared after the try, so they are reset even when a fade is
                  // interrupted.
                  Transition.overlayActive = true;
                  frozen = true;
                  Transition.fadeOut();
                  show(screen);
                  Transition.fadeIn();
               } catch(InterruptedException e) {
               }
               Transition.overlayActive = false;
               frozen = false;
               refresh();
            }
         }
      }.start();
   }

   private void show(int screen) {
      // Cleanup runs only when the screen actually changes, so switching from GAME to GAME leaves
      // the engine running.
      if(currentScreenId == GAME && screen != GAME) {
         GameEngine.stopped = true;
      }
      if(currentScreenId == GMG && screen != GMG) {
         GmgMenu.release();
      }
      inMenu = screen != GAME;

      switch(screen) {
      case MENU:
         // The title is painted into the back buffer once and then dropped, so later MENU switches
         // keep the background already painted.
         if(titleImage != null) {
            paintBackground(titleImage);
            titleImage = null;
         }
         MenuScreen.rebuildItemLayout();
         Transition.fadeTarget = MenuScreen.verticalOffset;
         break;
      case TEXT:
         Transition.fadeTarget = ChoiceList.offsetY;
         break;
      case OPTIONS:
         Transition.fadeTarget = OptionsMenu.offsetY;
         break;
      case GMG:
         Transition.fadeTarget = getHeight() / 2;
         break;
      case FINISH:
         Transition.fadeTarget = ScoreScreen.slideOffset;
         break;
      // LOADING, GAME and any id without a case fade to 0.
      default:
         Transition.fadeTarget = 0;
      }

      // Set after fadeTarget, so the next paint draws the new screen. Every screen except GAME
      // also starts the menu animation loop through op 9.
      currentScreenId = screen;
      if(screen == GAME) {
         menuShown = false;
      } else {
         runCommand(9);
      }
   }

   /**
    * runs an operation on its own thread
    */
   public void runCommand(final int op) {
      // Recorded on the calling thread before the worker starts, so it holds the screen shown at
      // the moment of the call.
      if(op == 5) {
         previousScreen = currentScreenId;
      }

      new Thread() {
         public void run() {
            try {
               // Ops 5 and 9 run the same loop; an op with no case starts a thread that ends at
               // once.
               switch(op) {
               case 5:
               case 9:
                  MenuScreen.runAnimationLoop();
                  break;
               case 6:
                  GameEngine.runGameLoop();
                  break;
               case 10:
                  Music.resumeMusic();
                  break;
               case 11:
                  Music.stopMusic();
                  break;
               case 50:
                  // the title offers the arcade again until it is won
                  awaitingInput = true;
                  MovingSprite.finish();
                  // alternateMenu is changed only in state 9, and then takes whatever
                  // awaitingInput holds after MovingSprite.finish returns.
                  if(GameEngine.state == 9) {
                     alternateMenu = awaitingInput;
                  }
                  break;
               case 51:
                  // The flag is checked before each step, so the sprite moves once per frameDelay
                  // ms and stops after the arcade ends.
                  while(GameEngine.arcadeActive) {
                     MovingSprite.update();
                     Thread.sleep(MenuScreen.frameDelay);
                  }
                  break;
               case 99:
                  Main.currentMidlet.destroyApp(true);
                  break;
               }
            } catch(InterruptedException e) {
            }
         }
      }.start();
   }

   public static void refresh() {
      if(instance != null) {
         instance.repaint();
      }
   }

   /**
    * shows msg on the error screen; '\' breaks a line
    */
   public static void showError(String msg) {
      // Each character becomes one code, so a '\' in msg starts a new line on the error screen;
      // for example "No file\\try again" draws two lines.
      System.out.println("Error: " + msg);
      errorMessage = Fonts.textParser.parse(msg);
      refresh();
   }

   protected void paint(Graphics g) {
      // The error screen takes over the whole canvas and returns before the screen dispatch.
      if(errorMessage != null) {
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, getWidth(), getHeight());
         g.setColor(0x000000);
         Fonts.textFont.drawLines(g, errorMessage, getWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER);
         return;
      }

      switch(currentScreenId) {
      case MENU:
         MenuScreen.paintCarousel(g);
         break;
      case TEXT:
         ChoiceList.paint(g);
         break;
      case OPTIONS:
         OptionsMenu.paint(g);
         break;
      case GAME:
         GameEngine.drawGame(g);
         break;
      case GMG:
         GmgMenu.paint(g);
         break;
      case FINISH:
         ScoreScreen.paint(g);
         break;
      default:
         LoadingScreen.paint(g);
      }
   }

   protected void keyPressed(int key) {
      // The first key after an error only clears it and never reaches the screen.
      if(errorMessage != null) {
         errorMessage = null;
         refresh();
         return;
      }

      switch(currentScreenId) {
      case MENU:
         MenuScreen.handleKey(key);
         break;
      case TEXT:
         ChoiceList.keyPressed(key);
         break;
      case OPTIONS:
         OptionsMenu.keyPressed(key);
         break;
      case GAME:
         // the hand moves while the key is held, speeding up from rest
         lastKey = key;
         moving = true;
         MovingSprite.speed = 0;
         MovingSprite.acceleration = 0;
         try {
            GameEngine.handleKey(key);
         } catch(InterruptedException e) {
         }
         break;
      case GMG:
         GmgMenu.handleKey(key);
         break;
      case FINISH:
         ScoreScreen.handleKey(key);
         break;
      default:
         // On the loading screen, keys reach LoadingScreen.update only until stopRequested is set.
         if(!stopRequested) {
            LoadingScreen.update();
         }
      }
   }

   protected void keyReleased(int key) {
      // Any release stops the movement, whichever key was held.
      moving = false;
   }

   protected void hideNotify() {
      // The flag is set while the canvas is hidden and cleared by showNotify.
      paused = true;
   }

   protected void showNotify() {
      paused = false;
   }
}
