/*
 * Builds a two-group expandable side menu from an XML raw resource and swaps the host activity's
 * content fragment when an entry is tapped. onCreateView runs parseDemosXml, which turns each item
 * element into a map and drops any item whose id is missing from UIUtility.getFunctionItems.
 * initData then turns those maps into MenuItem objects and splits them by id into group 0 (ids 1
 * to 3) and group 1 (all other ids). The inner adapter draws these lists and highlights one child,
 * chosen by a click or by setSelectedMenu. Navigation happens only when the host activity is a
 * MainActivity.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.cctv.favorite.FavoriteListFragment;
import com.mm.android.localfile.LocalFileFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单 主界面
 */
public class FunctionListFragment extends Fragment
{
  /**
   * Root layout of the inflated view; refresh() detaches and reattaches its background.
   */
  private LinearLayout mParentView;
  private Activity mActivity;
  private ExpandableListView mExpListView;
  private ExplandListAdapter exAdapter;
  private List<MenuItem> menuItemList;
  /**
   * Raw item maps from parseDemosXml, keyed "id", "image" and "title"; initData reads them once.
   */
  private List<Map<String, Object>> mDataList;
  private Toast mToast;
  /**
   * String resource ids of the group headers; a header's list index is its group position.
   */
  private List<Integer> mGroup;
  /**
   * Children per group, keyed by group position 0 or 1; the adapter reads this same map, not a
   * copy.
   */
  private HashMap<Integer, List<MenuItem>> mChildren;
  private ArrayList<Fragment> fragments = new ArrayList();

  /**
   * Like every go* method below, this does nothing while mActivity is null, and it builds a
   * fragment without showing it when the host is not a MainActivity.
   */
  private void goDeviceManagerFragment()
  {
    if (this.mActivity != null) {
      DeviceManagerFragment fragment = new DeviceManagerFragment();
      if ((this.mActivity instanceof MainActivity))
        ((MainActivity)this.mActivity).switchContent(fragment);
    }
  }

  private void goEmapFragment()
  {
    if (this.mActivity != null) {
      EMapGridtFragment fragment = new EMapGridtFragment();

      if ((this.mActivity instanceof MainActivity))
        ((MainActivity)this.mActivity).switchContent(fragment);
    }
  }

  private void goFavoriteFragment()
  {
    if (this.mActivity != null) {
      FavoriteListFragment fragment = new FavoriteListFragment();

      if ((this.mActivity instanceof MainActivity))
        ((MainActivity)this.mActivity).switchContent(fragment);
    }
  }

  private void goHelpFragment()
  {
    if (this.mActivity != null) {
      HelpListFragment fragment = new HelpListFragment();

      if ((this.mActivity instanceof MainActivity))
        ((MainActivity)this.mActivity).switchContent(fragment);
    }
  }

  private void goLocalFileFragment()
  {
    if (this.mActivity != null) {
      LocalFileFragment fragment = new LocalFileFragment();

      if ((this.mActivity instanceof MainActivity))
        ((MainActivity)this.mActivity).switchContent(fragment);
    }
  }

  private void goLocalSettingFragment()
  {
    if (this.mActivity != null) {
      LocalSettingFragment fragment = new LocalSettingFragment();

      if ((this.mActivity instanceof MainActivity))
        ((MainActivity)this.mActivity).switchContent(fragment);
    }
  }

  /**
   * Returns true unless there is no activity or the SD card check fails, in which case a toast is
   * shown instead. A non-MainActivity host still gets true. The child click handler uses the
   * result to decide whether the highlight moves to the playback entry.
   */
  private boolean goPlaybackFragment()
  {
    boolean result = false;
    if (this.mActivity != null) {
      if (!UIUtility.checkSDCard())
        showToast(getString(R.string.common_msg_sdcard_full));
      else {
        PlayBackTabFragment fragment = new PlayBackTabFragment();

        if ((this.mActivity instanceof MainActivity))
          ((MainActivity)this.mActivity).switchContent(fragment);
        result = true;
      }
    }
    return result;
  }

  private void goPreviewFragment()
  {
    if (this.mActivity != null) {
      LivePreviewFragment fragment = new LivePreviewFragment();

      if ((this.mActivity instanceof MainActivity))
        ((MainActivity)this.mActivity).switchContent(fragment);
    }
  }

  private void goPushConfigFragment() {
    if (this.mActivity != null) {
      DevicePushFragment fragment = new DevicePushFragment();

      if ((this.mActivity instanceof MainActivity))
        ((MainActivity)this.mActivity).switchContent(fragment);
    }
  }

  private void goPushMessageFragment() {
    if (this.mActivity != null) {
      PushMessageFragment fragment = new PushMessageFragment();

      if ((this.mActivity instanceof MainActivity))
        ((MainActivity)this.mActivity).switchContent(fragment);
    }
  }

  /**
   * Requires mDataList to be set. Each map must hold "id" and "image", since unboxing a missing
   * Integer throws a NullPointerException.
   */
  private void initData() {
    this.menuItemList = new ArrayList();

    for (int i = 0; i < this.mDataList.size(); i++) {
      MenuItem item = new MenuItem();
      item.id = (Integer) this.mDataList.get(i).get("id");
      item.imageID = (Integer) this.mDataList.get(i).get("image");
      item.title = this.mDataList.get(i).get("title").toString();
      this.menuItemList.add(item);
    }

    this.mGroup = new ArrayList();
    this.mGroup.add(Integer.valueOf(R.string.fun_commonly_used));
    this.mGroup.add(Integer.valueOf(R.string.fun_more));

    this.mChildren = new HashMap();

    // Keeps XML order within each group. Example: items with ids 1, 4, 2, 9 give group 0 = [1, 2]
    // and group 1 = [4, 9].
    for (int i = 0; i < this.mGroup.size(); i++) {
      List list = new ArrayList();
      for (int n = 0; n < this.menuItemList.size(); n++) {
        if ((i == 0) && ((this.menuItemList.get(n).id == 1) || this.menuItemList.get(n).id == 2 || this.menuItemList.get(n).id == 3)) {
          list.add(this.menuItemList.get(n));
        }
        else {
          // Skips ids 1 to 3, which belong to group 0, and skips everything while building any
          // group other than 1.
          if ((this.menuItemList.get(n).id == 1) || this.menuItemList.get(n).id == 2 || this.menuItemList.get(n).id == 3 || i != 1)
            continue;
          list.add(this.menuItemList.get(n));
        }
      }
      this.mChildren.put(Integer.valueOf(i), list);
    }
  }

  /**
   * Builds one map per item element through android.sax listeners. The text listeners fill one
   * shared curData map, and the end-of-item listener copies it into the result, because the map is
   * reused for the next item. A key set by an earlier item stays in curData when a later item
   * lacks that child element.
   */
  private List<Map<String, Object>> parseDemosXml() {
    List data = new ArrayList();
    final Map curData = new HashMap();
    // A null array means no filtering: every item is kept.
    final String[] functionItems = UIUtility.getFunctionItems(this.mActivity.getApplicationContext());

    RootElement root = new RootElement("items");
    Element item = root.getChild("item");

    item.setEndElementListener(new EndElementListener() {
      public void end() {
        if (functionItems != null) {
          boolean bFind = false;
          // Matches on the id's string form. Example: {"1", "4"} keeps only the items whose id is
          // 1 or 4.
          for (int i = 0; i < functionItems.length; i++) {
            if (functionItems[i].equals(curData.get("id").toString())) {
              bFind = true;
              break;
            }

          }

          if (!bFind)
            return;
        }
        data.add(new HashMap(curData));
      }
    });
    item.getChild("image").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        // With a null type, getIdentifier needs a "type/name" body and returns 0 when nothing
        // matches, so the stored image id may be 0.
        int id = FunctionListFragment.this.getResources().getIdentifier(body, null, FunctionListFragment.this.mActivity.getPackageName());
        curData.put("image", Integer.valueOf(id));
      }
    });
    item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        int id = FunctionListFragment.this.getResources().getIdentifier(body, null, FunctionListFragment.this.mActivity.getPackageName());
        // An unresolved title id makes getString throw; the exception leaves Xml.parse and is
        // rethrown below.
        body = FunctionListFragment.this.getString(id);
        curData.put("title", body);
      }
    });
    item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        curData.put("id", Integer.valueOf(Integer.parseInt(body)));
      }
    });
    InputStream in = null;
    try
    {
      in = getResources().openRawResource(R.raw.menu_listitems);
      Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    finally {
      // Close failures are ignored, so they cannot hide the parsed data or the earlier exception.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
    return data;
  }

  /**
   * Takes display text. One toast is reused so a new message replaces the shown one; it is made
   * long and then set to short.
   */
  private void showToast(final String message) {
    // Nothing is shown once the activity is finishing; the work is posted to the UI thread, so
    // callers need not be on it.
    if (!this.mActivity.isFinishing())
      this.mActivity.runOnUiThread(new Runnable() {
        public void run() {
          if (FunctionListFragment.this.mToast == null) {
            FunctionListFragment.this.mToast = Toast.makeText(FunctionListFragment.this.mActivity, message, Toast.LENGTH_LONG);
          }

          FunctionListFragment.this.mToast.setText(message);
          FunctionListFragment.this.mToast.setDuration(Toast.LENGTH_SHORT);
          FunctionListFragment.this.mToast.show();
        }
      });
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Cached here for the fragment's lifetime; every go* method and showToast read this field.
    this.mActivity = getActivity();
    UIUtility.checkInit(this.mActivity);
    LivePreviewFragment fragment = new LivePreviewFragment();

    this.fragments.add(fragment);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Order matters: the parser fills mDataList, initData builds mGroup and mChildren from it, and
    // the adapter is built from those two.
    View view = inflater.inflate(R.layout.main, container, false);

    this.mDataList = parseDemosXml();
    initData();

    this.mParentView = ((LinearLayout)view.findViewById(R.id.main_view));

    this.mExpListView = ((ExpandableListView)view.findViewById(R.id.mainmenu_leftmenu));

    this.exAdapter = new ExplandListAdapter(this.mGroup, this.mChildren);
    // Highlights group 0, child 0 (the first common entry) before any click.
    this.exAdapter.setSelectItem(0, 0);
    this.mExpListView.setAdapter(this.exAdapter);

    this.mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
    {
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
      {
        // Group 1 entries and the fixed group 0 entries always move the highlight; only a failed
        // playback switch leaves it where it was.
        boolean isAutoSelect = true;
        switch (groupPosition) {
        case 0:
          // Group 0 dispatches by position, so it depends on ids 1, 2 and 3 appearing in that
          // order in the XML.
          switch (childPosition) {
          case 0:
            FunctionListFragment.this.goPreviewFragment();
            isAutoSelect = true;
            break;
          case 1:
            isAutoSelect = FunctionListFragment.this.goPlaybackFragment();
            break;
          case 2:
            FunctionListFragment.this.goDeviceManagerFragment();
            isAutoSelect = true;
          }

          break;
        case 1:
          MenuItem item = (MenuItem)FunctionListFragment.this.exAdapter.getChild(groupPosition, childPosition);

          // Group 1 dispatches by item id, because its positions change with the filter from
          // getFunctionItems.
          switch (item.id) {
          case 9:
            FunctionListFragment.this.goLocalSettingFragment();
            break;
          case 7:
            FunctionListFragment.this.goPushConfigFragment();
            break;
          case 8:
            FunctionListFragment.this.goPushMessageFragment();
            break;
          case 4:
            FunctionListFragment.this.goLocalFileFragment();
            break;
          case 6:
            FunctionListFragment.this.goFavoriteFragment();
            break;
          case 10:
            FunctionListFragment.this.goHelpFragment();
            break;
          case 5:
            FunctionListFragment.this.goEmapFragment();
          }

        }

        if (isAutoSelect) {
          FunctionListFragment.this.exAdapter.setSelectItem(groupPosition, childPosition);
          // Forces the list to rebind so each child's background matches the new selection.
          FunctionListFragment.this.exAdapter.notifyDataSetInvalidated();
        }

        return false;
      }
    });
    this.mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
    {
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
      {
        // Returning true consumes header clicks, so a group cannot be collapsed by tapping its
        // header.
        return true;
      }
    });
    // Expands both groups once, so the full menu shows at once.
    for (int i = 0; i < this.mGroup.size(); i++) {
      this.mExpListView.expandGroup(i);
    }

    return view;
  }

  /**
   * Clearing and then restoring the same drawable makes the layout redraw its background. Requires
   * that onCreateView has run.
   */
  public void refresh()
  {
    Drawable backDrawable = this.mParentView.getBackground();
    this.mParentView.setBackgroundDrawable(null);
    this.mParentView.setBackgroundDrawable(backDrawable);
  }

  /**
   * Moves the highlight without navigating; the positions are not checked against the lists.
   */
  public void setSelectedMenu(int group, int child) {
    this.exAdapter.setSelectItem(group, child);
    this.exAdapter.notifyDataSetInvalidated();
  }

  /**
   * One menu entry: the numeric id from the XML, a drawable resource id and a resolved title
   * string.
   */
  class MenuItem
  {
    public int id;
    public int imageID;
    public String title;

    MenuItem()
    {
    }
  }

  /**
   * Renders mGroup and mChildren with one highlighted child. A selection of -1, -1 highlights
   * nothing.
   */
  class ExplandListAdapter extends BaseExpandableListAdapter
  {
    private List<Integer> mGroup;
    private Map<Integer, List<FunctionListFragment.MenuItem>> mChildren;
    private int groupSelectItem = -1;
    private int childSelectItem = -1;

    public ExplandListAdapter(List<Integer> groups, Map<Integer, List<FunctionListFragment.MenuItem>> children)
    {
      this.mGroup = groups;
      this.mChildren = children;
    }

    public Object getChild(int groupPosition, int childPosition)
    {
      // Throws when the group has no list or childPosition is out of range.
      return ((List)this.mChildren.get(Integer.valueOf(groupPosition))).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition)
    {
      return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
      ChildHolder holder;
      
      // Holder pattern: child views are inflated once and their subviews are looked up once, then
      // reused through the tag.
      if (convertView == null) {
        holder = new ChildHolder();
        convertView = LayoutInflater.from(FunctionListFragment.this.getActivity()).inflate(R.layout.slidingmenu_menu_child_item, null);
        holder.title = ((TextView)convertView.findViewById(R.id.menu_child_name));
        holder.image = ((ImageView)convertView.findViewById(R.id.menu_child_icon));
        convertView.setTag(holder);
      }
      else {
          holder = (ChildHolder)convertView
                 .getTag();
      }

      FunctionListFragment.MenuItem item = (FunctionListFragment.MenuItem)getChild(groupPosition, childPosition);

      holder.image.setImageResource(item.imageID);
      holder.title.setText(item.title);
      // The background is set on every bind, because a recycled view may still carry the highlight
      // of another row.
      if ((groupPosition == this.groupSelectItem) && (childPosition == this.childSelectItem)) {
        convertView.setBackgroundResource(R.drawable.cameralist_list_bg_h);
      } else {
        convertView.setBackgroundResource(R.drawable.mainmenu_menu_bg2);
      }

      return convertView;
    }

    public int getChildrenCount(int i)
    {
      // Expects a list for group index i; initData creates one for each group, including empty
      // ones.
      return ((List)this.mChildren.get(Integer.valueOf(i))).size();
    }

    public Object getGroup(int i)
    {
      return this.mGroup.get(i);
    }

    public int getGroupCount()
    {
      return this.mGroup.size();
    }

    public long getGroupId(int i)
    {
      return i;
    }
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(FunctionListFragment.this.getActivity())
                          .inflate(R.layout.slidingmenu_menu_group_item,
                                 null);
        holder = new GroupHolder();
        holder.title = ((TextView)convertView.findViewById(R.id.menu_group_name));
        convertView.setTag(holder);
      }
      else
      {
        holder = (GroupHolder)convertView.getTag();
      }

      // Group entries are string resource ids, so the header text is set from the resource id
      // directly.
      int resId = this.mGroup.get(groupPosition);

      holder.title.setText(resId);

      return convertView;
    }

    public boolean hasStableIds()
    {
      return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
      return true;
    }

    /**
     * Only stores the position; callers must invalidate the adapter to redraw.
     */
    public void setSelectItem(int groupPosition, int childPosition) {
      this.groupSelectItem = groupPosition;
      this.childSelectItem = childPosition;
    }

    class GroupHolder
    {
      TextView title;

      GroupHolder()
      {
      }
    }

    class ChildHolder
    {
      TextView title;
      ImageView image;

      ChildHolder()
      {
      }
    }
  }
}
