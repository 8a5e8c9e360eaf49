/*
 * Shows a full-width name dialog anchored at the bottom, for RingEditActivity. The preset name can
 * arrive before or after onCreate: setRingName stores it, and fillName puts it into the input once
 * the views exist. A live counter shows the length against the limit, and the OK button checks the
 * trimmed name before handing it to the activity's upload.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;
import com.telmerex.imusic.controller.diy.RingEditActivity;
import com.telmerex.imusic.controller.diy.utils.AppUtils;

/**
 * 铃声裁剪保存后给铃声起名（最多 MAX_LENGTH 个字），确定后上传铃声
 */
public class DiySetRingNamePopup extends Dialog {
    private static final int MAX_LENGTH = 20;

    private final RingEditActivity activity;
    private EditText nameInput;
    private TextView countHint;
    private String ringName;

    public DiySetRingNamePopup(RingEditActivity activity) {
        super(activity, R.style.diyDialog);
        this.activity = activity;
    }

    /**
     * 输入框里预填的名字
     */
    public void setRingName(String ringName) {
        this.ringName = ringName;
        // Before onCreate the views are still null, and onCreate fills in the stored name itself.
        if (nameInput != null) {
            fillName();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_set_ring_name_dialog);
        nameInput = (EditText) findViewById(R.id.name_input);
        countHint = (TextView) findViewById(R.id.name_text_count_hint);
        // The filter caps typed, pasted and programmatically set text at MAX_LENGTH characters.
        nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countHint.setText(s.length() + "/" + MAX_LENGTH);
            }
        });
        fillName();
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.textview_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // Names made only of whitespace are rejected, and the dialog stays open.
                if (TextUtils.isEmpty(name)) {
                    AppUtils.showToast(activity, "请输入铃声名称");
                    return;
                }
                // The keyboard is hidden while the input still has its window token, before
                // dismiss removes the window.
                AppUtils.hideInputKeyboard(activity, nameInput);
                dismiss();
                activity.loadRingToServer(name);
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is set to the full display width so the dialog spans the screen.
        params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        getWindow().setAttributes(params);
    }

    private void fillName() {
        // Every '.mp3' occurrence is removed. The result is then cut to MAX_LENGTH so that
        // setSelection below never points past the filtered text.
        String name = ringName == null ? "" : ringName.replace(".mp3", "");
        if (name.length() > MAX_LENGTH) {
            name = name.substring(0, MAX_LENGTH);
        }
        nameInput.setText(name);
        nameInput.setSelection(name.length());
        countHint.setText(name.length() + "/" + MAX_LENGTH);
    }
}
