/*
 * Base screen for the app's music activities: it binds to AudioService, mirrors playback in a
 * small widget, routes user interactions to other screens or API calls, and reacts to network
 * results and connectivity broadcasts. The bound service is held in a static field, so every
 * subclass instance shares it, and the resumed activity makes itself the player's listener.
 * onCreate loads the user, the analytics tracker and the image loader; onStart starts and binds
 * the service; onResume attaches the listener, refreshes the widget and registers the connectivity
 * receiver, which onPause unregisters. Adding to a playlist spans several calls: onInteraction
 * stores the items and asks for the user's playlists, onResponse shows a chooser, and the dialog
 * callbacks act on the choice.
 */
package uz.ssd.muzix;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.muzix.application.MuzixApplication;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.callback.PlayerListener;
import uz.ssd.muzix.callback.ProgressListener;
import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.data.AppDatabase;
import uz.ssd.muzix.data.UserStore;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Album2;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.model.Talent;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.services.AudioService;
import uz.ssd.muzix.services.PrepareAutoDownloadService;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.DialogManager;
import uz.ssd.muzix.util.MuzixUtils;
import uz.ssd.muzix.util.TutorialOverlay;

/**
 * Answers view clicks and the interaction, player, network and progress callbacks. setupToolbar,
 * setupMainMenu and initAds are not called from this class, so only screens that call them get
 * those views wired.
 */
public class BaseMusicActivity extends AppCompatActivity implements View.OnClickListener, InteractionListener, PlayerListener, ServiceListener, ProgressListener {
	/**
	 * Set by setupMainMenu; null when the layout has no menu container, and then no menu button is
	 * wired.
	 */
	protected LinearLayout mainMenuContainer;
	/**
	 * A single connection object, bound in both onStart and onPlaybackStopped. It forwards to the
	 * protected hooks so subclasses can override them.
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			onServiceBound(iBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			onServiceUnbound();
		}
	};
	/**
	 * Not assigned in this class; while it is null, showLoading and the hide steps in the response
	 * and error handlers do nothing.
	 */
	protected View loadingView;
	/**
	 * Pauses playback when a call rings or is answered. The idle state does nothing, so playback
	 * does not resume after the call. The listener is registered in onCreate and removed in
	 * onDestroy.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// audioService is static and is cleared on unbind, so it can be null here.
					if (audioService != null)
						if (audioService.isPlaying())
							audioService.pause();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (audioService != null)
						if (audioService.isPlaying())
							audioService.pause();
					break;
				default:
					break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	protected Button offlineButton;
	/**
	 * A second "add" before the playlists arrive overwrites this, so the chooser carries the most
	 * recent source.
	 */
	private Parcelable pendingItems;
	/**
	 * Taken from the application in onCreate; onResume sends a screen view with it, which relies
	 * on onCreate having run first.
	 */
	protected Tracker tracker;
	/**
	 * A status of false shows the no-internet dialog. A status of true picks Wi-Fi or mobile
	 * mode only when isWIFI is present, and always dismisses dialog 1, the no-internet dialog.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without "status" counts as false and shows the no-internet dialog.
			if (intent.getBooleanExtra("status", false)) {
				if (intent.hasExtra("isWIFI")) {
					if (intent.getBooleanExtra("isWIFI", true)) {
						setWifiMode();
					} else {
						setMobileMode();
					}
				}
				DialogManager.dismissDialog(1);
			} else {
				showNoInternetDialog();
			}
		}
	};
	/**
	 * While this overlay is active, the offline button advances the tutorial instead of opening
	 * the offline screen.
	 */
	protected TutorialOverlay offlineShowcase;
	/**
	 * The widget fields are looked up on each resume by updateMusicWidget and stay null on layouts
	 * without a widget, so the player callbacks null-check them.
	 */
	protected RelativeLayout musicWidget;
	private ToggleButton widgetPlayButton;
	/**
	 * Static, so one reference serves all screens: onServiceBound sets it, onServiceUnbound clears
	 * it, and each resumed screen re-registers as its listener.
	 */
	public static AudioService audioService;
	private TextView songNameView;

	/**
	 * The image loader is a process-wide singleton and AppState.displayOptions is shared. The two
	 * checks let every onCreate call this while building each one only once.
	 */
	private void initImageLoader() {
		if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
			config.threadPriority(3);
			// Keeps one decoded size per image in the memory cache instead of one per target view
			// size.
			config.denyCacheImageMultipleSizesInMemory();
			// Disk cache files are named by the MD5 hash of the image URI.
			config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
			// Maximum disk cache size, in bytes.
			config.diskCacheSize(367001600);
			// Last in, first out: the most recently requested images load before older queued
			// ones.
			config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
		}
		if (AppState.displayOptions == null) {
			com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
			options.showImageOnLoading(R.drawable.waiter_anim);
			options.showImageOnFail(R.mipmap.ic_launcher);
			options.cacheInMemory(true);
			options.cacheOnDisk(true);
			options.considerExifParams(true);
			// RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888.
			options.bitmapConfig(Bitmap.Config.RGB_565);
			// Decoded images are scaled down to the exact target size.
			options.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);

			// Images fade in over 150 milliseconds once loaded.
			options.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(150));
			AppState.displayOptions = options.build();
		}
	}

	/**
	 * The widget shows only when the service is bound and has a track list. Its text is "artist -
	 * name", so artist "A" with song "B" shows "A - B". The toggle is checked while audio plays.
	 */
	private void updateMusicWidget() {
		musicWidget = findViewById(R.id.musicWidget);
		if (musicWidget != null) {
			musicWidget.setOnClickListener(this);
			widgetPlayButton = findViewById(R.id.widgetPlayBtn);
			widgetPlayButton.setOnClickListener(this);
			songNameView = findViewById(R.id.widgetSongName);
			if (audioService != null && audioService.getTracks() != null) {
				Song nowPlaying = audioService.getCurrentTrack();
				songNameView.setText(nowPlaying.getArtistName() + " - " + nowPlaying.getName());
				if (audioService.isPlaying())
					widgetPlayButton.setChecked(true);
				else {
					widgetPlayButton.setChecked(false);
				}
				musicWidget.setVisibility(View.VISIBLE);
			} else {
				musicWidget.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPlaybackStopped() {
		if (musicWidget != null)
			musicWidget.setVisibility(View.GONE);

		if (!this.getClass().equals(LaunchActivity.class)) {
			Intent service = new Intent(this, AudioService.class);
			service.setAction("uz.muzix.start_service");
			startService(service);
			bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onInteraction(final String category, final String action, final Parcelable musicSource) {
		if (action.equals("play")) {
			// When MuzixUtils.checkWifi returns false, the player is not opened.
			if (!MuzixUtils.checkWifi(this))
				return;
			Intent playIntent = new Intent(this, AudioPlayerActivity.class);
			// With CLEAR_TOP, an instance already in the task has the screens above it closed
			// instead of getting a second copy.
			playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			playIntent.putExtra("music_source", musicSource);
			startActivity(playIntent);
		} else if (action.equals("add")) {
			showLoading();
			// Kept until the playlist response (action 42) arrives in onResponse, where it
			// is attached to the chooser dialog.
			pendingItems = musicSource;
			new MuzixApi().loadMyPlaylists(this, this);
		} else if (action.equals("gift")) {
			Intent giftIntent = new Intent(this, CreateGiftActivity.class);
			giftIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			giftIntent.putExtra("gift_item", musicSource);
			startActivity(giftIntent);
		} else {
			if (category.equals("playlist")) {
				Playlist pl = (Playlist) musicSource;
				if (action.equals("like")) {
					new MuzixApi().addBookmark(this, this, "playlist", pl.getId());
				} else if (action.equals("more")) {
					Intent playlistsIntent = new Intent(this, PlayListsAllActivity.class);
					playlistsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(playlistsIntent);
				}
			} else if (category.equals("album")) {
				if (action.equals("like")) {
					new MuzixApi().addBookmark(this, this, "album", ((Album) musicSource).getId());
				} else if (action.equals("more")) {
					Intent albumsIntent = new Intent(this, AlbumsTracksActivity.class);
					albumsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(albumsIntent);
				} else if (action.equals("moreUZ")) {
					Intent albumsIntent = new Intent(this, AlbumsTracksActivity.class);
					albumsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					albumsIntent.putExtra("region", "uzb");
					startActivity(albumsIntent);
				} else if (action.equals("moreZAR")) {
					Intent albumsIntent = new Intent(this, AlbumsTracksActivity.class);
					albumsIntent.putExtra("region", "zar");
					albumsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(albumsIntent);
				}
			} else if (category.equals("song")) {
				if (action.equals("like")) {
					new MuzixApi().addBookmark(this, this, "track", ((Song) musicSource).getId());
				}
			} else if (category.equals("artist")) {
				// The artist screen is opened without flags, so it stacks above the current
				// screen.
				if (action.equals("tapped")) {
					Intent artistIntent = new Intent(this, ArtistMediaActivity.class);
					artistIntent.putExtra("artist", musicSource);
					startActivity(artistIntent);
				}
			} else if (category.equals("talent")) {
				if (action.equals("like")) {
					new MuzixApi().addBookmark(this, this, "user", ((Talent) musicSource).getId());
				} else if (action.equals("details")) {
					Intent talent = new Intent(this, TalentPageActivity.class);
					talent.putExtra("talent", musicSource);
					startActivity(talent);
				} else if (action.equals("more")) {
					Intent talentsIntent = new Intent(this, TalentsActivity.class);
					talentsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(talentsIntent);
				}
			}
		}
	}

	@Override
	public void onPlaybackResumed(Song song) {

	}

	@Override
	public void onTrackIndexChanged(int index) {

	}

	@Override
	public void onSourceEmpty() {

	}

	@Override
	public void onNoNextTrack() {
		if (widgetPlayButton != null)
			widgetPlayButton.setChecked(false);
	}

	@Override
	public void onPlaybackProgress(int position) {

	}

	@Override
	public void onPlaybackError() {

	}

	@Override
	public void onTrackLoading(Song song) {

	}

	@Override
	public void onPlaybackStarted(Song song) {
		if (songNameView != null)
			songNameView.setText(song.getArtistName() + " - " + song.getName());
	}

	@Override
	public void onPlaybackPaused(Song song) {
		if (widgetPlayButton != null)
			widgetPlayButton.setChecked(false);
	}

	@Override
	public void onTrackPrepared() {

	}

	@Override
	public void showLoading() {
		if (loadingView != null)
			loadingView.setVisibility(View.VISIBLE);
	}

	protected void initAds() {
		// Ads load only above API 23; on older versions the ad view keeps its layout visibility.
		// Callers need R.id.adView in their layout.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			com.google.android.gms.ads.MobileAds.initialize(getBaseContext());
			findViewById(R.id.adView).setVisibility(View.VISIBLE);
			final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
			((AdView) findViewById(R.id.adView)).loadAd(adRequest);
		}
	}

	/**
	 * The button for the current screen is highlighted and gets no click listener, so tapping it
	 * does nothing; the other buttons go through onClick.
	 */
	protected void setupMainMenu() {
		mainMenuContainer = findViewById(R.id.mainMenuContainer);
		if (mainMenuContainer != null) {
			Button mainMenu = findViewById(R.id.mainBtn);
			mainMenu.setText("Главная");
			if (this.getClass().equals(DashBoardActivity.class)) {
				mainMenu.setBackgroundResource(R.color.appMenuSelected);
			} else {
				mainMenu.setOnClickListener(this);
			}
			Button playlist = findViewById(R.id.playlistsBtn);
			playlist.setText("Плейлисты");
			if (this.getClass().equals(PlayListsAllActivity.class)) {
				playlist.setBackgroundResource(R.color.appMenuSelected);
			} else {
				playlist.setOnClickListener(this);
			}
			offlineButton = findViewById(R.id.offlineModeBtn);
			// The offline button stays clickable on every screen, but onClick opens
			// OfflineActivity only from other screens.
			if (this.getClass().equals(OfflineActivity.class)) {
				offlineButton.setText("Онлайн");
				offlineButton.setOnClickListener(this);
				Drawable top = getResources().getDrawable(R.drawable.icon_menu_to_online);
				// setCompoundDrawables draws with the drawable's own bounds, so the icon is sized
				// to a 36dp square first.
				top.setBounds(0, 0, MuzixUtils.dpToPx(this, 36), MuzixUtils.dpToPx(this, 36));
				offlineButton.setCompoundDrawables(null, top, null, null);
			} else {
				offlineButton.setText("Офлайн");
				offlineButton.setOnClickListener(this);
				Drawable top = getResources().getDrawable(R.drawable.icon_menu_to_offline);
				top.setBounds(0, 0, MuzixUtils.dpToPx(this, 36), MuzixUtils.dpToPx(this, 36));
				offlineButton.setCompoundDrawables(null, top, null, null);
			}

			Button search = findViewById(R.id.searchBtn);
			search.setText("Поиск");
			if (this.getClass().equals(SearchActivity.class)) {
				search.setBackgroundResource(R.color.appMenuSelected);
			} else {
				search.setOnClickListener(this);
			}
			Button profile = findViewById(R.id.profileBtn);
			profile.setText("Профиль");
			if (this.getClass().equals(ProfileActivity.class)) {
				profile.setBackgroundResource(R.color.appMenuSelected);
			} else {
				profile.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onResponse(Intent intent) {
		// Action 42 answers the request made for the "add" action. The chooser uses dialog id 2 and
		// stores pendingItems as "itemsToAdd", which onDialogItemSelected and onDialogPositiveClicked
		// read back through DialogManager.findIntent.
		if(intent.getIntExtra("action", -1)==42){
			DialogManager.showPlaylistChooser(this, 2, "Выберите плейлист", MuzixUtils.parsePlaylists(this, intent.getStringExtra("response_data")), "Создать плейлист", this, new Intent().putExtra("itemsToAdd", pendingItems));
			// The dialog's intent now holds the items, so the field is cleared and a later
			// response cannot reuse them.
			pendingItems = null;
		}
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
	}

	/**
	 * Needs R.id.toolbar in the layout. The listed screens get an up arrow, which
	 * onOptionsItemSelected treats as back.
	 */
	protected void setupToolbar(String name) {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(name);
		if (this.getClass().equals(CreatePlaylistActivity.class) || this.getClass().equals(CreateGiftActivity.class) || this.getClass().equals(CoversCollectionActivity.class)
				|| this.getClass().equals(TalentPageActivity.class) || this.getClass().equals(SignUpActivity.class) || this.getClass().equals(GiftDetailsActivity.class)
				|| this.getClass().equals(GenresActivity.class) || this.getClass().equals(SettingsActivity.class) || this.getClass().equals(TalentsActivity.class)
				|| this.getClass().equals(ArtistMediaActivity.class) || this.getClass().equals(PlaylistDetailsActivity.class)) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	protected void showNoInternetDialog() {
		// connectionState equal to MODE_NO_CONNECTION marks the dialog as already shown. Repeated broadcasts
		// while in that state do not stack dialogs.
		if (MuzixApplication.connectionState != AppState.MODE_NO_CONNECTION) {
			MuzixApplication.connectionState = AppState.MODE_NO_CONNECTION;
			DialogManager.showAlert(this, 1, "Отсутствует соединение с интернетом", "Проверьте соединение либо переключитесь в режим Офлайн прослушивания.", "Перейти в офлайн", this, null);
		}
	}

	protected void setMobileMode() {
		// The mode is stored before pending requests are retried, so the responses see it.
		MuzixApplication.connectionState = AppState.MODE_MOBILE;

		retryPendingRequests();
	}
    /**
     * Same steps as setMobileMode but stores MODE_WIFI. Either setter moves the state away from
     * MODE_NO_CONNECTION, so a later disconnect shows the dialog again.
     */
    protected void setWifiMode(){
		MuzixApplication.connectionState = AppState.MODE_WIFI;

	    retryPendingRequests();
	}

	@Override
	public void onRequestFailed(Intent intent) {
		Toast.makeText(this, "Ошибка соединения. Попробуйте позже.", Toast.LENGTH_LONG).show();
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onServerError(Intent intent) {
		// these error codes send the user back to the launch screen
		if (intent.getIntExtra("error_code", 0) == 403 || intent.getIntExtra("error_code", 0) == -100
				|| intent.getIntExtra("error_code", 0) == -105) {
			Intent launchIntent = new Intent(this, LaunchActivity.class);
			// NEW_TASK with CLEAR_TASK empties the task, so back does not return to this screen.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchIntent);
		} else if (!intent.getStringExtra("error_message").isEmpty()) {
			try {
				Toast.makeText(this, new JSONObject(intent.getStringExtra("error_message")).getString("error_message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				Toast.makeText(this, "(" + intent.getIntExtra("error_code", 0) + ")" + intent.getStringExtra("error_message"), Toast.LENGTH_SHORT).show();
			}
		}
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.offlineModeBtn) {
			if (offlineShowcase != null && offlineShowcase.isActive()) {
				// While the tutorial overlay is active, the tap moves to its next step anchored at
				// the top center.
				offlineShowcase.showNext(Gravity.TOP, Gravity.CENTER_HORIZONTAL);
			} else {
				if (!this.getClass().equals(OfflineActivity.class)) {
					startActivity(new Intent(this, OfflineActivity.class));
					// Only this path uses custom transition animations.
					overridePendingTransition(R.anim.to_top, R.anim.to_bottom);
				}
			}
		} else {
			Intent intent = null;
			if (v.getId() == R.id.mainBtn)
				intent = new Intent(this, DashBoardActivity.class);
			else if (v.getId() == R.id.searchBtn)
				intent = new Intent(this, SearchActivity.class);
			else if (v.getId() == R.id.playlistsBtn)
				intent = new Intent(this, PlayListsAllActivity.class);
			else if (v.getId() == R.id.profileBtn)
			    intent = new Intent(this, ProfileActivity.class);
			else if (v.getId() == R.id.widgetPlayBtn) {
				// Toggles playback and returns before the flags and startActivity below, since no
				// screen is opened.
				if (audioService != null) {
					if (audioService.isPlaying())
						audioService.pause();
					else
						audioService.play();
				}
				return;
			} else if (v.getId() == R.id.musicWidget) {
				// From the offline screen the player opens without the Wi-Fi check.
				if (this.getClass().equals(OfflineActivity.class) || MuzixUtils.checkWifi(this)) {
					intent = new Intent(this, AudioPlayerActivity.class);
				} else {
					return;
				}
			} else {
				return;
			}
			// Reached only when one of the branches above set intent; the other ids return early.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AppDatabase(this);
		if (AppState.user == null) {
			// The user is read from storage once per process and kept in AppState.
			AppState.user = new UserStore(this).getUser();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getSystemService can return null, and then no call-state listener is registered.
		if (tm != null)
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// The cast needs the app's application class to be MuzixApplication.
		MuzixApplication app = (MuzixApplication) getApplication();
		tracker = app.getTracker();

		initImageLoader();
	}

	@Override
	protected void onDestroy() {
		// The call-state listener registered in onCreate goes with the screen.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home arrow acts as back; the item still passes to super.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Paired with setForeground in onResume, so the app counts as foreground only while one of
		// these screens is resumed.
		MuzixApplication.clearForeground();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it lets onPause finish.
		try {
			unregisterReceiver(connectionReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		MuzixApplication.setForeground();
		super.onResume();
		if (audioService != null) {
			// The static service keeps the last listener it was given, so the screen coming to the
			// front takes the player callbacks over.
			audioService.setListener(this);
		}
		updateMusicWidget();
		// Registered only between onResume and onPause, so broadcasts sent while paused are not
		// received.
		registerReceiver(connectionReceiver, new IntentFilter("uz.ssd.muzix.internetconnectionreceiver"));
		// Screen views are reported under the full class name of the subclass.
		tracker.setScreenName(this.getClass().getName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The service is started before it is bound: a started service keeps running after
		// unbinding, and BIND_AUTO_CREATE creates it if needed.
		if (!this.getClass().equals(LaunchActivity.class) && (audioService == null || !MuzixUtils.isServiceRunning(AudioService.class.getName(), this))) {
			Intent service = new Intent(this, AudioService.class);
			service.setAction("uz.muzix.start_service");
			startService(service);
			bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void retryPendingRequests() {
		// Called by both mode setters once a connection comes back.
		new MuzixApi().retryPending(this, this);
	}

	protected void onServiceBound(IBinder iBinder) {
		// The cast relies on a local binder from a service in the same process. The listener is
		// set right away, so callbacks arrive before the next onResume.
		audioService = ((AudioService.LocalBinder) iBinder).getService();
		audioService.setListener(this);
	}

	protected void onServiceUnbound() {
		// Only drops the reference; the widget keeps its last state until the next
		// updateMusicWidget.
		audioService = null;
	}

	@Override
	public void onDialogPositiveClicked(int dialogId) {
		// Dialog ids 1 and 2 are the ones used in this class. Dialog 1 clears the task
		// and opens the offline screen. Dialog 2 reads the items stored with it and opens
		// the short playlist-creation screen.
		if (dialogId == 1) {
			Intent intent = new Intent(this, OfflineActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (dialogId == 2) {
			Parcelable musicSource = DialogManager.findIntent(dialogId).getParcelableExtra("itemsToAdd");
			Intent createPlaylist = new Intent(this, CreatePlaylistActivity.class);
			createPlaylist.putExtra("musicSource", musicSource);
			createPlaylist.putExtra("mode", "shortCreate");
			startActivity(createPlaylist);
		}
	}

	@Override
	public void onDialogItemSelected(int dialogId, int position, int playlistId) {
		if(dialogId==2) {
			Parcelable musicSource = DialogManager.findIntent(dialogId).getParcelableExtra("itemsToAdd");
			// Auto-download preparation is queued before the API call that adds the tracks.
			PrepareAutoDownloadService.enqueue(this, playlistId, musicSource);
			String type = null;
			String id = null;
			// Matches exact classes only. For any other source type, type and id stay null when
			// passed to addTracksToPlaylist.
			if (musicSource.getClass().equals(Playlist.class)) {
				type = "playlist";
				// The id goes into a string, so id 17 becomes "17".
				id = "" + ((Playlist) musicSource).getId();
			}else if(musicSource.getClass().equals(Album.class)) {
				type = "album";
				id = "" + ((Album) musicSource).getId();
			}else if(musicSource.getClass().equals(Song.class)){
				type = "track";
				id = "" + ((Song) musicSource).getId();
			}else if(musicSource.getClass().equals(Album2.class)){
				type = "gift";
				id = "" + ((Album2) musicSource).getId();
			}
			new MuzixApi().addTracksToPlaylist(this, this, playlistId, type, id);
		}
	}

	@Override
	public void onDialogNegativeClicked(int dialogId) {

	}
}
