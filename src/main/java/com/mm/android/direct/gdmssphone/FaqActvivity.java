/*
 * Shows a list of frequently asked questions with their answers, loaded from string-array
 * resources, and scrolls it to an entry chosen from an optional integer "code" extra. onCreate
 * works out selectedPosition first, then sets up the title bar, fills faqItems and binds the list.
 * loadFaqData must run before initListView because the adapter reads faqItems. The title bar's
 * right image opens a feedback page in WebViewActivity, and its left image closes the screen.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.direct.gdmssphoneLite.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FaqActvivity extends BaseActivity {
	private LayoutInflater inflater;
	private ListView listView;
	private List<FaqItem> faqItems;

	/**
	 * Index of the list row to show first. It is set once in onCreate and used only by
	 * initListView.
	 */
	private int selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_faq);
		inflater = LayoutInflater.from(this);
		// A missing extra gives -1, which skips the mapping and uses the default row 2. For
		// example, code -2147483544 maps to row 1.
		int code = getIntent().getIntExtra("code", -1);
		Log.i("info", "code="+code);
		if (code != -1) {
			selectedPosition = codeToPosition(code);
			Log.i("info", "postion="+selectedPosition);
			
		} else
			selectedPosition = 2;
		initTitleBar();
		loadFaqData();
		initListView();
	}

	// Maps an error code to the FAQ entry that should be shown first.
	private int codeToPosition(int code) {
		// Codes not listed, and listed cases that never assign, return this default of 2. Every
		// returned value is used directly as a row index into faqItems.
		int postion = 2;
		switch (code) {
		case -2147483541:
			Log.i("info", "1");
			break;
		case -2147483624:
			postion = 0;
			Log.i("info", "12");
			break;
		case -2147483548:
		case -2147483531:
			postion = 0;
			Log.i("info", "2");
			break;
		case -2147483547:
			postion = 0;
			Log.i("info", "3");
			break;
		case -2147483546:
			Log.i("info", "4");
			
			break;
		case -2147483545:
			postion = 0;
			Log.i("info", "5");
			
			break;
		case -2147483544:
			Log.i("info", "6");
			postion = 1;
			break;
		case -2147483543:
			postion = 12;
			Log.i("info", "7");
			break;
		case -2147483542:
			Log.i("info", "8");
			postion = 4;
			break;
		case -2147483538:
			Log.i("info", "9");
			postion = 3;
			break;
		case -2147483540:
			Log.i("info", "10");
			break;
		case -2147483623:
			Log.i("info", "11");
			postion = 13;
			break;
		case -2147483569:
			Log.i("info", "13");
			postion = 0;
			break;
		case -2147483136:
			postion = 0;
			Log.i("info", "14");
			break;
		case -2147483269:
			postion = 12;
			break;
		default:
			break;

		}
		return postion;
	}

	private void initTitleBar() {
		ImageView leftImg = (ImageView) findViewById(R.id.title_left_image);
		ImageView rightImg = (ImageView) findViewById(R.id.title_right_image);
		TextView midTv = (TextView) findViewById(R.id.title_center);
		leftImg.setBackgroundResource(R.drawable.title_manage_back_btn);
		rightImg.setBackgroundResource(R.drawable.common_nav_feedback);
		rightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				Locale locale = Locale.getDefault();
				// Only the default locale's country is checked, so any locale with country "CN"
				// gets the query-string variant of the URL.
				if (locale.getCountry().equals("CN")) {
					url = "https://support.example/feedback/feedback.jsp?lang=cn";
				} else {
					url = "https://support.example/feedback/feedback.jsp";
				}
				Intent intent = new Intent();
				intent.putExtra("URL", url);
				intent.putExtra("title_center",
						R.string.fun_feedback);
				intent.setClass(FaqActvivity.this,
						WebViewActivity.class);
				// The page is opened with request code 1, and its title comes from the
				// fun_feedback string resource passed as an extra.
				FaqActvivity.this.startActivityForResult(intent,
						1);
			}
		});
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FaqActvivity.this.finish();
			}
		});

		midTv.setText(R.string.faq_text);
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.list);

		listView.setAdapter(new FaqItemAdapter());
		// setSelection jumps to the row at once, and smoothScrollToPosition then animates so that
		// the row is in view.
		listView.setSelection(selectedPosition);
		listView.smoothScrollToPosition(selectedPosition);
	}

	private void loadFaqData() {
		faqItems = new ArrayList<FaqItem>();
		// Questions and answers are paired by array index, so the answer array must be at least as
		// long as the question array. Otherwise the loop below throws
		// ArrayIndexOutOfBoundsException.
		String[] qusestionArr = getResources().getStringArray(R.array.question);
		String[] answerArr;
		if("Plus".equals("Lite") || "Lite".equals("Lite"))
		{
			answerArr = getResources().getStringArray(R.array.answer);
		}
		else if("EasyViewerPlus".equals("Lite") || "EasyViewerLite".equals("Lite"))
		{
			answerArr = getResources().getStringArray(R.array.answer2);
		}
		else
		{
			answerArr = getResources().getStringArray(R.array.answer);
		}
			
        for (int i =0; i < qusestionArr.length; i ++) {
			FaqItem faqItem = new FaqItem();
			faqItem.question = qusestionArr[i];
			faqItem.answer = answerArr[i];
			faqItems.add(faqItem);
		}
	}

	/**
	 * Serves faqItems directly from the outer activity, using each item's list index as its id. It
	 * has no copy of its own, so it reflects whatever loadFaqData built.
	 */
	class FaqItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return faqItems.size();
		}

		@Override
		public Object getItem(int position) {
			return faqItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their FaqViewHolder in the view tag, so findViewById runs only
			// when a row is first inflated.
			FaqViewHolder holder = null;
			if (convertView == null) {
				holder = new FaqViewHolder();
				// Inflating with a null parent means the row's root layout parameters from XML are
				// not applied against the ListView.
				convertView = inflater.inflate(R.layout.preview_faqitem, null);
				holder.questionView = (TextView) convertView
						.findViewById(R.id.question);
				holder.answerView = (TextView) convertView
						.findViewById(R.id.answer);
				convertView.setTag(holder);
			} else {
				holder = (FaqViewHolder) convertView.getTag();
			}

			holder.questionView.setText(faqItems.get(position).question);
			holder.answerView.setText(faqItems.get(position).answer);
			return convertView;
		}
	}

	/**
	 * Caches the question and answer TextViews of one inflated row so recycled rows can be
	 * refilled without new lookups.
	 */
	class FaqViewHolder {
		TextView questionView;
		TextView answerView;
	}

	class FaqItem {
		String question;
		String answer;
	}
}
