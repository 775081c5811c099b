package uz.ssd.muzix.callback;

import uz.ssd.muzix.model.Song;

/**
 * Playback controls and queue edits, mostly acting on a given Song.
 */
public interface PlayerListener {
    void onSongSelected(Song song);
    void seekTo(int position);

    void playSong(Song song);
    void onPrevious();
    void onPlay();
    void onNext();
    void onStop2();
    void toggleShuffle();
    void setRepeatMode(int repeatMode);
    void addToQueue(Song song);
    void removeFromQueue(Song song);
}
