/*
 * Runs a step-by-step playlist builder: a ViewPager shows a cover step and a song search step,
 * plus album-track and selected-songs steps in "fullCreate" mode, with a row of radio buttons
 * acting as the step indicator. Fragments report user actions through onInteraction, and the
 * playlist name, chosen songs and cover are kept in static fields that onCreate resets. The cover
 * comes from a collection screen, the camera or the gallery, and each result is passed to the
 * cover fragment in onActivityResult. Saving sends names, song ids and cover data through
 * addPlaylist, and onResponse either closes the screen or, in "shortCreate" mode, adds the
 * source's tracks to the new playlist first.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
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
import uz.ssd.muzix.fragments.CreatePlaylistStep2Fragment;
import uz.ssd.muzix.fragments.CreatePlaylistStep3Fragment;
import uz.ssd.muzix.fragments.CreatePlaylistStep4Fragment;
import uz.ssd.muzix.fragments.PlaylistCoverFragment;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Artist;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.MuzixUtils;

public class CreatePlaylistActivity extends BaseMusicActivity implements ViewPager.OnPageChangeListener, PopupMenu.OnMenuItemClickListener{

    //stepper buttons
    private RadioButton[] pageButtons;
    private RadioGroup pageIndicator;

    private ViewPager viewPager;

    /**
     * Overwritten in onCreate from the "mode" intent extra; the launching intent must carry it,
     * since later code calls equals on this value.
     */
    public static String mode="fullCreate";

    //play source variables
    private String sourceType; //playlist, album or song
    /**
     * Both source values are set only in "shortCreate" mode and are sent to addTracksToPlaylist
     * once the server returns the new playlist's id.
     */
    private int sourceId; //id of the playlist, album or song

    /**
     * Static session values read when saving; onCreate clears them so a new screen never inherits
     * a previous selection.
     */
    public static String playlistName;
    public static ArrayList<Song> selectedSongs;
    public static Artist coverItem;
    public static Bitmap coverBitmap;


    private Point screenSize;
    private PlaylistCoverFragment coverFragment;
    private CreatePlaylistStep2Fragment songSearchFragment;
    private CreatePlaylistStep3Fragment albumTracksFragment;
    private CreatePlaylistStep4Fragment selectedSongsFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_playlist);

        setupToolbar("Создать плейлист");
        setupMainMenu();

        mode=getIntent().getStringExtra("mode");

        Display d = getWindowManager().getDefaultDisplay();
        screenSize=new Point();
        d.getSize(screenSize);


        if(mode.equals("shortCreate")){

            Parcelable source=getIntent().getParcelableExtra("musicSource");
            if(source!=null){
                // Exact class comparison rather than instanceof, so a subclass of these models
                // sets no source type.
                if(source.getClass().equals(Playlist.class)){
                    sourceType="playlist";
                    sourceId=((Playlist)source).getId();

                }else if(source.getClass().equals(Album.class)){
                    sourceType="album";
                    sourceId=((Album)source).getId();
                }
                else if(source.getClass().equals(Song.class)){
                    sourceType="song";
                    sourceId=((Song)source).getId();
                }
            }

        }


        //init session variables
        playlistName="";
        selectedSongs=null;
        coverBitmap=null;
        coverItem=null;
        loadingView=findViewById(R.id.animWaiter);
        loadingView.setVisibility(View.GONE);



        // The button count must equal the number of fragments added to the adapter below, because
        // onPageSelected() indexes pageButtons by page position.
        int ItemsCount=4;
        // Short mode shows only the cover and search steps, so only two indicator buttons are
        // made.
        if(mode.equals("shortCreate")){
            ItemsCount=2;
        }
        pageButtons=new RadioButton[ItemsCount];
        pageIndicator=findViewById(R.id.pageIndicator);

        int padding=MuzixUtils.dpToPx(this,2);
        for(int i=0;i<ItemsCount;i++){
            RadioButton rb=new RadioButton(this);
            // Button ids equal page positions.
            rb.setId(i);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

            rb.setButtonDrawable(R.drawable.pager_selector);
            rb.setPadding(padding,padding,padding,padding);

            pageIndicator.addView(rb,i,params);
            if(i==0){
                rb.setChecked(true);
            }
            // Disabled buttons ignore taps, so the indicator only reflects pages and never drives
            // them.
            rb.setEnabled(false);
            pageButtons[i]=rb;
        }

        //step 1
        coverFragment=new PlaylistCoverFragment();
        //step 2
        songSearchFragment=new CreatePlaylistStep2Fragment();

        //steps 3 and 4
        if(mode.equals("fullCreate")){
            // In short mode these two fragments stay null, so code using them must check mode
            // first.
            albumTracksFragment=new CreatePlaylistStep3Fragment();
            selectedSongsFragment=new CreatePlaylistStep4Fragment();
        }




        viewPager=findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);

        FragmentAdapter adapter=new FragmentAdapter(getSupportFragmentManager());

        // Insertion order fixes page positions 0 to 3, which onInteraction relies on when it calls
        // setCurrentItem(1) and setCurrentItem(2).
        adapter.addFragment(coverFragment);
        adapter.addFragment(songSearchFragment);
        if(mode.equals("fullCreate")){
            adapter.addFragment(albumTracksFragment);
            adapter.addFragment(selectedSongsFragment);
        }

        viewPager.setAdapter(adapter);
    }




    /*обрезать изображение в виде квадрата*/
    private Bitmap cropToSquare(Bitmap bitmap){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(width >= height){
            return Bitmap.createBitmap(bitmap, width / 2 - height / 2, 0, height, height);
        }
        return Bitmap.createBitmap(bitmap, 0, height / 2 - width / 2, width, width);
    }

   /*непосредственно открыть галерею для выбора обложки*/
    private void openGalleryPicker() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);


        // Request code 888 is matched in onActivityResult as the gallery result.
        startActivityForResult(Intent.createChooser(intent, "Выбрать обложку"), 888);


    }

    private void openCamera() {

        Intent intent=new Intent(CreatePlaylistActivity.this,CameraActivity.class);
        // Request code 777 marks the camera result.
        startActivityForResult(intent,777);


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 777 && resultCode == RESULT_OK) {

            Bitmap bitmap;

            // The returned URI's path is used directly as a file path for decoding.
            String filePath = data.getData().getPath();

            // Asks the library to decode the file sampled for a 500 by 500 target, then hands it
            // to the cover step without further cropping.
            bitmap = ImageUtility.decodeSampledBitmapFromPath(filePath, 500,
                    500);

            coverFragment.setCoverBitmap(bitmap);


        } else if (requestCode == 888 && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();

            try (InputStream imageStream = getContentResolver().openInputStream(selectedImage)) {



                Bitmap imageBitmap = BitmapFactory.decodeStream(imageStream);
                // A stream that does not decode to an image is ignored and the cover stays
                // unchanged.
                if(imageBitmap==null) return;
               imageBitmap=scaleAndCrop(imageBitmap);



                coverFragment.setCoverBitmap(imageBitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(requestCode==999 && resultCode==RESULT_OK){
            coverFragment.setCoverItem((Artist) data.getParcelableExtra("item"));
        }
    }

    /**
     * Scales the shorter side to 500 while keeping the aspect ratio, then crops the center square;
     * 1000x2000 gives ratio 0.5, a 500x1000 scale and a 500x500 crop from y = 250, while 3000x2000
     * gives 750x500 and a crop from x = 125.
     */
    private Bitmap scaleAndCrop(Bitmap imageBitmap) {
        int w=imageBitmap.getWidth();
        int h=imageBitmap.getHeight();

        float ratio=(float)w/h;

        int targetImSize=500;
        int finalW;
        int finalH;

        if(w<=h){
            finalW=targetImSize;
            finalH=(int)(finalW/ratio);
        }else{
            finalH=targetImSize;
            finalW=(int)(ratio*finalH);
        }



        // filter is false, so scaling picks nearest pixels without smoothing.
        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, finalW, finalH, false);
        imageBitmap=cropToSquare(imageBitmap);
        return imageBitmap;
    }

    //handles responses of api requests
    @Override
    public void onResponse(Intent intent) {
        super.onResponse(intent);

        // Action 9 carries tracks under data.tracks; they are built and shown in the album-tracks
        // step.
        if(intent.getIntExtra("action",-1)==9){
            //tracks returned by the server

            try {
                JSONObject apiResponse=new JSONObject(intent.getStringExtra("response_data"));
                JSONObject data=apiResponse.getJSONObject("data");
                JSONArray tracks=data.getJSONArray("tracks");

                Map<String,Object> result=MuzixUtils.buildTracks("empty",-1,tracks,this);
                ArrayList<Song> songList=(ArrayList<Song>)result.get("tracks");

                //show the returned tracks
                albumTracksFragment.showSongs(songList);

            } catch (JSONException e) {
                //malformed response is ignored
            }



        } else if(intent.getIntExtra("action",-1)==14){

                // Action 14 reports the created playlist; in short mode its id is read and the
                // source playlist, album or song is added to it, and any parse or request
                // exception is dropped here.
                if(mode.equals("shortCreate")){

                    try {
                        JSONObject apiResponse=new JSONObject(intent.getStringExtra("response_data"));
                        JSONObject data=apiResponse.getJSONObject("data");
                        int id=data.getInt("id");

                        new MuzixApi().addTracksToPlaylist(this,this,id,sourceType,""+sourceId);



                    } catch (Exception e) {

                    }


                }else{

                    // In full mode the songs were already sent with addPlaylist, so creation is
                    // complete.
                    loadingView.setVisibility(View.GONE);
                    Toast.makeText(this,"Плейлист успешно создан",Toast.LENGTH_LONG).show();
                    finish();
                }



        }else if(intent.getIntExtra("action",-1)==28){
            // Action 28 confirms that tracks were added to the new playlist and closes the screen.
            Toast.makeText(this,"Плейлист c выбранными композициями успешно создан.",Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetInPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking one button in the RadioGroup unchecks the one checked before, so exactly the
        // current step stays marked.
        pageButtons[position].setChecked(true);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Ids 1 to 3 match the items added to the popup in onInteraction.
        if(item.getItemId()==1){
            //коллекция
            openCollection();

        }else if(item.getItemId()==2){
            //фото
            openCamera();
        }else if(item.getItemId()==3){
            //галерея
            openGalleryPicker();
        }
         // Returns true for any item, so the click counts as handled even for unknown ids.
         return true;
    }

    /*открыть Activity для выбора обложки из коллекции*/
    private void openCollection() {
        Intent intent=new Intent(CreatePlaylistActivity.this,CoversCollectionActivity.class);
        // Request code 999 marks a cover picked from the collection; its "item" extra is read as
        // an Artist.
        startActivityForResult(intent,999);
    }

    @Override
    public void onInteraction(String featureName, String action, Parcelable data) {

        if(featureName.equals("song") && action.equals("add")){

            // The list is created on first add; the same song can be added more than once.
            if(selectedSongs==null){
                selectedSongs=new ArrayList<>();
            }
            selectedSongs.add((Song)data);
        }else if(featureName.equals("song") && action.equals("remove")){
            if(selectedSongs!=null && selectedSongs.size()>0){
                // remove(Object) drops only the first element equal to the given song, as judged
                // by Song.equals.
                selectedSongs.remove((Song)data);
            }
        }else if(featureName.equals("step1") && action.equals("show_popup")){

            PopupMenu popupMenu=new PopupMenu(this,pageIndicator);
            // The photo option appears only on devices reporting a camera; collection and gallery
            // are always offered.
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
                popupMenu.getMenu().add(0,1,1,"Коллекция");
                popupMenu.getMenu().add(0,2,2,"Сделать фото");
            }else{
                popupMenu.getMenu().add(0,1,1,"Коллекция");
            }
            popupMenu.getMenu().add(0,3,3,"Галерея");
            popupMenu.setOnMenuItemClickListener(this);

            popupMenu.show();

        }else if(featureName.equals("step1") && action.equals("showCollection")){

            openCollection();

        }else if(featureName.equals("step1") && action.equals("nextStep")){

            viewPager.setCurrentItem(1,true);

        } else if(featureName.equals("step2") && action.equals("nextStep")){

            viewPager.setCurrentItem(2,true);

        }else if((featureName.equals("step4") || featureName.equals("step2")) && action.equals("save")){

            //сохранение плейлиста

            loadingView.setVisibility(View.VISIBLE);

            // Song ids keep selection order; with nothing selected an empty array is sent.
            JSONArray cids=new JSONArray();
            if(selectedSongs!=null && selectedSongs.size()>0){
                for(int i=0;i<selectedSongs.size();i++){
                    cids.put(selectedSongs.get(i).getId());
                }
            }
            // An empty or null name is replaced with a default before sending.
            if(playlistName==null ||  playlistName.length()==0){
                playlistName="Мой плейлист";
            }

            JSONObject imagedata=new JSONObject();
            try {
                // A collection cover wins over a bitmap and is sent by its file name under
                // "default".
                if(coverItem!=null){
                    imagedata.put("default",coverItem.getFileName());
                }else{
                    // Without any cover the save is abandoned before a request is made, and the
                    // loading view is hidden again.
                    if(coverBitmap==null){
                        Toast.makeText(this,"Создайте обложку для плейлиста",Toast.LENGTH_SHORT).show();
                        loadingView.setVisibility(View.GONE);
                        return;
                    }
                    ByteArrayOutputStream stream=new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    coverBitmap.compress(Bitmap.CompressFormat.PNG,100,stream);
                    byte[] byteArray=stream.toByteArray();
                    imagedata.put("type","png");
                    // Base64.DEFAULT wraps the output with line breaks.
                    String coverEncoded=Base64.encodeToString(byteArray,Base64.DEFAULT);
                    imagedata.put("file",coverEncoded);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Save events must pass a Bundle as data; a missing "visibility" reads as 0.
            new MuzixApi().addPlaylist(this,this,playlistName,imagedata,cids,((Bundle)data).getInt("visibility"));



        }else{
            super.onInteraction(featureName, action, data);
        }
        // In full mode the selected-songs step is refreshed after each interaction that reaches
        // this point, including ones passed to the base class; early returns during save skip it,
        // and the list passed may be null.
        if(mode.equals("fullCreate")){
            selectedSongsFragment.updateSongs(selectedSongs);
        }
    }
}
