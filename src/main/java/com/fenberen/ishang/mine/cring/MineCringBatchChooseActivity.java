/*
 * Shows the user's own color rings as a checkable list and deletes the checked ones as a batch.
 * onCreate takes the rings from the shared CRingManager, registers this screen as its edit
 * listener and wraps each ring in an Item whose checked flag is the only selection state. The
 * adapter's checkbox listener recounts those flags into batchSelectedCount and keeps the title,
 * allChecked and the right button's label in step. The delete button asks for confirmation, then
 * requests one deletion per checked ring; a row leaves the list only when the manager reports that
 * deletion through onCringEditSuccess, and onDestroy unregisters the listener.
 */
package com.fenberen.ishang.mine.cring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingTag;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.DialogManager.ButtonStyle;
import com.fenberen.ishang.blurdialog.DialogManager.IClickListener;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CRingManager;
import com.fenberen.ishang.util.CRingManager.cringEditType;
import com.fenberen.ishang.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MineCringBatchChooseActivity extends BaseActivity implements
        View.OnClickListener,
        CRingManager.OnCringEditListener {

    private ListAdapter adapter;

    private ArrayList<Item> listData;
    private Button btnRight;
    private boolean allChecked;

    private CRingManager crm;
    private int batchSelectedCount;

    private ArrayList<ColorRing> crings;

    /**
     * Opens the screen with a plain intent; the rows shown are read from CRingManager in onCreate.
     */
    public static void choose(Activity act, ArrayList<ColorRing> crings) {
        Intent intent = new Intent(act, MineCringBatchChooseActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_batch);

        crm = CRingManager.getInstance();
        // Registered here and removed in onDestroy, so the shared manager calls onCringEditSuccess
        // only while this screen is alive.
        crm.addOnCringEditListener(this);

        // The manager's list is cast to ArrayList, so this line throws ClassCastException if the
        // manager returns any other List type.
        crings = (ArrayList<ColorRing>) crm.getMyCRingList();

        setTitle("请选择铃声");
        setTitleGravity(Gravity.CENTER);
        findViewById(R.id.item_batch_del_selected).setOnClickListener(this);

        ListView list = (ListView) findViewById(R.id.item_batch_list_view);
        btnRight = getBtnRight();
        btnRight.setTextColor(Color.WHITE);
        btnRight.setText("全选");

        listData = new ArrayList<Item>();
        adapter = new ListAdapter(this);

        // A blank footer 59dp tall pads the end of the list below the last ring.
        View foot = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dip2px(59));
        foot.setLayoutParams(lp);
        list.addFooterView(foot);

        list.setAdapter(adapter);

        // Runs after setAdapter; the adapter reads listData directly, so the notifyDataSetChanged
        // inside initItems is enough to draw the rows.
        initItems();
    }

    /**
     * Builds one unchecked Item per ring; clearing first keeps a repeat call from duplicating
     * rows.
     */
    private void initItems() {
        listData.clear();
        for (ColorRing cr : crings) {
            Item item = new Item();
            item.cring = cr;
            listData.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void btnLeftClick() {
        onBackPressed();
    }

    /**
     * Only the flags and allChecked change here; batchSelectedCount, the title and the button
     * label are refreshed by onCheckedChanged when getView rebinds rows whose checkbox state
     * actually changes.
     */
    @Override
    protected void btnRightClick() {
        if (allChecked) {
            for (Item i : listData) {
                i.checked = false;
            }
            allChecked = false;
        } else {
            for (Item i : listData) {
                i.checked = true;
            }
            allChecked = true;
        }
        adapter.notifyDataSetChanged();
    }

    private class ListAdapter extends BaseAdapter implements
            CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        private Context context;

        public ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Items are always stored in listData, so item is set for every real position.
            Object o = getItem(position);
            Item item = null;
            if (o instanceof Item) {
                item = (Item) o;
            }

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.mine_cring_choose_item, parent, false);
            }

            TextView sn = (TextView) convertView.findViewById(R.id.song_name);
            sn.setText(item.cring.resName);

            LinearLayout tags = (LinearLayout) convertView
                    .findViewById(R.id.ring_tags);
            // Recycled rows still hold the previous ring's tag images, so they are cleared before
            // this ring's tags are added.
            tags.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = AppUtils.dip2px(5);
            if (item.cring.tag != null) {
                for (RingTag tag : item.cring.tag) {
                    setLabels(tags, tag);
                }
            }

            TextView userName = (TextView) convertView
                    .findViewById(R.id.ring_username);
            userName.setText(item.cring.singer);

            TextView like = (TextView) convertView.findViewById(R.id.ring_like);
            like.setText(String.valueOf(item.cring.faviorCount));

            CheckBox check = (CheckBox) convertView
                    .findViewById(R.id.song_checked);
            // The tag and listener are set before setChecked, so a change event fired by rebinding
            // a recycled checkbox writes to this row's Item and not to the row the view showed
            // before.
            check.setEnabled(true);
            check.setTag(item);
            check.setOnCheckedChangeListener(this);
            check.setChecked(item.checked);

            // A tap anywhere on the row is forwarded to the checkbox by onClick below.
            convertView.setOnClickListener(this);
            return convertView;
        }

        private void setLabels(LinearLayout tags, RingTag tag) {
            try {
                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        AppUtils.dip2px(25), AppUtils.dip2px(14));
                lp.setMargins(0, 0, AppUtils.dip2px(7), 0);
                iv.setImageBitmap(getTagBmp(tag.name));
                tags.addView(iv, lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Tag images are cached in the shared ItemBase.tagBmps map by tag name and loaded once
         * from assets at tags/<name>.png; on IOException nothing is cached and null is returned,
         * so a later row tries the asset again.
         */
        private Bitmap getTagBmp(String key) {
            Bitmap bmp = ItemBase.tagBmps.get(key);
            if (bmp == null) {
                InputStream is;
                try {
                    is = context.getResources().getAssets()
                            .open("tags/" + key + ".png");
                    bmp = BitmapFactory.decodeStream(is);
                    ItemBase.tagBmps.put(key, bmp);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bmp;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // The count is rebuilt from every Item rather than adjusted by one, so it stays right
            // even when a rebind reports a flag that was already set.
            batchSelectedCount = 0;
            ((Item) buttonView.getTag()).checked = isChecked;

            for (Item i : listData) {
                if (i.checked) {
                    batchSelectedCount++;
                }
            }

            // With 3 rows and 2 already checked, checking the third makes the count 3, equal to
            // the size, so the button offers "全不选"; any uncheck always returns it to "全选".
            if (isChecked) {
                if (listData.size() == batchSelectedCount) {
                    btnRight.setText("全不选");
                    allChecked = true;
                } else {
                    allChecked = false;
                    btnRight.setText("全选");
                }
            } else {
                allChecked = false;
                btnRight.setText("全选");
            }

            // The title shows the live count, e.g. "已选择2铃声", and falls back to the prompt at zero.
            if (batchSelectedCount > 0) {
                setTitle("已选择" + batchSelectedCount + "铃声");
            } else {
                setTitle("请选择铃声");
            }
        }

        @Override
        public void onClick(View v) {
            // performClick toggles the checkbox, which in turn fires onCheckedChanged with the new
            // state.
            v.findViewById(R.id.song_checked).performClick();
        }
    }

    /**
     * Pairs a ring with its selection flag; the flag survives view recycling because rows read it
     * back in getView.
     */
    private class Item {
        private boolean checked;
        private ColorRing cring;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_batch_del_selected:
                // batchSelectedCount is only updated by onCheckedChanged, so a zero count blocks
                // the dialog and shows a toast instead.
                if (batchSelectedCount == 0) {
                    ToastUtil.showToast("请选择要删除的铃声");
                    break;
                } else {
                    IClickListener cancel = new IClickListener() {
                        @Override
                        public boolean click(Dialog dlg, View view) {
                            return true;
                        }
                    };
                    IClickListener del = new IClickListener() {
                        @Override
                        public boolean click(Dialog dlg, View view) {
                            // Each checked ring gets its own deleteCRing request; rows are removed
                            // later, one by one, as onCringEditSuccess reports each deletion.
                            for (Item it : listData) {
                                if (it.checked) {
                                    if (crm != null) {
                                        crm.deleteCRing(
                                                MineCringBatchChooseActivity.this,
                                                it.cring);
                                    }
                                }
                            }
                            // The count and title are reset at once rather than waiting for the
                            // deletion results.
                            batchSelectedCount = 0;
                            setTitle("请选择铃声");
                            return true;
                        }
                    };

                    // The confirmation text includes the current count, e.g. "确认要删除3首铃声吗？".
                    DialogManager.showCommonDialog(
                            MineCringBatchChooseActivity.this,
                            getSupportFragmentManager(), "批量删除", "确认要删除"
                                    + batchSelectedCount + "首铃声吗？", "取消",
                            ButtonStyle.White, cancel, "删除",
                            ButtonStyle.Default, del);
                }
                break;
        }
    }

    @Override
    public void onCringEditSuccess(cringEditType type, ColorRing cring,
            int playModel) {
        // Only deletions change this list; other edit types fall through the switch untouched.
        switch (type) {
            case delCring: {
                for (Item it : listData) {
                    // Rows are matched by resId, not by object identity, and the loop breaks
                    // straight after the removal because continuing an enhanced for over the
                    // modified list would throw ConcurrentModificationException.
                    if (it.cring.resId == cring.resId) {
                        listData.remove(it);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
                break;
        }
    }

    @Override
    public void onCringEditError(cringEditType type, ColorRing cring,
            String code, String msg) {

    }

    @Override
    protected void onDestroy() {
        if (crm != null) {
            crm.removeOnCringEditListener(this);
        }
        super.onDestroy();
    }
}
