/*
 * setUp builds a resumed Activity whose whole content is a WaterFallAdapterView, and wires it in
 * the order the page uses. The tests drive the view through the adapter's notifyDataSetChanged and
 * through synthetic touch events sent straight to the list. After each step they run the main
 * looper so that layout passes and posted callbacks happen. Assertions then look at the views
 * HeightAdapter created and at what Recorder logged.
 */
package com.lib.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lib.widgets.pullToRefresh.v2.AbsPullRefreshHeaderView;
import com.lib.widgets.pullToRefresh.v2.ListItemFoot;
import com.lib.widgets.pullToRefresh.v2.PullRefreshHeaderView;
import com.lib.widgets.waterfall.WaterFallAdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The community waterfall of CityListPage: two columns filled shortest-first, item taps by
 * position, pull-to-refresh calling onRefresh once on release, setHeaderStatus(1) not calling it.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterFallTest
{
	/** Like WaterFallCommListAdapter: empty until data arrives, rebinds convertView in place. */
	static class HeightAdapter extends BaseAdapter
	{
		/**
		 * One entry per item, in pixels; its size is the item count.
		 */
		final List<Integer> heights = new ArrayList<Integer>();
		/**
		 * Every view the adapter had to create, so its size counts fresh views. A rebind that
		 * reuses convertView adds nothing here.
		 */
		final List<View> views = new ArrayList<View>();

		@Override
		public int getCount()
		{
			return heights.size();
		}

		@Override
		public Object getItem(int position)
		{
			return heights.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are offset from positions, so a tap on position 1 must report id 101. This tells
			// the id argument apart from the position.
			return 100 + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v == null)
			{
				v = new View(parent.getContext());
				views.add(v);
			}
			// A bare View not given an exact height measures to its minimum height, so this sets
			// the item's height. A 300 entry gives a 300 px high view.
			v.setMinimumHeight(heights.get(position));
			return v;
		}
	}

	static class Recorder implements WaterFallAdapterView.OnHeaderEventListener, WaterFallAdapterView.OnItemClickListener
	{
		int refreshCount = 0;
		/**
		 * Every status the header reports, in order, so a test can check both the states passed
		 * through and the last one.
		 */
		List<Byte> statuses = new ArrayList<Byte>();
		List<Integer> clicked = new ArrayList<Integer>();
		List<Long> clickedIds = new ArrayList<Long>();

		public void onStatusChanged(AbsPullRefreshHeaderView header, byte currentStatus)
		{
			statuses.add(currentStatus);
		}

		public void onRefresh(AbsPullRefreshHeaderView header)
		{
			refreshCount++;
		}

		public boolean onItemLongClick(WaterFallAdapterView parent, View view, int position, long id)
		{
			return false;
		}

		public void onItemClick(WaterFallAdapterView parent, View view, int position, long id)
		{
			clicked.add(position);
			clickedIds.add(id);
		}

		public void onHeaderLongClick(WaterFallAdapterView parent, AbsPullRefreshHeaderView header)
		{
		}

		public void onHeaderClick(WaterFallAdapterView parent, AbsPullRefreshHeaderView header)
		{
		}

		public void onFooterLongClick(WaterFallAdapterView parent, View footer)
		{
		}

		public void onFooterClick(WaterFallAdapterView parent, View footer)
		{
		}
	}

	private Activity activity;
	private WaterFallAdapterView list;
	private PullRefreshHeaderView header;
	private HeightAdapter adapter;
	private Recorder recorder;

	@Before
	public void setUp()
	{
		// setup() runs create, start and resume, so the window exists for setContentView and
		// layout.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new WaterFallAdapterView(activity, null);
		// MATCH_PARENT gives the list the whole screen, so its columns get a non-zero width.
		activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		adapter = new HeightAdapter();
		// The order of CityListPage: adapter, header, footer, listeners.
		list.setAdapter(adapter);
		header = new PullRefreshHeaderView(activity);
		header.setPullingText("pull");
		header.setReleaseText("release");
		list.setHeaderView(header);
		ListItemFoot footer = new ListItemFoot(activity);
		list.setFooterView(footer);
		// The footer is gone, so it takes no space in the layout.
		footer.setVisibility(View.GONE);
		recorder = new Recorder();
		list.setOnHeaderEventListener(recorder);
		list.setOnItemClickListener(recorder);
		// Runs the first layout before any test adds data.
		idle();
	}

	private void idle()
	{
		// Runs the main-looper tasks due at the current clock time, such as layout passes and
		// posted callbacks, without moving the clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, long downTime, float x, float y)
	{
		// All events of one gesture share downTime. The list sees each event synchronously, so the
		// event can be recycled right after dispatch.
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Centre of a descendant in the list's coordinates. */
	private float[] centre(View v)
	{
		// The difference of the two window locations gives the view's offset inside the list,
		// however deeply it sits in a column. For example, the list at (0, 50) and a 120×100 view
		// at (120, 150) give (180, 150).
		int[] lv = new int[2];
		int[] lw = new int[2];
		v.getLocationInWindow(lv);
		list.getLocationInWindow(lw);
		return new float[] { lv[0] - lw[0] + v.getWidth() / 2f, lv[1] - lw[1] + v.getHeight() / 2f };
	}

	private void pull(float fromY, float toY)
	{
		long down = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		touch(MotionEvent.ACTION_DOWN, down, x, fromY);
		// Moves in 20 px steps make the drag gradual rather than one jump. The loop can stop short
		// of toY: 20 to 70 moves to 20, 40 and 60.
		for (float y = fromY; y <= toY; y += 20)
		{
			touch(MotionEvent.ACTION_MOVE, down, x, y);
		}
		// This extra move makes the gesture end exactly at toY before the finger lifts.
		touch(MotionEvent.ACTION_MOVE, down, x, toY);
		touch(MotionEvent.ACTION_UP, down, x, toY);
		idle();
	}

	@Test
	public void threeItemsInTwoColumnsAndTapOnSecondIsPosition1()
	{
		// Data arrives after the first layout, as in CityListPage.
		adapter.heights.add(300);
		adapter.heights.add(100);
		adapter.heights.add(100);
		adapter.notifyDataSetChanged();
		idle();

		assertEquals(3, adapter.views.size());
		View first = adapter.views.get(0);
		View second = adapter.views.get(1);
		View third = adapter.views.get(2);
		ViewGroup left = (ViewGroup) first.getParent();
		ViewGroup right = (ViewGroup) second.getParent();
		// Item 0 (300 high) goes left, item 1 right, item 2 into the then shorter right column.
		assertNotSame(left, right);
		// Item 2 goes right: when it is placed, the left column is 300 high and the right one 100.
		assertSame(right, third.getParent());
		assertSame(left.getParent(), right.getParent());
		assertTrue(left.getWidth() > 0);
		assertEquals(left.getWidth(), right.getWidth());
		// The columns sit side by side with the right one to the right of the left one, as two
		// children of one parent with equal widths.
		assertTrue(right.getLeft() >= left.getRight());
		assertEquals(300, first.getHeight());
		assertEquals(100, second.getHeight());
		// The third view is stacked directly under the 100 px second view, so its top is 100.
		assertEquals(100, third.getTop());

		// A rebind keeps the views in their columns.
		adapter.notifyDataSetChanged();
		idle();
		// Still three views, so the rebind reused every convertView and created none.
		assertEquals(3, adapter.views.size());
		assertSame(left, first.getParent());
		assertSame(right, second.getParent());

		float[] c = centre(second);
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, c[0], c[1]);
		touch(MotionEvent.ACTION_UP, down, c[0], c[1]);
		idle();
		// Down and up at the same point make one tap. It must land on position 1 with id 101.
		assertEquals(1, recorder.clicked.size());
		assertEquals(Integer.valueOf(1), recorder.clicked.get(0));
		assertEquals(Long.valueOf(101), recorder.clickedIds.get(0));
	}

	@Test
	public void pullPastThresholdAndReleaseCallsOnRefreshOnce()
	{
		// The header takes no height before any pull.
		assertEquals(0, header.getHeight());
		// The drag runs twice the header's content height plus 200 px, far enough to pass the
		// release point. With a 60 px header it goes from 20 to 340.
		pull(20, 20 + 2 * header.getContentHeight() + 200);
		assertEquals(1, recorder.refreshCount);
		assertEquals(AbsPullRefreshHeaderView.STATUS_REFRESHING, header.getStatus());
		// The header must pass through STATUS_RELEASE during the drag and end in STATUS_REFRESHING
		// after the lift.
		assertTrue(recorder.statuses.contains(AbsPullRefreshHeaderView.STATUS_RELEASE));
		assertEquals(Byte.valueOf(AbsPullRefreshHeaderView.STATUS_REFRESHING),
				recorder.statuses.get(recorder.statuses.size() - 1));
		assertEquals(View.VISIBLE, header.getProgressView().getVisibility());
		// While refreshing, the header shows exactly its content height.
		assertEquals(header.getContentHeight(), header.getHeight());

		// While it refreshes, a further pull starts nothing.
		pull(20, 20 + 2 * header.getContentHeight() + 200);
		// A second full pull during the refresh must not raise the count.
		assertEquals(1, recorder.refreshCount);

		// Setting status 0 from outside is expected to collapse the header to zero height.
		list.setHeaderStatus((byte) 0);
		idle();
		assertEquals(0, header.getHeight());
	}

	@Test
	public void shortPullCollapsesWithoutRefresh()
	{
		// A drag of 40 px is too short to reach release, so the header falls back to normal at
		// zero height.
		pull(20, 60);
		assertEquals(0, recorder.refreshCount);
		assertEquals(AbsPullRefreshHeaderView.STATUS_NORMAL, header.getStatus());
		assertEquals(0, header.getHeight());
	}

	@Test
	public void headerStatus1ShowsProgressWithoutOnRefresh()
	{
		list.setHeaderStatus((byte) 1);
		idle();
		assertEquals(0, recorder.refreshCount);
		assertEquals(AbsPullRefreshHeaderView.STATUS_REFRESHING, header.getStatus());
		assertEquals(View.VISIBLE, header.getProgressView().getVisibility());
		// The header is open and shows progress, yet the listener saw no onRefresh.
		assertTrue(header.getHeight() > 0);
	}
}
