/*
 * Lets the user long-press a grid item and drag a floating snapshot of it, sliding the other items
 * to open a gap and carrying the item across pages of columns. Each ACTION_DOWN passes through
 * handleLongPress, which installs a long-click listener that hides the item, snapshots it and
 * shows the snapshot through startDrag. While the snapshot exists, onTouchEvent feeds moves to
 * updateDrag, which follows the finger and turns edge hovering into column changes, and to
 * animateReorder, which slides neighbours and has the adapter exchange positions when the last
 * slide ends. Lift or cancel dismisses the snapshot, and finishDrag reports any cross-column drop.
 * Drag state is shared with other code through static DisplayConfig fields.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.gdmssphoneLite.R;

public class DragGrid extends GridView implements DragGridAdapter.DragGridItemClickListener
{
  private OnDragGridListener dragListener;
  /**
   * startPosition is the dragged item's adapter position and advances only when a reorder
   * animation finishes. dragPosition walks from it one cell per slide, and dropPosition is the
   * target cell.
   */
  private int startPosition;
  private int dragPosition;
  private int dropPosition;
  private int nextPosition;
  private int itemCount;
  /**
   * These grid-shape values are computed once per drag in the long-click listener, and -1 means
   * the value does not apply.
   */
  private int extraItems;
  private int rowCount;
  private int lastIndex = -1;
  private int lastRowStart = -1;
  private int halfItemWidth;
  private int columnCount = 2;
  /**
   * Columns the drag has passed through: plus one per move right, minus one per move left. It
   * shifts x back into this grid's frame and is cleared by finishDrag.
   */
  private int columnShift = 0;
  /**
   * Touch point of the ACTION_DOWN that led to the long press.
   */
  private int touchOffsetX;
  private int touchOffsetY;
  /**
   * Offset between the first ACTION_MOVE after the drag starts and the down point. updateDrag
   * subtracts it, so the snapshot is placed relative to where the movement began.
   */
  private int grabOffsetX;
  private int grabOffsetY;
  /**
   * Top of the child at lastIndex and at lastRowStart, or -1 when that child is the dragged one,
   * is off screen or does not apply.
   */
  private int firstEdgeTop;
  private int secondEdgeTop;
  private int dragX;
  private int dragY;

  /**
   * Counts consecutive moves near a column edge. More than 10 triggers a column change.
   */
  private int hoverTicks = 0;
  private ImageView dragView = null;
  private ViewGroup dragParent = null;
  private boolean dragStarted = false;
  /**
   * True from the start of any slide animation until the tagged last one ends. While it is true,
   * moves skip animateReorder.
   */
  private boolean animating = false;
  private PopupWindow dragPopup;
  /**
   * toString of the animation that ends the current sequence of slides. Listeners compare against
   * it, so only that animation acts.
   */
  private String animTag;
  public DragGrid(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Dismisses the popup only when a snapshot exists, but always clears both drag flags, so it can
   * run when no drag is in progress.
   */
  private void clearDragView()
  {
    if (this.dragView != null)
    {
      this.dragPopup.dismiss();
      this.dragPopup = null;
      this.dragView = null;
    }
    dragStarted = false;
    DisplayConfig.dragging = false;
  }

  /**
   * The snapshot floats in a PopupWindow over the pressed item, 5px up and left. 51 is
   * Gravity.TOP|LEFT. dragX and dragY store the screen origin of the first child for updateDrag.
   */
  private void startDrag(Bitmap bitmap, int touchX, int touchY, View itemView, View firstChild)
  {
    clearDragView();
    ImageView snapshot = new ImageView(getContext());
    snapshot.setImageBitmap(bitmap);
    snapshot.setBackgroundColor(Color.TRANSPARENT);
    snapshot.setAdjustViewBounds(true);
    snapshot.setScaleType(ImageView.ScaleType.CENTER);
    this.dragView = snapshot;
    this.dragPopup = new PopupWindow(snapshot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    Rect rect = new Rect();
    itemView.getGlobalVisibleRect(rect);
    int left = rect.left;
    int top = rect.top;
    this.dragPopup.showAtLocation(this, 51, left - 5, top - 5);
    firstChild.getGlobalVisibleRect(rect);
    this.dragX = rect.left;
    this.dragY = rect.top;
    DisplayConfig.dragging = true;
  }

  private void resetAdapterDragState()
  {
    DragGridAdapter adapter = (DragGridAdapter)getAdapter();
    // finishDrag sets this back to true on lift.
    adapter.setShowDropItem(false);
  }

  private void finishDrag(int x, int y)
  {
    DragGridAdapter adapter = (DragGridAdapter)getAdapter();
    adapter.setShowDropItem(true);
    adapter.notifyDataSetChanged();
    // A drop is reported only when the drag crossed columns. x is moved back by the shift: with
    // columnWidth 300 and columnShift 1, x = 350 is looked up at 50. A point over no item gives
    // -1, and then nothing is reported.
    if (columnShift != 0)
    {
      if (dragListener != null)
      {
        int index = pointToPosition(x - columnShift * DisplayConfig.columnWidth, y);
        if (index != -1)
          dragListener.onDragFinished(dragPosition, index, columnShift);
      }
      columnShift = 0;
    }
  }

  private void updateDrag(int x, int y)
  {
    if (this.dragView == null)
      return;
    // The popup sits at the finger, minus the down point and grab offset, plus the item's position
    // and the first child's screen origin. It uses the same -5 as startDrag horizontally, sits
    // 20px lower, and is reduced by the width of the columns moved. The two -1 arguments leave the
    // popup size unchanged.
    final int left = x - touchOffsetX - grabOffsetX + dragParent.getLeft() + dragX - 5 - columnShift * DisplayConfig.columnWidth;
    final int top = y - touchOffsetY - grabOffsetY + dragParent.getTop() + dragY + 20;
    dragPopup.update(left, top, 0xFFFFFFFF, 0xFFFFFFFF);
    int dragViewWidth = dragView.getWidth();
    int halfWidth = dragViewWidth / 2;
    boolean rightEdgeTouched = false;
    // Edge test against the current column's bounds. With columnWidth 300, columnShift 0 and a
    // 100px snapshot, halfWidth is 50, so x >= 250 touches the right edge and x <= 50 touches the
    // left.
    if(x >= (columnShift + 1) * DisplayConfig.columnWidth - halfWidth)
    	rightEdgeTouched = true;
    boolean leftEdgeTouched = false;
    if((x - halfWidth)  <= columnShift * DisplayConfig.columnWidth)
    	leftEdgeTouched = true;
    boolean touchingEdge =  (rightEdgeTouched || leftEdgeTouched);
    // Hovering counts only while no column scroll is running. Leaving the edge, or a running
    // scroll, restarts the count.
    if (touchingEdge && !DisplayConfig.scrolling)
      hoverTicks += 1;
    else
      hoverTicks = 0;
    if (hoverTicks > 10)
    {
      hoverTicks = 0;
      // Right wins when both edges are touched. scrolling is set even without a listener, but
      // currentColumn and columnShift change only when one is registered. The bound checks keep
      // currentColumn between 0 and columnTotal - 1.
      if (rightEdgeTouched && DisplayConfig.currentColumn < DisplayConfig.columnTotal - 1)
      {
        DisplayConfig.scrolling = true;
        if (this.dragListener != null)
        {
          this.dragListener.onColumnChanged(++DisplayConfig.currentColumn);
          columnShift++;
        }
      }
      else if (leftEdgeTouched && DisplayConfig.currentColumn > 0)
      {
    	  DisplayConfig.scrolling = true;
    	  if (this.dragListener != null)
    	  {
    		  this.dragListener.onColumnChanged(--DisplayConfig.currentColumn);
    		  columnShift--;
    	  }
      }
    }
  }

  public Animation createTranslateAnimation(float toXDelta, float toYDelta)
  {
    // RELATIVE_TO_SELF makes the deltas multiples of the view's own size, so (-1, 0) moves one
    // cell left. fillAfter keeps the view at its end position.
    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, toYDelta);
    animation.setFillAfter(true);
    animation.setDuration(300L);
    return animation;
  }

  public void animateReorder(int x, int y)
  {
    int pickedIndex = pointToPosition(x, y);
    int lastDistance = -1;
    int nextDistance = -1;
    // Distance of y past the reference item's top plus half a cell. Without a reference, the
    // distance from the down point is used.
    if (firstEdgeTop == -1)
      lastDistance = y - touchOffsetY;
    else
      lastDistance = y - firstEdgeTop - halfItemWidth;
    if (secondEdgeTop == -1)
      nextDistance = y - touchOffsetY;
    else
      nextDistance = y - secondEdgeTop - halfItemWidth; 
    // The item under the finger is the target unless it is the dragged one. Otherwise, if the
    // dragged item sits at lastIndex or lastRowStart and the finger is at least half a cell beyond
    // the reference, the target is the last item. In every other case dropPosition keeps its old
    // value.
    if((pickedIndex != -1) && (pickedIndex != dragPosition))
      dropPosition = pickedIndex;
    else if((lastIndex != -1) && (dragPosition == lastIndex) && (lastDistance >= halfItemWidth))
      dropPosition = (itemCount - 1);
    else if((lastRowStart != -1) && (dragPosition == lastRowStart) && (nextDistance >= halfItemWidth))
      dropPosition = (itemCount - 1);
    // Slides always start from startPosition, which moves only when the tagged animation ends.
    if(dragPosition != startPosition)
        dragPosition = startPosition;
    // Signed step count. startPosition 1 and dropPosition 4 give three forward slides, for the
    // items at 2, 3 and 4.
    int num = dropPosition - dragPosition;
    if ((dragPosition != startPosition) && (dragPosition == dropPosition))
      num = 0;
    if(num != 0)
    {
      int count = Math.abs(num);
      for (int index = 0; index < count; index++)
      {
        float toXDelta = 0.0F;
        float toYDelta = 0.0F;
        // Moving forward, each following item shifts back one cell. With 2 columns, going from 0
        // to 1 keeps the item in row 0, so it moves left. Going from 1 to 2, the item at 2 wraps
        // to the end of row 0, one column right and one row up.
        if(num > 0)
        {
          nextPosition = (dragPosition + 1);
          if(dragPosition / columnCount == nextPosition / columnCount)
          {
            toXDelta = -1.0F;
            toYDelta = 0.0F;
          }
          else
          {
            toXDelta = columnCount - 1;
            toYDelta = -1.0F;
          }
        }
        else
        {
          nextPosition = (dragPosition - 1);
          if (dragPosition / columnCount == nextPosition / columnCount)
          {
            toXDelta = 1.0F;
            toYDelta = 0.0F;
          }
          else
          {
            toXDelta = -(columnCount - 1);
            toYDelta = 1.0F;
          }
        }
        Animation translateAnimation = createTranslateAnimation(toXDelta, toYDelta);
        // The view is found by matching the item's label against each child's R.id.text text, and
        // the first match wins. If none matches, the method returns and the remaining steps are
        // skipped.
        DragItem dragItem = (DragItem) getItemAtPosition(nextPosition);
        ViewGroup moveView = null;
        int childCount = getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) 
        {
          View child = getChildAt(childIndex);
          TextView textView = (TextView)(child.findViewById(R.id.text));
          if (dragItem != null && dragItem.label.equals(textView.getText().toString()))
          {
            moveView = (ViewGroup) getChildAt(childIndex);
            break;
          }
        }
        if(moveView == null)
          return;
        moveView.startAnimation(translateAnimation);
        dragPosition = nextPosition;
        // Only the last step's animation is tagged. When it ends, the adapter exchanges
        // startPosition and dropPosition, and startPosition becomes the drop cell.
        if(dragPosition == dropPosition)
          animTag = translateAnimation.toString();
        final DragGridAdapter adapter = (DragGridAdapter)getAdapter(); 
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
          public void onAnimationEnd(Animation animation)
          {
            if(animation.toString().equalsIgnoreCase(animTag))
            {
              adapter.exchange(startPosition, dropPosition);
              startPosition = dropPosition;
              animating = false;
            }
          }
          
          public void onAnimationRepeat(Animation animation)
          {
          }

          public void onAnimationStart(Animation animation)
          {
            animating = true;
          }
        });
      }
    }
  }

  /**
   * Called on every ACTION_DOWN. It replaces the long-click listener each time so the listener
   * reads this down event's coordinates. The return value is the GridView's own interception
   * decision.
   */
  public boolean handleLongPress(final MotionEvent event)
 {
    setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
    {
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
        DragGridAdapter adapter = (DragGridAdapter) getAdapter();
        // Only a long press while DisplayConfig.longPressed is false hides the item and reports
        // onItemPicked. The flag is not cleared here.
        if(!DisplayConfig.longPressed)
        {
          DisplayConfig.longPressed = true;
          adapter.setHidePosition(position);
          adapter.notifyDataSetChanged();
          if (dragListener != null)
            dragListener.onItemPicked(view, position);
        }
        final int touchX = (int)event.getX();
        final int touchY = (int)event.getY();
        touchOffsetX = touchX;
        touchOffsetY = touchY;
        startPosition = dragPosition = dropPosition = position;
        // Children are indexed from the first visible position, so position 7 with 4 as the first
        // visible item is child 3.
        ViewGroup dragView = (ViewGroup)getChildAt(dragPosition - getFirstVisiblePosition());
        // Grid metrics are computed only while dragStarted is false.
        if(!dragStarted)
        {
          halfItemWidth = (dragView.getWidth() / 2);
          itemCount = getCount();
          // With 2 columns, 7 items give rowCount 4, extraItems 1 and lastIndex 5, and
          // lastRowStart keeps its previous value. 6 items give rowCount 3, lastRowStart 4 and
          // lastIndex -1.
          int val = itemCount / columnCount;
          extraItems = itemCount % columnCount;
          rowCount = val;
          if(extraItems != 0)
        	  rowCount = val + 1;
          lastIndex = (itemCount - 1 - extraItems);
          if(extraItems != 1)
            lastRowStart = (columnCount * (rowCount - 1));
          if((extraItems == 0) || (rowCount == 1))
            lastIndex = -1;
          dragStarted = true;
        }
        if((lastIndex != dragPosition) && (lastIndex != -1))
        {
          View firstItem = getChildAt(lastIndex - getFirstVisiblePosition());
          if(firstItem != null)
            firstEdgeTop = firstItem.getTop();
          else
            firstEdgeTop = -1;
        }
        else
          firstEdgeTop = -1; 
        if((lastRowStart != dragPosition) && (lastRowStart != -1))
        {
          View firstItemOfRow = getChildAt(lastRowStart - getFirstVisiblePosition());
          if(firstItemOfRow != null)
            secondEdgeTop = firstItemOfRow.getTop();
          else
            secondEdgeTop = -1;
        }
        else
          secondEdgeTop = -1; 
        dragParent = dragView;
        dragView.destroyDrawingCache();
        dragView.setDrawingCacheEnabled(true);
        dragView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        View firstChild = getChildAt(0);
        dragView.setVisibility(View.INVISIBLE);
        Bitmap bitmap = Bitmap.createBitmap(dragView.getDrawingCache(true));
        // startDrag calls clearDragView, which sets dragStarted back to false, so the first
        // ACTION_MOVE records the grab offset.
        startDrag(bitmap, touchX, touchY, view, firstChild);
        resetAdapterDragState();
        animating = false;
        // Returning false reports the long click as not handled.
        return false;
      }
    });
    return super.onInterceptTouchEvent(event);
  }

  /**
   * Called through the adapter's item-click listener set in setAdapter. Every item after position
   * slides back one cell, and onItemMoved receives position and columnShift when the last slide
   * ends, or at once when position is the last item.
   */
  public void onClick(View v, int position)
  {
    itemCount = getCount();
    // Counts the items after the clicked one. With 6 items and position 2, moveCount is 3, so the
    // items at 3, 4 and 5 slide.
    int moveCount = itemCount - (1 + position);
    //不是最后一个的情况执行动画
    if(moveCount != 0)
    {
      dragPosition = position;
      for (int index = 0; index < moveCount; ++index) {
        float toXDelta = 0.0F;
        float toYDelta = 0.0F;
        nextPosition = (dragPosition + 1);
        // Same-row test by row index. A neighbour in the same row slides left, and one in the next
        // row wraps to the end of the row above.
        if(dragPosition / columnCount == nextPosition / columnCount)
        {
          toXDelta = -1.0F;
          toYDelta = 0.0F;
        }
        else
        {
          toXDelta = columnCount - 1;
          toYDelta = -1.0F;
        }
        Animation translateAnimation = createTranslateAnimation(toXDelta, toYDelta);
        DragItem dragItem = (DragItem) getItemAtPosition(nextPosition);
        ViewGroup dragView = null;
        int childCount = getChildCount();
        for (int index2 = 0; index2 < childCount; index2++) 
        {
          TextView textView = (TextView)getChildAt(index2).findViewById(R.id.text);
          if((dragItem != null) && (dragItem.label.equals(textView.getText().toString())))
          {
            dragView = (ViewGroup)getChildAt(index2);
            break;
          }
        }

        if (dragView == null)
        	return;
        dragView.startAnimation(translateAnimation);
        dragPosition = nextPosition;
        // animTag is overwritten at each step, so only the last slide's end reaches onItemMoved.
        this.animTag = translateAnimation.toString();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
        	public void onAnimationEnd(Animation animation) {
        		if(!animation.toString().equalsIgnoreCase(animTag))
        			return;
        		if(dragListener != null)
        			dragListener.onItemMoved(position, columnShift);
        		animating = false;
        	}

        	public void onAnimationRepeat(Animation animation) {
        	}

        	public void onAnimationStart(Animation animation) {
        		animating = true;
        	}
        });
      }
    }
    else if(dragListener != null)
      dragListener.onItemMoved(position, columnShift);
  }

  public boolean onInterceptTouchEvent(MotionEvent ev) 
  {
    // Only ACTION_DOWN goes through handleLongPress.
    if (ev.getAction() == MotionEvent.ACTION_DOWN)
       return handleLongPress(ev);
    return super.onInterceptTouchEvent(ev);
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean do_ = true;
    // Drag moves are handled only while a snapshot exists.
    if(dragView != null && dragPosition != -1)
    {
      int x = (int)paramMotionEvent.getX();
      int y = (int)paramMotionEvent.getY();
      switch (paramMotionEvent.getAction())
      {
      // 2 is ACTION_MOVE, 1 is ACTION_UP and 3 is ACTION_CANCEL.
      case 2:
        if(!dragStarted)
        {
          grabOffsetX = (x - touchOffsetX);
          grabOffsetY = (y - touchOffsetY);
          dragStarted = true;
        }
        updateDrag(x, y);
        // No new reorder starts while slides are running.
        if(!animating)
          animateReorder(x, y); 
        break;
      case 3:
      case 1:
        // Lift and cancel both dismiss the snapshot before finishDrag reports the drop.
        clearDragView();
        finishDrag(x, y);
        break;
      case 0:
      }
    }
    // While a drag is active, every event is consumed and the GridView's own scrolling and clicks
    // are skipped.
    if (DisplayConfig.dragging){
    	return do_;
    }
    do_ = super.onTouchEvent(paramMotionEvent);
    return do_;
  }

  public void setAdapter(ListAdapter paramListAdapter)
  {
    super.setAdapter(paramListAdapter);
    // The adapter must be a DragGridAdapter, or the cast throws ClassCastException. The grid then
    // registers itself for that adapter's item clicks.
    DragGridAdapter dragGridAdapter = (DragGridAdapter)paramListAdapter;
    dragGridAdapter.setItemClickListener(this);
  }

  public void setDragGridListener(OnDragGridListener dragGridListener)
  {
    dragListener = dragGridListener;
  }
  boolean longFlag = false;
  public void setLongFlag(boolean paramBoolean)
  {
    longFlag = paramBoolean;
  }

  public void setNumColumns(int count)
  {
    super.setNumColumns(count);
    // columnCount must match the grid's real column count, since every row calculation divides by
    // it.
    columnCount = count;
  }

  /**
   * onItemPicked comes on a long press, onColumnChanged with the new column after an edge hover,
   * onDragFinished after a cross-column drop, and onItemMoved after onClick's slides.
   */
  public static abstract interface OnDragGridListener
  {
    abstract  void onColumnChanged(int position);

    abstract  void onItemMoved(int from, int to);

    abstract void onDragFinished(int from, int to, int columnShift);
    
    abstract void onItemPicked(View itemView, int position);
  }
}
