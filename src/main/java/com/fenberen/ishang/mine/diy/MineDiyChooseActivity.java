/*
 * Lets the user tick DIY products and delete them as a batch. Rows are built from the manager's
 * cached list, each wrapped in an Item that carries its checked flag. The checkbox listener
 * recounts batchSelectedCount, keeps allChecked and the right button's select-all/none label in
 * step, and updates the title. The delete button asks for confirmation, then sends one delete
 * request per checked item and rebuilds the rows from the cache. Because the activity also listens
 * for delete results, each reported deletion removes its row by diyId.
 */
package com.fenberen.ishang.mine.diy;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * title:我制作的（列表选择）
 */
public class MineDiyChooseActivity extends BaseActivity implements View.OnClickListener, MineDiyManager.OnMyDiyDelListener {

    private ListAdapter adapter;
    private ArrayList<Item> listData;
    private MineDiyManager mdm;
    private Button btnRight;
    /**
     * True when every row is checked; decides whether the right button checks or unchecks all
     * rows.
     */
    private boolean allChecked;
    /**
     * Number of checked rows, recounted from listData on each checkbox change; zero blocks the
     * delete dialog.
     */
    private int batchSelectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_batch);
        mdm = MineDiyManager.instance();
        mdm.addOnMyDiyDelListener(this);

        setTitle("请选择铃声");
        setTitleGravity(Gravity.CENTER);

        ListView list = (ListView) findViewById(R.id.item_batch_list_view);
        Button btnLeft = getBtnLeft(true);
        btnLeft.setBackgroundResource(R.drawable.btn_default);
        btnLeft.setText("取消");
        btnLeft.setTextColor(Color.parseColor("#555555"));
        btnRight = getBtnRight();
        btnRight.setBackgroundResource(R.drawable.btn_red);
        btnRight.setTextColor(Color.WHITE);
        btnRight.setText("全选");
        listData = new ArrayList<Item>();
        adapter = new ListAdapter(this);
        View foot = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dip2px(59));
        foot.setLayoutParams(lp);

        View header = LayoutInflater.from(this).inflate(R.layout.item_batch_header, list, false);
        list.addHeaderView(header);
        list.addFooterView(foot);
        list.setAdapter(adapter);

        // The cache must be non-null here; MineDiyActivity opens this screen only when it holds at
        // least one product.
        initItems(mdm.getMyDiys());
        findViewById(R.id.item_batch_del_selected).setOnClickListener(this);
    }

    private void initItems(List<DiyProduct> list) {
        this.listData.clear();
        for (DiyProduct diy: list) {
            Item item = new Item();
            item.diy = diy;
            listData.add(item);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void btnLeftClick() {
        onBackPressed();
    }

    @Override
    protected void btnRightClick() {
        // When unchecking, only the Item flags are changed here. The rebind in notifyDataSetChanged
        // calls setChecked, and onCheckedChanged then recounts batchSelectedCount and the title.
        // When checking all, the count, title and button are set here, since rows already checked
        // on screen fire no listener.
        if (allChecked) {
            for (Item i: listData) {
                i.checked = false;
            }
            allChecked = false;
        } else {
            for (Item i: listData) {
                i.checked = true;
            }
            allChecked = true;
            batchSelectedCount = listData.size();
            btnRight.setText("全不选");
            // With no rows the count is zero and the title is left as it was.
            if (batchSelectedCount > 0) {
                setTitle("已选择" + batchSelectedCount + "铃声");
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_batch_del_selected) {
            // The count comes from the checkbox callback or select-all, so it matches what is
            // ticked on screen.
            if (batchSelectedCount == 0) {
                ToastUtil.showToast("请选择要删除的铃声");
            } else {
                DialogManager.IClickListener del = new DialogManager.IClickListener() {
                    @Override
                    public boolean click(Dialog dlg, View view) {
                        // 删除服务器上的数据。
                        for (Item it: listData) {
                            if (it.checked) {
                                // One request per checked item, each reported to the delete
                                // listeners on its own.
                                mdm.delMyDiys(it.diy);
                            }
                        }
                        // Rebuilding creates fresh Items, which start unchecked, so the count and
                        // title are reset here to match.
                        initItems(mdm.getMyDiys());
                        batchSelectedCount = 0;
                        setTitle("请选择铃声");
                        return true;
                    }
                };

                DialogManager.showCommonDialog(this, getSupportFragmentManager(),
                        "批量删除", "确认要删除" + batchSelectedCount + "首DIY铃声吗？",
                        "取消", DialogManager.ButtonStyle.White, null,
                        "删除", DialogManager.ButtonStyle.Default, del);


            }

        }
    }

    @Override
    public void onMyDiyDelSuccess(DiyProduct diy) {
        for (Item it: listData) {
            // Stops right after the removal so the for-each iterator is never advanced over the
            // changed list.
            if (it.diy.diyId.equals(diy.diyId)) {
                listData.remove(it);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMyDiyDelError(String code, String msg) {

    }

    @Override
    protected void onDestroy() {
        if (mdm != null) {
            mdm.removeOnMyDiyDelListener(this);
        }
        super.onDestroy();
    }

    /**
     * Pairs a product with its selection flag; a new Item starts unchecked.
     */
    private class Item {
        private boolean checked;
        private DiyProduct diy;
    }

    private class ListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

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
            Object o = getItem(position);
            Item item = null;
            // listData holds only Items, so the cast always applies; convertView is reused when
            // the list recycles a row.
            if (o instanceof Item) {
                item = (Item) o;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mine_diy_choose_item, parent, false);
            }

            // 歌曲名。
            TextView sn = (TextView) convertView.findViewById(R.id.song_name);
            sn.setText(item.diy.diyName);

            // 日期。
            TextView dn = (TextView) convertView.findViewById(R.id.diy_date);
            dn.setText(item.diy.date);

            // 选中状态。
            CheckBox check = (CheckBox) convertView.findViewById(R.id.song_checked);
            // Tag and listener are set before setChecked, so on a recycled view a state change
            // fires onCheckedChanged with this row's Item; that Item gets the same value, and the
            // rows are recounted.
            check.setTag(item);
            check.setOnCheckedChangeListener(this);
            check.setChecked(item.checked);

            convertView.setOnClickListener(this);


            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writes the flag to the tagged Item and then recounts all rows. For example, with
            // three rows of which two are ticked, ticking the third gives 3 == size, so the button
            // switches to unselect all and allChecked becomes true.
            batchSelectedCount = 0;
            ((Item) buttonView.getTag()).checked = isChecked;
            for (Item i: listData) {
                if (i.checked) {
                    batchSelectedCount++;
                }
            }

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
            // The title shows the count while anything is ticked and falls back to the prompt at
            // zero.
            if (batchSelectedCount > 0) {
                setTitle("已选择" + batchSelectedCount + "铃声");
            } else {
                setTitle("请选择铃声");
            }
        }

        @Override
        public void onClick(View v) {
            // A tap anywhere on the row toggles its checkbox through performClick, which runs the
            // same change listener.
            v.findViewById(R.id.song_checked).performClick();
        }
    }
}
