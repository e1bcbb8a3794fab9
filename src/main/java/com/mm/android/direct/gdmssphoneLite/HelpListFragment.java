/*
 * Builds the help menu from the raw XML resource help_listitems and shows it in a ListView.
 * parseDemosXml keeps only the items whose id is in the function list from UIUtility. The user
 * picks an entry to open it. The last row starts AboutActivity. Every other row starts
 * WebViewActivity with an asset HTML path that depends on the device country. The list is stored
 * in mData. Both MyAdapter and the item click handler read that list, so it must be parsed before
 * the adapter is built.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpListFragment extends Fragment {

	private MyAdapter adapter;

	private List<HelpItem> mData;
	
	private String helpPathPrefixEN = "file:///android_asset/help/html-en/";
	private String helpPathPrefixZH = "file:///android_asset/help/html-zh/";
	private String helpPathPrefixKO = "file:///android_asset/help/html-ko/";

	/**
	 * Registers android.sax listeners on items/item and its id, title and htmlFile children, then
	 * parses the resource in one pass. The child listeners fire before the item's end listener, so
	 * each item's fields are filled before the item is filtered and copied into the result list.
	 */
	private List<HelpItem> parseDemosXml() {
		final List<HelpItem> items = new ArrayList<HelpItem>();
		HelpItem currentItem = new HelpItem();
		// Every listener writes into this single HelpItem. Its fields are never reset between
		// items, so a child element missing from one item keeps the previous item's value.
		final HelpItem finalItem = currentItem;
		// A null array turns the filter off, so every parsed item is kept.
		final String[] functionItems = UIUtility.getFunctionItems(getActivity());
		RootElement root = new RootElement("items");
		Element itemElement = root.getChild("item");
		android.sax.EndElementListener endElementListener = new android.sax.EndElementListener() {
			public void end() {
				if (functionItems!=null) {
					boolean ret = false;
					// Ids -1 and -2 pass the filter whatever the function list holds. Any other id
					// must equal one of its entries, e.g. id "3" is kept only when "3" appears in
					// the array.
					if (finalItem.id.equals("-1") || finalItem.id.equals("-2"))
						ret = true;
					else {
						for (int i=0; i<functionItems.length; i++) {
							if (functionItems[i].equals(finalItem.id)) {
								ret = true;
								break;
							}
						}
					}
					if (!ret)
						return;
				}
				// A copy is added because finalItem is reused. Adding it directly would fill the
				// list with one object that holds the last item's values.
				items.add(finalItem.copyObj());
			}
		};
		itemElement.setEndElementListener(endElementListener);

		//title
		Element titleElement = itemElement.getChild("title");
		android.sax.EndTextElementListener titleElementListener = new android.sax.EndTextElementListener() {
			@Override
			public void end(String str) {
				// With no default type, the text must name the resource in type/name form.
				// getIdentifier returns 0 when nothing matches, and that 0 is stored as the title
				// ID.
				int strID = getResources().getIdentifier(str, null, getActivity().getPackageName());
				finalItem.titleID = strID;
			}
		};
		titleElement.setEndTextElementListener(titleElementListener);
		
		//id
		Element IdElement = itemElement.getChild("id");
		android.sax.EndTextElementListener IdElementListener = new android.sax.EndTextElementListener() {
			@Override
			public void end(String id) {
				finalItem.id = id;
			}
		};
		IdElement.setEndTextElementListener(IdElementListener);
		
		//help file
		Element HtmlFileElement = itemElement.getChild("htmlFile");
		android.sax.EndTextElementListener HtmlFileElementListener = new android.sax.EndTextElementListener() {
			@Override
			public void end(String htmlFile) {
				finalItem.helpFileName = htmlFile;
			}
		};
		HtmlFileElement.setEndTextElementListener(HtmlFileElementListener);
		InputStream in = null;
		try {
			in = this.getResources().openRawResource(R.raw.help_listitems);
			Xml.parse(in, Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (Exception e) {
			// Any resource or parse error is rethrown unchecked, so a malformed help_listitems
			// aborts view creation.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listtree_fragment, container, false);
		TextView temp = (TextView) view.findViewById(R.id.title_center);
		temp.setText(R.string.fun_help);
		// title bar click events
		ImageView popMenu = (ImageView)view.findViewById(R.id.title_left_image);
		popMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(HelpListFragment.this);
			}
		});

		ListView listView = (ListView) view.findViewById(R.id.list);
		// Parsed again each time the view is created, and the adapter is bound to this same list.
		mData = 	parseDemosXml();
		adapter = new MyAdapter(getActivity(), R.layout.device_item, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last row opens the about screen instead of a help page, whichever item the
				// XML put last.
				if(position == adapter.getCount() - 1){
					Intent intent = new Intent();
					intent.setClass(getActivity(), AboutActivity.class);
					startActivity(intent);
				}else{
					int titleID = mData.get(position).titleID;
					String language = Locale.getDefault().getCountry();
					String helpUri = helpPathPrefixEN;
					if (language.equals("CN")) {
						helpUri = helpPathPrefixZH;
					}
					else {
						helpUri = helpPathPrefixEN;
					}
					helpUri += mData.get(position).helpFileName;
					startActivity(helpUri, titleID, WebViewActivity.class);
				}
			}
		});
		return view;
	}

	/**
	 * Passes the page URL and the title resource ID as extras under URL and title_center, and
	 * starts the activity with request code 1.
	 */
	private void startActivity(String helpUri, int titleID, Class<?> clazz){
		Intent intent = new Intent();
		intent.putExtra("URL", helpUri);
		intent.putExtra("title_center", titleID);
		intent.setClass(getActivity(), clazz);
		startActivityForResult(intent, 1);
	}

	private class MyAdapter extends ArrayAdapter<Object>{
		private LayoutInflater mInflater;
		private int mResouce;

		public MyAdapter(Context context, int textViewResourceId, List objects){
			super(context, textViewResourceId, objects);
			this.mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}

		@Override
		public int getCount() {
			// Counts the fragment's mData rather than the list handed to the superclass; both are
			// the same list here.
			return mData.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				holder.deviceId = (TextView)convertView.findViewById(R.id.device_item_id);
				holder.deviceName = (TextView)convertView.findViewById(R.id.device_item_desc);
				holder.deviceImage = (ImageView)convertView.findViewById(R.id.device_icon);
				holder.deviceArrow = (ImageView)convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder)convertView.getTag();
			}
			String devId = mData.get(position).id;
			int titleID = mData.get(position).titleID;
			// getString needs a valid resource ID, so the title must have resolved in
			// parseDemosXml.
			String strName = getString(titleID);
			holder.deviceId.setText(devId);
			holder.deviceName.setText(strName);
			holder.deviceImage.setVisibility(View.GONE);
			holder.deviceArrow.setVisibility(View.VISIBLE);
			return convertView;
		}

		class ViewHolder{
			TextView deviceId;
			TextView deviceName;
			ImageView deviceImage;
			ImageView deviceArrow;
		}
	}

	class HelpItem {
		/**
		 * Copies the three fields into a new HelpItem; the id and file name strings are shared,
		 * not duplicated.
		 */
		public HelpItem copyObj() {
			HelpItem obj = new HelpItem();
			obj.id = id;
			obj.titleID = titleID;
			obj.helpFileName = helpFileName;
			return obj;
		}
		
		public int titleID;
		public String id;
		public String helpFileName;
	}
}
