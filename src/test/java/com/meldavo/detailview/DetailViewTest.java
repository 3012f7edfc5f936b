package com.meldavo.detailview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.ListHost;
import com.meldavo.map.MapParentViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The detail screen of an entity: its sections from the event's configuration, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

	private static ExpandableListView sections(ListHost lists) {
		// The sections list of the fragment ListHost currently shows.
		return (ExpandableListView) lists.screen().getView().findViewById(R.id.detail_view_list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The group of the section titled title. */
	private static int group(ExpandableListView list, String title) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			// The first group whose built group view shows this title wins; if no group matches,
			// the method throws.
			if (text(adapter.getGroupView(group, true, null, list), R.id.txtVwGroupTitle).equals(title)) {
				return group;
			}
		}
		throw new AssertionError("no section " + title);
	}

	private static void tapChild(ListHost lists, String section, int child) throws InterruptedException {
		ExpandableListView list = sections(lists);
		int group = group(list, section);
		View view = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		// performItemClick takes a flat list position, so the packed group/child pair is converted
		// first; the child index must exist in that group.
		list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		lists.settle();
	}

	private static Intent nextActivity(ListHost lists) {
		// Takes the next started activity off the queue, so each call returns a different intent.
		return shadowOf(lists.main).getNextStartedActivity();
	}

	@Test
	public void theDetailScreenShowsTheConfiguredSectionsWithTheirRows() throws Exception {
		ListHost lists = new ListHost();
		lists.show("meglink://BOOTH/b0000001");
		ExpandableListView list = sections(lists);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();

		// company_tabs without "image" (the booth has none): the title first, sections without rows left out
		List<String> titles = new ArrayList<String>();
		// Starts at group 1 because group 0 holds the title row, checked below; each entry is a
		// section title followed by its child count.
		for (int group = 1; group < adapter.getGroupCount(); group++) {
			titles.add(text(adapter.getGroupView(group, true, null, list), R.id.txtVwGroupTitle) + " " + adapter.getChildrenCount(group));
		}
		assertEquals("[Contact details 5, Description 1, Locations 1, Products 1, Sessions 1, Documents 1, Categories 2, Brands 1]", titles.toString());
		assertEquals("Acme Office Furniture", text(adapter.getChildView(0, 0, false, null, list), R.id.title));
		// The Brands section is shown expanded.
		assertTrue(list.isGroupExpanded(group(list, "Brands")));
	}

	@Test
	public void theDetailScreenComesBackWhenAndroidRebuildsTheActivity() throws Exception {
		ListHost lists = new ListHost();
		lists.show("meglink://BOOTH/b0000001");

		// The rebuilt activity is wrapped in a new ListHost on the same AppHost, so settle and
		// screen act on it.
		ListHost rebuilt = new ListHost(lists.host, lists.host.rebuildEvent());
		rebuilt.settle();
		ExpandableListView list = sections(rebuilt);
		assertEquals("Acme Office Furniture", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.title));
	}

	@Test
	public void eachActionStartsWhatItStandsFor() throws Exception {
		ListHost lists = new ListHost();
		lists.show("meglink://BOOTH/b0000001");
		// Takes the activities started while the booth was shown off the queue, so each
		// nextActivity below returns the one its action started.
		while (nextActivity(lists) != null) {
		}

		// the star takes Acme (in my plan) out of it
		shadowOf(lists.main).clickMenuItem(R.id.myplanIndicator);
		// The star toggles the booth's my_plan; b0000001 starts in the plan, so one click leaves
		// 0.
		assertEquals("0", lists.value("select my_plan from BOOTH where uuid='b0000001'"));

		shadowOf(lists.main).clickMenuItem(R.id.share);
		Intent share = nextActivity(lists);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Acme Office Furniture"));

		shadowOf(lists.main).clickMenuItem(R.id.add_to_contacts);
		Intent contact = nextActivity(lists);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
		assertEquals("Acme Office Furniture", contact.getStringExtra("name"));

		shadowOf(lists.main).clickMenuItem(R.id.email);
		Intent mail = nextActivity(lists);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@acme.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Sample Expo 2036: Acme Office Furniture", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// contact rows: the phone calls, the address goes to maps
		tapChild(lists, "Contact details", 1);
		assertEquals(Intent.ACTION_DIAL, nextActivity(lists).getAction());
		tapChild(lists, "Contact details", 0);
		assertTrue(nextActivity(lists).getDataString().startsWith("geo:0,0?q=Messeplatz 1"));

		// the website row opens the page in the app
		tapChild(lists, "Contact details", 4);
		assertTrue(lists.screen() instanceof WebviewFragment);
		lists.main.onBackPressed();
		lists.settle();

		// a related row opens its own detail screen
		tapChild(lists, "Products", 0);
		assertEquals("PRODUCT/pr000001", lists.screen().getTag());
		lists.main.onBackPressed();
		lists.settle();

		// navigation to the booth's node on the map
		shadowOf(lists.main).clickMenuItem(R.id.navigationText);
		lists.settle();
		// The navigation meglink has an empty origin and the booth's node as its destination.
		assertEquals("meglink://navigation?origin=&destination=n0000002", lists.screen().getTag());
		assertTrue(lists.screen() instanceof MapParentViewFragment);

		// a session goes to the calendar
		lists.show("meglink://SESSION/s000000001");
		shadowOf(lists.main).clickMenuItem(R.id.add_to_calendar);
		Intent calendar = nextActivity(lists);
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		// beginTime is the session's start, in milliseconds since the epoch.
		assertEquals(2108188800000L, calendar.getLongExtra("beginTime", 0));
		assertEquals("Opening Keynote: The Future of Work", calendar.getStringExtra("title"));
	}

	@Test
	public void theProductImageOpensFullSize() throws Exception {
		StubServer.start();
		ListHost lists = new ListHost();
		lists.show("meglink://PRODUCT/pr000001");
		lists.settle();
		ExpandableListView list = sections(lists);

		// the image section comes first, its picture loaded from the server
		View image = list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.image);
		lists.settle();
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		assertEquals(120, bitmap.getWidth());

		image.performClick();
		lists.settle();
		assertTrue(lists.screen() instanceof DetailImageViewFragment);
		ImageView full = (ImageView) lists.screen().getView().findViewById(R.id.image);
		// The full-size screen shows a wider image (480 px) than the one in the section (120 px).
		assertEquals(480, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
	}
}
