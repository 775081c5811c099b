/*
 * Tests of the gift wizard and of received gifts. One test sends a playlist as a gift after
 * removing two tracks, then checks the share text and what the recipient's gifts/to list holds.
 * Another walks the field checks one at a time, then the cover and an empty track list, and
 * confirms nothing was sent. A third opens a gift that another user sent through the API, from the
 * profile, and plays one of its rows through AudioService. send fills and submits the last page,
 * and ids formats track ids for comparison.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import stubhost.AppHost;
import uz.ssd.muzix.fragments.GiftDetailsFragment;
import uz.ssd.muzix.fragments.GiftItemsFragment;
import uz.ssd.muzix.model.Album2;
import uz.ssd.muzix.services.AudioService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.ssd.muzix.PlaylistGiftSteps.*;

/** Issue 13: send a gift (cover, tracks, sender, recipient, message) and open a received one. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    @Test
    public void sendsAPlaylistAsAGift() throws Exception {
        TestUser friend = TestUser.register();
        TestUser user = TestUser.register();
        user.start().findViewById(R.id.playlistsBtn).performClick();
        Activity all = AppHost.follow(10000);
        // The gift button on the playlist row starts the gift wizard with that playlist's tracks.
        tapInRow(all, "Хиты недели", R.id.giftBtn);
        CreateGiftActivity gift = (CreateGiftActivity) AppHost.follow(10000);
        pickCollectionCover(gift);
        ((ViewPager) gift.findViewById(R.id.viewPager)).setCurrentItem(1);
        View tracks = page(gift, GiftItemsFragment.class);
        // Removing two of the playlist's five tracks (1, 4, 16, 17, 22) leaves 16, 17 and 22.
        row(tracks, "Юлдуз").findViewById(R.id.removeBtn).performClick();
        row(tracks, "Севги").findViewById(R.id.removeBtn).performClick();
        send(gift, "Дилшод", friend.username, "С днём рождения!");
        // A one-element array lets the lambda store the intent it found.
        Intent[] chooser = new Intent[1];
        // The share chooser starts only after the server stored the gift, so it also marks that
        // the send finished.
        AppHost.idleUntil(() -> (chooser[0] = shadowOf(gift).getNextStartedActivity()) != null, 10000);
        // The chooser wraps the share intent, whose text carries the message.
        String text = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);

        JSONObject sent = friend.post("gifts/to", null).getJSONObject("data").getJSONArray("gifts").getJSONObject(0);
        // The text must name the sender's username in quotes and hold the gift link built from the
        // server's key, followed by a space.
        assertTrue(text, text.contains("\"" + user.username + "\"") && text.contains("http://gift-links.example/gift/" + sent.getString("url") + " "));
        // The three fields are joined with | so a single assertion shows all of them.
        assertEquals("Дилшод|" + friend.username + "|С днём рождения!", sent.getString("from_name") + "|" + sent.getString("to_name") + "|" + sent.getString("desc"));
        assertTrue(sent.getString("cover_url").endsWith("/media/image/cover-1.png"));
        assertEquals("[16,17,22]", ids(sent.getJSONArray("tracks")));
    }

    @Test
    public void checksEachFieldTheCoverAndTheTracksBeforeSending() throws Exception {
        TestUser friend = TestUser.register();
        TestUser user = TestUser.register();
        user.start().findViewById(R.id.searchBtn).performClick();
        Activity search = AppHost.follow(10000);
        ((ViewPager) search.findViewById(R.id.viewPager)).setCurrentItem(3);
        tapInRow(search, "Севги", R.id.giftBtn);
        CreateGiftActivity gift = (CreateGiftActivity) AppHost.follow(10000);
        // Each step fills one more field, and its toast names the first thing still missing:
        // sender, then recipient, then message, then cover.
        String[][] steps = {{"", "", "", "Введите имя отправителя"}, {"Дилшод", "", "", "Введите имя получателя"},
                {"Дилшод", friend.username, "", "Введите текст сообщения"}, {"Дилшод", friend.username, "Привет", "Создайте обложку для подарка"}};
        File broken = new File(gift.getCacheDir(), "broken.png");   // a gallery file that is no image gives no cover
        Files.write(broken.toPath(), "no image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device, it decodes to no bitmap
        // A broken gallery file leaves the cover unset, which gives the fourth step's toast.
        shadowOf(gift).receiveResult(pickCover(gift, "Галерея").intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        for (String[] step : steps) {
            send(gift, step[0], step[1], step[2]);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        pickCollectionCover(gift);
        ((ViewPager) gift.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Removing the only track leaves an empty list, the one check left once all fields and the
        // cover are set.
        row(page(gift, GiftItemsFragment.class), "Севги").findViewById(R.id.removeBtn).performClick();
        send(gift, "Дилшод", friend.username, "Привет");
        assertEquals("Необходимо выбрать композиции для плейлиста", ShadowToast.getTextOfLatestToast());
        // The loader is not left showing, since no request was made.
        assertEquals(View.GONE, gift.findViewById(R.id.animWaiter).getVisibility());
        // Any stray request gets a moment to land before the server is checked.
        AppHost.idleUntil(() -> true, 1000);
        assertEquals(0, friend.post("gifts/to", null).getJSONObject("data").getJSONArray("gifts").length());
    }

    @Test
    public void opensAReceivedGiftFromTheProfileAndPlaysFromARow() throws Exception {
        TestUser user = TestUser.register();
        // Another user creates the gift through the API with a default cover and tracks 7, 13 and
        // 19; the returned url is the gift's key.
        String key = TestUser.register().post("gift/add", new JSONObject().put("from", "Мадина").put("to", user.username)
                .put("description", "Слушай и вспоминай").put("cover", new JSONObject().put("default", "cover-2.png"))
                .put("tracks", new JSONArray().put(7).put(13).put(19))).getJSONObject("data").getString("url");
        network(true);
        user.start().findViewById(R.id.profileBtn).performClick();
        Activity profile = AppHost.follow(10000);
        row(profile.getWindow().getDecorView(), "Слушай и вспоминай").findViewById(R.id.cover).performClick();
        GiftDetailsActivity details = (GiftDetailsActivity) AppHost.follow(10000);
        assertEquals("Подарок от 'Мадина'", ((TextView) details.findViewById(R.id.senderName)).getText().toString());
        assertEquals("Привет, " + user.username + "!", ((TextView) details.findViewById(R.id.recipientName)).getText().toString());
        assertEquals("Слушай и вспоминай", ((TextView) details.findViewById(R.id.messageText)).getText().toString());
        ImageView cover = details.findViewById(R.id.cover);
        // The cover loads asynchronously and is ready once it is a BitmapDrawable.
        AppHost.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable, 10000);
        String coverUrl = user.post("gift/" + key, null).getJSONObject("data").getJSONObject("gift").getString("cover_url");
        // Comparing the first pixel with the server's image shows the screen loaded this gift's
        // cover.
        assertEquals(BitmapFactory.decodeStream(new URL(coverUrl).openStream()).getPixel(0, 0),
                ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
        row(details.getWindow().getDecorView(), "Узоқ йўл");
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.list)).getAdapter().getItemCount());
        tapInRow(details, "Cold Harbour", R.id.playBtn);

        Intent play = shadowOf(details).getNextStartedActivity();
        // Cold Harbour is the second row, so playback starts at index 1, which is track 13 of 7,
        // 13 and 19.
        assertEquals(1, play.getIntExtra("startIndex", -1));
        AppHost.launch(play);
        AudioService service = AppHost.service(AudioService.class);
        AppHost.idleUntil(() -> service.getCurrentTrack() != null && service.isPlaying(), 10000);
        assertEquals(13, service.getCurrentTrack().getId());
        // The player's source is the gift's track list as an Album2.
        assertTrue(service.getSource() instanceof Album2);
    }

    /** Fills the last page of the gift wizard and taps "Отправить". */
    static void send(CreateGiftActivity gift, String sender, String recipient, String message) {
        ((ViewPager) gift.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Idling lets the pager build the details page before it is looked up.
        AppHost.idleUntil(() -> true, 1000);
        View details = page(gift, GiftDetailsFragment.class);
        ((EditText) details.findViewById(R.id.senderName)).setText(sender);
        ((EditText) details.findViewById(R.id.recipientName)).setText(recipient);
        ((EditText) details.findViewById(R.id.messageText)).setText(message);
        details.findViewById(R.id.sendBtn).performClick();
    }

    static String ids(JSONArray tracks) throws Exception {
        StringBuilder ids = new StringBuilder("[");
        for (int i = 0; i < tracks.length(); i++) {
            // The output has no spaces, "[16,17,22]", the same shape the expected strings use.
            ids.append(i > 0 ? "," : "").append(tracks.getJSONObject(i).getInt("id"));
        }
        return ids.append("]").toString();
    }
}
