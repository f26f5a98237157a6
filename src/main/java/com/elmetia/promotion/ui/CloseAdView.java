/*
 * A page for the "ad_close_window" promotion position, whose content is the view of the first
 * cached ad unit; the impression is logged when that view is built. After the content view is
 * created, the page tells the position it is showing. If the position has a DelayClose strategy
 * with a positive time, a countdown also starts on the window's countdown and close views. Back
 * navigation is off, the window and title bar take the dark ad colour, and an ad-click
 * notification closes the page. On close, the title bar colour is restored and the position is
 * deactivated.
 */
package com.elmetia.promotion.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.lanvotec.event.KTBaseEvent;
import com.elmetia.core.page.TitleBar;
import com.elmetia.core.ui.WindowController;
import com.elmetia.frame.BasePage;
import com.elmetia.frame.BasePage.PageConfig;
import com.elmetia.promotion.KTPromoteManager;
import com.elmetia.promotion.KTPromotePosition;
import com.elmetia.promotion.KTPromoteStrategy;
import com.elmetia.promotion.KTPromoteUnit;
import com.elmetia.sdk.R;
import com.elmetia.tools.PromotionLoader;

import java.util.HashMap;

public class CloseAdView extends BasePage
{
    
    public CloseAdView(Context context, Intent intent,
            HashMap<String, Object> viewData)
    {
        super(context, intent, viewData);
    }
    
    @Override
    public String[] observedEvents()
    {
        // Subscribes only to ad-click notifications, which onEvent handles.
        return new String[] { KTPromoteUnit.NOTIFICATION_CLICKED };
    }
    
    @Override
    public View createTitleBar(Context context)
    {
        return TitleBar.create(context, this, new TitleBar.Builder());
    }
    
    @Override
    public void onContentViewCreated(Context context, View contentView)
    {
        super.onContentViewCreated(context, contentView);
        prepareLayout();
        
        KTPromotePosition position = KTPromoteManager.positionById("ad_close_window");
        // Called after the superclass has finished setting up the content view.
        position.onShow();
 
        // trigger position defined auto close after view impression
        KTPromoteStrategy.DelayClose delayClose = (KTPromoteStrategy.DelayClose) position.strategyForType(KTPromoteStrategy.DelayClose.class);
        if (delayClose != null && delayClose.timeAsSeconds > 0) {
            // The countdown and close views are searched for in the whole activity window, not in
            // contentView.
            View decor = WindowController.getActivity().getWindow().getDecorView();
            if (decor != null) {
                TextView countdown = (TextView) decor.findViewById(R.id.kt_countdown);
                View close = decor.findViewById(R.id.kt_close);
                PromotionLoader.startCountdown(delayClose, countdown, close);
            }
        }        
    }
    
    @Override
    public void applyTheme(Context context)
    {
        super.applyTheme(context);

        // The title bar's background must be a GradientDrawable, or the cast on the next line
        // fails.
        WindowController.setWindowColor(context.getResources().getColor(R.color.kt_ad_bg_dark));
        ((GradientDrawable) getTitleBarView().getBackground()).setColor(context.getResources().getColor(R.color.kt_ad_bg_dark));
                             
    }    

    @Override
    protected void configurePage(PageConfig pageConfig)
    {
        super.configurePage(pageConfig);
        // With back disabled, the page is left only through the close control or an ad click.
        pageConfig.backEnabled = false;
    }

    @Override
    protected View createContentView(Context context)
    {
        // Returns null when the position or its first cached unit is missing. The impression is
        // logged before the view is built, each time the content is created.
        View resultView = null;
        
        KTPromotePosition closePosition = KTPromoteManager.positionById("ad_close_window");
        if (closePosition != null) {
            KTPromoteUnit adUnit = closePosition.firstCache();
            if (adUnit != null) {
                // impression                
                adUnit.logImpressed();

                resultView = adUnit.getView(context, null);             
            }
        }
        
        return resultView;
    }
    
    @Override
    public void onClose(Context context)
    {
        ((GradientDrawable) getTitleBarView().getBackground()).setColor(context.getResources().getColor(R.color.kt_theme_titlebar_background));
        
        // The position is deactivated before super.onClose runs, after the title bar colour has
        // been reset.
        KTPromotePosition closePosition = KTPromoteManager.positionById("ad_close_window");
        if (closePosition != null) {
            closePosition.onDeactivated();
        }
        
        super.onClose(context);
    }

    @Override
    public void onEvent(KTBaseEvent baseEvent)
    {       
        if (baseEvent.matches(KTPromoteUnit.NOTIFICATION_CLICKED)) {
            // Any ad click closes the window, and the event is still passed on to the superclass.
            WindowController.close();
        }
        
        super.onEvent(baseEvent);
    }
    
}
