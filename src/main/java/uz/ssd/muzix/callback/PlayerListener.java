package uz.ssd.muzix.callback;

import uz.ssd.muzix.model.Song;

/**
 * Told by AudioService what playback does: tracks loading, starting, pausing and ending, the
 * position, errors, and the player stopping.
 */
public interface PlayerListener {
    void onPaused(Song song);
    void onTrackChanged(int index);

    void onResumed(Song song);
    void onNoTracks();
    void onPlaybackStopped();
    void onPlaybackCompleted();
    void onTrackPrepared();
    void onPlaybackError();
    void onProgress(int position);
    void onTrackLoading(Song song);
    void onTrackStarted(Song song);
}
