/*
 * Runs the story screens: it walks through steps from ScenarioLoader by following their links,
 * shows each step's text frames in a rounded panel over an illustration held in a back buffer, and
 * starts an arcade mini-game driven by MovingSprite for steps of type 65. resetGame or
 * startSingleFrame sets up the shared static state and calls advance, which runs applyStep, then
 * goToStep to choose the next step, then prepareBackground to redraw the buffer. handleKey turns
 * key presses into frame changes, menu entry or another advance. runGameLoop calls tick repeatedly
 * to animate the pulsing panel and the shaking loudspeakers. drawGame paints from the same static
 * fields (currentStep, mode, state, frameIndex, currentFrames), which are also read and written by
 * GameDisplay, TextPanel and MovingSprite.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine
{
    // ============================================================
    // Color and geometry constants
    // ------------------------------------------------------------
    public static int
    pulseHigh =16777215,
    pulseLow =13421823,
            colorFilled =16764108,
            colorSpecial =16777164,
            colorDefault =16777215,
            pulseDeltaInit =328960,
            pad =1,                      // Padding (px) of loudspeaker element from the borders
    shakeSpeed =50,
            shakeLimit =500;

    // ============================================================
    // Runtime state
    // ------------------------------------------------------------
    private static int shakeOffset =0;           // Current horizontal offset of loudspeaker elements
    /**
     * Added to shakeOffset on every tick in mode 1, with its sign flipped at 0 and at shakeLimit.
     * drawGame divides the offset by 100, so with steps of 50 and a limit of 500 the speakers
     * travel 0 to 5 px over 10 ticks each way.
     */
    private static int shakeDelta;
    private static int pulseColor;               // Current pulse color for voice selector
    /**
     * Added to pulseColor on every tick in mode 1 and negated whenever pulseColor is clamped at
     * pulseLow or pulseHigh.
     */
    private static int pulseDelta;
    public static Frame currentStep =null;   // Current episode being displayed
    /**
     * Id of the step most recently left by goToStep. A link value of 999 jumps back to it, and the
     * arcade start copies it into returnFrame.
     */
    private static int lastFrame =0;
    /**
     * -1 when no episode is open, 0 during the arcade, 1 for interactive steps (pulse and
     * speakers), 2 after a second advance shows altFrames, 3 for other step types; tick animates
     * only mode 1.
     */
    public static int mode =0;
    public static int frameIndex =0;           // Index of the selected content frame (in case it contains several frames)
    public static int[][][] currentFrames =null;                  // Array of the current frames
    public static boolean arcadeActive =false;                    // true when arcade mode is currently playing
    /**
     * 8 is set when the arcade starts. With 9, drawGame paints the sprite and applyStep picks link
     * frameIndex*2+1. 2 and 3 pause the game loop and disable skipping of marked frames. 1 lets
     * the player cycle the frames of a type-65 step.
     */
    public static int state =-1;
    private static int panelHeight =0;               // Height of the text panel on the episode screen
    public static int loadedImageId =-1;                   // Id of the currently loaded illustration image
    /**
     * Set from lastFrame only while it is negative, so the first arcade start keeps its value
     * until resetGame clears it.
     */
    public static int returnFrame =-1;
    public static int savedFrame =-1;
    public static boolean stopped =false;
    /**
     * When positive, applyStep uses it instead of frameIndex as the link index, then sets it back
     * to -1.
     */
    public static int requestedFrame =-1;

    /**
     * Image id of the step being left in goToStep, compared with the new step's image id to decide
     * whether the sprite keeps running.
     */
    private static int previousId =-1;


    public static void resetGame(boolean clear)
    {
        // Restores the animation counters and per-game flags before choosing a step, so a new game
        // starts with a full-bright pulse and unshaken speakers.
        pulseDelta =pulseDeltaInit;                  // Initialize voice selector pulse color
        pulseColor =pulseHigh;
        shakeDelta =shakeSpeed;
        shakeOffset =0;
        shakeDelta =shakeSpeed;
        GameDisplay.selectorHighlight =false;
        returnFrame =-1;
        savedFrame =-1;
        loadedImageId =-1;
        MovingSprite.running =false;

        // Type-86 steps resume from the frame stored in frameStates; setting that state to 0 makes
        // them start again at their first frame.
        for (int i =0; i<ScenarioLoader.frameCount(); i++)
            if (ScenarioLoader.getFrame(i).type ==86)
                ScenarioLoader.setFrameState(i, 0);

        GameDisplay.instance.switchTo(4,GameDisplay.GAME);

        // With clear, currentStep becomes null so applyStep starts from the first scenario frame.
        // Setting mode to -1 keeps applyStep out of its mode-1 branch, which would only swap in
        // altFrames.
        if (clear)
        {
            currentStep =null;
            mode =-1;
            loadedImageId =0;
            ScenarioLoader.initStates();
        }

        // Advances once, either into the first step or, for startSingleFrame, through the
        // synthetic step's link.
        advance();

        GameDisplay.instance.runCommand(6);
    }


    public static void startSingleFrame(int frameId)
    {
        // A one-link step of type 73 whose only link is frameId, so following link 0 from it lands
        // on the requested step.
        currentStep =new Frame(0, 0, 73, 1, 1);
        currentStep.links[0] =frameId;
        loadedImageId =-1;
        resetGame(false);
    }


    public static void drawGame(Graphics g)
    {
        // The arcade and state 9 need the sprite painted on top of the back buffer. Every other
        // case shows only the buffer.
        boolean drawTheme =!(arcadeActive ||state ==9);

        if (drawTheme)
        {
            // Anchor 3 is HCENTER|VCENTER, which centres the buffer on the screen.
            g.drawImage(GameDisplay.backBuffer, GameDisplay.instance.getWidth () /2, GameDisplay.instance.getHeight () /2, 3);
        }
        else
        {
            g.drawImage(GameDisplay.backBuffer, GameDisplay.instance.getWidth () /2, GameDisplay.instance.getHeight () /2, 3);

            // ---------------------- draw sprite here -----------------------------
            if (arcadeActive ||state ==9)
            {
                // The rally counter is wrapped into the length of the first rallyParts row to pick
                // which part's bit mask the sprite shows.
                int progress =100 *MovingSprite.rally /100;
                int part =ImageUtils.wrap(progress, Theme.rallyParts[0].length);
                MovingSprite.flags =MovingSprite.bitMasks[Theme.rallyParts[0][part]];
            }
            else
            if (currentStep.type ==67)
            {
                MovingSprite.flags =currentStep.links[currentStep.linkCount -1];
            }

            MovingSprite.paint(g);

            // ------------------- draw arcade stuff now ---------------------------
            if (arcadeActive)
            {
                g.setColor(0x00000000);

                if (!GameDisplay.menuShown)
                {
                    // Pads single-digit times with a zero, so 7 seconds left is drawn as "0:07"
                    // and 12 as "0:12".
                    if (MovingSprite.timeLeft > 9)
                        Fonts.scoreFont.draw(g, Fonts.textParser.parse("0:" + MovingSprite.timeLeft),30,24, Theme.scoreAnchor);
                    else
                        Fonts.scoreFont.draw(g, Fonts.textParser.parse("0:0" + MovingSprite.timeLeft),30,24, Theme.scoreAnchor);                                                                             // Arcade Score

                    // The hand image is centred on posX,posY. It is hidden while the menu is open,
                    // although the text panel below is still painted.
                    g.drawImage(MovingSprite.spriteImage, MovingSprite.posX, MovingSprite.posY, 3);                                                                           // Disembodied Hand
                }

                TextPanel.paintText(g, TextPanel.selectedItem);
                // The arcade returns early and never draws the episode panel or the loading bar.
                return;

            }
        }

        if (currentFrames != null)
        {
            // Height is 5 plus one line height per text line of the selected frame, and at least
            // 125/200 of the speaker image height. For example, 3 lines at 12 px give 41; a 64-px
            // speaker image gives 40; so the panel is 41 px.
            panelHeight =5 +currentFrames[frameIndex].length *(0 +Fonts.textFont.lineHeight);
            panelHeight =Math.max(panelHeight, 125*GameDisplay.speakerImage.getHeight () /200);
        }
        else
            panelHeight =0;

        int panelTop =GameDisplay.instance.getHeight() -panelHeight;     // Y coordinate of episode text panel's top Y coordinate

        // The panel is drawn only when mode is not 0 and the arcade is not in state 8.
        if ((!(arcadeActive && state ==8)) && mode !=0)
        {
            boolean speakersNeeded =(mode ==1 &&(currentStep.type ==68 ||currentStep.type ==67 ||currentStep.type ==74 ||currentStep.type ==86) &&currentStep.frameCount >1) || ( mode ==1 && state ==7 && state ==9 &&currentStep.frameCount >3);

            // Types 74 and 86 are excluded again here, so in practice only types 68 and 67 with
            // more than one frame get loudspeakers and the pulsing colour.
            if (mode ==1 &&(currentStep.type ==74 ||currentStep.type ==86)) speakersNeeded =false;

            if (mode ==1 ||mode ==3)   // Voice selector - should be shown only in interactive mode, only when selector is present in at least one of visible frames
            {
                // A negative selector means no icon. The icon is a square as wide as the strip is
                // high, cut from the column given by the selector value; for example, selector 2
                // on a 16-px strip starts at source x 32.
                if (currentStep.selectors[frameIndex] >=0)
                {
                    ImageUtils.drawRegion(g, GameDisplay.selectorImage, 5,panelTop -1 -GameDisplay.selectorImage.getHeight(), GameDisplay.selectorImage.getHeight(), GameDisplay.selectorImage.getHeight(), GameDisplay.selectorImage.getHeight() *currentStep.selectors[frameIndex], 0);
                }

                if (speakersNeeded)
                {
                    g.setColor(pulseColor);
                }
                else
                if (currentStep.selectors[frameIndex] >=0)
                {
                    g.setColor(pulseLow);
                }
                else
                    g.setColor(colorDefault);
            }
            else
            if (mode ==2)      // Draw static, but colorful selector in video mode
            {
                // In mode 2 the alt frames' selectors are stored after the first frameCount
                // entries, hence the offset.
                if (currentStep.selectors[frameIndex + currentStep.frameCount] >=0)
                {
                    ImageUtils.drawRegion(g, GameDisplay.selectorImage, 5, panelTop - 1 - GameDisplay.selectorImage.getHeight(), GameDisplay.selectorImage.getHeight(), GameDisplay.selectorImage.getHeight(), GameDisplay.selectorImage.getHeight() * currentStep.selectors[frameIndex + currentStep.frameCount], 0);
                }
            }

            // The panel fill colour comes from the selector value and replaces the colour chosen
            // above. 0 pulses or stays at pulseLow, 3 gets colorSpecial, 1, 2, 4, 5 and 6 get
            // colorFilled, and anything else, including negative values, gets colorDefault.
            switch (currentStep.selectors[frameIndex + ((mode ==2) ?currentStep.frameCount :0)])
            {
                case 0:
                    if (speakersNeeded)
                        g.setColor(pulseColor);
                    else
                        g.setColor(pulseLow);
                    break;
                case 1:
                    g.setColor(colorFilled);
                    break;
                case 2:
                    g.setColor(colorFilled);
                    break;
                case 3:
                    g.setColor(colorSpecial);
                    break;
                case 4:
                    g.setColor(colorFilled);
                    break;
                case 5:
                    g.setColor(colorFilled);
                    break;
                case 6:
                    g.setColor(colorFilled);
                    break;
                default:
                    g.setColor(colorDefault);
                    break;
            }

            // The filled panel gets an outer border in borderColor and a second outline in
            // mainColor, 1 px inside it.
            g.fillRoundRect(0, panelTop -1, GameDisplay.instance.getWidth() -1, GameDisplay.instance.getHeight () -panelTop, 12, 12);
            g.setColor(Theme.borderColor);
            g.drawRoundRect(0, panelTop -1, GameDisplay.instance.getWidth() -1, GameDisplay.instance.getHeight () -panelTop, 12, 12);
            g.setColor(Theme.mainColor);
            g.drawRoundRect(1, panelTop, GameDisplay.instance.getWidth() -3, GameDisplay.instance.getHeight () -panelTop -2, 12, 12);

            g.setColor(Theme.mainColor);

            // Text is centred horizontally and vertically between the panel top and the bottom of
            // the screen.
            if (currentFrames != null)
                ImageUtils.drawLines(g, currentFrames[frameIndex], GameDisplay.instance.getWidth() /2, (GameDisplay.instance.getHeight() + panelTop -1) /2, Fonts.textFont, true, 0);

            if (speakersNeeded) // Loudspeakers
            {
                // The left half of the speaker image sits at the left edge and the right half at
                // the right edge. Each is pushed inward by shakeOffset/100, so both shake towards
                // the centre together. The half-height image is centred on the panel by
                // subtracting a quarter of the full height.
                ImageUtils.drawRegion(g,GameDisplay.speakerImage,pad +shakeOffset /100 +1,(GameDisplay.instance.getHeight() +panelTop) /2 -GameDisplay.speakerImage.getHeight() /4 -1, GameDisplay.speakerImage.getWidth() /2, GameDisplay.speakerImage.getHeight() /2, 0, 0);
                ImageUtils.drawRegion(g,GameDisplay.speakerImage,GameDisplay.instance.getWidth() -pad -GameDisplay.speakerImage.getWidth() /2 -shakeOffset /100 -1,(GameDisplay.instance.getHeight() +panelTop) /2 -GameDisplay.speakerImage.getHeight() /4 -1, GameDisplay.speakerImage.getWidth() /2, GameDisplay.speakerImage.getHeight() /2, GameDisplay.speakerImage.getWidth() /2, 0);
            }
        }

        // The loading bar is painted over the scene while progress is below 100.
        if (LoadingScreen.progress <100) LoadingScreen.paintProgress(g);

        TextPanel.paintText(g, TextPanel.selectedItem);

        // Clears the flag only after a full paint.
        GameDisplay.redrawRequested=false;
    }


    /**
     * Key handler
     * @param key
     */
    public static void handleKey(int key) throws InterruptedException
    {
        // While TextPanel item 3 (set when the arcade starts) is showing, any key only dismisses
        // it and closes the menu flag.
        if (TextPanel.selectedItem ==3)
        {
            TextPanel.selectedItem =-1;
            GameDisplay.menuShown =false;
            return;
        }

        // Any other key clears the current text-panel item before it is handled.
        TextPanel.selectedItem =-1;

        // Key codes -7 and 7 open the options menu over a fully redrawn background.
        if (key ==-7 || key ==7)  // Soft key
        {
            GameDisplay.menuShown =true;                           // Go to menu
            prepareBackground(currentStep.imageId, true);
            MenuScreen.showOptions(true);

            return;
        }

        // FIRE advances the story, but is ignored during the arcade.
        if (GameDisplay.instance.getGameAction(key) ==Canvas.FIRE)
        {
            if (!arcadeActive) advance();

            return;
        }

        // ------------------------- Handle movement between frames here --------------------------------------
        int framesToGo =-1;                                  // Number of frames for this type of episodes

        // Types 68 and 67 in mode 1 cycle through all their frames. Type 65 in state 1 cycles
        // through all but its last two frames.
        if ((currentStep.type ==68 || currentStep.type ==67) && mode ==1) framesToGo =currentStep.frameCount;
        if (currentStep.type ==65 && state ==1 && mode ==1) framesToGo =currentStep.frameCount -2;

        if (framesToGo >0)
            switch (GameDisplay.instance.getGameAction(key))
            {
                case Canvas.LEFT:
                    frameIndex--;
                    frameIndex =ImageUtils.wrap(frameIndex, framesToGo);
                    // When the new frame is marked empty, skipMarkedFrame has already advanced and
                    // repainted, so no further repaint is needed.
                    if (skipMarkedFrame()) return;
                    GameDisplay.instance.repaint();
                    return;
                case Canvas.RIGHT:
                    frameIndex++;
                    frameIndex =ImageUtils.wrap(frameIndex, framesToGo);
                    if (skipMarkedFrame()) return;
                    GameDisplay.instance.repaint();
                    return;
            }

        // A type-65 step ignores every key not handled above.
        if (currentStep.type ==65) return;

        // Direction keys that did not change the frame do nothing.
        if (GameDisplay.instance.getGameAction(key) ==Canvas.UP || GameDisplay.instance.getGameAction(key) ==Canvas.DOWN || GameDisplay.instance.getGameAction(key) == Canvas.LEFT || GameDisplay.instance.getGameAction(key) ==Canvas.RIGHT) return;

        // Any other key outside mode 1, or on a step with at most one frame, re-arms help item 1
        // and shows it.
        if (mode !=1 || currentStep.frames.length <=1)
        {
            TextPanel.itemFlags[1] =false;
            TextPanel.setSelectedItem(1);
            GameDisplay.instance.repaint();
        }
    }


    /**
     * Close current episode - like you close the book and put it on the shelf
     */
    public static void stopGame()
    {
        // Setting stopped ends the while loop in runGameLoop; the other fields return to their
        // no-episode values.
        stopped =true;
        currentStep =null;
        loadedImageId =-1;
        arcadeActive =false;
        mode =-1;
        state =-1;
        frameIndex =0;
    }


    /**
     * Applies the next step and skips a frame marked as empty.
     */
    private static void advance()
    {
        applyStep();

        // A type-69 step reached outside mode 1 has just switched to the finish screen, so no
        // frame check follows.
        if (currentStep.type ==69 && mode !=1) return;

        // skipMarkedFrame calls back into advance, so a run of consecutive marked frames is passed
        // in one call.
        if (!arcadeActive) skipMarkedFrame();
    }


    private static boolean skipMarkedFrame()
    {
        // A frame whose first glyph equals the first parsed glyph of "(-)" counts as empty and is
        // advanced past, except in states 2 and 3. The method returns true when it advanced, so
        // callers skip their own repaint.
        if (currentFrames !=null && state !=2 && state !=3 && currentFrames[frameIndex][0][0] ==Fonts.textParser.parse("(-)")[0])
        {
            advance();
            return true;
        }

        return false;
    }


    private static void applyStep()
    {
        // Arcade steps are never advanced from here.
        if (arcadeActive) return;

        // The first advance on an interactive step stays on that step and switches to its alt
        // frames in mode 2. The next advance falls through and moves on.
        if (mode ==1)
        {
            mode =2;
            currentFrames =currentStep.altFrames;
            GameDisplay.instance.repaint();
            return;
        }

        // For type 65 in state 9 the answer link is frameIndex*2+1, so frame 1 selects link 3.
        if (currentStep !=null && currentStep.type ==65 && state ==9)
        {
            requestedFrame =frameIndex * 2 +1;
            prepareBackground(currentStep.imageId, true);
        }

        if (currentStep ==null)   // Start a new episode
        {
            currentStep =(Frame)ScenarioLoader.frames.firstElement();
            mode =1;
        }
        else
        if (!arcadeActive)
        {
            if (currentStep.type ==69) // Go to another section
            {
                currentFrames =currentStep.altFrames;
                GameDisplay.instance.switchTo(4,GameDisplay.FINISH);
                return;
            }

            if (currentStep.type ==74) // Next step depends on the frame stored for the linked step
            {
                // goToStep stores frameIndex+1 for the linked step, so +1 again gives the link
                // index. A step left at frame 1 stores 2, and this step then follows links[3].
                requestedFrame =ScenarioLoader.frameStates[currentStep.links[0]] +1;
            }

            // Only positive values are used. 0 and -1 fall through to links[frameIndex].
            if (requestedFrame > 0)
            {
                System.out.println("requested frame: " + requestedFrame);
                System.out.println("Length = " + currentStep.links.length);
                goToStep(currentStep.links[requestedFrame]);
                requestedFrame =-1;                                                                         // go to a step based on the user's answer
                // Landing on a step other than type 65 ends state 9.
                if (currentStep.type !=65 && state ==9)
                {
                    state =-1;
                }
            }
            else  // Select a next step out of several possible
                goToStep(currentStep.links[frameIndex]);
        }

        if (!arcadeActive)
        {
            // Types 68, 67, 74 and 86, and type 65 in state 9, are interactive and use mode 1.
            if (currentStep.type ==68 || currentStep.type ==67 ||(currentStep.type ==74) ||(currentStep.type ==86) ||(currentStep.type ==65 && state ==9))
            {
                mode =1;

                // Types 74 and 86 show no help item. Other types show item 2 once for multi-frame
                // steps, otherwise item 0 once; itemFlags stops each hint from repeating.
                if (currentStep.type ==74 || currentStep.type ==86)
                {
                    
                }
                else
                if (!TextPanel.itemFlags[2] &&(currentStep.frames.length >1))
                {
                    TextPanel.setSelectedItem(2);
                    TextPanel.itemFlags[2] =true;
                }
                else
                if (!TextPanel.itemFlags[0])
                {
                    TextPanel.setSelectedItem(0);
                    TextPanel.itemFlags[0] =true;
                }
            }
            else
            if (currentStep.type !=65)
            {
                // Other non-arcade types use mode 3 and show help item 0 once.
                mode =3;
                if (!TextPanel.itemFlags[0])
                {
                    TextPanel.setSelectedItem(0);
                    TextPanel.itemFlags[0] =true;
                }
            }


            if (currentStep.type ==65)   // Arcade mode
            {
                // Mode 0 hides the episode panel in drawGame, and state 8 marks the running
                // arcade.
                state =8;
                mode =0;
                if (returnFrame <0) returnFrame =lastFrame;
                if (GameDisplay.partImages ==null)
                    GameDisplay.partImages =new Image[Theme.spriteX.length];

                // Progress 0 plus serviceRepaints puts the loading bar on screen before the
                // blocking image loads start.
                LoadingScreen.progress =0;
                GameDisplay.instance.repaint();
                GameDisplay.instance.serviceRepaints();

                // Old sprite and part images are released before the new ones load, to free
                // memory.
                MovingSprite.spriteImage =null;
                MovingSprite.timerImage =null;
                clearImages();

                try
                {
                    MovingSprite.spriteImage =ImageUtils.loadImage("/hand.png");
                    MovingSprite.timerImage =ImageUtils.loadImage("/timer.png");

                    // Loads each nonzero part named in any rally row, skipping parts already
                    // loaded; part n is stored at index n-1. Progress is 99*j divided by the row
                    // length, so j=2 in a 4-part row reports 49.
                    for (int i =0; i <Theme.rallyParts.length; i++)      // Rally
                        for (int j =0; j <Theme.rallyParts[i].length; j++)
                            if (Theme.rallyParts[i][j] !=0 && GameDisplay.partImages[Theme.rallyParts[i][j] -1] ==null)
                            {
                                System.out.println(""+99*j/Theme.rallyParts[i].length);
                                LoadingScreen.setProgress(99*j/Theme.rallyParts[i].length);
                                System.out.print("Trying to load arcade part " +j +": " +Theme.rallyParts[i][j]);
                                GameDisplay.partImages[Theme.rallyParts[i][j] -1] =Image.createImage("/part"+ Theme.rallyParts[i][j] +".png");
                                System.out.println(". Loaded successfully.");
                            }
                }
                catch (IOException ie)
                {
                    System.out.println("");
                    ie.printStackTrace();
                }

                LoadingScreen.progress =100;
                GameDisplay.instance.repaint();
                GameDisplay.instance.serviceRepaints();

                // The hand starts at the screen centre with 20 time units left and a score of 0.
                MovingSprite.posX =GameDisplay.instance.getWidth () /2;
                MovingSprite.posY =GameDisplay.instance.getHeight () /2;
                MovingSprite.timeLeft =20;
                MovingSprite.score =0;
                MovingSprite.running =true;
                arcadeActive =true;
                // The sprite starts with the bit mask of the first part in the first rally row.
                MovingSprite.flags =MovingSprite.bitMasks[Theme.rallyParts[0][0]];

                // Item 3 stays visible until the next key press, which only dismisses it.
                TextPanel.setSelectedItem(3);

                prepareBackground(currentStep.imageId, true);

                GameDisplay.instance.runCommand(50);
                GameDisplay.instance.runCommand(51);
                GameDisplay.instance.repaint();

                // Returns before frames are applied, so the arcade step never sets currentFrames
                // or frameIndex.
                return;
            }

            if (currentStep.type ==74)                                         // Start at the frame stored for the linked step
                frameIndex =ScenarioLoader.frameStates[currentStep.links[0]];
            else
                if (currentStep.type== 86)
                {
                    // The stored value is frameIndex+1, so a revisited step continues one frame
                    // past where it was left, clamped to the last frame. A step left at frame 2 of
                    // 3 stores 3, which is clamped back to 2.
                    frameIndex = ScenarioLoader.frameStates[currentStep.id];

                    if (frameIndex >= currentStep.frameCount) frameIndex =currentStep.frameCount -1;
                }
                else
                    frameIndex =0;
        }

        currentFrames =currentStep.frames;

        // A type-67 step shows the sprite, using the part mask held in its last link.
        if (currentStep.type ==67)
        {
            MovingSprite.rally =0;
            MovingSprite.flags =currentStep.links[currentStep.links.length -1];     // The last link holds the sprite's mask of parts for rendering

            if (GameDisplay.partImages ==null) GameDisplay.partImages =new Image[Theme.spriteX.length];

            boolean missing =false;

            // Checks whether any part whose bit i+1 is set in the mask has no image loaded yet.
            for (int i =0; i <GameDisplay.partImages.length; i++)      // Rally
                if (((MovingSprite.flags & MovingSprite.bitMasks[i +1]) ==MovingSprite.bitMasks[i +1]) && GameDisplay.partImages[i] ==null)
                {
                    missing =true;
                    break;
                }

            // If a part is missing, all parts are cleared and only the parts the mask needs are
            // loaded, with the loading bar shown at 49 and then 99.
            if (missing)
            {
                clearImages();
                LoadingScreen.progress =49;
                GameDisplay.instance.repaint();
                GameDisplay.instance.serviceRepaints();


                for (int i =0; i <GameDisplay.partImages.length; i++)      // Rally
                    if (((MovingSprite.flags & MovingSprite.bitMasks[i +1]) ==MovingSprite.bitMasks[i +1]) && GameDisplay.partImages[i] ==null)
                    {
                        GameDisplay.partImages[i] =ImageUtils.loadImage("/part" + (i+1) +".png");
                    }

                LoadingScreen.progress =99;
                GameDisplay.instance.repaint();
                GameDisplay.instance.serviceRepaints();

                LoadingScreen.progress =100;
            }

            MovingSprite.running =true;

            // Type 67 always redraws fully so the sprite is painted into the buffer. Other types
            // redraw fully only when their illustration changes.
            prepareBackground(currentStep.imageId, true);
        }
        else
            prepareBackground(currentStep.imageId, false);

        GameDisplay.instance.repaint();
    }


    private static void clearImages()
    {
        // Entries are nulled and garbage collection is requested before a fresh array the size of
        // Theme.spriteX is allocated.
        if (GameDisplay.partImages !=null)
            for (int i =0; i <GameDisplay.partImages.length; i++)
                GameDisplay.partImages[i] =null;

        System.gc();
        GameDisplay.partImages =new Image[Theme.spriteX.length];
    }


    private static void goToStep(int n)
    {
        // ----------------- set current state of previous frame and remember its number ----------------
        if (currentStep.type !=65)
            ScenarioLoader.setFrameState(currentStep.id, frameIndex +1);

        // Link value 999 returns to the previously left step. It is resolved before lastFrame is
        // overwritten, so it still uses the old value.
        if (n ==999) n =lastFrame;

        lastFrame =currentStep.id;
        previousId =currentStep.imageId;
        currentStep =ScenarioLoader.getFrame(n);

        // The sprite stops when the illustration changes. Image id 64 is exempt because
        // prepareBackground treats it as "keep the current image".
        if (currentStep.imageId !=previousId && currentStep.imageId !=64) MovingSprite.running =false;
    }


    /**
     * Runs the game loop until the game is stopped.
     */
    public static void runGameLoop() throws InterruptedException
    {

        System.out.println("OP_GAME started");
        stopped =false;

        // States 2 and 3 keep the loop going without calling tick.
        while (!stopped)
            if (state ==2 ||state ==3) continue;
            else
                tick();

        stopped =false;
        System.out.println("    OP_GAME stopped");
    }


    private static void tick() throws InterruptedException
    {
        // In mode 1 the pulse colour and speaker offset each bounce between their limits, and
        // every tick triggers a repaint.
        if (mode ==1)
        {
            pulseColor += pulseDelta;

            if (pulseColor <= pulseLow)
            {
                pulseColor = pulseLow;
                pulseDelta = -pulseDelta;
            }

            if (pulseColor >= pulseHigh)
            {
                pulseColor = pulseHigh;
                pulseDelta = -pulseDelta;
            }

            shakeOffset += shakeDelta;

            if (shakeOffset < 0)           // Reposition loudspeakers with the effect of shaking
            {
                shakeOffset = 0;
                shakeDelta = -shakeDelta;
            }

            if (shakeOffset >shakeLimit)
            {
                shakeOffset =shakeLimit;
                shakeDelta =-shakeDelta;
            }

            GameDisplay.instance.repaint();
        }
        else
        if (state ==2 ||state ==3)
        {
            return;
        }

        // Each tick sleeps frameDelay, except in states 2 and 3, which return before sleeping.
        Thread.sleep(MenuScreen.frameDelay);
    }


    public static void prepareBackground(int epId, boolean full)
    {
        // A mutable screen-sized buffer is needed for getGraphics, so one is created when there is
        // none or the current one is immutable.
        if (GameDisplay.backBuffer ==null || !GameDisplay.backBuffer.isMutable())
        {
            GameDisplay.backBuffer = Image.createImage(GameDisplay.instance.getWidth(), GameDisplay.instance.getHeight());
        }

        // Image id 64 means "keep whatever illustration is loaded".
        if (epId == 64) epId = loadedImageId;

        // A new illustration drops the old one first and forces a full redraw, so the buffer is
        // never left showing a stale image.
        if (loadedImageId !=epId)
        {
            GameDisplay.illustration = null;
            full = true;
            System.gc();
            // The image id is cast to a char to form a one-character resource name.
            GameDisplay.illustration =ImageUtils.loadImage("/"+(char)epId+".png");
            Theme.illustrationX =GameDisplay.instance.getWidth() /2 -GameDisplay.illustration.getWidth() /2;
            Theme.illustrationY =GameDisplay.instance.getHeight () /2 -GameDisplay.illustration.getHeight () /2;
            loadedImageId = currentStep.imageId;
        }

        Graphics g =GameDisplay.backBuffer.getGraphics();

        // A full redraw fills the screen with mainColor, centres the illustration, restores the
        // previous colour, and bakes the sprite into the buffer for arcade steps, type 67 or a
        // running sprite.
        if (full)
        {
            int c =g.getColor();
            g.setColor(Theme.mainColor);
            g.fillRect(0, 0, GameDisplay.instance.getWidth(), GameDisplay.instance.getHeight());
            g.drawImage(GameDisplay.illustration, GameDisplay.instance.getWidth() /2, GameDisplay.instance.getHeight() /2, 3);
            g.setColor(c);

            if (currentStep.type ==65 || MovingSprite.running || currentStep.type ==67)
                MovingSprite.paint(g);
        }
    }

}
