package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music of the login reply (1080 sub 0): loops a MIDI resource through MMAPI. No
 * music resource ships with the client, so play() finds nothing and stays silent.
 */
public final class AudioPlayer {
    private Player player;

    public final boolean isPlaying() {
        return player != null && player.getState() == Player.STARTED;
    }

    public final void play(String resource) {
        try {
            InputStream stream = Config.openResource(resource);
            if (stream == null) {
                return;
            }
            player = Manager.createPlayer(stream, "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            // A device without MIDI playback simply stays silent.
            player = null;
        }
    }
}
