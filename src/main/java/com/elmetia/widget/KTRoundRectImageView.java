/*
 * Clips an image view to a rounded rectangle through its outline; the outline provider reads the
 * current radius whenever the outline is computed, and setRadius asks for that recomputation.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/** An image view with rounded corners. */
public class KTRoundRectImageView extends ImageView {
	/**
	 * In pixels; it stays 0, giving square corners, until setRadius is called.
	 */
	private float radius;

	public KTRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipToOutline(true);
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
			}
		});
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidateOutline();
	}
}
