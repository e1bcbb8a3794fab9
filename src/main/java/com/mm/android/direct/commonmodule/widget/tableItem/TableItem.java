package com.mm.android.direct.commonmodule.widget.tableItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphoneLite.R;

/**
 * A row of a settings table: icon, title and an arrow that tells the row opens a screen.
 */
public class TableItem extends LinearLayout {
	private final ImageView icon;
	private final TextView title;
	private final ImageView arrow;

	public TableItem(Context context) {
		this(context, null);
	}

	public TableItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		icon = new ImageView(context);
		addView(icon);
		title = new TextView(context);
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		arrow = new ImageView(context);
		arrow.setId(R.id.device_arrow);
		arrow.setImageResource(R.drawable.devicemanager_arrow_select);
		// In a RelativeLayout of its own, so callers may resize it through RelativeLayout.LayoutParams.
		RelativeLayout arrowBox = new RelativeLayout(context);
		arrowBox.addView(arrow, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(arrowBox);
	}

	public void setIconBackgroundRes(int resId) {
		icon.setBackgroundResource(resId);
	}

	public void setTitleText(int resId) {
		title.setText(resId);
	}

	public void setIconVisibility(int visibility) {
		icon.setVisibility(visibility);
	}

	/** The row's background. */
	public void setContentBackgroundRes(int resId) {
		setBackgroundResource(resId);
	}

	/** Shows the drawable (a switch, for example) in place of the arrow. */
	public void setArrowBackgroundRes(int resId) {
		arrow.setImageDrawable(null);
		arrow.setBackgroundResource(resId);
	}

	/** The arrow, with the id device_arrow. */
	public ImageView getArrow() {
		return arrow;
	}
}
