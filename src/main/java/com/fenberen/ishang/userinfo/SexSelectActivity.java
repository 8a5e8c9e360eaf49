/*
 * Lets the user pick one value from a fixed string list and saves it to the server. With a "type"
 * extra of 0 the list is xinbei and the edited field is the cached user info's sex; any other type
 * uses xinzuo and the constellation field. The adapter checks the row equal to currSelect, and a
 * row tap rewrites currSelect, so currSelect is the one piece of state shared by the list and the
 * save button. On a successful save the choice is written back to UserInfoManager's cached user
 * info and returned to the caller with result code 1000 for sex or 1001 for constellation.
 */
package com.fenberen.ishang.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.newcmd.CmdUpdateMemberPublicInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ToastUtil;

public class SexSelectActivity extends BaseActivity {

	private ListView listView;

	private int type;

	/**
	 * Twelve entries, shown when the "type" extra is anything but 0.
	 */
	private String[] xinzuo = new String[] { "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

	private String[] xinbei = new String[] { "正太", "伪娘", "直男", "兄贵", "抠脚大汉",
			"萝莉", "御姐", "女王", "腐女", "乙女" };

	/**
	 * Field initializers run before onCreate, and init overwrites both datas and currSelect
	 * according to type, so these defaults hold only until then.
	 */
	private String[] datas = xinbei;

	private String currSelect = UserInfoManager.getInstance().getUserInfo().sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sexselete);
		init(this);
	}

	private void init(Context context) {
		// A missing "type" extra defaults to 0, the xinbei list.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			datas = xinbei;
			currSelect = UserInfoManager.getInstance().getUserInfo().sex;
			setTitle("性别选择");
		} else {
			datas = xinzuo;
			currSelect = UserInfoManager.getInstance().getUserInfo().constellation;
			setTitle("星座选择");
		}
		listView = (ListView) findViewById(R.id.list_view);
		// The adapter is an inner class, so its rows compare against and write to this activity's
		// currSelect.
		listView.setAdapter(new SlideListAdapter(context, datas));

		// The right title button becomes the save button; its click arrives in btnRightClick.
		getBtnRight().setText("保存");
		getBtnRight().setTextColor(getResources().getColor(R.color.deep_color));
	}

	@Override
	protected void btnRightClick() {
		CmdUpdateMemberPublicInfo cmd = new CmdUpdateMemberPublicInfo();
		if (type == 0) {
			// Comparing with the cached value means an unchanged pick closes the screen without a
			// network request or a result.
			if (currSelect.equals(UserInfoManager.getInstance().getUserInfo().sex)) {
				finish();
				return;
			}
			cmd.request.sex = currSelect;
		} else {
			if (currSelect.equals(UserInfoManager.getInstance().getUserInfo().constellation)) {
				finish();
				return;
			}
			cmd.request.constellation = currSelect;
		}
		showProgress("数据加载中，请稍等...");
		// The cached user info changes only in networkEnd, so after a failed request it and this
		// screen stay as they were and the user can save again.
		NetworkManager.getInstance().connector(SexSelectActivity.this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				hiddenProgress();
				Intent intent = new Intent();
				if (type == 0) {
					UserInfoManager.getInstance().getUserInfo().sex = currSelect;
					intent.putExtra("sex", currSelect);
					// The result code tells the caller which field changed; the extra key differs
					// too ("sex" versus "xingzuo").
					setResult(1000, intent);
				} else {
					UserInfoManager.getInstance().getUserInfo().constellation = currSelect;
					intent.putExtra("xingzuo", currSelect);
					setResult(1001, intent);
				}
				finish();
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				hiddenProgress();
				// Prefers the server's message and falls back to fixed text when it is null.
				ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
			}
		});
	}

	class SlideListAdapter extends BaseAdapter {
		private Context context;
		private String[] listDatas;

		public SlideListAdapter(Context context, String[] datas) {
			this.context = context;
			this.listDatas = datas;
		}

		public void setData(String[] data) {
			this.listDatas = data;
			this.notifyDataSetChanged();
		}

		public String[] getData() {
			return listDatas;
		}

		@Override
		public int getCount() {
			return (listDatas == null) ? 0 : listDatas.length;
		}

		@Override
		public String getItem(int position) {
			return (listDatas == null) ? null : listDatas[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String data = getItem(position);
			if (convertView == null) {
				// Views are recycled, so the text and check visibility below are set on every call
				// rather than only on inflation.
				convertView = LayoutInflater.from(context).inflate(R.layout.slidedialogitem0, null);
			}

			((TextView) convertView.findViewById(R.id.slide_name)).setText(data);

			// The strings in each list are distinct, so exactly one row is checked when currSelect
			// matches an entry and none when it matches nothing.
			if (data.equals(currSelect)) {
				convertView.findViewById(R.id.slide_check).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.slide_check).setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row already checked does nothing; otherwise notifyDataSetChanged
					// redraws every row so the old check disappears.
					if (!data.equals(currSelect)) {
						currSelect = data;
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}
}
