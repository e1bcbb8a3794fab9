/*
 * Draws a fixed column of letters down the view, each in an equal-height slot, and turns touches
 * into letter choices. dispatchTouchEvent maps the touch y to a slot, stores it in chosenIndex and
 * reports that letter to the registered listener, and onDraw reads chosenIndex to draw that letter
 * bold. Lifting the finger clears the choice and redraws.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.gdmssphoneLite.R;

public class CountryLetterListView extends View
{
  private Context context = null;
  OnLetterChangedListener onLetterChangedListener;
  String letters[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",  "O",
          "P", "Q", "R", "S", "T", "U", "V", "W", "Y", "Z"};

  /**
   * Index of the letter under the finger, or -1 when none. ACTION_UP resets it, so touching the
   * same letter again fires the listener again.
   */
  int chosenIndex = -1;
  Paint paint = new Paint();
  boolean showBkg = false;

  public CountryLetterListView(Context context)
  {
    super(context);
    this.context = context;
  }

  public CountryLetterListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }

  public CountryLetterListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
  }

  public boolean dispatchTouchEvent(MotionEvent event)
  {
    int action = event.getAction();
    float y = event.getY();
    int oldChoice = this.chosenIndex;
    OnLetterChangedListener listener = this.onLetterChangedListener;
    // Scales y into a slot index, truncating toward zero. With height 500 and 25 letters, y = 130
    // gives 130/500*25 = 6.5, so index 6 (G). A y just above the top, such as -10, gives -0.5 and
    // also becomes 0, while a y past the bottom gives 25 or more and fails the range check.
    int index = (int)(y / getHeight() * letters.length);
    switch (action)
    {
    // Every other action is consumed too, and none of them changes the selection.
    default:
      return true;
    // The listener fires only when the index differs from the current choice, so moving within
    // one letter does not repeat it.
    case MotionEvent.ACTION_DOWN:
      this.showBkg = true;
      if ((oldChoice != index) && (listener != null) && (index >= 0) && (index < letters.length))
      {
        listener.onLetterChanged(letters[index]);
        this.chosenIndex = index;
        invalidate();
      }
      return true;
    case MotionEvent.ACTION_MOVE:
      if ((oldChoice != index) && (listener != null) && (index >= 0) && (index < letters.length))
      {
          listener.onLetterChanged(letters[index]);
          this.chosenIndex = index;
          invalidate();
      }
      return true;
    case MotionEvent.ACTION_UP:
      this.showBkg = false;
      this.chosenIndex = -1;
      invalidate();
      return true;
    }
  }

  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    int height = getHeight();
    int width = getWidth();
    // Each entry gets an equal slot of height/length pixels. Its baseline sits at the bottom of
    // slot index, at slotHeight*(index+1).
    int slotHeight = height / letters.length;
    for (int index = 0; index < letters.length; index++)
    {
      this.paint.setColor(getResources().getColor(R.color.common_list_text30_blue));
      this.paint.setAntiAlias(true);
      if (index == this.chosenIndex)
      {
        this.paint.setColor(getResources().getColor(R.color.common_list_text30_blue));
        this.paint.setFakeBoldText(true);
      }
      float x = width / 2 - this.paint.measureText(letters[index]) / 2.0F;
      float baseline = slotHeight * index + slotHeight;
      this.paint.setTextSize(CommonUtils.dp2px(context, 12.0F));
      canvas.drawText(letters[index], x, baseline, this.paint);
      // reset clears the bold flag, colour and text size, so the next letter starts from plain
      // settings.
      this.paint.reset();
    }
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    return super.onTouchEvent(event);
  }

  /**
   * Replaces any earlier listener. With null, callbacks stop, and because a choice is only
   * recorded when a listener exists, no letter is highlighted either.
   */
  public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener)
  {
    this.onLetterChangedListener = listener;
  }

  public static abstract interface OnLetterChangedListener
  {
    public abstract  void onLetterChanged(String letter);
  }
}
