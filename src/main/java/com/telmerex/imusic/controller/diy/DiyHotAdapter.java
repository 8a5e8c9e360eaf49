/*
 * Binds DiyProduct rows showing the name, a shortened date and a play/stop button, and drives a
 * shared MediaPlayer together with a MediaCallBack. Starting playback is delegated to the
 * callback, while stopping is done here directly. Each product's isPlaying and isLoading flags are
 * the row state. Every button click ends in notifyDataSetChanged, so all rows redraw from those
 * flags.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.imusicdiy.R;

import java.util.List;

public class DiyHotAdapter extends BaseAdapter{
	private Activity mActivity;
	private List<DiyProduct> diyList;
	private LayoutInflater inflate;
	private MediaPlayer mediaPlayer;
	private MediaCallBack mMediaCallBack;
	
	public DiyHotAdapter(Activity mActivity,MediaPlayer mediaPlayer,MediaCallBack callback){
		this.mActivity=mActivity;
		this.mediaPlayer=mediaPlayer;
		mMediaCallBack=callback;
		inflate=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Does not notify; callers must call notifyDataSetChanged after replacing the list.
	 */
	public void setData(List<DiyProduct> sides){
		this.diyList=sides;
	}
	
	@Override
	public int getCount() {
		return diyList == null ? 0 : diyList.size();
	}

	@Override
	public Object getItem(int position) {
		return diyList == null ? null : diyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiyProduct product = diyList.get(position);
		Holder holder;
		if(convertView==null){
			convertView = inflate.inflate(R.layout.diy_my_list_item, parent,false);
			holder=new Holder();
			getHolder(convertView, holder);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// String.replace removes every occurrence of ".mp3", not only a trailing one.
		holder.songName.setText(product.diyName.replace(".mp3", ""));
		// Keeps the text after the first '-' up to just before the last ':'. For a value shaped
		// like yyyy-MM-dd HH:mm:ss this gives MM-dd HH:mm, and a date with no ':' makes substring
		// throw.
		holder.time.setText(product.date!=null? product.date.substring(product.date.indexOf("-")+1, product.date.lastIndexOf(":")):"");
		if(product.isPlaying){
			holder.diy_play.setBackgroundResource(R.drawable.diy_stop);
		}else{
			holder.diy_play.setBackgroundResource(R.drawable.diy_play);
		}
		if(product.isLoading){
			holder.pb.setVisibility(View.VISIBLE);
			holder.diy_play.setVisibility(View.GONE);
		}else{
			holder.pb.setVisibility(View.GONE);
			holder.diy_play.setVisibility(View.VISIBLE);
		}
		
		final Holder holderRef = holder;
		final DiyProduct product2=product;
		holder.diy_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Playback stops only when the player is actually playing and this row is the one
				// marked playing; in every other case this product is started.
				if(mediaPlayer!=null && mediaPlayer.isPlaying() && product2.isPlaying){
					//---原状态为播放状态---#
					holderRef.diy_play.setBackgroundResource(R.drawable.diy_play);
					
					mediaPlayer.stop();
					
					product2.isPlaying=false;
					product2.isLoading=false;
					holderRef.pb.setVisibility(View.GONE);
					holderRef.diy_play.setVisibility(View.VISIBLE);
					
				}else{
					holderRef.diy_play.setBackgroundResource(R.drawable.diy_stop);
					// play is called before the flags are cleared. Afterwards only this product is
					// marked playing and loading, so the redraw shows its spinner in place of the
					// button.
					mMediaCallBack.play(product2.diyUrl,holderRef,product2);
					for(DiyProduct diy:diyList){
						diy.isPlaying=false;
						diy.isLoading=false;
					}
					product2.isPlaying=true;
					product2.isLoading=true;
					holderRef.pb.setVisibility(View.VISIBLE);
				}
				
				DiyHotAdapter.this.notifyDataSetChanged();
			}
		});
		
		holder.layout_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A tap anywhere on the row's player area behaves like a tap on the button.
				holderRef.diy_play.performClick();
			}
		});
		holder.layout_play.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		return convertView;
	}
	
	/**
	 * Only play is called from this adapter; stop is not.
	 */
	public interface MediaCallBack{
		public void play(String path,Holder holderRef,DiyProduct product);
		public void stop();
	}
	
	class Holder{
		TextView songName;
		TextView time;
		ImageView diy_play;
		View layout_play;
		ProgressBar pb;
	}
	
	void getHolder(View v,Holder holder){
		holder.songName=(TextView)v.findViewById(R.id.songName);
		holder.time=(TextView)v.findViewById(R.id.time);
		holder.diy_play=(ImageView)v.findViewById(R.id.diy_play);
		holder.layout_play=v.findViewById(R.id.player_layout);
		holder.pb=(ProgressBar)v.findViewById(R.id.progressbar);
	}
}
