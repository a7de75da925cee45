package com.elvizo.v1;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import elvizo.v1.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Friend links used here: chloe (3) invited david (4); david invited emma (5).
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void stubs() throws Exception {
		Stubs.awaitReady();
	}

	// Job 29: chloe, who made the friend request, writes to david, and david to chloe: each
	// message reaches the friend chosen in the list
	@Test
	public void messageReachesFriend() throws Exception {
		Links.befriend(3, 4);
		String toDavid = "Sortie longue dimanche " + System.nanoTime();
		String toChloe = "D'accord pour dimanche " + System.nanoTime();

		send(3, "David Moreau", toDavid);
		assertTrue(Links.messages(4, 3).contains(";Chloe Dubois;" + toDavid));
		send(4, "Chloe Dubois", toChloe);
		assertTrue(Links.messages(3, 4).contains(";David Moreau;" + toChloe));
	}

	// An empty message (nothing, or one space) asks for the text and sends nothing
	@Test
	public void emptyMessageIsRefused() throws Exception {
		Links.befriend(3, 4);
		MsgActivity msg = msg(4);
		ListView list = msg.findViewById(R.id.listView_amis);
		shadowOf(list).performItemClick(Links.row(list, "Chloe Dubois"));
		for (String text : new String[] { "", " " }) {
			((EditText) msg.findViewById(R.id.editTextMsg)).setText(text);
			msg.findViewById(R.id.button_envoyer).performClick();
			assertEquals("Saisissez d'abord votre message.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNull(shadowOf(msg).getNextStartedActivity());
		}
	}

	// Job 30: from david's messages screen, a long press then "Message" on emma opens the history
	// of the messages both ways, oldest first
	@Test
	public void historyListsMessagesBothWays() throws Exception {
		Links.befriend(4, 5);
		String first = "Tu cours demain ? " + System.nanoTime();
		String second = "Oui, a 7h au stade " + System.nanoTime();
		assertEquals("1", Links.post(5, "request_insertmsg", "4;" + first + ";2015-06-05 18:00:00;David Moreau "));
		assertEquals("1", Links.post(4, "request_insertmsg", "5;" + second + ";2015-06-05 18:10:00;Emma Girard "));

		MsgActivity msg = msg(4);
		ListView friends = msg.findViewById(R.id.listView_amis);
		int emma = Links.row(friends, "Emma Girard");
		shadowOf(friends).performItemClick(emma);
		Links.longPress(friends, emma, "Message");
		Intent intent = shadowOf(msg).getNextStartedActivity();
		assertEquals(HistoMsgActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("5 ", intent.getStringExtra("search"));

		HistoMsgActivity histo = Robolectric.buildActivity(HistoMsgActivity.class, intent).setup().get();
		assertEquals("Messages échangés avec Emma Girard",
				((TextView) histo.findViewById(R.id.textView_titreHisto)).getText().toString());
		ListView list = histo.findViewById(R.id.listView_histo);
		int a = text(list, first), b = text(list, second);
		assertTrue(a >= 0 && a < b);
		assertEquals("Emma Girard - 2015-06-05 18:00:00", item(list, a).get("fcm"));
		assertEquals("David Moreau - 2015-06-05 18:10:00", item(list, b).get("fcm"));
	}

	// Job 30: the history opened is the one of the row long-pressed, not of the row tapped before
	@Test
	public void historyOfThePressedRow() throws Exception {
		Links.befriend(3, 4);
		Links.befriend(4, 5);
		MsgActivity msg = msg(4);
		ListView friends = msg.findViewById(R.id.listView_amis);
		shadowOf(friends).performItemClick(Links.row(friends, "Chloe Dubois"));
		Links.longPress(friends, Links.row(friends, "Emma Girard"), "Message");
		Intent intent = shadowOf(msg).getNextStartedActivity();
		assertEquals("5 ", intent.getStringExtra("search"));
		assertEquals("Emma Girard ", intent.getStringExtra("name"));
	}

	/** MsgActivity as MainActivity's button_msg starts it. */
	private static MsgActivity msg(int user) {
		Intent intent = new Intent().setClassName("elvizo.v1", MsgActivity.class.getName())
				.putExtra("login", Links.LOGINS.get(user)).putExtra("passw", Links.LOGINS.get(user) + "1");
		return Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
	}

	/** user taps the friend in the list, writes the text and presses button_envoyer. */
	private static void send(int user, String friend, String text) {
		MsgActivity msg = msg(user);
		ListView list = msg.findViewById(R.id.listView_amis);
		shadowOf(list).performItemClick(Links.row(list, friend));
		((EditText) msg.findViewById(R.id.editTextMsg)).setText(text);
		msg.findViewById(R.id.button_envoyer).performClick();
		assertEquals("Mise à jour terminée", ShadowToast.getTextOfLatestToast());
		assertTrue(msg.isFinishing());
	}

	/** Position of the row showing the text, or -1. */
	private static int text(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item(list, i).get("pvma").equals(text)) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> item(ListView list, int position) {
		return (Map<String, String>) list.getItemAtPosition(position);
	}
}
