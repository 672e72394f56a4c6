// Stand-in for the SwipeMenuListView library's SwipeMenuCreator (com.baoyz.swipemenulistview).
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of each row of a {@link SwipeMenuListView}.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
