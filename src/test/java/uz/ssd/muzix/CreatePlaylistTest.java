/*
 * Tests of the playlist wizard, started either from the chooser on the all-playlists screen or
 * directly with one song or album. Each test picks a cover from the collection, the camera or the
 * gallery, fills the title and the private switch, and taps done. It then checks what the server
 * stored: name, public flag, thumbnail and track ids. pngSize reads the stored cover's dimensions.
 * The static helpers wizard, mine and pngSize open the wizard the way the chooser does, fetch the
 * user's single playlist, and read a PNG's size.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import stubhost.AppHost;
import uz.ssd.muzix.fragments.CreatePlaylistStep2Fragment;
import uz.ssd.muzix.fragments.CreatePlaylistStep3Fragment;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.ssd.muzix.AddToPlaylistTest.trackIds;
import static uz.ssd.muzix.PlaylistGiftSteps.*;

/** Issue 13: "Создать плейлист" in the chooser: cover (collection, camera, gallery), title, private switch. */
@RunWith(RobolectricTestRunner.class)
public class CreatePlaylistTest {

    @Test
    public void createsAPrivatePlaylistWithTheChosenTracksFromTheChooser() throws Exception {
        TestUser user = TestUser.register();
        user.start().findViewById(R.id.playlistsBtn).performClick();
        Activity all = AppHost.follow(10000);
        // The add button on the row opens the chooser dialog for that playlist's tracks.
        tapInRow(all, "Хиты недели", R.id.addBtn);
        // The dialog's positive button is the chooser's create entry, and it starts the wizard.
        dialog("Выберите плейлист").findViewById(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive).performClick();
        CreatePlaylistActivity create = (CreatePlaylistActivity) AppHost.follow(10000);
        pickCollectionCover(create);
        View step2 = page(create, CreatePlaylistStep2Fragment.class);
        ((EditText) step2.findViewById(R.id.titleText)).setText("Тайный");
        // One click turns the switch on, which is why public reads 0 below.
        step2.findViewById(R.id.privateSwitch).performClick();
        step2.findViewById(R.id.doneBtn).performClick();
        // The wizard finishes only after the server has answered the create request, so this wait
        // also waits for the upload.
        AppHost.idleUntil(create::isFinishing, 10000);
        assertEquals("Плейлист c выбранными композициями успешно создан.", ShadowToast.getTextOfLatestToast());

        JSONObject made = mine(user);
        assertEquals("Тайный", made.getString("name"));
        assertEquals(0, made.getInt("public"));
        assertTrue(made.getString("thumb_url").endsWith("/media/image/cover-1.png"));
        // These are the ids of the row's playlist, in the server's order.
        assertEquals("[1,4,16,17,22]", trackIds(user, made.getInt("id")));
        all.findViewById(R.id.profileBtn).performClick();
        // The new playlist must also appear by title in the profile's own playlist list.
        row(AppHost.follow(10000).findViewById(R.id.myPlaylistList), "Тайный");
    }

    @Test
    public void asksForATitleAndACoverThenTakesAPhoto() throws Exception {
        TestUser user = TestUser.register();
        DashBoardActivity dash = user.start();
        // The package manager now reports a camera, so the camera path can be taken.
        shadowOf(dash.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CreatePlaylistActivity create = wizard(dash, new Song(4, "Юлдуз", "0:01", "", "", "Дилноза Каримова", 1, "", 0, "empty", -1));
        View step2 = page(create, CreatePlaylistStep2Fragment.class);
        // Tapping done with an empty title only shows a toast.
        step2.findViewById(R.id.doneBtn).performClick();
        assertEquals("Введите название плейлиста", ShadowToast.getTextOfLatestToast());
        ((EditText) step2.findViewById(R.id.titleText)).setText("Фото");
        // Once a title is set, the missing cover is the next thing checked.
        step2.findViewById(R.id.doneBtn).performClick();
        assertEquals("Создайте обложку для плейлиста", ShadowToast.getTextOfLatestToast());
        // Neither check reached the server, so the user still has no playlists.
        assertEquals(0, user.post("user/" + user.id + "/playlists", null).getJSONObject("data").getJSONArray("playlists").length());

        ShadowActivity.IntentForResult started = pickCover(create, "Сделать фото");
        // The camera screen the wizard asked for is started by hand; tapping its button sets the
        // result that is passed back next.
        Activity camera = AppHost.launch(started.intent);
        text(camera.getWindow().getDecorView(), "Сделать фото").performClick();
        // Passing the same request intent lets the wizard match the result to its camera request.
        shadowOf(create).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        step2.findViewById(R.id.doneBtn).performClick();
        AppHost.idleUntil(create::isFinishing, 10000);
        JSONObject made = mine(user);
        // The switch was left untouched, so the playlist is public (1).
        assertEquals(1, made.getInt("public"));
        assertEquals("[4]", trackIds(user, made.getInt("id")));
        int[] size = pngSize(made.getString("thumb_url"));
        // The taken photo must be stored square and at least 500 px wide.
        assertTrue(size[0] >= 500 && size[0] == size[1]);
    }

    @Test
    public void takesACoverFromTheGalleryScaledAndCroppedToASquare() throws Exception {
        TestUser user = TestUser.register();
        DashBoardActivity dash = user.start();
        CreatePlaylistActivity create = wizard(dash, new Album(2, "Юлдузлар", "", "", 0, null));
        ShadowActivity.IntentForResult started = pickCover(create, "Галерея");
        // The started intent is a chooser; the real gallery request is wrapped in its
        // EXTRA_INTENT.
        Intent wanted = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", wanted.getAction() + " " + wanted.getType());
        File broken = new File(create.getCacheDir(), "broken.png");   // a file that is no image leaves the cover as it was
        Files.write(broken.toPath(), "no image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device, it decodes to no bitmap
        shadowOf(create).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        // The static cover field stays null, so the broken pick set nothing.
        assertNull(CreatePlaylistActivity.coverBitmap);
        started = pickCover(create, "Галерея");
        File picked = new File(create.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // This is a non-square 800 × 600 picture; the stored cover below must come out 500 ×
            // 500.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        View step2 = page(create, CreatePlaylistStep2Fragment.class);
        ((EditText) step2.findViewById(R.id.titleText)).setText("Галерея");
        step2.findViewById(R.id.doneBtn).performClick();
        AppHost.idleUntil(create::isFinishing, 10000);
        JSONObject made = mine(user);
        // With an album as the source, the playlist takes that album's tracks 4, 5 and 6.
        assertEquals("[4,5,6]", trackIds(user, made.getInt("id")));
        assertEquals("500x500", pngSize(made.getString("thumb_url"))[0] + "x" + pngSize(made.getString("thumb_url"))[1]);
    }

    @Test
    public void aNewTrackSearchInTheFullWizardLoadsItsNextPageToo() throws Exception {
        DashBoardActivity dash = TestUser.register().start();
        // fullCreate starts the wizard without a source item, so tracks come from its own search
        // page.
        CreatePlaylistActivity create = AppHost.launch(new Intent(dash, CreatePlaylistActivity.class).putExtra("mode", "fullCreate"));
        ((ViewPager) create.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Page 2's fragment view exists only once the pager has built it.
        AppHost.idleUntil(() -> page(create, CreatePlaylistStep3Fragment.class) != null, 10000);
        View step3 = page(create, CreatePlaylistStep3Fragment.class);
        RecyclerView list = step3.findViewById(R.id.list);
        // all 24 tracks in two pages, then 6 of one artist, then all again
        for (String query : new String[]{"", "Lumen", ""}) {
            ((EditText) step3.findViewById(R.id.searchText)).setText(query);
            ((EditText) step3.findViewById(R.id.searchText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // A page holds 20, so an empty query first shows 20 of the 24 tracks, and Lumen shows
            // all 6 at once.
            AppHost.idleUntil(() -> Browse.count(list) == (query.isEmpty() ? 20 : 6), 10000);
            Browse.scrollUntil(create, list, query.isEmpty() ? 24 : 6);
        }
    }

    /** The playlist wizard as the chooser's "Создать плейлист" starts it for this item. */
    static CreatePlaylistActivity wizard(Activity from, android.os.Parcelable item) throws Exception {
        // shortCreate together with musicSource is what the chooser passes.
        return AppHost.launch(new Intent(from, CreatePlaylistActivity.class).putExtra("musicSource", item).putExtra("mode", "shortCreate"));
    }

    /** The user's only playlist, as the server holds it. */
    static JSONObject mine(TestUser user) throws Exception {
        JSONArray list = user.post("user/" + user.id + "/playlists", null).getJSONObject("data").getJSONArray("playlists");
        // Any count but one fails here, so a test that creates two playlists cannot use this.
        assertEquals(1, list.length());
        return list.getJSONObject(0);
    }

    /** Width and height of the PNG at this URL, from its header. */
    static int[] pngSize(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // A PNG starts with an 8-byte signature and then the IHDR chunk's length and type, so
            // width and height sit at bytes 16 and 20 as big-endian ints, which is ByteBuffer's
            // default order.
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(24));
            return new int[]{header.getInt(16), header.getInt(20)};
        }
    }
}
