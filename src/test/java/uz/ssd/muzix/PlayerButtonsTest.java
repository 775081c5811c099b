/*
 * Drives the player's source-level and track-level buttons under Robolectric, then checks both the
 * screen and what the server holds afterwards. Each test opens the player by tapping the first
 * dashboard playlist tile. It reads the playing source from the shared service and polls the
 * server through data(...) inside waitFor, because the button calls reach the server after the
 * click returns. The offline test turns off the Wi-Fi-only setting and drops the network before it
 * reopens the player from another screen.
 */
package uz.ssd.muzix;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubhost.AppHost;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;

import static org.junit.Assert.*;
import static uz.ssd.muzix.Playback.*;

/** The player's like, add, gift and share buttons, for the source and for the track playing. */
@RunWith(RobolectricTestRunner.class)
public class PlayerButtonsTest {

    private static boolean liked(String path, int track) {
        JSONObject data = data(path, null);
        // A negative track reads the source's own is_liked flag, and any other value indexes its
        // tracks array, so -1 checks the playlist and 0 checks the first track. A missing key
        // reads as false, but a missing tracks array makes the chained call throw
        // NullPointerException.
        return track < 0 ? data.optBoolean("is_liked") : data.optJSONArray("tracks").optJSONObject(track).optBoolean("is_liked");
    }

    @Test
    public void likeButtonsFlipTheirIconAndTheLikeOnTheServer() throws Exception {
        AudioPlayerActivity player = tapTile(start(true), R.id.playlistList, 0);
        // The like calls act on the source the service holds, so its id builds the server path
        // that is polled below.
        String path = "playlist/" + ((Playlist) service().getSource()).getId();
        player.findViewById(R.id.likeBtn).performClick();
        // The icon is asserted straight after the click, while the server flag is only polled,
        // since the server write finishes later.
        assertEquals(R.drawable.like_selected_btn, icon(player, R.id.likeBtn));
        waitFor(() -> liked(path, -1));
        player.findViewById(R.id.likeSongBtn).performClick();
        assertEquals(R.drawable.like_song_btn_selected, icon(player, R.id.likeSongBtn));
        waitFor(() -> liked(path, 0));
        player.findViewById(R.id.likeSongBtn).performClick();
        assertEquals(R.drawable.like_song_btn, icon(player, R.id.likeSongBtn));
        waitFor(() -> !liked(path, 0));
        // The track is unliked before the playlist, so both server flags end false as they began.
        player.findViewById(R.id.likeBtn).performClick();
        assertEquals(R.drawable.like_btn, icon(player, R.id.likeBtn));
        waitFor(() -> !liked(path, -1));
    }

    /** The track ids the user's playlist holds on the server. */
    private static String ids(int playlist) {
        // Reads the playlist back from the server and joins each track id with one space, for
        // example "7 12 3". An empty playlist gives an empty string after trim.
        JSONArray tracks = data("playlist/" + playlist, null).optJSONArray("tracks");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tracks.length(); i++) s.append(tracks.optJSONObject(i).optInt("id")).append(' ');
        return s.toString().trim();
    }

    /** Taps the add button, then the user's only playlist in the chooser. */
    private static void addWith(AudioPlayerActivity player, int button) {
        player.findViewById(button).performClick();
        // The chooser appears asynchronously, so the latest shadowed dialog is polled until it is
        // a MaterialDialog that is showing, rather than read once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Выберите плейлист", ((android.widget.TextView) chooser.getTitleView()).getText().toString());
        android.view.ViewGroup items = chooser.getRecyclerView();
        // The chooser's rows are laid out after the dialog shows, so the child count is polled
        // before row 0 is tapped.
        waitFor(() -> items.getChildCount() > 0);
        items.getChildAt(0).performClick();
    }

    @Test
    public void addPutsTheTrackOrTheWholeSourceIntoAPlaylistOfMine() throws Exception {
        DashBoardActivity dash = start(true);
        // Creates an empty playlist through the API before the player opens and keeps its id, so
        // the chooser has this playlist to pick and its contents can be read later.
        int mine = user.post("playlist/add", new JSONObject().put("name", "Моё").put("cover", new JSONObject().put("default", "cover-1.png"))
                .put("tracks", new JSONArray())).getJSONObject("data").getInt("id");
        AudioPlayerActivity player = tapTile(dash, R.id.playlistList, 0);
        JSONArray tracks = tracks("playlist/" + ((Playlist) service().getSource()).getId());
        // The swipe makes track index 1 current, so the track-level add must put exactly that id
        // into the playlist.
        swipe(player, true);
        addWith(player, R.id.addSongBtn);
        String second = "" + tracks.getJSONObject(1).getInt("id");
        // The whole string is compared, so this passes only while the playlist holds that single
        // id.
        waitFor(() -> ids(mine).equals(second));
        // The first chooser is closed here; otherwise the wait in addWith would match that
        // still-showing dialog at once.
        ShadowDialog.getLatestDialog().dismiss();
        addWith(player, R.id.addBtn);
        // Only the id count is compared: a five-track source must leave five ids in the playlist.
        waitFor(() -> ids(mine).split(" ").length == tracks.length());
    }

    @Test
    public void giftAndShareCarryTheSourceOrTheTrack() throws Exception {
        AudioPlayerActivity player = tapTile(start(true), R.id.playlistList, 0);
        Playlist playlist = (Playlist) service().getSource();
        Song track = service().getCurrentTrack();
        player.findViewById(R.id.giftBtn).performClick();
        // AppHost.follow waits up to 5000 for the next started activity. The gift screen gets the
        // Playlist itself as its gift_item extra.
        CreateGiftActivity gift = (CreateGiftActivity) AppHost.follow(5000);
        assertEquals(playlist.getId(), ((Playlist) gift.getIntent().getParcelableExtra("gift_item")).getId());
        // The player stays open behind the first gift screen, so the song button is tapped on it,
        // and the new gift screen carries the current Song.
        player.findViewById(R.id.giftSongBtn).performClick();
        gift = (CreateGiftActivity) AppHost.follow(5000);
        assertEquals(track.getId(), ((Song) gift.getIntent().getParcelableExtra("gift_item")).getId());

        player.findViewById(R.id.shareBtn).performClick();
        // The trailing space bounds the id, so id 1 does not match a link for id 12.
        assertTrue(shared().contains(user.username + " отправил тебе плейлист c Muzix. Пройди по ссылке http://player.example/playlist/" + playlist.getId() + " "));
        player.findViewById(R.id.shareSongBtn).performClick();
        assertTrue(shared().contains(user.username + " отправил тебе песню. http://player.example/track/" + track.getId() + " "));
    }


    @Test
    public void withoutANetworkThePlayerHidesItsButtons() throws Exception {
        DashBoardActivity dash = start(true);
        // The player is opened once from the dashboard and left through hideBtn. The player under
        // test is then reached only through musicWidget on the all-playlists screen.
        tapTile(dash, R.id.playlistList, 0).findViewById(R.id.hideBtn).performClick();
        dash.findViewById(R.id.playlistsBtn).performClick();
        PlayListsAllActivity other = (PlayListsAllActivity) AppHost.follow(5000);
        uz.ssd.muzix.util.AppState.onlyWifi = false;          // "only Wi-Fi" switched off in the settings
        // The network is removed after the setting changes and before the widget reopens the
        // player, so the player is built with no connection.
        network(null);
        other.findViewById(R.id.musicWidget).performClick();
        AudioPlayerActivity player = (AudioPlayerActivity) AppHost.follow(5000);
        for (int id : new int[]{R.id.likeBtn, R.id.addBtn, R.id.giftBtn, R.id.shareBtn, R.id.likeSongBtn, R.id.addSongBtn, R.id.giftSongBtn, R.id.shareSongBtn}) {
            assertEquals(View.GONE, player.findViewById(id).getVisibility());
        }
        // The song list button is the one control still shown without a network.
        assertEquals(View.VISIBLE, player.findViewById(R.id.songListBtn).getVisibility());
    }
}
