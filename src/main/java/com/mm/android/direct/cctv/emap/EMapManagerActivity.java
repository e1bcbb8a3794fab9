/*
 * Lets the user build and view a map made of one picture with channel markers placed on it, stored
 * as rows of an emap table in a local SQLite database. A picked or stored image is decoded, fitted
 * into an AbsoluteLayout by an image matrix, and each marker keeps both its on-screen corners and
 * a position relative to the displayed map's center, so pans, pinch zooms and reloads move markers
 * with the picture. In Edit mode markers can be added, dragged, bound to a channel or dropped on a
 * delete strip; in View mode a tapped marker opens live playback. Unsaved work survives
 * destruction through static draft fields in CommonUtils and a temporary image file, which
 * readIntentExtras and loadMapImage read back and exitActivity clears.
 */
package com.mm.android.direct.cctv.emap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.widget.DisplayConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.DeviceListActivity;
import com.mm.android.direct.gdmssphoneLite.DialogActivity;
import com.mm.android.direct.gdmssphoneLite.EMapRealPlayActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.direct.gdmssphoneLite.UIUtility;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager2;
import com.mm.data.DeviceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EMapManagerActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Gesture states of MapTouchListener: NONE between gestures, DRAG for a one-finger pan and
	 * ZOOM once a second finger is down.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	// Pans and pinch-zooms the map image and moves the markers along with it.
	private class MapTouchListener implements OnTouchListener {
		/**
		 * Per-gesture values: translateX/Y is the pan offset of the current drag, committed to
		 * mapCenter and markers on ACTION_UP; startDistance, pivotX/Y and downX/Y are captured on
		 * touch down; scaleFactor is the last zoom ratio a move accepted.
		 */
		float translateX, translateY, startDistance, distance, scaleFactor,
				pivotX, pivotY, downX, downY;
		/**
		 * savedMatrix is the image matrix at touch down; every move rebuilds matrix from it, so
		 * offsets and ratios are measured from the gesture start and never compound.
		 */
		private Matrix savedMatrix = new Matrix();
		private Matrix matrix = new Matrix();
		int touchMode = NONE;

		/**
		 * Straight-line distance between pointers 0 and 1; it is only called while at least two
		 * pointers are down.
		 */
		private float getFingerDistance(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * Stores the midpoint of pointers 0 and 1 as the fixed point of the pinch zoom; e.g.
		 * fingers at (100,300) and (300,500) give (200,400).
		 */
		private void getFingerMidpoint(MotionEvent event) {
			pivotX = event.getX(0) + event.getX(1);
			pivotY = event.getY(0) + event.getY(1);
			pivotX /= 2;
			pivotY /= 2;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// No gestures while the loading dialog is up, since the image and markers may still be
			// being built.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				return false;
			}
			if (mapBitmap == null) {
				showToast(R.string.emap_image_invalid);
				return false;
			}
			// A marker drag owns the touch stream (markerDragging is set by the marker listener),
			// and a null mapCenter means fitImageToView has not run yet.
			if (markerDragging || mapCenter == null) {
				return false;
			}
			ImageView view = mapImageView;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Each new touch starts with zero pan, so a lift without any move commits nothing.
				translateX = 0;
				translateY = 0;

				if (event.getPointerCount() <= 1) {
					touchMode = DRAG;
				} else {
					touchMode = ZOOM;
				}
				// With three or more fingers the mode becomes ZOOM but no start values are
				// captured, so later moves reuse those from the last two-finger down.
				if (event.getPointerCount() > 2) {
					break;
				}
				if (touchMode == DRAG) {
					savedMatrix.set(view.getImageMatrix());
					downX = event.getX();
					downY = event.getY();
				} else if (touchMode == ZOOM) {
					startDistance = getFingerDistance(event);
					getFingerMidpoint(event);
					savedMatrix.set(view.getImageMatrix());
					float values[] = new float[9];
					savedMatrix.getValues(values);
					// startScale is the scale at pinch start, used by the memory guard in
					// ACTION_MOVE.
					startScale = values[Matrix.MSCALE_X];
				}

				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// Commits only when at most two pointers were down at the lift; MotionEvent's
				// pointer count still includes the lifting finger.
				if (event.getPointerCount() <= 2) {
					if (touchMode == ZOOM) {
						float values[] = new float[9];
						matrix.getValues(values);

						// Zoomed out past the fitted size: snap back to baseMatrix, recenter, and
						// rebuild every marker from its relX/relY. With minScale 0.5 on a 1440 by
						// 1000 bitmap the map spans 720 by 500, and relX 0.25 puts the marker's
						// center 180 pixels right of mapCenter.x.
						if (minScale > values[Matrix.MSCALE_X]) {
							matrix.set(baseMatrix);
							Rect globalRect = new Rect();
							mapLayout.getGlobalVisibleRect(globalRect);
							int newCenterX = (globalRect.left + globalRect.right) / 2;
							int newCenterY = (globalRect.top + globalRect.bottom - bottomInset) / 2;
							mapCenter.x = newCenterX;
							mapCenter.y = newCenterY;

							int count = markers.size();
							float mapWidth = mapBitmap.getWidth() * minScale;
							float mapHeight = mapBitmap.getHeight() * minScale;
							int left = (int) (newCenterX - mapWidth / 2.0f);
							int right = (int) (newCenterX + mapWidth / 2.0f);
							int top = (int) (newCenterY - mapHeight / 2.0f);
							int bottom = (int) (newCenterY + mapHeight / 2.0f);
							for (int i = 0; i < count; ++i) {
								int markerLeft = (int) (markers.get(i).position.relX
										* mapWidth + mapCenter.x - markerWidth
										/ 2);
								// relY locates the marker's bottom edge, hence the full
								// markerHeight is subtracted; in landscape the same extra 40
								// pixels as in loadMapImage are added.
								int markerTop = (int) (markers.get(i).position.relY
										* mapHeight + mapCenter.y - markerHeight
										+ (isPortrait ? 0 : 40));
								// Clamp the marker inside the map rectangle with a 5 pixel margin;
								// the top check runs last, so it wins if the map is shorter than a
								// marker.
								if (markerLeft < left) {
									markerLeft = left + 5;
								}
								if (markerLeft > right - markerWidth) {
									markerLeft = right - markerWidth - 5;
								}
								if (markerTop > bottom - markerHeight) {
									markerTop = bottom - markerHeight - 5;
								}
								if (markerTop < top) {
									markerTop = top + 5;
								}
								markers.get(i).position.topLeft.x = markerLeft;
								markers.get(i).position.topLeft.y = markerTop;
								markers.get(i).position.center.x = markerLeft
										+ markerWidth / 2;
								markers.get(i).position.center.y = markerTop
										+ markerHeight / 2;
								markers.get(i).position.bottomRight.x = markerLeft + markerWidth;
								markers.get(i).position.bottomRight.y = markerTop + markerHeight;
								markers.get(i).view
										.setLayoutParams(new AbsoluteLayout.LayoutParams(
												markerWidth, markerHeight,
												markerLeft, markerTop));
							}
							currentScale = minScale;

						} else {
							// Accept the pinch: scaleFactor is the ratio from the last accepted
							// move, and the marker views already sit where that move drew them, so
							// only the stored positions are updated.
							currentScale *= scaleFactor;

							// mapCenter scales about the pivot like every other point; e.g. center
							// 360, pivot 200, factor 2 gives (360-200)*2+200 = 520.
							mapCenter.x = (int) ((mapCenter.x - pivotX)
									* scaleFactor + pivotX);
							mapCenter.y = (int) ((mapCenter.y - pivotY)
									* scaleFactor + pivotY);

							int count = markers.size();
							for (int i = 0; i < count; ++i) {
								// Markers keep their pixel size while the map scales, so the
								// formula scales the marker's horizontal center and bottom edge
								// about the pivot: (left + w/2 - p)*s + p - w/2 expands to (left -
								// p)*s + p + w*(s-1)/2, and the bottom edge gives the h*(s-1) term
								// below.
								int markerLeft = (int) ((markers.get(i).position.topLeft.x - pivotX)
										* scaleFactor
										+ pivotX
										+ markerWidth
										* (scaleFactor - 1)
										/ 2.0f);
								int markerTop = (int) ((markers.get(i).position.topLeft.y - pivotY)
										* scaleFactor
										+ pivotY
										+ markerHeight
										* (scaleFactor - 1));
								markers.get(i).position.topLeft.x = markerLeft;
								markers.get(i).position.topLeft.y = markerTop;
								markers.get(i).position.center.x = markerLeft
										+ markerWidth / 2;
								markers.get(i).position.center.y = markerTop
										+ markerHeight / 2;
								markers.get(i).position.bottomRight.x = markerLeft + markerWidth;
								markers.get(i).position.bottomRight.y = markerTop + markerHeight;
							}
						}

					}

					if (touchMode == DRAG) {
						// The view's matrix already holds the last panned matrix, so it becomes
						// the base for the next gesture.
						matrix.set(view.getImageMatrix());

						mapCenter.x += translateX;
						mapCenter.y += translateY;

						int count = markers.size();
						for (int i = 0; i < count; ++i) {
							// MapPoint objects are changed in place; all three points shift by the
							// same pan so topLeft, center and bottomRight stay consistent.
							MapPoint pos = markers.get(i).position.topLeft;
							pos.x += translateX;
							pos = markers.get(i).position.center;
							pos.x += translateX;
							pos = markers.get(i).position.bottomRight;
							pos.x += translateX;

							pos = markers.get(i).position.topLeft;
							pos.y += translateY;
							pos = markers.get(i).position.center;
							pos.y += translateY;
							pos = markers.get(i).position.bottomRight;
							pos.y += translateY;
						}

					}
					// Back to NONE, so a move without a new down only reapplies the same matrix.
					touchMode = NONE;
					view.setImageMatrix(matrix);

				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (mapBitmap == null) {
					return true;
				}

				if (touchMode == DRAG) {
					// At the fitted scale the whole map fits the layout, so one-finger drags are
					// ignored; this relies on currentScale being set exactly to minScale by
					// fitImageToView and by the snap-back.
					if (currentScale == minScale) {
						break;
					}
				}
				// Offsets are measured from the first finger's position at touch down.
				translateX = event.getX() - downX;
				translateY = event.getY() - downY;
				if (touchMode == DRAG) {
					matrix.set(savedMatrix);

					float values[] = new float[9];
					savedMatrix.getValues(values);

					// In landscape, a map narrower than the layout is not panned sideways at all.
					if (!isPortrait
							&& mapBitmap.getWidth() * values[Matrix.MSCALE_X] < mapLayout
									.getWidth()) {
						translateX = 0;
					}

					// keep the image edges from being dragged inside the layout
					if (values[Matrix.MTRANS_X] <= 1 && translateX >= 0) {
						// Dragging right with the left edge at or left of the layout: cap the move
						// so the left edge (MTRANS_X) stops at 0, and block it outright if that
						// edge is already at or right of the layout's left position.
						if (translateX > -values[Matrix.MTRANS_X]) {
							translateX = -values[Matrix.MTRANS_X];
						}
						if (values[Matrix.MTRANS_X] >= mapLayout.getLeft()) {
							translateX = 0;
						}

					} else if (translateX <= 0) {
						// Dragging left: the right edge sits at MTRANS_X + width*scale, so the
						// move is capped to keep it at the layout width. MTRANS_X -300 with a 1440
						// pixel wide scaled map in a 720 pixel layout leaves 420 pixels of
						// overhang, so translateX is limited to -420.
						if (-translateX > values[Matrix.MTRANS_X]
								+ mapBitmap.getWidth() * values[Matrix.MSCALE_X]
								- mapLayout.getWidth()) {
							translateX = mapLayout.getWidth()
									- mapBitmap.getWidth()
									* values[Matrix.MSCALE_X] - values[Matrix.MTRANS_X];
						}

						if (values[Matrix.MTRANS_X] + mapBitmap.getWidth()
								* values[Matrix.MSCALE_X] <= mapLayout.getRight()) {
							translateX = 0;
						}
					}
					// Vertically, no move may pull the top edge down from at or below the layout
					// top, or the bottom edge up from at or above the layout bottom; otherwise the
					// same capping as horizontally applies.
					if ((values[Matrix.MTRANS_Y] >= mapLayout.getTop() && translateY >= 0)
							|| (values[Matrix.MTRANS_Y] + mapBitmap.getHeight()
									* values[Matrix.MSCALE_Y] <= mapLayout.getBottom() && translateY <= 0)) {
						translateY = 0;
					} else if (values[Matrix.MTRANS_Y] <= 0 && translateY >= 0) {
						if (translateY > -values[Matrix.MTRANS_Y]) {
							translateY = -values[Matrix.MTRANS_Y];
						}
					} else if (translateY <= 0) {
						if (-translateY > values[Matrix.MTRANS_Y]
								+ mapBitmap.getHeight()
								* values[Matrix.MSCALE_Y]
								- mapLayout.getHeight()) {
							translateY = mapLayout.getHeight()
									- mapBitmap.getHeight()
									* values[Matrix.MSCALE_Y]
									- values[Matrix.MTRANS_Y];
						}
					}
					// The clamped pan is applied on top of the gesture-start matrix.
					matrix.postTranslate(translateX, translateY);

					int count = markers.size();
					for (int i = 0; i < count; ++i) {
						// Marker views follow the pan from their stored topLeft, which stays
						// untouched until ACTION_UP commits it.
						int markerLeft = (int) (markers.get(i).position.topLeft.x + translateX);
						int markerTop = (int) (markers.get(i).position.topLeft.y + translateY);
						markers.get(i).view
								.setLayoutParams(new AbsoluteLayout.LayoutParams(
										markerWidth, markerHeight,
										markerLeft, markerTop));
					}
				} else if (touchMode == ZOOM) {
					distance = getFingerDistance(event);
					// Memory guard: a move is dropped if bitmap bytes times the zoom ratio times
					// startScale exceed maxBitmapBytes. A 2000 by 1500 ARGB_8888 map is 12,000,000
					// bytes; at startScale 0.5 a ratio of 2 gives 12,000,000 and passes, a ratio
					// of 3 gives 18,000,000 and is skipped, keeping the previous scaleFactor and
					// matrix.
					if (imageWidth * imageHeight * bytesPerPixel * distance
							/ startDistance * startScale > maxBitmapBytes) {
						break;
					}
					scaleFactor = distance / startDistance;
					matrix.set(savedMatrix);
					matrix.postScale(scaleFactor, scaleFactor, pivotX,
							pivotY);

					int count = markers.size();
					for (int i = 0; i < count; ++i) {
						// Same center- and bottom-preserving formula as the commit on ACTION_UP,
						// computed from stored positions that are not yet changed.
						int markerLeft = (int) ((markers.get(i).position.topLeft.x - pivotX)
								* scaleFactor
								+ pivotX
								+ markerWidth * (scaleFactor - 1) / 2.0f);
						int markerTop = (int) ((markers.get(i).position.topLeft.y - pivotY)
								* scaleFactor + pivotY + markerHeight
								* (scaleFactor - 1));
						markers.get(i).view
								.setLayoutParams(new AbsoluteLayout.LayoutParams(
										markerWidth, markerHeight,
										markerLeft, markerTop));
					}
				}
				view.setImageMatrix(matrix);

				break;
			}

			return true;
		}

	}

	/**
	 * In View mode marker taps open live playback and marker drags are ignored; in Edit mode taps
	 * do nothing and markers can be dragged.
	 */
	private enum MapMode {
		View, Edit
	}

	/**
	 * Posts delayed work (image picking, map loading) on the main thread.
	 */
	private Handler handler = new Handler();

	/**
	 * mapName is null until the map is named; mapPath is where the map image is stored, set on
	 * first save or taken from the intent or draft.
	 */
	private String mapName = null;
	private String mapPath = null;

	private Activity activity;
	private SQLiteDatabase database;

	private RelativeLayout titleBar;
	private ImageView titleRightButton;
	private TextView titleText;
	private AbsoluteLayout mapLayout;

	private LinearLayout bottomBar;
	private LinearLayout sideBar;
	private ImageView chooseButton, addButton, renameButton, deleteButton,
			deleteIcon;
	private ImageButton editButtonHor, chooseButtonHor, addButtonHor,
			deleteButtonHor;

	private boolean isPortrait = true;
	private boolean isNewMap = true;
	private boolean deleteMode = false;
	/**
	 * dialogPending is true while a picker or dialog started for a result is open; it blocks
	 * adding markers, a second channel picker and a second name dialog.
	 */
	private boolean dialogPending;
	private boolean exiting = false;

	/**
	 * Marks that the name dialog was opened by confirmSave, so its result also leaves edit mode.
	 */
	private boolean savePending = false;

	/**
	 * -1 while the map has no emap row; saveMap inserts a row in that case and updates it
	 * otherwise.
	 */
	private int mapId = -1;
	private int screenHeight = 0, screenWidth = 0;

	private MapMode mode = MapMode.Edit;
	/**
	 * 53 dp in pixels; used as bottomInset in portrait, as the landscape relY offset and as the
	 * landscape delete strip width.
	 */
	private static final int bottomPanelSize = (int) (53 * DisplayConfig.density);
	/**
	 * Subtracted from the visible rectangle's bottom when finding mapCenter; stays 0 in landscape.
	 */
	private int bottomInset = 0;

	private ProgressDialog loadingDialog;

	private boolean imageLoaded = false;
	private float minScale;
	private float currentScale;
	/**
	 * Center of the displayed map in global visible coordinates; markers' relX/relY are measured
	 * from it, so every pan and zoom must move it in step with the image matrix.
	 */
	private MapPoint mapCenter;
	private Matrix baseMatrix;
	private boolean markerDragging;
	/**
	 * Markers in insertion order; selectedIndex indexes this list, and each entry keeps its
	 * ImageView, channelId (-1 when unbound) and position.
	 */
	private ArrayList<ChannelMarker> markers = new ArrayList<ChannelMarker>();
	private int selectedIndex;
	private Bitmap mapBitmap;
	private ImageView mapImageView;
	/**
	 * Size of the bound-marker drawable, read lazily; 0 means not read yet.
	 */
	private int markerWidth = 0, markerHeight = 0;

	/**
	 * Fits the image inside the given size keeping its aspect ratio and centers it. A 1440 by 1000
	 * image in a 720 by 1000 layout gives ratios 0.5 and 1.0, so minScale 0.5, a 720 by 500 map
	 * and a translation of (0, 250). The result becomes baseMatrix, the snap-back target of an
	 * over-zoomed pinch.
	 */
	private void fitImageToView(int parentWidth, int parentHeight) {
		float imgHeight = mapImageView.getDrawable().getIntrinsicHeight();
		float imgWidth = mapImageView.getDrawable().getIntrinsicWidth();
		float widthDiff = parentWidth / imgWidth;
		float heightDiff = parentHeight / imgHeight;
		minScale = widthDiff < heightDiff ? widthDiff : heightDiff;
		currentScale = minScale;
		float mapWidth = imgWidth * minScale;
		float mapHeight = imgHeight * minScale;
		if (baseMatrix != null) {
			baseMatrix = null;
		}
		baseMatrix = new Matrix();
		baseMatrix.postScale(minScale, minScale, 0.5f, 0.5f);
		baseMatrix.postTranslate((parentWidth - mapWidth) / 2,
				(parentHeight - mapHeight) / 2);
		mapImageView.setImageMatrix(baseMatrix);

		Rect globalRect = new Rect();
		mapLayout.getGlobalVisibleRect(globalRect);
		// E.g. a visible rectangle from top 100 to bottom 1100 with bottomInset 80 gives centerY
		// (100+1100-80)/2 = 560.
		int centerX = (globalRect.left + globalRect.right) / 2;
		int centerY = (globalRect.top + globalRect.bottom - bottomInset) / 2;
		mapCenter = new MapPoint(centerX, centerY);
	}

	/**
	 * Adds a marker view whose top-left is (x, y), clamped into the displayed map with a 5 pixel
	 * margin, and makes it the selected, highlighted marker. relX/relY are stored as given, so a
	 * marker from the add button keeps (0, 0) until it is dragged. An unbound marker (channelId
	 * -1) opens the channel picker, whose result binds or removes it.
	 */
	private void addMarker(int x, int y, int channelId, double relX,
			double relY, int icon) {

		ImageView marker = new ImageView(this);
		marker.setPadding(1, 1, 1, 1);

		marker.setImageResource(icon);

		// Measured once from the bound-marker drawable; every marker uses that size.
		if (0 == markerWidth) {
			int[] markerSize = getBitmapSize(R.drawable.map_body_channeltach_h);
			markerWidth = markerSize[0];
			markerHeight = markerSize[1];
		}

		float imgWidth = mapBitmap.getWidth() * currentScale;
		float imgHeight = mapBitmap.getHeight() * currentScale;

		int left = (int) (mapCenter.x - imgWidth / 2);
		int right = (int) (mapCenter.x + imgWidth / 2);
		int top = (int) (mapCenter.y - imgHeight / 2);
		int bottom = (int) (mapCenter.y + imgHeight / 2);

		if (x < left) {
			x = left + 5;
		}
		if (x > right - markerWidth) {
			x = right - markerWidth - 5;
		}
		if (y > bottom - markerHeight) {
			y = bottom - markerHeight - 5;
		}
		if (y < top) {
			y = top + 5;
		}

		marker.setOnClickListener(this);
		// Long presses are not consumed, so the click path of the view is left as is.
		marker.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mode == MapMode.View) {
				}
				return false;
			}

		});
		marker.setOnTouchListener(new OnTouchListener() {

			// updatedX/Y is the drop position of the current drag, written by ACTION_MOVE;
			// touchDownX/Y are the raw screen coordinates at touch down.
			int updatedX, updatedY;
			int touchDownX = 0, touchDownY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					return false;
				}
				if (mapBitmap == null) {
					showToast(R.string.emap_image_invalid);
					return false;
				}
				// Markers only move in Edit mode.
				if (mode == MapMode.View) {
					return false;
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger on a marker is ignored.
					if (event.getPointerCount() > 1) {
						return false;
					}
					touchDownX = (int) event.getRawX();
					touchDownY = (int) event.getRawY();
					// Setting markerDragging makes MapTouchListener ignore the touch until the
					// drop.
					markerDragging = true;

					// Touching another marker moves the highlight: the old selection gets its
					// normal icon, the touched one its focus icon, and it becomes selectedIndex.
					if (v != markers.get(selectedIndex).view) {
						int normalIcon = markers.get(selectedIndex).channelId == -1 ? R.drawable.map_body_channeluntach_n
								: R.drawable.map_body_channeltach_n;
						markers.get(selectedIndex).view
								.setImageResource(normalIcon);

						int count = markers.size();
						for (int i = 0; i < count; ++i) {
							if (markers.get(i).view == v) {
								int focusIcon = markers.get(i).channelId != -1 ? R.drawable.map_body_channeltach_h
										: R.drawable.map_body_channeluntach_h;
								markers.get(i).view.setImageResource(focusIcon);
								selectedIndex = i;
								break;
							}
						}

					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					if (!markerDragging) {
						break;
					}
					markerDragging = false;
					// Tag "1" means the drag ended over the delete strip, so the marker is removed
					// and delete mode closed.
					if (deleteIcon.getTag().equals("1")) {
						removeMarker(true);
						break;
					} else {
						if (deleteMode) {
							toggleDeleteMode();
						}
					}
					// Acceptable drop area: the displayed map bounds from the image matrix, less
					// one icon size on the right and bottom so the whole marker stays on the map.
					float matrixValues[] = new float[9];
					mapImageView.getImageMatrix().getValues(matrixValues);
					Drawable channelIcon = getResources().getDrawable(
							R.drawable.map_body_channeluntach_h);

					int channelLeft = (int) (matrixValues[Matrix.MTRANS_X]);
					int channelRight = (int) (matrixValues[Matrix.MTRANS_X]
							+ mapBitmap.getWidth()
							* matrixValues[Matrix.MSCALE_X]) - channelIcon
							.getIntrinsicWidth();
					int channelTop = (int) (matrixValues[Matrix.MTRANS_Y]);
					int channelBottom = (int) (matrixValues[Matrix.MTRANS_Y]
							+ matrixValues[Matrix.MSCALE_Y]
							* mapBitmap.getHeight()) - channelIcon
							.getIntrinsicHeight();
					// On or outside those bounds the marker returns to its stored spot at normal
					// size; otherwise the drop is stored.
					if (updatedX <= channelLeft || updatedX >= channelRight
							|| updatedY <= channelTop
							|| updatedY >= channelBottom) {
						int originalX = markers.get(selectedIndex).position.topLeft.x;
						int originalY = markers.get(selectedIndex).position.topLeft.y;
						markers.get(selectedIndex).view
								.setLayoutParams(new AbsoluteLayout.LayoutParams(
										markerWidth, markerHeight, originalX,
										originalY));
					} else {
						markers.get(selectedIndex).position.topLeft.x = updatedX;
						markers.get(selectedIndex).position.topLeft.y = updatedY;
						markers.get(selectedIndex).position.center.x = updatedX
								+ markerWidth / 2;
						markers.get(selectedIndex).position.center.y = updatedY
								+ markerHeight / 2;
						markers.get(selectedIndex).position.bottomRight.x = updatedX
								+ markerWidth;
						markers.get(selectedIndex).position.bottomRight.y = updatedY
								+ markerHeight;
						markers.get(selectedIndex).view
								.setLayoutParams(new AbsoluteLayout.LayoutParams(
										markerWidth, markerHeight, updatedX,
										updatedY));

						// Reset after the drop is stored.
						updatedX = 0;
						updatedY = 0;

						int markerLeft = markers.get(selectedIndex).position.topLeft.x;
						int markerRight = markers.get(selectedIndex).position.bottomRight.x;
						// relX is the marker's horizontal center minus mapCenter.x as a fraction
						// of the displayed map width; the sum is halved in integer arithmetic. A
						// center 180 pixels right of mapCenter on a 720 pixel wide map gives 0.25.
						double relMarkerX = (markerLeft + markerRight) / 2
								- mapCenter.x;

						// relY uses the marker's bottom edge; in landscape bottomPanelSize is
						// taken off as well.
						int offset = isPortrait ? 0 : bottomPanelSize;
						double relMarkerY = markers.get(selectedIndex).position.bottomRight.y
								- mapCenter.y - offset;

						markers.get(selectedIndex).position.relX = relMarkerX
								/ (currentScale * mapBitmap.getWidth());
						markers.get(selectedIndex).position.relY = relMarkerY
								/ (currentScale * mapBitmap.getHeight());
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if (!markerDragging) {
						break;
					}
					// Raw screen offsets, because the marker's own coordinates move with it while
					// it is dragged.
					int offsetX = (int) (event.getRawX() - touchDownX);
					int offsetY = (int) (event.getRawY() - touchDownY);
					updatedX = markers.get(selectedIndex).position.topLeft.x + offsetX;
					updatedY = markers.get(selectedIndex).position.topLeft.y + offsetY;
					// While dragged the marker is drawn 1.5 times larger at the pending position.
					markers.get(selectedIndex).view
							.setLayoutParams(new AbsoluteLayout.LayoutParams(
									(int) (markerWidth * 1.5),
									(int) (markerHeight * 1.5), updatedX,
									updatedY));
					if (deleteMode) {
						Drawable marker = getResources().getDrawable(
								R.drawable.map_body_channeluntach_h);
						if (isPortrait) {
							// Portrait: the strip arms once the marker's top passes the strip's
							// top (placed by toggleDeleteMode at screenHeight - 10 - 2 * title bar
							// height) less one icon height; arming brings the marker to the front
							// and turns the strip red.
							int borderHeight = screenHeight
									- 10
									- (titleBar.getHeight() * 2 + marker
											.getIntrinsicHeight());
							if (updatedY >= borderHeight) {
								if (deleteIcon.getTag().equals("0")) {
									markers.get(selectedIndex).view.bringToFront();
									deleteIcon.setTag("1");
									deleteIcon
											.setBackgroundResource(R.drawable.popwindow_bg_red);
								}
							} else {
								if (deleteIcon.getTag().equals("1")) {
									deleteIcon.setTag("0");
									deleteIcon
											.setBackgroundResource(R.drawable.popwindow_bg);
								}
							}
						} else {
							// Landscape uses a fixed 70 pixel band plus one icon width from the
							// right screen edge.
							int borderWidth = screenWidth - 70
									- marker.getIntrinsicWidth();
							if (updatedX >= borderWidth) {
								if (deleteIcon.getTag().equals("0")) {
									markers.get(selectedIndex).view.bringToFront();
									deleteIcon.setTag("1");
									deleteIcon
											.setBackgroundResource(R.drawable.popwindow_bg_red);
								}
							} else {
								if (deleteIcon.getTag().equals("1")) {
									deleteIcon.setTag("0");
									deleteIcon
											.setBackgroundResource(R.drawable.popwindow_bg);
								}
							}
						}
					}
					break;
				default:
					break;
				}
				// Returning false lets the view's own touch handling run, so clicks still reach
				// onClick.
				return false;
			}
		});

		// The new marker goes after all existing children.
		int index = mapLayout.getChildCount();

		// selectedIndex becomes childCount - 2, which is the new marker's index in markers when
		// the layout holds exactly two children besides markers; two such children and 3 markers
		// give 5 children and index 3.
		selectedIndex = index - 2;
		for (int i = 0; i < markers.size(); i++) {
			int normalIcon = markers.get(i).channelId == -1 ? R.drawable.map_body_channeluntach_n
					: R.drawable.map_body_channeltach_n;
			markers.get(i).view.setImageResource(normalIcon);
		}

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				markerWidth, markerHeight, x, y);
		mapLayout.addView(marker, index, params);

		if (channelId == -1) {
			marker.setImageResource(R.drawable.map_body_channeluntach_h);
			openChannelPicker();
		} else {
			marker.setImageResource(R.drawable.map_body_channeltach_h);
		}

		ChannelMarker channelMarker = new ChannelMarker();
		channelMarker.view = marker;
		MapPoint leftTop = new MapPoint(x, y);
		MapPoint rightBottom = new MapPoint(x + markerWidth, y + markerHeight);
		MapPoint center = new MapPoint(x + markerWidth / 2, y
				+ markerHeight / 2);
		channelMarker.position = new MarkerPosition(relX, relY, leftTop, center,
				rightBottom);
		channelMarker.channelId = channelId;
		markers.add(channelMarker);
	}

	/**
	 * Save button for both bars. In Edit mode it needs every marker bound, a bitmap and at least
	 * one marker; an unnamed map first asks for a name through DialogActivity (request 102), and
	 * that result saves and leaves edit mode. In View mode it just switches to Edit.
	 */
	private void confirmSave(String mapName) {
		if (mode == MapMode.Edit) {
			boolean flag = true;
			for (ChannelMarker item : markers) {
				if (item.channelId == -1) {
					flag = false;
					break;
				}
			}
			if (flag && (mapBitmap != null) && !markers.isEmpty()) {
				if (mapName == null) {
					if (!dialogPending) {
						savePending = true;
						Intent intent = new Intent();
						intent.putExtra("type", 3);
						intent.putExtra("name", mapName);
						intent.setClass(getApplicationContext(),
								DialogActivity.class);
						startActivityForResult(intent, 102);
						dialogPending = true;
					}
					return;
				}
				// Puts the side bar back into its view state (tag "0") before leaving edit mode
				// and saving.
				editButtonHor.setTag("0");
				chooseButtonHor.setVisibility(View.INVISIBLE);
				addButtonHor.setVisibility(View.INVISIBLE);
				deleteButtonHor.setVisibility(View.INVISIBLE);
				editButtonHor.setImageResource(R.drawable.emap_edit);
				toggleEditMode();
				saveMap(mapName);
				return;
			} else {
				showToast(R.string.emap_channel_notbind);
			}
		} else if (mode == MapMode.View) {
			toggleEditMode();
		}
	}

	/**
	 * Returns {width, height} of a drawable by decoding it fully; {0, 0} if the decode fails.
	 */
	private int[] getBitmapSize(int res) {
		int[] size = new int[2];
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
		if (null != bitmap) {
			size[0] = bitmap.getWidth();
			size[1] = bitmap.getHeight();

		}

		return size;

	}

	/**
	 * Counts rows of the channels table with this id; no database or any query error yields false,
	 * so markers for unknown channels are dropped on load.
	 */
	private boolean channelExists(int channelId) {
		boolean exists = false;
		Cursor cursor = null;
		if (database != null) {
			String sql = "SELECT count(*) FROM channels" + " WHERE id = "
					+ channelId;
			try {
				cursor = database.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						exists = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return exists;
	}

	/**
	 * Drops the map image before a new one is picked: removes its view, recycles the bitmap and
	 * resets fit state. Markers stay, unlike in resetState.
	 */
	private void clearImage() {
		if (mapImageView != null) {
			mapLayout.removeView(mapImageView);
			mapImageView.setImageResource(0);
			mapImageView.setImageBitmap(null);
			mapImageView = null;
		}
		if (mapBitmap != null) {
			mapBitmap.recycle();
			mapBitmap = null;
		}
		baseMatrix = null;
		markerDragging = false;
		imageLoaded = false;
		minScale = 0;
		currentScale = 0;
		mapCenter = null;
	}

	/**
	 * The field is cleared only when the dialog was showing.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Leaving deliberately: clears the static draft and the temporary image, and sets exiting so
	 * onDestroy does not store a new draft.
	 */
	private void exitActivity() {
		exiting = true;
		CommonUtils.pendingMarkers = null;
		CommonUtils.pendingMapId = -1;
		CommonUtils.pendingName = null;
		CommonUtils.pendingPath = null;
		CommonUtils.pendingEditMode = false;
		UIUtility.DeleteFolder("sdcard/temp/temp.jpg");
		setResult(RESULT_OK);
		activity.finish();
	}

	/**
	 * Zoom memory limit (16,777,216) and decode limit for picked images (3,145,728), both in
	 * bytes.
	 */
	private final int maxBitmapBytes = 4096 * 4096;
	private final int maxDecodeBytes = 1024 * 3072;

	/**
	 * Portrait when width is not larger than height; only then is bottomInset set.
	 */
	private void initScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		isPortrait = (screenWidth <= screenHeight);
		if (isPortrait) {
			bottomInset = bottomPanelSize;
		}
	}

	/**
	 * Wires the title bar, portrait bottom bar and landscape side bar. A named map opens in View
	 * mode unless the draft says it was being edited; an unnamed one stays in Edit. A new map in
	 * Edit mode without a draft opens the image picker after 500 ms.
	 */
	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.emap_title);
		if (mapName != null) {
			if (CommonUtils.pendingEditMode) {
				mode = MapMode.Edit;
			} else {
				mode = MapMode.View;
			}
		}

		ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_btn_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});

		titleText = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageView) findViewById(R.id.title_right_image);
		titleRightButton.setVisibility(View.VISIBLE);
		if (mode == MapMode.View) {
			titleText.setText(mapName);
			titleRightButton
					.setBackgroundResource(R.drawable.title_btn_modify);
		} else {
			titleText.setText(R.string.emap_unnamed);
			titleRightButton.setBackgroundResource(R.drawable.title_save_btn);
		}
		titleRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				confirmSave(mapName);
			}
		});

		mapLayout = (AbsoluteLayout) findViewById(R.id.emap_layout);
		OnTouchListener listener = new MapTouchListener();
		mapLayout.setOnTouchListener(listener);

		mapLayout.setLongClickable(true);

		bottomBar = (LinearLayout) findViewById(R.id.emap_function);
		chooseButton = (ImageView) findViewById(R.id.emap_chooseBtn);
		chooseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				pickImage();
			}
		});
		addButton = (ImageView) findViewById(R.id.emap_addBtn);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The new marker is centered horizontally on mapCenter with its bottom edge on it,
				// matching relX = relY = 0.
				if (imageLoaded && !dialogPending) {
					int left = mapCenter.x - markerWidth / 2;
					int top = mapCenter.y - markerHeight;

					addMarker(left, top, -1, 0, 0,
							R.drawable.map_body_channeluntach_h);
				}
			}
		});

		renameButton = (ImageView) findViewById(R.id.emap_renameBtn);
		renameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showRenameDialog(mapName);
			}
		});

		deleteButton = (ImageView) findViewById(R.id.emap_deleteBtn);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				removeMarker(false);
			}
		});

		deleteIcon = (ImageView) findViewById(R.id.emap_delete);

		sideBar = (LinearLayout) findViewById(R.id.emap_function_hor);
		editButtonHor = (ImageButton) findViewById(R.id.emap_editBtn_hor);
		editButtonHor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Side bar edit button: tag "0" means view state, so a press enters edit mode; in
				// edit state a press saves.
				if (view.getTag().equals("0")) {
					view.setTag("1");
					chooseButtonHor.setVisibility(View.VISIBLE);
					addButtonHor.setVisibility(View.VISIBLE);
					deleteButtonHor.setVisibility(View.VISIBLE);
					editButtonHor.setImageResource(R.drawable.emap_save);
					toggleEditMode();
				} else {
					confirmSave(mapName);
				}
			}
		});

		chooseButtonHor = (ImageButton) findViewById(R.id.emap_chooseBtn_hor);
		chooseButtonHor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				pickImage();
			}
		});

		addButtonHor = (ImageButton) findViewById(R.id.emap_addBtn_hor);
		addButtonHor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (imageLoaded && !dialogPending) {
					int left = mapCenter.x - markerWidth / 2;
					int top = mapCenter.y - markerHeight;

					addMarker(left, top, -1, 0, 0,
							R.drawable.map_body_channeluntach_h);
				}
			}
		});

		deleteButtonHor = (ImageButton) findViewById(R.id.emap_deleteBtn_hor);
		deleteButtonHor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				removeMarker(false);
			}
		});

		if (isPortrait) {
			bottomBar.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.GONE);
			if (mode == MapMode.Edit) {
				chooseButtonHor.setVisibility(View.VISIBLE);
				addButtonHor.setVisibility(View.VISIBLE);
				deleteButtonHor.setVisibility(View.VISIBLE);
				editButtonHor.setImageResource(R.drawable.emap_save);
				editButtonHor.setTag("1");
			}
		}
		if (mode == MapMode.View) {
			bottomBar.setVisibility(View.GONE);
		} else {
			File file = new File("sdcard/temp/temp.jpg");
			// The picker is skipped only when both draft markers and the temporary image exist.
			if (CommonUtils.pendingMarkers == null || file == null
					|| !file.exists()) {
				if (isNewMap) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pickImage();
						}

					}, 500);
				}
			}
		}
	}

	/**
	 * Loads the stored or draft image and its markers, then closes the loading dialog. The
	 * intent's path is decoded when present, otherwise the temporary draft image, while the
	 * draft's path only becomes the save target. Markers come from the draft if any, else from the
	 * intent's desc, as entries "channelId,relX,relY" joined by "::".
	 */
	private void loadMapImage() {
		String path = "sdcard/temp/temp.jpg";
		mapPath = activity.getIntent().getStringExtra("path");
		if (mapPath != null) {
			path = mapPath;
		} else if (CommonUtils.pendingPath != null) {
			mapPath = CommonUtils.pendingPath;
		}
		try {
			// Retries with inSampleSize 5 after an OutOfMemoryError.
			mapBitmap = BitmapFactory.decodeFile(path);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (mapBitmap != null) {
				mapBitmap.recycle();
			}
			Options opt = new Options();
			opt.inSampleSize = 5;
			mapBitmap = BitmapFactory.decodeFile(path, opt);
		}

		// No bitmap: close the dialog and show nothing; imageLoaded stays false, so the add
		// buttons do nothing.
		if (mapBitmap == null) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		setupImageView();

		try {
			if (CommonUtils.pendingMarkers != null) {
				String[] markerTexts = CommonUtils.pendingMarkers.split("::");
				for (int i = 0; i < markerTexts.length; i++) {
					String[] items = markerTexts[i].split(",");

					int channelId = Integer.parseInt(items[0]);
					// Markers whose channel no longer exists are skipped; a malformed entry
					// throws, ends the loop and is only logged.
					if (channelExists(channelId)) {
						double relX = Double.parseDouble(items[1]);
						double relY = Double.parseDouble(items[2]);

						// Inverse of the relX/relY computation in the marker listener: relX times
						// displayed width from mapCenter less half a marker, and relY placing the
						// marker's bottom edge, plus 40 in landscape.
						int left = (int) (relX * mapBitmap.getWidth()
								* currentScale + mapCenter.x - markerWidth / 2);
						int top = (int) (relY * mapBitmap.getHeight()
								* currentScale + mapCenter.y - markerHeight + (isPortrait ? 0
								: 40));

						addMarker(left, top, channelId, relX, relY,
								R.drawable.map_body_channeltach_h);
					}

				}
			} else {
				String markers = activity.getIntent().getStringExtra("desc");
				if (markers != null) {
					String[] markerTexts = markers.split("::");
					for (int i = 0; i < markerTexts.length; i++) {
						String[] items = markerTexts[i].split(",");

						int channelId = Integer.parseInt(items[0]);

						if (channelExists(channelId)) {
							double relX = Double.parseDouble(items[1]);
							double relY = Double.parseDouble(items[2]);

							int left = (int) (relX * mapBitmap.getWidth()
									* currentScale + mapCenter.x - markerWidth
									/ 2);
							int top = (int) (relY * mapBitmap.getHeight()
									* currentScale + mapCenter.y
									- markerHeight + (isPortrait ? 0 : 40));

							addMarker(left, top, channelId, relX, relY,
									R.drawable.map_body_channeltach_h);
						}

					}
				}
			}
			dismissLoading();

		} catch (Exception e) {
			Log.d("aa", "EMap finish dialog exception");
		} finally {
			// The finally block closes the dialog even when parsing failed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the matrix-scaled image view, records size and bytes per pixel for the zoom guard,
	 * inserts it at child 0 so markers stay above it, and fits it to the layout's measured size; a
	 * layout not yet measured gives size 0 and a minScale of 0.
	 */
	private void setupImageView() {
		mapImageView = new ImageView(this);
		mapImageView.setScaleType(ScaleType.MATRIX);
		mapImageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT,
				AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0));

		mapImageView.setImageBitmap(mapBitmap);
		imageWidth = mapBitmap.getWidth();
		imageHeight = mapBitmap.getHeight();

		// 4 bytes for ARGB_8888 and unknown configs, 2 for RGB_565 and ARGB_4444, 1 for ALPHA_8.
		Config config = mapBitmap.getConfig();
		if (config != null) {
			switch (config) {
			case ARGB_8888:
				bytesPerPixel = 4;
				break;
			case RGB_565:
			case ARGB_4444:
				bytesPerPixel = 2;
				break;
			case ALPHA_8:
				bytesPerPixel = 1;
				break;

			default:
				bytesPerPixel = 4;
				break;
			}
		} else {
			bytesPerPixel = 4;
		}

		mapLayout.addView(mapImageView, 0);

		imageLoaded = true;

		fitImageToView(mapLayout.getMeasuredWidth(),
				mapLayout.getMeasuredHeight());
	}

	/**
	 * Opens the channel list (request 101) with the ids already bound, unless a dialog is pending;
	 * dialogPending then also stops the add buttons until the result.
	 */
	private void openChannelPicker() {
		if (!dialogPending) {

			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < markers.size(); i++) {
				if (markers.get(i) != null && markers.get(i).channelId != -1) {
					list.add(markers.get(i).channelId);
				}
			}
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("openChannels", list);
			intent.putExtra("type", "emap");
			intent.putExtra("source", "emap");
			intent.setClass(activity, DeviceListActivity.class);
			startActivityForResult(intent, 101);
			dialogPending = true;
		}

	}

	/**
	 * Request 3021; without an app to pick images only a toast is shown.
	 */
	private void pickImage() {
		try {
			startActivityForResult(createPickIntent(), 3021);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "no gallery",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes from a content URI and closes the stream in finally; null options decode at full
	 * size.
	 */
	private Bitmap decodeUri(ContentResolver resolver, Uri uri, Options opt)
			throws FileNotFoundException {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opt);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Intent createPickIntent() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.addCategory("android.intent.category.OPENABLE");
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Reads launch data in order: database, screen size, intent extras, then draft values, which
	 * override the intent's id, name and path. A draft (markers or the temporary image) means the
	 * map is loaded rather than started fresh.
	 */
	private void readIntentExtras() {
		activity = this;
		database = openOrCreateDatabase("devicechannel.db",
				MODE_PRIVATE, null);

		initScreenSize();

		isNewMap = getIntent().getBooleanExtra("add", true);
		mapId = activity.getIntent().getIntExtra("id", -1);
		mapName = activity.getIntent().getStringExtra("name");

		File file = new File("sdcard/temp/temp.jpg");
		if ((CommonUtils.pendingMarkers != null)
				|| (file != null && file.exists())) {
			if (isNewMap) {
				isNewMap = false;
			}
		}

		if (CommonUtils.pendingMapId != -1) {
			mapId = CommonUtils.pendingMapId;
		}
		if (CommonUtils.pendingName != null) {
			mapName = CommonUtils.pendingName;
		}
		if (CommonUtils.pendingPath != null) {
			mapPath = CommonUtils.pendingPath;
		}

		if (0 == markerWidth) {
			int[] markerSize = getBitmapSize(R.drawable.map_body_channeltach_h);
			markerWidth = markerSize[0];
			markerHeight = markerSize[1];
		}

	}

	/**
	 * Closes the database and clears all map state; run from onDestroy.
	 */
	private void releaseResources() {
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		resetState();
	}

	/**
	 * Removes the selected marker from layout and list, then selects and highlights the first
	 * remaining one. deleted is true when the marker was dropped on the delete strip, which also
	 * closes delete mode. Failures are only logged.
	 */
	private void removeMarker(boolean deleted) {
		if (markers.isEmpty()) {
			return;
		}
		try {
			mapLayout.removeView(markers.get(selectedIndex).view);
			markers.remove(selectedIndex);
			if (!markers.isEmpty()) {
				selectedIndex = 0;
				int focusIcon = markers.get(selectedIndex).channelId == -1 ? R.drawable.map_body_channeluntach_h
						: R.drawable.map_body_channeltach_h;
				markers.get(selectedIndex).view.setImageResource(focusIcon);
			}
			if (deleted) {
				toggleDeleteMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every layout child except index 0, frees the image and bitmap, and clears fit state,
	 * marker size, selection and the marker list.
	 */
	private void resetState() {
		if (mapLayout != null) {
			int childCount = mapLayout.getChildCount();
			mapLayout.removeViews(1, childCount - 1);
		}

		if (mapImageView != null) {
			mapImageView.setImageResource(0);
			mapImageView.setImageBitmap(null);
			mapImageView = null;
		}

		if (mapBitmap != null) {
			mapBitmap.recycle();
			mapBitmap = null;
		}

		baseMatrix = null;
		markerDragging = false;
		imageLoaded = false;
		minScale = 0;
		currentScale = 0;
		mapCenter = null;
		markerWidth = 0;
		markerHeight = 0;
		selectedIndex = 0;
		if (markers != null) {
			markers.clear();
		}
		System.gc();
	}

	/**
	 * With no row yet, the bitmap is saved to a new timestamped file, a row inserted and mapId
	 * read back; otherwise the row's name, markers and path are updated. Markers are serialized as
	 * "channelId,relX,relY" joined by "::", the format loadMapImage parses; callers reach this
	 * only after confirmSave's non-empty check.
	 */
	private void saveMap(String mapName) {
		if (mapId == -1) {
			String packageName = activity.getPackageName();
			// appName keeps the leading dot: a package x.y.app gives ".app", so files go to
			// sdcard/.app/emap/.
			String appName = packageName.substring(packageName
					.lastIndexOf("."));
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.US);
			Date date = new Date();
			mapPath = "sdcard/" + appName + "/emap/" + mapName
					+ format.format(date) + ".jpg";
			boolean flag = UIUtility.saveBitmapToSDCard(mapBitmap, mapPath);
			if (flag) {
				SQLiteStatement statement = database
						.compileStatement("insert into emap(name,path,desc) values(?,?,?)");
				String markerText = null;
				for (int i = 0; i < markers.size(); ++i) {
					ChannelMarker marker = markers.get(i);
					if (i == 0) {
						markerText = marker.channelId + "," + marker.position.relX + ","
								+ marker.position.relY;
					} else {
						markerText = markerText + "::" + marker.channelId + ","
								+ marker.position.relX + "," + marker.position.relY;
					}
				}
				statement.bindString(1, mapName);
				statement.bindString(2, mapPath);
				statement.bindString(3, markerText);
				statement.executeInsert();

				// Reads the last AUTOINCREMENT value recorded for emap in sqlite_sequence as the
				// new mapId.
				Cursor c = database.rawQuery(
						"SELECT seq FROM  sqlite_sequence WHERE name = ?",
						new String[] { "emap" });
				while (c.moveToNext()) {
					mapId = c.getInt(0);
				}
				c.close();
			} else {
				showToast(R.string.emap_save_failed);
			}
		} else {
			SQLiteStatement statement = database
					.compileStatement("update emap set name = ?, desc = ? ,path = ? where id = ?");
			String markerText = null;
			for (int i = 0; i < markers.size(); ++i) {
				ChannelMarker marker = markers.get(i);
				if (i == 0) {
					markerText = marker.channelId + "," + marker.position.relX + ","
							+ marker.position.relY;
				} else {
					markerText = markerText + "::" + marker.channelId + ","
							+ marker.position.relX + "," + marker.position.relY;
				}
			}
			statement.bindString(1, mapName);
			statement.bindString(2, markerText);
			statement.bindString(3, mapPath);
			statement.bindLong(4, mapId);
			statement.executeInsert();
		}
		// A null name keeps the current title; the field is overwritten either way.
		if (mapName == null) {
			titleText.setText(this.mapName);
		} else {
			titleText.setText(mapName);
		}
		this.mapName = mapName;
	}

	/**
	 * Request 103 changes only the title and field; the name reaches the database on the next
	 * save.
	 */
	private void showRenameDialog(String name) {
		Intent intent = new Intent();
		intent.putExtra("type", 3);
		intent.putExtra("name", name);
		intent.setClass(getApplicationContext(), DialogActivity.class);
		startActivityForResult(intent, 103);
		dialogPending = true;
	}

	/**
	 * Opening places deleteIcon across the bottom in portrait (title bar height + 10 tall, its top
	 * 10 + 2 title bar heights above the screen bottom) or as a bottomPanelSize-wide column at the
	 * right in landscape, hiding that orientation's bar; closing restores the bar and disarms the
	 * strip.
	 */
	private void toggleDeleteMode() {
		if (deleteMode) {
			deleteIcon.setVisibility(View.GONE);
			if (isPortrait) {
				bottomBar.setVisibility(View.VISIBLE);
			} else {
				sideBar.setVisibility(View.VISIBLE);
			}
			deleteMode = false;
			if (deleteIcon.getTag().equals("1")) {
				deleteIcon.setTag("0");
				deleteIcon.setBackgroundResource(R.drawable.popwindow_bg);
			}
		} else {
			AbsoluteLayout.LayoutParams params;
			if (isPortrait) {
				params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.FILL_PARENT,
						titleBar.getHeight() + 10, 0, screenHeight - 10
								- titleBar.getHeight() * 2);
				bottomBar.setVisibility(View.GONE);
			} else {
				params = new AbsoluteLayout.LayoutParams(bottomPanelSize,
						AbsoluteLayout.LayoutParams.FILL_PARENT, screenWidth
								- bottomPanelSize, 0);
				sideBar.setVisibility(View.GONE);
			}
			deleteIcon.setLayoutParams(params);
			deleteIcon.setVisibility(View.VISIBLE);
			deleteIcon.bringToFront();
			deleteMode = true;
		}
	}

	/**
	 * Flips View and Edit, swapping the title button icon; the bottom bar follows only in
	 * portrait.
	 */
	private void toggleEditMode() {
		if (mode == MapMode.View) {
			titleRightButton.setBackgroundResource(R.drawable.title_save_btn);
			mode = MapMode.Edit;
			if (isPortrait) {
				bottomBar.setVisibility(View.VISIBLE);
			}
		} else {
			titleRightButton
					.setBackgroundResource(R.drawable.title_btn_modify);
			mode = MapMode.View;
			if (isPortrait) {
				bottomBar.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Results of the image picker (3021), channel list (101), name dialog for saving (102) and
	 * rename dialog (103).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ChannelMarker item;
		switch (requestCode) {
		case 3021:
			if (data != null) {
				// The old image goes first, so a failed decode leaves no image, while markers
				// remain.
				clearImage();
				Uri imageUri = data.getData();
				ContentResolver resolver = getContentResolver();
				int scale = 1;
				try {
					mapBitmap = decodeUri(resolver, imageUri, null);
					if (mapBitmap == null) {
						showToast(R.string.emap_image_invalid);
						break;
					}
					// downsample until the decoded bitmap fits the size limit
					int byteSize = mapBitmap.getHeight() * mapBitmap.getRowBytes();
					// Each doubling of inSampleSize quarters the bytes. A 4000 by 3000 ARGB_8888
					// image is 48,000,000 bytes; scale 2 gives 12,000,000, scale 4 gives
					// 3,000,000, under 3,145,728, so it is decoded at 1000 by 750.
					while (byteSize > maxDecodeBytes) {
						scale <<= 1;
						byteSize >>= 2;
					}

					// The full-size bitmap only served to measure and is freed before decoding
					// again.
					mapBitmap.recycle();
					Options opt = new Options();
					opt.inSampleSize = scale;

					try {
						mapBitmap = decodeUri(resolver, imageUri, opt);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
					if (mapBitmap != null) {
						mapBitmap.recycle();
					}
					Options opt = new Options();
					opt.inSampleSize = 5;
					try {
						mapBitmap = decodeUri(resolver, imageUri, opt);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				if (mapBitmap == null) {
					showToast(R.string.emap_image_invalid);
					break;
				}

				// An already stored map has its file replaced with the new image.
				if (mapPath != null) {
					UIUtility.DeleteFolder(mapPath);
					// save the new map image
					UIUtility.saveBitmapToSDCard(mapBitmap, mapPath);
				}

				// The draft image is stale once a new picture is chosen.
				UIUtility.DeleteFolder("sdcard/temp/temp.jpg");

				setupImageView();
			}
			break;

		case 101:
			dialogPending = false;
			if (resultCode == RESULT_OK) {
				// The picked channel binds the selected marker, which is the one addMarker just
				// added.
				int channelId = data.getIntExtra("channelId", -1);
				if (!markers.isEmpty()) {
					markers.get(selectedIndex).channelId = channelId;
					markers.get(selectedIndex).view
							.setImageResource(R.drawable.map_body_channeltach_h);
				}
			} else {
				// Any result other than RESULT_OK or 1 drops the selected marker if it is still
				// unbound.
				if (resultCode != 1) {
					// No channel selected
					item = markers.get(selectedIndex);
					if (item != null && item.channelId == -1) {
						removeMarker(false);
					}
				}
			}
			break;

		case 102:
			dialogPending = false;
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Saves under the name returned; with savePending the UI then moves to view
					// state as confirmSave would.
					saveMap(data.getStringExtra("emapName"));
				}
				if (savePending) {
					savePending = false;
					editButtonHor.setTag("0");
					chooseButtonHor.setVisibility(View.INVISIBLE);
					addButtonHor.setVisibility(View.INVISIBLE);
					deleteButtonHor.setVisibility(View.INVISIBLE);
					editButtonHor.setImageResource(R.drawable.emap_edit);
					toggleEditMode();
				}
			}
			break;

		case 103:
			dialogPending = false;
			if (resultCode == RESULT_OK && data != null) {
				String mapName = data.getStringExtra("emapName");
				this.mapName = mapName;
				titleText.setText(mapName);
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Image width, height and bytes per pixel from setupImageView, and the pinch's start scale,
	 * feed the zoom memory guard.
	 */
	private float imageWidth, imageHeight, bytesPerPixel, startScale;

	/**
	 * In View mode a tap on a marker opens live playback of its channel; in Edit mode marker
	 * clicks are ignored.
	 */
	@Override
	public void onClick(View v) {

		if (mode == MapMode.Edit) {
			return;
		}

		int channelId;
		for (int i = 0; i < markers.size(); i++) {
			if (markers.get(i).view == v) {
				channelId = markers.get(i).channelId;
				Intent intent = new Intent();
				intent.putExtra("channel_id", channelId);
				// The live view plays the channel "id" (number "num" on its device) under the
				// label "textName" and shows the map's name as its "title".
				ChannelInfo channel = ChannelManager2.getInstance().getChannel(channelId);
				intent.putExtra("title", mapName);
				intent.putExtra("id", channelId);
				intent.putExtra("num", channel.getNumber());
				intent.putExtra("textName", DeviceManager.getInstance().getDeviceByChannel(channelId).getName()
						+ " - " + channel.getName());
				intent.setClass(this, EMapRealPlayActivity.class);
				startActivity(intent);
				break;
			}
		}

	}

	/**
	 * Layout, launch data and views are set up first; an existing map or draft is loaded 500 ms
	 * later behind a non-cancelable progress dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.emap_manager);
		readIntentExtras();
		initViews();
		if (!isNewMap) {
			loadingDialog = ProgressDialog.show(
					activity,
					activity.getString(R.string.common_msg_wait),
					activity.getString(R.string.common_msg_opening));
			loadingDialog.setCancelable(false);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadMapImage();
				}

			}, 500);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Unless exitActivity ran, the state is kept as a draft: the temporary image (existing, or
		// written now) plus markers, id, name, path and mode go into CommonUtils static fields for
		// the next instance.
		if (!exiting) {
			File file = new File("sdcard/temp/temp.jpg");
			if ((file != null && file.exists())
					|| UIUtility.saveBitmapToSDCard(mapBitmap,
							"sdcard/temp/temp.jpg")) {
				String markerText = null;
				for (int i = 0; i < markers.size(); ++i) {
					ChannelMarker marker = markers.get(i);
					if (i == 0) {
						markerText = marker.channelId + "," + marker.position.relX + ","
								+ marker.position.relY;
					} else {
						markerText = markerText + "::" + marker.channelId + ","
								+ marker.position.relX + "," + marker.position.relY;
					}
				}
				CommonUtils.pendingMarkers = markerText;
				CommonUtils.pendingMapId = mapId;
				CommonUtils.pendingName = mapName;
				CommonUtils.pendingPath = mapPath;
				if (mode == MapMode.Edit) {
					CommonUtils.pendingEditMode = true;
				} else {
					CommonUtils.pendingEditMode = false;
				}
			}

		}
		releaseResources();
		dismissLoading();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back exits through exitActivity, discarding any draft.
			exitActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
