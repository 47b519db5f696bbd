/*
 * Callback that WheelView calls on a tap without dragging, with the item's 0-based adapter index.
 */
package com.galmelia.cs_home.util;

/**
 * 点击滚轮上某一项（不是拖动）时的通知
 */
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
