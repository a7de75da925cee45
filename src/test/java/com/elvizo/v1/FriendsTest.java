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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import elvizo.v1.R;

import static com.elvizo.v1.FromMenu.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Friend links made here: david (4) with alice (seeded), bruno, chloe and emma; chloe (3) and
// emma (5) invite each other and undo it; emma invites bruno (2).
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@Before
	public void stubs() throws Exception {
		Stubs.awaitReady();
	}

	// Job 26: david's list shows the invitation he got (seeded, from alice), the one he sent, a
	// friend and a friend who is running, each with its icon; tapping a row explains it
	@Test
	public void listShowsInvitationsFriendsAndRunners() throws Exception {
		Links.invite(4, 2);
		Links.befriend(3, 4);
		Links.befriend(4, 5);
		Links.post(5, "request_iurun", "2015-06-03 10:00:00;start");
		ListView list;
		try {
			list = amis(4).findViewById(R.id.listView_amis);
		} finally {
			Links.post(5, "request_iurun", "2015-06-03 11:00:00;stop");
		}
		assertEquals(String.valueOf(R.drawable.bt_rond_invitatque_off), item(list, "Invitation de Alice Martin").get("img"));
		assertEquals("En attente de réponse (2015-06-01 10:00:00)", item(list, "Invitation envoyée à Bruno Lefevre").get("pvma"));
		assertEquals(String.valueOf(R.drawable.bt_rond_invitation_off), item(list, "Invitation envoyée à Bruno Lefevre").get("img"));
		assertEquals("Depuis le 2015-06-02 09:00:00", item(list, "Chloe Dubois").get("pvma"));
		assertEquals(String.valueOf(R.drawable.bt_rond_profil_off), item(list, "Chloe Dubois").get("img"));
		assertEquals("Emma Girard  (RUN!)", item(list, "Emma Girard").get("fcm"));
		assertEquals(String.valueOf(R.drawable.bt_rond_erun_on), item(list, "Emma Girard").get("img"));

		shadowOf(list).performItemClick(Links.row(list, "Chloe Dubois"));
		assertEquals("Amis\nAppui long pour ouvrir le menu.", dialogMessage());
		shadowOf(list).performItemClick(Links.row(list, "Invitation de Alice Martin"));
		assertEquals("Inviter\nAppui long pour ouvrir le menu.", dialogMessage());
	}

	// Job 27: chloe accepts emma's invitation (the list reloads with emma as a friend), then
	// removes her from her friends
	@Test
	public void acceptThenRemoveFriend() throws Exception {
		Links.invite(5, 3);
		AmisActivity amis = amis(3);
		ListView list = amis.findViewById(R.id.listView_amis);
		Links.longPress(list, Links.row(list, "Invitation de Emma Girard"), "Accepter");
		Links.ok();
		amis = reloaded(amis);
		list = amis.findViewById(R.id.listView_amis);
		assertEquals(String.valueOf(R.drawable.bt_rond_profil_off), item(list, "Emma Girard").get("img"));

		Links.longPress(list, Links.row(list, "Emma Girard"), "Retirer de mes amis");
		Links.ok();
		assertEquals(-1, Links.row(reloaded(amis).findViewById(R.id.listView_amis), "Emma Girard"));
	}

	// Job 27, the other choices: chloe refuses emma's invitation, then cancels her own to emma
	@Test
	public void refuseAndCancelInvitations() throws Exception {
		Links.invite(5, 3);
		AmisActivity amis = amis(3);
		ListView list = amis.findViewById(R.id.listView_amis);
		Links.longPress(list, Links.row(list, "Invitation de Emma Girard"), "Refuser");
		Links.ok();
		assertEquals(-1, Links.row(reloaded(amis).findViewById(R.id.listView_amis), "Emma Girard"));

		Links.invite(3, 5);
		amis = amis(3);
		list = amis.findViewById(R.id.listView_amis);
		Links.longPress(list, Links.row(list, "Invitation envoyée à Emma Girard"), "Retirer de mes amis");
		Links.ok();
		assertEquals(-1, Links.row(reloaded(amis).findViewById(R.id.listView_amis), "Emma Girard"));
	}

	// Job 27, Message: david's long press on a friend opens the history with that friend, whichever
	// side made the request (chloe invited david, david invited emma)
	@Test
	public void messageOpensHistoryWithFriend() throws Exception {
		Links.befriend(3, 4);
		Links.befriend(4, 5);
		AmisActivity amis = amis(4);
		ListView list = amis.findViewById(R.id.listView_amis);
		Links.longPress(list, Links.row(list, "Chloe Dubois"), "Message");
		Intent chloe = shadowOf(amis).getNextStartedActivity();
		assertEquals(HistoMsgActivity.class.getName(), chloe.getComponent().getClassName());
		assertEquals("3 ", chloe.getStringExtra("search"));
		HistoMsgActivity histo = Robolectric.buildActivity(HistoMsgActivity.class, chloe).setup().get();
		assertEquals("Messages échangés avec Chloe Dubois",
				((TextView) histo.findViewById(R.id.textView_titreHisto)).getText().toString());

		Links.longPress(list, Links.row(list, "Emma Girard"), "Message");
		Intent emma = shadowOf(amis).getNextStartedActivity();
		assertEquals("5 ", emma.getStringExtra("search"));
		assertEquals("Emma Girard ", emma.getStringExtra("name"));
	}

	// Job 26 for franck (seeded, no links), whose password holds '=', '+', '&' and '%': the server
	// recognises him and answers his empty list
	@Test
	public void listLoadsForPasswordWithFormCharacters() {
		Intent intent = new Intent().setClassName("elvizo.v1", AmisActivity.class.getName())
				.putExtra("login", "franck").putExtra("passw", "fr=an+ck&1%");
		ListView list = Robolectric.buildActivity(AmisActivity.class, intent).setup().get().findViewById(R.id.listView_amis);
		assertNotEquals(-1, Links.row(list, "Amis"));
	}

	// Job 28: emma searches "bruno" from her friends list and invites him (Inviter finishes with
	// result 1); back in the list, the invitation shows; a second invitation is answered "already
	// exists" (result 0)
	@Test
	public void searchAndInvite() throws Exception {
		AmisActivity amis = amis(5);
		assertEquals("Invitation envoyée", invite(amis, "bruno", 1));
		shadowOf(amis).receiveResult(new Intent(amis, InviterActivity.class), 1, null);
		assertNotEquals(-1, Links.row(reloaded(amis).findViewById(R.id.listView_amis), "Invitation envoyée à Bruno Lefevre"));

		assertEquals("La demande existe déjà", invite(amis(5), "Lefevre", 0));
	}

	// An empty search (nothing, or one space) is refused with a dialog and opens nothing
	@Test
	public void emptySearchIsRefused() throws Exception {
		AmisActivity amis = amis(5);
		for (String search : new String[] { "", " " }) {
			((EditText) amis.findViewById(R.id.editTextSearch)).setText(search);
			amis.findViewById(R.id.button_search).performClick();
			assertEquals("Erreur de saisie, vérifiez les valeurs.", dialogMessage());
			assertNull(shadowOf(amis).getNextStartedActivity());
		}
	}

	/** AmisActivity as MainActivity's button_amis starts it. */
	private static AmisActivity amis(int user) {
		Intent intent = new Intent().setClassName("elvizo.v1", AmisActivity.class.getName())
				.putExtra("login", Links.LOGINS.get(user)).putExtra("passw", Links.LOGINS.get(user) + "1");
		return Robolectric.buildActivity(AmisActivity.class, intent).setup().get();
	}

	/** The screen an Amis screen restarts to reload its list. */
	private static AmisActivity reloaded(AmisActivity amis) {
		assertTrue(amis.isFinishing());
		Intent reload = shadowOf(amis).getNextStartedActivity();
		assertEquals(AmisActivity.class.getName(), reload.getComponent().getClassName());
		return Robolectric.buildActivity(AmisActivity.class, reload).setup().get();
	}

	/**
	 * Searches from button_search, taps Bruno in the users found and confirms; checks the result
	 * set when Inviter finishes (what the caller receives); returns the toast.
	 */
	private static String invite(AmisActivity amis, String search, int result) {
		((EditText) amis.findViewById(R.id.editTextSearch)).setText(search);
		amis.findViewById(R.id.button_search).performClick();
		Intent intent = shadowOf(amis).getNextStartedActivity();
		assertEquals(search, intent.getStringExtra("search"));
		ActivityController<InviterActivity> inviter = Robolectric.buildActivity(InviterActivity.class, intent).setup();
		ListView users = inviter.get().findViewById(R.id.listView_inviter);
		shadowOf(users).performItemClick(Links.row(users, "Bruno Lefevre"));
		assertEquals("Envoyer une invitation à Bruno Lefevre", dialogMessage());
		Links.ok();
		assertTrue(inviter.get().isFinishing());
		assertEquals(result, shadowOf(inviter.get()).getResultCode());
		inviter.pause().stop().destroy();
		return ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> item(ListView list, String text) {
		return (Map<String, String>) list.getItemAtPosition(Links.row(list, text));
	}
}
