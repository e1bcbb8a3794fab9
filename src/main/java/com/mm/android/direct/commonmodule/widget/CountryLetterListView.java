package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.gdmssphoneLite.R;

/**
 * Vertical strip of index letters. A touch maps its Y position to one entry, and the listener
 * hears only when that entry changes.
 */
public class CountryLetterListView extends View
{
  private Context context = null;
  OnLetterChangedListener onLetterChangedListener;
  String letters[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",  "O",
          "P", "Q", "R", "S", "T", "U", "V", "W", "Y", "Z"};

  int m_choose = -1;
  Paint localPaint = new Paint();
  boolean showBkg = false;

  public CountryLetterListView(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
  }

  public CountryLetterListView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
  }

  public CountryLetterListView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.context = paramContext;
  }

  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    int i = paramMotionEvent.getAction();
    float f = paramMotionEvent.getY();
    int j = this.m_choose;
    OnLetterChangedListener localListener = this.onLetterChangedListener;
    // Y is scaled to an index over the full height. For example, height 500 with 25 entries and
    // y=130 gives 130/500*25 = 6.5, which becomes 6. Touches well outside the view give indexes
    // that the range checks below drop.
    int k = (int)(f / getHeight() * letters.length);
    switch (i)
    {
    default:
      return true;
    // 0 is ACTION_DOWN, 2 is ACTION_MOVE and 1 is ACTION_UP. The listener fires only when the
    // index differs from the current choice, so moving within one letter does not repeat it.
    case 0:
      this.showBkg = true;
      if ((j != k) && (localListener != null) && (k >= 0) && (k < letters.length))
      {
        localListener.onLetterChanged(letters[k]);
        this.m_choose = k;
        invalidate();
      }
      return true;
    case 2:
      if ((j != k) && (localListener != null) && (k >= 0) && (k < letters.length))
      {
          localListener.onLetterChanged(letters[k]);
          this.m_choose = k;
          invalidate();
      }
      return true;
    case 1:
      // Release clears the choice to -1, so no entry stays highlighted and the next press always
      // reports.
      this.showBkg = false;
      this.m_choose = -1;
      invalidate();
      return true;
    }
  }

  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    if (this.showBkg);
    int i = getHeight();
    int j = getWidth();
    // Each entry gets an equal slot of height/length pixels. Its baseline sits at the bottom of
    // slot m, at k*(m+1).
    int k = i / letters.length;
    for (int m = 0; ; m++)
    {
      if (m >= letters.length)
        return;
      this.localPaint.setColor(getResources().getColor(R.color.common_list_text30_blue));
      this.localPaint.setAntiAlias(true);
      if (m == this.m_choose)
      {
        this.localPaint.setColor(getResources().getColor(R.color.common_list_text30_blue));
        this.localPaint.setFakeBoldText(true);
      }
      float f1 = j / 2 - this.localPaint.measureText(letters[m]) / 2.0F;
      float f2 = k * m + k;
      this.localPaint.setTextSize(CommonUtils.dp2px(context, 12.0F));
      paramCanvas.drawText(letters[m], f1, f2, this.localPaint);
      // Reset drops bold and text size so the next entry starts from defaults. Colour and
      // anti-alias are therefore set again on each pass.
      this.localPaint.reset();
    }
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    return super.onTouchEvent(paramMotionEvent);
  }

  public void setOnTouchingLetterChangedListener(OnLetterChangedListener paramOnLetterChangedListener)
  {
    this.onLetterChangedListener = paramOnLetterChangedListener;
  }

  public static abstract interface OnLetterChangedListener
  {
    public abstract  void onLetterChanged(String paramString);
  }
}
