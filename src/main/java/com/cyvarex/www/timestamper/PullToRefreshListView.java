package com.cyvarex.www.timestamper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose first row is a refresh header: tapping it, or pulling the list down past it
 * while the list is at its top and letting go, calls the OnRefreshListener.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private final TextView header;
	/** Where a touch went down while the header was on screen, or -1. */
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = (TextView) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(header);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			header.setText(pulledPastHeader(event) ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_tap_label);
			break;
		case MotionEvent.ACTION_UP:
			header.setText(R.string.pull_to_refresh_tap_label);
			if (pulledPastHeader(event))
				refresh();
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean pulledPastHeader(MotionEvent event) {
		return downY >= 0 && event.getY() - downY > header.getHeight();
	}

	private void refresh() {
		if (onRefreshListener != null)
			onRefreshListener.onRefresh();
	}
}
