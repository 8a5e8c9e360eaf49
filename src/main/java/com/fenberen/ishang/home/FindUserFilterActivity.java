/*
 * Filter screen where the user picks an age range, sex, last-login window and a local or
 * voice-sign option. onCreate binds views, installs listeners that copy every widget change into
 * int fields, then restores the last saved filter from SPUtil and pushes it back into the widgets.
 * Pressing finish packs the fields into a FilterMemberEvent, posts it on the default EventBus,
 * stores four of the values and closes the screen. The same int codes are used in the widgets, in
 * storage and in the event, so these codes must stay in step across all three.
 */
package com.fenberen.ishang.home;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenberen.ishang.R;
import com.fenberen.ishang.event.FilterMemberEvent;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.view.RangeSelectionView;

import de.greenrobot.event.EventBus;

public class FindUserFilterActivity
        extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Sex codes copied into FilterMemberEvent.userType and stored under "member_filter_sexType".
     */
    public static final int SEX_TYPE_ALL = 0;
    public static final int SEX_TYPE_BOY = 1;
    public static final int SEX_TYPE_GIRL = 2;

    /**
     * Last-login codes copied into FilterMemberEvent.loginTime and stored under
     * "member_filter_lastLoginTime".
     */
    public static final int LAST_LOGIN_ALL_Time = 0;
    public static final int LAST_LOGIN_ONE_HOUR = 1;
    public static final int LAST_LOGIN_ONE_DAY = 2;
    public static final int LAST_LOGIN_THREE_DAY = 3;


    /**
     * Codes for otherOption. Anything not above zero means neither option is chosen.
     */
    public static final int OTHER_LOCAL = 1;
    public static final int OTHER_VOICE_SIGN = 2;


    public static final int REQUEST_CODE = 3001;

    @Bind(R.id.range_seek_bar)
    RangeSelectionView rangeSelectionView;

    @Bind(R.id.age_range_text)
    TextView ageRangeTextView;

    private int startAge = 0;
    // -1 means no upper age limit ("40+")
    private int endAge = -1;
    private int sexType = 0;
    private int lastLoginTime = 0;
    /**
     * -1 means nothing is chosen in localOrVoiceSignRadio, and doFinish then sends both flags as
     * 0.
     */
    private int otherOption = -1;

    @Bind(R.id.sex_radio)
    RadioGroup sexRadioGroup;

    @Bind(R.id.last_login_time_radio)
    RadioGroup loginTimeRadio;

    @Bind(R.id.local_and_voice_sign_radio)
    RadioGroup localOrVoiceSignRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_user_filter);
        // setContentView must run first, because initStatusBarVisibility and ButterKnife.bind both
        // look up views in the inflated layout.
        StatusBarUtil.StatusBarLightMode(this);
        initStatusBarVisibility();
        ButterKnife.bind(this);
        // initEvents checks the default radio buttons before update runs, so the restored values
        // overwrite those defaults instead of the reverse.
        initEvents();
        update();

    }

    /**
     * Each stored value is read with the current field as its fallback, so on a first launch the
     * field initialisers apply (for example endAge stays -1). The widgets are then synced, and
     * each check() fires onCheckedChanged, which sets the same value again.
     */
    private void update() {
        sexType = SPUtil.getIntConfig("member_filter_sexType",sexType);
        lastLoginTime = SPUtil.getIntConfig("member_filter_lastLoginTime",lastLoginTime);
        startAge = SPUtil.getIntConfig("member_filter_startAge",startAge);
        endAge = SPUtil.getIntConfig("member_filter_endAge",endAge);

        updateAgeRange();
        updateSexRadio();
        updateLoginTimeRadio();
        // The range view gets the restored ages only after a 100 ms delay on a Handler created
        // here, so it is updated after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                rangeSelectionView.updateRange(startAge,endAge);
            }
        },100);

    }

    /**
     * Selects the radio button that matches otherOption. For -1 or any unknown code it leaves the
     * group as it is.
     */
    private void updateOtherOptionRadio() {
        if (otherOption > 0) {
            if (otherOption == OTHER_LOCAL) {
                localOrVoiceSignRadio.check(R.id.other_option_local);
            } else if (otherOption == OTHER_VOICE_SIGN) {
                localOrVoiceSignRadio.check(R.id.other_option_voice_sign);
            }
        }
    }

    private void updateLoginTimeRadio() {
        switch (lastLoginTime) {
        case LAST_LOGIN_ALL_Time:
            loginTimeRadio.check(R.id.login_all_time);
            break;
        case LAST_LOGIN_ONE_HOUR:
            loginTimeRadio.check(R.id.login_one_hour_before);
            break;
        case LAST_LOGIN_THREE_DAY:
            loginTimeRadio.check(R.id.login_three_day_before);
            break;
        case LAST_LOGIN_ONE_DAY:
            loginTimeRadio.check(R.id.login_one_day_before);
            break;
        }
    }

    private void updateSexRadio() {
        switch (sexType) {
        case SEX_TYPE_ALL:
            sexRadioGroup.check(R.id.wish_user_all);
            break;
        case SEX_TYPE_BOY:
            sexRadioGroup.check(R.id.wish_user_boy);
            break;
        case SEX_TYPE_GIRL:
            sexRadioGroup.check(R.id.wish_user_girl);
            break;
        }
    }

    /**
     * From KitKat on, the top_blank view is sized to the status bar height. The cast requires that
     * view's parent to be a LinearLayout.
     */
    private void initStatusBarVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = findViewById(R.id.top_blank);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            layoutParams.height = AppUtils.getStatusBarHeight(this);
        }
    }

    private void initEvents() {
        rangeSelectionView.setOnRangeChangedListener(
                new RangeSelectionView.OnRangeChangedListener() {
                    // startRange at or below 0 becomes 0, and other values are truncated. For
                    // example 22.7 gives 22. endRange is made positive and truncated, so -5.3
                    // gives 5.
                    @Override public void onRangeChanged(float startRange, float endRange) {
                        if (startRange > 0) {
                            startAge = (int) Math.abs(startRange);
                        } else {
                            startAge = 0;
                        }
                        endAge = (int) Math.abs(endRange);
                        updateAgeRange();
                    }
                });
        sexRadioGroup.setOnCheckedChangeListener(this);
        loginTimeRadio.setOnCheckedChangeListener(this);
        localOrVoiceSignRadio.setOnCheckedChangeListener(this);
        // These checks set the defaults of all sexes and any login time, and through the listeners
        // just installed they set sexType and lastLoginTime to 0.
        sexRadioGroup.check(R.id.wish_user_all);
        loginTimeRadio.check(R.id.login_all_time);
    }

    /**
     * Builds the label and also normalises endAge. For example startAge 18 with endAge 45 shows
     * "18-40+" and stores -1, while endAge 30 shows "18-30".
     */
    private void updateAgeRange() {
        String ageTip = startAge + "-";
        if (endAge > 40 || endAge == -1) {
            endAge = -1;
            ageTip = ageTip + "40+";
        } else {
            ageTip = ageTip + endAge;
        }
        ageRangeTextView.setText(ageTip);
    }

    @OnClick({
            R.id.btn_close, R.id.btn_finish, R.id.wish_user_all, R.id.wish_user_boy,
            R.id.wish_user_girl, R.id.other_option_local, R.id.other_option_voice_sign,
            R.id.login_one_day_before, R.id.login_three_day_before, R.id.login_one_hour_before
    }) @Override public void onClick(View v) {
        // Only close and finish act here. The radio button IDs also reach this method, but their
        // selection is recorded by onCheckedChanged.
        switch (v.getId()) {
        case R.id.btn_close:
            finish();
            break;
        case R.id.btn_finish:
            doFinish();
            break;
        }
    }

    private void doFinish() {

        FilterMemberEvent event = new FilterMemberEvent();
        event.userType = sexType;
        event.loginTime = lastLoginTime;
        event.startAge = startAge;
        event.endAge = endAge;
        // Maps the single option code onto two exclusive flags. OTHER_LOCAL gives inSameCity 1
        // with hasVoiceSign 0, and OTHER_VOICE_SIGN gives the reverse.
        if (otherOption > 0) {
            if (otherOption == OTHER_LOCAL) {
                event.inSameCity = 1;
                event.hasVoiceSign = 0;
            } else if (otherOption == OTHER_VOICE_SIGN) {
                event.inSameCity = 0;
                event.hasVoiceSign = 1;
            }
        } else {
            event.inSameCity = 0;
            event.hasVoiceSign = 0;
        }
        // The event is posted before the values are stored and the screen closes, so any
        // subscriber that reads the stored keys synchronously inside its handler still sees the
        // previous filter.
        EventBus.getDefault().post(event);
        saveData();
        finish();
    }

    /**
     * Stores the same keys that update reads, so the next launch restores these values.
     * otherOption is not among them.
     */
    private void saveData() {
        SPUtil.setConfig("member_filter_sexType",sexType);
        SPUtil.setConfig("member_filter_lastLoginTime",lastLoginTime);
        SPUtil.setConfig("member_filter_startAge",startAge);
        SPUtil.setConfig("member_filter_endAge",endAge);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Switches on the group's current checked ID rather than on checkedId. The three groups share
     * one switch because their button IDs differ. A cleared group returns -1 and matches no case.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (group.getCheckedRadioButtonId()) {
        case R.id.wish_user_all:
            sexType = SEX_TYPE_ALL;
            break;
        case R.id.wish_user_boy:
            sexType = SEX_TYPE_BOY;
            break;
        case R.id.wish_user_girl:
            sexType = SEX_TYPE_GIRL;
            break;
        case R.id.login_one_hour_before:
            lastLoginTime = LAST_LOGIN_ONE_HOUR;
            break;
        case R.id.login_all_time:
            lastLoginTime = LAST_LOGIN_ALL_Time;
            break;
        case R.id.login_one_day_before:
            lastLoginTime = LAST_LOGIN_ONE_DAY;
            break;
        case R.id.login_three_day_before:
            lastLoginTime = LAST_LOGIN_THREE_DAY;
            break;
        case R.id.other_option_local:
            otherOption = OTHER_LOCAL;
            break;
        case R.id.other_option_voice_sign:
            otherOption = OTHER_VOICE_SIGN;
            break;
        }
    }
}
