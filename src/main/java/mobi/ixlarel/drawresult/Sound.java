/*
 * Preloads a page-turn sound into a SoundPool so it can play at once; destroy frees the pool.
 */
package mobi.ixlarel.drawresult;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Sound {
    private Context _context;
    private SoundPool _soundPool;
    private int _turnPageSoundId;

    public Sound(Context context) {
        _context = context;
        _soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // Loading is asynchronous, so a play call made before it completes may produce no sound.
        _turnPageSoundId = _soundPool.load(_context, R.raw.sound_turn_page, 1);
    }

    public void playTurnPageSound() {
        // Plays at full volume on both channels, at priority 0, with no loop and at normal rate.
        // It must not run after destroy, which sets the pool to null.
        _soundPool.play(_turnPageSoundId, 1, 1, 0, 0, 1);
    }

    public void destroy() {
        _soundPool.release();
        _soundPool = null;
    }
}
