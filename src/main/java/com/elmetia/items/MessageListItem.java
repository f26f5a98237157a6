/*
 * Builds and binds the inbox row for one message, and turns a click on the row or its parts into a
 * command for the page's onItemAction, along with this item and the message. createView sets the
 * listeners and starts the image load, bindView sets the text, its weight and which parts show,
 * and handleCommand lets the page mark an invite accepted.
 */
package com.elmetia.items;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.bitmapcache.BitmapCacheManager;
import com.elmetia.core.ListItem;
import com.elmetia.core.page.PageInterface;
import com.elmetia.imageloader.AsyncImageDownloader;
import com.elmetia.model.MessageInfo;
import com.elmetia.sdk.R;
import com.lanvotec.util.bitmap.ImageCache.KtDownloadParam;

/**
 * A message's row. Its clicks hand the page a command with the message: 0 the image, 2 delete, 3
 * the link, 4 accept the invite, 6 a long press, and for the row itself 7 a user's message, 8 a
 * group's, else 5 (go to the target).
 */
public class MessageListItem extends ListItem {
	private final PageInterface page;
	private final MessageInfo message;
	private boolean inviteAccepted;

	public MessageListItem(PageInterface page, MessageInfo message) {
		this.page = page;
		this.message = message;
	}

	@Override
	public Object getData() {
		return message;
	}

	@Override
	protected View createView(Context context) {
		View row = LayoutInflater.from(context).inflate(R.layout.lanvotec_msgbox_item, null);
		// A message of type 2 gives 7 and type 3 gives 8; a notice (0) or an invite (1) falls to
		// 5.
		final int rowCommand = message.type == MessageInfo.TYPE_USER ? 7 : message.type == MessageInfo.TYPE_GROUP ? 8 : 5;
		onClick(row, rowCommand);
		onClick(row.findViewById(R.id.kt_msg_image), 0);
		onClick(row.findViewById(R.id.kt_msg_delete), 2);
		onClick(row.findViewById(R.id.kt_msg_link), 3);
		onClick(row.findViewById(R.id.kt_msg_accept), 4);
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				page.onItemAction(MessageListItem.this, 6, message);
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});
		if (!TextUtils.isEmpty(message.imageUrl)) {
			ImageView image = (ImageView) row.findViewById(R.id.kt_msg_image);
			KtDownloadParam param = new KtDownloadParam();
			param.url = message.imageUrl;
			// These bounds reach the decoder unchanged only when no cache is given; then a
			// 1920x1080 image has scale max(4, 2.25) = 4, so it decodes with inSampleSize 4 at
			// 480x270.
			param.width = param.height = 480;
			param.useCache = true;
			// The image view is both the downloader's view and the load's target, so clearFirst
			// blanks it during the download.
			new AsyncImageDownloader(image, BitmapCacheManager.getImageCache()).load(param, image, true);
		}
		return row;
	}

	private void onClick(View view, final int command) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				page.onItemAction(MessageListItem.this, command, message);
			}
		});
	}

	@Override
	protected void bindView(View row) {
		TextView text = (TextView) row.findViewById(R.id.kt_msg_text);
		text.setText(message.text);
		// Only readState "0" shows bold; any other value, including the empty string optString
		// gives for a missing key, shows normal weight.
		text.setTypeface(null, "0".equals(message.readState) ? Typeface.BOLD : Typeface.NORMAL);
		row.findViewById(R.id.kt_msg_image).setVisibility(TextUtils.isEmpty(message.imageUrl) ? View.GONE : View.VISIBLE);
		row.findViewById(R.id.kt_msg_link).setVisibility(TextUtils.isEmpty(message.link) ? View.GONE : View.VISIBLE);
		boolean invite = message.type == MessageInfo.TYPE_INVITE;
		// The accept button shows only while an invite is not yet accepted; after that, the
		// accepted label takes its place.
		row.findViewById(R.id.kt_msg_accept).setVisibility(invite && !inviteAccepted ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.kt_msg_accepted).setVisibility(inviteAccepted ? View.VISIBLE : View.GONE);
	}

	/** 1: the invite was accepted. */
	@Override
	public void handleCommand(int command, int arg, Object data) {
		// Other commands are ignored, and the flag stays set for the item's life, so later binds
		// keep the accepted state.
		if (command == 1) {
			inviteAccepted = true;
			refreshView(null);
		}
	}
}
