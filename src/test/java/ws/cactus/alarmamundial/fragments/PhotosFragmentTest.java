/*
 * Robolectric tests of the photos tab. Each test first chooses through AppHost whether a server
 * answers. openPhotos then starts the main activity, selects tab 0 and waits until the date text
 * is filled. After that a test taps the next and previous buttons, drags the pager or broadcasts a
 * list update, and checks the date, description and author texts and the button visibilities. The
 * photos field is set only by openPhotos, so every helper needs that call first, and AppHost.stop
 * ends each test.
 */
package ws.cactus.alarmamundial.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import ws.cactus.alarmamundial.AppHost;
import ws.cactus.alarmamundial.MainActivity;
import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.intent.PhotoListUpdateIntent;
import ws.cactus.alarmamundial.utils.CacheHelper;
import ws.cactus.alarmamundial.views.CustomViewPager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosFragmentTest {

	/**
	 * The tab's content view. It stays null until openPhotos runs, so text, visibility and tap
	 * fail on a null view before that.
	 */
	private View photos;

	@After
	public void stop() {
		AppHost.stop();
	}

	/** Starts the app and selects the photos tab, which asks for an update of the list. */
	private void openPhotos() {
		MainActivity main = AppHost.startMain().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		photos = main.findViewById(R.id.realtabcontent);
		// A non-empty date means the first photo of some list is on screen, so the assertions that
		// follow never see a blank tab.
		AppHost.settleUntil(() -> text(R.id.photo_desc_date).length() > 0);
	}

	private String text(int id) {
		return ((TextView) photos.findViewById(id)).getText().toString();
	}

	private List<String> texts() {
		// The order is date, description, author, matching the expected lists below.
		return Arrays.asList(text(R.id.photo_desc_date), text(R.id.photo_desc_text), text(R.id.photo_copyright_author));
	}

	private int visibility(int id) {
		return photos.findViewById(id).getVisibility();
	}

	private void tap(int id) {
		photos.findViewById(id).performClick();
		// Settles after the click so the texts and visibilities read next reflect the new
		// position.
		AppHost.settle();
	}

	@Test
	public void photosStepThroughTheUpdatedListWithTheButtons() throws Exception {
		AppHost.startServer();
		openPhotos();
		assertEquals(Arrays.asList("June 12 2014", "Brazil celebrates the first goal of the World Cup in Sao Paulo.", "Fotógrafo 1"), texts());
		// On the first photo only the next button shows.
		assertEquals(View.GONE, visibility(R.id.previous));
		assertEquals(View.VISIBLE, visibility(R.id.next));

		tap(R.id.next);
		assertEquals(Arrays.asList("June 13 2014", "Dutch fans fill the streets of Salvador.", "Fotógrafo 2"), texts());
		assertEquals(View.VISIBLE, visibility(R.id.previous));
		tap(R.id.next);
		// Three taps in total move from index 0 to 1, 2 and then 3, the fourth photo.
		tap(R.id.next);
		// The server's list has a fourth photo, which the bundled one lacks.
		assertEquals("Colombia is back at a World Cup after 16 years.", text(R.id.photo_desc_text));
		// Next hides on the last photo of the list.
		assertEquals(View.GONE, visibility(R.id.next));
		tap(R.id.previous);
		// Previous from index 3 goes back to index 2, dated June 14.
		assertEquals("June 14 2014", text(R.id.photo_desc_date));
		assertEquals(View.VISIBLE, visibility(R.id.next));
	}

	@Test
	public void aSwipeMovesTheTextsOnce() throws Exception {
		AppHost.startServer();
		openPhotos();
		CustomViewPager pager = (CustomViewPager) photos.findViewById(R.id.viewpager);

		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			// Ten drags of a fifteenth of the width each move the page two thirds of a width to
			// the left. That is past half, so the pager settles on the next page.
			pager.fakeDragBy(-pager.getWidth() / 15f);
		}
		pager.endFakeDrag();
		AppHost.settle();

		// The drag moves exactly one page, and the texts follow it once, not twice.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("June 13 2014", text(R.id.photo_desc_date));
		assertEquals(View.VISIBLE, visibility(R.id.previous));
	}

	@Test
	public void aPictureMissingFromTheAssetsComesFromTheServer() throws Exception {
		AppHost.startServer();
		openPhotos();
		tap(R.id.next);
		// Two taps reach index 2, the third photo.
		tap(R.id.next);
		CustomViewPager pager = (CustomViewPager) photos.findViewById(R.id.viewpager);

		// foto3 is not in assets/data/imagenes; the stand-in's is plain purple (#8E44AD).
		AppHost.settleUntil(() -> {
			// The pager keeps neighbouring pages as children as well, so every child is checked,
			// not just the shown one.
			for (int i = 0; i < pager.getChildCount(); i++) {
				Drawable drawable = ((ImageView) pager.getChildAt(i)).getDrawable();
				if (drawable instanceof BitmapDrawable) {
					int pixel = ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
					// Each channel may differ by up to 7 from the expected colour, which allows
					// for small changes from decoding or scaling.
					if (Math.abs(Color.red(pixel) - 0x8E) < 8 && Math.abs(Color.green(pixel) - 0x44) < 8
							&& Math.abs(Color.blue(pixel) - 0xAD) < 8) {
						return true;
					}
				}
			}
			return false;
		});
	}

	@Test
	public void anEmptyListAfterAShownOneHidesTheButtonsAndTexts() throws Exception {
		AppHost.noServer();
		openPhotos();
		assertEquals(View.VISIBLE, visibility(R.id.next));

		// Writes an empty photo list under imagenes.en into the cache. The broadcast then asks for
		// one update, after which the test expects the fragment to show the empty list.
		new CacheHelper(RuntimeEnvironment.getApplication()).put("imagenes.en", new ByteArrayInputStream("{\"lista\":[]}".getBytes()));
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new PhotoListUpdateIntent(RuntimeEnvironment.getApplication(), "UpdateOnce"));
		AppHost.settleUntil(() -> text(R.id.photo_desc_date).isEmpty());
		assertEquals(View.GONE, visibility(R.id.next));
		assertEquals(View.GONE, visibility(R.id.previous));
		// With no photos the progress view shows again, while both buttons hide.
		assertEquals(View.VISIBLE, visibility(R.id.photos_progress));
	}

	@Test
	public void aFailedUpdateShowsTheToastAndTheCachedList() throws Exception {
		AppHost.noServer();
		openPhotos();

		// With no server the update fails and the latest toast carries this string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photos_list_not_actualized),
				ShadowToast.getTextOfLatestToast());
		assertEquals("Fotógrafo 1", text(R.id.photo_copyright_author));
		tap(R.id.next);
		// Two taps from the first photo reach the third, and next hides there, so this list holds
		// three photos.
		tap(R.id.next);
		assertEquals(View.GONE, visibility(R.id.next));
		assertTrue(text(R.id.photo_desc_text).startsWith("The Rio de Janeiro stadium"));
	}
}
