/*
 * Plays one looping MIDI track at a time through the MIDP media API. load stops and releases any
 * existing player, reads the bytes from the resource pack or directly, then creates, realizes and
 * prefetches a new Player. start and stop toggle playback, guarded by the playing flag, and
 * release frees the player. The stored volume reaches a player only through setVolume, so it has
 * to be called after load to affect the new track.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
    private Player player;
    private VolumeControl volumeControl;    
    private byte volumeLevel = 100;
    /**
     * Set only after Player.start succeeds, so a repeated start or stop does nothing; stop clears
     * it even when Player.stop throws.
     */
    private boolean playing;
    /**
     * Set once bytes are found, before the player is created, so it keeps the path even if
     * createPlayer then throws and player stays null.
     */
    public String resourcePath;

    public final void load(String path)
    {            
        String contentType = "audio/midi";            
        try
        {
            // Stop runs before release so the playing flag is cleared; release alone leaves it
            // set, and start would then refuse to play the new track.
            if (this.player != null)
            {
                this.stop();
                this.release();
            }    
            byte[] data;
            if (Config.useResourcePack)
            {
                data = ImageLoader.loadPacked(path, Config.packKey);
            }
            else
            {
                data = ImageLoader.readBytes(path, 0);
            }
            if (data != null)
            {
                java.io.InputStream inputStream = new ByteArrayInputStream(data);
                resourcePath = path;
                this.player = Manager.createPlayer(inputStream, contentType);
                this.player.realize();                    
                // A loop count of -1 repeats the track indefinitely; it is set after realize and
                // before prefetch.
                this.player.setLoopCount(-1);
                this.player.prefetch();
            }
        }
        catch (IOException error)
        {
            error.printStackTrace();
        }
        catch (MediaException error)
        {
            error.printStackTrace();
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    public final void setLoopCount(int count)
    {
        if (this.player != null)
        {
            this.player.setLoopCount(count);
        }
    }

    public final void setVolume(int level)
    {
        // The int is narrowed to a byte, so values above 127 wrap; VolumeControl itself accepts
        // levels 0 to 100.
        this.volumeLevel = (byte)level;
        if (this.player != null)
        {
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
        }
        if (volumeControl != null)
        {
            this.volumeControl.setLevel(volumeLevel);
        }
    }

    public final void start()
    {        

        if (this.player != null && !playing)
        {
            try
            {
                this.player.start();
                playing = true;
            }
            catch (MediaException error)
            {
                error.printStackTrace();
            }
        }
    }

    public final void stop()
    {        
        if (this.player != null && playing)
        {
            try
            {
                this.player.stop();
            }
            catch (MediaException error)
            {
                error.printStackTrace();
            }
            playing = false;
        }
    }

    public final void release()
    {
        if (this.player != null)
        {
            this.player.deallocate();
            if (Config.closeOnRelease)
            {
                this.player.close();
            }
            this.player = null;
            this.volumeControl = null;
        }
        // Runs even when there is no player, so every release call forces a collection and then a
        // 20 ms pause.
        System.gc();
        try
        {            
            Thread.sleep(20L);
        }
        catch (InterruptedException error)
        {
            error.printStackTrace();
        }
    }
}
