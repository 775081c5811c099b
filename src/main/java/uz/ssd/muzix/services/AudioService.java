/*
 * Runs music playback as a bound, foreground Android service that plays a list of songs through
 * one TrackPlayer and mirrors its state in an ongoing notification. A client first sends the
 * "uz.muzix.start_service" action, which creates the player, handler, headset receiver and
 * media-button registration. It then binds through LocalBinder, sets a PlayerListener and calls
 * loadSource. Each track is loaded with prepareAsync, and onPrepared requests audio focus, starts
 * playback, updates the notification, starts the one-second progress loop and reports the play to
 * MuzixApi. Completion advances through playNext, errors either retry the same track or advance,
 * and stopPlayback tears everything down and stops the service.
 */
package uz.ssd.muzix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.muzix.DashBoardActivity;
import uz.ssd.muzix.R;
import uz.ssd.muzix.callback.PlayerListener;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Album2;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.player.TrackPlayer;
import uz.ssd.muzix.receiver.HeadSetReceiver;
import uz.ssd.muzix.receiver.RemoteControlReceiver;

/**
 * Acts as its own prepared, completion, error and audio-focus listener, so every player callback
 * and focus change lands in this object's methods.
 */
public class AudioService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener{

    /**
     * Registered for ACTION_HEADSET_PLUG in onStartCommand and unregistered in stopPlayback.
     */
    private HeadSetReceiver headsetReceiver;
    /**
     * Created by the start_service command. Every load path resets it, sets a data source and
     * calls prepareAsync, and stopPlayback releases it without clearing the field.
     */
    private TrackPlayer mediaPlayer;
    /**
     * Requests focus in onPrepared and abandons it in pause and playNext. It is set to null in
     * stopPlayback after the media-button receiver is unregistered.
     */
    private AudioManager audioManager;
    private NotificationManager notificationManager;
    /**
     * Null until the first successful loadSource builds it through startForegroundNotification,
     * after which later loads only reload the cover. stopPlayback clears it, so the next session
     * builds it again.
     */
    private Notification notification;
    /**
     * Only created on Jelly Bean and later, so every use checks it for null;
     * smallNotificationViews is used without such a check.
     */
    private RemoteViews bigNotificationViews;
    private RemoteViews smallNotificationViews;
    private LocalBinder binder;

    /**
     * Source context for the play report: the id and type of a playlist, album or Album2 source.
     * It is null for a single Song or when a put fails. onPrepared sends it with the first report
     * after a load and then clears it, so later tracks from the same source are reported with
     * null.
     */
    private JSONObject statsData;

    /**
     * Static, so the setting is shared by every instance and outlives a stopped service; when set,
     * playNext past the last track reloads the source from index 0.
     */
    public static boolean repeatEnabled = false;
    /**
     * Static like repeatEnabled. When set, playNext and playPrevious pick a random other index
     * unless forceSequential is passed, and they may move even at either end of the list.
     */
    private static boolean shuffleEnabled = false;

    private PlayerListener listener = null;

    /**
     * Null until loadSource finds a non-empty song list, and null again after stopPlayback; most
     * public methods check it before touching the player.
     */
    private ArrayList<Song> tracks = null;
    private int currentIndex = 0;
    private int sourceType = 0;//0-playlist,1-album,2-song,3-gift
    /**
     * False from every reset until onPrepared gets audio focus, so play refuses to start a track
     * that is still preparing.
     */
    private Boolean prepared = false;
    /**
     * Set by loadSource from the source; CoverLoadTask skips the download when it is empty.
     */
    private String coverUrl = "";
    /**
     * Created in onStartCommand on the thread that runs it, so progressUpdater also runs on that
     * thread.
     */
    private Handler handler;
    /**
     * Kept so playNext can reload the same source from index 0 when repeat is on.
     */
    private Parcelable currentSource;

    /**
     * Each button sends a broadcast with its own action string. All use request code 0, but the
     * differing actions make them distinct PendingIntents, so FLAG_UPDATE_CURRENT never merges two
     * buttons.
     */
    private static void setupNotificationButtons(RemoteViews view, Context context) {
        // Setup button click events

        Intent prevTrackIntent = new Intent("uz.ssd.muzix.notification.music.player.previous");
        Intent closeIntent = new Intent("uz.ssd.muzix.notification.music.player.close");

        Intent pauseIntent = new Intent("uz.ssd.muzix.notification.music.player.pause");
        Intent nextTrackIntent = new Intent("uz.ssd.muzix.notification.music.player.next");
        Intent playIntent = new Intent("uz.ssd.muzix.notification.music.player.play");

        view.setOnClickPendingIntent(R.id.prevTrackBtn, PendingIntent.getBroadcast(context, 0, prevTrackIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.closeBtn, PendingIntent.getBroadcast(context, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        view.setOnClickPendingIntent(R.id.pauseTrackBtn, PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.nextTrackBtn, PendingIntent.getBroadcast(context, 0, nextTrackIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.playTrackBtn, PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Player volume saved when focus is ducked or lost, and restored on AUDIOFOCUS_GAIN.
     */
    private float volume = 1f;

    /**
     * Calls updateProgress, which posts this runnable again, forming a one-second loop that only
     * stopPlayback removes.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Flips the shared flag and returns the new value, e.g. false becomes true and true is
     * returned.
     */
    public static boolean toggleRepeat() {
        repeatEnabled = !repeatEnabled;
        return repeatEnabled;
    }

    public static boolean toggleShuffle() {
        shuffleEnabled = !shuffleEnabled;
        return shuffleEnabled;
    }

    /**
     * Shows pause instead of play, hides prev at index 0 and next at the last index, writes the
     * current song and artist, then reposts under id 100, the id passed to startForeground. With a
     * single track, index 0 takes the first branch, so prev is hidden and next stays visible.
     */
    private void showPlayingState() {

        if(bigNotificationViews != null) {
            bigNotificationViews.setViewVisibility(R.id.playTrackBtn, View.GONE);
            bigNotificationViews.setViewVisibility(R.id.pauseTrackBtn, View.VISIBLE);
        }

        smallNotificationViews.setViewVisibility(R.id.playTrackBtn, View.GONE);
        smallNotificationViews.setViewVisibility(R.id.pauseTrackBtn, View.VISIBLE);

        // e.g. with 5 tracks, index 0 hides prev, index 4 hides next, and indices 1 to 3 show
        // both.
        if(currentIndex == 0) {
            if(bigNotificationViews != null)
                bigNotificationViews.setViewVisibility(R.id.prevTrackBtn, View.GONE);
            smallNotificationViews.setViewVisibility(R.id.prevTrackBtn, View.GONE);
            if(bigNotificationViews != null)
                bigNotificationViews.setViewVisibility(R.id.nextTrackBtn, View.VISIBLE);
            smallNotificationViews.setViewVisibility(R.id.nextTrackBtn, View.VISIBLE);
        }else if (currentIndex == tracks.size()-1){
            if(bigNotificationViews != null)
                bigNotificationViews.setViewVisibility(R.id.nextTrackBtn, View.GONE);
            smallNotificationViews.setViewVisibility(R.id.nextTrackBtn, View.GONE);
            if(bigNotificationViews != null)
                bigNotificationViews.setViewVisibility(R.id.prevTrackBtn, View.VISIBLE);
            smallNotificationViews.setViewVisibility(R.id.prevTrackBtn, View.VISIBLE);
        }else {
            if(bigNotificationViews != null) {
                bigNotificationViews.setViewVisibility(R.id.prevTrackBtn, View.VISIBLE);
                bigNotificationViews.setViewVisibility(R.id.nextTrackBtn, View.VISIBLE);
            }
            smallNotificationViews.setViewVisibility(R.id.prevTrackBtn, View.VISIBLE);
            smallNotificationViews.setViewVisibility(R.id.nextTrackBtn, View.VISIBLE);
        }

        if(bigNotificationViews != null) {
            bigNotificationViews.setTextViewText(R.id.songName, getCurrentTrack().getName());
            bigNotificationViews.setTextViewText(R.id.artistName, getCurrentTrack().getArtistName());
        }

        smallNotificationViews.setTextViewText(R.id.songName, getCurrentTrack().getName());
        smallNotificationViews.setTextViewText(R.id.artistName, getCurrentTrack().getArtistName());

        notificationManager.notify(100, notification);

    }

    /**
     * Reports the player position to the listener and schedules itself again one second later, so
     * once started the loop runs whether the track is playing or paused.
     */
    private void updateProgress() {
        if(listener != null) {
            listener.onPlaybackProgress(mediaPlayer.getCurrentPosition());
        }
        mediaPlayer.getCurrentPosition();
        handler.postDelayed(progressUpdater, 1000);
    }

    /**
     * Draws from 0 to size-1 until the result differs from currentIndex, e.g. with 3 tracks at
     * index 1 it draws again until it gets 0 or 2.
     */
    private int randomIndex() {
        // a single track has no other index to pick
        if (tracks.size() < 2) return currentIndex;
        int index = currentIndex;
        Random random = new Random();
        while (index == currentIndex){
            index = random.nextInt(tracks.size());
        }
        return Math.abs(index);
    }

    /**
     * Only swaps the play and pause buttons; prev/next visibility and the texts stay as
     * showPlayingState last set them.
     */
    private void showPausedState() {

        if(bigNotificationViews != null) {
            bigNotificationViews.setViewVisibility(R.id.playTrackBtn, View.VISIBLE);
            bigNotificationViews.setViewVisibility(R.id.pauseTrackBtn, View.GONE);
        }

        smallNotificationViews.setViewVisibility(R.id.playTrackBtn, View.VISIBLE);
        smallNotificationViews.setViewVisibility(R.id.pauseTrackBtn, View.GONE);

        notificationManager.notify(100, notification);
    }

    /**
     * Used by play when resuming. Unlike showPlayingState, it leaves the track texts and the
     * prev/next buttons unchanged.
     */
    private void showPlayingNotification() {

        if(bigNotificationViews != null) {
            bigNotificationViews.setViewVisibility(R.id.playTrackBtn, View.GONE);
            bigNotificationViews.setViewVisibility(R.id.pauseTrackBtn, View.VISIBLE);
        }

        smallNotificationViews.setViewVisibility(R.id.playTrackBtn, View.GONE);
        smallNotificationViews.setViewVisibility(R.id.pauseTrackBtn, View.VISIBLE);

        notificationManager.notify(100, notification);
    }

    /**
     * Starts a new CoverLoadTask, which reads coverUrl when its background step runs, not when it
     * is created.
     */
    private void loadCoverImage(){
        new CoverLoadTask().execute();
    }

    /**
     * Fetches the cover off the main thread and applies it to both layouts on the main thread. An
     * empty URL or any exception yields null, which falls back to the launcher icon.
     */
    private class CoverLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                if (!coverUrl.isEmpty()) {
                    return ImageLoader.getInstance().loadImageSync(coverUrl);
                } else
                    return null;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // playback may have been stopped while the cover loaded
            if (smallNotificationViews == null) return;
            if (bitmap != null) {
                smallNotificationViews.setImageViewBitmap(R.id.photo, bitmap);
                if(bigNotificationViews != null)
                    bigNotificationViews.setImageViewBitmap(R.id.photo, bitmap);
            } else {
                smallNotificationViews.setImageViewResource(R.id.photo, R.mipmap.ic_launcher);
                if(bigNotificationViews != null)
                    bigNotificationViews.setImageViewResource(R.id.photo, R.mipmap.ic_launcher);
            }
            notificationManager.notify(100, notification);
        }
    }

    /**
     * Does nothing when no tracks are loaded, the track is still preparing or the player is
     * already running. Focus is not requested here.
     */
    public void play() {
        if (tracks != null && tracks.size() > 0 && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (listener != null) listener.onPlaybackResumed(tracks.get(currentIndex));
            showPlayingNotification();
        }
    }

    /**
     * Passes position straight to the player, with no check of prepared state or range.
     */
    public void seekTo(int position){
        mediaPlayer.seekTo(position);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * The class is matched exactly with equals, so a subclass matches no branch. songs then stays
     * empty and the method ends through listener.onSourceEmpty. index must be a valid position in the
     * source's song list. A listener must be set before calling.
     */
    public void loadSource(Parcelable parcelable, int index){

        // A fresh object for each load, so the play report describes only this source.
        statsData = new JSONObject();

        ArrayList<Song> songs = new ArrayList<>();
        // Playlist, Album and Album2 all record id, type and cover URL; a Song records no stats
        // and uses its thumbnail as the cover.
        if(parcelable.getClass().equals(Playlist.class)){
            songs = (((Playlist)parcelable).getSongs());
            sourceType = 0;
            try {
                statsData.put("id", ((Playlist)parcelable).getId());
                statsData.put("type", "playlist");
                coverUrl = ((Playlist)parcelable).getCoverUrl();
            }catch (JSONException e){
                statsData = null;
            }
        }else if(parcelable.getClass().equals(Album.class)){
            songs = (((Album)parcelable).getSongs());
            sourceType = 1;
            try {
                statsData.put("id", ((Album) parcelable).getId());
                statsData.put("type", "album");
                coverUrl = ((Album) parcelable).getCoverUrl();
            }catch (JSONException e){
                statsData = null;
            }
        }else if(parcelable.getClass().equals(Song.class)){
            statsData = null;
            songs.add((Song)parcelable);
            sourceType = 2;
            coverUrl = ((Song) parcelable).getThumbUrl();
        }else if(parcelable.getClass().equals(Album2.class)){
            songs = (((Album2)parcelable).getSongs());
            sourceType = 3;
            try {
                statsData.put("id", ((Album2) parcelable).getId());
                statsData.put("type", "gift");
                coverUrl = ((Album2) parcelable).getCoverUrl();
            }catch (JSONException e){
                statsData = null;
            }
        }

        // A null or empty list leaves the previous tracks, index and player untouched and only
        // notifies the listener.
        if(songs != null && songs.size() > 0) {
            this.tracks = songs;
        }else{
            listener.onSourceEmpty();
            return;
        }

        // Stored before the player is reset, so getCurrentTrack already returns the new song while
        // it prepares and when the notification is built.
        this.currentIndex = index;
        this.currentSource = parcelable;

        try {
            // Cleared before the reset, so play cannot start the player before the next
            // onPrepared.
            prepared = false;

            listener.onTrackLoading(songs.get(index));

            // reset returns the player to the idle state, which setDataSource requires before it
            // accepts a new source.
            mediaPlayer.reset();
            Song s = tracks.get(currentIndex);
            // The URL comes from getLocalPath when it is non-empty, else from getStreamUrl. playNext,
            // playPrevious and playTrack pick it the same way and must stay in step with this.
            if(s.getLocalPath() != null && !s.getLocalPath().isEmpty()) {
                mediaPlayer.setDataSource(s.getLocalPath());
                Log.d("MUZIX", "PLAY URL " + s.getLocalPath());
            }else{
                mediaPlayer.setDataSource(s.getStreamUrl());
                Log.d("MUZIX", "PLAY URL " + s.getStreamUrl());
            }

            // Returns at once; playback starts later in onPrepared, not here.
            mediaPlayer.prepareAsync();

            // The first load builds the notification and calls startForeground, which also loads
            // the cover; later loads keep the notification and only refresh the cover, while the
            // texts are updated by showPlayingState.
            if(notification == null) {
                startForegroundNotification(getApplicationContext());
            } else {
                loadCoverImage();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases the player, stops the progress loop, tells the listener, clears the notification
     * and queue state, unregisters both receivers, then drops foreground status and stops the
     * service. It relies on start_service having run, because handler and headsetReceiver are
     * created there.
     */
    public void stopPlayback(){

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        // Without this, the one-second loop would keep querying the released player.
        handler.removeCallbacks(progressUpdater);

        if (listener != null) listener.onPlaybackStopped();

        notification = null;
        bigNotificationViews = null;
        smallNotificationViews = null;
        notificationManager = null;

        tracks = null;
        currentIndex = 0;
        currentSource = null;
        sourceType = 0;
        prepared = false;

        unregisterReceiver(headsetReceiver);

        if(audioManager != null) {
            audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));
            audioManager = null;
        }

        stopForeground(true);
        stopSelf();
    }

    /**
     * Needs a current track, since both layouts are filled from getCurrentTrack. Tapping the
     * notification opens DashBoardActivity with the extra action=audio.
     */
    public void startForegroundNotification(Context context){
        Intent notificationIntent = new Intent(context, DashBoardActivity.class);
        notificationIntent.putExtra("action", "audio");
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bigNotificationViews = new RemoteViews(getPackageName(), R.layout.layout_music_player_notification_big);
            bigNotificationViews.setTextViewText(R.id.songName, getCurrentTrack().getName());
            bigNotificationViews.setTextViewText(R.id.artistName, getCurrentTrack().getArtistName());
            setupNotificationButtons(bigNotificationViews, context);
        }

        smallNotificationViews = new RemoteViews(getPackageName(), R.layout.layout_music_player_notification_small);
        smallNotificationViews.setTextViewText(R.id.songName, getCurrentTrack().getName());
        smallNotificationViews.setTextViewText(R.id.artistName, getCurrentTrack().getArtistName());

        setupNotificationButtons(smallNotificationViews, context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(intent);
        builder.setContentTitle("\u0421\u043b\u0443\u0448\u0430\u044e \u043c\u0443\u0437\u044b\u043a\u0443 \u0441 Muzix");
        notification = builder.build();

        // The big layout becomes the expanded view, while contentView carries the small layout on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigNotificationViews != null) {
            notification.bigContentView = bigNotificationViews;
        }

        notification.contentView = smallNotificationViews;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Promotes the service to foreground under id 100, the same id that the later notify calls
        // update.
        startForeground(100, notification);

        new CoverLoadTask().execute();
    }

    public int getDuration(){
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition(){
        return mediaPlayer.getCurrentPosition();
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    public Parcelable getSource(){
        return currentSource;
    }

    /**
     * Requires a loaded source, since tracks is null before loadSource succeeds and after
     * stopPlayback.
     */
    public Song getCurrentTrack() {
        return tracks.get(currentIndex);
    }

    public Boolean getPrepared() {
        return prepared;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Returns the field itself, so changes made by the caller change the queue.
     */
    public ArrayList<Song> getTracks() {
        return tracks;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN: // resume playback, volume restore
                // play only acts on a prepared track that is not running; the saved volume is then
                // restored.
                play();
                mediaPlayer.setVolume(volume, volume);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // lower the volume, keep playing
                // Saves the current volume first, so AUDIOFOCUS_GAIN can restore it after ducking
                // to 0.2.
                volume = mediaPlayer.getVolume();
                mediaPlayer.setVolume(0.2f, 0.2f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // temporary loss of audio focus
            case AudioManager.AUDIOFOCUS_LOSS:
                volume = mediaPlayer.getVolume();
                // pause also abandons focus, so after this loss no AUDIOFOCUS_GAIN is expected for
                // this listener.
                pause();
                break;

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Creates one binder lazily and returns it to every client.
        if (binder == null)
            binder = new LocalBinder();

        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Passes notify true so the listener hears of the index change; forceSequential is false,
        // so shuffle applies.
        playNext(true, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MUZIX\u00a0SERVICE", "onDestroy");
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (listener != null) {
            listener.onPlaybackError();
        }
        // A stream URL containing .m4a is rewritten to .mp3 and the same track is retried, e.g.
        // a/b.m4a becomes a/b.mp3. The rewritten URL no longer contains .m4a, so a second error
        // moves on to the next track.
        if(getCurrentTrack().getStreamUrl().contains(".m4a")){
            getCurrentTrack().setStreamUrl(getCurrentTrack().getStreamUrl().replace(".m4a",".mp3"));
            playTrack(getCurrentTrack(), false);
        }else{
            playNext(true, false);
        }
        return true;
    }

    /**
     * Called when MediaPlayer is ready
     * */
    @Override
    public void onPrepared(MediaPlayer player) {

        if (listener != null) listener.onTrackPrepared();

        // Focus is requested for each prepared track. If it is refused, the track stays loaded but
        // unstarted and prepared stays false, so play will not start it either.
        int res = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if(res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            prepared = true;

            showPlayingState();

            player.start();

            if (listener != null) listener.onPlaybackStarted(tracks.get(currentIndex));

            // Starts the one-second progress loop that updateProgress keeps alive.
            handler.postDelayed(progressUpdater, 1000);

            if(statsData != null) {
                new MuzixApi().trackPlayed(getApplicationContext(), null, getCurrentTrack().getId(), statsData);
                statsData = null;
            }else{
                new MuzixApi().trackPlayed(getApplicationContext(), null, getCurrentTrack().getId(), null);
            }
        }else {
            prepared = false;
        }
    }

    /**
     * Dispatches on the intent action, and start_service must come first because it creates the
     * player, handler and receivers that every other path uses. A null intent, as when the system
     * restarts a sticky service, stops the service; otherwise START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction().equals("uz.muzix.start_service")) {

                audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

                mediaPlayer = new TrackPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);

                handler = new Handler();

                headsetReceiver = new HeadSetReceiver();
                registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

                audioManager.registerMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));

            } else if (intent.getAction().equals("uz.muzix.stop_service")) {

                stopPlayback();

            } else if (intent.getAction().equals("uz.muzix.play_track_action") ||
                    intent.getAction().equals("uz.muzix.next_track_action") ||
                    intent.getAction().equals("uz.muzix.prev_track_action") ||
                    intent.getAction().equals("uz.muzix.pause_track_action")) {

                if (intent.getAction().equals("uz.muzix.play_track_action")) {
                    play();
                }else if (intent.getAction().equals("uz.muzix.next_track_action")) {
                    playNext(true, false);
                }else if (intent.getAction().equals("uz.muzix.prev_track_action")) {
                    playPrevious(true, false);
                }else if (intent.getAction().equals("uz.muzix.pause_track_action")) {
                    pause();
                }

            } else if (intent.getAction().equals("uz.muzix.play_pause_service")) {

                togglePlayPause();

            }
        } else {

            stopSelf();
            return super.onStartCommand(intent, flags, startId);

        }

        return START_STICKY;
    }

    public boolean isPlaying() {
        // tracks is checked before the player is queried, so after stopPlayback, when tracks is
        // null and the player is released, the player is not touched.
        return mediaPlayer != null && tracks != null && mediaPlayer.isPlaying();
    }

    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    /**
     * Advances one index, or picks a random other index when shuffle is on and forceSequential is
     * false. At the last track without shuffle, it reloads the source from index 0 if repeat is
     * on, or else tells the listener there is no next track and gives up focus. notify only
     * controls onTrackIndexChanged; onTrackLoading is always sent.
     */
    public void playNext(boolean notify, boolean forceSequential) {
        if (tracks == null || tracks.size() <= 0) return;

        // e.g. with 4 tracks at index 3, sequential play falls through to the repeat or end
        // branch, while with shuffle on a random index from 0 to 2 is chosen.
        if (currentIndex < (tracks.size() - 1) || shuffleEnabled) {
            try {
                int nextIndex = currentIndex + 1;

                if(shuffleEnabled && !forceSequential) nextIndex = randomIndex();

                prepared = false;
                // Set before the source is loaded, so getCurrentTrack reports the new track while
                // it prepares.
                currentIndex = nextIndex;

                mediaPlayer.reset();
                Song s = tracks.get(currentIndex);
                if(s.getLocalPath() != null && !s.getLocalPath().isEmpty()) {
                    mediaPlayer.setDataSource(s.getLocalPath());
                    Log.d("MUZIX", "PLAY URL " + s.getLocalPath());
                }else{
                    mediaPlayer.setDataSource(s.getStreamUrl());
                    Log.d("MUZIX", "PLAY URL " + s.getStreamUrl());
                }

                mediaPlayer.prepareAsync();

                if (listener != null) {
                    listener.onTrackLoading(tracks.get(currentIndex));
                }

                if (listener != null && notify) {
                    listener.onTrackIndexChanged(currentIndex);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (repeatEnabled) {

            // Because the notification already exists, loadSource only reloads the cover here, and
            // it builds fresh stats for the source.
            loadSource(currentSource, 0);
            if (listener != null && notify) listener.onTrackIndexChanged(0);

        } else {

            listener.onNoNextTrack();
            // Playback has ended, so focus is handed back to other apps.
            audioManager.abandonAudioFocus(this);

        }
    }

    /**
     * Returns true only if the player was running and is now paused. Focus is abandoned here, so a
     * later AUDIOFOCUS_GAIN will not resume playback on its own.
     */
    public boolean pause(){
        if(tracks != null && tracks.size() > 0 && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) listener.onPlaybackPaused(tracks.get(currentIndex));
            audioManager.abandonAudioFocus(this);
            showPausedState();
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a loaded queue; otherwise pauses a running player or resumes a prepared
     * one through play.
     */
    public void togglePlayPause() {
        if(tracks != null && tracks.size() > 0) {

            if (mediaPlayer.isPlaying()) {

                pause();

            } else {

                play();

            }

        }
    }

    /**
     * Looks up the song's position in tracks by id, using index 0 when no id matches, but always
     * plays the passed song object itself. currentIndex is set only after prepareAsync returns, so
     * an IOException leaves it unchanged.
     */
    public void playTrack(Song song, boolean notify) {
        try {
            int index = 0;

            for(int i = 0; i < tracks.size(); i++){
                if(song.getId() == tracks.get(i).getId()){
                    index = i;
                    break;
                }
            }

            if (listener != null) {
                listener.onTrackLoading(tracks.get(index));
            }

            if (listener != null && notify) {
                listener.onTrackIndexChanged(index);
            }

            prepared = false;

            mediaPlayer.reset();
            if(song.getLocalPath() != null && !song.getLocalPath().isEmpty()) {
                mediaPlayer.setDataSource(song.getLocalPath());
                Log.d("MUZIX", "PLAY URL " + song.getLocalPath());
            }else{
                mediaPlayer.setDataSource(song.getStreamUrl());
                Log.d("MUZIX", "PLAY URL " + song.getStreamUrl());
            }
            mediaPlayer.prepareAsync();
            currentIndex = index;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors playNext by stepping back one index, or picking a random other index with shuffle.
     * At index 0 without shuffle it does nothing, and it has no repeat handling. currentIndex is
     * set only after prepareAsync returns.
     */
    public void playPrevious(boolean notify, boolean forceSequential) {
        if(tracks != null && tracks.size() > 0) {

            if (currentIndex > 0 || shuffleEnabled) {
                try {
                    int prevIndex = currentIndex - 1;

                    if(shuffleEnabled && !forceSequential) prevIndex = randomIndex();

                    prepared = false;
                    mediaPlayer.reset();
                    Song s = tracks.get(prevIndex);
                    if(s.getLocalPath() != null && !s.getLocalPath().isEmpty()) {
                        mediaPlayer.setDataSource(s.getLocalPath());
                        Log.d("MUZIX", "PLAY URL " + s.getLocalPath());
                    }else{
                        mediaPlayer.setDataSource(s.getStreamUrl());
                        Log.d("MUZIX", "PLAY URL " + s.getStreamUrl());
                    }
                    mediaPlayer.prepareAsync();

                    currentIndex = prevIndex;

                    if (listener != null) {
                        listener.onTrackLoading(tracks.get(prevIndex));
                    }

                    if (listener != null && notify) {
                        listener.onTrackIndexChanged(currentIndex);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returned from onBind, so clients in the same process can call getService and use this
     * service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

}
