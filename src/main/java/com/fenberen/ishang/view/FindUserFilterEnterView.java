/*
 * Inflates a bar with two buttons, one that opens FindUserFilterActivity and one that invites
 * friends. The invite button is gated by EventHelper.isRubbish under the key "add_invite_friends".
 * When that returns false, the click records a Countly event and opens the app share flow.
 */
package com.fenberen.ishang.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenberen.ishang.R;
import com.fenberen.ishang.home.FindUserFilterActivity;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;

public class FindUserFilterEnterView extends FrameLayout {
    public FindUserFilterEnterView(@NonNull Context context) {
        super(context);
        init();
    }

    public FindUserFilterEnterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FindUserFilterEnterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private View btnFilter;
    private View btnInviteFriends;
    private View mView;

    private void init(){
        // Inflating with this as the root attaches the layout to this view, and inflate then
        // returns this view, so both lookups below search the same tree.
        mView = inflate(getContext(), R.layout.find_user_enter_view_layout, this);
        btnFilter = mView.findViewById(R.id.user_filter_enter);
        btnInviteFriends = findViewById(R.id.invite_friends);

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), FindUserFilterActivity.class));
            }
        });

        btnInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EventHelper.isRubbish(getContext(), "add_invite_friends")) {
                    // 点击邀请好友
                    CountlyHelper.recordEvent(getContext(), "tab_find_user_invite", "点击邀请好友");
                    // The host Context must be a FragmentActivity, or these casts throw
                    // ClassCastException.
                    ShareManager.shareApp((FragmentActivity) getContext(), ((FragmentActivity) getContext()).getSupportFragmentManager());
                }
            }
        });
    }

}
