/*
 * Lets the user assign the ring tone passed in the intent to one of the phone's contacts, from a
 * list grouped by each contact's firstPy value with the contacts that already have a ring listed
 * first. The contacts are loaded once; setListData turns them into a flat adapter list of headers
 * and rows, and records where each header sits so the side letter bar can jump to it. Ring
 * queries, setting, resetting and download callbacks all come back as messages to uiHandler, which
 * patches the shared contactors list on the main thread and rebuilds the rows.
 */
package com.fenberen.ishang.mine.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager.LocalProgressDialog;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ContactUtil;
import com.fenberen.ishang.util.ContactUtil.Contactor;
import com.fenberen.ishang.util.ContactUtil.OnRingToneQueryCompleteListener;
import com.fenberen.ishang.util.RingToneSetManager;
import com.fenberen.ishang.util.RingToneSetManager.RingToneType;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.SidePinYinBar;
import com.fenberen.ishang.widget.SidePinYinBar.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FriendChooseToSetRingToneActivity extends BaseActivity
                implements   
                    OnTouchingLetterChangedListener,
                    View.OnClickListener,
                    RingToneSetManager.OnContactorRingToneChangedListener,
                    RingToneSetManager.OnRingToneDownloadingAndSetListener
                    {

    /**
     * Intent extra key shared by friends(), which writes the Ring, and onCreate, which reads it.
     */
    private static final String RING = "ringEx";

    private ListViewAdapter   adapter;

    /**
     * Contacts grouped by their firstPy string, with every non-letter start folded into "#";
     * rebuilt by each setListData call.
     */
    private TreeMap<String, List<Contactor>> map;

    /**
     * Maps each section key, plus "★" for the top block, to the adapter position of its header
     * row; navigate reads it.
     */
    private Map<String, Integer> pos;

    private ListView listView;

    private LayoutInflater inflater;

    private LocalProgressDialog pd;

    private Ring ring;
    
    /**
     * The single contact list that every resetListData message patches in place before the rows
     * are rebuilt.
     */
    private List<Contactor>  contactors;

    private Handler uiHandler;
    
    /**
     * Message codes for uiHandler; the values only need to differ from each other.
     */
    private final int updateProgress = 1,
                      onDownloadFinish = 2,
                      onDownloadError = 3,
                      resetListData = 4;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ring = (Ring) getIntent().getSerializableExtra(RING);
        // Without a ring there is nothing to set, so the screen closes before init runs and no
        // handler, dialog or listener is created.
        if (ring == null) {
            DialogManager.showAlertDialog(this, "提示", "铃声资源为空了，请重新选择铃声");
            finish();
            return;
        }
        this.setTitle(ring.resName + " 设置为朋友来电");
        init();
    }
    
    @Override
    protected void btnRightClick() {
        finish();
    }

    /**
     * Starts this screen with the ring that will be offered to each contact.
     */
    public static void friends(Activity ctx, Ring ring) {
        Intent intent = new Intent(ctx, FriendChooseToSetRingToneActivity.class);
        intent.putExtra(RING, ring);
        ctx.startActivity(intent);
    }

    private void init() {
        Button btn = getBtnRight();
        btn.setWidth(AppUtils.dip2px(60));
        btn.setText("完成设置");
        
        // The dialog cannot be cancelled, so once shown it stays until onFinish or onError posts a
        // message that closes it.
        pd = new LocalProgressDialog(this);
        pd.setTitle(ring.resName);
        pd.setProgressText("铃声获取中，请稍等...");
        pd.setCancel(false);
        pd.setCanceledOnTouchOutside(false);
        
        // Bound to the main looper so callbacks from any thread can be forwarded here and touch
        // views and toasts safely.
        uiHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case onDownloadFinish:
                        if(pd!=null){
                            LocalDialogManager.closeDialog(pd);
                        }
                        ToastUtil.showToast("铃声设置成功！");
                        break;
                    case onDownloadError:
                        ToastUtil.showToast("铃声下载失败!");
                        if(pd!=null){
                            LocalDialogManager.closeDialog(pd);
                        }
                        break;
                    
                    case resetListData:
                        // Copies the new ring onto the first entry with the same contactId; with
                        // no match the list is still rebuilt, just unchanged.
                        Contactor c = (Contactor)msg.obj;
                        for(Contactor co:contactors){
                            if(co.contactId==c.contactId){
                                co.ring = c.ring;
                                co.ringName = c.ringName;
                                break;
                            }
                        }
                        setListData(contactors);
                        break;
                }
            };
        };
        
        // Registered before the contacts are loaded so no change is missed; onDestroy removes it.
        RingToneSetManager.addOnContactorRingToneChanged(this);
        contactors = ContactUtil.getPhoneContacts(this,false);
        init(contactors);
    }

    private void init(List<Contactor>  contactors) {
        // The views must exist before setListData, because setListData fills the adapter that is
        // bound here.
        setContentView(R.layout.mine_friend_ring);
        TextView tv = (TextView) findViewById(R.id.pinyin);
        listView = (ListView) findViewById(R.id.list_view);
        SidePinYinBar pinyinBar = (SidePinYinBar) findViewById(R.id.pinyin_bar);
        pinyinBar.setTextView(tv);
        pinyinBar.setOnTouchingLetterChangedListener(this);
        
        adapter = new ListViewAdapter(this);
        inflater = LayoutInflater.from(this);
        listView.setAdapter(adapter);
        
        setListData(contactors);
        getFriendRingTone();
    }
    
    private void getFriendRingTone(){
        ToastUtil.showToast("正在获取朋友的来电铃声");
        // Each finished query is posted as a resetListData message, so the list shows a contact's
        // ring once it is known.
        OnRingToneQueryCompleteListener qc = new OnRingToneQueryCompleteListener(){
            @Override
            public void onQueryComplete(Contactor c) {
                if(uiHandler!=null){
                    uiHandler.obtainMessage(resetListData, c).sendToTarget();
                }
            }
        };
        // Runs on a handler of the calling thread 100 ms later, which lets the first list draw
        // before the queries start.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                for (Contactor c : contactors) {
                    ContactUtil.aysncQueryRingTone(
                            FriendChooseToSetRingToneActivity.this, c,qc);
                }
                // This rebuild shows the list as it stands when the queries are issued; results
                // that arrive later are applied through the listener.
                setListData(contactors);
            }
        }, 100);
    }
    
    /**
     * Rebuilds the adapter as: a type 1 header at position 0, a type 2 copy of each contact whose
     * ringName is set, then for each key in TreeMap order a type 3 header followed by that key's
     * type 4 contacts. Example: two contacts with rings, and keys "#" with one contact and "L"
     * with two, give the header at 0, copies at 1 and 2, the "#" header at 3 with its contact at
     * 4, and the "L" header at 5 with contacts at 6 and 7, so pos holds ★→0, #→3, L→5.
     */
    private void setListData(List<Contactor>  contactors){
        pos = new TreeMap<String, Integer>();
        map = new TreeMap<String, List<Contactor>>();
        List<Contactor> starItems = new ArrayList<Contactor>();
        if (contactors != null) {
            for (Contactor c : contactors) {
                String py = c.firstPy;
                // Each contact needs a non-empty firstPy, because its first character is read
                // here.
                if (!Character.isLetter(py.charAt(0))) {
                    py = "#";
                }

                List<Contactor> con = map.get(py);
                if (con == null) {
                    con = new ArrayList<Contactor>();
                    map.put(py, con);
                }
                con.add(c);

                if (c.ringName != null) {
                    // A clone is stored so that setting type 2 on it does not change the type 4
                    // that the same contact gets in its section.
                    starItems.add(c.clone());
                }
            }
        }
        
        adapter.clear();
        Set<String> keys = map.keySet();
        // A blank Contactor serves as a placeholder row; only its type, and for section headers
        // firstPy, are read by getView.
        Contactor contactor = new Contactor();

        contactor.type = 1;
        adapter.add(contactor);

        int posi = adapter.getPosition(contactor);
        pos.put("★", posi);
        
        for (Contactor c : starItems) {
            c.type = 2;
            adapter.add(c);
        }
        
        for (String key : keys) {
            List<Contactor> con = map.get(key);

            contactor = new Contactor();
            contactor.type = 3;
            contactor.firstPy = key;
            adapter.add(contactor);
            posi = adapter.getPosition(contactor);
            pos.put(key, posi);

            for (Contactor c : con) {
                c.type = 4;
                adapter.add(c);
            }
        }
    }
    
    @Override
    public void onTouchingLetterChanged(String s) {
        if (listView != null) {
            navigate(s);
        }
    }

    /**
     * Does nothing before the first setListData or for a letter that has no section.
     */
    private void navigate(String selectChar) {
        if (pos==null) {
            return;
        }
        if (pos.size()<=0) {
            return;
        }
        Set<String> keys = pos.keySet();

        for(String key : keys){
            if(key.equals(selectChar))
                listView.setSelectionFromTop(pos.get(key), -2);
        }
    }
    
    
    @Override
    public void onDestroy() {
        RingToneSetManager.removeOnContactorRingToneChanged(this);
        super.onDestroy();
    }
    
    @Override
    public void onContactorRingToneChanged(Contactor c) {
        if(uiHandler!=null){
            uiHandler.obtainMessage(resetListData, c).sendToTarget();
        }
    }
    
    @Override
    public void onClick(View v) {
        // The "设置" button on a section row sets the ring and shows the progress dialog; the "取消"
        // button on a top-block row resets the contact's ring without a dialog.
        if (v.getId() == R.id.mine_friend_ring_all_item_right_btn) {
            Contactor c = (Contactor) v.getTag();
            pd.showDialog();
            // This activity is passed as the download listener, so onFinish or onError is what
            // closes the dialog opened above.
            RingToneSetManager.instance(this).setContactorRingTone(c, ring, this);
        }else if (v.getId() == R.id.mine_friend_star_item_right_btn) {
            Contactor c = (Contactor) v.getTag();
            RingToneSetManager.instance(this).resetContactorRingTone(c);
        }
    }
    

    @Override
    public void onProgress(RingToneType type, long total, long current) {
        if(uiHandler!=null){
            uiHandler.obtainMessage(updateProgress, (int)total, (int)current).sendToTarget();
        }
    }

    @Override
    public void onFinish(RingToneType type, Ring ring, String url, String savePath) {
        // Forwarded through uiHandler so that closing the dialog and showing the toast happen on
        // the main thread whichever thread calls this.
        if(uiHandler!=null){
            uiHandler.obtainMessage(onDownloadFinish).sendToTarget();
        }
    }

    @Override
    public void onError(RingToneType type, String msg, String url,
            String savePath) {
        if(uiHandler!=null){
            uiHandler.obtainMessage(onDownloadError).sendToTarget();
        }
    }

    private class ListViewAdapter extends ArrayAdapter<Contactor> {
        public ListViewAdapter(Context context) {
            // The layout id 0 is never inflated by the adapter, since getView inflates a layout
            // chosen by each row's type.
            super(context, 0);

        }

        /**
         * Inflates a new view on every call instead of reusing cv, so a row's layout always
         * matches its type.
         */
        public View getView(int position, View cv, ViewGroup parent) {
            Contactor con = getItem(position);
            if (con.type == 1) {
                cv = inflater.inflate(R.layout.mine_friend_star_items, parent,
                        false);

                TextView title = (TextView) cv
                        .findViewById(R.id.mine_friend_star_items_title);
                title.setText("已设置的联系人");
            } else if (con.type == 2) {
                cv = inflater.inflate(R.layout.mine_friend_star_item, parent,
                        false);

                TextView name = (TextView) cv
                        .findViewById(R.id.star_item_friend_name);

                name.setText(con.contactorName);

                TextView num = (TextView) cv.findViewById(R.id.star_item_num);
                num.setText(con.phoneNumber);

                TextView songname = (TextView) cv
                        .findViewById(R.id.star_item_song_name);

                songname.setText(con.ringName);

                TextView btn = (TextView) cv.findViewById(R.id.mine_friend_star_item_right_btn);
                // The tag is the clone made in setListData, and it is what onClick passes to
                // resetContactorRingTone.
                btn.setTag(con);     
                songname.setCompoundDrawables(null, null, null, null);
   
                btn.setText("取消");
                btn.setEnabled(true);
                btn.setTextColor(Color.parseColor("#555555"));
                btn.setBackgroundResource(R.drawable.btn_default);
                btn.setOnClickListener(FriendChooseToSetRingToneActivity.this);
            } else if (con.type == 3) {
                cv = inflater.inflate(R.layout.mine_friend_ring_all_title,
                        parent, false);

                TextView tv = (TextView) cv
                        .findViewById(R.id.mine_friend_all_item_title);

                tv.setText(con.firstPy);
            } else if (con.type == 4) {
                cv = inflater.inflate(R.layout.mine_friend_ring_all_item, 
                                parent, false);

                TextView tv = (TextView) cv.findViewById(R.id.cring_setted_name);

                tv.setText(con.contactorName);

                TextView num = (TextView) cv.findViewById(R.id.cring_setted_num);
                num.setText(con.phoneNumber);

                TextView btn = (TextView) cv
                        .findViewById(R.id.mine_friend_ring_all_item_right_btn);
                // The tag is the contact from contactors itself; onClick reads it when setting the
                // ring.
                btn.setTag(con);
                // A contact that already has a ring gets a disabled button with no click listener,
                // so only contacts without a ring can be set here.
                if (con.ringName != null) {
                    btn.setText("已设置");
                    btn.setTextColor(Color.parseColor("#555555"));
                    btn.setEnabled(false);
                    btn.setBackgroundResource(R.drawable.btn_default_pressed);
                } else {
                    btn.setText("设置");
                    btn.setEnabled(true);
                    btn.setOnClickListener(FriendChooseToSetRingToneActivity.this);
                }
            }
            return cv;
        }
    }

}
