package uz.ssd.muzix;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.ssd.muzix.Browse.*;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTracksTest {

    private static final int ALBUMS = 0, TRACKS = 1;

    @Test
    public void uzbekAlbumsAndTracksWithASearch() throws Exception {
        AlbumsTracksActivity uz = open(TestUser.register().start().findViewById(R.id.moreUZAlbumsBtn));
        idle(() -> count(list(uz, ALBUMS)) == 5);
        assertEquals("Бахор", text(row(uz, list(uz, ALBUMS), 0), R.id.titleText));
        tab(uz, TRACKS);
        idle(() -> count(list(uz, TRACKS)) == 15);
        settle(uz);
        search(uz, "Дил");
        idle(() -> count(list(uz, TRACKS)) == 7);
        assertEquals("Дил сўзи", text(row(uz, list(uz, TRACKS), 6), R.id.songName));
        tab(uz, ALBUMS);
        idle(() -> count(list(uz, ALBUMS)) == 3);
        settle(uz);
        // a foreign title is not among the Uzbek ones
        search(uz, "Night");
        idle(() -> count(list(uz, ALBUMS)) == 0);
        assertTrue(ShadowToast.showedToast("Альбомы не найдены"));
    }

    @Test
    public void foreignAlbumsAndTracksOfOneGenre() throws Exception {
        AlbumsTracksActivity zar = open(TestUser.register().start().findViewById(R.id.moreForAlbumsBtn));
        idle(() -> count(list(zar, ALBUMS)) == 3);
        settle(zar);

        GenresActivity genres = open(zar.findViewById(R.id.genresBtn));
        ListView rows = genres.findViewById(R.id.genresList);
        layout(genres);
        tapGenre(rows, "Рок");
        shadowOf(genres).clickMenuItem(R.id.actionMenuBtn);
        returnResult(zar, genres);
        idle(() -> count(list(zar, ALBUMS)) == 1);
        assertEquals("Cold Harbour", text(row(zar, list(zar, ALBUMS), 0), R.id.titleText));
        tab(zar, TRACKS);
        idle(() -> count(list(zar, TRACKS)) == 3);
        assertEquals("Iron Sky", text(row(zar, list(zar, TRACKS), 1), R.id.songName));

        settle(zar);
        genres = open(zar.findViewById(R.id.genresBtn));
        layout(genres);
        tapGenre(genres.findViewById(R.id.genresList), "Все жанры");
        shadowOf(genres).clickMenuItem(R.id.actionMenuBtn);
        returnResult(zar, genres);
        idle(() -> count(list(zar, TRACKS)) == 9);
    }
}
