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
	 * scroll as well during the scroll, less then an entire view's number of
	 * pixels may have been scrolled, the percentage is given in the position
	 * argument. for example, if the width is 480, and position .25 is given,
	 * the view is 25% of the way scrolled (in between views 0 and 1)
	 * 
	 * note that it is not assured that this will be called to move the
	 * indicator from 0 to 1, then with an argument of .25 for example it could
	 * be moved from 0 to 2, since there are times where it can be scrolled so
	 * far that it is on item 2 and still scrolled not near the center of item
	 * 1.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
