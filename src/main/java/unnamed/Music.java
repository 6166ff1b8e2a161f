/*
 * Holds the sound flag, volume and one MIDI player. The flag and volume are saved as a boolean
 * followed by an int in record 1 of the "Settings" record store. playMusic builds a looping player
 * from /melody.mid, and resumeMusic starts it, rebuilding it once if starting fails. stopMusic
 * stops and deallocates it, and setVolume stores the volume and applies it through VolumeControl.
 * The on/off switches only forward commands 10 and 11 to GameDisplay.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import main.Main;

/**
 * Music container and functions. Used to hold audio player and sound settings, load and save them.
 */
public final class Music
{
    public static boolean soundOn =false;
    public static Player player =null;
    /**
     * Volume runs from 0 to maxVolume and is sent to VolumeControl multiplied by 10, so the
     * default of 5 becomes level 50.
     */
    public static int maxVolume = 10;
    public static int volume =maxVolume /2;

    /**
     * Loads sound settings from record store
     */
    public static void loadSettings()
    {
        try
        {
            RecordStore recordStore =RecordStore.openRecordStore("Settings", false);
            byte[] data =recordStore.getRecord(1);
            ByteArrayInputStream bais =new ByteArrayInputStream(data);
            DataInputStream in =new DataInputStream(bais);

            // Fields are read in the order saveSettings writes them: the boolean, then the int.
            soundOn =in.readBoolean();
            volume =in.readInt();

            in.close();
            recordStore.closeRecordStore();
        }
        catch (Throwable t) // Record store is not found
        {
            // Any failure, including a missing store, restores defaults: sound on, volume 5. It
            // also clears selectorHighlight and returnFrame.
            soundOn =true;
            GameDisplay.selectorHighlight=false;
            GameEngine.returnFrame =-1;
            volume =maxVolume /2;
        }
    }


    /**
     * Saves settings in a record store
     */
    public static void saveSettings()
    {
        try
        {
            // The store is deleted before being recreated, so the single record is added to an
            // empty store and gets id 1, which loadSettings reads.
            RecordStore.deleteRecordStore("Settings");
        }
        catch (Throwable t) // It's okay if this attempt fails - record store may not exist
        {
            t.printStackTrace();
        }

        try
        {
            RecordStore recordStore =RecordStore.openRecordStore("Settings", true);
            ByteArrayOutputStream baos =new ByteArrayOutputStream();
            DataOutputStream out =new DataOutputStream(baos);
            out.writeBoolean(soundOn);
            out.writeInt(volume);
            out.flush();
            recordStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            out.close();
            recordStore.closeRecordStore();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }



    public static void switchMusicOn()
    {
        GameDisplay.instance.runCommand(10);
    }


    public static void switchMusicOff()
    {
        GameDisplay.instance.runCommand(11);
    }



    // ===========================================================================
    // Music
    // ---------------------------------------------------------------------------
    public static void playMusic()
    {
        createPlayer();
    }


    private static void createPlayer()
    {
        try
        {
            player = Manager.createPlayer(Main.currentMidlet.getClass().getResourceAsStream("/melody.mid"), "audio/midi");

            if (player ==null)
            {
                soundOn =false;
                return;
            }

            // The player is realized before its loop count is set; -1 makes it repeat
            // indefinitely.
            player.realize();
            player.setLoopCount(-1);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            GameDisplay.showError("Can't load music file!\\" + t.getMessage());
            return;
        }

        // Applies the stored volume once the player exists.
        setVolume(volume);
    }


    public static void resumeMusic()
    {
        try
        {
            // If starting throws, including when no player was ever created, the player is closed,
            // rebuilt and started once more. A second failure is ignored.
            player.start();
            setVolume(volume);
        }
        catch (Exception ex)
        {
            if (player !=null)
                player.close();
            System.gc();
            createPlayer();

            try
            {
                player.start();
                setVolume(volume);
            }
            catch (Throwable t)
            {
            }
        }
    }


    public static void stopMusic()
    {
        try
        {
            // Stops and then releases the player's resources. Exceptions, including a missing
            // player, are ignored.
            player.stop();
            player.deallocate();
        }
        catch (Exception ex)
        {

        }
    }


    public static void setVolume(int newVolume)
    {
        // The volume is stored even when no player exists, so createPlayer applies it later.
        volume =newVolume;

        try
        {
            VolumeControl vc;

            // Volume 0 to 10 maps to VolumeControl level 0 to 100.
            if ((vc =(VolumeControl)player.getControl("VolumeControl")) !=null)
                vc.setLevel(volume*10);
        }
        catch (Throwable t)
        {

        }
    }
}
