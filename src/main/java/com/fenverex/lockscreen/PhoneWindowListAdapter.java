/*
 * Backs the lock screen's phone window list, where each Message row shows the sender, a bold
 * subject followed by the body, and a contact picture, plus buttons that pick up or hang up the
 * current call. getView inflates a new header layout and a new message row for every position,
 * places the row below the header, and picks the picture according to the adapter's mName. A row
 * counts as active when its source_ni is in DataManager's notificationList. chooseType uses that
 * check to choose view types, and getView uses it to grey out the picture.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PhoneWindowListAdapter extends BaseAdapter {
	Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Collects each distinct source_ni that getView has shown, in the order first seen.
	 */
	private ArrayList mItem;
	private ArrayList<Message> messageList;
	MessagingWidget mw;
	private DataManager dataManager;
	/**
	 * Cache of contact pictures, keyed by sender name or by mName depending on the branch that
	 * filled it.
	 */
	HashMap contact_bitmaps = new HashMap();
	/**
	 * When false, chooseType always returns 1 and afterReminder is false, so no picture is greyed.
	 */
	public boolean use_headers = true;
	private String mName;

	public PhoneWindowListAdapter(Context c, ArrayList list, String Name,
			MessagingWidget messagingWidget, DataManager dManager) {

		mContext = c;
		messageList = list;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItem = new ArrayList();
		// Name must not be null, since intern is called on it directly.
		mName = Name.intern();
		mw = messagingWidget;
		dataManager = dManager;
	}

	/**
	 * Starts a separate shell process that sends the headset-hook key event and does not wait for
	 * it; any exception is only logged.
	 */
	final void answerCall() {
		Context context = LockScreenService.mContext;
		try {
			// Simulates a headset button press to pick up the ringing call
			String command = "input keyevent " + KeyEvent.KEYCODE_HEADSETHOOK;
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			Log.e("PMGR", "Error ending call: " + e.getMessage());
			Log.e("PMGR", "Error ending call", e);
		}
	}

	/**
	 * Returns 0 for a position that starts a section: position 0 when it is active, or the first
	 * inactive row. Example: with notificationList holding A and rows [A, A, B, C], the types are
	 * 0, 1, 0, 1.
	 */
	public int chooseType(int pos) {
		if ((isActiveNotification(pos) && use_headers)
				|| (isRecentMessages(pos)) && use_headers) {
			return 0;
		} else
			return 1;

	}

	/**
	 * Looks up getITelephony on the TelephonyManager's runtime class, makes it accessible, and
	 * calls endCall on the returned interface; failures such as a missing method or a refused call
	 * are caught and logged.
	 */
	public void endCall() {
		Context context = LockScreenService.mContext;

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Reaches the hidden ITelephony interface through reflection
			Class c = Class.forName(tm.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony telephonyService = (ITelephony) m.invoke(tm);
			telephonyService.endCall();

		} catch (Exception e) {
			Log.e("PMGR", "Error ending call: " + e.getMessage());
			Log.e("PMGR", "Error ending call", e);
		}
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	/**
	 * The position doubles as the id, so ids move when the list changes, which matches
	 * hasStableIds returning false.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Values are 0 or 1, within the two types declared by getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return chooseType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new header is inflated on every call and convertView is not read; the header always
		// shows the inactive-messages text and becomes the view returned.
		View header = mInflater.inflate(R.layout.header, parent, false);

		TextView headerTextView = (TextView) header
				.findViewById(R.id.header_text);
		headerTextView.setText(R.string.inactive_messages);

		ViewGroup mainLayout = (ViewGroup) header;
		View convertedView = mainLayout;
		ViewHolder vh = new ViewHolder();
		View itemView = null;
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.first_message, parent,
					false);
			vh.replyButton = (Button) itemView
					.findViewById(R.id.reply_button);
			vh.eventButton = (Button) itemView
					.findViewById(R.id.event_button);
			vh.mReplyLayout = (LinearLayout) itemView
					.findViewById(R.id.root_layout);
			vh.mParentLayout = (RelativeLayout) itemView
					.findViewById(R.id.parent_layout);
			vh.mMessageLayout = (LinearLayout) itemView
					.findViewById(R.id.text_layout);
			vh.userName = (TextView) itemView
					.findViewById(R.id.list_item_main_col_top);
			vh.message = (TextView) itemView
					.findViewById(R.id.list_item_main_col_bottom);
			vh.userPic = (CircleImageView) itemView
					.findViewById(R.id.list_item_pic);

			Log.e("PMGR", "Sender is " + messageList.get(position).sender);
			vh.userName.setText(messageList.get(position).sender);
			// The bold span covers only the subject because it is set before the body is appended,
			// and EXCLUSIVE_EXCLUSIVE keeps it from spreading. Example: subject "Hi" and body
			// "there" give "Hi  there" with characters 0–2 bold.
			if (messageList.get(position).msgtext != null) {
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(messageList.get(position).subject);
				builder.setSpan(new StyleSpan(Typeface.BOLD), 0,
						builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append("  " + messageList.get(position).msgtext);
				vh.message.setText(builder);
				vh.replyButton.setVisibility(View.VISIBLE);
				vh.eventButton.setVisibility(View.VISIBLE);
				vh.mReplyLayout.setVisibility(View.VISIBLE);
			} else {

				vh.message.setText(messageList.get(position).subject);
				vh.replyButton.setVisibility(View.VISIBLE);
				vh.eventButton.setVisibility(View.VISIBLE);
				vh.mReplyLayout.setVisibility(View.VISIBLE);

			}
		} else {
			if (convertedView != null && mainLayout.getTag() != null) {
				vh = (ViewHolder) mainLayout.getTag();
			} else {
				vh = (ViewHolder) itemView.getTag();
			}

			vh.userName.setText(messageList.get(position).sender);
			if (messageList.get(position).msgtext != null) {
				SpannableStringBuilder builder = new SpannableStringBuilder();

				builder.append(messageList.get(position).subject);
				builder.setSpan(new StyleSpan(Typeface.BOLD), 0,
						builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append("  " + messageList.get(position).msgtext);
				vh.message.setText(builder);
			} else {

				vh.message.setText(messageList.get(position).subject);
			}

			DateFormat df = new SimpleDateFormat("hh:mma");
			vh.timeStamp.setText(df
					.format(messageList.get(position).timestamp));

			vh.replyButton.setVisibility(View.VISIBLE);
			vh.eventButton.setVisibility(View.VISIBLE);
		}

		// A final copy is needed so the anonymous listeners below can reach the holder.
		final ViewHolder clickHolder = vh;
		vh.replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After answering, the reply button is hidden, the text shows the on-call string,
				// and the event button is relabelled to end the call; that button calls endCall
				// whatever its label.
				answerCall();
				clickHolder.replyButton.setVisibility(View.INVISIBLE);
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(mContext.getResources().getString(R.string.on_call));
				clickHolder.message.setText(builder);
				clickHolder.eventButton.setText(mContext.getResources().getString(
						R.string.end_call));

			}
		});
		vh.eventButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				endCall();

			}
		});

		// The row is laid out below the header using the header's id and is then added inside the
		// header, which the cast above assumes is a ViewGroup.
		if (header != null && itemView != null && convertedView != null) {
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, header.getId());
			Util.convertDpToPixel(45f, mContext);
			itemView.setLayoutParams(params);

			mainLayout.addView(itemView);

		}

		if (!mItem.contains(messageList.get(position).source_ni)) {
			mItem.add(messageList.get(position).source_ni);
		}
		// Uses the widget's DataManager rather than this adapter's field; true means the row's
		// notification is no longer listed.
		final boolean afterReminder = use_headers
				&& !mw.dataManager.notificationList
						.contains(messageList.get(position).source_ni);
		Message item = (Message) getItem(position);

		// Order of choice: a cached bitmap under mName, a placeholder for the "Other Messages"
		// group, a per-sender photo for the priority and new groups, and otherwise the photo for
		// mName itself.
		if (contact_bitmaps.containsKey(mName)) {

			Bitmap bitmap = (Bitmap) contact_bitmaps.get(mName);
			vh.userPic.setImageBitmap(bitmap);
		} else if (mName.equals("Other Messages")) {
			if (true) {
				Drawable drawable = mw.getPlaceholderDrawable(item.sender);
				vh.userPic.setImageDrawable(drawable);
			} else {
				vh.userPic.setImageBitmap(null);
			}
		} else if (mName.equals("Priority Messages")
				|| mName.equals("New Messages")) {
			// A missing photo falls back to the sender's placeholder, converted to a bitmap so it
			// can be cached like a real photo.
			Bitmap bitmap = mw.loadContactPhoto(item.sender);

			if (bitmap != null) {
				contact_bitmaps.put(item.sender, bitmap);
				vh.userPic.setImageBitmap(bitmap);
			} else {
				bitmap = MessagingWidget.drawableToBitmap(mw
						.getPlaceholderDrawable(item.sender));
				contact_bitmaps.put(item.sender, bitmap);
				vh.userPic.setImageBitmap(bitmap);
			}
		} else {
			// A single-contact window looks up the photo by mName and caches it under mName, so
			// later rows take the first branch.
			Bitmap bitmap = mw.loadContactPhoto(mName);

			if (bitmap != null) {
				contact_bitmaps.put(mName, bitmap);
				vh.userPic.setImageBitmap(bitmap);
			} else {
				bitmap = MessagingWidget.drawableToBitmap(mw
						.getPlaceholderDrawable(item.sender));
				contact_bitmaps.put(mName, bitmap);
				vh.userPic.setImageBitmap(bitmap);
			}
		}

		ColorMatrix matrix = new ColorMatrix();
		// A saturation of 0 removes all colour, giving a greyscale image.
		matrix.setSaturation(0);

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

		// Grey out the picture of messages that are no longer active notifications
		if (afterReminder) {
			vh.userPic.setColorFilter(filter);
		}

		// Stores the holder on the returned container.
		if (convertedView != null) {
			mainLayout.setTag(vh);
		} else {
			itemView.setTag(vh);
			convertedView = itemView;
		}
		return convertedView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Only position 0 can count as the active notification.
	 */
	public boolean isActiveNotification(int position) {
		return position == 0 ? dataManager.notificationList
				.contains(messageList.get(position).source_ni) : false;
	}

	@Override
	public boolean isEmpty() {
		return messageList.isEmpty();
	}

	/**
	 * True when the previous row is active and this one is not, or when position 0 itself is
	 * inactive; this marks where the inactive section starts.
	 */
	public boolean isRecentMessages(int position) {
		return (position > 0 ? (dataManager.notificationList
				.contains(messageList.get(position - 1).source_ni) &&
		!dataManager.notificationList.contains(messageList.get(position).source_ni))
				: (position == 0 && !dataManager.notificationList
						.contains(messageList.get(position).source_ni)));
	}

	/**
	 * Holds the row's views, found once in getView, so the click listeners and the picture code
	 * can reach them.
	 */
	public static class ViewHolder {
		TextView timeStamp;
		TextView message;
		Button replyButton, eventButton;
		LinearLayout mMessageLayout, mReplyLayout;
		TextView userName;
		CircleImageView userPic;
		RelativeLayout mParentLayout;
		private Button todoButton;

	}

}
