package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;
import com.astuetz.PagerSlidingTabStrip;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoListActivity extends AppCompatActivity {

	String TAG = "TodoWidget";

	/**
	 * Reorder dialog built by a fragment's menu. Its dismiss listener compares texts with the
	 * stored order.
	 */
	MaterialDialog dialog;

	/** Intent extra: text of a new item for the first list shown. */
	public static final String EXTRA_AUTO_ADD = "auto_add";

	/**
	 * Item text from the launching intent. The first fragment whose view is built inserts it at
	 * the top of its list and sets this back to null, so it is added once.
	 */
	String auto_add = null;

	/**
	 * Shared store, set in onCreate and read by the static fragments and helpers, which have no
	 * other handle to it.
	 */
	public static TinyDB tinydb;

	/**
	 * Name of the list whose page view was built most recently. The pager builds pages ahead of
	 * the one shown, so this need not be the visible list.
	 */
	public static String mTodoListName;
	/**
	 * Static so saveTodos(List, TinyDB) and the fragments can read the current page index without
	 * a reference to the activity.
	 */
	static ViewPager mViewPager;
	public CustomPagerAdapter mCustomPagerAdapter;
	PagerSlidingTabStrip tabs;

	 /**
	  * Phrases cycled by the header text animation. It is indexed from 0 to words.length - 1.
	  */
	 String[] words;

	/**
	 * One JSON object reused for every analytics event. Each put adds a key and none is removed,
	 * so later events carry the keys of earlier ones too.
	 */
	JSONObject eventProperties = new JSONObject();


	public ArrayList texts = new ArrayList();

	/**
	 * Open items of the first list, without the "add new" entry, filled at the end of onCreate.
	 */
	List display_todos;

	/**
	 * Rebuilds items from the two stored lists for one list name. Names give the order, and the
	 * flag at the same index sets checked. Items past the end of the flag list keep the default
	 * false.
	 */
	public static List loadTodos(String p_mTodoListName, TinyDB tinyDB) {
		List todos = new ArrayList<TodoItem>();

		ArrayList a = tinyDB.getListString("todo_" + p_mTodoListName);
		ArrayList b = tinyDB.getListBoolean("todo_checked_" + p_mTodoListName);

		for (String s : (ArrayList<String>)a) {
			todos.add(new TodoItem(s));
		}

		for (int i=0; i<b.size(); i++) {
			if ((Boolean)b.get(i) == true) {
				((TodoItem) todos.get(i)).checked = true;
			} else {
				((TodoItem) todos.get(i)).checked = false;
			}
		}

		return todos;
	}

	// Open items first, then checked ones, with the "add new" entry always last
	final ArrayList reshuffleList(List todos) {
		// Example: [A open, B checked, "add new", C open] gives [A, C, B, "add new"]. The "add
		// new" entry is matched by name, ignoring case, and dropped in the first pass. A fresh one
		// is appended at the end.
		ArrayList a = new ArrayList();
		for (int i=0; i<todos.size(); i++) {
			if (!((TodoItem)todos.get(i)).checked && !((TodoItem)todos.get(i)).getName().equalsIgnoreCase(getString(R.string.add_new))) {
				a.add(todos.get(i));
			}
		}

		for (int i=0; i<todos.size(); i++) {
			if (((TodoItem)todos.get(i)).checked) {
				a.add(todos.get(i));
			}
		}

		a.add(new TodoItem(getString(R.string.add_new)));

		return a;
	}

	/**
	 * Writes the items under the list at the pager's current page, found by indexing the stored
	 * names with getCurrentItem. mViewPager must already be set by onCreate.
	 */
	public static void saveTodos(List todos, TinyDB tinyDB) {
		new Bundle();

		ArrayList l = tinyDB.getListString("todolists");

		String p_mTodoListName = (String)l.get(mViewPager.getCurrentItem());

		ArrayList temp = new ArrayList();
		ArrayList temp2 = new ArrayList();

		// Splits each item into a name and a flag at the same index, the layout loadTodos reads
		// back.
		for (Object t : todos) {
			temp.add(((TodoItem)t).getName());
			temp2.add(((TodoItem)t).checked);
		}
		tinyDB.putListString("todo_" + p_mTodoListName, temp);
		tinyDB.putListBoolean("todo_checked_" + p_mTodoListName, temp2);
	}

	/**
	 * Same as the overload above, but for a list named by the caller, so it does not depend on
	 * which page is showing.
	 */
	public static void saveTodos(String p_mTodoListName, List todos, TinyDB tinyDB) {
		new Bundle();

		ArrayList temp = new ArrayList();
		ArrayList temp2 = new ArrayList();

		for (Object t : todos) {
			temp.add(((TodoItem)t).getName());
			temp2.add(((TodoItem)t).checked);
		}
		tinyDB.putListString("todo_" + p_mTodoListName, temp);
		tinyDB.putListBoolean("todo_checked_" + p_mTodoListName, temp2);
	}

	/**
	 * Slides the header text in from 300 px left while fading it in over 100 ms. When the slide
	 * ends, it starts the next fade-out with index i + 1, wrapping to 0 after the last word.
	 */
	public void doAnimateIn(final int i) {
		final TextView a = ((TextView) findViewById(R.id.textView));
		if (a != null) {
			a.setTranslationX(-300.0f);
			a.setAlpha(0.0f);
			a.animate()
			.translationX(0.0f)
			.alpha(1f)
			.setStartDelay(0)
			.setDuration(100L)
			.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// When i is 0 no further step is scheduled. Starting at 1, the text shows words 1
				// through the last, then word 0, and stops there.
				if (i > 0) {
					if ((i+1) < words.length) {
						doAnimateOut(i+1);
					} else  {
						// we are at end
						doAnimateOut(0);
					}
				}
			}
			})
			.start();
		}
	}


	/**
	 * Waits 2000 ms, then slides the current text 300 px right and fades it over 100 ms. Only then
	 * does it swap in words[i] and call doAnimateIn(i).
	 */
	public void doAnimateOut(final int i) {
		final TextView a = ((TextView) findViewById(R.id.textView));
		if (a != null) {

			a.animate()
			.translationX(+300.0f)
			.alpha(0.0f)
			.setDuration(100L)
			.setStartDelay(2000)
			.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// words is read here, in a callback that runs on the main thread after the 2000 ms
				// delay. By then onCreate has finished and has assigned words.
				String word = words[i];
				a.setText(word);
				doAnimateIn(i);
			}
			}).start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_todo_list);

		// Text to add to the first list shown ("add to to-do" on a message, through
		// TodoWidget.onExpandInterstitial); only on the first creation, not when re-created.
		if (savedInstanceState == null) {
			auto_add = getIntent().getStringExtra(EXTRA_AUTO_ADD);
		}

		View parentView = findViewById(R.id.todo_list_activity_container);
		parentView.setVisibility(View.VISIBLE);

		// This can start before words is loaded below, because the array is first read in the
		// animation-end callback.
		startTextAnimation();

		tinydb = new TinyDB(TodoListActivity.this);

		// Loads the list names. An empty result is written back as an empty list, so the key
		// exists from the first launch on.
		texts = tinydb.getListString("todolists");
		if (texts.size() == 0) {
			texts = new ArrayList<String>();
			tinydb.putListString("todolists", texts);
		}

		 words = getResources().getStringArray(R.array.do_more_words);

		mCustomPagerAdapter = new CustomPagerAdapter(getFragmentManager(), this);
		mViewPager = (ViewPager) parentView.findViewById(R.id.pager);
		mViewPager.setAdapter(mCustomPagerAdapter);
		mViewPager.setVisibility(View.VISIBLE);
		tabs = (PagerSlidingTabStrip) parentView.findViewById(R.id.tkds_tabs);

	    ImageView share = (ImageView) parentView.findViewById(R.id.share_list_2);

	    // The same view shows an add icon in debug builds and a share icon otherwise. No click
	    // handler is set on it here.
	    if (BuildConfiguration.DEBUG_MODE) {
	    	share.setImageResource(R.drawable.ic_add_black_48dp);
	    } else {
	    	share.setImageResource(R.drawable.ic_share_black_48dp);
	    }


        tabs.setBackgroundColor(Color.parseColor("#449def"));
        tabs.setDividerColor(Color.parseColor("#449def"));
        tabs.setTextColor(Color.WHITE);
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setIndicatorHeight(8);
        tabs.setUnderlineHeight(0);
        tabs.setTabPaddingLeftRight(30);
        tabs.setDividerPadding(10);
        tabs.setTextSize(42);
        tabs.setShouldExpand(false);

        // With no lists, the empty-state layout replaces the strip, which stays unbound until the
        // first list is created.
        if (texts.size() == 0) {
	    	findViewById(R.id.todo_list_empty_layout).setVisibility(View.VISIBLE);
	    	tabs.setVisibility(View.GONE);
	    } else {
			tabs.setViewPager(mViewPager);
	    }

        final TextView addNewList = (TextView) parentView.findViewById(R.id.add_new_list);
        addNewList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
				// A JSONException from put is ignored, and the event is logged either way.
				eventProperties.put("createNewList", "createNewList");
				} catch (JSONException e) {

				}
				Amplitude.getInstance().logEvent("TodoWidgetOptions", eventProperties);

				new EditText(TodoListActivity.this);
				new MaterialDialog.Builder(TodoListActivity.this)
				        .title(getString(R.string.create_new_todo))
				        .content(getString(R.string.enter_todoName))
				        .inputType(InputType.TYPE_CLASS_TEXT)
				        .positiveText(getString(R.string.create))
				        .negativeText(getString(R.string.cancel))
				        .input(null, null, new MaterialDialog.InputCallback() {
				            @Override
				            public void onInput(MaterialDialog dialog, CharSequence input) {
				                android.util.Log.e(TAG, "onInput called");

								if (input == null) {
									return;
								}

				                String newText = input.toString();

				                if (newText == null) {
				                	return;
				                }

				                // The name is trimmed before the emptiness check and stored
				                // trimmed, so a blank or space-only entry closes the dialog
				                // without adding a list.
				                newText = newText.trim();

				                if (newText == null || newText.isEmpty() || newText.length() == 0 || newText.equals("")) {
				                    return;
				                }

				                texts.add(newText);

								tinydb.putListString("todolists", texts);

								// The strip is bound and gets the new tab first: after every list was
								// deleted it has none, and the pager reports the new page to it at once.
								tabs.setViewPager(mViewPager);
								mCustomPagerAdapter.notifyDataSetChanged();

								if (mViewPager != null) {
									mViewPager.setVisibility(View.VISIBLE);
								}
								View empty_parent = findViewById(R.id.todo_list_empty_layout);
								if (empty_parent != null) {
									empty_parent.setVisibility(View.INVISIBLE);
								}

								// Setting the adapter again makes the pager rebuild its pages. The
								// strip is then bound again so it shows every tab.
								mViewPager.setAdapter(mCustomPagerAdapter);

								if (tabs != null && mViewPager != null) {
									tabs.setViewPager(mViewPager);
									tabs.setVisibility(View.VISIBLE);
									tabs.notifyDataSetChanged();
								}

								if (mViewPager != null) {
									// Selects the new list, which is always last. With three lists
									// before the add, this moves to page 3 of 0 to 3.
									mViewPager.setCurrentItem(texts.size()-1);
								}

				            }
				        }).show();

			}
		});

		try {
		// Any exception while loading the first list is printed and otherwise ignored, so onCreate
		// still finishes.
		if (texts.size() > 0) {
			List todos = loadTodos((String) texts.get(0), tinydb);
			display_todos = new ArrayList<TodoItem>();
			for (Object a : todos) {
				if (!((TodoItem)a).checked && !((TodoItem)a).mTodo.equals(getString(R.string.add_new))) {
					display_todos.add(((TodoItem)a));
				}
			}
		}
		} catch (Exception e) {
				e.printStackTrace();
		}
	}

	/**
	 * Starts the header cycle at word 1. See doAnimateIn for why index 0 ends the cycle.
	 */
	public void startTextAnimation() {
		doAnimateOut(1);
	}

    @Override
    public void onPause() {
        super.onPause();
        // The service's static context is set only while it runs. When present, the widget is
        // redrawn with the edits made here.
        if (LockScreenService.mContext != null) {
        	((LockScreenService)LockScreenService.mContext).refreshTodoWidget();
    	}
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	public View getContextMenuOption(int index) {
		return null;
	}

	public int getNumberContextMenuOptions() {
		return 1;
	}

	public void onContextItemSelected(int index) {

	}

	public void doRest(List todos, TinyDB tinyDB) {
	}

	class CustomPagerAdapter extends FragmentPagerAdapter {
	    Context mContext;

	    public CustomPagerAdapter(FragmentManager fm, Context retail) {
	        super(fm);
	        mContext = retail;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	// Only the position is passed. The fragment resolves the list name itself and writes
	    	// it back as "list_name", which getItemPosition compares.
	    	TodoFragment tkdsf = new TodoFragment();

	    	Bundle bundle = new Bundle();
	    	bundle.putInt("page_position", position);
	    	tkdsf.setArguments(bundle);


			return tkdsf;
	    }

	    @Override
	    public int getCount() {
	        return texts.size();
	    }

	    // A page past the last list, or made for a list no longer at its position (one was deleted),
	    // is dropped, so it is made again for the list now there.
	    @Override
	    public int getItemPosition(Object page) {
	        Bundle args = ((Fragment) page).getArguments();
	        int position = args.getInt("page_position");
	        // Example: for lists [A, B, C], deleting B leaves [A, C]. The page at 1 holds B while
	        // texts[1] is C, so it is NONE. The page at 2 is out of range, so it is NONE. Page 0
	        // stays. A page whose view was never built has a null name, so it is also NONE.
	        return position < texts.size() && texts.get(position).equals(args.getString("list_name")) ? POSITION_UNCHANGED : POSITION_NONE;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return (CharSequence)texts.get(position);
	    }
	}

	/**
	 * Adapter for the list names in the reorder dialog. Each name's id is its index when the
	 * adapter was built, so the id stays with the name while a drag moves it.
	 */
	public static class MaterialDesignDialog extends ArrayAdapter<String> 
	{
		public List items;
		final int INVALID_ID = -1;
	    /**
	     * Name to starting index. If a name appears twice, the later index wins.
	     */
	    HashMap mIdMap = new HashMap();

	    public MaterialDesignDialog(Context context, ArrayList list) {

	    	super(context, 0, list);
	    	
	    	 items = list;
	    	 for (int i = 0; i < list.size(); ++i) {
	             mIdMap.put(list.get(i), i);
	         }
	    }

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int pos) {
			for (int i = 0; i < items.size(); i++) {
			}
			return (String)items.get(pos);
		}

		public void updateText(int pos) {
			getItem(pos);
		}

		@Override
		public long getItemId(int position) {
			// Positions outside 0 to size - 1 get -1. Otherwise the id is looked up by the name
			// now at that position.
			if (position < 0 || position >= mIdMap.size()) {
				return INVALID_ID;
			}
			String item = getItem(position);
	    	if (mIdMap != null) {
				return (Integer)mIdMap.get(item);
			}
			return INVALID_ID;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // A recycled row is reused as is. Its colour, padding, text and size are all set again
		    // below.
		    if (convertView == null) {
		        LayoutInflater inflater = LayoutInflater.from(getContext());
		        convertView = inflater.inflate(R.layout.todo_add_item, parent, false);
		    }

		    TextView t = (TextView) convertView.findViewById(2131558970);
		    t.setTextColor(Color.BLACK);

			convertView.setPadding(40, 0, 0, 0);

		    t.setText(getItem(position));

		    t.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
		    return true;
		}
	}

	/**
	 * One page of the pager. It loads the list at its page position, shows the items in a
	 * draggable list and wires the floating menu to remove completed items, add an item, delete
	 * the list or reorder the lists. The store and the pager are reached through the activity's
	 * statics.
	 */
	@SuppressLint("ValidFragment")
	public static class TodoFragment extends Fragment {

		TodoListAdapter todo_adapter;

	    public TodoFragment() {
	    }
		
		@SuppressWarnings("unchecked")
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {

	    	View view = (View) inflater.inflate(R.layout.fragment_todo, container, false);

			// The editor whose lists this page shows; a static fragment reaches it here, so Android
			// can re-create the page.
			final TodoListActivity activity = (TodoListActivity) getActivity();

			Bundle args = getArguments();
			int page_position = args.getInt("page_position");


			ArrayList l = TodoListActivity.tinydb.getListString("todolists");

			final String p_mTodoListName = (String)l.get(page_position);
			// Stored in the arguments so getItemPosition can tell whether this page still matches
			// the list now at its position.
			args.putString("list_name", p_mTodoListName);

			TodoListActivity.mTodoListName = p_mTodoListName;

			final String s = p_mTodoListName;
			final DynamicListView listview = (DynamicListView) view.findViewById(R.id.listview);
			
			final List todos = TodoListActivity.loadTodos(s, TodoListActivity.tinydb);

			int size_of_todos = todos.size();
			// A list with no stored items is given only the "add new" entry and saved. Every shown
			// list therefore has at least that row.
			if (size_of_todos == 0) {
				todos.add(new TodoItem(getString(R.string.add_new)));
				saveTodos(s, todos, TodoListActivity.tinydb);
			}

			// Cleared before it is saved, so a later page or a rebuilt view does not add it again.
			if (activity.auto_add != null) {
				TodoItem n = new TodoItem(activity.auto_add);
				activity.auto_add = null;
				todos.add(0, n);
				saveTodos(s, todos, TodoListActivity.tinydb);
			}
			
			List ordered_todos = new ArrayList(todos);

			todo_adapter = new TodoListAdapter(getActivity(), (ArrayList)ordered_todos);
			listview.setCheeseList((ArrayList)ordered_todos);
	        
	        listview.setAdapter(todo_adapter);
			
			listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listview.setDivider(null);

			ImageView fab_open = (ImageView) view.findViewById(R.id.fab_open);
			final FloatingActionMenu menu = (FloatingActionMenu) view.findViewById(R.id.fab);
	 		((FloatingActionMenu)menu).getMenuIconView().setColorFilter(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP));

			fab_open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.open(true);
				}
			});

			final FloatingActionButton menu_item2 = (FloatingActionButton) view.findViewById(R.id.menu_item2);
	        menu_item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Log.e("TDWidget", "onClick called for menu_item1");

					new Bundle();

					ArrayList l = TodoListActivity.tinydb.getListString("todolists");

					String p_mTodoListName = (String)l.get(TodoListActivity.mViewPager.getCurrentItem());

					ArrayList a = new ArrayList();


					// collect the completed items
					for (Object t : todos) {
						// The analytics event is logged once per completed item removed.
						if (((TodoItem)t).checked && !((TodoItem)t).mTodo.equals(getString(R.string.add_new))) {
							try {
							activity.eventProperties.put("removeCompletedItemsFAB", "removeCompletedItemsFAB");
							} catch (JSONException e) {

							}
							Amplitude.getInstance().logEvent("TodoWidgetOptions", activity.eventProperties);
							a.add(t);
						}
					}

					Log.e("TDWidget", "removing " + a.size() + " items");

					for (Object b : a) {
						todos.remove(b);
						todo_adapter.items.remove(b);
					}

					listview.clearChoices();
					todo_adapter.notifyDataSetChanged();
					saveTodos(s, todos, TodoListActivity.tinydb);
					menu.close(true);
				}
			});

			// Adds an item through a dialog, then reorders, shows and saves the list as the
			// item-click path does.
			final FloatingActionButton menu_item3 = (FloatingActionButton) view.findViewById(R.id.menu_item3);
	        menu_item3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					activity.eventProperties.put("addNewItemFAB", "addNewItemFAB");
					} catch (JSONException e) {

					}
					Amplitude.getInstance().logEvent("TodoWidgetOptions", activity.eventProperties);

					Log.e("TodoWidget", "onClick called for menu_item2");
	        		new MaterialDialog.Builder(getActivity())
					       .title(R.string.add_new_todo_title)
					       .content(R.string.add_new_todo_content)
					       .inputType(InputType.TYPE_CLASS_TEXT)
					       .positiveText(R.string.create)
					       .negativeText(R.string.cancel)
					       .input(null, null, new MaterialDialog.InputCallback() {
					           @Override
					           public void onInput(MaterialDialog dialog, CharSequence input) {
					               Log.e("TodoWidget", "onInput called");

									String newText = input.toString();

									if (newText == null) {
										return;
									}

									String trimmedText = newText.trim();

									if (trimmedText == null || trimmedText.isEmpty() || trimmedText.length() == 0 || trimmedText.equals("")) {
									    return;
									}

									TodoItem ti = new TodoItem(newText);

									// The item goes before the last entry, normally "add new".
									// Example: [A, B, "add new"] becomes [A, B, X, "add new"]. The
									// trimmed text is only checked for emptiness, and the
									// untrimmed text is stored.
									if (todos.size() == 0) {
										todos.add(ti);
									} else {
										int last_index = 0;
										if (todos.size() >= 1) {
											last_index = todos.size()-1;
										}
										todos.add(last_index, ti);
									}

									List current = todos;

									ArrayList ordered_todos = activity.reshuffleList(current);

									todo_adapter.items = ordered_todos;

									// With stable ids, each item's id must be its index in the new
									// list, so the map is rebuilt whenever items is replaced.
									todo_adapter.mIdMap.clear();
							        for (int i = 0; i < ordered_todos.size(); ++i) {
							            todo_adapter.mIdMap.put(ordered_todos.get(i), i);
							        }

									activity.mCustomPagerAdapter.notifyDataSetChanged();
									todo_adapter.notifyDataSetChanged();
									saveTodos(p_mTodoListName, ordered_todos, TodoListActivity.tinydb);
									listview.setCheeseList(ordered_todos);
									menu.close(true);
					           }
					       }).show();
						
				}
			});

			// Deletes this page's list. Its items are saved empty, its name is removed from texts
			// and from storage, and the pager and strip are notified.
			final FloatingActionButton menu_item4 = (FloatingActionButton) view.findViewById(R.id.menu_item4);
	        menu_item4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
					activity.eventProperties.put("deleteListFAB", "deleteListFAB");
					} catch (JSONException e) {

					}
					Amplitude.getInstance().logEvent("TodoWidgetOptions", activity.eventProperties);

					todos.clear();

					saveTodos(p_mTodoListName, todos, TodoListActivity.tinydb);

					// Removes the first entry equal to the name.
					activity.texts.remove(p_mTodoListName);

					TodoListActivity.tinydb.putListString("todolists", activity.texts);

					// After the notify, getItemPosition drops every page whose list moved, so each
					// is built again for the list now at its position.
					activity.mCustomPagerAdapter.notifyDataSetChanged();
		        	activity.tabs.notifyDataSetChanged();

					// Moves to the first remaining page; the pages whose list moved were made again.
					if (activity.texts.size() > 0 && TodoListActivity.mViewPager != null) {
						TodoListActivity.mViewPager.setCurrentItem(0);
					}

					menu.close(true);
				}
			});

			// Opens the reorder dialog over texts itself, so a drag reorders the activity's own
			// list.
			FloatingActionButton c = (FloatingActionButton) view.findViewById(R.id.menu_item5);
	        c.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
					activity.eventProperties.put("deleteListFAB", "deleteListFAB");
					} catch (JSONException e) {

					}
					Amplitude.getInstance().logEvent("TodoWidgetOptions", activity.eventProperties);

					// On dismiss, a changed order is saved and the activity is re-created, so the
					// pages and tabs are rebuilt in the new order.
					activity.dialog = new MaterialDialog.Builder(getActivity())
									.title(getString(R.string.select_option_title))
									.customView(R.layout.todo_list_add_screen, false)
									.positiveText(getString(R.string.ok))
									.dismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface d) {
											// A drag reorders texts in place: the new order is stored and
											// the pages are made again in it.
											if (!activity.texts.equals(TodoListActivity.tinydb.getListString("todolists"))) {
												TodoListActivity.tinydb.putListString("todolists", activity.texts);
												activity.recreate();
											}
										}
									})
									.build();
									
					View b = activity.dialog.getCustomView();
					

					DynamicListView listview = (DynamicListView) b.findViewById(R.id.listview);
					MaterialDesignDialog adapter = new MaterialDesignDialog(getActivity(), (ArrayList)activity.texts);
					
					listview.setCheeseList((ArrayList)activity.texts);
					listview.setAdapter(adapter);
					
					listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					
					activity.dialog.show();
					adapter.notifyDataSetChanged();
				}
			});
			

			todo_adapter = new TodoListAdapter(getActivity(), (ArrayList)ordered_todos);
			todo_adapter.notifyDataSetChanged();
	        listview.setAdapter(todo_adapter);

			
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// getChildAt counts only rows on screen. Example: position 12 with the first
					// visible row at 10 gives child 2.
					View v = parent.getChildAt(position - parent.getFirstVisiblePosition());

					TextView t = (TextView) v.findViewById(R.id.title);

					// The "add new" row opens an input dialog. Any other row toggles its checked
					// flag.
					TodoItem item = todo_adapter.getItem(position);
					if (item.getName().equals(getString(R.string.add_new))) {
						try {
						activity.eventProperties.put("addNewItem", "addNewItem");
						} catch (JSONException e) {

						}
						Amplitude.getInstance().logEvent("TodoWidgetOptions", activity.eventProperties);

						// Clears strike-through on the "add new" row, which is never shown crossed
						// out.
						t.setPaintFlags(t.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						new MaterialDialog.Builder(getActivity())
						       .title(getString(R.string.add_new))
						       .inputType(InputType.TYPE_CLASS_TEXT)
						       .positiveText(getString(R.string.done))
						       .negativeText(getString(R.string.cancel))
						       .input(null, null, new MaterialDialog.InputCallback() {
						           @Override
						           public void onInput(MaterialDialog dialog, CharSequence input) {
						               Log.e("TodoWidget", "onInput called");

										String newText = input.toString();

										if (newText == null) {
											return;
										}

										String trimmedText = newText.trim();

										if (trimmedText == null || trimmedText.isEmpty() || trimmedText.length() == 0 || trimmedText.equals("")) {
										    return;
										}

										TodoItem ti = new TodoItem(newText);

										if (todos.size() == 0) {
											todos.add(ti);
										} else {
											int last_index = 0;
											if (todos.size() > 1) {
												last_index = todos.size()-1;
											}
											todos.add(last_index, ti);
										}

										ArrayList ordered_todos = activity.reshuffleList(todos); 

										todo_adapter.items = ordered_todos;

										todo_adapter.mIdMap.clear();
								        for (int i = 0; i < ordered_todos.size(); ++i) {
								            todo_adapter.mIdMap.put(ordered_todos.get(i), i);
								        }

										activity.mCustomPagerAdapter.notifyDataSetChanged();
										todo_adapter.notifyDataSetChanged();
										saveTodos(p_mTodoListName, ordered_todos, TodoListActivity.tinydb);
										listview.setCheeseList(ordered_todos);
						           }
						       }).show();
						

					} 
					else {


					todo_adapter.updateText(position);			

					// The row's check state, checkbox and strike-through are updated at once. The
					// refresh at the end redraws every row from the reordered list.
					CheckableLinearLayout ll = (CheckableLinearLayout) v;
					ll.setChecked(item.checked);

					CheckBox r = (CheckBox) v.findViewById(R.id.checkbox);
					r.setChecked(item.checked);

					if (item.checked) {
						t.setPaintFlags(t.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						t.setPaintFlags(t.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					}

					// A newly checked item moves down among the checked ones, and an unchecked one
					// rises among the open ones. The new order is saved before the adapter shows
					// it.
					List current = todos;
					List ordered_todos = activity.reshuffleList(current); 

					saveTodos(p_mTodoListName, ordered_todos, TodoListActivity.tinydb);

					todo_adapter.items = ordered_todos;

					todo_adapter.mIdMap.clear();
			        for (int i = 0; i < ordered_todos.size(); ++i) {
			            todo_adapter.mIdMap.put(ordered_todos.get(i), i);
			        }
					todo_adapter.notifyDataSetChanged();
					}
				}
	        });

			return view;
	    }
	}

	/**
	 * One to-do entry. Its text is fixed and its checked flag changes. There is no equals
	 * override, so lists and id maps match items by identity.
	 */
	public static class TodoItem {

		final String mTodo;
		
		public TodoItem(String p_mTodo) {
			mTodo = p_mTodo;
		}

		public String getName() {
			return mTodo;
		}

		public boolean checked = false;

	}

	/**
	 * Adapter for a list's items. The "add new" entry is shown as an add row without a checkbox.
	 * Other items have a checkbox and are struck through when checked.
	 */
	public static class TodoListAdapter extends ArrayAdapter<TodoItem> 
	{

		public List items;
		final int INVALID_ID = -1;
	    /**
	     * Item to its index when the map was last built. Callers rebuild it each time items is
	     * replaced.
	     */
	    HashMap mIdMap = new HashMap();
		private Context mContext;

	    public TodoListAdapter(Context context, ArrayList list) {

	    	super(context, 0, list);
	    	
	    	 items = list;
	    	 mContext = context;
	    	 for (int i = 0; i < list.size(); ++i) {
	             mIdMap.put(list.get(i), i);
	         }
	    }

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Toggles the item's checked flag in place. Nothing is redrawn or saved here.
		 */
		public void updateText(int pos) {
			TodoItem current_item = getItem(pos);
			current_item.checked = !current_item.checked;
		}

		@Override
		public TodoItem getItem(int pos) {
			return (TodoItem)items.get(pos);
		}

		@Override
		public long getItemId(int position) {
			// Positions outside 0 to size - 1 of the map give -1. Otherwise the id is the stored
			// index of the item now at that position.
			if (position < 0 || position >= mIdMap.size()) {
				return INVALID_ID;
			}
			TodoItem item = getItem(position);
	    	if (mIdMap != null) {
				return (Integer)mIdMap.get(item);
			}
			return INVALID_ID;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // Recycled rows may have been either kind of row. Each branch below therefore sets the
		    // checkbox and add-image visibility, typeface and check state both ways.
		    if (convertView == null) {
		        LayoutInflater inflater = LayoutInflater.from(getContext());
		        convertView = inflater.inflate(R.layout.todo_list_item, parent, false);
		    }

		    TodoItem currentItem = getItem(position);

		    TextView t = (TextView) convertView.findViewById(R.id.title);
			t.setTextColor(Color.BLACK);
		    // The "add new" entry is recognised by exact, case-sensitive name.
		    if (currentItem.getName().equals(mContext.getString(R.string.add_new))) {
		    	CheckBox box = (CheckBox) convertView.findViewById(R.id.checkbox);
		    	ImageView box1 = (ImageView) convertView.findViewById(R.id.add_new_image);
		    	box1.setVisibility(View.VISIBLE);
		    	box.setVisibility(View.GONE);
		    	box1.setImageResource(R.drawable.ic_add_circle_24dp_grey);

		    	t.setTypeface(null, Typeface.ITALIC);

				t.setPaintFlags(t.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

				convertView.setPadding( 40, 0, 0, 0);

				((CheckableLinearLayout)convertView).setChecked(false);
		    } else {
		    	t.setTypeface(null, Typeface.NORMAL);

		    	CheckBox box = (CheckBox) convertView.findViewById(R.id.checkbox);
		    	ImageView box1 = (ImageView) convertView.findViewById(R.id.add_new_image);
		    	box1.setVisibility(View.GONE);
		    	box.setVisibility(View.VISIBLE);
		    	box.setPadding(0, 0, 30, 0);
				((CheckableLinearLayout)convertView).setChecked(currentItem.checked);
				box.setChecked(currentItem.checked);

				convertView.setPadding( 40, 0, 0, 0);
		    }

		    t.setText(currentItem.getName());

		    // A checked "add new" entry keeps the strike-through cleared above. Other items are
		    // struck through when checked and cleared when open.
		    if (true == currentItem.checked && currentItem.getName().equals(mContext.getString(R.string.add_new))){

		    } else if (currentItem.checked){
		    	t.setPaintFlags(t.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		    } else {
		    	t.setPaintFlags(t.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		    }

			return convertView;
		}

		/**
		 * Ids come from mIdMap, which maps each item to one index. That is why callers rebuild the
		 * map whenever items changes.
		 */
		@Override
		public boolean hasStableIds() {
		    return true;
		}
	}
}
