// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): the chat screen, built in code: the messages (android:id/list), a field (android:id/edit) and 发送; messages go through the bound IMChattingPageOperateion.
package com.alibaba.mobileim;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hosts a ChattingFragment with the intent extras as its arguments, adding it only on a fresh
 * start so a restored one is not doubled. The fragment reads the kit and conversation from those
 * arguments and uses the operation bound to CHATTING_FRAGMENT_OPERATION_POINTCUT, or a default one
 * if nothing is bound. DEFAULT_VIEW_TYPE maps to getCustomViewTypeCount(), the slot just past the
 * custom types; that type, or a null custom view, gives a text bubble aligned right for the kit's
 * own user. Send skips blank text, passes the rest to the kit, clears the field and scrolls to the
 * end. A tap opens a subtype-0 message's first http(s) link unless onUrlClick returns true; any
 * other message goes to onMessageClick.
 */
public class ChattingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = new ChattingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    public static class ChattingFragment extends Fragment {
        private static final Pattern LINK = Pattern.compile("https?://\\S+");

        private YWIMKit kit;
        private YWIMKit.Conversation conversation;
        private IMChattingPageOperateion operation;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            kit = YWIMKit.of(getArguments());
            conversation = kit.conversation(getArguments().getString("targetId"));
            Object advice = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);
            operation = advice instanceof IMChattingPageOperateion ? (IMChattingPageOperateion) advice : new IMChattingPageOperateion(null);
            final int pad = (int) (12 * getResources().getDisplayMetrics().density);
            final int defaultType = operation.getCustomViewTypeCount();

            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(conversation.targetId);
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, pad);
            page.addView(title);
            final ListView list = new ListView(getContext());
            list.setId(android.R.id.list);
            list.setDivider(null);
            page.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            LinearLayout bar = new LinearLayout(getContext());
            final EditText field = new EditText(getContext());
            field.setId(android.R.id.edit);
            field.setHint("说点什么");
            bar.addView(field, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(getContext());
            send.setText("发送");
            bar.addView(send);
            page.addView(bar);

            final BaseAdapter adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return conversation.messages.size();
                }

                @Override
                public Object getItem(int position) {
                    return conversation.messages.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public int getViewTypeCount() {
                    return defaultType + 1;
                }

                @Override
                public int getItemViewType(int position) {
                    int type = operation.getCustomViewType(conversation.messages.get(position));
                    return type == IMChattingPageOperateion.DEFAULT_VIEW_TYPE ? defaultType : type;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    YWMessage message = conversation.messages.get(position);
                    int type = getItemViewType(position);
                    View view = type == defaultType ? null
                            : operation.getCustomView(ChattingFragment.this, message, convertView, type, new YWContactHeadLoadHelper());
                    if (view == null) {
                        // 默认的文本气泡：自己的靠右
                        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                        text.setText(message.getMessageBody().getSummary());
                        text.setGravity(message.getAuthorUserId().equals(kit.userId) ? Gravity.RIGHT : Gravity.LEFT);
                        text.setPadding(pad, pad, pad, pad);
                        view = text;
                    }
                    view.setOnClickListener(click(message));
                    return view;
                }
            };
            list.setAdapter(adapter);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = field.getText().toString();
                    // 空的不发
                    if (text.trim().length() == 0) {
                        return;
                    }
                    kit.send(conversation, text);
                    field.setText("");
                    adapter.notifyDataSetChanged();
                    list.setSelection(adapter.getCount() - 1);
                }
            });
            page.setBackgroundColor(Color.WHITE);
            return page;
        }

        /** 点消息：文本里有链接时是点链接，否则是点消息 */
        private View.OnClickListener click(final YWMessage message) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Matcher link = LINK.matcher(message.getMessageBody().getContent());
                    if (message.getSubType() == 0 && link.find()) {
                        if (!operation.onUrlClick(ChattingFragment.this, message, link.group(), conversation)) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.group())));
                        }
                    } else {
                        operation.onMessageClick(ChattingFragment.this, message);
                    }
                }
            };
        }
    }
}
