// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): the conversation list page, built in code: a row per conversation (the other member's head, the last message).
package com.alibaba.mobileim;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the kit's conversations, each row showing the target id as a grey head next to the last
 * message's summary, with a placeholder shown while the list is empty. Tapping the head calls the
 * kit's head-click listener if one is set, and tapping a row starts the kit's chat intent for that
 * target. onResume refreshes the adapter so that changes made while away show up.
 */
public class ConversationFragment extends Fragment {
    private YWIMKit kit;
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kit = YWIMKit.of(getArguments());
        final int pad = (int) (12 * getResources().getDisplayMetrics().density);
        FrameLayout page = new FrameLayout(getContext());
        ListView list = new ListView(getContext());
        TextView empty = new TextView(getContext());
        empty.setText("还没有会话");
        empty.setPadding(pad, pad, pad, pad);
        page.addView(list);
        page.addView(empty);
        list.setEmptyView(empty);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return kit.conversations.size();
            }

            @Override
            public Object getItem(int position) {
                return kit.conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final YWIMKit.Conversation conversation = kit.conversations.get(position);
                LinearLayout row = new LinearLayout(getContext());
                row.setPadding(pad, pad, pad, pad);
                // 头像：没有资料与图片，显示对方的 id
                TextView head = new TextView(getContext());
                head.setText(conversation.targetId);
                head.setBackgroundColor(Color.LTGRAY);
                head.setPadding(pad, pad, pad, pad);
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (kit.headClickListener != null) {
                            kit.headClickListener.onUserHeadClick(ConversationFragment.this, conversation,
                                    conversation.targetId, kit.appKey, true);
                        }
                    }
                });
                TextView last = new TextView(getContext());
                last.setText(conversation.messages.get(conversation.messages.size() - 1).getMessageBody().getSummary());
                last.setSingleLine();
                last.setPadding(pad, pad, 0, pad);
                row.addView(head);
                row.addView(last);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(kit.getChattingActivityIntent(kit.conversations.get(position).targetId, kit.appKey));
            }
        });
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }
}
