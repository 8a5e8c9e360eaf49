/*
 * Shows one comment on a danmu as a list row and handles the taps on it. setData copies a
 * DanmuCommentItemData into the row's views, including the city and time line, the gender icon,
 * head image, level icon and an optional quoted reply. The bound item is kept in the data field,
 * which the click handler and the upvote callback both read. A tap on the head image opens the
 * commenter's user page, and a tap on the ding view sends an upvote request. A tap anywhere else
 * on the row posts a ReplyDanmuCommentClickEvent on the default EventBus.
 */
package com.fenberen.ishang.danmu;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUpResComment;
import com.telmerex.net.imusic.element.Refer;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.event.ReplyDanmuCommentClickEvent;
import com.fenberen.ishang.ugc.UgcShowActivity;
import com.fenberen.ishang.ugc.utils.GenderUtil;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.TextViewClickable;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.LevelHeadView;

import de.greenrobot.event.EventBus;

public class DanmuCommentItem extends ItemBase implements View.OnClickListener {
    /**
     * The item currently bound to the row; it is set only by setData, and the upvote callback
     * compares its captured item against it to tell whether the row has since been rebound.
     */
    private DanmuCommentItemData data;
    private TextView name;
    private TextView content;
    private TextView time;
    private TextView ding;
    private TextView refer;
    private LevelHeadView headImg;
    private ImageView levelIconImgView;
    private ImageView genderImageView;

    /**
     * The layout is inflated into this view itself, so every findViewById below looks in its
     * children.
     */
    public DanmuCommentItem(Context context) {
        super(context, null);
        inflate(context, R.layout.danmu_comment_item, this);
        name = (TextView) findViewById(R.id.comment_item_name);
        time = (TextView) findViewById(R.id.comment_item_time);
        ding = (TextView) findViewById(R.id.comment_item_ding);
        content = (TextView) findViewById(R.id.comment_item_content);
        headImg = (LevelHeadView) findViewById(R.id.comment_item_headimg);
        genderImageView = (ImageView) this.findViewById(R.id.comment_item_sex);
        levelIconImgView = (ImageView) findViewById(R.id.comment_item_level);
        refer = (TextView) findViewById(R.id.comment_item_refer);
        ding.setOnClickListener(this);
        headImg.setOnClickListener(this);
        // The row registers itself as listener for three views, and onClick tells them apart by
        // view id.
        setOnClickListener(this);
    }

    @Override
    public byte getType() {
        // A constant type code, the same for every row of this kind.
        return 34;
    }

    @Override
    public void setData(Object obj) {
        // A null argument leaves every view showing its previous content.
        if (obj != null) {
            // Any exception, such as a ClassCastException for the wrong data type or a null
            // comment, is printed and swallowed, so the row can be left partly bound.
            try {
                data = (DanmuCommentItemData) obj;
                name.setText(data.comment.user);
                content.setText(data.comment.content);
                // A city that is empty or the literal text "null" is treated as missing, and only
                // the date is shown.
                if (!TextUtils.isEmpty(data.comment.city) && !"null".equals(data.comment.city)) {
                    time.setText(data.comment.city + " . " + data.comment.createdDate);
                } else {
                    time.setText(data.comment.createdDate);
                }
                String gender = GenderUtil.getGender(data.comment.gender);
                // Only "女" and "男" pick an icon; any other non-null value shows the icon view
                // without changing its image.
                if (gender != null) {
                    if ("女".equals(gender)) {
                        genderImageView.setImageResource(R.drawable.icon_female);
                    } else if ("男".equals(gender)) {
                        genderImageView.setImageResource(R.drawable.icon_male);
                    }
                    genderImageView.setVisibility(View.VISIBLE);
                } else {
                    genderImageView.setVisibility(View.GONE);
                }
                setHeadImg();
                setLevel();
                setRefer();

                // String concatenation turns the numeric count into text; the selected state shows
                // whether this user has already upvoted.
                ding.setText("" + data.comment.commentUpCount);
                ding.setSelected(data.hasZan);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void setRefer() {
        final Refer mRefer;
        // Only the first entry of the refer list is shown, and an empty or null list hides the
        // view.
        if (data.comment.refer != null && data.comment.refer.size() > 0) {
            refer.setVisibility(View.VISIBLE);
            mRefer = data.comment.refer.get(0);
            // The quoted name becomes clickable only when a member id exists and the host screen
            // is a UgcShowActivity.
            if (!TextUtils.isEmpty(mRefer.memberId) && getContext() instanceof UgcShowActivity) {
                // The span covers just "@" plus the user name: for user "Li" it runs from 0 to 3,
                // leaving the tab and the content plain.
                SpannableString ss = new SpannableString("@" + mRefer.user + "\t" + mRefer.content);
                ss.setSpan(new TextViewClickable(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityFuncManager.runToUserPage(getContext(), mRefer.memberId, "弹幕评论回复");
                    }
                }), 0, ("@" + mRefer.user).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sub_main_color)), 0, ("@" +
                                mRefer.user).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                refer.setText(ss);
                // Without LinkMovementMethod the TextView would not route taps to the clickable
                // span.
                refer.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                refer.setText("@" + mRefer.user + "\t" + "\t" + mRefer.content);
            }
        } else {
            refer.setVisibility(View.GONE);
        }
    }

    private void setHeadImg() {
        headImg.setHeadImage(data.comment.headImage);
        headImg.setIsAuthor(data.comment.isAuthor);
    }

    private void setLevel() {
        levelIconImgView.setImageResource(LevelHeadView.getLevelIconResId(data.comment.userLevel));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_item_headimg:
                ActivityFuncManager.runToUserPage(getContext(), data.comment.newMemberId, "弹幕评论");
                break;
            case R.id.comment_item_ding:
                doUpComment();
                break;
            default:
                // Any other tap, including one on the row background, asks for a reply to this
                // comment by id and user name.
                EventBus.getDefault().post(new ReplyDanmuCommentClickEvent(data.comment
                        .id, data.comment.user));
                break;
        }
    }

    private void doUpComment() {
        // The item is captured now because the row may be rebound before the response arrives.
        final DanmuCommentItemData itemData = data;
        CmdUpResComment cmd = new CmdUpResComment();
        cmd.request.commentId = itemData.comment.id;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object iResponseData) {
                CmdUpResComment cmdUp = (CmdUpResComment) iResponseData;
                // The captured item is marked upvoted even if the row now shows another one, so
                // the state is right when it is bound again.
                itemData.hasZan = true;
                // The views are updated only while the row still shows the captured item, using
                // the count the server returned.
                if (itemData == data) {
                    ding.setText(cmdUp.response.commentUpCount + "");
                    ding.setSelected(true);
                }
            }

            @Override
            protected void networkError(Object iRequest, String resultCode, String errorInfo) {
                super.networkError(iRequest, resultCode, errorInfo);
                ToastUtil.showToast(errorInfo);
                // On failure the error text is shown and the upvote flag is cleared again.
                itemData.hasZan = false;
            }
        });

    }
}
