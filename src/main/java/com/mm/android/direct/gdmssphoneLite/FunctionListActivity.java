/*
 * Lets the user add functions to a saved selection and sends the updated selection back to the
 * calling screen. On create, it reads a comma-separated id list from the "dss_config" preference
 * "functions" into mNewFuns. It then parses the raw XML resource listitems into mDataList rows and
 * shows them through ListAdapter, where rows already in mNewFuns get a star. Tapping a row that is
 * not yet added appends its id and redraws the list. The back key or the title image returns
 * mNewFuns as the "funclist" extra with RESULT_OK.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionListActivity extends Activity {

	/**
	 * One map per shown row, with keys "image" (Integer drawable id), "title" (resolved String)
	 * and "id" (Integer); the adapter reads it by position.
	 */
	private List<Map<String, Object>> mDataList;
	private ListView mListView;
	/**
	 * Selected function ids kept as text, so they are compared with String.valueOf of each row's
	 * Integer id.
	 */
	private ArrayList<String> mNewFuns;
	private Toast mToast;

	/**
	 * Reuses a single Toast so rapid messages replace each other instead of queueing. It is
	 * created as LENGTH_LONG but always shown as LENGTH_SHORT, and nothing is shown once the
	 * activity is finishing.
	 */
	private void showToast(final String msg) {
		if (!this.isFinishing())
			runOnUiThread(new Runnable() {
				public void run() {
					if (mToast == null) {
						mToast = Toast
								.makeText(FunctionListActivity.this, msg, Toast.LENGTH_LONG);
					}

					mToast.setText(msg);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtility.checkInit(this);
		setContentView(R.layout.main);
		String funcs = getSharedPreferences("dss_config", 0).getString("functions", null);
		// Matching is by exact text: "1,4" gives "1" and "4", which match rows whose ids are 1 and
		// 4.
		String[] funArray = funcs.split(",");
		mNewFuns = new ArrayList<String>();
		for(int i=0;i<funArray.length;i++){
			mNewFuns.add(funArray[i]);
		}
		mDataList = parseDemosXml();
		final ListAdapter adapter = new ListAdapter(FunctionListActivity.this);
		mListView = (ListView) findViewById(R.id.functionlist);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					TextView text = (TextView) ((LinearLayout)view).findViewById(R.id.item_desc);
					// a tag of -1 marks a function that is already added
					if(text.getTag().equals(-1)){
						showToast(text.getText() + " " +
								getString(R.string.common_msg_isAdd));
					}else{
						// For rows that are not yet added, the tag holds the id string.
						// Invalidating rebinds every row, so this one now gets the star and the -1
						// tag, and a second tap only shows the toast.
						mNewFuns.add((String)text.getTag());
						adapter.notifyDataSetInvalidated();
					}
				}
			
		});
		Button leftButton = (Button) findViewById(R.id.title_left);
		leftButton.setVisibility(View.INVISIBLE);

		ImageView leftImageButton = (ImageView) findViewById(R.id.title_left_image);
		leftImageButton.setVisibility(View.VISIBLE);
		leftImageButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putStringArrayListExtra("funclist", mNewFuns);
				setResult(RESULT_OK, i);
				finish();
			}
			
		});
	}

	/**
	 * Builds the rows with SAX listeners: each child's text listener fills currentItem, and the
	 * item's end listener, which fires after its children, keeps or drops a copy of it. Example:
	 * with function items {"3","7"}, an item with id 7 is kept and one with id 5 is dropped.
	 */
	private List<Map<String, Object>> parseDemosXml() {
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// One map is reused for every item and never cleared, so an item without some child keeps
		// that child's value from the item before it.
		final Map<String, Object> currentItem = new HashMap<String, Object>();

		final String[] functionItems = UIUtility.getFunctionItems(getApplicationContext());

		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		item.setEndElementListener(new EndElementListener() {

			public void end() {

				// When no function item list is available, every parsed item is kept.
				if (functionItems != null) {
					boolean flag = false;
					for (int i = 0; i < functionItems.length; i++) {
						if (functionItems[i].equals(currentItem.get("id").toString())) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						return;
					}
				}
				// The copy is needed because currentItem is overwritten by the next item's
				// children.
				items.add(new HashMap<String, Object>(currentItem));
			}
		});

		Element image = item.getChild("image");
		image.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// getIdentifier is given no default type, so the text must name both type and
				// entry, and it yields 0 when nothing matches.
				int value = getResources().getIdentifier(body, null,
						getPackageName());
				currentItem.put("image", value);
			}
		});

		Element title = item.getChild("title");
		title.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				int value = getResources().getIdentifier(body, null,
						getPackageName());
				body = getString(value);
				currentItem.put("title", body);
			}
		});

		Element id = item.getChild("id");
		id.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Non-numeric id text throws here; the exception leaves Xml.parse and is rethrown
				// below as a RuntimeException.
				currentItem.put("id", Integer.parseInt(body));
			}
		});

		InputStream in = null;
		try {
			in = getResources().openRawResource(R.raw.listitems);
			Xml.parse(in,
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return items;
	}
	
	/**
	 * Back is consumed here and returns the same result as the title image; every other key goes
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putStringArrayListExtra("funclist", mNewFuns);
			setResult(RESULT_OK, i);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class ListAdapter extends BaseAdapter {

		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			// Zero rows until parsing has filled mDataList.
			return mDataList == null ? 0 : mDataList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
			ImageView icon;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.text = (TextView) convertView
						.findViewById(R.id.item_desc);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Converts the Integer id to text so it can be compared with the entries in mNewFuns.
			String id = String.valueOf(mDataList.get(position).get("id"));
			holder.image.setImageResource((Integer) mDataList.get(position)
					.get("image"));
			holder.text
					.setText((CharSequence) mDataList.get(position).get("title"));
			// Views are recycled, so the tag, icon and visibility are all set on every bind;
			// otherwise a reused row could keep another row's -1 tag.
			holder.text.setTag(id);
			holder.icon.setImageResource(R.drawable.dra_add);
			if(mNewFuns.contains(id)){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.star_normal);
				holder.text.setTag(-1);
			}
			else{
				holder.icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

}
