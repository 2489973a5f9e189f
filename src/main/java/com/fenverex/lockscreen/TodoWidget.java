package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TodoWidget extends LockscreenWidget implements WidgetDecorator {

	/**
	 * @param service the owning lock screen service
	 * @param layoutEngine the layout engine that places this widget
	 */
	public TodoWidget(LockScreenService service, LayoutEngine layoutEngine) {
		super(service, layoutEngine);
		this.service = service;

		widget_view = (LayoutInflater.from(activity)).inflate(R.layout.widget_todo, null);
		widget_view.setOnTouchListener(new LockscreenWidget.OnWidgetTouchListener(this));

		// Load todo list names
		tinydb = new TinyDB(service);
		texts = tinydb.getListString("todolists");
		// An empty stored list is replaced by a fresh empty list and written back, so the key
		// exists after construction, but texts can still be empty.
		if(texts.size() == 0)
		{
			texts = new ArrayList<String>();
			tinydb.putListString("todolists", texts);
		}

		words = activity.getResources().getStringArray(R.array.todolist);

		// Fills display_todos and sets needsFormat; no formatting is done here.
		loadWidgetInfo();


	}

	/**
	 * Requires texts to hold at least one name, otherwise texts.get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public void saveTodos(List<TodoItem> todos, TinyDB tinydb){
		// The tile shows the first list, so its items are stored there.
		saveTodos(texts.get(0), todos, tinydb);

	}
	/**
	 * Names and flags are written as two lists in the same order, so index i in both describes one
	 * item; loadTodos depends on that pairing.
	 */
	public void saveTodos(String listname, List<TodoItem> todos, TinyDB tinydb){

		Bundle infoBundle = new Bundle();


		ArrayList<String> list = new ArrayList<String>();
		ArrayList<Boolean> checks = new ArrayList<Boolean>();
		for (TodoItem item : todos) {
			list.add(item.getName());
			checks.add(item.checked);
		}

		tinydb.putListString("todo_"+listname, list);
		tinydb.putListBoolean("todo_checked_"+listname, checks);
	}

	public void saveLists(ArrayList<String> lists) {}

	public static List<TodoItem> loadTodos(String listname, TinyDB tinydb) {
		List<TodoItem> todos = new ArrayList<TodoItem>();

		ArrayList<String> list = tinydb.getListString("todo_"+listname);
		ArrayList<Boolean> listchecks = tinydb.getListBoolean("todo_checked_"+listname);	

		for (String desc : list) {
			todos.add(new TodoItem(desc));
		}

		for (int i = 0; i < listchecks.size(); i++) {
			if(listchecks.get(i)) {
				todos.get(i).checked = true;
			} else {
				todos.get(i).checked = false;
			}
		}


		return todos;

	}



	String TAG = "TodoWidget";
	LockScreenService service;

	private MaterialDialog dialog;


	@Override
	public void onLongClick() {
		layoutEngine.renderHideDismissButtons(this);		
	}

	@Override 
	public void onExpandInterstitial() {

		// The lock screen is closed before the editor is started.
		layoutEngine.closeLockScreen();

		Intent intent = new Intent(activity, TodoListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Text from "add to to-do" on a message: the editor adds it to the first list it shows.
		if (auto_add != null) {
			intent.putExtra(TodoListActivity.EXTRA_AUTO_ADD, auto_add);
			// Cleared once attached, so the same text is handed over only once.
			auto_add = null;
		}
		activity.startActivity(intent);

	}

	/**
	 * Static, so it is shared by all instances and replaced by the constructor and by hardRefresh.
	 */
	public static TinyDB tinydb;

	String auto_add = null;
	JSONObject eventProperties = new JSONObject();


	@Override
	public void changeAppTheme(int currTheme) {

		View container = widget_view.findViewById(R.id.container);
		Drawable background = container.getBackground();

		// Theme 0 keeps the tile translucent: alpha 96 of 255 is about 38% opacity. Any other
		// theme value makes it fully opaque.
		if (currTheme == 0) { 
			background.setAlpha(96); 
		} else {
			background.setAlpha(255);
		}
	}

	@Override
	public void changeWidgetBackgroundColor(int color) {
		View container = widget_view.findViewById(R.id.container);
		Drawable background = container.getBackground();
		// SRC_ATOP paints the color only where the drawable already has pixels, which keeps its
		// shape and transparency.
		background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

	}

	@Override
	public void setDefaultAppTheme() {
		View container = widget_view.findViewById(R.id.container);
		Drawable background = container.getBackground();
		// Same translucency as theme 0 in changeAppTheme.
		background.setAlpha(96);		
	}

	@Override
	public void setDefaultBackgroundColor() {
		View container = widget_view.findViewById(R.id.container);
		Drawable background = container.getBackground();
		background.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);

	}


	public java.util.ArrayList<String> texts = new java.util.ArrayList<String>();
	public static String mTodoListName;

	@Override
	public void formatWidgetInfo() {

		setColors();

		//Background
		final ImageView background = (ImageView) widget_view.findViewById(R.id.background);
		String colorTheme = LockScreenService.getIconStyle();
		// A null style or any value other than "white" gets the black background.
		if (colorTheme != null && colorTheme.equalsIgnoreCase("white")) {
			background.setImageResource(R.drawable.todo_background_white);

		} else {
			background.setImageResource(R.drawable.todo_background_black);
		}

		final TextView mDescription  = (TextView) widget_view.findViewById(R.id.description);

		mDescription.setText("");


		// Show up to two open todos, then a count of the remaining ones
		if(display_todos != null && display_todos.size() > 0) {
			String todo_list_text = "• " + display_todos.get(0).mTodo;
			if(display_todos.size() > 1) {
				todo_list_text += "\n" + "• " + display_todos.get(1).mTodo;				}
			if(display_todos.size() > 2) {
				todo_list_text += "\n" + (display_todos.size() - 2) + " " + activity.getString(R.string.todos_more);				}	
			mDescription.setText(todo_list_text);
		} else {

			mDescription.setText(activity.getString(R.string.no_todos_widget));
		}


		// Small and medium tiles show one line of 12sp text, so only the first bullet is visible.
		// They differ only in icon size (40dp or 60dp) and side margins (3dp or 5dp).
		if (getSize() <= SMALL_SIZE){
			ViewGroup.MarginLayoutParams ImgParam = (ViewGroup.MarginLayoutParams) background.getLayoutParams();
			ImgParam.height = (int) Util.convertDpToPixel(40f, service);  
			ImgParam.width = (int) Util.convertDpToPixel(40f, service);

			background.setLayoutParams(ImgParam); 

			ViewGroup.MarginLayoutParams TextParam = (ViewGroup.MarginLayoutParams) mDescription.getLayoutParams();
			TextParam.height = (int) Util.convertDpToPixel(20f, service);  
			TextParam.setMargins((int) Util.convertDpToPixel(3f, service), 0,  (int) Util.convertDpToPixel(3f, service),(int) Util.convertDpToPixel(10f, service));

			mDescription.setLayoutParams(TextParam); 

			mDescription.setTextSize(12);
			mDescription.setMaxLines(1);

		} else if(getSize() <= MEDIUM_SIZE){
			ViewGroup.MarginLayoutParams ImgParam = (ViewGroup.MarginLayoutParams) background.getLayoutParams();
			ImgParam.height = (int) Util.convertDpToPixel(60f, service);  
			ImgParam.width = (int) Util.convertDpToPixel(60f, service);

			background.setLayoutParams(ImgParam); 

			ViewGroup.MarginLayoutParams TextParam = (ViewGroup.MarginLayoutParams) mDescription.getLayoutParams();
			TextParam.height = (int) Util.convertDpToPixel(20f, service);  
			TextParam.setMargins((int) Util.convertDpToPixel(5f, service), 0,  (int) Util.convertDpToPixel(5f, service),(int) Util.convertDpToPixel(10f, service));

			mDescription.setLayoutParams(TextParam);  			

			mDescription.setMaxLines(1);
			mDescription.setTextSize(12);


		} else {

			// Large tiles allow three lines, which fits both bullets plus the remaining-count
			// line.
			ViewGroup.MarginLayoutParams ImgParam = (ViewGroup.MarginLayoutParams) background.getLayoutParams();
			ImgParam.height = (int) Util.convertDpToPixel(80f, service);  
			ImgParam.width = (int) Util.convertDpToPixel(80f, service);

			background.setLayoutParams(ImgParam); 


			ViewGroup.MarginLayoutParams TextParam = (ViewGroup.MarginLayoutParams) mDescription.getLayoutParams();
			TextParam.height = (int) Util.convertDpToPixel(70f, service);
			TextParam.setMargins((int) Util.convertDpToPixel(10f, service), 0,  (int) Util.convertDpToPixel(10f, service),(int) Util.convertDpToPixel(10f, service));

			mDescription.setMaxLines(3);
			mDescription.setTextSize(14);
			mDescription.setLayoutParams(TextParam);           			


		}

	}

	/**
	 * Repeats the constructor's loading, then formats at once instead of leaving formatting for
	 * later.
	 */
	public void hardRefresh(){
		tinydb = new TinyDB(service);
		texts = tinydb.getListString("todolists");
		if(texts.size() == 0){
			texts = new ArrayList<String>();
			tinydb.putListString("todolists", texts);
		}

		words = activity.getResources().getStringArray(R.array.todolist);

		loadWidgetInfo();
		formatWidgetInfo();
	}


	java.util.List<TodoItem> display_todos;


	@Override
	public void loadWidgetInfo() {
		try {

			// Rebuilt on every call so earlier items don't linger. If an exception interrupts the
			// loop, the list keeps the items added so far.
			display_todos = new ArrayList<>();
			if(texts.size() > 0) {

				// Only the first stored list is previewed. With no lists, nothing is.
				java.util.List<TodoItem> rawTodos = loadTodos(texts.get(0), tinydb);

				// Only unchecked todos that are not the empty-list placeholder
				for (TodoItem todo : rawTodos) { 
					// Checked items are skipped, and so is any item whose text equals the add_new
					// string.
					if(!todo.checked  && !todo.mTodo.equals(activity.getString(R.string.add_new))) {
						display_todos.add(todo); 
					}
				}

			}

		} catch (Exception ex) {
			// Errors are only printed, and needsFormat is set afterwards either way.
			ex.printStackTrace();
		}
		needsFormat = true;

	}


	ViewPager mViewPager; 
	PagerSlidingTabStrip tabs;

	public void startTextAnimation() {
		// Starts at index 1, so words must hold at least two entries.
		doAnimateOut(1);
	}


	String[] words;
	public void doAnimateIn(final int pos) {

		// Animates the description view inside service.tempView, not widget_view. If that view is
		// absent, the chain stops.
		TextView widget_title = (TextView) service.tempView.findViewById(R.id.description);				
		if(widget_title != null) {
			widget_title.setTranslationX(-300);
			widget_title.setAlpha(0);
			widget_title.animate().translationX(0).alpha(1).setStartDelay(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// Cycle to the next word, wrapping to the first one
					if(pos > 0) {			
						// With three words the sequence is 1, 2, then a wrap to 0. Once word 0 has
						// slid in, pos is 0, so no further step is scheduled and the chain ends.
						if(pos + 1 < words.length) {			
							doAnimateOut(pos + 1);
						} else {
							doAnimateOut(0);				
						}
					}
				}			
			}).start();
		}
	}
	public void doAnimateOut(final int pos) {
		final TextView widget_title = (TextView) service.tempView.findViewById(R.id.description);				

		if(widget_title != null) {

			// The current word stays for 2000 ms, then slides 300 px right while fading out over
			// 100 ms. The next word is set only once the view is invisible.
			widget_title.animate().translationX(300).alpha(0).setDuration(100).setStartDelay(2000).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					String word = words[pos];
					widget_title.setText(word);
					doAnimateIn(pos);
				}			
			}).start();
		}


	}

	@Override
	public LockscreenWidget.LayoutSize getPreferredSize() {

		if(texts.size() > 0 && display_todos != null && display_todos.size() > 1) {
			return LockscreenWidget.LayoutSize.LAYOUT_BIG;
		} else {
			return LockscreenWidget.LayoutSize.LAYOUT_MEDIUM;
		}
	}


	/**
	 * One to-do entry: its text is fixed at construction, while the checked flag can change and
	 * defaults to false.
	 */
	public static class TodoItem {
		public boolean checked = false;
		final String mTodo;

		public TodoItem(String todo) {
			mTodo = todo;
		}

		public String getName() {
			return mTodo;
		}

	}

}
