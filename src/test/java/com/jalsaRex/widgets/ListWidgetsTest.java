/*
 * Robolectric tests for the rows of ComplexPicList and ChargeListAdapter, SimplePicList with its
 * pull header, the NotificationWidget dialog, and the fling of ScaleableImageView and
 * TransLateAnimator. Each test builds its views on the application context and gives them a size
 * with layout(). It then drives them with clicks, key events or touch events and asserts on what
 * the listeners recorded or on the view's translation. Animation frames run only when the paused
 * main looper is run, through idle() for tasks due now or idleFor() to move the clock forward, so
 * every frame count below is tied to those calls.
 */
package com.jalsaRex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeTra.R;
import com.jalsaRex.Data.ChargeData;
import com.jalsaRex.Data.ChargeInfoList;
import com.jalsaRex.Data.ui.ComplexPicListData;
import com.jalsaRex.Data.ui.ComplexPicListItem;
import com.jalsaRex.Data.ui.SimplePicListData;
import com.jalsaRex.Data.ui.SimplePicListItem;
import com.jalsaRex.adapters.ComplexPicListAdapter;
import com.lib.anim.TransLateAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Rows of the "waiting to send" list (ComplexPicList as WaitUploadListView uses it), of the charge
 * list and of SimplePicList, the notice dialog, and the fling of ScaleableImageView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListWidgetsTest {

	/**
	 * Reset by setUp before every test, so no view built in one test shares a context field with
	 * another.
	 */
	private Application ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * Moves the main looper's clock forward by ms and runs every message that falls due in that
	 * span; animator frames posted to the main looper run only through this or idle().
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// ---------------------------------------------------------------- ComplexPicList rows

	private static class Click {
		/**
		 * One onBtnClicked call: the row index, the button index and the row id read from the item
		 * when the click happened.
		 */
		final int index;
		final int btn;
		final String id;

		Click(int index, int btn, String id) {
			this.index = index;
			this.btn = btn;
			this.id = id;
		}
	}

	/**
	 * A row with no picture and both button flags set, used by the click and serialization tests.
	 */
	private static ComplexPicListData row(String id, String title, String subTitle) {
		ComplexPicListData d = new ComplexPicListData(id, title, subTitle, null);
		d.showBtn1 = true;
		d.showBtn2 = true;
		return d;
	}

	/**
	 * Measures with EXACTLY specs so the view takes exactly w by h, then places it at the origin,
	 * so that size-dependent code runs as it would on screen.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/**
	 * Button clicks pass through the list to one listener: btn1 reports button index 0, btn2
	 * reports 1, and the index and id are those of the row the button sits in.
	 */
	@Test
	public void rowButtonsReachListListenerWithSendZeroCancelOneAndRowId() {
		ComplexPicList list = new ComplexPicList(ctx);
		final List<Click> clicks = new ArrayList<Click>();
		list.setOnItemClickListener(new ComplexPicList.OnItemClickListener() {
			@Override
			public void OnItemClicked(int index, ComplexPicListData item, ComplexPicListItem picListItem) {
			}

			@Override
			public void onBtnClicked(int index, int btnIndex, ComplexPicListItem item, Button btn) {
				clicks.add(new Click(index, btnIndex, item.getItemId()));
			}
		});
		// The rows are added with different boolean arguments; the test relies only on them ending
		// up as children 0 and 1 in the order they were added.
		list.addItem(row("qd-1001", "海景花园", "3张"), false);
		list.addItem(row("qd-1002", "青岛花园", "1张"), true);
		layout(list, 480, 800);

		assertEquals(2, list.getChildCount());
		ComplexPicListItem second = (ComplexPicListItem) list.getChildAt(1);
		// performClick returns true only when a click listener ran, so these asserts also check
		// that both buttons of a row are wired.
		assertTrue(second.findViewById(R.id.btn1).performClick());
		assertTrue(second.findViewById(R.id.btn2).performClick());
		ComplexPicListItem first = (ComplexPicListItem) list.getChildAt(0);
		first.findViewById(R.id.btn2).performClick();

		// Traced: second row btn1 gives (1, 0, qd-1002), second row btn2 gives (1, 1, qd-1002),
		// first row btn2 gives (0, 1, qd-1001).
		assertEquals(3, clicks.size());
		assertEquals(0, clicks.get(0).btn);
		assertEquals(1, clicks.get(0).index);
		assertEquals("qd-1002", clicks.get(0).id);
		assertEquals(1, clicks.get(1).btn);
		assertEquals(1, clicks.get(1).index);
		assertEquals("qd-1002", clicks.get(1).id);
		assertEquals(1, clicks.get(2).btn);
		assertEquals(0, clicks.get(2).index);
		assertEquals("qd-1001", clicks.get(2).id);
	}

	/**
	 * A reused row view must drop the image of the row it showed before when the new row has no
	 * drawable to set.
	 */
	@Test
	public void recycledRowWithoutImageShowsNoOldImage() {
		ComplexPicListAdapter adapter = new ComplexPicListAdapter();
		ComplexPicListData withPic = new ComplexPicListData("p1", "IMG_01", "120KB",
				new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		ComplexPicListData withoutPic = new ComplexPicListData("p2", "IMG_02", "98KB", null);
		// An image file whose thumbnail is not loaded yet: the adapter calls no setImg at all.
		withoutPic.useImageFile = true;
		adapter.data.add(withPic);
		adapter.data.add(withoutPic);
		FrameLayout parent = new FrameLayout(ctx);

		// The first view gets its drawable from withPic, so a non-null image here proves there is
		// something stale to clear.
		View v = adapter.getView(0, null, parent);
		assertNotNull(((ImageView) v.findViewById(R.id.img)).getDrawable());
		// Passing v as the convert view lets the adapter reuse it; assertSame confirms that it
		// did.
		View recycled = adapter.getView(1, v, parent);

		assertSame(v, recycled);
		assertEquals("p2", ((ComplexPicListItem) recycled).getItemId());
		assertNull(((ImageView) recycled.findViewById(R.id.img)).getDrawable());
	}

	/**
	 * Same reuse rule for charge rows: a ChargeData with no time must leave dateTime empty rather
	 * than keep the previous row's time.
	 */
	@Test
	public void recycledChargeRowWithoutTimeShowsNoOldTime() {
		ChargeInfoList charges = new ChargeInfoList();
		ChargeData dated = new ChargeData();
		dated.amount = "50";
		dated.time = "2025-03-01 10:20";
		charges.addData(dated);
		charges.addData(new ChargeData());
		ChargeListAdapter adapter = new ChargeListAdapter(ctx);
		adapter.setList(charges);
		FrameLayout parent = new FrameLayout(ctx);

		View v = adapter.getView(0, null, parent);
		// The second row is bound into the first row's view, so any text left in dateTime would be
		// from the dated row.
		assertSame(v, adapter.getView(1, v, parent));
		assertEquals("", ((TextView) v.findViewById(R.id.dateTime)).getText().toString());
	}

	@Test
	public void cellWithoutBackgroundDraws() {
		ImageRelativeLayout cell = new ImageRelativeLayout(ctx);
		layout(cell, 100, 100);
		cell.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void backKeyOnNoticeReportsOneKnownClick() {
		NotificationWidget notice = new NotificationWidget(ctx, "公告", "明日系统维护", false);
		final int[] known = new int[1];
		notice.setOnButtonClickedListener(new NotificationWidget.OnButtonClickListener() {
			@Override
			public void onViewDetailClicked() {
			}

			@Override
			public void onKnownClicked() {
				known[0]++;
			}
		});
		// show() registers the dialog with Robolectric, which is how getLatestDialog finds it.
		notice.show();
		Dialog d = ShadowDialog.getLatestDialog();
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, known[0]);
	}

	@Test
	public void waitingRowsSurviveSerialization() throws Exception {
		Vector<ComplexPicListData> rows = new Vector<ComplexPicListData>();
		ComplexPicListData d = row("qd-1001", "海景花园", "3张");
		d.imageFilePath = "/sdcard/com.evmeTra/p1.jpg";
		d.useImageFile = true;
		d.imgBtn1 = ctx.getResources().getDrawable(android.R.drawable.ic_menu_send);
		d.pic = new java.lang.ref.SoftReference<BitmapDrawable>(
				new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		rows.add(d);

		// The whole Vector is written to and read from memory, the same path a saved list would
		// take.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(rows);
		out.close();
		@SuppressWarnings("unchecked")
		Vector<ComplexPicListData> back = (Vector<ComplexPicListData>) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();

		ComplexPicListData r = back.get(0);
		assertEquals("qd-1001", r.id);
		assertEquals("海景花园", r.title);
		assertEquals("3张", r.subTitle);
		assertEquals("/sdcard/com.evmeTra/p1.jpg", r.imageFilePath);
		assertTrue(r.useImageFile && r.showBtn1 && r.showBtn2);
		// Bitmaps and button images are not kept; the list loads and sets them again.
		assertNull(r.pic);
		assertNull(r.imgBtn1);
	}

	// ---------------------------------------------------------------- SimplePicList

	@Test
	public void tapOnPullHeaderReachesNoItemListener() {
		// performItemClick on the pull header's view at position 0 must not reach OnItemClicked;
		// clicked stays empty.
		SimplePicList list = new SimplePicList(ctx);
		final List<Integer> clicked = new ArrayList<Integer>();
		list.setOnItemClickListener(new SimplePicList.OnItemClickListener() {
			@Override
			public void OnItemClicked(int index, SimplePicListData data, SimplePicListItem view) {
				clicked.add(index);
			}

			@Override
			public void onItemBtnClicked(int index, SimplePicListData data, SimplePicListItem view) {
			}
		});
		list.addItem(new SimplePicListData("qd-1001", "海景花园", "3张", "", null), true);
		list.performItemClick(list.getHeadItem().getView(), 0, 0);
		assertTrue(clicked.isEmpty());
	}

	@Test
	public void emptyingListAfterDestroyHeader() {
		// After destroyHeader the list still finds the row by id, and after clear get(0) returns
		// null instead of throwing.
		SimplePicList list = new SimplePicList(ctx);
		list.addItem(new SimplePicListData("qd-1001", "海景花园", "3张", "", null), true);
		list.destroyHeader();
		assertNotNull(list.remove("qd-1001", true));
		list.clear();
		assertNull(list.get(0));
	}

	// ---------------------------------------------------------------- fling

	/** A 100x100 view showing a 500x500 bitmap at scale 0.8 (400x400), offset (-150, -150). */
	private ScaleableImageView zoomedImage() {
		// Setting scale and translate with false applies them at once, as the assert on
		// getTranslationX right after shows.
		ScaleableImageView v = new ScaleableImageView(ctx);
		v.setImageDrawable(new BitmapDrawable(ctx.getResources(),
				Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)));
		layout(v, 100, 100);
		v.setScale(0.8f, false);
		v.setTranslate(-150, -150, false);
		assertEquals(-150f, v.getTranslationX(), 0f);
		return v;
	}

	private static void touch(View v, long downTime, int action, float x, float y) {
		// Every event of one gesture shares downTime; each event comes from the MotionEvent pool,
		// so it is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags up-left in steps of 8 px and lets go, which starts a fling of first step -12. */
	private static void dragAndRelease(View v) {
		// Two moves of -8 on each axis, then the finger lifts at the last point without moving
		// further.
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, 60, 60);
		touch(v, down, MotionEvent.ACTION_MOVE, 52, 52);
		touch(v, down, MotionEvent.ACTION_MOVE, 44, 44);
		touch(v, down, MotionEvent.ACTION_UP, 44, 44);
	}

	@Test
	public void flingMovesImageOnAndStops() {
		ScaleableImageView v = zoomedImage();
		dragAndRelease(v);
		// Both moves apply during the drag itself: -150 - 8 - 8 = -166, before any frame has run.
		assertEquals(-166f, v.getTranslationX(), 0f);
		// A non-null animator shows the release started a fling.
		assertNotNull(v.animator);

		shadowOf(Looper.getMainLooper()).idle();
		// First frame: the full first step (int)(-8 * 1.6) = -12.
		assertEquals(-178f, v.getTranslationX(), 0f);

		idleFor(2000);
		// 18 frames shrinking linearly from -12: -12 * 9.5 = -114 in all.
		assertEquals(-280f, v.getTranslationX(), 0f);
		// The drag was diagonal, so Y follows the same path as X.
		assertEquals(-280f, v.getTranslationY(), 0f);
		assertNull("the end of the fling released the animator", v.animator);

		// Running the clock further changes nothing, so no frame is posted after the end.
		idleFor(2000);
		assertEquals(-280f, v.getTranslationX(), 0f);
	}

	@Test
	public void touchDuringFlingStopsItWithoutLaterMoves() {
		ScaleableImageView v = zoomedImage();
		dragAndRelease(v);
		idleFor(60);
		float x = v.getTranslationX();
		// Between the position after the first frame (-178) and the final one (-280), so the fling
		// was stopped partway.
		assertTrue(x < -178f && x > -280f);

		// A tap cancels the fling and starts none of its own.
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, 50, 50);
		assertNull(v.animator);
		touch(v, down, MotionEvent.ACTION_UP, 50, 50);
		assertNull(v.animator);
		idleFor(2000);
		// The position frozen at the tap stays the same for two more seconds.
		assertEquals(x, v.getTranslationX(), 0f);
	}

	@Test
	public void nonBitmapImageMeasuresAndDraws() {
		// A ColorDrawable has no bitmap; measuring and drawing must still work, and the test
		// passes if nothing throws.
		ScaleableImageView v = new ScaleableImageView(ctx);
		v.setImageDrawable(new ColorDrawable(0xff3366aa));
		layout(v, 100, 100);
		v.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Records every frame step, counts onAnimEnd calls and notes whether each callback ran on the
	 * main looper. Setting cancelAfter makes it cancel the animator from inside the callback after
	 * that many frames; the default -1 never matches, because the list size is at least 1.
	 */
	private static class Recorder implements TransLateAnimator.OnAnimActionListener {
		final List<int[]> frames = new ArrayList<int[]>();
		int ends = 0;
		boolean onUiThread = true;
		int cancelAfter = -1;

		@Override
		public void onPlayNextFrame(TransLateAnimator a, int moveX, int moveY) {
			// The &= keeps onUiThread false once any callback has run off the main thread.
			onUiThread &= Looper.myLooper() == Looper.getMainLooper();
			frames.add(new int[] { moveX, moveY });
			if (frames.size() == cancelAfter)
				a.cancel();
		}

		@Override
		public void onAnimEnd(TransLateAnimator a) {
			onUiThread &= Looper.myLooper() == Looper.getMainLooper();
			ends++;
		}
	}

	@Test
	public void flingStartsAtGivenStepAndSlowsToAStopOnTheUiThread() throws Exception {
		final Recorder rec = new Recorder();
		final TransLateAnimator a = new TransLateAnimator();
		a.setActionListener(rec);
		// Started off the UI thread; the frames still arrive on it.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				a.start(30, -20, 10);
			}
		});
		t.start();
		// Joining makes sure start() has returned before the looper is run, so every frame is
		// already queued on the main looper.
		t.join();
		idleFor(2000);

		assertEquals(10, rec.frames.size());
		assertEquals(1, rec.ends);
		assertTrue(rec.onUiThread);
		assertEquals(30, rec.frames.get(0)[0]);
		assertEquals(-20, rec.frames.get(0)[1]);
		int sumX = 0, sumY = 0;
		for (int i = 0; i < rec.frames.size(); i++) {
			sumX += rec.frames.get(i)[0];
			sumY += rec.frames.get(i)[1];
			if (i > 0) {
				// X shrinks toward zero from above and Y rises toward zero from below, so X never
				// grows and Y never falls.
				assertTrue(rec.frames.get(i)[0] <= rec.frames.get(i - 1)[0]);
				assertTrue(rec.frames.get(i)[1] >= rec.frames.get(i - 1)[1]);
			}
		}
		// 30 * (10 + 9 + ... + 1) / 10 and -20 * 5.5
		assertEquals(165, sumX);
		assertEquals(-110, sumY);
		int[] last = rec.frames.get(rec.frames.size() - 1);
		assertTrue(Math.abs(last[0]) <= 4 && Math.abs(last[1]) <= 3);
	}

	@Test
	public void noCallbackAfterCancel() {
		Recorder inside = new Recorder();
		inside.cancelAfter = 3;
		TransLateAnimator a = new TransLateAnimator();
		a.setActionListener(inside);
		a.start(10, 10, 18);
		idleFor(2000);
		assertEquals(3, inside.frames.size());
		assertEquals(0, inside.ends);

		Recorder outside = new Recorder();
		TransLateAnimator b = new TransLateAnimator();
		b.setActionListener(outside);
		b.start(10, 10, 18);
		// idle() runs only what is due now, so exactly one frame has run before the cancel.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, outside.frames.size());
		b.cancel();
		idleFor(2000);
		assertEquals(1, outside.frames.size());
		assertEquals(0, outside.ends);
	}
}
