/*
 * Runs the MIDlet lifecycle. The first startApp sets up the display, loads the sound settings, and
 * starts the GameDisplay canvas; later calls only resume play. Pause and resume turn music off and
 * on through shared static flags in GameDisplay and Music. destroyApp saves settings, releases the
 * player, and sets the stop flags read by the display, menu and engine loops.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.GameDisplay;
import unnamed.GameEngine;
import unnamed.MenuScreen;
import unnamed.Music;

public class Main extends MIDlet {
    public boolean started = false;
    public Display theDisplay;
    /**
     * Set on the first startApp, so numAlphaLevels must not be called before that.
     */
    public static Main currentMidlet;
    private GameDisplay screen = null;

    public void startApp() {
        GameDisplay.paused = false;
        // The startup branch runs once; later startApp calls come from resuming after pauseApp.
        if (!this.started) {
            this.started = true;
            currentMidlet = this;
            this.theDisplay = Display.getDisplay(this);
            Music.loadSettings();
            this.screen = new GameDisplay();
            this.theDisplay.setCurrent(this.screen);
            this.screen.start();
        } else if (GameDisplay.gameStarted && Music.soundOn && (Music.player == null || Music.player.getState() != Player.STARTED)) {
            // Music restarts only when it should be playing and either no player exists or the
            // player is not in the STARTED state.
            Music.switchMusicOn();
        }
    }

    public void pauseApp() {
        GameDisplay.paused = true;
        // Music is switched off only when it is actually playing, so the resume check in startApp
        // can tell that it needs restarting.
        if (GameDisplay.gameStarted && Music.soundOn && Music.player != null && Music.player.getState() == Player.STARTED) {
            Music.switchMusicOff();
        }
    }

    public void destroyApp(boolean unconditional) {
        Music.saveSettings();
        if (GameDisplay.gameStarted && Music.player != null) {
            try {
                Music.player.stop();
                Music.player.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when the stop and close above failed, so the player is never reused after
        // destroy.
        Music.player = null;
        GameDisplay.stopRequested = true;
        MenuScreen.exitRequested = true;
        GameEngine.stopped = true;
        notifyDestroyed();
    }

    public static int numAlphaLevels() {
        return currentMidlet.theDisplay.numAlphaLevels();
    }
}
