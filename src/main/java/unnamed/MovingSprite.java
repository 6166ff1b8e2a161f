/*
 * Keeps the state of a keypad-steered sprite and an arcade countdown in static fields shared with
 * GameDisplay and GameEngine. While a key is held, each update call ramps the speed and moves the
 * sprite, diagonally for number keys 1, 3, 7 and 9 or straight for a direction game action. It
 * then clamps the centre so the whole image stays on screen and counts each unclamped move in
 * score and rally. finish waits in one-second steps until timeLeft reaches zero or stopped is set,
 * then uses score to choose the end frame. paint draws the part images whose bits are set in
 * flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite moved with the keypad: the number keys 1, 3, 7 and 9 move it
 * diagonally, the game actions move it straight; every move counts as score.
 */
public final class MovingSprite {

    public static int speed, acceleration;
    public static int maxSpeed = 5;
    public static int posX, posY;
    public static Image spriteImage = null;
    public static Image timerImage = null;
    public static int rally;
    public static int score;
    public static boolean stopped = false;
    public static int timeLeft = 0;                                    // in sec
    public static int flags;
    /**
     * Entry n, for n from 1, is bit n - 1, and entry 0 is zero. paint tests part i with entry i +
     * 1, so part 0 follows the value 1 in flags and part 3 the value 8.
     */
    public static final int[] bitMasks = {
        0x00000000,
        0x00000001, //  1  
        0x00000002, //  2  
        0x00000004, //  3  
        0x00000008, //  4  
        0x00000010, //  5  
        0x00000020, //  6  
        0x00000040, //  7  
        0x00000080, //  8  
        0x00000100, //  9  
        0x00000200, // 10  
        0x00000400, // 11  
        0x00000800, // 12  
        0x00001000, // 13  
        0x00002000, // 14  
        0x00004000, // 15  
        0x00008000, // 16  
        0x00010000, // 17  
        0x00020000, // 18  
        0x00040000, // 19  
        0x00080000, // 20  
        0x00100000, // 21  
        0x00200000, // 22  
        0x00400000, // 23  
        0x00800000, // 24  
        0x01000000, // 25  
        0x02000000, // 26  
    };
    public static boolean running = false;

    public static void paint(Graphics g) {

        for (int i = 0; i < Theme.spriteX.length; i++) {
            // A part is drawn only when its bit is set and its image exists, at the theme position
            // plus the theme offset.
            if ((flags & bitMasks[i + 1]) == bitMasks[i + 1] && GameDisplay.partImages[i] != null) {
                g.drawImage(GameDisplay.partImages[i], Theme.spriteX[i] + Theme.offsetX, Theme.spriteY[i] + Theme.offsetY, Graphics.TOP | Graphics.LEFT);
            }

            // hint
            if (GameEngine.arcadeActive) {
                if (!GameDisplay.paused) {
                    g.drawImage(timerImage, 5, 3, Theme.timerAnchor);
                }
            }
        }
    }

    /**
     * Blocks the calling thread for about one second per remaining unit of timeLeft, which counts
     * down only while the game is neither paused nor in the menu. Setting stopped from elsewhere
     * ends the wait early and skips the result. stopped is cleared both on entry and on exit.
     */
    public static void finish() throws InterruptedException {
        stopped = false;

        while (timeLeft > 0 && !stopped) {
            if (!GameDisplay.paused && !GameDisplay.inMenu) {
                timeLeft--;
            }
            Thread.sleep(1000L);
        }

        if (!stopped) {
            GameEngine.arcadeActive = false;
            GameEngine.state = 9;
            GameEngine.mode = 1;
            GameEngine.currentFrames = GameEngine.currentStep.frames;

            // The pass band is 121 to 135, or 145 to 162 when the current step's last selector
            // equals 2. With the first band, a score of 130 gives frame 2, 140 gives frame 1 and
            // 100 gives frame 0. Only frame 2 also clears awaitingInput and sets returnFrame to
            // -1.
            int topMark = 121;
            int botMark = 135;

            if (GameEngine.currentStep.selectors[GameEngine.currentStep.frameCount - 1] == 2) {
                topMark = 145;
                botMark = 162;
            }

            System.out.println("MIN:" + topMark + "  MAX:" + botMark + "  Wynik:" + score);

            // select frame

            if (score < topMark) {
                GameEngine.frameIndex = 0;
            } else if (score > botMark) {
                GameEngine.frameIndex = 1;
            } else {
                GameEngine.frameIndex = 2;
                GameDisplay.awaitingInput = false;
                GameEngine.returnFrame = -1;
            }

            // update bg image
            GameEngine.prepareBackground(GameEngine.loadedImageId, true);
        }

        stopped = false;
    }

    /**
     * moves the sprite by the held key, clipped to the screen boundaries
     */
    public static void update() {

        // Movement is clamped against the full canvas height, keeping the centre half a sprite
        // from each edge.
        int cageHeight = GameDisplay.instance.getHeight();

        if (GameDisplay.moving && !GameDisplay.frozen) {

            // apply inertia
            if (speed < maxSpeed) {
                // Speed grows by acceleration / 8. Starting from 0 for both, the first eight calls
                // add nothing and the next ones add one each, so the speed reaches 5 on the
                // thirteenth call. A step past maxSpeed is cut back to it on the following call.
                speed += acceleration / 8;
                acceleration++;
            } else {
                speed = maxSpeed;
            }

            // sprite movment
            int clipCount = 0;
            // Codes 49, 51, 55 and 57 are the characters '1', '3', '7' and '9', the MIDP number
            // key codes. A diagonal move scores unless both axes were clamped, so sliding along
            // one edge still counts and only a corner stops scoring. Keys 1 and 9 raise rally, and
            // keys 3 and 7 lower it.
            switch (GameDisplay.lastKey) {
                // diagonal
                case 49: // key 1
                    posY -= speed;
                    posX -= speed;
                    if (posX < spriteImage.getWidth() / 2) {
                        posX = spriteImage.getWidth() / 2;
                        clipCount++;
                    }
                    if (posY < spriteImage.getHeight() / 2) {
                        posY = spriteImage.getHeight() / 2;
                        clipCount++;
                    }

                    if (clipCount < 2) {
                        rally++;
                        score++;
                    }
                    break;
                case 51: // key 3
                    posY -= speed;
                    posX += speed;

                    if (posX > GameDisplay.instance.getWidth() - (spriteImage.getWidth() >> 1)) {
                        posX = GameDisplay.instance.getWidth() - (spriteImage.getWidth() >> 1);
                        clipCount++;
                    }
                    if (posY < spriteImage.getHeight() >> 1) {
                        posY = spriteImage.getHeight() >> 1;
                        clipCount++;
                    }

                    if (clipCount < 2) {
                        rally--;
                        score++;
                    }
                    break;
                case 55: // key 7
                    posX -= speed;
                    posY += speed;

                    if (posX < spriteImage.getWidth() >> 1) {
                        posX = spriteImage.getWidth() >> 1;
                        clipCount++;
                    }
                    if (posY > cageHeight - (spriteImage.getHeight() >> 1)) {
                        posY = cageHeight - (spriteImage.getHeight() >> 1);
                        clipCount++;
                    }

                    if (clipCount < 2) {
                        rally--;
                        score++;
                    }
                    break;
                case 57: // key 9
                    posY += speed;
                    posX += speed;

                    if (posY > cageHeight - (spriteImage.getHeight() >> 1)) {
                        posY = cageHeight - (spriteImage.getHeight() >> 1);
                        clipCount++;
                    }
                    if (posX > GameDisplay.instance.getWidth() - (spriteImage.getWidth() >> 1)) {
                        posX = GameDisplay.instance.getWidth() - (spriteImage.getWidth() >> 1);
                        clipCount++;
                    }

                    if (clipCount < 2) {
                        rally++;
                        score++;
                    }
                    break;
            }

            // main directions
            switch (GameDisplay.instance.getGameAction(GameDisplay.lastKey)) {
                // Both switches run for the same key, so a code that is both a listed number key
                // and a direction game action moves twice. The cases are the MIDP Canvas values
                // UP, RIGHT, LEFT and DOWN. A straight move scores only when it was not clamped;
                // up and right lower rally, while left and down raise it.
                case 1: // up

                    posY -= speed;

                    if (posY < spriteImage.getHeight() >> 1) {
                        posY = spriteImage.getHeight() >> 1;
                    } else {
                        rally--;
                        score++;
                    }
                    break;
                case 5: // right

                    posX += speed;

                    if (posX > GameDisplay.instance.getWidth() - (spriteImage.getWidth() >> 1)) {
                        posX = GameDisplay.instance.getWidth() - (spriteImage.getWidth() >> 1);
                    } else {
                        rally--;
                        score++;
                    }
                    break;
                case 2: // left

                    posX -= speed;

                    if (posX < spriteImage.getWidth() >> 1) {
                        posX = spriteImage.getWidth() >> 1;
                    } else {
                        rally++;
                        score++;
                    }
                    break;
                case 6: // down

                    posY += speed;

                    // Down clamps one pixel higher than the other edges and uses >=, so reaching
                    // the bottom limit exactly already counts as clamped.
                    if (posY >= cageHeight - (spriteImage.getHeight() >> 1)) {
                        posY = cageHeight - (spriteImage.getHeight() >> 1) - 1;
                    } else {
                        rally++;
                        score++;
                    }
                    break;
            }
        }

        // Repaints on every call, including when no key is held or the sprite is frozen.
        GameDisplay.instance.repaint();
    }
}
