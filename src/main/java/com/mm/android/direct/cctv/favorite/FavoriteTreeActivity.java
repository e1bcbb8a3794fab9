/*
 * Lets the user pick camera channels from a device tree and add them to one favorites group, with
 * the group capped at 256 channels. loadData builds device and channel TreeNodes from
 * DeviceManager and ChannelManager2 and marks the channels already in the group. treeItems holds
 * the rows the ListView shows, allItems holds every node, and ItemClickListener expands or
 * collapses devices by moving nodes between the two. Tapping a row's trailing icon calls
 * updateSelection, which keeps selectedItems and addedItems in step, and the confirm button writes
 * the ticked channels into the group and saves it through FavoritesManager.
 */
package com.mm.android.direct.cctv.favorite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.TreeNode;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager2;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.AnalyseRule;
import com.mm.data.FavoritesManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoriteTreeActivity extends BaseActivity {
    /**
     * Ticked nodes, devices and channels alike; the adapter draws the ticked icon for any node in
     * it, and confirm saves only its channels.
     */
    private ArrayList<TreeNode> selectedItems;
    /**
     * Visible rows indexed by ListView position: the devices plus the children of any expanded
     * device.
     */
    private ArrayList<TreeNode> treeItems;
    /**
     * Channels ticked on this screen that are not yet in the group; its size plus the group's
     * saved channel count is what gets checked against 256.
     */
    private ArrayList<TreeNode> addedItems;
    private AnalyseRule favoriteGroup;
    /**
     * Every device and channel node in load order; expanding a device copies its children from
     * here into treeItems.
     */
    private ArrayList<TreeNode> allItems;
    /**
     * Channel ids already in the group, read once in loadData; stays null when no group is found
     * for the id.
     */
    private Map<Integer, String> savedChannels;
    private SQLiteDatabase database;
    private ListView favList;
    private TreeAdapter adapter;
    private TreeNode selectedItem;
    private int groupId;

    public FavoriteTreeActivity() {
        treeItems = new ArrayList();
        allItems = new ArrayList();
        selectedItems = new ArrayList();
        addedItems = new ArrayList();
        savedChannels = null;
        adapter = null;
    }

    /**
     * Searches only the visible rows, not allItems, and returns the first node with the id or
     * null.
     */
    private TreeNode findItemById(int id) {
        Iterator iterator = this.treeItems.iterator();
        TreeNode node;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            node = (TreeNode) iterator.next();
        }
        while (node.getId() != id);

        return node;
    }

    /**
     * The null checks let the title buttons and onDestroy both call this without failing, and
     * getCount then reports zero rows.
     */
    private void releaseLists() {
        if (this.treeItems != null) {
            this.treeItems.clear();
            this.treeItems = null;
        }
        if (this.allItems != null) {
            this.allItems.clear();
            this.allItems = null;
        }
        if (this.selectedItems != null) {
            this.selectedItems.clear();
            this.selectedItems = null;
        }
        if (this.addedItems != null) {
            this.addedItems.clear();
            this.addedItems = null;
        }
        System.gc();
    }

    /**
     * Applies one tick or untick from the adapter: a device spreads to its not-yet-added channels,
     * a channel may tick or untick its device, and the 256 cap can roll the change back; it
     * redraws at the end unless a cap toast returned early.
     */
    private void updateSelection(boolean checked, TreeNode treeNode) {
        ArrayList list;
        int i = 0;
        boolean deviceNode = treeNode.isDevice();
        list = new ArrayList();
        if (deviceNode) {
            if (checked) {
                for (TreeNode child : this.allItems) {
                    // Gathers only channels of this device that are neither already in the group
                    // nor already ticked.
                    if ((treeNode.getId() != child.getParentId()) || (child.getAddedState() != 0) || (this.selectedItems.contains(child)))
                        continue;
                    list.add(child);
                }

                // Checked before anything changes: with 200 saved channels, 50 already added and 8
                // gathered, 258 exceeds 256, so nothing is ticked.
                if (list.size() + this.favoriteGroup.getChannels().size() + this.addedItems.size() > 256) {
        /* Max Camera Count is 256 */
                    Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000).show();
                    return;
                }
                this.selectedItems.addAll(list);
                this.addedItems.addAll(list);
            } else {
                // Unticking a device drops its not-yet-added channels from both lists; channels
                // already in the group stay as they are.
                for (TreeNode treeNode2 : this.allItems) {
                    if ((treeNode.getId() != treeNode2.getParentId()) || (treeNode2.getAddedState() != 0))
                        continue;
                    this.selectedItems.remove(treeNode2);
                    this.addedItems.remove(treeNode2);
                }
            }
        } else {
            // The parent must be among the visible rows to be found, which holds while this
            // channel's row is on screen.
            TreeNode parent = findItemById(treeNode.getParentId());
            if (parent != null) {
                if (checked) {
                    this.selectedItems.add(treeNode);
                    // The device is ticked too once this channel completes its set per
                    // hasEnoughSelected, unless already ticked; it goes into selectedItems only,
                    // never addedItems.
                    if ((!hasEnoughSelected(parent)) || (this.selectedItems.contains(parent))) {
                        i = 0;
                    } else {
                        i = 1;
                    }
                } else {
                    // Unticking any channel unticks its device, since the set is no longer
                    // complete.
                    this.selectedItems.remove(parent);
                    this.addedItems.remove(parent);
                }
                if (i != 0) {
                    list.add(parent);
                    this.selectedItems.addAll(list);
                }
            }
        }
        if (checked) {
            if (deviceNode) {
                // The gathered channels are already in addedItems here, so the same sum as above
                // is compared with greater-than.
                if (this.addedItems.size() + this.favoriteGroup.getChannels().size() > 256) {
                    Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000).show();
                    return;
                }
            } else if (this.addedItems.size() + this.favoriteGroup.getChannels().size() >= 256) {
                this.selectedItems.remove(treeNode);
                this.selectedItems.removeAll(list);
                Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000).show();
                return;
            }

            // A device node gets ticked here; a channel is already in selectedItems from the step
            // above.
            if (!this.selectedItems.contains(treeNode)) {
                this.selectedItems.add(treeNode);
            }
            // Only channels count toward the cap, so devices never enter addedItems.
            if (!deviceNode) {
                this.addedItems.add(treeNode);
            }
        } else {
            // Unticking removes the node itself; for a device its channels were handled above.
            this.selectedItems.remove(treeNode);
            this.addedItems.remove(treeNode);
        }
        this.adapter.notifyDataSetChanged();
    }

    // Whether enough channels of the given device are selected for the device itself to count as selected.
    private boolean hasEnoughSelected(TreeNode treeNode) {
        // i counts ticked channels of the device, k counts its channels whose type is -1, and j
        // records whether any channel has another type; device nodes are skipped.
        int i = 0;
        int j = 0;
        int k = 0;
        for (TreeNode child : this.allItems) {
            if ((child.getParentId() != treeNode.getId()) || (child.isDevice())) {
                continue;
            }
            if (this.selectedItems.contains(child)) {
                i++;
            }
            if (child.type != -1) {
                j = 1;
                continue;
            }
            k++;
        }
        // With any channel of another type the tick count must reach k plus one, else k: four type
        // -1 channels and one other need five ticked, four type -1 channels alone need four.
        if (j != 0) {
            if (i < k + 1)
                return false;
        } else if (i < k)
            return false;
        return true;
    }

    /**
     * Builds one device node per device from getDevices(0), followed in allItems by its channels,
     * and sets each node's added state from the group's saved channels; treeItems gets only the
     * devices, so the list starts collapsed.
     */
    private void loadData() {
        this.favoriteGroup = FavoritesManager.getInstance().getGroup(this.groupId);
        if (this.favoriteGroup != null) {
            this.savedChannels = this.favoriteGroup.getChannels();
        }
        int i = 0;
        int j = 0;
        List<ChannelInfo> channelInfoList = null;
        TreeNode parentNode = null;
        TreeNode childrenNode = null;
        List<DeviceInfo> deviceInfoList = DeviceManager.getInstance().getDevices(0);
        for (DeviceInfo deviceInfo : deviceInfoList) {
            parentNode = new TreeNode(deviceInfo.getId(), -1, deviceInfo.getName(), false, true, -1, null, 0, false, 1, 0, -1);
            this.treeItems.add(parentNode);
            this.allItems.add(parentNode);
            channelInfoList = ChannelManager2.getInstance().getChannelsByDevice(deviceInfo.getId());

            // j counts this device's channels already saved in the group; i is 1 for a saved
            // channel and becomes that node's added state.
            j = 0;
            ArrayList groupChildren = new ArrayList();
            for (ChannelInfo channelInfo : channelInfoList) {
                if ((this.savedChannels != null) && this.savedChannels.containsKey(channelInfo.getId())) {
                    i = 1;
                } else {
                    i = 0;
                }
                if (i == 1) {
                    j++;
                }
                childrenNode = new TreeNode(channelInfo.getId(), channelInfo.getNumber(), channelInfo.getName(), true, false, deviceInfo.getId(), deviceInfo.getName(), 1, false, 1, i, -1);
                childrenNode.setType(channelInfo.getType());
                int type = channelInfo.getType();
                // Channels of any type but -1 go into allItems at once, while type -1 channels are
                // held back and appended after them, so within a device the other types come
                // first.
                if (type != -1) {
                    childrenNode.setType(type);
                    this.allItems.add(childrenNode);
                } else {
                    groupChildren.add(childrenNode);
                }
            }
            this.allItems.addAll(groupChildren);
            // A device is marked as added when all of its channels are already in the group.
            if (deviceInfo.hasExtraChannel()) {
                // With an extra channel the saved count must exceed getChannelCount: for a count
                // of 4, five saved channels mark the device added and four do not; without one,
                // four suffice.
                if (j > deviceInfo.getChannelCount()) {
                    parentNode.setAddedState(1);
                } else {
                    parentNode.setAddedState(0);
                }
            } else if (j >= deviceInfo.getChannelCount()) {
                parentNode.setAddedState(1);
            } else {
                parentNode.setAddedState(0);
            }
        }
    }

    /**
     * Wires the title bar and list; the adapter reads the lists, so loadData must have filled them
     * first.
     */
    private void initViews() {
        ImageView leftButton = (ImageView) findViewById(R.id.title_left_image);
        leftButton.setBackgroundResource(R.drawable.title_btn_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Result 0 is Activity.RESULT_CANCELED; the group is left unchanged.
                FavoriteTreeActivity.this.setResult(0);
                FavoriteTreeActivity.this.releaseLists();
                FavoriteTreeActivity.this.finish();
            }
        });

        ((TextView) findViewById(R.id.title_center)).setText(getIntent().getExtras().getString("groupName"));

        ImageView rightButton = (ImageView) findViewById(R.id.title_right_image);
        rightButton.setBackgroundResource(R.drawable.title_ok_btn);
        // 0 is View.VISIBLE, showing the confirm button.
        rightButton.setVisibility(0);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With nothing ticked, confirm behaves like back and saves nothing.
                if ((FavoriteTreeActivity.this.selectedItems == null) || (FavoriteTreeActivity.this.selectedItems.isEmpty())) {
                    FavoriteTreeActivity.this.setResult(0);
                    FavoriteTreeActivity.this.releaseLists();
                    FavoriteTreeActivity.this.finish();
                    return;
                }

                int i = FavoriteTreeActivity.this.selectedItems.size();
                for (int j = 0; j < i; j++) {
                    TreeNode node = (TreeNode) FavoriteTreeActivity.this.selectedItems.get(j);
                    if (!node.isDevice()) {
                        // Only channels are stored, keyed by channel id with the value channel
                        // name, a hyphen and device name; an id already present has its value
                        // replaced.
                        FavoriteTreeActivity.this.favoriteGroup.getChannels().put(node.getId(), node.getName() + "-" + node.getParentName());
                    }
                }
                FavoritesManager.getInstance().updateGroup(FavoriteTreeActivity.this.favoriteGroup);
                // -1 is Activity.RESULT_OK, telling the caller the group was saved.
                FavoriteTreeActivity.this.setResult(-1);
                FavoriteTreeActivity.this.releaseLists();
                FavoriteTreeActivity.this.finish();
            }
        });

        this.favList = ((ListView) findViewById(R.id.fav_list));
        this.adapter = new TreeAdapter(this);
        this.favList.setAdapter(this.adapter);
        this.favList.setOnItemClickListener(new ItemClickListener());
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.favorite_channel_list);
        // Falls back to group id 1 when the intent carries none.
        this.groupId = getIntent().getIntExtra("groupId", 1);
        getWindow().setBackgroundDrawable(null);
        // Mode 0 is Context.MODE_PRIVATE; the handle is closed in onDestroy.
        this.database = openOrCreateDatabase("devicechannel.db", 0, null);

        loadData();
        initViews();
    }

    protected void onDestroy() {
        if ((this.database != null) && (this.database.isOpen())) {
            this.database.close();
            this.database = null;
        }
        releaseLists();
        super.onDestroy();
    }

    class ItemClickListener
            implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        /**
         * Clicking a device toggles it open or shut and shuts any other open device, keeping one
         * device open at a time; clicking a channel row only redraws.
         */
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            TreeNode parentNode = null;
            // The first expanded device is remembered before this click changes anything, so it
            // can be collapsed afterwards.
            for (TreeNode node : FavoriteTreeActivity.this.treeItems) {
                if (node.isExpanded()) {
                    parentNode = node;
                    break;
                }
            }
            FavoriteTreeActivity.this.selectedItem = null;
            FavoriteTreeActivity.this.selectedItem = ((TreeNode) FavoriteTreeActivity.this.treeItems.get(position));
            int i;
            int j;
            ArrayList<TreeNode> collapsedItems;
            if (FavoriteTreeActivity.this.selectedItem.isDevice())
                if (FavoriteTreeActivity.this.selectedItem.isExpanded()) {
                    FavoriteTreeActivity.this.selectedItem.setExpanded(false);
                    i = FavoriteTreeActivity.this.selectedItem.getLevel();
                    collapsedItems = new ArrayList<TreeNode>();
                    // Rows after the device with a deeper level are its children; the scan stops
                    // at the first row at or above the device's level.
                    for (j = position + 1; j < FavoriteTreeActivity.this.treeItems.size(); j++) {
                        if (i < ((TreeNode) FavoriteTreeActivity.this.treeItems.get(j)).getLevel())
                            collapsedItems.add(FavoriteTreeActivity.this.treeItems.get(j));
                        else
                            break;
                    }
                    FavoriteTreeActivity.this.treeItems.removeAll(collapsedItems);
                } else {
                    FavoriteTreeActivity.this.selectedItem.setExpanded(true);
                    i = FavoriteTreeActivity.this.selectedItem.getLevel() + 1;
                    // Walking allItems backwards and inserting each child right after the device
                    // leaves the children in allItems order; index 0 holds the first device, so
                    // stopping above it loses no channel.
                    for (j = FavoriteTreeActivity.this.allItems.size() - 1; j > 0; j--)
                        if (FavoriteTreeActivity.this.selectedItem.getId() == ((TreeNode) FavoriteTreeActivity.this.allItems.get(j)).getParentId()) {
                            ((TreeNode) FavoriteTreeActivity.this.allItems.get(j)).setLevel(i);
                            ((TreeNode) FavoriteTreeActivity.this.allItems.get(j)).setExpanded(false);
                            FavoriteTreeActivity.this.treeItems.add(position + 1, FavoriteTreeActivity.this.allItems.get(j));
                        }
                }
            // Collapse the previously expanded device when another device is clicked.
            if ((parentNode != null) && (parentNode.isExpanded()) && (!parentNode.isChannel())) {
                // A channel click, or a click that just collapsed this same device, leaves the
                // remembered device alone.
                if (!FavoriteTreeActivity.this.selectedItem.isChannel()) {
                    if (parentNode != FavoriteTreeActivity.this.selectedItem) {
                        parentNode.setExpanded(false);
                        // Its index is looked up again because an expansion above may have
                        // inserted rows before it.
                        j = FavoriteTreeActivity.this.treeItems.indexOf(parentNode);
                        i = parentNode.getLevel();
                        collapsedItems = new ArrayList<TreeNode>();
                        for (int k = j + 1; k < FavoriteTreeActivity.this.treeItems.size(); k++) {
                            if (i < ((TreeNode) FavoriteTreeActivity.this.treeItems.get(k)).getLevel())
                                collapsedItems.add(FavoriteTreeActivity.this.treeItems.get(k));
                            else
                                break;
                        }
                        FavoriteTreeActivity.this.treeItems.removeAll(collapsedItems);
                    }
                }
            }
            FavoriteTreeActivity.this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws treeItems rows: an open or closed arrow for devices, a camera icon for channels, and a
     * trailing icon showing added, ticked or unticked.
     */
    private class TreeAdapter extends BaseAdapter {
        private int checkedAddIcon = R.drawable.favorite_selectadd_h;
        private int addIcon = R.drawable.favorite_selectadd;
        private int checkedAddedIcon = R.drawable.favorite_selectadded_h;
        private int downOpenIcon = R.drawable.cameralist_downopen_select;
        private int rightOpenIcon = R.drawable.cameralist_rightopen_select;
        private int cameraIcon = R.drawable.cameralist_camera1_select;
        private LayoutInflater inflater = null;

        public TreeAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return FavoriteTreeActivity.this.treeItems == null ? 0 : FavoriteTreeActivity.this.treeItems.size();
        }

        /**
         * Returns the position itself, not the node; the listeners read treeItems directly.
         */
        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder vh = null;

            // New rows are inflated once with their views cached in a ViewHolder on the tag, and
            // recycled rows reuse it.
            if (null == view) {
                view = this.inflater.inflate(R.layout.device_item, null);
                view.setClickable(false);
                vh = new ViewHolder();
                vh.icon = ((ImageView) view.findViewById(R.id.device_icon));
                vh.desc = ((TextView) view.findViewById(R.id.device_item_desc));
                vh.arrow = ((ImageView) view.findViewById(R.id.device_arrow));
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            final TreeNode node = (TreeNode) FavoriteTreeActivity.this.treeItems.get(i);

            if (!node.isChannel()) {
                if (node.isExpanded()) {
                    vh.icon.setBackgroundResource(this.downOpenIcon);
                } else {
                    vh.icon.setBackgroundResource(this.rightOpenIcon);
                }
            } else {
                vh.icon.setBackgroundResource(this.cameraIcon);
            }
            vh.desc.setText(node.getName());
            // The trailing icon's tag records its state for the click listener: 1 already in the
            // group, 2 ticked, 3 unticked; the added state wins over a tick.
            if (node.getAddedState() == 1) {
                vh.arrow.setBackgroundResource(this.checkedAddedIcon);
                vh.arrow.setTag(Integer.valueOf(1));
            } else if (FavoriteTreeActivity.this.selectedItems.contains(node)) {
                vh.arrow.setBackgroundResource(this.checkedAddIcon);
                vh.arrow.setTag(Integer.valueOf(2));
            } else {
                vh.arrow.setBackgroundResource(this.addIcon);
                vh.arrow.setTag(Integer.valueOf(3));
            }

            // A fresh listener is set on every bind so it captures the node now on this row; tag 1
            // matches no case, so channels already in the group cannot be changed here.
            vh.arrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    switch (((Integer) view.getTag()).intValue()) {
                        case 2:
                            FavoriteTreeActivity.this.updateSelection(false, node);
                            break;
                        case 3:
                            FavoriteTreeActivity.this.updateSelection(true, node);
                            break;
                    }
                }
            });

            return view;
        }

        class ViewHolder {
            ImageView arrow;
            ImageView icon;
            TextView desc;

            ViewHolder() {
            }
        }
    }
}
