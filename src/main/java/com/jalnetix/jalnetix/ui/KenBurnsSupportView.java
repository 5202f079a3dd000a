/*
 * A frame that cross-fades between two stacked image views, panning and zooming each new picture
 * in turn. setImages fills the image list on a worker thread. onFinishInflate finds the two views
 * and the caption, and attaching the view starts a handler loop that calls swapImage on each cycle
 * until detach. Each swap picks a random image different from the last, loads it with Glide from
 * the local cache or its URL, and when it is ready sets the caption and fades the two views. The
 * images list is written on the worker thread and read on the handler's thread.
 */
package com.jalnetix.jalnetix.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.misc.ImageHandler;
import com.jalnetix.jalnetix.misc.ImageResults;
import com.jalnetix.jalnetix.misc.VersionHandler;
import com.jalnetix.jalnetix.misc.VersionResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class KenBurnsSupportView extends FrameLayout {

    private ImageView[] imageViews;
    private ArrayList<ImageResults> images;
    /**
     * Each pan lasts this long, and the loop delay is derived from it: 10000 - 2 * 400 = 9200 ms
     * between swaps.
     */
    private int intervalMillis = 10_000;
    /**
     * Length of the cross-fade in milliseconds, also subtracted twice from the loop delay.
     */
    private int fadeDuration = 400;
    private final Random random = new Random();
    /**
     * Scales are drawn between minScale and maxScale, so the picture is always enlarged and can
     * move without exposing an edge.
     */
    private float maxScale = 1.5f;
    private float minScale = 1.2f;
    private Context context;

    /**
     * -1 means no swap has run yet; afterwards it alternates between 0 and 1 to choose the view
     * that shows the next image.
     */
    private int currentIndex = -1;
    /**
     * Index into images of the picture chosen by the latest swap; the next draw must differ from
     * it, and the load callbacks read the caption from it.
     */
    private int lastIndex = 0;
    private TextView copyrightView;

    private String copyrightUrl;

    public KenBurnsSupportView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Draws independent start and end scales and offsets, so every pan has its own zoom and
     * direction; nothing moves when the pref_panning_images preference is off (it defaults to on).
     */
    public void animate(View imageView) {
        float startScale = randomScale();
        float endScale = randomScale();

        float startTx = randomOffset(imageView.getWidth(), startScale);
        float startTy = randomOffset(imageView.getHeight(), startScale);
        float endTx = randomOffset(imageView.getWidth(), endScale);
        float endTy = randomOffset(imageView.getHeight(), endScale);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPanningImagesAllowed = sharedPref.getBoolean("pref_panning_images", true);

        if(isPanningImagesAllowed)
            applyAnimation(imageView, intervalMillis, startScale, endScale, startTx, startTy, endTx, endTy);
    }

    /**
     * Jumps the view to the start pose first so the animator tweens from it, then animates
     * translation and scale together over durationMillis.
     */
    private void applyAnimation(
            View view,
            long durationMillis,
            float startScale,
            float endScale,
            float tx,
            float ty,
            float endTx,
            float endTy
    ) {
        view.setScaleX(startScale);
        view.setScaleY(startScale);
        view.setTranslationX(tx);
        view.setTranslationY(ty);

        view.animate()
                .translationX(endTx)
                .translationY(endTy)
                .scaleX(endScale)
                .scaleY(endScale)
                .setDuration(durationMillis)
                .start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSlideshow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so no swap runs or loads into views that are no longer attached.
        handler.removeCallbacks(cycleRunnable);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Passing this as the root attaches the inflated children directly to this frame.
        View container = inflate(getContext(), R.layout.view_kenburns, this);

        copyrightView = this.findViewById(R.id.image_copyright);

        // Exactly two views are used, and the index arithmetic in swapImage assumes this array
        // length.
        imageViews = new ImageView[2];

        imageViews[0] = container.findViewById(R.id.image0);
        imageViews[1] = container.findViewById(R.id.image1);
    }

    public KenBurnsSupportView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KenBurnsSupportView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Linear pick in [minScale, maxScale): a draw of 0.5 gives 1.2 + 0.5 * 0.3 = 1.35.
     */
    private float randomScale() {
        return minScale + random.nextFloat() * (maxScale - minScale);
    }

    /**
     * A scaled view overhangs by (scale - 1) * dimension split over both sides, so the offset
     * stays within plus or minus half of it: scale 1.4 and width 1000 give maxOffset 400 and an
     * offset in [-200, 200).
     */
    private float randomOffset(int dimension, float scale) {
        float maxOffset = (scale - 1.0f) * dimension;
        return (random.nextFloat() - 0.5f) * maxOffset;
    }

    /**
     * Created on the constructing thread's looper, so the loop and its swaps run on that thread.
     */
    private final Handler handler = new Handler();



    /**
     * The direct call sets up the first view at once; the posted runnable runs after it and
     * performs the first real image swap.
     */
    private void startSlideshow() {
        handler.post(cycleRunnable);
        swapImage();
    }

    private Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            swapImage();
            // schedule the next swap so its fade overlaps the end of the current pan
            handler.postDelayed(this, intervalMillis - fadeDuration * 2);
        }
    };

    private void swapImage() {

        try {
            ImageHandler imageHandler = new ImageHandler(context);

            // On the first call no image is loaded yet: view 1 only starts panning, and the next
            // call moves to view 0.
            if (currentIndex == -1) {
                currentIndex = 1;
                ImageView imageView = imageViews[currentIndex];
                animate(imageView);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(fadeDuration);
                animatorSet.start();
                return;
            }

            final int previousIndex = currentIndex;
            // Toggles 1 to 0 and 0 to 1, so the view just shown becomes the previous one.
            currentIndex = (currentIndex + 1) % imageViews.length;
            final ImageView nextView = imageViews[currentIndex];
            // The next view stays invisible until its image is ready and the fade starts.
            nextView.setAlpha(0f);

            long minValue = 0;
            // The random index falls in 0..size-1 and is redrawn until it differs from the last
            // one. Because lastIndex starts at 0, the first swap never picks index 0. A list of
            // one image (or none) has no other index, so its one draw stands.
            long maxValue = images.size()-1;
            // make sure next image is different
            while(lastIndex == (lastIndex = (int) (new Random().nextDouble() * (maxValue - minValue + 1) + minValue)) && maxValue > 0); // always run once

            final String nextImageUrl = images.get(lastIndex).getImageUrl();

            // A cached copy is read from local storage; otherwise the image is fetched from its
            // URL while a copy is saved.
            if(imageHandler.checkImageCache(nextImageUrl)) {
                String appDir = context.getExternalFilesDir(null).getPath();
                File cacheDir = new File(appDir, "GarteRix");
                // The cached file is named after the last path segment of the URL, so "x/y/z.jpg"
                // is read from GarteRix/z.jpg.
                File image = new File(cacheDir, nextImageUrl.substring(nextImageUrl.lastIndexOf('/') + 1, nextImageUrl.length()));

                // Both callbacks return false, so Glide still sets the drawable into the target
                // view itself.
                Glide.with(context).load(image).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // On failure the next view stays at alpha 0 and the previous picture
                        // remains visible; the loop tries another image on its next cycle.
                        copyrightView.setText("Error loading image. Trying again soon.");
                        Log.i("swapImage", "Could not CACHE LOAD next image");

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // previousIndex was captured before the toggle, so this fades out the view
                        // that was showing before this swap.
                        ImageView previousView = imageViews[previousIndex];

                        copyrightView.setText(images.get(lastIndex).getImageCopyrightName() + "\n© " + images.get(lastIndex).getImageCopyrightAuthor());
                        copyrightUrl = images.get(lastIndex).getImageCopyrightUrl();

                        animate(nextView);

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(fadeDuration);
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(previousView, "alpha", 1f, 0f),
                                ObjectAnimator.ofFloat(nextView, "alpha", 0f, 1f)
                        );
                        animatorSet.start();

                        return false;
                    }
                }).into(imageViews[currentIndex]);

            } else {

                // The cache write runs apart from the display load, so showing the image does not
                // wait for the copy to be stored.
                new Thread(new Runnable() { // save image on new thread
                    @Override
                    public void run() {
                        imageHandler.saveImageToCache(nextImageUrl);
                    }
                }).start();

                Glide.with(context).load(nextImageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        copyrightView.setText("Error loading image. Trying again soon.");
                        Log.i("swapImage", "Could not DOWNLOAD next image");

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        ImageView previousView = imageViews[previousIndex];

                        copyrightView.setText(images.get(lastIndex).getImageCopyrightName() + "\n© " + images.get(lastIndex).getImageCopyrightAuthor());
                        copyrightUrl = images.get(lastIndex).getImageCopyrightUrl();

                        animate(nextView);

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(fadeDuration);
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(previousView, "alpha", 1f, 0f),
                                ObjectAnimator.ofFloat(nextView, "alpha", 0f, 1f)
                        );
                        animatorSet.start();

                        return false;
                    }
                }).into(imageViews[currentIndex]);
            }
        } catch(Exception e) {
            // Errors stop only this swap; since they are caught here, cycleRunnable still
            // schedules the next one.
            e.printStackTrace();
            Log.d("MainHeaderView", "Problem swapping image");
        }
    }

    /**
     * Runs on a worker thread: when the database says a check is due, it fetches the version data,
     * downloads the image list only if the stored images version differs, and then records the
     * version and the check time. In every case it then reads the image list from the database.
     */
    public void setImages() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                DatabaseHandler databaseHandler = new DatabaseHandler(context);
                ImageHandler imageHandler = new ImageHandler(context);

                if(databaseHandler.checkNewImagesXML()) {

                    Log.d("setImages", "time to check for new images");

                    VersionResults versionResults = new VersionHandler(context).getVersionsXML();
                    /* compare stored images version with the fetched one */
                    if (!databaseHandler.getImagesVersion().equals(versionResults.getImagesVersion()))
                    {  /* get latest images */
                        Log.d("setImages", "new version available");
                        imageHandler.getImagesXML();
                    }
                    databaseHandler.updateImagesVersion(versionResults.getImagesVersion());
                    databaseHandler.updateImagesCheckTimestamp(false);
                }
                // Assigned from this worker thread; swaps that run before this completes fail and
                // are only logged.
                images = databaseHandler.getImages();
            }
        });

        thread.start();
    }
}
