/*
 * Builds a gift playlist in three swipeable steps (cover, tracks, preview), sends it to the
 * server, then offers the returned link through the system share sheet. The item to gift arrives
 * as a playlist, album or single song, and its songs seed selectedTracks; when a playlist or album
 * carries none, they are fetched and filled in by onResponse. Data for the gift sits in public
 * static fields, which onCreate clears or reassigns on each launch. Interactions open the cover
 * menu, remove a song or start sending. Cover images come from the collection screen, the camera
 * or the gallery, each returning through onActivityResult under its own request code.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.desmond.squarecamera.CameraActivity;
import com.desmond.squarecamera.ImageUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.FragmentAdapter;
import uz.ssd.muzix.fragments.GiftCoverFragment;
import uz.ssd.muzix.fragments.GiftDetailsFragment;
import uz.ssd.muzix.fragments.GiftItemsFragment;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Artist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

public class CreateGiftActivity extends BaseMusicActivity implements ViewPager.OnPageChangeListener, PopupMenu.OnMenuItemClickListener {

    private Point screenSize;
    private Parcelable giftItem;
    private ViewPager viewPager;
    private RadioGroup pageIndicator;
    /**
     * One indicator dot per pager page, with the array index equal to the page position.
     */
    private RadioButton[] pageButtons;
    private GiftCoverFragment coverFragment;
    private GiftItemsFragment tracksFragment;
    private GiftDetailsFragment previewFragment;

    /**
     * Static, so other classes can read and set them without a reference to this activity. Because
     * they outlive it, onCreate clears the texts and covers and reassigns selectedTracks from the
     * gift item.
     */
    public static String giftSender = "";
    public static String giftRecipient = "";
    public static String giftMessage = "";
    /**
     * When both are set, the send step uses selectedCover and ignores this bitmap.
     */
    public static Bitmap coverBitmap;
    public static Artist selectedCover;
    public static ArrayList<Song> selectedTracks;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResponse(Intent intent) {
        super.onResponse(intent);
        // Codes 16 and 17 both carry tracks under data.tracks and are handled the same way: the
        // list replaces selectedTracks, the tracks page refreshes, and the pager, hidden by
        // onCreate while loading, reappears. A parse failure leaves the pager hidden.
        if (intent.getIntExtra("action", -1) == 16) {
            try {
                JSONObject json_data = new JSONObject(intent.getStringExtra("response_data"));
                Map<String, Object> map = MuzixUtils.buildTracks("empty", -1, json_data.getJSONObject("data").getJSONArray("tracks"), this);
                selectedTracks = (ArrayList<Song>) map.get("tracks");
                tracksFragment.refreshItems();
                viewPager.setVisibility(View.VISIBLE);
            } catch (JSONException ignored) {
            }
        } else if (intent.getIntExtra("action", -1) == 17) {
            try {
                JSONObject json_data = new JSONObject(intent.getStringExtra("response_data"));
                Map<String, Object> map = MuzixUtils.buildTracks("empty", -1, json_data.getJSONObject("data").getJSONArray("tracks"), this);
                selectedTracks = (ArrayList<Song>) map.get("tracks");
                tracksFragment.refreshItems();
                viewPager.setVisibility(View.VISIBLE);
            } catch (JSONException ignored) {
            }
        } else if (intent.getIntExtra("action", -1) == 25) {
            // Code 25 answers addGift. The url field inside data completes the link placed in the
            // shared text, and the chooser is started with request code 222.
            try {
                JSONObject json_data = new JSONObject(intent.getStringExtra("response_data"));
                json_data = json_data.getJSONObject("data");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Привет, пользователь \"" + AppState.user.getUserName() + "\" отправил тебе подарок-плейлист с Muzix. Пройди по ссылке http://gift-links.example/gift/" + json_data.getString("url") + " чтобы послушать его! Приятного тебе прослушивания!");
                sendIntent.setType("text/plain");
                startActivityForResult(Intent.createChooser(sendIntent, "Отправить подарок..."), 222);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with swipes. The buttons are disabled, so they only display
        // the position.
        pageButtons[position].setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 777, 888 and 999 are the codes used by openCamera, openGalleryPicker and openCollection.
        // A cancelled or failed pick changes nothing.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            Uri cameraImageUri = data.getData();
            // Camera photos are decoded with 500 as both target sizes and handed over directly,
            // without the scaleCover crop used for gallery images.
            Bitmap cameraBitmap = ImageUtility.decodeSampledBitmapFromPath(cameraImageUri.getPath(), 500, 500);
            coverFragment.setCoverBitmap(cameraBitmap);
        } else if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            // try-with-resources closes the stream. An unreadable uri only prints the stack trace
            // and keeps the old cover.
            try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                Bitmap imageBitmap = BitmapFactory.decodeStream(imageStream);
                // A file that is no image leaves the cover as it was.
                if (imageBitmap == null) return;
                imageBitmap = scaleCover(imageBitmap);
                coverFragment.setCoverBitmap(imageBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // The collection screen returns the chosen cover under "item".
            coverFragment.setCoverItem((Artist) data.getParcelableExtra("item"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_gift);
        setupToolbar("Создать подарок");
        setupMainMenu();

        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // type stays empty and itemId stays 0 if the gift item matches none of the three classes,
        // and then no load is started below.
        String type = "";
        int itemId = 0;
        giftItem = getIntent().getParcelableExtra("gift_item");
        // Classes are compared exactly, so a subclass of these models matches none of the
        // branches.
        if (giftItem.getClass().equals(uz.ssd.muzix.model.Playlist.class)) {
            itemId = ((uz.ssd.muzix.model.Playlist) giftItem).getId();
            // A playlist or album may carry a null song list, and that null is what triggers the
            // fetch at the end of onCreate.
            selectedTracks = ((uz.ssd.muzix.model.Playlist) giftItem).getSongs();
            type = "playlist";
        } else if (giftItem.getClass().equals(Album.class)) {
            itemId = ((Album) giftItem).getId();
            selectedTracks = ((Album) giftItem).getSongs();
            type = "album";
        } else if (giftItem.getClass().equals(Song.class)) {
            itemId = ((Song) giftItem).getId();
            selectedTracks = new ArrayList<>();
            selectedTracks.add((Song) giftItem);
            type = "song";
        }

        giftSender = "";
        giftRecipient = "";
        giftMessage = "";
        coverBitmap = null;
        selectedCover = null;

        pageButtons = new RadioButton[3];
        pageIndicator = findViewById(R.id.pageIndicator);
        // 2 dp of padding around each dot, converted to pixels.
        int padding = MuzixUtils.dpToPx(this, 2);
        for (int index = 0; index < 3; ++index) {
            RadioButton rButton = new RadioButton(this);
            // Ids 0 to 2 match the page positions.
            rButton.setId(index);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rButton.setButtonDrawable(R.drawable.pager_selector);
            rButton.setPadding(padding, padding, padding, padding);
            pageIndicator.addView(rButton, index, params);
            if (index == 0) {
                rButton.setChecked(true);
            }
            rButton.setEnabled(false);
            pageButtons[index] = rButton;
        }

        coverFragment = new GiftCoverFragment();
        tracksFragment = new GiftItemsFragment();
        previewFragment = new GiftDetailsFragment();

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(coverFragment);
        adapter.addFragment(tracksFragment);
        adapter.addFragment(previewFragment);
        viewPager.setAdapter(adapter);

        loadingView = findViewById(R.id.animWaiter);
        loadingView.setVisibility(View.GONE);

        // While tracks are missing, the pager is hidden and the loader shown until onResponse
        // fills selectedTracks. A song gift never reaches this, because its list was built above.
        if (selectedTracks == null) {
            viewPager.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            if (type.equals("playlist")) {
                new MuzixApi().loadPlaylist(this, this, itemId);
            } else if (type.equals("album")) {
                new MuzixApi().loadAlbum(this, this, itemId);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Ids match the items the popup in onInteraction adds: 1 collection, 2 camera, 3 gallery.
        if (menuItem.getItemId() == 1) {
            openCollection();
        } else if (menuItem.getItemId() == 2) {
            openCamera();
        } else if (menuItem.getItemId() == 3) {
            openGalleryPicker();
        }
        return true;
    }

    @Override
    public void onInteraction(String category, String action, Parcelable item) {
        if (category.equals("song") && action.equals("remove")) {
            // Removal edits the shared static list directly, and the guard skips it while no list
            // is loaded or the list is empty.
            if (selectedTracks != null && selectedTracks.size() > 0) {
                selectedTracks.remove(item);
            }
        } else if (category.equals("step1") && action.equals("show_popup")) {
            PopupMenu popup = new PopupMenu(this, pageIndicator);
            // The photo entry is offered only when the device reports a camera. The gallery entry
            // is always added last, with id 3.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                popup.getMenu().add(0, 1, 1, "Коллекция");
                popup.getMenu().add(0, 2, 2, "Сделать фото");
            } else {
                popup.getMenu().add(0, 1, 1, "Коллекция");
            }
            popup.getMenu().add(0, 3, 3, "Галерея");
            popup.setOnMenuItemClickListener(this);
            popup.show();
        } else if (category.equals("step3") && action.equals("send")) {
            loadingView.setVisibility(View.VISIBLE);
            // The loader shows at once and is hidden again on each early exit: no tracks, or no
            // cover.
            if (selectedTracks == null || selectedTracks.size() == 0) {
                Toast.makeText(this, "Необходимо выбрать композиции для плейлиста", Toast.LENGTH_LONG).show();
                loadingView.setVisibility(View.GONE);
            } else {
                JSONArray trackIds = new JSONArray();
                // Track ids are sent in list order, so songs with ids 5, 2 and 9 give [5,2,9].
                for (int i = 0; i < selectedTracks.size(); i++) {
                    trackIds.put(selectedTracks.get(i).getId());
                }
                try {
                    JSONObject cover = new JSONObject();
                    // A collection cover is sent by file name under "default". Otherwise the
                    // custom bitmap goes as a PNG at quality 100, Base64-encoded under "file" with
                    // type "png".
                    if (selectedCover != null) {
                        cover.put("default", selectedCover.getFileName());
                    } else if (coverBitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        byte[] imageData = bos.toByteArray();
                        cover.put("type", "png");
                        cover.put("file", Base64.encodeToString(imageData, Base64.DEFAULT));
                    } else {
                        Toast.makeText(this, "Создайте обложку для подарка", Toast.LENGTH_SHORT).show();
                        loadingView.setVisibility(View.GONE);
                        return;
                    }
                    // Sender, recipient and message are whatever was stored in the static fields,
                    // or empty strings if untouched since onCreate.
                    new MuzixApi().addGift(this, this, giftSender, giftRecipient, giftMessage, cover, trackIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Создайте обложку для подарка", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onInteraction(category, action, item);
        }
    }

    private void openCollection() {
        Intent intent = new Intent(this, CoversCollectionActivity.class);
        startActivityForResult(intent, 999);
    }

    private void openCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, 777);
    }

    private void openGalleryPicker() {
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(pickIntent, "Выбрать обложку"), 888);
    }

    /**
     * Cuts out the centred square whose side is the shorter edge. For 625x500 the x offset is 312
     * - 250 = 62, giving 500x500; for 500x1000 the y offset is 500 - 250 = 250.
     */
    private Bitmap cropToSquare(Bitmap srcBmp) {
        Bitmap dstBmp;
        if (srcBmp.getWidth() >= srcBmp.getHeight()) {
            dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 0, srcBmp.getHeight(), srcBmp.getHeight());
        } else {
            dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2, srcBmp.getWidth(), srcBmp.getWidth());
        }
        return dstBmp;
    }

    /**
     * Scales so the shorter side becomes 500 while keeping the aspect ratio, then crops the centre
     * square. For 400x800 the ratio is 0.5, so the size becomes 500x1000; for 1000x800 the ratio
     * is 1.25, giving 625x500.
     */
    private Bitmap scaleCover(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) width / height;

        int newWidth, newHeight;
        if (width <= height) {
            newWidth = 500;
            newHeight = (int) (500 / ratio);
        } else {
            newHeight = 500;
            newWidth = (int) (500 * ratio);
        }
        // The filter flag is false, so scaling samples pixels without smoothing.
        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        bitmap = cropToSquare(bitmap);
        return bitmap;
    }
}
