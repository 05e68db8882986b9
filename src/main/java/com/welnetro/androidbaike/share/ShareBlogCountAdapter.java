/*
 * List adapter over ThirdPartyShowObject rows on the share screen. Each row shows the platform
 * icon and name, plus a button whose text and background show one of three states: unbound, bound
 * and on, or bound and off. Tapping an unbound row starts BlogAuthorization through
 * LoginWithThirdParty.oauthIntent. Tapping a bound row flips its on/off flag in
 * ThirdPartyDBManager and in memory, adjusts be_Used_PartyCount and redraws the list.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.ThirdPartyDBManager;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享界面的微博列表：已绑定的微博点击开启/关闭分享，未绑定的点击进入授权绑定
 */
public class ShareBlogCountAdapter extends BaseAdapter {
	private static final String TAG = "ShareBlogCountAdapter";
	/**
	 * Indexed by platform id like the authorization arrays; id 1 maps to resource 0, so
	 * setImageResource shows nothing for it.
	 */
	private static final int[] ICONS = { R.drawable.xinlang_icon, 0, R.drawable.renren_icon,
			R.drawable.tengxun_icon, R.drawable.wangyi_icon };

	private Context context;
	private String user_id;
	/**
	 * The number of bound rows switched on. It is set from outside through setBe_Used_PartyCount
	 * and kept in step by the toggles below.
	 */
	private int be_Used_PartyCount;
	private List<ThirdPartyShowObject> list = new ArrayList<ThirdPartyShowObject>();

	public ShareBlogCountAdapter(Context context, String user_id) {
		this.context = context;
		this.user_id = user_id;
	}

	public void setBe_Used_PartyCount(int be_Used_PartyCount) {
		this.be_Used_PartyCount = be_Used_PartyCount;
	}

	public int getBe_Used_PartyCount() {
		return be_Used_PartyCount;
	}

	public void setList(List<ThirdPartyShowObject> list) {
		this.list = list;
	}

	public List<ThirdPartyShowObject> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the icon, texts, button look and click listener are all set again
		// below for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.baike_site_article_share_wb_count_listitem, parent, false);
		}
		final ThirdPartyShowObject obj = list.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		TextView name = (TextView) convertView.findViewById(R.id.mblog_count_name);
		Button b = (Button) convertView.findViewById(R.id.b);
		iv.setImageResource(ICONS[obj.getId()]);
		name.setText(obj.getName());
		// Any binding state other than 1 counts as unbound.
		if (obj.getBinding_state() != 1) {
			name.append(context.getString(R.string.weibo_account_unbind_state));
			b.setText(R.string.weibo_account_bind);
			b.setBackgroundResource(R.drawable.blog_button_unbind);
		} else if (obj.getBe_used() == 1) {
			b.setText("已开启");
			b.setBackgroundResource(R.drawable.on_off_button);
		} else {
			b.setText("已关闭");
			b.setBackgroundResource(R.drawable.on_off_back);
		}
		convertView.findViewById(R.id.sharetoitem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (obj.getBinding_state() != 1) {//未绑定，进入授权页面
					int id = obj.getId();
					// The platform id is passed both as the authorization index and again as the
					// type extra.
					context.startActivity(LoginWithThirdParty.oauthIntent(context, BlogAuthorization.class, id).putExtra("type", id));
				} else {//已绑定，切换是否分享到该微博
					int state = obj.getBe_used() == 1 ? 0 : 1;
					// The database is written first, then the in-memory object, so the redraw
					// shows the new state. For example, a row that was on becomes 0 and the count
					// drops by one.
					ThirdPartyDBManager.getInstance(context).updateBe_UsedState(obj.getId(), state, user_id);
					obj.setBe_used(state);
					be_Used_PartyCount += state == 1 ? 1 : -1;
					L.d(TAG, obj.getName() + "分享状态" + state);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
}
