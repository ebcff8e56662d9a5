/*
 * Shows the cached phone contacts in a list grouped by first letter, lets the user jump to a group
 * by touching a letter strip, and filters the list as text is typed into a search box. The adapter
 * rebuilds a letter-to-first-row map whenever its data changes, and the strip listener reads that
 * map to scroll. A flag records whether the full cache or the search results are on screen, so a
 * tapped row is looked up in the right list. Confirming the dialog for a tapped contact returns
 * its number with result code 2.
 */
package com.welratix.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.bean.ContactSingleNumber;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.utils.ChineseSpelling;
import com.welratix.utils.ContactCache;
import com.welratix.utils.ScreenUtil;
import com.welratix.utils.SearchContactUtil;
import com.welratix.views.MyLetterListView;
import com.welratix.views.ThemeDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import me.maxwin.view.XListView;

/**
 * 选择联系人
 */
public class ChooseContactActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	ChooseContactActivity act = this;
	Button backBtn;
	com.welratix.views.MyLetterListView myLetterListView;
	TextView overlayTv;
	WindowManager windowManager;
	/**
	 * Maps an uppercase letter or "#" to the index of the first row in that letter group, and is
	 * rebuilt by the adapter on each data change.
	 */
	private Map<String, Integer> alphaIndexer;
	XListView contactList;
	ContactItemAdapter adapter;
	EditText searchBoxEt;
	ImageButton clearSearchBoxBtn;
	RelativeLayout searchBoxRl;
	Button searchBoxBtn;
	List<ContactSingleNumber> list;
	List<ContactSingleNumber> searchResult;
	/**
	 * True while the full contact cache is shown and false while search results are, so
	 * onItemClick knows which list to index.
	 */
	boolean isAllContacts = true;

	@Override
	public void initData() {
		list = ContactCache.singleContacts;
		// The adapter is built here because initView, which runs after initData, attaches it to
		// the list view.
		adapter = new ContactItemAdapter(this, list);
	}

	@Override
	public void initLocationForViews() {

	}

	@Override
	public void initView(Bundle saveData) {
		setContentView(R.layout.choose_contact_msg_layout);
		initTitleBar();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		myLetterListView = (com.welratix.views.MyLetterListView) findViewById(R.id.contact_letterListView);
		myLetterListView.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());
		initOverlayTv();
		contactList = (XListView) findViewById(R.id.contact_listview);
		contactList.setmIsFooterReady(true);
		contactList.setAdapter(adapter);
		contactList.setOnItemClickListener(this);
		searchBoxEt = (EditText) findViewById(R.id.search_box_et);
		searchBoxBtn = (Button) findViewById(R.id.search_box);
		searchBoxBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the search button for the search box and opens the soft keyboard on it.
				v.setVisibility(View.INVISIBLE);
				searchBoxRl.setVisibility(View.VISIBLE);
				searchBoxEt.requestFocus();
				// 以android系统API形式弹出软键盘
				InputMethodManager imm = (InputMethodManager) searchBoxEt
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				searchBoxEt.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Searches again on every edit; empty text restores the full list.
						searchAllContact(s.toString());

					}
				});
			}
		});
		searchBoxRl = (RelativeLayout) findViewById(R.id.search_box_relativelayout);
		clearSearchBoxBtn = (ImageButton) findViewById(R.id.clear_search_box);
		clearSearchBoxBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once the text watcher is attached, clearing the text fires it with an empty
				// string, which restores the full list.
				searchBoxEt.setText("");

			}
		});

	}

	private void initTitleBar() {
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
	}

	private void initOverlayTv() {
		overlayTv = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay,
				null);
		// Square overlay one sixth of the screen width, e.g. 120 pixels on a 720-pixel screen. The
		// flags keep it from taking focus or touches, so input passes through to the views below.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ScreenUtil.getScreenWidth(this) / 6, ScreenUtil.getScreenWidth(this)/6, 0,
				0, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(overlayTv, lp);

	}

	@Override
	protected void onDestroy() {
		if (windowManager != null) {
			// The overlay was added directly to the window manager, so it has to be removed here
			// or it would outlive the activity's window.
			windowManager.removeView(overlayTv);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen without setting a result.
		if (v == backBtn) {
			this.finish();
		} else {
			Intent data = new Intent();
			data.putExtra("name", name);
			data.putExtra("number", number);
			setResult(1, data);
			finish();
		}
	}

	ContactSingleNumber chooseCon;
	String name;
	String number;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isAllContacts) {
			// The position counts the list's header row, so one is subtracted to index the data
			// list.
			chooseCon = ContactCache.singleContacts.get(position - 1);
		} else {
			chooseCon = searchResult.get(position - 1);
		}

		themeDialog = ThemeDialog
				.createSingleDialog(
						act,
						"收件人电话",
						"自动填写："
								+ chooseCon.getName()
								+ "的电话："
								+ chooseCon.getNumber() + "？");
		themeDialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {

			@Override
			public void onSureClicked(Dialog dialog, int value) {
				themeDialog.cancel();
				Intent data = new Intent();
				// Only the number is returned, under result code 2.
				data.putExtra("number", chooseCon.getNumber());
				setResult(2, data);
				act.finish();
			}

			@Override
			public void onCancel(Dialog dialog) {
				dialog.cancel();
			}
		});
		themeDialog.show();
	}

	private class MyOnTouchingLetterChangedListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterEnd() {
			overlayTv.setVisibility(View.GONE);
		}

		@Override
		public void onTouchingLetterChanged(String s, float xPercent,
				float yPercent) {
			// Letters with no contacts in the shown list have no entry and are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				// Header rows sit before the data rows, so their count is added to the data index.
				contactList.setSelection(position + contactList.getHeaderViewsCount());
				overlayTv.setText(s);
				overlayTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * 
	 * 适配器
	 * 
	 * 
	 */
	private class ContactItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ContactSingleNumber> list;
		/**
		 * 0 shows name, number and letter headers; 1 shows the search name and number fields and
		 * hides headers. It starts at 0 because the constructor never sets it.
		 */
		private int type;

		public ContactItemAdapter(Context context,
				List<ContactSingleNumber> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			initBaseData();
		}

		public void refreshView(List<ContactSingleNumber> list2, int type) {
			this.list = list2;
			this.type = type;
			this.notifyDataSetChanged();
			initBaseData();
		}

		/**
		 * Rows with the same letter are expected to be adjacent, e.g. sort keys starting "an",
		 * "bo" and "bi" give {A=0, B=1}.
		 */
		private void initBaseData() {
			alphaIndexer = new HashMap<String, Integer>();
			String previewStr;
			for (int i = 0; i < list.size(); i++) {

				String currentStr = getAlpha(list.get(i).getSort_key());
				if (i - 1 >= 0) {
					previewStr = getAlpha(list.get(i - 1).getSort_key());
				} else {
					// A space never equals a result of getAlpha, so row 0 always starts a group.
					previewStr = " ";
				}
				if (!previewStr.equals(currentStr)) {
					alphaIndexer.put(getAlpha(list.get(i).getSort_key()), i);
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.choose_cotact_list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView
						.findViewById(R.id.contact_call_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.contact_call_number);
				convertView.setTag(holder);

			} else {
				// A recycled row reuses the holder stored in its tag and skips the findViewById
				// lookups.
				holder = (ViewHolder) convertView.getTag();
			}
			ContactSingleNumber cv = list.get(position);
			if (type == 0) {
				holder.name.setText(cv.getName());
				holder.number.setText(cv.getNumber());
				String currentStr = getAlpha(cv.getSort_key());
				String previewStr;
				if (position - 1 >= 0) {
					previewStr = getAlpha(list.get(position - 1).getSort_key());
				} else {
					previewStr = " ";
				}
				// A letter header shows only on the first row of each group, which matches the
				// rows recorded in alphaIndexer.
				if (!previewStr.equals(currentStr)) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentStr);
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
			} else if (type == 1) {
				holder.name.setText(cv.getSearchName());
				holder.number.setText(cv.getSearchNumber());
				holder.alpha.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Returns the uppercase first letter of a sort key, or "#". A first character that takes
		 * two or more bytes in the default charset is replaced by the spelling ChineseSpelling
		 * gives for it before the letter is taken. For example, "li" gives "L" and "9am" gives
		 * "#". The key must be non-empty, because its first character is taken unconditionally.
		 */
		private String getAlpha(String str) {
			ChineseSpelling finder = ChineseSpelling.getInstance();
			String key = str.substring(0, 1);
			// 首字符为多字节字符时转为拼音
			if (key.getBytes().length >= 2) {
				str = finder.getSelling(key);
			}
			// A null or blank spelling goes into the "#" group.
			if (str == null) {
				return "#";
			} else if (str.trim().length() == 0) {
				return "#";
			} else {
				char c = str.trim().substring(0, 1).charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(c + "").matches()) {

					return (c + "").toUpperCase();
				} else {
					return "#";
				}
			}

		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			TextView number;
		}

	}

	ThemeDialog themeDialog;

	private void searchAllContact(String key) {
		// A non-empty key hides the letter strip, since search results are shown without letter
		// headers, and shows the clear button.
		if (key.length() > 0) {
			isAllContacts = false;
			myLetterListView.setVisibility(View.INVISIBLE);
			clearSearchBoxBtn.setVisibility(View.VISIBLE);
			searchResult = SearchContactUtil.searchSingleContact(key,
					ContactCache.singleContacts);
			adapter.refreshView(searchResult, 1);
		} else {
			isAllContacts = true;
			myLetterListView.setVisibility(View.VISIBLE);
			clearSearchBoxBtn.setVisibility(View.INVISIBLE);
			// Restores the full cache with letter headers, which also rebuilds alphaIndexer for
			// the strip.
			adapter.refreshView(ContactCache.singleContacts, 0);
		}
	};
}
