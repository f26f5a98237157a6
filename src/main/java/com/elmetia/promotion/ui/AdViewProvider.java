/*
 * Builds the view for a promotion unit: picks a layout from the position's layout code (banner,
 * card, popup, fullscreen or page), inflates it, and fills its title, subtitle, description,
 * button, icon and image. Options can ask for a rounded card background or an indented image.
 * Empty text views are hidden. The icon and image are downloaded asynchronously, the image through
 * AdImageLoader with a size policy chosen per layout. The views found are returned in a
 * fixed-index array for the caller to bind.
 */
package com.elmetia.promotion.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.util.SysUtils;
import com.lanvotec.util.bitmap.ImageCache.KtDownloadParam;
import com.elmetia.bitmapcache.BitmapCacheManager;
import com.elmetia.core.Config;
import com.elmetia.core.ui.DisplayInfo;
import com.elmetia.imageloader.AsyncImageDownloader;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromoteUIProvider;
import com.elmetia.promotion.KTPromoteUnit;
import com.elmetia.promotion.ui.AdImageLoader.ImageSize;
import com.elmetia.sdk.R;
import com.elmetia.widget.KTRoundRectImageView;

import java.util.Map;

public class AdViewProvider implements KTPromoteUIProvider
{
    /**
     * Keys looked up in optionsMap. Their values are cast straight to Boolean, so they must be
     * Booleans.
     */
    public static String roundRectBgParam = "roundrect_bg";
    public static String imageIndentParam = "image_indent";
    
    private static AdViewProvider instance;
    /**
     * Creates the single instance lazily, on first call, without locking.
     */
    public static AdViewProvider getInstance()
    {
        if (instance == null) {
            instance = new AdViewProvider();
        }
        
        return instance;
    }
    
    private AdViewProvider()
    {
    }
   
    /**
     * Returns null for an unknown layout code, or for a banner with neither title nor description.
     * Otherwise it returns an 8-slot array: slot 0 holds the inflated layout, slots 1 to 6 hold
     * the views listed below (null where the layout lacks that id), and slot 7 stays null. context
     * must be an Activity, since it is cast to one to get the inflater.
     */
    @Override
    public View[] createViews(Context context, KTPromoteUnit unit, Map optionsMap)
    {      
       // output [0], content view
       // output [1], title
       // output [2], promotion image
       // output [3], description
       // output [4], install button
       // output [5], icon
       // output [6], subtitle
       
       int contentType = unit.contentType();
       
       String layoutCode = unit.getPosition().configuration.layoutCode;
       // Layout codes are compared exactly, and "banner" selects the large banner layout.
       boolean isBannerLarge = "banner".equals(layoutCode);
       boolean isCard = "card".equals(layoutCode);
       boolean isPopup = "popup".equals(layoutCode);
       boolean isFullscreen = "fullscreen".equals(layoutCode);
       boolean isPage = "page".equals(layoutCode);
       
       CharSequence iconUrl = unit.iconUrl();
       CharSequence imageUrl = unit.imageUrl();
       
       // image indent       
       boolean indentImage = optionsMap == null ? false
               : (optionsMap.containsKey(imageIndentParam) ? ((Boolean) optionsMap.get(imageIndentParam)).booleanValue()
                       : false);
       
       // True only when title and description are both empty. It drops banners, blocks the icon
       // and collapses the fullscreen text area.
       boolean noTextDescription = TextUtils.isEmpty(unit.description()) && TextUtils.isEmpty(unit.title());
      
        // inflate
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View[] resultOutputs = new View[8];
        int layoutId = 0;
        if (isBannerLarge) {
            
            if (noTextDescription) {
                return null;
            }
            
            layoutId = R.layout.kt_ad_install_banner_large_layout;
            
        } else if (isCard) {
            // The indented variant exists only for the card layout.
            layoutId = indentImage ? R.layout.kt_ad_install_card_layout_imageindent : R.layout.kt_ad_install_card_layout;
                   
        } else if (isFullscreen) {
            layoutId = R.layout.kt_ad_install_fullscreen_layout;
        } else if (isPopup) {
            layoutId = R.layout.kt_ad_install_popup_layout;
        } else if (isPage) {
            layoutId = R.layout.kt_ad_install_page_layout;
        }
        
        if (layoutId == 0) {
            return null;
        } else {
            // Inflated without a parent, so the root's layout params are set by whoever attaches
            // it.
            resultOutputs[0] = layoutInflater.inflate(layoutId, null);
        }
        
        // make-up
        if (resultOutputs != null) {
            View contentView = resultOutputs[0];
            Resources r = context.getResources();

            // customize layout
            boolean roundRectBg = optionsMap != null
                    && optionsMap.containsKey(roundRectBgParam) ? ((Boolean) optionsMap
                            .get(roundRectBgParam)).booleanValue() : false;
            // The rounded background applies only to banner and card layouts. Its horizontal
            // padding adds the card padding to the card margin, so the content stays inset inside
            // the drawn card.
            if (roundRectBg && (isBannerLarge || isCard)) {
                contentView.setBackgroundResource(R.drawable.lanvotec_card_bg_with_padding);
                int hPadding = r.getDimensionPixelSize(R.dimen.kt_card_hpadding) + r.getDimensionPixelSize(R.dimen.kt_card_hmargin);
                int vPadding = r.getDimensionPixelOffset(R.dimen.kt_card_vpadding);
                contentView.setPadding(hPadding, vPadding, hPadding, vPadding);
            }
            
            // about ad network name
            TextView networkName = (TextView) contentView.findViewById(R.id.kt_ad_flag);
            // The label is the localized ad string plus the network's display name, or the raw
            // network id when no display name is known.
            String adNetworkName = KTPromoteManager.adNetworkName(unit.adNetwork());
            adNetworkName = TextUtils.isEmpty(adNetworkName) ? unit.adNetwork() : adNetworkName;
            networkName.setText(context.getString(R.string.kt_ad)
                    + " " + adNetworkName);
            
            // ad name
            resultOutputs[1] = contentView.findViewById(R.id.kt_ad_title);
            setTextOrHide((TextView) resultOutputs[1], unit.title());
            
            // subtitle
            resultOutputs[6] = contentView.findViewById(R.id.kt_ad_subtitle);
            setTextOrHide((TextView) resultOutputs[6], unit.subtitle());
            
            // description
            resultOutputs[3] = contentView.findViewById(R.id.kt_ad_content);
            setTextOrHide((TextView) resultOutputs[3], unit.description());            
            
            // button
            resultOutputs[4] = contentView.findViewById(R.id.kt_ad_button);
            // contentType 1 shows the download label and any other type shows the open label.
            setTextOrHide((TextView) resultOutputs[4], context.getString((contentType == 1 ? R.string.kt_ad_download
                    : R.string.kt_ad_open)));

            // icon
            resultOutputs[5] = contentView.findViewById(R.id.kt_ad_icon);
            if (resultOutputs[5] instanceof KTRoundRectImageView) {
                ((KTRoundRectImageView)resultOutputs[5]).setRadius(SysUtils.dip2px(context, 8.0F));
            }
            
            // A banner with no icon URL shows its main image in the icon slot.
            if (isBannerLarge && TextUtils.isEmpty(iconUrl)) {
                iconUrl = imageUrl;
            }
            
            // The icon loads only for URLs starting with "http", which also covers https, and only
            // when there is some text. Otherwise the icon view is hidden.
            boolean validIcon = (iconUrl != null && !noTextDescription && iconUrl.toString().startsWith("http"));
            
            if (resultOutputs[5] != null && validIcon) {
                resultOutputs[5].setVisibility(View.VISIBLE);
                
                // preview use image
                AsyncImageDownloader loader = new AsyncImageDownloader((ImageView) resultOutputs[5], BitmapCacheManager.getPreviewCache());
                loader.setDefaultImage(-1);
                KtDownloadParam loadParam = new KtDownloadParam();                
                loadParam.url = iconUrl.toString();              
                // Icons are requested as a square of Config.iconSize.
                loadParam.width = Config.iconSize;
                loadParam.height = Config.iconSize;
                loadParam.useCache = true;
                
                loader.load(loadParam, resultOutputs[5], true);
            } else if (resultOutputs[5] != null) {
                resultOutputs[5].setVisibility(View.GONE);
            }
                        
            // image
            resultOutputs[2] = contentView.findViewById(R.id.kt_app_image);
            if (resultOutputs[2] != null && imageUrl != null && imageUrl.toString().startsWith("http")) {
                resultOutputs[2].setVisibility(View.VISIBLE);
                KtDownloadParam loadParam = new KtDownloadParam();
                loadParam.url = imageUrl.toString();                                
                // The default request size is 1280 square, lowered to 720 for cards and popups.
                loadParam.width = 1280;
                loadParam.height = 1280;                
                ImageSize sizeConfig = new ImageSize();
                if (isFullscreen) {
                    DisplayMetrics metrics = r.getDisplayMetrics();
                    // Fullscreen fixes the image width to the display width. Page does the same
                    // using DisplayInfo.screenRect and waits 500 ms before resizing.
                    sizeConfig.minWidth = sizeConfig.maxWidth = metrics.widthPixels;
                } else if (isPage) {
                    sizeConfig.maxWidth = DisplayInfo.screenRect.width();
                    sizeConfig.minWidth = sizeConfig.maxWidth;
                    sizeConfig.delayMillis = 500;
                } else if (isCard) {
                    loadParam.width = 720;                   
                    loadParam.height = 720;
                    
                    // Card width starts at DisplayInfo.cardWidth. It grows by two horizontal
                    // margins when no rounded background insets it, and shrinks by the icon width
                    // plus content padding when the image is indented beside a shown icon.
                    // maxHeight is two thirds of the window's longer side, so 1920 gives 1280.
                    sizeConfig.maxWidth = DisplayInfo.cardWidth;
                    
                    if (!roundRectBg) {
                        sizeConfig.maxWidth += r.getDimensionPixelSize(R.dimen.kt_card_hmargin) * 2;
                    }
                    
                    if (indentImage && validIcon) {
                        sizeConfig.maxWidth -= r.getDimensionPixelSize(R.dimen.kt_icon_width) + r.getDimensionPixelSize(R.dimen.kt_content_padding);
                    }
                    
                    sizeConfig.minWidth = sizeConfig.maxWidth;
                    sizeConfig.maxHeight = Math.max(DisplayInfo.windowRect.width(), DisplayInfo.windowRect.height()) * 2 / 3;
                } else if (isPopup) {                   
                    loadParam.width = 720;                   
                    loadParam.height = 720;
                    
                    // Popup images take 80 percent of the shorter screen side on tablets and 90
                    // percent on phones, so 1080 on a phone gives 972.
                    sizeConfig.minWidth = sizeConfig.maxWidth = (DisplayInfo.isTablet ? 8 : 9) * Math.min(DisplayInfo.screenRect.width(), DisplayInfo.screenRect.height()) / 10;
                }
                
                loadParam.useCache = true;
                
                // Unlike the icon, the image goes through AdImageLoader, so the view is resized to
                // the bitmap once it arrives.
                AsyncImageDownloader loader = new AdImageLoader((ImageView) resultOutputs[2], BitmapCacheManager.getPreviewCache(), sizeConfig);
                loader.setDefaultImage(-1);           
                loader.load(loadParam, resultOutputs[2], true);
            } else if (resultOutputs[2] != null) {
                resultOutputs[2].setVisibility(View.GONE);
            }
            
            // for fullscreen ui process
            // hide the button and the text area when there is no text
            if (isFullscreen && noTextDescription) {
                if (resultOutputs[4] != null) {
                    resultOutputs[4].setVisibility(View.GONE);
                }
                
                View content = contentView.findViewById(R.id.kt_content);
                if (content != null) {
                    content.setVisibility(View.GONE);
                }
            }           
        }
        
        return resultOutputs;
    }
    
    private static void setTextOrHide(TextView textView, CharSequence text)
    {
        if (textView != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }
   
    /**
     * Has an empty body, so calling it does nothing.
     */
    public static void ignore(String appName)
    {
        
    }
    
}
