/*
 * Runs the inbox end to end on SdkHost: bluetooth LE is switched on, the event opened, its beacon
 * start screen accepted, and the test waits until advertising the sample region yields one
 * message. Two push broadcasts then add alerts before the drawer's Messages entry opens
 * InboxFragment. The test follows the beacon message's link, goes back, checks two rows and
 * deletes them through the list's action mode, asserting both the visible rows and the count
 * MegMessageManager keeps.
 */
package com.meldavo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meldavo.R;
import com.meldavo.SdkHost;
import com.meldavo.dalronor.DalronorStartScreenActivity;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.receiver.IntentReceiver;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The inbox from the drawer menu, with a beacon's message and two pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	/**
	 * One string per adapter position, each read from the messageContext of a freshly built row
	 * view.
	 */
	private static String[] texts(ListView list) {
		String[] texts = new String[list.getAdapter().getCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = SdkHost.text(list.getAdapter().getView(i, null, list), R.id.messageContext);
		}
		return texts;
	}

	@Test
	public void listsMessagesOpensOneAndDeletesSeveralAtOnce() throws Exception {
		SdkHost host = new SdkHost();
		host.bluetoothLe();
		MainActivity main = host.openEvent(host.launch()).get();
		// The start screen is built from the intent the event started, and its accept button is
		// clicked to turn beacons on.
		Intent startScreen = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(DalronorStartScreenActivity.class, startScreen).setup().get().findViewById(R.id.accept_activate_beacons).performClick();
		host.waitFor("scanning", () -> host.advertise(SdkHost.SAMPLE_REGION, 1, 1) > 0);
		host.waitFor("the beacon's message", () -> MegMessageManager.getInstance(host.application).getMessagesListSize() == 1);
		for (String alert : new String[] { "Doors open at 9:00", "Free coffee in Hall 2" }) {
			Thread.sleep(5);
			host.broadcast(new Intent("com.urbanairship.push.PUSH_RECEIVED").setClass(host.application, IntentReceiver.class)
					.putExtra("com.urbanairship.push.ALERT", alert));
		}

		host.openMenuEntry(main, "Messages");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InboxFragment);
		ListView inbox = (ListView) main.findViewById(R.id.inboxList);
		// Newest first: the second push, then the first, then the beacon's message that arrived
		// before both.
		assertEquals("[Free coffee in Hall 2, Doors open at 9:00, The exhibitors of Hall 1 are waiting for you.]", java.util.Arrays.toString(texts(inbox)));

		// only the beacon's message links somewhere: its exhibitors list
		assertEquals(View.GONE, inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.messageViewMore).getVisibility());
		inbox.getAdapter().getView(2, null, inbox).findViewById(R.id.messageViewMore).performClick();
		host.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ListViewFragment);

		// back in the inbox, the two pushes are selected and deleted at once
		main.onBackPressed();
		host.idle();
		// Looked up again after going back, so the list in the current hierarchy is the one
		// checked.
		inbox = (ListView) main.findViewById(R.id.inboxList);
		inbox.setItemChecked(0, true);
		inbox.setItemChecked(1, true);
		// AbsListView has no public getter for the action mode it starts when items are checked in
		// modal choice mode, so the private field is read by reflection.
		Field choiceMode = AbsListView.class.getDeclaredField("mChoiceActionMode");
		choiceMode.setAccessible(true);
		ActionMode mode = (ActionMode) choiceMode.get(inbox);
		assertEquals("2 Selected", mode.getTitle().toString());
		mode.getMenu().performIdentifierAction(R.id.delete, 0);
		host.idle();

		// The same list is read again; only the message that was not checked remains, both in the
		// rows and in the manager.
		assertEquals("[The exhibitors of Hall 1 are waiting for you.]", java.util.Arrays.toString(texts(inbox)));
		assertEquals(1, MegMessageManager.getInstance(host.application).getMessagesListSize());
	}
}
