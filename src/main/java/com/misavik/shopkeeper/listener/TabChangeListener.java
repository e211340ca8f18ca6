/*
 * Callback a tab page implements to refresh when its tab is selected.
 */
package com.misavik.shopkeeper.listener;

/**
 * 主界面切换到某个标签页时通知该页刷新
 */
public interface TabChangeListener {
	void onTabChanged();
}
