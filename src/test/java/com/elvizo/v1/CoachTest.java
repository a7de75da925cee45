/*
 * Robolectric tests of the coach screen and the tips screen it opens. Each test first writes the
 * tips file the menu's update would download, then reaches the screens the way a user would: the
 * main menu's coach button gives the coach, and a tap on a theme row gives the tips screen. Tip
 * lines read "THEME;number;text", and the tests check which line is shown and how the previous and
 * next buttons move through a theme's lines.
 */
package com.elvizo.v1;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import elvizo.v1.R;

import static com.elvizo.v1.FromMenu.click;
import static com.elvizo.v1.FromMenu.menu;
import static com.elvizo.v1.FromMenu.string;
import static com.elvizo.v1.FromMenu.text;
import static com.elvizo.v1.FromMenu.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoachTest {

	// The tests run in en-US, so the tips downloaded by the menu's update are rsconseil-en.txt
	private static final String DOWNLOADED = "rsconseil-en.txt";

	private static CoachActivity openCoach() throws Exception {
		// The profile line is written to the app's Elvizo directory before the menu is created.
		// The coach is then built from the intent the coach button starts and taken through its
		// whole lifecycle by setup.
		write("frsprofile.txt", "homme;60;40;normal;normal;normal;normal;normal;179;70;175");
		return Robolectric.buildActivity(CoachActivity.class, click(menu(), R.id.button_coach)).setup().get();
	}

	/** Taps a theme row of the coach and opens the tips screen it starts. */
	private static ConseilsActivity openTheme(CoachActivity coach, int row) {
		shadowOf((ListView) coach.findViewById(R.id.listView_coach)).performItemClick(row);
		// The intent that the item click started is taken from the coach's shadow, so this returns
		// the tips screen as the coach itself opened it.
		Intent intent = shadowOf(coach).getNextStartedActivity();
		return Robolectric.buildActivity(ConseilsActivity.class, intent).setup().get();
	}

	private static String title(String theme, int number) {
		// For example, theme "SANTE" and number 3 give "SANTE - ", then the numero string, then "
		// 3".
		return theme + " - " + string(R.string.numero) + " " + number;
	}

	// Job 14: the tip of the day comes from the downloaded tips; a theme opens its tips, browsed with
	// next and previous, wrapping at both ends
	@Test
	public void tipOfTheDayAndThemeTipsBrowsedBothWays() throws Exception {
		write(DOWNLOADED, "SANTE;1;Boire\nEQUIPEMENT;1;Chaussures\nSANTE;2;Dormir\nSANTE;3;Manger\n");
		CoachActivity coach = openCoach();
		String tip = text(coach, R.id.textView_fcm);
		// The tip of the day may be any of the downloaded lines, shown as "THEME: text", so the
		// test only checks that it is one of the four.
		assertTrue(tip, List.of("SANTE: Boire", "EQUIPEMENT: Chaussures", "SANTE: Dormir", "SANTE: Manger").contains(tip));

		// Row 0 is the health theme. Its tips are the SANTE lines in file order (1 Boire, 2
		// Dormir, 3 Manger), and the EQUIPEMENT line between them is skipped.
		ConseilsActivity tips = openTheme(coach, 0);
		assertEquals(string(R.string.sante), tips.getIntent().getStringExtra("theme"));
		assertEquals(title("SANTE", 1), text(tips, R.id.textView_titre));
		assertEquals("Boire", text(tips, R.id.textView_conseil));
		tips.findViewById(R.id.button_suiv).performClick();
		assertEquals("Dormir", text(tips, R.id.textView_conseil));
		tips.findViewById(R.id.button_suiv).performClick();
		// From Dormir, the first next gives Manger and the second wraps past the last tip back to
		// number 1.
		tips.findViewById(R.id.button_suiv).performClick();
		assertEquals(title("SANTE", 1), text(tips, R.id.textView_titre));
		// Previous on the first tip wraps to the last one, number 3.
		tips.findViewById(R.id.button_prec).performClick();
		assertEquals(title("SANTE", 3), text(tips, R.id.textView_titre));
		assertEquals("Manger", text(tips, R.id.textView_conseil));
	}

	// Job 14, a theme title with an accent: its downloaded tips (Latin-1) are counted and shown
	@Test
	public void accentedThemeShowsItsTips() throws Exception {
		// FromMenu.write stores the file in ISO-8859-1, so the accented letter is a single byte.
		// The tips screen is opened directly with the theme extra, without the coach.
		write(DOWNLOADED, "SANT\u00c9;1;Boire\nEQUIPEMENT;1;Chaussures\n");
		Intent intent = new Intent(getApplication(), ConseilsActivity.class).putExtra("theme", "SANT\u00c9");
		ConseilsActivity tips = Robolectric.buildActivity(ConseilsActivity.class, intent).setup().get();
		assertEquals(title("SANT\u00c9", 1), text(tips, R.id.textView_titre));
		assertEquals("Boire", text(tips, R.id.textView_conseil));
	}

	// Without downloaded tips, or for a theme they lack, the tips bundled with the app are shown
	@Test
	public void bundledTipsStandInForMissingDownloads() throws Exception {
		List<String> bundled = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				getApplication().getResources().openRawResource(R.raw.rsconseil), StandardCharsets.ISO_8859_1))) {
			for (String line; (line = reader.readLine()) != null; ) {
				// Only the first three fields of each bundled line are kept, so this comparison
				// ignores any later fields.
				String[] fields = line.split(";");
				bundled.add(fields[0] + ";" + fields[1] + ";" + fields[2]);
			}
		}
		// Nothing was written to the downloaded file before this point, so the tip of the day must
		// match a bundled line.
		CoachActivity coach = openCoach();
		// The split limit of 2 keeps any later ": " inside the tip's text.
		String[] tip = text(coach, R.id.textView_fcm).split(": ", 2);
		assertTrue(bundled.stream().anyMatch(line -> line.startsWith(tip[0] + ";") && line.endsWith(";" + tip[1])));

		// The download now holds only a SANTE tip, so the technology theme (row 4) has nothing
		// downloaded and must fall back to its bundled tips.
		write(DOWNLOADED, "SANTE;1;Boire\n");
		List<String> techno = new ArrayList<>();
		for (String line : bundled) {
			if (line.startsWith(string(R.string.technologie) + ";")) {
				techno.add(line);
			}
		}
		ConseilsActivity tips = openTheme(openCoach(), 4);
		assertEquals(techno.get(0).split(";")[2], text(tips, R.id.textView_conseil));
		// Previous from the first bundled technology tip wraps to the last one, with its own title
		// number.
		tips.findViewById(R.id.button_prec).performClick();
		String[] last = techno.get(techno.size() - 1).split(";");
		assertEquals(title(last[0], Integer.parseInt(last[1])), text(tips, R.id.textView_titre));
		assertEquals(last[2], text(tips, R.id.textView_conseil));
	}
}
