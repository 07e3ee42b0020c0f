import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
    private Player player;
    private VolumeControl volume;    
    private byte _volume = 100;
    private boolean _playing;
    public String resourcePath;

    public final void load(String path)
    {            
        String contentType = "audio/midi";            
        try
        {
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

    public final void setLoopCount(int p)
    {
        if (this.player != null)
        {
            this.player.setLoopCount(p);
        }
    }

    public final void setVolume(int level)
    {
        this._volume = (byte)level;
        if (this.player != null)
        {
            volume = (VolumeControl)player.getControl("VolumeControl");
        }
        if (volume != null)
        {
            this.volume.setLevel((int)_volume);
        }
    }

    public final void start()
    {        

        if (this.player != null && !_playing)
        {
            try
            {
                this.player.start();
                _playing = true;
            }
            catch (MediaException error)
            {
                error.printStackTrace();
            }
        }
    }

    public final void stop()
    {        
        if (this.player != null && _playing)
        {
            try
            {
                this.player.stop();
            }
            catch (MediaException error)
            {
                error.printStackTrace();
            }
            _playing = false;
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
            this.volume = null;
        }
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
