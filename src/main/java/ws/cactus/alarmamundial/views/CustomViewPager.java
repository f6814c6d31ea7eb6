package ws.cactus.alarmamundial.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that tells its listener when the user's own swipe moves to the previous or next
 * page. Moves made by setCurrentItem from code are not reported.
 */
public class CustomViewPager extends ViewPager {

	public interface OnSwipeOutListener {
		void onSwipeToPrevious();

		void onSwipeToNext();
	}

	private OnSwipeOutListener swipeOutListener;
	private boolean dragging;
	private int lastPosition;

	public CustomViewPager(Context context) {
		super(context);
		init();
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_DRAGGING) {
					dragging = true;
				} else if (state == SCROLL_STATE_IDLE) {
					dragging = false;
				}
			}

			@Override
			public void onPageSelected(int position) {
				// A drag settles on its page while the state is still settling, so the flag set
				// by the drag is still up here.
				if (dragging && swipeOutListener != null && position != lastPosition) {
					if (position < lastPosition) {
						swipeOutListener.onSwipeToPrevious();
					} else {
						swipeOutListener.onSwipeToNext();
					}
				}
				lastPosition = position;
			}
		});
	}

	public void setOnSwipeOutListener(OnSwipeOutListener listener) {
		swipeOutListener = listener;
	}
}
