package uz.ssd.muzix.callback;

/**
 * Receives playback progress, volume and position as plain ints.
 */
public interface ProgressListener {
    void onProgressChanged2(int duration, int progress, int quality);
    void onVolumeChanged(int volume);
    void onPositionChanged(int position);


}
