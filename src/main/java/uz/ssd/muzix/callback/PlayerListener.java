/*
 * Callbacks from the playback source: state changes that carry the affected Song, plus track
 * index, progress position, loading, preparation, error and end-of-queue signals.
 */
package uz.ssd.muzix.callback;

import uz.ssd.muzix.model.Song;

/**
 * Playback events reported by AudioService, mostly about a given Song.
 */
public interface PlayerListener {
    void onPlaybackPaused(Song song);
    void onTrackIndexChanged(int index);

    void onPlaybackResumed(Song song);
    void onSourceEmpty();
    void onPlaybackStopped();
    void onNoNextTrack();
    void onTrackPrepared();
    void onPlaybackError();
    void onPlaybackProgress(int position);
    void onTrackLoading(Song song);
    void onPlaybackStarted(Song song);
}
