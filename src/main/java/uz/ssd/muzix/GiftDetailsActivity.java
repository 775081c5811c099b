/*
 * Shows a gift passed in by the caller, then requests its full data from MuzixApi by its key.
 * onResponse replaces the gift with the parsed result and fills the song list. Once the cover
 * image has loaded, BlurCoverTask scales and blurs it to make the background. A play tap on a song
 * opens AudioPlayerActivity with the whole gift and that song's index, but only when
 * MuzixUtils.checkWifi returns true.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import adapter.SongAdapter2;
import uz.ssd.muzix.model.Album2;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.BitmapBlur;
import uz.ssd.muzix.util.MuzixUtils;

/**
 * Shows one received gift taken from the "selectedGift" extra: header texts, a blurred cover
 * background, and the gift's song list requested by its key.
 */
public class GiftDetailsActivity extends BaseMusicActivity {

    private ImageView coverImage, blurBackground;
    private TextView senderNameView, recipientNameView, messageView;
    private RecyclerView giftList;
    /**
     * Starts as the parcelable from the intent; onResponse replaces it with the parsed response,
     * so later plays use the parsed song list.
     */
    private Album2 gift;

    @Override
    public void onResponse(Intent intent) {
        super.onResponse(intent);
        int action = intent.getIntExtra("action", -1);
        // Action 22 carries the raw gift response; every action is also passed to the base class
        // first.
        if (action == 22) {
            gift = MuzixUtils.parseGift(this, intent.getStringExtra("response_data"));
            SongAdapter2 albumSongAdapter = new SongAdapter2(gift.getSongs(), this);
            giftList.setAdapter(albumSongAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_details);
        setupToolbar("");
        setupMainMenu();
        blurBackground = findViewById(R.id.blurBG);
        gift = getIntent().getParcelableExtra("selectedGift");
        coverImage = findViewById(R.id.cover);

        // Only onLoadingComplete does anything, so if loading fails or is cancelled, no blurred
        // background is made.
        ImageLoader.getInstance().displayImage(gift.getCoverUrl(), coverImage, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                BlurCoverTask blurCoverTask = new BlurCoverTask();
                blurCoverTask.execute(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingStarted(String s, View view) {
            }
        });

        senderNameView = findViewById(R.id.senderName);
        senderNameView.setText("Подарок от '" + gift.getSenderName() + "'");
        recipientNameView = findViewById(R.id.recipientName);
        recipientNameView.setText("Привет, " + gift.getRecipientName() + "!");
        messageView = findViewById(R.id.messageText);
        messageView.setText(gift.getMessage());

        giftList = findViewById(R.id.list);
        giftList.setHasFixedSize(true);
        LinearLayoutManager pLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        giftList.setLayoutManager(pLayoutManager);

        MuzixApi muzixApi = new MuzixApi();
        // Because the response arrives asynchronously, the onResume that follows usually still
        // finds no adapter and sends the request again.
        muzixApi.loadGift(this, this, gift.getKey());
    }

    @Override
    public void onInteraction(String category, String action, Parcelable value) {
        // Any other category or action goes to the base class.
        if (category.equals("song") && action.equals("play")) {
            if (MuzixUtils.checkWifi(this)) {
                int startPosition = 0;
                // Finds the tapped song by id. For song ids 7, 9 and 12 and a tap on 9, the start
                // index is 1; an id with no match keeps index 0.
                for (int i = 0; i < gift.getSongs().size(); i++) {
                    if (((Song) value).getId() == gift.getSongs().get(i).getId()) {
                        startPosition = i;
                        break;
                    }
                }
                Intent intent = new Intent(this, AudioPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("music_source", gift);
                intent.putExtra("startIndex", startPosition);
                startActivity(intent);
            }
        } else
            super.onInteraction(category, action, value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the gift again whenever the screen comes back before the list has been filled.
        if (giftList.getAdapter() == null) {
            MuzixApi muzixApi = new MuzixApi();
            muzixApi.loadGift(this, this, gift.getKey());
        }
    }

    private class BlurCoverTask extends AsyncTask<Bitmap, Void, ArrayList<Bitmap>> {
        @Override
        protected ArrayList<Bitmap> doInBackground(Bitmap... bitmaps) {
            ArrayList<Bitmap> result = new ArrayList<>();
            try {
                // Scales to 150x150 without filtering, then blurs a mutable copy with the argument
                // 50, so the scaled bitmap itself is not handed to the blur.
                Bitmap bitmap = Bitmap.createScaledBitmap(bitmaps[0], 150, 150, false);
                Bitmap blurredCover = BitmapBlur.blur(bitmap.copy(bitmap.getConfig(), true), 50, true);
                result.add(blurredCover);
                // Index 0 holds the blurred bitmap and index 1 the scaled one; only index 0 is
                // used below.
                result.add(bitmap);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning null on an exception leaves the background unchanged, because
            // onPostExecute skips a null result.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmapCollection) {
            super.onPostExecute(bitmapCollection);
            if (bitmapCollection != null) {
                blurBackground.setImageBitmap(bitmapCollection.get(0));
            }
            System.gc();
        }
    }

}
