/*
 * Binds a list of Message objects to lock-screen list rows for a messaging widget, and can split
 * them into an active-notifications section and a recent-notifications section. getView inflates
 * or recycles a messaging_entry row, fills in the sender, a bolded subject with the body text and
 * the time, and picks an avatar from the widget's icon map, a contact photo or a placeholder
 * bitmap, caching bitmaps in this adapter. Section starts are found by isActiveNotification and
 * isRecentMessages, which check each message's source notification against the data manager's
 * notification list; at a section start the row is nested inside a freshly inflated separator.
 * Click handlers for the row, reply, event, to-do and avatar go through the owning widget's
 * service, most of them inside runSecure, and start an activity or send a pending intent before
 * closing the lock screen.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MessagingListAdapter extends BaseAdapter {

	/**
	 * Backing list of Message objects, cast on every read; positions passed to getView and the
	 * section checks index straight into it.
	 */
	ArrayList messageList;
	private LayoutInflater mInflater;
	private String mName;
	private Context mContext;
	/**
	 * Holds each bound position's source notification, overwritten when a position is bound again
	 * and appended when it is bound for the first time.
	 */
	private ArrayList mItem;
	MessagingWidget mw;
	/**
	 * Bitmap cache for avatars. Lookups use the list name as the key, so once a bitmap is stored
	 * under that name, every row reuses it.
	 */
	HashMap contact_bitmaps = new HashMap();
	/**
	 * When false, no separators are inserted, every row reports type OTHER and no row is greyed
	 * out.
	 */
	public boolean use_headers = true;
	private DataManager dataManager;
	
	/**
	 * The name is interned, so it must not be null. It selects the avatar source and the line
	 * limit in getView.
	 */
	public MessagingListAdapter(Context context, ArrayList itemList, String name, MessagingWidget messagingwidget, DataManager dataManager)
	{
		this.mContext = context;
		this.messageList = itemList;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItem = new ArrayList();
		mName = name.intern();
		mw = messagingwidget;
		this.dataManager = dataManager;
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
	 * Ids are just positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching IMPORTANT and OTHER from chooseType, so the list only hands a row
		// back to getView for a position of the same type.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return chooseType(position);
	}
	
	/**
	 * Returns IMPORTANT for a position that starts either section while headers are on, and OTHER
	 * otherwise. With headers off, every position is OTHER.
	 */
	public int chooseType(int position)
	{
		if ((isActiveNotification(position) && use_headers) || (isRecentMessages(position) && use_headers)){
			return IMPORTANT;
		}
		else{
			return OTHER;
		}
	}
	
	/**
	 * View type values returned by chooseType; they must stay below getViewTypeCount.
	 */
	private static final int IMPORTANT = 0;
	private static final int OTHER = 1;

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Builds one row. A section start returns the separator layout with a new entry added inside
	 * it, and any other position returns the recycled or newly inflated entry. In both cases a
	 * ViewHolder is kept as the tag of the returned view. Click listeners capture the position
	 * rather than the message, so at click time they act on whatever message sits at that index in
	 * messageList.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View headerView = null;
		ViewGroup convertViewLayout = null;
		View realConvertView = null;

	        // Section starts get a separator layout that the message entry is added into
	        if (isActiveNotification(position) && use_headers){  
	            headerView = mInflater.inflate(R.layout.separator, parent, false);
	            TextView textSeparator = (TextView) headerView.findViewById(R.id.textSeparator);
	
	            textSeparator.setText(R.string.active_notifications);
	            realConvertView = headerView;
	            convertViewLayout = (ViewGroup) headerView;
	            // Dropping the recycled view forces a fresh messaging_entry to be inflated below,
	            // because that entry is then added into the new separator.
	            convertView = null;
	            
	        } 
	        
	        else if (isRecentMessages(position) && use_headers){
	        
	        	headerView = mInflater.inflate(R.layout.separator, parent, false);
	            TextView textSeparator = (TextView) headerView.findViewById(R.id.textSeparator);
	
	           	textSeparator.setText(R.string.recent_notifications);	
	            realConvertView = headerView;
	            convertViewLayout = (ViewGroup) headerView;
	            convertView = null;
	        
	        }
	
	        // Only a freshly inflated entry has its child views looked up; a recycled one gets
	        // them from the holder in its tag.
	        if(convertView == null){
	            convertView = mInflater.inflate(R.layout.messaging_entry, parent, false);
	
	            holder = new ViewHolder();
	            holder.replyButton = (Button) convertView.findViewById(R.id.replyButton);
	            holder.todoButton = (Button) convertView.findViewById(R.id.todoButton);
	            holder.eventButton = (Button) convertView.findViewById(R.id.eventButton);
	            holder.mReplyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
	            holder.mParentLayout = (RelativeLayout) convertView.findViewById(R.id.message_entry);
	            holder.mMessageLayout = (LinearLayout) convertView.findViewById(R.id.messageLayout);
	            holder.userName = (TextView) convertView.findViewById(R.id.userName);
	            holder.message = (TextView) convertView.findViewById(R.id.message);
	            holder.userPic = (CircleImageView) convertView.findViewById(R.id.userPic);
	            holder.timeStamp = (TextView) convertView.findViewById(R.id.timeStamp);

	            holder.userName.setText(((Message) messageList.get(position)).sender);

	            // The line limit depends on the sender. An unknown sender gets 6 lines under "New
	            // Messages" and 8 elsewhere, and a known sender gets 4. It is set when the entry
	            // is inflated and set again when the entry is recycled.
	            if (((Message) messageList.get(position)).sender.equalsIgnoreCase(mContext.getString(R.string.unknown_sender)) && mName.equals("New Messages")){
	            	holder.message.setMaxLines(6);
	            } 
	            else if (((Message) messageList.get(position)).sender.equalsIgnoreCase(mContext.getString(R.string.unknown_sender))){
		        	holder.message.setMaxLines(8);
		        }	           
	            else{
		        	holder.message.setMaxLines(4);
		        }
	            
	            if(((Message) messageList.get(position)).msgtext != null){
	            
	            	SpannableStringBuilder str = new SpannableStringBuilder();
	            	
		            // The subject goes first and is bolded over its whole length; the body text
		            // follows after two spaces without the span. For example, subject "Hi" and
		            // text "there" show as a bold "Hi" and then "  there".
		            str.append(((Message) messageList.get(position)).subject);
		            str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		            str.append("  " + ((Message) messageList.get(position)).msgtext);
		            holder.message.setText(str);
	            }
	            
	            else{
	            	holder.message.setText(((Message) messageList.get(position)).subject);
	            }
	            
	            // Formats as a 12-hour clock with an AM/PM marker, so 14:05 shows as "02:05PM".
	            SimpleDateFormat fmt = new SimpleDateFormat("hh:mma");
	            	
	            holder.timeStamp.setText(fmt.format(((Message) messageList.get(position)).timestamp));
	        }
	  
	        else 
	        {
	            // Picks where the holder is read from: the separator layout's tag when a separator
	            // is in use, otherwise the recycled entry's tag.
	            if (realConvertView != null && convertViewLayout.getTag() != null) {
	                holder = (ViewHolder) convertViewLayout.getTag();

	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            holder.message.setMaxLines(!((Message) messageList.get(position)).sender.equalsIgnoreCase(mContext.getString(R.string.unknown_sender)) ? 4 : (mName.equals("New Messages") ? 6 : 8));

	            holder.userName.setText(((Message) messageList.get(position)).sender);
	            
	            if(((Message) messageList.get(position)).msgtext != null){
	            
	            	SpannableStringBuilder str = new SpannableStringBuilder();
	            	
		            str.append(((Message) messageList.get(position)).subject);
		            str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		            str.append("  " + ((Message) messageList.get(position)).msgtext);
		            holder.message.setText(str);
	            }
	            
	            else{
	            	holder.message.setText(((Message) messageList.get(position)).subject);
	            }
	            
	            SimpleDateFormat fmt = new SimpleDateFormat("hh:mma");
	            holder.timeStamp.setText(fmt.format(((Message) messageList.get(position)).timestamp));
	        }
	
	        // These three are set together only in the separator branches, so this runs only for a
	        // section start.
	        if(headerView != null && convertViewLayout != null && realConvertView != null)
	        {
	        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            params.addRule(RelativeLayout.BELOW, headerView.getId());
	            float pixels = Util.convertDpToPixel((float)45, this.mContext);
	            // Margins are 10dp left, 45dp top, 15dp right and 15dp bottom. The top margin
	            // pushes the entry down below the separator text, and the negative side and bottom
	            // margins stretch it past the separator's padding.
	            params.setMargins(-(int)(Util.convertDpToPixel((float)10, this.mContext)), (int)pixels, -(int)(Util.convertDpToPixel((float)15, this.mContext)), -(int)(Util.convertDpToPixel((float)15, this.mContext)));
	            
	            convertView.setLayoutParams(params);
	            convertViewLayout.addView(convertView);
	        }
	        
	        // A position can be bound many times while scrolling, so an existing slot is replaced
	        // rather than growing the list. Binding always runs from 0 upward, so the list never
	        // skips an index.
	        if(position < mItem.size()){
	        	mItem.set(position, ((Message) messageList.get(position)).source_ni);
	        } else {
	        	mItem.add(((Message) messageList.get(position)).source_ni);
	        }
	
			// The event button is shown only when the message carries an event date, and it is
			// hidden explicitly otherwise because the holder may come from a row that showed it.
			if (((Message) messageList.get(position)).eventDate != null) {
				Log.e("MessagingListAdapter","Found event - displaying eventButton");
				holder.eventButton.setVisibility(Button.VISIBLE);
				final Date eventDate = ((Message) messageList.get(position)).eventDate;
				final String subject = ((Message) messageList.get(position)).subject;
				final String sender = ((Message) messageList.get(position)).sender;
				holder.eventButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				    	  
				    	mw.activity.runSecure(new Runnable(){
							public void run(){
								 Intent i = new Intent(Intent.ACTION_EDIT);
								 i.setType("vnd.android.cursor.item/event");
								 i.putExtra("title", subject + " - " + sender);
								 long startms = eventDate.getTime();
								 i.putExtra("beginTime", startms);
								 // The end is 60 * 60 * 1000 = 3,600,000 ms after the start.
								 i.putExtra("endTime", startms + 60 * 60 * 1000); // Add an hour
								 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								 mw.activity.startActivity(i);
								 mw.layoutEngine.closeLockScreen();
					   	  	}
				    	}); 
					}
				});
			} else {
				holder.eventButton.setVisibility(Button.GONE);
			}

			// As with the event button, visibility is reset on every bind so a recycled row does
			// not keep a stale to-do button.
			if (((Message) messageList.get(position)).todoDesc != null) {
				Log.e("MessagingListAdapter","Found todo - displaying todoButton");
				holder.todoButton.setVisibility(Button.VISIBLE);
				final String todoDesc = ((Message) messageList.get(position)).todoDesc;
				holder.todoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							LockScreenService service = mw.activity;
				    	  
							TodoWidget todo_widget = null;
							
							for(LockscreenWidget widget : service.widgets){
								if(widget instanceof TodoWidget){
									todo_widget = (TodoWidget) widget;
									Log.e("MessagingListAdapter","ToDo Widget found");
									break;
								}
							}
													
							// Either way the description is put into auto_add before the
							// interstitial is shown. A new widget is made only when the service
							// has none.
							if(todo_widget!=null){
								Log.e("MessagingListAdapter", "Show interstitial - existing widget");
								todo_widget.auto_add = todoDesc;
					    	   	service.layoutEngine.show_interstitial(todo_widget);
							}
							
							else{
								Log.e("MessagingListAdapter", "Show interstitial - new widget");
								todo_widget = new TodoWidget(service, service.layoutEngine);
								todo_widget.auto_add = todoDesc;
								service.layoutEngine.show_interstitial(todo_widget);
							}
						}
				});
			} else {
				holder.todoButton.setVisibility(Button.GONE);
			}

	        // Rows whose notification is no longer in the notification list are drawn greyscale
	        // when headers are on. The filter is set here and cleared for all other rows.
	        boolean isAfterSection = false;
	        
	        // A message counts as past its section, and is greyed out below, when its source
	        // notification is no longer in the widget's data manager list.
	        if(use_headers && (!(mw.dataManager.notificationList.contains(((Message) messageList.get(position)).source_ni)))){
	        	isAfterSection = true;
	        }
	        
	        // Unlike the click listeners, the avatar code below uses the message captured at bind
	        // time.
	        final Message msg = (Message) getItem(position);
	        
	        // Only in the list named by the widget's other_messages_str does tapping the avatar
	        // open the contacts insert screen, with the sender pre-filled as the name.
	        if(mName.equals(mw.other_messages_str)){
	        	holder.userPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				    	
						mw.activity.runSecure(new Runnable() {
							@Override
							public void run() {
								Intent i = new Intent(Intent.ACTION_INSERT);
				        	    i.setType(ContactsContract.Contacts.CONTENT_TYPE);
				        	    i.putExtra(ContactsContract.Intents.Insert.NAME, ((Message) messageList.get(position)).sender);
								mw.isLaunching = true;
							
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mw.activity.startActivity(i);
								mw.layoutEngine.closeLockScreen();
				    		}  
						});				 
					}
				});
	        }
	        
	        
	        // A cached bitmap for this list name skips all photo loading.
	        if(contact_bitmaps.containsKey(mName)){
	        	
	        	Bitmap contact_bitmap = (Bitmap) contact_bitmaps.get(mName);
	        	holder.userPic.setImageBitmap(contact_bitmap);
	        	
	        }
	        
	        else{
	        	
	        	// In "Other Messages", avatars come from the widget's icon map keyed by sender,
	        	// with a placeholder drawable when there is none. Nothing is stored in the cache
	        	// on this path.
	        	if(mName.equals("Other Messages")){
	        		
	        		Bitmap bmp = (Bitmap) mw.icons.get(msg.sender);
	        		
	        		if (bmp == null) {
	        			Drawable icon = mw.getPlaceholderDrawable(msg.sender);
	        			holder.userPic.setImageDrawable(icon);
	        		} else {
	        			holder.userPic.setImageBitmap(bmp);
	        		}
	        		
	        	}
	        	
	        	else if(mName.equals("Priority Messages") || mName.equals("New Messages")){
	        		
	        		// In "Priority Messages" and "New Messages", the sender's contact photo is
	        		// used, or a placeholder drawable turned into a bitmap. The result is stored
	        		// under the sender.
	        		Bitmap bmp = mw.loadContactPhoto(msg.sender);
	        		
	        		if (bmp != null) {
	        			
	        			contact_bitmaps.put(msg.sender, bmp);
	        			holder.userPic.setImageBitmap(bmp);
	        			
	        		} else {

	        			Drawable icon = mw.getPlaceholderDrawable(msg.sender);
	        			bmp = MessagingWidget.drawableToBitmap(icon);
	        			
	        			contact_bitmaps.put(msg.sender, bmp);
	        			holder.userPic.setImageBitmap(bmp);
	        			
	        		}
	        		
	        	}
	        	
	        	else{

	        		// For any other list name, the photo is loaded by the list name itself, while
	        		// the placeholder is still built from the sender, and the result is cached
	        		// under the list name.
	        		Bitmap bmp = mw.loadContactPhoto(mName);
	        		
	        		if (bmp != null) {
	        			contact_bitmaps.put(mName, bmp);
	        			holder.userPic.setImageBitmap(bmp);
	        		} else {
	        			Drawable icon = mw.getPlaceholderDrawable(msg.sender);
	        			bmp = MessagingWidget.drawableToBitmap(icon);
	        			contact_bitmaps.put(mName, bmp);
	        			holder.userPic.setImageBitmap(bmp);
	        		}
	        		
	        	}
	        }
	        
	        // A saturation of 0 turns the avatar greyscale. The filter is cleared in the other
	        // case because recycled views keep their previous filter.
	        ColorMatrix matrix = new ColorMatrix();
	        matrix.setSaturation(0);  
	        
	        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	        
	        if(isAfterSection){
	            holder.userPic.setColorFilter(filter);
	        }
	        else{
	            holder.userPic.clearColorFilter();
	        }
	        
	        // The reply area is shown only when the source notification has a pi intent to send.
	        if(((Message) messageList.get(position)).source_ni.pi == null){
	        	holder.mReplyLayout.setVisibility(LinearLayout.GONE);
	        }
	        else{
	        	holder.mReplyLayout.setVisibility(LinearLayout.VISIBLE);
	        }

	        // The reply handler sends pi when there is one and otherwise opens the source app's
	        // launch intent. If the click path throws, it falls back to sending ci, or else to the
	        // launch intent.
	        holder.replyButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v)
	            {
	        		try 
					{
		    			if(((Message) messageList.get(position)).source_ni.pi != null){
		    				Log.e("MessagingWidget", "Launching intent");
		    			
								Log.e("MessagingWidget","layout_circle called from MW");
								mw.activity.runSecure(new Runnable() {
									
									@Override
									public void run() {
										 
										//special case for g+ circles
										if(((Message) messageList.get(position)).source_ni.package_name.equals("com.google.android.talk")){
											 	Intent intent = new Intent();
	            	                    	 intent.setAction(Intent.ACTION_VIEW);
											 
	            	                    	 int rawContactID = mw.getRawContactIDFromName(((Message) messageList.get(position)).sender);
	            	                    	 // A value of -1 means no raw contact matched the
	            	                    	 // sender name, so the app's own launch intent is
	            	                    	 // used. When getLaunchIntentForPackage returns null,
	            	                    	 // nothing is started.
	            	                    	 if(rawContactID != -1){
	            	                    		 intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + rawContactID), "vnd.android.cursor.item/vnd.googleplus.profile.comm");
	            	                    		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		            	               	                     Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

												 mw.isLaunching = true;
	            	                    		 mw.activity.startActivity(intent);
	            	                    		 mw.layoutEngine.closeLockScreen();
	            	                                                         
	            	                    	 }
	            	                    	 
	            	                    	 else{
	            	                            Intent launch_intent = mw.context.getPackageManager()
	            	                                    .getLaunchIntentForPackage(((Message) messageList.get(position)).source_ni.package_name);
	            	                            
	            	                            if(launch_intent != null){
	            	                            	
	            					            	mw.isLaunching = true;
	            					            	launch_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            									mw.context.startActivity(launch_intent);
	            									mw.layoutEngine.closeLockScreen();
	            									
	            	                            }
	            	                         }
										}
										
										else{
											((Message) messageList.get(position)).source_ni.pi.send(mw.activity);
											mw.layoutEngine.closeLockScreen();
										}
				            	            
												// This runs after either branch, so layout_circle is
												// called and the entries container is hidden even on
												// the talk-package path.
												mw.isLaunching = true;
												mw.layoutEngine.layout_circle();
												View viewRemove = mw.activity.tempView.findViewById(R.id.msgEntriesContainer);
												if(viewRemove != null)
												{
													viewRemove.setVisibility(View.GONE);
												}
									}});
	
		    			} 
		    			else{
		    				// Without pi, the only action is the package's launch intent, and
		    				// nothing happens if the package has none.
		    				Log.e("MessagingWidget", "No intent to launch - falling back to package launch intent");
		    				mw.activity.runSecure(new Runnable(){
		    					public void run(){
				                            Intent launch_intent = mw.context.getPackageManager()
				                                    .getLaunchIntentForPackage(((Message) messageList.get(position)).source_ni.package_name);
				                            
				                            if(launch_intent != null){
				                            	
				            					            	mw.isLaunching = true;
				            					            	launch_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            									mw.context.startActivity(launch_intent);
				            									mw.layoutEngine.closeLockScreen();
				            									
				                            }
		    				}});
		    			
		    			}
					} 
		    		
		    		catch (Exception e) {
	                	// Only exceptions thrown on this click path get here. The fallback prefers
	                	// ci, which is sent directly rather than through runSecure.
	                	Log.e("MessagingListAdapter","Exception caught: " + e.getMessage());
	                	e.printStackTrace();
	                	
	                	if(((Message) messageList.get(position)).source_ni.ci != null){
	                		
		                	mw.isLaunching = true;
	                		((Message) messageList.get(position)).source_ni.ci.send(mw.activity);
							mw.layoutEngine.closeLockScreen();
							
		        		 }
	                	
	                	else{
	                	
		                	mw.activity.runSecure(new Runnable(){
									public void run(){
			                            Intent launch_intent = mw.context.getPackageManager()
			                                    .getLaunchIntentForPackage(((Message) messageList.get(position)).source_ni.package_name);
			                            
			                            if(launch_intent != null){
			                            	
					            	mw.isLaunching = true;
					            	launch_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mw.context.startActivity(launch_intent);
									mw.layoutEngine.closeLockScreen();
									
			                            }
									}
							});
						}
					}
	        	}
	        });
	
	        // A tap on the row body keys on ci rather than pi, and does the same talk-package
	        // lookup as the reply button before falling back to the launch intent. Any exception
	        // thrown here is only logged.
	        holder.mParentLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	try {
	            		
	    				mw.activity.runSecure(new Runnable(){
							@Override
							public void run() {
				            	if(((Message) messageList.get(position)).source_ni.ci != null){

				            		Log.e("MessagingWidget", "Launching intent");
				            		 Log.e("MessagingWidget","layout_circle called from MW");
				            		 
				            		//special case for g+ circles
				            		 if(((Message) messageList.get(position)).source_ni.package_name.equals("com.google.android.talk")){
				            	       	 Intent intent = new Intent();
				            	       	 intent.setAction(Intent.ACTION_VIEW);
				            	       	 
				            	       	 int rawContactID = mw.getRawContactIDFromName(((Message) messageList.get(position)).sender);
				            	       	 if(rawContactID != -1){
				            	       		 intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + rawContactID), "vnd.android.cursor.item/vnd.googleplus.profile.comm");
				            	       		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				            	        	                     Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				            				
											 mw.isLaunching = true;
				            				mw.activity.startActivity(intent);
											mw.layoutEngine.closeLockScreen();
											                      
				            	       	 }
				            	       	 
				            	       	 else{
				            	                Intent launch_intent = mw.context.getPackageManager()
				            	                        .getLaunchIntentForPackage(((Message) messageList.get(position)).source_ni.package_name);
				            	                
				            	                if(launch_intent != null){
				            	                	
				            					            	mw.isLaunching = true;
				            					            	launch_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            									mw.context.startActivity(launch_intent);
				            									mw.layoutEngine.closeLockScreen();
				            									
				            	                }
				            	              }
				            		 	}
				            			else{
				            				SerializablePendingIntent ci = ((Message) messageList.get(position)).source_ni.ci;
				            				mw.isLaunching = true;
				            				ci.send(mw.activity);
				            			}
			            		            
			            				// ci is sent only in the non-contacts branch above, not
			            				// after the contacts-provider path.
			            				mw.isLaunching = true;
										mw.layoutEngine.closeLockScreen();
											mw.layoutEngine.layout_circle();
											View viewRemove = mw.activity.tempView.findViewById(R.id.msgEntriesContainer);
											if(viewRemove != null)
											{
												viewRemove.setVisibility(View.GONE);
											}
				            				
				        			}
				            	else{
				            		// Without ci, only the package launch intent is tried, and
				            		// layout_circle is not called.
				            		Log.e("MessagingWidget", "No intent to launch - falling back to package launch intent");
				    		
	    					                Intent launch_intent = mw.context.getPackageManager()
	    		                                    .getLaunchIntentForPackage(((Message) messageList.get(position)).source_ni.package_name);
	    		                            
	    		                            if(launch_intent != null){
	    		                            	
	    			            					mw.isLaunching = true;
	    			            					launch_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			            						mw.context.startActivity(launch_intent);
	    			            						mw.layoutEngine.closeLockScreen();
	    		                            }
				            	}
							}
				    	});
					} catch (Exception e) {
		            	Log.e("MessagingListAdapter","Exception caught: " + e.getMessage());
		            	e.printStackTrace();
		            }
	            }
	        });
	
	        // The holder is always stored on the view that is returned, so the next recycle of
	        // that view can read it back.
	        if (realConvertView != null) 
	        {
	            convertViewLayout.setTag(holder);
	
	        } else 
	        {
	        	convertView.setTag(holder);
	            realConvertView = convertView;
	        }

		// This is the separator for a section start, otherwise the entry itself.
		return realConvertView;
	}

	/**
	 * Empty exactly when the backing list is empty, so it tracks messageList directly rather than
	 * going through getCount.
	 */
	public boolean isEmpty() {
		return messageList.isEmpty();
	}
	
	/**
	 * True only at position 0, and only when the first message's source notification is still in
	 * the data manager's list. Every other position returns false, so the active section gets a
	 * single header at the top.
	 */
	public boolean isActiveNotification(int position)
	{
		boolean morethanOneItems = false;
		
		if(position == 0)
		{

			morethanOneItems = dataManager.notificationList.contains(((Message) messageList.get(position)).source_ni);
		}
		
  
		else
		{	
			morethanOneItems = false;
		}
		
		return morethanOneItems;

	}
	
	/**
	 * Marks where the recent section begins: the first position whose notification is gone while
	 * the one before it is still active, or position 0 when even the first is gone. For example,
	 * with A and B active and C and D gone, only position 2 is true; if A is also gone, only
	 * position 0 is true. This relies on active messages coming first in the list.
	 */
	public boolean isRecentMessages(int position)
	{
		boolean morethanOneItems = false;
	
		if(position > 0){
			morethanOneItems = dataManager.notificationList.contains(((Message) messageList.get(position -1)).source_ni) && (!(dataManager.notificationList.contains(((Message) messageList.get(position)).source_ni)));
		}
		
		else if(position == 0){
			morethanOneItems = (!(dataManager.notificationList.contains(((Message) messageList.get(position)).source_ni)));
		}
		
		return morethanOneItems;
		
	}

		
	/**
	 * Caches the child views of a messaging_entry row so that rebinding a recycled row avoids
	 * findViewById. It is stored as that row's tag, or as the separator's tag when the row is
	 * nested inside one.
	 */
	public static class ViewHolder {
        TextView userName;
        TextView message;
        TextView timeStamp;
        Button replyButton;
        Button todoButton;
        Button eventButton;
        LinearLayout mReplyLayout;
        LinearLayout mMessageLayout;
        RelativeLayout mParentLayout;
        CircleImageView userPic;
    }
}
