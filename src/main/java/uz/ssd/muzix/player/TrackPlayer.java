/*
 * Extends MediaPlayer so the last volume set can be read back, since setVolume records its
 * left-channel value.
 */
package uz.ssd.muzix.player;

import android.media.MediaPlayer;

public class TrackPlayer extends MediaPlayer {
    // Last left-channel volume passed to setVolume
    private float volume;

    public TrackPlayer() {
        super();

        this.volume = 1.0f;
    }

    public float getVolume() {
        return this.volume;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Only the left value is kept: setVolume(0.3f, 0.8f) makes getVolume return 0.3f.
        this.volume = leftVolume;

        super.setVolume(leftVolume, rightVolume);
    }
}
