/*
 * Runs a country picker screen. It builds the list from an XML resource of item elements: the name
 * attribute is the country name, and the element text is its code. Rows whose text is "title" are
 * letter headings. It suggests a country from the SIM country or the device locale, offers prefix
 * search and jumping by letter, and tracks one selected name and code. On completion it saves the
 * code and passes it to the name-solution relay setting. When the intent extra "type" is "Change",
 * it first asks for confirmation, then also resets device states, policies and connections.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.android.direct.commonmodule.utils.AlarmBoxUtil;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.widget.CountryLetterListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SplashCountrySelectActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, CountryLetterListView.OnLetterChangedListener{

	private ListView cityListView;
	private CountryLetterListView letterListView;

	private String recommendCountry;
	private String detectedCountry;
	private String selectedCountryName = "";
	private String selectedCountryCode = "";
	
	private TextView recommendText;
	private TextView completeButton;
	
	private CountryAdapter adapter;

	/**
	 * Full parsed list, headings included; titleIndexMap positions and non-search click positions
	 * index into it.
	 */
	private List<Map<String,String>> countryList;
	/**
	 * Holds prefix matches while searching. It is cleared and refilled in place, so the adapter
	 * can keep a reference to this same list.
	 */
	private List<Map<String,String>> searchResultList;
	
	/**
	 * Maps each heading name to its index in countryList. The CountryAdapter constructor fills it,
	 * so it must exist before initViews runs.
	 */
	private HashMap<String,Integer> titleIndexMap;
	private boolean searching = false;
	private View searchNormalView,searchSearchView,searchCancelView;
	private EditText searchEditText;
	
	private String type="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_country_select);
		
		initData();
		initViews();
	}

	/**
	 * Must run before initViews, because the adapter constructor reads countryList and
	 * titleIndexMap.
	 */
	private void initData() {
		countryList = loadCountryList();
		searchResultList = new ArrayList<Map<String, String>>();
		titleIndexMap = new HashMap<String, Integer>();
		
		type = getIntent().getStringExtra("type");
		
		TelephonyManager telephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// getSimCountryIso gives a lowercase ISO code, for example "de" becomes "DE". This makes
		// it match the uppercase codes used by the fallback below and by the XML lookup, which
		// needs an exact match.
		String simCountry = telephonyMgr.getSimCountryIso().toUpperCase();
		if (simCountry.length() == 0) {
			simCountry = Locale.getDefault().getCountry() ;
		}
		detectedCountry = simCountry;
		// Gives "" when the code has no matching item, so the recommendation line then shows only
		// its label.
		recommendCountry = getCountryNameByCode(detectedCountry);
		
		// A non-empty saved code preselects that country and enables the Complete button right
		// away.
		String country = AlarmBoxUtil.getCountryCode(this);
		if(!"".equals(country)){
			selectedCountryCode = country;
			selectedCountryName= getCountryNameByCode(country);
		}
	}

	private void initViews() {
		ImageView leftImageButton = (ImageView) findViewById(R.id.splash_title_left_image);
		leftImageButton.setOnClickListener(this);
		if(type != null && type.equals("Change"))
			leftImageButton.setVisibility(View.VISIBLE);

		completeButton = (TextView) findViewById(R.id.splash_country_select_complete);
		completeButton.setOnClickListener(this);
		// Complete stays disabled and dimmed to a third of full opacity until some country name is
		// selected.
		if(!"".equals(selectedCountryName)){
			completeButton.setClickable(true);
			completeButton.setAlpha(1);
		}else{
			completeButton.setClickable(false);
			completeButton.setAlpha(0.33f);
		}

		recommendText = (TextView) findViewById(R.id.city_recommend);
		recommendText.setOnClickListener(this);

		cityListView = (ListView) findViewById(R.id.city_list);

		letterListView = (CountryLetterListView) findViewById(R.id.cityLetterListView);
		letterListView.setOnTouchingLetterChangedListener(this);

		adapter = new CountryAdapter(this, countryList);
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(this);
		
		searchNormalView = (View)findViewById(R.id.device_search_normal);
		searchNormalView.setOnClickListener(this);
		searchSearchView = (View)findViewById(R.id.device_search_search);
		searchCancelView = (View)findViewById(R.id.device_search_cancel);
		searchCancelView.setOnClickListener(this);
		searchEditText = (EditText)findViewById(R.id.device_search_search_edit);
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters only in search mode. exitSearchMode clears searching before clearing the
				// text, so that reset does not run a filter.
				if(searching){
					if ("".equals(s.toString())) {
						searchResultList.clear();
						adapter.setCountries(countryList);
					} else {
						searchResultList.clear();
						for(Map<String,String> country : countryList){
							// A case-insensitive prefix match on the name, for example "ge"
							// matches a name starting with "Ge". Heading rows are skipped so they
							// never appear in results.
							if (country.get("name").toLowerCase().startsWith(s.toString().toLowerCase()) && !"title".equals(country.get("value").toLowerCase())) {
								searchResultList.add(country);
							}
						}
						// If nothing matches, the adapter shows an empty list, and onItemClick
						// then treats taps as full-list taps.
						adapter.setCountries(searchResultList);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		
		recommendText.setText(getString(R.string.splash_country_recommend_country)+recommendCountry);
		
		adapter.scrollToSelected();
	}
	
	/**
	 * Runs only on a confirmed change and marks every saved device with state 2 by name.
	 */
	private void clearSavedDevices() {
		List<DeviceInfo> deviceInfoList = DeviceManager.getInstance().getDeviceList();
		for (int i = 0; i < deviceInfoList.size(); i++) {
			DeviceManager.getInstance().setDeviceState(deviceInfoList.get(i).getName(),
					2);
		}
	}

	/**
	 * Restores the full list as well as the search bar widgets, so later positions again index
	 * countryList.
	 */
	private void exitSearchMode(){
		searching = false;
		searchSearchView.setVisibility(View.GONE);
		searchNormalView.setVisibility(View.VISIBLE);
		searchCancelView.setVisibility(View.GONE);
		searchEditText.setText("");
		hideSoftKeyboard();
		adapter.setCountries(countryList);
	}

	@Override
	public void onLetterChanged(String letter) {
		// Heading positions are indexes into the full countryList. Letters with no heading are
		// ignored, as are touches while search results are shown.
		if(titleIndexMap.get(letter) != null && !(searching && searchResultList.size()>0)){
			int position = titleIndexMap.get(letter);
			cityListView.setSelection(position);
		}

	}

	/**
	 * Each item's name attribute is read before nextText, because nextText moves the parser to the
	 * end tag. On a parse or IO error the items read so far are returned.
	 */
	private List<Map<String,String>> loadCountryList(){		
		List<Map<String,String>> countryList = new ArrayList<Map<String,String>>();
		XmlResourceParser xr = getResources().getXml(R.xml.countries);
		if (xr != null) {
			try {
				while (xr.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xr.getEventType() == XmlPullParser.START_TAG && xr.getName().equals("item")) {
						Map<String,String> map  = new HashMap<String, String>();
						map.put("name", xr.getAttributeValue(null, "name"));
						map.put("value", xr.nextText());
						countryList.add(map);
					}
					xr.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				xr.close();
			}
		}
		return countryList;
	}
	
	/**
	 * Re-parses the whole resource on each call and returns the name of the first item whose text
	 * equals the code exactly. It returns "" if there is no match or if parsing fails.
	 */
	public String getCountryNameByCode(String code){
		XmlResourceParser xr = getResources().getXml(R.xml.countries);
		if (xr != null) {
			try {
				while (xr.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xr.getEventType() == XmlPullParser.START_TAG && xr.getName().equals("item")) {
						String name = xr.getAttributeValue(null, "name");
						String value = xr.nextText();
						if(value.equals(code))
							return name;
					}
					xr.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				xr.close();
			}
		}
		return "";
	}
	
	/**
	 * Back is ignored unless the screen was opened with type "Change", so the first-time picker
	 * cannot be dismissed without choosing.
	 */
	@Override
	public void onBackPressed() {
		if(type != null && type.equals("Change")){
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splash_title_left_image:
		{
            finish();
		}
			break;
		case R.id.splash_country_select_complete:
			
			// In change mode, nothing is saved, logged or reset until the user confirms the
			// dialog; cancel leaves all state untouched.
			if(type!= null && type.equals("Change")){
				new AlertDialog.Builder(this).setMessage(R.string.more_change_country_confirm).setCancelable(false).
					setPositiveButton(R.string.common_confirm,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("nxw", "policy reset");
							FlurryAgent.logEvent("dmss:android_country_"+selectedCountryName);
							AlarmBoxUtil.saveCountryCode(SplashCountrySelectActivity.this, selectedCountryCode);
							clearSavedDevices();
							// Policies are reset and the connection manager released after the new
							// code is saved and devices are marked, so later connections use the
							// new country.
							INameSolution.instance().resetAllPolicy();
							INameSolution.instance().setTcpRelayInfo("strategy.easy4ipcloud.com:443", selectedCountryCode);
							ConnectionManager.getInstance().release();
							
							dialog.cancel();
	                		SplashCountrySelectActivity.this.finish();
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();							
						}
					}).show();
			}else{
				hideSoftKeyboard();
				FlurryAgent.logEvent("dmss:android_country_"+selectedCountryName);//统计国家用户量
				AlarmBoxUtil.saveCountryCode(this, selectedCountryCode);
				INameSolution.instance().setTcpRelayInfo("strategy.easy4ipcloud.com:443", selectedCountryCode);
				finish();				
			}
			break;
		case R.id.city_recommend:
			// Adopts the detected code and its looked-up name. The loop keeps the last row whose
			// name matches; that row is in the full list, which is shown again before the
			// selection.
			selectedCountryName = recommendCountry;
			selectedCountryCode = detectedCountry;
			int position = -1;
			for(int i=0;i<countryList.size();i++){
				Map<String, String> map = countryList.get(i);
				if(map.get("name").equals(selectedCountryName))
					position = i;
			}
			adapter.setCountries(countryList);
			cityListView.requestFocusFromTouch();
			cityListView.setSelection(position);
			
			// Leaves search mode only when results are shown. With an empty result list, the
			// search bar stays open while the full list is displayed.
			if(searching){
				if(searchResultList.size()>0)
					exitSearchMode();
			}
			if(!"".equals(selectedCountryName)){
				completeButton.setClickable(true);
				completeButton.setAlpha(1);
			}
			break;
		case R.id.device_search_normal:
			searching = true;
			searchSearchView.setVisibility(View.VISIBLE);
			searchNormalView.setVisibility(View.GONE);
			searchCancelView.setVisibility(View.VISIBLE);
			searchEditText.requestFocus();
			
			showSoftKeyboard();
			
			break;
		case R.id.device_search_cancel:
			exitSearchMode();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter shared between the full list and search results. It reads the outer
	 * selectedCountryName to place the check mark.
	 */
	public class CountryAdapter extends BaseAdapter{
		private List<Map<String,String>> countries;

		private Context context;

		class ViewHolder{
			RelativeLayout itemLayout;
			TextView nameView;
			ImageView selectImage;
		}

		public CountryAdapter(Context context,
				List<Map<String,String>> countries) {
			this.countries = countries;
			this.context = context;

			// remember the list position of each letter heading
			for(int i=0;i<countries.size();i++){
				if(countries.get(i).get("value").equals("title"))
					titleIndexMap.put(countries.get(i).get("name"), i);
			}

		}
		
		/**
		 * No break: if several rows share the selected name, the last one ends up selected.
		 */
		public void scrollToSelected(){
			for(int i=0;i<countries.size();i++){
				Map<String,String> countryMap = countries.get(i);
				if(selectedCountryName.equals(countryMap.get("name"))){
					cityListView.setSelection(i);
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public int getCount() {
			return countries.size();
		}

		@Override
		public Object getItem(int position) {
			return countries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Each branch below sets color, enabled state, background and
			// height, so heading styling never carries over to a country row or the reverse.
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.splash_country_item, parent,false);
				holder = new ViewHolder();
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.country_item_layout);
				holder.nameView = (TextView)convertView.findViewById(R.id.country_name);
				holder.selectImage = (ImageView)convertView.findViewById(R.id.country_select_image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			Map<String,String> countryMap = countries.get(position);
			holder.nameView.setText(countryMap.get("name"));
			
			if(countries.get(position).get("value").equals("title")){
				holder.nameView.setTextColor(getResources().getColor(R.color.colour_device_search_gray));
				holder.nameView.setEnabled(false);
				holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.colour_ab_background_n));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
				// Headings are 30dp tall against 36dp for countries. Both heights are converted to
				// pixels for this screen's density.
				params.height =  CommonUtils.dp2px(SplashCountrySelectActivity.this, 30);
				holder.itemLayout.setLayoutParams(params);
			}else{
				holder.nameView.setTextColor(getResources().getColor(R.color.white));
				holder.nameView.setEnabled(true);
				holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
				params.height =  CommonUtils.dp2px(SplashCountrySelectActivity.this, 36);
				holder.itemLayout.setLayoutParams(params);
			}

			if(selectedCountryName.equals(countryMap.get("name"))){
				holder.selectImage.setVisibility(View.VISIBLE);
			}else{
				holder.selectImage.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Swaps in the given list without copying it, then redraws so the check mark follows the
		 * current selection.
		 */
		public void setCountries(List<Map<String,String>> countries){
			this.countries = countries;
			notifyDataSetChanged();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With results shown, the position indexes searchResultList. The name is then found again
		// in countryList so the full list can scroll to it once search mode ends.
		if(searching && searchResultList.size()>0){
			selectedCountryName = searchResultList.get(position).get("name");
			selectedCountryCode = searchResultList.get(position).get("value");
			
			int index = -1;
			for(int i=0;i<countryList.size();i++){
				Map<String, String> map = countryList.get(i);
				if(map.get("name").equals(selectedCountryName))
					index = i;
			}
			adapter.setCountries(countryList);
			cityListView.requestFocusFromTouch();
			cityListView.setSelection(index);
			
			exitSearchMode();
		}else{
			// In the full list, taps on heading rows are ignored. Resetting the adapter just
			// redraws to move the check mark.
			if(!countryList.get(position).get("value").equals("title")){
				selectedCountryName = countryList.get(position).get("name");
				selectedCountryCode = countryList.get(position).get("value");
				adapter.setCountries(countryList);
			}
		}
		if(!"".equals(selectedCountryName)){
			completeButton.setClickable(true);
			completeButton.setAlpha(1);
		}
	}

}
