package com.elvizo.v1;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * For FriendsTest and MessagesTest: friend links and messages made on the request-center
 * stand-in as the other users would make them, and the list gestures of the friends screens.
 * Seeded users (stubs/users.txt): login = the id's name below, password = login + "1".
 */
final class Links {

	static final List<String> LOGINS = List.of("", "alice", "bruno", "chloe", "david", "emma");
	static final List<String> NAMES = List.of("", "Alice Martin", "Bruno Lefevre", "Chloe Dubois",
			"David Moreau", "Emma Girard");

	private Links() {
	}

	/** Posts one request as user id with values; returns the answer's line. */
	static String post(int user, String request, String values) throws Exception {
		return send(user, request, "values=" + URLEncoder.encode(values, "UTF-8"));
	}

	/** The messages between user and friend, as the server answers request_searchmsg. */
	static String messages(int user, int friend) throws Exception {
		return send(user, "request_searchmsg", "search=" + friend);
	}

	private static String send(int user, String request, String form) throws Exception {
		String login = LOGINS.get(user);
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://app-server.example/requestcenter/" + request + ".php").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("login=" + login + "&motdepasse=" + login + "1&" + form).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	/** from invites to (unless they are already linked). */
	static void invite(int from, int to) throws Exception {
		String answer = post(from, "request_insertamis", to + ";request;2015-06-01 10:00:00;0;" + NAMES.get(to));
		assertTrue(answer, answer.equals("1") || answer.equals("3"));
	}

	/** from invites to and to accepts: they are friends (again a no-op when already friends). */
	static void befriend(int from, int to) throws Exception {
		invite(from, to);
		post(to, "request_acceptamis", from + ";" + to + ";2015-06-02 09:00:00");
	}

	/** Position of the first list row whose "fcm" text holds the given text, or -1. */
	@SuppressWarnings("unchecked")
	static int row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Map<String, String>) adapter.getItem(i)).get("fcm").contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The positive button of the dialog on screen. */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A long press on a row, then the choice of a context-menu item by its text. */
	static void longPress(ListView list, int position, String item) {
		list.setSelection(position); // the row is laid out even when the screen is short
		ShadowLooper.idleMainLooper();
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(list.showContextMenuForChild(child));
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(item)) {
				items.performItemClick(items.getChildAt(i), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no menu item " + item);
	}
}
