/*
 * Loads an ad image into an ImageView. When the bitmap arrives, it resizes the view to the
 * bitmap's aspect ratio within the width and height limits of an ImageSize. The resize can be
 * postponed by delayMillis on the main thread. After it, the superclass's own onImageLoaded
 * handling runs.
 */
package com.elmetia.promotion.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.ImageCache;
import com.elmetia.bitmapcache.BitmapCacheManager;
import com.elmetia.imageloader.AsyncImageDownloader;
import com.elmetia.sdk.R;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class AdImageLoader extends AsyncImageDownloader
{

    /**
     * Changed during resizing: a maxHeight of 0 is replaced by the parent's measured height, so an
     * ImageSize reused for several loads keeps that value.
     */
    private ImageSize sizeConfig;
    
    public AdImageLoader(ImageView imageView, ImageCache imageCache, ImageSize sizeConfig)
    {
        super(imageView, imageCache);
        // Replaces a null cache with the one from BitmapCacheManager.
        if (imageCache == null) {
            this.imageCache = BitmapCacheManager.getImageCache();
        }
        
        this.sizeConfig = sizeConfig;
    }

    @Override
    protected void onImageLoaded(View view, Bitmap bitmap, String url)
    {
        // Posted to a Handler on the main looper, so the delayed resize runs on the UI thread. A
        // delay of 0 or less runs the resize at once on the current thread.
        if (this.sizeConfig.delayMillis > 0) {
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                
                @Override
                public boolean handleMessage(Message msg)
                {
                    applyAndShow(view, bitmap, url);
                    return false;
                }
            }).sendEmptyMessageDelayed(0, this.sizeConfig.delayMillis);
           
            
        } else {
            applyAndShow(view, bitmap, url);
        }
    }

    private void applyAndShow(View view, Bitmap bitmap, String url)
    {
        if (bitmap != null) {
            resizeView(view, bitmap.getWidth(), bitmap.getHeight());
        } else {
            // A failed load clears the view's kt_tag and leaves its size unchanged.
            view.setTag(R.id.kt_tag, null);            
        }
        
        super.onImageLoaded(view, bitmap, url);
    }

    /**
     * A wide bitmap takes maxWidth. Any other bitmap keeps its own width, clamped to maxWidth and
     * raised to minWidth when minWidth is non-zero. Height follows the aspect ratio. If it exceeds
     * a non-zero maxHeight, it is capped and the width recomputed. Example: a 400x800 bitmap with
     * maxWidth 600, minWidth 0 and maxHeight 500 gives width 400 and height 800, which is capped
     * to 500, so the width becomes 250.
     */
    private void resizeView(View view, int bitmapWidth, int bitmapHeight)
    {
        view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        if (this.sizeConfig.maxHeight == 0) {
            final View parent = (View) view.getParent();
            if (parent != null) {
                this.sizeConfig.maxHeight = parent.getMeasuredHeight();
            }
        }

        int desHeight = 0;
        int desWidth = 0;

        boolean isWide = bitmapWidth > bitmapHeight;

        if (isWide) {
            desWidth = sizeConfig.maxWidth;
        } else {
            desWidth = bitmapWidth > sizeConfig.maxWidth ? sizeConfig.maxWidth : bitmapWidth;
            if (this.sizeConfig.minWidth != 0 && desWidth < this.sizeConfig.minWidth) {
                desWidth = this.sizeConfig.minWidth;
            }
        }

        // Integer division truncates, so the result can be a pixel short of the exact ratio.
        desHeight = desWidth * bitmapHeight / bitmapWidth;

        if (this.sizeConfig.maxHeight != 0 && desHeight > this.sizeConfig.maxHeight) {
            desHeight = this.sizeConfig.maxHeight;
            desWidth = desHeight * bitmapWidth  / bitmapHeight;
        }
        
        lp.width = desWidth;
        lp.height = desHeight;

        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(lp);
    }

    public static class ImageSize {
        public int maxWidth;
        public int minWidth;
        public int maxHeight;
        public int delayMillis;
    }

}
