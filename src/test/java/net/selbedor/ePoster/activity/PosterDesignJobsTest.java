/*
 * Robolectric tests drive the poster design screens through their real views and events. They pick
 * pictures in AlbumActivity from a media store answered by a local ContentProvider, then drop a
 * strip picture on grid cells to make a PosterImagePane. That pane is moved or deleted through its
 * long-press menu, and taps on strip pictures are told apart from long presses. They also follow
 * CopyOfMainActivity's menu buttons to the screens they start. The picked-picture list and
 * AlbumHelper are static and outlive a single test, so setUp resets both before each one.
 */
package net.selbedor.ePoster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import net.selbedor.common.control.imageSel.AlbumActivity;
import net.selbedor.common.control.imageSel.GalleryActivity;
import net.selbedor.common.control.imageSel.util.AlbumHelper;
import net.selbedor.common.control.imageSel.util.Bimp;
import net.selbedor.common.control.imageSel.util.ImageItem;
import net.selbedor.ePoster.control.PosterEmptyPane;
import net.selbedor.ePoster.control.PosterImagePane;

/**
 * The poster designer (AaTestActivity, its earlier AaaTestActivity) with the album and gallery it
 * opens, and the old home screen CopyOfMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PosterDesignJobsTest {

	@Before
	public void setUp() throws Exception {
		// the picked pictures and the album's folder list are static singletons
		Bimp.tempSelectBitmap.clear();
		// Reflection nulls AlbumHelper's private static instance field, so no helper built against
		// an earlier test's media store is reused.
		TestJkApplication.setField(AlbumHelper.class, null, "instance", null);
	}

	@Test
	public void picturesPickedInTheAlbumFillTheStripAndTheGallery() throws Exception {
		// Two pictures in one folder, so the album grid shows cells at positions 0 and 1.
		mediaStore("a", "b");
		AaTestActivity design = Robolectric.buildActivity(AaTestActivity.class).setup().get();
		design.findViewById(R.id.btnSelImage).performClick();
		// The album is built from the very intent the designer started for a result, and its
		// result code and intent are handed back by receiveResult.
		ShadowActivity.IntentForResult pick = shadowOf(design).getNextStartedActivityForResult();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick.intent).setup().get();
		toggle(album, 0).performClick();
		toggle(album, 1).performClick();
		album.findViewById(R.id.btnOk).performClick();
		shadowOf(design).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

		LinearLayout strip = (LinearLayout) design.findViewById(R.id.imageList);
		// The strip holds one more child than the two pictures picked.
		assertEquals(3, strip.getChildCount());
		// Tapping child 1 must open the gallery on page 1, so strip index and gallery page line
		// up.
		strip.getChildAt(1).performClick();
		Intent show = shadowOf(design).getNextStartedActivity();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, show).setup().get();
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.gallery01)).getCurrentItem());
	}

	@Test
	public void theAlbumTakesAtMost99Pictures() throws Exception {
		mediaStore("a");
		// The shared selection is filled to 99 before the album opens, so the first toggle would
		// make 100.
		for (int i = 0; i < 99; i++) {
			Bimp.tempSelectBitmap.add(new ImageItem());
		}
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		ToggleButton toggle = toggle(album, 0);
		toggle.performClick();
		// The click is refused: the toggle is unchecked again, the list stays at 99, and the toast
		// is alertOverNum formatted with the limit.
		assertFalse(toggle.isChecked());
		assertEquals(99, Bimp.tempSelectBitmap.size());
		assertEquals(String.format(album.getString(R.string.alertOverNum), "99"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDroppedPictureBecomesAPaneMovedUpAndDownAndDeletedThroughItsMenu() throws Exception {
		AaTestActivity design = designWithOnePicture();
		RelativeLayout grid = (RelativeLayout) design.findViewById(R.id.detail);
		// dropped on the third left cell: the picture covers the free cells 5, 3 and 1 above it
		PosterImagePane pane = drop(design, 5);
		// Left cells step by 2 (1, 3, 5, 7 ...), so a drop on cell 5 gives a pane three rows tall
		// with its top at cell 1.
		assertEquals(3, pane.posterContentBean.rows);

		// One row down moves the top cell from 1 to 3: cell 1 is freed and cell 7, the next left
		// cell below the pane, is taken.
		menu(pane, R.id.relLayoutMoveDown);
		assertEquals(3, pane.getTag());
		assertTrue(((PosterEmptyPane) grid.findViewById(1)).isEmpty());
		assertFalse(((PosterEmptyPane) grid.findViewById(7)).isEmpty());

		// One row up reverses it: the top is back at cell 1, and cell 7 is free again.
		menu(pane, R.id.relLayoutMoveUp);
		assertEquals(1, pane.getTag());
		assertFalse(((PosterEmptyPane) grid.findViewById(1)).isEmpty());
		assertTrue(((PosterEmptyPane) grid.findViewById(7)).isEmpty());
		// a second picture in the top cell, freed again, keeps the pane from moving up
		menu(pane, R.id.relLayoutMoveDown);
		// This drop makes a new pane in cell 1, and the returned pane is ignored.
		drop(design, 1);
		// With cell 1 taken, the move up is refused: the pane keeps tag 3 and still holds cell 7.
		menu(pane, R.id.relLayoutMoveUp);
		assertEquals(3, pane.getTag());
		assertFalse(((PosterEmptyPane) grid.findViewById(7)).isEmpty());

		// Deleting takes the pane off the grid and frees the three cells it last covered, 3, 5 and
		// 7.
		menu(pane, R.id.relLayoutDelete);
		assertNull(pane.getParent());
		for (int id = 3; id <= 7; id += 2) {
			assertTrue(((PosterEmptyPane) grid.findViewById(id)).isEmpty());
		}
	}

	@Test
	public void aLongPressOnAPaneShowsItsMenuAndTheLiftOpensNoGallery() throws Exception {
		AaTestActivity design = designWithOnePicture();
		PosterImagePane pane = drop(design, 5);
		// The finger goes down, then the main looper runs for a second so the pending long-press
		// check fires before the finger lifts.
		touch(pane, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(pane, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		// The menu dialog holds the delete row, and the lift after the long press starts no
		// activity.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.relLayoutDelete));
		assertNull(shadowOf(design).getNextStartedActivity());
	}

	@Test
	public void aTapOnAStripPictureOpensTheGalleryAndStartsNoDrag() throws Exception {
		// Both designers are checked the same way. designWithOnePicture runs first, so the shared
		// selection already holds a picture when AaaTestActivity is built.
		Activity[] designers = { designWithOnePicture(), Robolectric.buildActivity(AaaTestActivity.class).setup().get() };
		for (Activity design : designers) {
			View picture = ((LinearLayout) design.findViewById(R.id.imageList)).getChildAt(0);
			touch(picture, MotionEvent.ACTION_DOWN);
			touch(picture, MotionEvent.ACTION_UP);
			// well past the long-press time
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(GalleryActivity.class.getName(), shadowOf(design).getNextStartedActivity().getComponent().getClassName());
			// mLocalDragState on ViewRootImpl is read through reflection, and a null value is
			// taken to mean no drag began from the picture.
			assertNull(TestJkApplication.field(ViewRootImpl.class, picture.getViewRootImpl(), "mLocalDragState"));
		}
	}

	@Test
	public void aPaneReachingTheGridBottomStaysWhenMovedDown() throws Exception {
		// dropped on the last left cell: the picture covers the whole left column
		PosterImagePane pane = drop(designWithOnePicture(), 49);
		menu(pane, R.id.relLayoutMoveDown);
		// The pane already reaches the last left cell, so there is no row below it and its top
		// stays at cell 1.
		assertEquals(1, pane.getTag());
		// dropped on the right edge of the last left cell: a two-column picture covering the grid
		AaTestActivity design = designWithOnePicture();
		// An x of the cell's width minus one lands on its right edge, which makes the dropped
		// picture two columns wide.
		pane = drop(design, 49, design.findViewById(49).getWidth() - 1);
		assertEquals(2, pane.posterContentBean.cols);
		menu(pane, R.id.relLayoutMoveDown);
		assertEquals(1, pane.getTag());
	}

	@Test
	public void aTwoColumnPanePushedDownFreesItsCellsOnLaterPushes() throws Exception {
		AaTestActivity design = designWithOnePicture();
		RelativeLayout grid = (RelativeLayout) design.findViewById(R.id.detail);
		// The cell width, read after layout, gives the x used for each right-edge drop.
		int width = grid.findViewById(1).getWidth();
		// left picture on cells 1 and 3, right picture on 2 and 4, a two-column picture on 5 and 6
		drop(design, 3);
		drop(design, 4, width - 1);
		drop(design, 5, width - 1);
		// Panes are found by tag, and a pane's tag holds the id of its top cell.
		PosterImagePane right = (PosterImagePane) grid.findViewWithTag(2);
		PosterImagePane wide = (PosterImagePane) grid.findViewWithTag(5);
		assertEquals(2, wide.posterContentBean.cols);
		// the right picture pushes the wide one down a row, and both go back up
		menu(right, R.id.relLayoutMoveDown);
		// Moving the right picture from 2 and 4 down to 4 and 6 pushes the wide pane, which holds
		// cell 6, from 5 down to 7.
		assertEquals(7, wide.getTag());
		menu(right, R.id.relLayoutMoveUp);
		menu(wide, R.id.relLayoutMoveUp);
		assertEquals(5, wide.getTag());
		// now the left picture pushes it: only cell 5 is taken over, cell 6 is left free
		menu((PosterImagePane) grid.findViewWithTag(1), R.id.relLayoutMoveDown);
		assertEquals(7, wide.getTag());
		assertFalse(((PosterEmptyPane) grid.findViewById(5)).isEmpty());
		assertTrue(((PosterEmptyPane) grid.findViewById(6)).isEmpty());
	}

	@Test
	public void theEarlierDesignerAddsAPaneWhenADragLeavesIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnTest).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		AaaTestActivity design = Robolectric.buildActivity(AaaTestActivity.class, next).setup().get();
		// The pane count is taken before the event, so the check below only needs a change of one.
		int panes = design.detailLayout.getChildCount();
		// the system hands a drag leaving a view straight to its listener
		design.onDrag(design.detailLayout, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_EXITED).build());
		// The exited drag adds exactly one pane, and the toast reports drag position 0.
		assertEquals(panes + 1, design.detailLayout.getChildCount());
		assertEquals("dragPos:0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOldHomeScreenMenuOpensItsScreens() throws Exception {
		CopyOfMainActivity home = Robolectric.buildActivity(CopyOfMainActivity.class).setup().get();
		// Buttons and expected screens pair by index; the settings and about buttons both open
		// AboutActivity.
		int[] buttons = { R.id.btnHaibao, R.id.btnHaoyou, R.id.btnSetting, R.id.btnZhanghu, R.id.btnAbout,
				R.id.btnShoucang, R.id.btnMessage };
		Class<?>[] screens = { ChatRoomActivity.class, FriendViewPagerActivity.class, AboutActivity.class,
				UserZhanghuActivity.class, AboutActivity.class, WebViewActivity.class, MessageActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the first and sixth buttons are checked for a viewUrl extra, each against its
			// own value.
			if (i == 0 || i == 5) {
				assertEquals(i == 0 ? "chatRoom" : "choujiang", next.getStringExtra("viewUrl"));
			}
		}
		// five quick taps on the picture show the push registration
		for (int i = 0; i < 5; i++) {
			home.findViewById(R.id.adImage).performClick();
		}
		// Only the webUrl marker in the toast is checked, not the whole message.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("webUrl "));
	}

	private AaTestActivity designWithOnePicture() throws Exception {
		// A real picture file joins the shared selection before the designer is built, so its
		// strip shows it on creation.
		ImageItem item = new ImageItem();
		item.imagePath = picture("a");
		Bimp.tempSelectBitmap.add(item);
		AaTestActivity design = Robolectric.buildActivity(AaTestActivity.class).setup().get();
		// Idling the main looper lets posted work finish before tests read cell widths or the
		// strip.
		shadowOf(Looper.getMainLooper()).idle();
		return design;
	}

	/** Drops the strip's first picture on the left half of left cell id; gives the pane made from cell 1 down. */
	private static PosterImagePane drop(AaTestActivity design, int id) {
		return drop(design, id, 1);
	}

	/** Drops the strip's first picture on cell id at x; gives the pane made from cell 1 down. */
	private static PosterImagePane drop(AaTestActivity design, int id, float x) {
		RelativeLayout grid = (RelativeLayout) design.findViewById(R.id.detail);
		View picture = ((LinearLayout) design.findViewById(R.id.imageList)).getChildAt(0);
		View cell = grid.findViewById(id);
		// The drop is preceded by ACTION_DRAG_STARTED on the same cell. It carries the strip
		// picture as local state, the way a drag begun from the strip would.
		cell.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		cell.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(x)
				.setLocalState(picture).build());
		// The pane is looked up by tag 1 whatever cell was dropped on, so a drop that doesn't
		// reach cell 1 returns some other pane or null.
		return (PosterImagePane) grid.findViewWithTag(1);
	}

	/** A finger at (1, 1) of the view goes down or up. */
	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now, at point (1, 1) inside the view, with meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	/** Long-presses the pane and taps the given row of its menu. */
	private static void menu(PosterImagePane pane, int row) {
		// Each call opens a fresh menu, because the row is looked up in the latest dialog and
		// tapping a row acts on the pane.
		pane.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
	}

	private static ToggleButton toggle(AlbumActivity album, int position) {
		// Idling first lets the album grid lay out its cells; before that, getChildAt can return
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		return (ToggleButton) grid.getChildAt(position).findViewById(R.id.toggle_button);
	}

	private static String picture(String name) throws Exception {
		// Writes a real 40 by 30 PNG to the cache dir, so code that decodes the path finds an
		// image. Reusing a name overwrites the file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** The media store holds these pictures, in one folder. */
	private static void mediaStore(String... names) throws Exception {
		// Each row gets bucket id 1 and the same bucket name, so every picture lands in one folder
		// in list order.
		MatrixCursor media = new MatrixCursor(new String[] { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA });
		for (String name : names) {
			media.addRow(new Object[] { "1", "Camera", picture(name) });
		}
		// Registering under MediaStore.AUTHORITY routes content-resolver queries for media store
		// URIs to MediaStoreStandIn.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreStandIn(media));
	}

	/**
	 * Answers every query with the one cursor given, ignoring uri, projection, selection and
	 * order. getType and insert give null, and delete and update give 0.
	 */
	private static class MediaStoreStandIn extends ContentProvider {
		private final Cursor media;

		MediaStoreStandIn(Cursor media) {
			this.media = media;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return media;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
