package com.elmetia.tools;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.ui.WindowController;
import com.elmetia.promotion.KTPromoteStrategy;

/** Runs the promotion strategies of the pages that show promotions. */
public class PromotionLoader {
    /**
     * Shows the seconds left of a DelayClose in the countdown and closes the window when they run
     * out; the close view closes it at any time.
     */
    public static void startCountdown(final KTPromoteStrategy.DelayClose delayClose, final TextView countdown, View close) {
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowController.close();
            }
        });
        countdown.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private int secondsLeft = delayClose.timeAsSeconds;

            @Override
            public void run() {
                if (!countdown.isAttachedToWindow()) {
                    return;
                }
                if (secondsLeft <= 0) {
                    WindowController.close();
                    return;
                }
                countdown.setText(String.valueOf(secondsLeft--));
                handler.postDelayed(this, 1000);
            }
        });
    }
}
