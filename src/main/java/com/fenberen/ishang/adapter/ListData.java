/*
 * Base for list entries that carry playback state and pass player commands to the item view bound
 * to them. Each forwarding call is skipped while no view is bound.
 */
package com.fenberen.ishang.adapter;

public abstract class ListData implements ListType {

	/** 进度 **/
	public int progressPercent;
	/** 是否正在播放 **/
	public boolean isPlaying = false;
	/** 是否正在显示播放器 **/
	public boolean isShowing = false;
	/** 展示位置 **/
	public int position;
	/** 统计传送标识 **/
	public String flag_um;
	/**
	 * 每个条目对应的View item
	 **/
	private ItemBase itemView;

	/**
	 * Unbinds the incoming view from the data it held and clears the old view's data before
	 * linking, so one view and one data entry stay bound to each other.
	 */
	public void setItemView(ItemBase itemView) {
		if (itemView != null) {
			itemView.unRegisterPlayData();
		}
		if (this.itemView != null) {
			this.itemView.setDataNull();
			this.itemView = null;
		}
		this.itemView = itemView;
		if (this.itemView != null) {
			this.itemView.registerPlayData(this);
		}
	}

	public ItemBase getItemView() {
		return itemView;
	}

	public void setItemNull() {
		this.itemView = null;
	}

	public void openPlayer(int guide_id) {
		if (itemView != null) {
			itemView.openPlayer(guide_id);
			isShowing = true;
		}
	}

	public void closePlayer() {
		if (itemView != null) {
			itemView.closePlayer();
		}
		isShowing = false;
		isPlaying = false;
	}

	public void updateProgress(int progressPercent) {
		if (itemView != null) {
			itemView.updateProgress(progressPercent);
		}
	}

	public void pause() {
		if(itemView != null){
			itemView.pause();
		}
	}

	public void resume() {
		if(itemView != null){
			itemView.resume();
		}
	}

}
