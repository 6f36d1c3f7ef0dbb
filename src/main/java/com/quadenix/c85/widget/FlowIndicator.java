package com.quadenix.c85.widget;

/*
 * This interface allows to hook various indicators to ViewFlow, e.g.
 * page indicators or tab views
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/*
	 * The indicator needs to know how many views are in the flow for certain
	 * indicators it may be possible to dynamically add views but not remove
	 * them, or vice-versa, or neither
	 */
	public void setViewFlow(ViewFlow view);

	/*
	 * When the ViewFlow is scrolled, this method is called so the indicator can
	 * follow the scroll. The arguments are the flow's new and old scroll
	 * positions in pixels, as given to View.onScrollChanged.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
