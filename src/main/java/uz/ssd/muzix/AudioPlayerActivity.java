/*
 * Full-screen player that shows one cover page per track in a swipeable pager, a seek bar with
 * elapsed and total time, a slide-in track list, and like, add, gift and share actions for both
 * the whole source and the current track. onCreate takes the source from the launching intent or,
 * when none is passed, from the inherited audioService. It then either builds the pager right away
 * or first fetches the track list, whose reply arrives in onResponse. After that the service
 * drives the screen through the onTrack and onPlayback callbacks, while swipes in onPageSelected
 * and taps in onClick and onInteraction drive the service. currentPosition, the pager's current
 * item and programmaticPageChange are kept in step so that a page change made by the service is
 * not read back as a swipe, and the visibility of controlsContainer doubles as the paused state.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.SimpleFragmentAdapter;
import adapter.SongAdapter;
import uz.ssd.muzix.fragments.TrackCoverFragment;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Album2;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.services.AudioService;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.BitmapBlur;
import uz.ssd.muzix.util.MuzixUtils;
import uz.ssd.muzix.util.TutorialOverlay;

/**
 * Serves as its own pager page listener, registered in setupTrackPager, and overrides click and
 * interaction handlers that also exist in BaseMusicActivity, passing unmatched cases up to it.
 */
public class AudioPlayerActivity extends BaseMusicActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private SeekBar seekBar;
    private ImageButton songListBtn;
    private ImageButton closeSongsListBtn;

    private RelativeLayout controlsContainer;
    private RelativeLayout songsContainer;

    private TextView currentTimeText;
    private TextView totalTimeText;

    private ImageButton likeBtn;
    private ImageButton addBtn;
    private ImageButton giftBtn;
    private ImageButton shareBtn;
    private ImageButton hideBtn;
    private ImageButton likeSongBtn;
    private ImageButton addSongBtn;
    private ImageButton giftSongBtn;
    private ImageButton shareSongBtn;
    private ImageButton repeatBtn;
    private ImageButton shuffleBtn;

    private ImageView blurCover;

    private RecyclerView songList;

    private TutorialOverlay showcase;

    /**
     * What is being played: a Playlist, Album, Song or Album2, taken from the intent extra
     * music_source or, when that is absent, from the service.
     */
    private Parcelable musicSource;
    /**
     * False when the intent carried no source; the screen then mirrors what the service is already
     * playing instead of loading anything.
     */
    private Boolean sourceProvided = true;
    /**
     * Set in onCreate to playlist, album, song or gift from the exact class of musicSource, and
     * empty for any other class; it is also the analytics category and the bookmark type.
     */
    private String sourceType = "";
    /**
     * Track index to start from, read from the intent extra startIndex, 0 if absent.
     */
    private int startIndex = 0;
    /**
     * Like state of the whole source, set only in onCreate and flipped in onClick.
     */
    private boolean liked = false;
    private String coverUrl = "";

    /**
     * Pager index of the track treated as current; it picks which TrackCoverFragment receives
     * playing and paused updates and is compared against new pages in onPageSelected.
     */
    private int currentPosition = 0;
    /**
     * Makes onResume fetch and blur the cover once per activity instance; it is set as soon as the
     * request is made, so a failed load is not retried.
     */
    private Boolean imageLoaded = false;
    /**
     * Set only by onTrackIndexChanged when the pager really moves, so the next page selection is not treated as a swipe.
     */
    private Boolean programmaticPageChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Bar colours can only be set on API 21 and later; older devices keep their default
        // colours.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));
        }
        // Low profile dims the system bars rather than hiding them.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        setContentView(R.layout.activity_audio_player);
        System.gc();

        startIndex = getIntent().getIntExtra("startIndex", 0);
        musicSource = getIntent().getParcelableExtra("music_source");
        String label = "-";
        // Without an extra, the activity reopens the current session, so the source and, further
        // down, the track list, index and timing all come from the service.
        if(musicSource == null){
            sourceProvided = false;
            musicSource =  audioService.getSource();
        }
        // These are exact class checks: a subclass of these types matches no branch, leaving
        // sourceType empty, liked false and coverUrl empty.
        if(musicSource.getClass().equals(Playlist.class)){
            sourceType = "playlist";
            // coverUrl is set in every branch. It feeds the blurred background and
            // every cover page.
            coverUrl = ((Playlist) musicSource).getCoverUrl();
            liked = ((Playlist) musicSource).isLiked();
            label = ((Playlist) musicSource).getName();
        }else if(musicSource.getClass().equals(Album.class)){
            sourceType = "album";
            coverUrl = ((Album) musicSource).getCoverUrl();
            liked = ((Album) musicSource).isLiked();
            label = ((Album) musicSource).getTitle();
        }else if(musicSource.getClass().equals(Song.class)){
            sourceType = "song";
            coverUrl = ((Song) musicSource).getThumbUrl();
            liked = ((Song) musicSource).isFavorite();
            label = ((Song) musicSource).getStreamUrl();
        }else if(musicSource.getClass().equals(Album2.class)){
            sourceType = "gift";
            coverUrl = ((Album2) musicSource).getCoverUrl();
            label = "ITEM ID: "+((Album2) musicSource).getId();
        }

        // One analytics PLAY event per opening, for example category PLAYLIST labelled with the
        // playlist name; a gift item is labelled with its id, a song with its stream URL.
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory(sourceType.toUpperCase());
        event.setLabel(label);
        event.setAction("PLAY");
        tracker.send(event.build());

        songsContainer = this.findViewById(R.id.songsContainer);
        songsContainer.setOnClickListener(this);
        blurCover = this.findViewById(R.id.blurCover);
        viewPager = this.findViewById(R.id.viewPager);
        seekBar = this.findViewById(R.id.seekBar);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the service. Progress set from code, as in onPlaybackProgress,
                // arrives with this flag false, so it does not seek back to where playback already
                // is. Values are milliseconds, since the maximum comes from getDuration.
                if(fromUser==true){
                    audioService.seekTo(progress);
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        songListBtn = this.findViewById(R.id.songListBtn);
        songListBtn.setOnClickListener(this);

        // Hidden at start, matching the playing state; the resumed-session branch below shows it
        // when the service is not playing.
        controlsContainer = this.findViewById(R.id.controlsContainer);
        controlsContainer.setVisibility(View.GONE);
        currentTimeText = this.findViewById(R.id.currentTimeText);
        totalTimeText = this.findViewById(R.id.totalTimeText);

        likeBtn = this.findViewById(R.id.likeBtn);
        likeBtn.setOnClickListener(this);
        // Gift items get no source-level like, gift or share button, here and in the two checks
        // below.
        if(sourceType.equals("gift")) likeBtn.setVisibility(View.GONE);
        if(!liked) likeBtn.setImageResource(R.drawable.like_btn);
        else likeBtn.setImageResource(R.drawable.like_selected_btn);

        addBtn= this.findViewById(R.id.addBtn);
        addBtn.setOnClickListener(this);

        giftBtn = this.findViewById(R.id.giftBtn);
        giftBtn.setOnClickListener(this);
        if(sourceType.equals("gift")) giftBtn.setVisibility(View.GONE);

        shareBtn = this.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);
        if(sourceType.equals("gift")) shareBtn.setVisibility(View.GONE);

        likeSongBtn = this.findViewById(R.id.likeSongBtn);
        likeSongBtn.setOnClickListener(this);

        addSongBtn = this.findViewById(R.id.addSongBtn);
        addSongBtn.setOnClickListener(this);

        giftSongBtn = this.findViewById(R.id.giftSongBtn);
        giftSongBtn.setOnClickListener(this);

        shareSongBtn = this.findViewById(R.id.shareSongBtn);
        shareSongBtn.setOnClickListener(this);

        repeatBtn = this.findViewById(R.id.repeatBtn);
        // Repeat and shuffle icons are seeded from the service so they match state left by an
        // earlier screen.
        if (audioService.isRepeatEnabled()) {
            repeatBtn.setImageResource(R.drawable.icon_repeat_media);
        } else {
            repeatBtn.setImageResource(R.drawable.icon_repeat_media_disabled);
        }
        repeatBtn.setOnClickListener(this);

        shuffleBtn = this.findViewById(R.id.shuffleBtn);
        if (audioService.isShuffleEnabled()) {
            shuffleBtn.setImageResource(R.drawable.icon_shuffle_media);
        } else {
            shuffleBtn.setImageResource(R.drawable.icon_shuffle_media_disabled);
        }
        shuffleBtn.setOnClickListener(this);

        hideBtn = this.findViewById(R.id.hideBtn);
        hideBtn.setOnClickListener(this);

        closeSongsListBtn = this.findViewById(R.id.closeSongsListBtn);
        closeSongsListBtn.setOnClickListener(this);

        loadingView = this.findViewById(R.id.animWaiter);
        // The loading view stays up until a branch below hides it or, for sources that return
        // early, until onPlaybackStarted hides it.
        loadingView.setVisibility(View.VISIBLE);
        songList = this.findViewById(R.id.songList);
        songList.setHasFixedSize(true);
        songList.setLayoutManager(new LinearLayoutManager(this));

        // The tutorial covers the four song buttons and the list button in that order; while it is
        // active, clicks on those views advance it instead of acting, as handled in onClick.
        showcase = new TutorialOverlay();
        showcase.start(this, new View[] { likeSongBtn, addSongBtn, giftSongBtn, shareSongBtn, songListBtn },
                new String[] {"","","","",""},
                new String[] {"Лайкни песню", "Добавь песню", "Подари песню", "Поделись песней", "Список песен"},
                "playerShowcase");

        // currentPosition is reset to 0 here, and setupTrackPager then overwrites it with the
        // start item.
        if (this.sourceProvided) {
            currentPosition = 0;
            switch (this.sourceType) {
                case "playlist":
                    ArrayList<Song> playlistSongs = ((Playlist)musicSource).getSongs();
                    if(playlistSongs == null || playlistSongs.size() == 0){
                        // A playlist that arrives without songs is fetched, and the reply comes
                        // back through onResponse as action 16.
                        new MuzixApi().loadPlaylist(this, this, ((Playlist)musicSource).getId());
                        return;
                    }
                    // Like, add, gift and share buttons are shown only when there is a network
                    // connection.
                    if(!MuzixUtils.checkNetwork(this)){
                        hideLikeButtons();
                    }else{
                        showLikeButtons();
                    }
                    setupTrackPager(playlistSongs.size(),playlistSongs, startIndex);
                    songList.setAdapter(new SongAdapter(playlistSongs, this, SongAdapter.MODE_NONE));
                    ((Playlist)musicSource).setSongs(playlistSongs);
                    // The pager is built before the service receives the source; the playback
                    // callbacks look up cover pages through the pager's adapter.
                    audioService.loadSource(musicSource, startIndex);
                    return;
                case "album":
                    // Albums are always fetched, even if tracks came with the intent; the reply
                    // comes back through onResponse as action 17.
                    new MuzixApi().loadAlbum(this, this, ((Album)musicSource).getId());
                    return;
                case "song":
                    // A single song becomes a one-page pager at item 0 and falls through to the
                    // shared hide of the loading view below.
                    ArrayList<Song> songs = new ArrayList<>();
                    songs.add((Song)musicSource);
                    setupTrackPager(1, songs, currentPosition);
                    audioService.loadSource(musicSource, startIndex);
                    this.songList.setAdapter(new SongAdapter(songs, this, SongAdapter.MODE_NONE));
                    break;
                case "gift":
                    // Gift items skip the network check, so apart from the three buttons hidden
                    // above, the buttons keep their layout visibility.
                    Album2 item = ((Album2)musicSource);
                    setupTrackPager(item.getSongs().size(), item.getSongs(), startIndex);
                    currentPosition = startIndex;
                    this.songList.setAdapter(new SongAdapter(item.getSongs(), this, SongAdapter.MODE_NONE));
                    loadingView.setVisibility(View.GONE);
                    audioService.loadSource(musicSource, startIndex);
                    return;
                // Any other sourceType returns with the loading view still visible and no pager
                // adapter set.
                default:
                    return;
            }
        } else {
            // Resumed session: the pager and list are rebuilt from the service's tracks and
            // current index, and the seek bar and total time are restored without reloading
            // anything.
            ArrayList<Song> songs =  audioService.getTracks();
            if(!MuzixUtils.checkNetwork(this)){
                hideLikeButtons();
            }else{
                showLikeButtons();
            }
            setupTrackPager(songs.size(),songs, audioService.getCurrentIndex());
            currentPosition =  audioService.getCurrentIndex();
            // A paused service shows the controls and the paused cover state; the cast holds
            // because setupTrackPager only adds TrackCoverFragment pages.
            if(!audioService.isPlaying()){
                controlsContainer.setVisibility(View.VISIBLE);
                ((TrackCoverFragment)((SimpleFragmentAdapter) viewPager.getAdapter()).getFragment(currentPosition)).onTrackPaused();
            }
            viewPager.setCurrentItem(audioService.getCurrentIndex());
            int totalTime = audioService.getDuration();
            // The maximum is set before the progress because SeekBar clamps progress to its
            // maximum.
            seekBar.setMax(totalTime);
            seekBar.setProgress(audioService.getCurrentPosition());
            // Milliseconds are shown as mm:ss. For example, 200000 ms gives 3 whole minutes and
            // 200 − 180 = 20 seconds, so 03:20; minutes are not wrapped into hours, so 6000000 ms
            // shows as 100:00.
            String timeString = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(totalTime),
                    TimeUnit.MILLISECONDS.toSeconds(totalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTime))
            );
            totalTimeText.setText(timeString);
            this.songList.setAdapter(new SongAdapter(songs, this, SongAdapter.MODE_NONE));
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        blurCover.destroyDrawingCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!imageLoaded){
            ImageLoader.getInstance().displayImage(coverUrl, blurCover, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The loader first shows the sharp image in blurCover; BlurCoverTask then
                    // blurs it off the UI thread and replaces it.
                    new BlurCoverTask().execute(bitmap);
                }
                @Override
                public void onLoadingCancelled(String s, View view) {}
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {}
                @Override
                public void onLoadingStarted(String imageUri, View view) {}
            });
            imageLoaded= true;
        }
        // Called on every resume; which steps, if any, appear is decided inside TutorialOverlay.
        showcase.showOnce(Gravity.TOP, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Builds a fresh adapter holding cover pages for the first count songs, each given the source
     * cover plus the track's thumb, artist and name, then jumps to startItem; count must not
     * exceed songs.size(). The listener is attached after setCurrentItem, so on the first call
     * that jump does not reach onPageSelected, and currentPosition is set directly instead.
     */
    private void setupTrackPager(int count, ArrayList<Song> songs, int startItem){
        SimpleFragmentAdapter sfa = new SimpleFragmentAdapter(getSupportFragmentManager());
        for(int i = 0; i < count; i++) {
            sfa.addFragment(TrackCoverFragment.newInstance(coverUrl, songs.get(i).getThumbUrl(), songs.get(i).getArtistName(),  songs.get(i).getName()));
        }
        viewPager.setAdapter(sfa);
        viewPager.setCurrentItem(startItem);
        currentPosition = startItem;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Both slide helpers act only on a change of visibility, so repeated taps do not restart the
     * animation.
     */
    private void hideSongsList(){
        if(songsContainer.getVisibility() == View.VISIBLE){
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
            songsContainer.setVisibility(View.GONE);
            songsContainer.setAnimation(slideDown);
        }
    }
    private void showSongsList(){
        if(songsContainer.getVisibility() == View.GONE){
            songsContainer.setVisibility(View.VISIBLE);
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
            songsContainer.setAnimation(slideDown);
        }
    }

    /**
     * The null checks let this run before the buttons are looked up; onCreate calls it or
     * showLikeButtons according to the network check.
     */
    private void hideLikeButtons() {
        if(this.likeBtn != null) this.likeBtn.setVisibility(View.GONE);
        if(this.addBtn != null) this.addBtn.setVisibility(View.GONE);
        if(this.giftBtn != null) this.giftBtn.setVisibility(View.GONE);
        if(this.shareBtn != null) this.shareBtn.setVisibility(View.GONE);
        if(this.likeSongBtn != null) this.likeSongBtn.setVisibility(View.GONE);
        if(this.addSongBtn != null) this.addSongBtn.setVisibility(View.GONE);
        if(this.giftSongBtn != null) this.giftSongBtn.setVisibility(View.GONE);
        if(this.shareSongBtn != null) this.shareSongBtn.setVisibility(View.GONE);
    }

    private void showLikeButtons() {
        if(this.likeBtn != null) this.likeBtn.setVisibility(View.VISIBLE);
        if(this.addBtn != null) this.addBtn.setVisibility(View.VISIBLE);
        if(this.giftBtn != null) this.giftBtn.setVisibility(View.VISIBLE);
        if(this.shareBtn != null) this.shareBtn.setVisibility(View.VISIBLE);
        if(this.likeSongBtn != null) this.likeSongBtn.setVisibility(View.VISIBLE);
        if(this.addSongBtn != null) this.addSongBtn.setVisibility(View.VISIBLE);
        if(this.giftSongBtn != null) this.giftSongBtn.setVisibility(View.VISIBLE);
        if(this.shareSongBtn != null) this.shareSongBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Intent intent) {
        super.onResponse(intent);
        int action = intent.getIntExtra("action", -1);
        try{
            if(action == 16){
                ArrayList<Song> playlistSongs = (ArrayList<Song>) MuzixUtils.buildTracks("empty", -1, new JSONObject(intent.getStringExtra("response_data")).getJSONObject("data").getJSONArray("tracks"), this).get("tracks");
                setupTrackPager(playlistSongs.size(),playlistSongs, startIndex);
                songList.setAdapter(new SongAdapter(playlistSongs, this, SongAdapter.MODE_NONE));
                ((Playlist)musicSource).setSongs(playlistSongs);
                audioService.loadSource(musicSource, startIndex);
            }else if(action == 17){
                ArrayList<Song> albumSongs = (ArrayList<Song>) MuzixUtils.buildTracks("empty", -1, new JSONObject(intent.getStringExtra("response_data")).getJSONObject("data").getJSONArray("tracks"), this).get("tracks");
                setupTrackPager(albumSongs.size(),albumSongs, startIndex);
                songList.setAdapter(new SongAdapter(albumSongs, this, SongAdapter.MODE_NONE));
                ((Album)musicSource).setSongs(albumSongs);
                audioService.loadSource(musicSource, startIndex);
            }
        }catch(JSONException jp){
            // A JSON error ends handling without a message, so the loading view stays up and no
            // pager is built.
            return;
        }
    }

    /**
     * Blurs the loaded cover on a background thread and puts the result into blurCover on the UI
     * thread.
     */
    private class BlurCoverTask extends AsyncTask<Bitmap, Void, Bitmap> {

        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap originalImage = null;
            try{
                originalImage =  params[0];
                // With an empty coverUrl, or if blurring throws, the original bitmap is returned
                // unblurred. A null bitmap comes back as null and is skipped in onPostExecute.
                if(!coverUrl.isEmpty()){
                    // The blur works on a mutable copy, not on the bitmap the image loader passed
                    // in.
                    Bitmap copiedBitmap = originalImage.copy(originalImage.getConfig(), true);
                    return BitmapBlur.blur(copiedBitmap,5,true);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return originalImage;
        }

        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap != null) blurCover.setImageBitmap(bitmap);
            System.gc();
        }
    }

    @Override
    public void onTrackLoading(Song song) {
        // Shows the loading view and rewinds the seek bar to 0 while the next track prepares;
        // onPlaybackStarted hides the loading view again.
        loadingView.setVisibility(View.VISIBLE);
        seekBar.setProgress(0);
        super.onTrackLoading(song);
    }

    /**
     * Marks the current page playing and hides the controls. The seek bar maximum is then
     * refreshed from the service duration, so progress stays in milliseconds.
     */
    @Override
    public void onPlaybackStarted(Song song) {
        ((TrackCoverFragment)((SimpleFragmentAdapter) viewPager.getAdapter()).getFragment(currentPosition)).onTrackPlaying();
        controlsContainer.setVisibility(View.GONE);
        seekBar.setMax(audioService.getDuration());
        loadingView.setVisibility(View.GONE);
        super.onPlaybackStarted(song);
    }

    /**
     * Resume and pause only switch the cover state and controlsContainer; the seek bar maximum
     * stays as onPlaybackStarted set it.
     */
    @Override
    public void onPlaybackResumed(Song song) {
        ((TrackCoverFragment)((SimpleFragmentAdapter) viewPager.getAdapter()).getFragment(currentPosition)).onTrackPlaying();
        controlsContainer.setVisibility(View.GONE);
        super.onPlaybackResumed(song);
    }

    /**
     * Showing the controls marks the paused state that onInteraction reads when the cover is
     * tapped.
     */
    @Override
    public void onPlaybackPaused(Song song) {
        ((TrackCoverFragment)((SimpleFragmentAdapter) viewPager.getAdapter()).getFragment(currentPosition)).onTrackPaused();
        controlsContainer.setVisibility(View.VISIBLE);
        super.onPlaybackPaused(song);
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
    }

    @Override
    public void onPlaybackProgress(int position) {
        // For example, position 65000 gives 1 minute and 65 − 60 = 5 seconds, shown as 01:05.
        String timeString = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(position),
                TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position))
        );
        currentTimeText.setText(timeString);
        seekBar.setProgress(position);
        super.onPlaybackProgress(position);
    }

    @Override
    public void onTrackIndexChanged(int position) {
        // Set before moving the pager so the page selection that follows in onPageSelected only records the
        // position instead of asking the service for another track. Staying on the same page selects nothing.
        programmaticPageChange = position != viewPager.getCurrentItem();
        viewPager.setCurrentItem(position,true);
    }

    @Override
    public void onTrackPrepared() {
        // The total time is shown once the service reports the track prepared, in the same mm:ss
        // format as onCreate.
        int totalTime = audioService.getDuration();
        String timeString = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(totalTime),
                TimeUnit.MILLISECONDS.toSeconds(totalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTime))
        );
        totalTimeText.setText(timeString);
        super.onTrackPrepared();
    }

    @Override
    public void onSourceEmpty() {
        // finish only schedules the close, so the toast still shows after it.
        finish();
        Toast.makeText(this, "Отсутствуют композиции", Toast.LENGTH_SHORT).show();
        super.onSourceEmpty();
    }

    @Override
    public void onPlaybackStopped() {
        // Stopping playback closes the player screen.
        super.onPlaybackStopped();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.songListBtn) {
            // While the tutorial is active, the buttons it points at only advance it, each passing
            // the gravity for the next step.
            if (!showcase.isActive()) {
                showSongsList();
            }else {
                showcase.showNext(Gravity.BOTTOM, Gravity.LEFT);
            }
        } else if (view.getId() == R.id.hideBtn) {
            finish();
        } else if(view.getId() == R.id.songsContainer || view.getId() == R.id.closeSongsListBtn){
            hideSongsList();
        } else if(view.getId() == R.id.likeBtn){
            // The icon flips at once, and the same addBookmark request is sent for both liking and
            // unliking.
            if(!liked){
                liked = true;
                likeBtn.setImageResource(R.drawable.like_selected_btn);
            }else{
                liked = false;
                likeBtn.setImageResource(R.drawable.like_btn);
            }
            // The service's source type number decides which class musicSource is cast to: 0 for
            // Playlist, 1 for Album, 2 for Song. Any other value sends nothing, after the icon has
            // already flipped.
            if(audioService.getSourceType() == 0){
                new MuzixApi().addBookmark(this, this, sourceType, ((Playlist)musicSource).getId());
            }else if(audioService.getSourceType() == 1){
                new MuzixApi().addBookmark(this, this, sourceType, ((Album)musicSource).getId());
            }else if(audioService.getSourceType() == 2){
                // Songs are bookmarked under the type track rather than song.
                new MuzixApi().addBookmark(this,this,  sourceType.replaceAll("song","track"), ((Song)musicSource).getId());
            }else{
                return;
            }
        } else if(view.getId() == R.id.addBtn){
            // Category nomatter matches no branch of onInteraction here, so the add request goes
            // to the base class with the whole source.
            onInteraction("nomatter", "add", musicSource);
        } else if(view.getId() == R.id.giftBtn){
            Intent intent = new Intent(this, CreateGiftActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The whole source is passed as the gift item, whereas giftSongBtn passes only the
            // current track.
            intent.putExtra("gift_item", musicSource);
            startActivity(intent);
        } else if(view.getId() == R.id.shareBtn){
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);

            // The message names the current user and appends a link for a playlist, album or track
            // by the same source type numbers as the like branch; other types send only the
            // greeting.
            String textToSend = "Привет, пользователь "+AppState.user.getUserName()+" отправил тебе ";
            if(audioService.getSourceType() == 0){
                textToSend = textToSend + "плейлист c Muzix. Пройди по ссылке http://player.example/playlist/" + ((Playlist)musicSource).getId() + " чтобы послушать его!";
            }else if(audioService.getSourceType() == 1){
                textToSend = textToSend + "альбом. http://player.example/album/" + ((Album)musicSource).getId() + " чтобы послушать его!";
            }else if(audioService.getSourceType() == 2){
                textToSend = textToSend + "песню. http://player.example/track/" + ((Song)musicSource).getId() + "  чтобы послушать её!";
            }
            share.putExtra(Intent.EXTRA_TEXT, textToSend);
            share.setType("text/plain");
            Intent chooser = Intent.createChooser(share, "Поделиться");
            startActivity(chooser);
        } else if(view.getId() == R.id.likeSongBtn){
            if (!showcase.isActive()) {
                boolean like = false;
                // The favourite state is read from and flipped on the service's current Song
                // object, so it follows the track rather than this screen.
                if(!audioService.getCurrentTrack().isFavorite()){
                    like = true;
                    likeSongBtn.setImageResource(R.drawable.like_song_btn_selected);
                }else{
                    likeSongBtn.setImageResource(R.drawable.like_song_btn);
                }
                audioService.getCurrentTrack().setFavorite(like);
                new MuzixApi().addBookmark(this, this, "track", audioService.getCurrentTrack().getId());
            }else {
                showcase.showNext(Gravity.TOP, Gravity.RIGHT);
            }
        } else if(view.getId() == R.id.addSongBtn){
            if (!showcase.isActive()) {
                onInteraction("nomatter", "add", audioService.getCurrentTrack());
            } else {
                showcase.showNext(Gravity.TOP, Gravity.RIGHT);
            }
        }  else if(view.getId() == R.id.giftSongBtn){
            if (!showcase.isActive()) {
                Intent intent2 = new Intent(this, CreateGiftActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("gift_item", audioService.getCurrentTrack());
                startActivity(intent2);
            } else {
                showcase.showNext(Gravity.TOP, Gravity.CENTER_HORIZONTAL);
            }
        } else if(view.getId() == R.id.shareSongBtn){
            if (!showcase.isActive()) {
                Intent share2 = new Intent();
                share2.setAction(Intent.ACTION_SEND);
                share2.putExtra(Intent.EXTRA_TEXT, "Привет, пользователь "+ AppState.user.getUserName()+" отправил тебе песню. http://player.example/track/" + audioService.getCurrentTrack().getId() + "  чтобы послушать её!");
                share2.setType("text/plain");
                Intent chooser2 = Intent.createChooser(share2, "Поделиться");
                startActivity(chooser2);
            } else {
                showcase.showNext(Gravity.BOTTOM, Gravity.LEFT);
            }
        } else if(view.getId() == R.id.repeatBtn){
            // The toggles are static on AudioService and return the new state, which picks the
            // icon.
            if (AudioService.toggleRepeat()) {
                repeatBtn.setImageResource(R.drawable.icon_repeat_media);
            } else {
                repeatBtn.setImageResource(R.drawable.icon_repeat_media_disabled);
            }
        } else if(view.getId() == R.id.shuffleBtn){
            if (AudioService.toggleShuffle()) {
                shuffleBtn.setImageResource(R.drawable.icon_shuffle_media);
            } else {
                shuffleBtn.setImageResource(R.drawable.icon_shuffle_media_disabled);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onInteraction(String category, String action, Parcelable object) {
        if(category.equals("song") && action.equals("tapped")){
            audioService.playTrack((Song)object, true);
            hideSongsList();
        }else if(category.equals("player") && action.equals("tapped")){
            if(audioService.getPrepared()){
                // A hidden controlsContainer means playing, so a tap pauses and shows the
                // controls; a visible one means paused, so a tap plays and hides them. The cover
                // state is set here without waiting for the service callbacks.
                if(controlsContainer.getVisibility() == View.GONE){
                    audioService.pause();
                    ((TrackCoverFragment)((SimpleFragmentAdapter) viewPager.getAdapter()).getFragment(currentPosition)).onTrackPaused();
                    controlsContainer.setVisibility(View.VISIBLE);
                }else{
                    audioService.play();
                    ((TrackCoverFragment)((SimpleFragmentAdapter) viewPager.getAdapter()).getFragment(currentPosition)).onTrackPlaying();
                    controlsContainer.setVisibility(View.GONE);
                }
            }
        }else if(category.equals("player") && action.equals("showSongs")){
            showSongsList();
        }else{
            super.onInteraction(category, action, object);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d("MUZIX AP ", "state = "+ state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // A swipe switches the track; a page change made from code only updates the position.
    @Override
    public void onPageSelected(int position) {
        // For example, at page 2 a swipe to page 3 stores 3 and asks for the next track, and a
        // swipe to page 1 asks for the previous one. A jump of several pages still asks for just
        // one step, and an equal index does nothing.
        if (!programmaticPageChange) {
            if (currentPosition > position) {
                currentPosition = position;
                audioService.playPrevious(false, true);
            } else if (currentPosition < position) {
                currentPosition = position;
                audioService.playNext(false, true);
            }
        }else{
            // The flag is cleared on the first selection after a service-driven move, so later
            // swipes switch tracks again.
            programmaticPageChange = false;
            currentPosition = position;
        }
    }

}
