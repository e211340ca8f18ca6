/*
 * Stand-in for Android-PullToRefresh's ILoadingLayout: the labels shown while pulling, on release and while
 * refreshing, as returned by PullToRefreshBase.getLoadingLayoutProxy.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
