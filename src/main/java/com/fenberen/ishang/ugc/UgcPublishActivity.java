/*
 * Shows the final publish screen for a user-made post. It cycles a preview of the photos held by
 * UgcUploadManager and collects a description, an optional topic and at most one share target,
 * which it hands to UgcUploadManager on publish. A topic comes either from the launching Intent or
 * from SearchTopicActivity, and it is kept in the text as a coloured tag of the form #name#.
 * lastTopicString remembers that tag so it can be swapped or stripped, and typing a lone # also
 * opens the topic picker. onCreate must bind views and create mHandler before initData posts the
 * preview loop, and onDestroy stops that loop.
 */
package com.fenberen.ishang.ugc;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.ToastUtil;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class UgcPublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 话题
     */
    private Topic selectedTopic;
    /**
     * The tag that updateTopic last wrote into the text, e.g. "#Travel#". It is empty until a
     * topic is set, and both publishing and updateTopic remove text matching it.
     */
    private String lastTopicString = "";
    /**
     * 输入
     */
    private EditText editText;
    /**
     * The single chosen share target, or null for none. onClick sets it and the upload receives
     * it.
     */
    private ShareModel.ShareTo shareTo;

    private ImageView btnShareWeibo, btnShareQQ, btnShareWx, btnShareWxQuan, btnShareQzone;
    private View addTopicBtn;

    /**
     * Request code for the topic picker, matched in onActivityResult.
     */
    private static int REQUEST_CODE_CHOOSE_TOPIC = 1005;
    /**
     * The text as it was just before the latest edit, recorded by the TextWatcher so
     * afterTextChanged can tell what was typed.
     */
    private String beforeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享");
        getBtnRight().setText("发布");
        getBtnRight().setTextColor(getResources().getColor(R.color.main_color));
        setContentView(R.layout.activity_ugc_publish);
        // Order matters here. Views are bound before listeners are attached, initEvent creates the
        // mHandler that initData posts to, and parseIntent sets selectedTopic before updateTopic
        // writes its tag into the input.
        initViews();
        initEvent();
        parseIntent();
        initData();
        updateTopic();
    }

    /**
     * 展示的图片数据
     */
    private List<String> mPhotoList;
    private GPUImageView gpuImageView;
    private Handler mHandler;
    /**
     * Position in mPhotoList of the next photo to preview; updatePreImgRunnable wraps it back to
     * 0.
     */
    private int preIndex;

    private void initData() {
        mPhotoList = UgcUploadManager.getInstance().getPhotoList();
        // With no photos there is nothing to publish, so the screen closes. Otherwise the preview
        // loop starts from the first photo after 100 ms.
        if (mPhotoList.size() > 0) {
            preIndex = 0;
            mHandler.removeCallbacks(updatePreImgRunnable);
            mHandler.postDelayed(updatePreImgRunnable, 100);
        } else {
            finish();
        }
    }

    private void parseIntent() {
        // Only a Serializable Topic extra named "topic" preselects a topic; without one,
        // selectedTopic stays null.
        if (getIntent().getSerializableExtra("topic") != null) {
            selectedTopic = (Topic) getIntent().getSerializableExtra("topic");
        }
    }

    @Override
    protected void btnRightClick() {
        super.btnRightClick();
        String desc = editText.getText().toString();

        if (AppUtils.isEmpty(desc)) {
            ToastUtil.showLongToast("还是说点什么吧！");
        } else {
            // The topic tag is not part of the description, so every occurrence of it is removed.
            // For example, text that is only "#Travel#" becomes "", which triggers the second
            // prompt below.
            if (selectedTopic != null && desc.contains(lastTopicString)) {
                desc = desc.replace(lastTopicString, "");
            }

            if (AppUtils.isEmpty(desc)) {
                ToastUtil.showToast("还是添加点描述吧~");
            } else {
                final String mUgcDesc = desc;
                CountlyHelper.recordEvent(this, "activity_publish_completed", "点击发布");
                // MainActivity opens first with the jump_mine_ugc action. The upload and finish
                // run 200 ms later on the main thread, using the final description, topic and
                // share target.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setAction("jump_mine_ugc");
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UgcUploadManager.getInstance().upLoad(mUgcDesc, selectedTopic, shareTo);
                        finish();
                    }
                }, 200);
            }
        }
    }

    private void initViews() {
        gpuImageView = (GPUImageView) findViewById(R.id.pre_img);
        editText = (EditText) findViewById(R.id.et_input);
        btnShareWeibo = (ImageView) findViewById(R.id.share_item_weibo);
        btnShareQQ = (ImageView) findViewById(R.id.share_item_qq);
        btnShareWx = (ImageView) findViewById(R.id.share_item_weixin);
        btnShareWxQuan = (ImageView) findViewById(R.id.share_item_weixin_friends);
        btnShareQzone = (ImageView) findViewById(R.id.share_item_qzone);
        addTopicBtn = findViewById(R.id.btn_add_topic);
    }

    private void initEvent() {
        btnShareWeibo.setOnClickListener(this);
        btnShareQQ.setOnClickListener(this);
        btnShareWx.setOnClickListener(this);
        btnShareWxQuan.setOnClickListener(this);
        btnShareQzone.setOnClickListener(this);
        addTopicBtn.setOnClickListener(this);
        initPublishEditText();
        mHandler = new Handler();
    }

    private void initPublishEditText() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires only when the edit added a single # (ignoring spaces) to text that
                // had none: before "hi", after "hi#" leaves "#". The # is then undone and the
                // picker opens. Resetting the text re-enters this watcher with beforeText "hi#"
                // and text "hi", which leaves "hi", so it does not fire again. Once a tag like
                // "#A#" is present, beforeText contains #, and a typed # stays as plain text.
                if (s.toString().replace(beforeText, "").trim().equals("#") && !beforeText.contains("#")) {
                    editText.setText("" + beforeText);
                    editText.setSelection(editText.getText().length());
                    addTopic();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_topic:
                addTopic();
                break;
            case R.id.share_item_weibo:
                // Each share button toggles. Tapping the selected one clears shareTo; tapping
                // another selects it and deselects the other four. This keeps at most one button
                // selected, with shareTo matching it.
                if (btnShareWeibo.isSelected()) {
                    shareTo = null;
                    btnShareWeibo.setSelected(false);
                } else {
                    shareTo = ShareModel.ShareTo.Weibo;
                    // 微信跟QQ是互斥的
                    btnShareQQ.setSelected(false);
                    btnShareWeibo.setSelected(true);
                    btnShareWx.setSelected(false);
                    btnShareWxQuan.setSelected(false);
                    btnShareQzone.setSelected(false);
                }
                break;
            case R.id.share_item_qq:
                if (btnShareQQ.isSelected()) {
                    shareTo = null;
                    btnShareQQ.setSelected(false);
                } else {
                    shareTo = ShareModel.ShareTo.QQ;
                    btnShareQQ.setSelected(true);
                    btnShareWeibo.setSelected(false);
                    btnShareWx.setSelected(false);
                    btnShareWxQuan.setSelected(false);
                    btnShareQzone.setSelected(false);
                }
                break;
            case R.id.share_item_weixin:
                if (btnShareWx.isSelected()) {
                    shareTo = null;
                    btnShareWx.setSelected(false);
                } else {
                    shareTo = ShareModel.ShareTo.Weixin;
                    btnShareQQ.setSelected(false);
                    btnShareWeibo.setSelected(false);
                    btnShareWx.setSelected(true);
                    btnShareWxQuan.setSelected(false);
                    btnShareQzone.setSelected(false);
                }
                break;
            case R.id.share_item_weixin_friends:
                if (btnShareWxQuan.isSelected()) {
                    shareTo = null;
                    btnShareWxQuan.setSelected(false);
                } else {
                    shareTo = ShareModel.ShareTo.WeixinFriend;
                    btnShareQQ.setSelected(false);
                    btnShareWeibo.setSelected(false);
                    btnShareWx.setSelected(false);
                    btnShareWxQuan.setSelected(true);
                    btnShareQzone.setSelected(false);
                }
                break;
            case R.id.share_item_qzone:
                if (btnShareQzone.isSelected()) {
                    shareTo = null;
                    btnShareQzone.setSelected(false);
                } else {
                    shareTo = ShareModel.ShareTo.Qzone;
                    btnShareQQ.setSelected(false);
                    btnShareWeibo.setSelected(false);
                    btnShareWx.setSelected(false);
                    btnShareWxQuan.setSelected(false);
                    btnShareQzone.setSelected(true);
                }
                break;

            default:
                break;
        }
    }

    // 添加话题
    private void addTopic() {
        Intent intent = new Intent(this, SearchTopicActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_TOPIC);
    }

    /**
     * Asks before leaving. Only the confirm button has a listener, and it closes the screen and
     * clears UgcUploadManager; the cancel button just dismisses.
     */
    void doBackTip() {
        DialogManager.IClickListener listener = new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dlg, View tag) {
                finish();
                UgcUploadManager.getInstance().clear();
                return true;
            }
        };
        DialogManager.showCommonDialog(this, getSupportFragmentManager(), "提示", "作品还未完成，确定要取消吗？", "取消", DialogManager.ButtonStyle.White, null, "确定", DialogManager.ButtonStyle.Default, listener, true);
    }

    @Override
    public void onBackPressed() {
        // The press is ignored when EventHelper.isRubbish returns true for the "ugc_create_back"
        // key with 500.
        if (EventHelper.isRubbish(this, "ugc_create_back", 500))
            return;
        doBackTip();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Any result carrying an Intent replaces the topic with
        // its name and id (id 0 when absent), while a null Intent leaves the current topic.
        if (requestCode == REQUEST_CODE_CHOOSE_TOPIC) {
            if (data != null) {
                String topicName = data.getStringExtra("topicName");
                long topicId = data.getLongExtra("topicId", 0);
                selectedTopic = new Topic();
                selectedTopic.resName = topicName;
                selectedTopic.resId = topicId;
                updateTopic();
            }
        }
    }

    private void updateTopic() {
        if (selectedTopic != null) {
            String content = editText.getText().toString();
            // The previous tag is removed before the new one is appended, so switching topics
            // keeps a single tag. For example, "nice #A#" with B chosen becomes "nice ", then
            // "nice #B#".
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(lastTopicString) && content.contains(lastTopicString)) {
                content = content.replace(lastTopicString, "");
            }
            lastTopicString = "#" + selectedTopic.resName + "#";
            editText.setText(withTopic(content, lastTopicString));
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * The text with the topic tag after it in the tag colour. One space parts them, none at the
     * start or after a space. The video editor's caption uses it too.
     */
    static SpannableStringBuilder withTopic(String text, String tag) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                text.isEmpty() || text.endsWith(" ") ? text : text + " ");
        // Example: text "hi" with tag "#B#" gives a builder of "hi ", tagStart 3, and a span from
        // 3 to 6 in the fixed ARGB colour. Empty text gives just the coloured tag.
        int tagStart = builder.length();
        builder.append(tag);
        builder.setSpan(new ForegroundColorSpan(0xffffc000), tagStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Preview loop on mHandler. It shows one photo, advances preIndex and reposts itself every
     * 3000 ms, so three photos show as 0, 1, 2, 0 and so on.
     */
    private Runnable updatePreImgRunnable = new Runnable() {
        @Override
        public void run() {
            String imgPath = null;
            if (mPhotoList != null && mPhotoList.size() > 0) {
                if (preIndex >= mPhotoList.size()) {
                    preIndex = 0;
                }
                imgPath = mPhotoList.get(preIndex);
            }

            // The view's tag holds the path last shown, so the same photo is not reloaded on each
            // tick, for example when the list has only one photo. The filter from UgcUploadManager
            // is applied if set; otherwise a saturation filter at 1.0 leaves colours unchanged.
            if (gpuImageView != null && imgPath != null && (gpuImageView.getTag() == null || !gpuImageView.getTag().equals(imgPath))) {
                gpuImageView.setImage(Uri.parse("file://" + imgPath));
                if (UgcUploadManager.getInstance().getGpuImageFilter() != null)
                    gpuImageView.setFilter(UgcUploadManager.getInstance().getGpuImageFilter());
                else
                    gpuImageView.setFilter(new GPUImageSaturationFilter(1.0f));
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
                gpuImageView.requestRender();
                gpuImageView.setTag(imgPath);
            }
            preIndex++;
            // Removing before posting keeps at most one tick pending.
            mHandler.removeCallbacks(updatePreImgRunnable);
            mHandler.postDelayed(updatePreImgRunnable, 3000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the preview loop once the activity is destroyed.
        mHandler.removeCallbacks(updatePreImgRunnable);
    }
}
