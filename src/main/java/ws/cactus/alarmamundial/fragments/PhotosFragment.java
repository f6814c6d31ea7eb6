/*
 * Shows a swipeable pager of photos with each photo's date, text and author, taking each picture
 * from a bundled asset when one exists for the screen density, or else from its URL. onCreateView
 * builds the PhotoViewAdapter over the inflated layout. onActivityCreated creates a loader whose
 * success callback hands the list to showPhotos. onStart registers a local receiver for "Refresh"
 * broadcasts and sends an update request, and each received refresh makes the loader load again.
 * The index of the shown photo, curIndex, is shared by the buttons, the swipe callbacks and the
 * text display, while ImgAdapter builds the pager pages from the same holder list.
 */
package ws.cactus.alarmamundial.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.intent.PhotoListUpdateIntent;
import ws.cactus.alarmamundial.intent.RefreshListIntent;
import ws.cactus.alarmamundial.launchers.ModelLoaderLauncher;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;
import ws.cactus.alarmamundial.models.Photo;
import ws.cactus.alarmamundial.models.PhotoList;
import ws.cactus.alarmamundial.utils.ImageDisplayer;
import ws.cactus.alarmamundial.utils.IoUtils;
import ws.cactus.alarmamundial.utils.LoaderCreators;
import ws.cactus.alarmamundial.views.AMTextView;
import ws.cactus.alarmamundial.views.CustomViewPager;

public class PhotosFragment extends TrackeableFragment {
    private final static String TAG = "PhotosFragment";

    /**
     * Created in onCreateView and nulled in onDestroy; the loader callback and onActivityCreated
     * dereference it, so onCreateView must run first.
     */
    private PhotoViewAdapter viewAdapter;
    private LocalBroadcastManager manager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Recreated on every onActivityCreated; the receiver calls load on it, so it must exist before
     * the receiver is registered in onStart.
     */
    private ModelLoaderLauncher<PhotoList> photoLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.photos_fragment, container, false);
        viewAdapter = new PhotoViewAdapter(baseView);
        return baseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        manager = LocalBroadcastManager.getInstance(getActivity());
        // Releases any loader left from an earlier onActivityCreated before a new one replaces the
        // reference.
        destroyLoader();
        photoLoader =
                LoaderCreators.createPhotoListLoader(getActivity(),
                                                         new OnDataLoadListener<PhotoList>() {
                    @Override
                    public void onDataLoaded(PhotoList data) {
                        Log.w("PhotosFragment", "loaded!");
                        // Each successful load rebuilds all pages from the list, and the index
                        // goes back to the first photo.
                        viewAdapter.showPhotos(data.lista);
                    }
                    @Override
                    public void onDataLoadFailure(int id,Exception exception) {
                        // A failure is only logged, so a screen that has not shown a list yet
                        // stays on the progress bar.
                        Log.e("PhotosFragment", "error on loading", exception  );
                    }
                });
        // Puts the views in their empty state: progress bar, hidden buttons, blank texts and index
        // 0. It also attaches the click and swipe listeners.
        viewAdapter.onInstantiated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is released first, then the adapter's view references are dropped.
        destroyLoader();
        destroyViewAdapter();
    }

    private void destroyLoader() {
        if (photoLoader != null) {
            photoLoader.destroy();
            photoLoader = null;
        }
    }

    private void destroyViewAdapter() {
        if (viewAdapter != null) {
            viewAdapter.onDestroy();
            viewAdapter = null;
        }
    }

    @Override
    public void onStart() {
        // A new receiver on each start, paired with the unregister in onStop, so it only listens
        // while the fragment is started.
        broadcastReceiver = new PhotoListActualizator();

        IntentFilter intentFilter = new IntentFilter();
        // An intent reaches the receiver only with action "Refresh" and with every one of its
        // categories in this filter, here just the PhotoList class's simple name.
        intentFilter.addAction("Refresh");
        intentFilter.addCategory(PhotoList.class.getSimpleName());

        manager.registerReceiver(broadcastReceiver, intentFilter);

        // The receiver is registered before the update request goes out, so it is already
        // listening when a refresh broadcast arrives.
        actualize();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Must be the same instance registered in onStart; the field is then nulled until the next
        // start.
        manager.unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        super.onStop();
    }

    public void actualize() {
        // Goes through the local manager, so only receivers registered with it in this process can
        // get the request.
        Intent startCacheUpdateIntent = new PhotoListUpdateIntent(getActivity(), "UpdateOnce");
        manager.sendBroadcast(startCacheUpdateIntent);
    }

    /**
     * Opening the asset is only a presence test: an IOException means the file is not under
     * data/imagenes/. The opened stream is closed at once.
     */
    public boolean existFileInAssets(String imgName){
        AssetManager mg = getResources().getAssets();
        boolean exists;
        try {
            mg.open("data/imagenes/" + imgName).close();
            exists = true;
        } catch (IOException ex) {
            Log.i(TAG, "file not in assets: " + ex.getMessage());
            exists = false;
        }

        return exists;
    }
    /**
     * Returns null when the asset cannot be opened, since the IOException is swallowed; the stream
     * is closed in finally whether or not decoding worked.
     */
    public Drawable getImgDrawableFromAssets(String imgName){
        Drawable drawable = null;
        AssetManager assets = getActivity().getAssets();
        InputStream stream = null;
        try {
            stream = assets.open("data/imagenes/" + imgName);
            drawable = Drawable.createFromStream(stream, null);
        } catch (IOException ex) {
        } finally {
            IoUtils.closeSilently(stream);
        }
        return drawable;
    }




    /**
     * Not the pager's adapter: it owns the surrounding widgets, the holder list and the current
     * index, and ImgAdapter supplies the pages.
     */
    public class PhotoViewAdapter implements CustomViewPager.OnSwipeOutListener {
        private ProgressBar progress;
        private CustomViewPager viewPager;
        private ImageButton btnPrevious;
        private ImageButton btNext;
        private AMTextView photoDescDate;
        private AMTextView photoDescText;
        private AMTextView photoCopyrightAuthor;

        /**
         * The same list object is handed to each ImgAdapter, so clearing it here also empties the
         * data of the adapter already on the pager.
         */
        private List<OnePhotoViewHolder> onePhotoViews;

        /**
         * Position of the photo whose texts are shown; it stays within 0 and size-1 while the list
         * is non-empty.
         */
        private int curIndex;

        /* ***************************'
         * initializing functions
         * ***************************/
        public PhotoViewAdapter(View baseView) {
            init(baseView);
        }

        private void init(View baseView){
            progress = (ProgressBar)baseView.findViewById(R.id.photos_progress);
            viewPager = (CustomViewPager) baseView.findViewById(R.id.viewpager);
            btnPrevious = (ImageButton)baseView.findViewById(R.id.previous);
            btNext = (ImageButton)baseView.findViewById(R.id.next);

            photoDescDate = (AMTextView)baseView.findViewById(R.id.photo_desc_date);
            photoDescText = (AMTextView)baseView.findViewById(R.id.photo_desc_text);
            photoCopyrightAuthor = (AMTextView)baseView.findViewById(R.id.photo_copyright_author);

            onePhotoViews = new ArrayList<OnePhotoViewHolder>();
        }

        public void onInstantiated(){
            showProgress();
            btnsDisabled();
            textsNoContent();


            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The guard keeps the index from going below 0; at the first photo the click
                    // does nothing.
                    if(!PhotoViewAdapter.this.isFirstPhoto()) {
                        --curIndex;
                        //for animating, avoiding the snap
                        viewPager.setCurrentItem(curIndex, true);
                        showOnePhoto();
                    }
                }
            });

            btNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With three photos the index stops at 2, because isLastPhoto compares against
                    // size-1.
                    if(!PhotoViewAdapter.this.isLastPhoto()) {
                        ++curIndex;
                        //animating, avoiding the snap
                        viewPager.setCurrentItem(curIndex, true);
                        showOnePhoto();
                    }
                }
            });

            // Keeps one page on each side alive, so the current ImageView and its neighbours exist
            // while farther pages are destroyed.
            viewPager.setOffscreenPageLimit(1);
            // Swipes reported by the pager move the index here; unlike the buttons, these handlers
            // do not call setCurrentItem.
            viewPager.setOnSwipeOutListener(this);

            // Long photo texts scroll inside their view instead of being cut off.
            photoDescText.setMovementMethod(new ScrollingMovementMethod());

            curIndex = 0;
        }

        @Override
        public void onSwipeToPrevious() {
            // Same bounds rule as the previous button: no change at index 0.
            if(!isFirstPhoto()) {
                --curIndex;
                showOnePhoto();
            }
        }

        @Override
        public void onSwipeToNext() {
            if(!isLastPhoto()) {
                ++curIndex;
                showOnePhoto();
            }
        }

        /**
         * Drops every view reference and the list; the fragment nulls its own reference to this
         * adapter right after.
         */
        public void onDestroy(){
            progress = null;
            viewPager = null;
            btnPrevious = null;
            btNext = null;
            photoDescDate = null;
            photoDescText = null;
            photoCopyrightAuthor = null;
            onePhotoViews = null;

        }



        /* ***************************'
         * show Photo functions
         * ***************************/
        public void showPhotos(List<Photo> photos) {
            // The density class picks which image variant to use: low, medium, or high for any
            // other class.
            int density = IoUtils.getDpiClassification(getActivity());

            // The list may be null after onDestroy, so it is recreated rather than cleared.
            if(onePhotoViews == null)
                onePhotoViews = new ArrayList<OnePhotoViewHolder>();
            else
                onePhotoViews.clear();

            curIndex = 0;
            OnePhotoViewHolder onePhotoView;
            for(Photo photo : photos){
                String imgName;
                String imgUrl;
                boolean imgInAssets = true;

                // For example a DENSITY_LOW screen takes the low-variant name and URL; a density
                // above medium falls through to the high variant.
                if(density == DisplayMetrics.DENSITY_LOW){
                    imgName = photo.getImgLowName();
                    imgUrl = photo.getImgLowUrl();
                }else if(density == DisplayMetrics.DENSITY_MEDIUM){
                    imgName = photo.getImgMediumName();
                    imgUrl = photo.getImgMediumUrl();
                }else {
                    imgName = photo.getImgHighName();
                    imgUrl = photo.getImgHighUrl();
                }
                //if file exists it uses the assets one
                //otherwise uses the online one
                if(! existFileInAssets(imgName)){
                    imgInAssets = false;
                }

                // imagen gets the asset name when the asset exists and the URL otherwise; the flag
                // tells ImgAdapter which one it holds.
                onePhotoView = new OnePhotoViewHolder(
                        (imgInAssets? imgName : imgUrl),
                        imgInAssets,
                        photo.getTime(),
                        photo.texto,
                        photo.autor);
                onePhotoViews.add(onePhotoView);
            }

            // An empty list takes away the pager's adapter, whose list was just emptied, and goes
            // back to the progress bar with hidden buttons and no texts, as before the first list.
            if(onePhotoViews.size() > 0) {
                // A new pager adapter is built each time instead of notifying the old one of the
                // changed list.
                ImgAdapter imgAdapter = new ImgAdapter(getActivity(), onePhotoViews);
                viewPager.setAdapter(imgAdapter);

                //show buttons
                btnsEnabled();

                // The pager becomes visible, then the texts for index 0 are filled and each button
                // is set; with one photo both end hidden, as index 0 is first and last.
                showPhotoSwitcher();
                showOnePhoto();
            } else {
                viewPager.setAdapter(null);
                showProgress();
                btnsDisabled();
                textsNoContent();
            }
        }


        /* ***************************
         * internal functionality
         * ***************************/
        private void showProgress() {
            // INVISIBLE rather than GONE keeps the pager's space in the layout while the progress
            // bar shows.
            progress.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
        }

        private void btnsDisabled(){
            btnPreviousDisabled();
            btnNextDisabled();
        }
        private void btnsEnabled(){
            btnPreviousEnabled();
            btnNextEnabled();
        }

        /**
         * A disabled button is also GONE, so it takes no space and cannot be tapped.
         */
        private void btnPreviousDisabled() {
            btnPrevious.setEnabled(false);
            btnPrevious.setVisibility(View.GONE);
        }
        private void btnPreviousEnabled() {
            btnPrevious.setEnabled(true);
            btnPrevious.setVisibility(View.VISIBLE);
        }

        private void btnNextDisabled() {
            btNext.setEnabled(false);
            btNext.setVisibility(View.GONE);
        }
        private void btnNextEnabled() {
            btNext.setEnabled(true);
            btNext.setVisibility(View.VISIBLE);
        }
        /**
         * Hides the previous button on the first photo and shows it elsewhere, keeping it in line
         * with the bounds check in the click handler.
         */
        private void setPreviousState() {
            if (isFirstPhoto()) {
                btnPreviousDisabled();
            }else{
                btnPreviousEnabled();
            }
        }
        private void setNextState() {
            if (isLastPhoto()) {
                btnNextDisabled();
            }else{
                btnNextEnabled();
            }

        }

        private void textsNoContent(){
            photoDescDate.setText("");
            photoDescText.setText("");
            photoCopyrightAuthor.setText("");
        }

        private void showPhotoSwitcher() {
            progress.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }

        /**
         * Needs a non-empty list and an index in range; List.get throws otherwise.
         */
        private void showOnePhoto() {
            photoDescDate.setText(onePhotoViews.get(curIndex).fecha);
            photoDescText.setText(onePhotoViews.get(curIndex).texto);
            photoCopyrightAuthor.setText(onePhotoViews.get(curIndex).autor);

            setPreviousState();
            setNextState();
        }

        private boolean isFirstPhoto(){
            return curIndex == 0;
        }

        private boolean isLastPhoto(){
            // On an empty list size-1 is -1, which never equals an index of 0 or more, so this
            // gives false.
            return curIndex == (onePhotoViews.size() -1);
        }



    }



    /**
     * Makes one full-size ImageView per page on demand, loading the image either from assets or
     * from its URL.
     */
    private class ImgAdapter extends PagerAdapter {
        private List<OnePhotoViewHolder> listPhotosViews;
        private Context mContext;


        public ImgAdapter(Context context, List<OnePhotoViewHolder> listPhotosViews) {
            this.listPhotosViews = listPhotosViews;
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            final OnePhotoViewHolder onePhotoView = getItem(position);

            final ImageView theImage = new ImageView(mContext);

            // Center crop fills both dimensions and trims whatever overflows.
            theImage.setScaleType(ImageView.ScaleType.CENTER_CROP); //traditional form... fits also full width.
            ViewGroup.LayoutParams lp;

            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            theImage.setLayoutParams(lp);

            // The asset is decoded on the calling thread; an OutOfMemoryError or other exception
            // is only logged and the page stays empty, as it also does when the drawable comes
            // back null.
            if(onePhotoView.imgInAssets){
                try{
                    //need to put the image on the view
                    theImage.setImageDrawable(getImgDrawableFromAssets(onePhotoView.imagen));
                }catch(OutOfMemoryError ex){
                    Log.i(TAG, "OutOfMemoryError: " + ex.getMessage());
                }catch(Exception ex){
                    Log.i(TAG, "Throwable: " + ex.getMessage());
                }
            }else{
                // Remote loading goes through ImageDisplayer; the listener only logs the bitmap
                // size on success and sets a fallback image on failure.
                ImageDisplayer.getInstance().displayRemoteImage(getActivity(), onePhotoView.imagen, theImage,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Log.i(TAG, "Bitmap width: " + String.valueOf(loadedImage.getWidth()));
                                Log.i(TAG, "bitmap height: " + String.valueOf(loadedImage.getHeight()));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Log.i(TAG, "error loading: " + failReason.getType().name());

                                try{
                                    // Fallback picture for a failed download; errors while setting
                                    // it are logged and the page stays empty.
                                    theImage.setImageResource(R.drawable.no_available);
                                }catch(OutOfMemoryError ex){
                                    Log.i(TAG, "OutOfMemoryError: " + ex.getMessage());
                                }catch(Exception ex){
                                    Log.i(TAG, "Throwable: " + ex.getMessage());
                                }
                            }
                        });
            }
            // The page view is added at index 0 of the pager's container.
            view.addView(theImage, 0);
            // The view itself is the page key, which is why isViewFromObject compares the view
            // with the key.
            return theImage;
        }

        public OnePhotoViewHolder getItem(int position){
            return listPhotosViews.get(position);
        }

        @Override
        public int getCount() {
            return listPhotosViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed and its drawable cleared, so a destroyed page no longer holds
            // its image.
            container.removeView((View) object);
            ((ImageView) object).setImageDrawable(null);
        }
    }

    /**
     * One entry per photo, with the display texts and where its image comes from.
     */
    private class OnePhotoViewHolder{
        //this stores the URL or the asset name; the boolean tells whether to search it on the assets
        private String imagen;
        private String fecha;
        private String texto;
        private String autor;

        /**
         * When true, imagen is a name under data/imagenes/ in assets; when false it is a URL.
         */
        private boolean imgInAssets;

        public OnePhotoViewHolder(String imagen,
                                boolean imgInAssets,
                                String fecha,
                                String texto,
                                String autor) {
            this.imagen = imagen;
            this.imgInAssets = imgInAssets;
            this.fecha = fecha;
            this.texto = texto;
            this.autor = autor;
        }

    }

    /**
     * Answers refresh broadcasts by reloading the photo list.
     */
    private class PhotoListActualizator extends BroadcastReceiver{
        @Override
        public void onReceive(Context rContext, Intent rIntent) {
            // The cast requires the broadcast to be a RefreshListIntent; a plain Intent with the
            // same action and category would throw ClassCastException.
            RefreshListIntent intent = (RefreshListIntent) rIntent;
            // An error only shows a short toast; load still runs, so whatever the loader then
            // returns is displayed.
            if(intent.hasError()){
                Toast.makeText(getActivity(), R.string.photos_list_not_actualized, Toast.LENGTH_SHORT).show();
            }
            // Safe to reach here only while the receiver is registered, between onStart and
            // onStop, after onActivityCreated has created the loader.
            photoLoader.load();
        }
    }
}
