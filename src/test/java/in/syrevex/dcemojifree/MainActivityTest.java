/*
 * Drives the splash, MainActivity, under Robolectric against the stub host. It checks which
 * endpoints are requested and in what order, what lands in the files preferences, and when data is
 * fetched again. It also covers fallbacks for replies that are not JSON, the error dialogs and
 * their retry, and the mode recorded on first launch. The path constants name stub files without a
 * scheme, matching both the entries takeRequests returns and the paths setFile and readFile take.
 * ALL is the full fetch order, which HomeActivityTest also expects after a refresh.
 */
package in.syrevex.dcemojifree;

import static in.syrevex.dcemojifree.StubHost.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String META = "dcemoji.example/dc_emoji/api/meta.json";
	static final String EMOJIS = "emoji.gg/api";
	static final String HANDPICKED = "dcemoji.example/dc_emoji/api/handpicked_emojis.json";
	static final String PACKS = "emoji.gg/api/packs";
	static final String CATEGORIES = "dcemoji.example/dc_emoji/api/api_categories.json";
	static final List<String> ALL = Arrays.asList(META, EMOJIS, HANDPICKED, PACKS, CATEGORIES);

	@Before
	public void setUp() throws Exception {
		start();
		// Takes requests left from start, so each test counts only what its own launches request.
		takeRequests();
	}

	@After
	public void tearDown() throws Exception {
		restore();
	}

	private static ArrayList<HashMap<String, Object>> list(String key) {
		return new Gson().fromJson(prefs("files").getString(key, ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
	}

	/**
	 * Maps each cached entry to one field, for example "title" for emojis or "name" for packs.
	 */
	private static List<Object> titles(String key, String field) {
		return list(key).stream().map(m -> m.get(field)).collect(Collectors.toList());
	}

	@Test
	public void firstLaunchFetchesStoresAndOpensHome() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = nextStarted();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// A first launch with an empty cache requests all five endpoints in this order.
		assertEquals(ALL, takeRequests());
		// reversed, without category 9 ("hidden_one") and the blacklisted "ass"
		assertEquals(Arrays.asList("meme_stonks", "blob_heart", "anime_wink", "old_style_ok", "party_parrot", "blob_dance",
				"thinking_cat", "anime_smile", "pepe_happy", "blobwave"), titles("emojis", "title"));
		assertEquals(Arrays.asList("pepe_happy", "blob_dance", "blob_heart"), titles("handpicked_emojis", "title"));
		assertFalse(titles("packs", "name").contains("NSFW Stuff"));
		// Of the packs in the reply, the NSFW one is dropped and seven are kept.
		assertEquals(7, list("packs").size());
		// Meta and categories are stored as the raw reply text, unparsed.
		assertEquals(readFile(META), prefs("files").getString("meta", ""));
		assertEquals(readFile(CATEGORIES), prefs("files").getString("categories", ""));
		// 10 emojis and 31 emojis in the packs that are kept
		assertEquals("41", prefs("files").getString("total_emojis", ""));
		// last_updated is a millisecond timestamp stored as a string, and it must be under a
		// minute old here.
		assertTrue(System.currentTimeMillis() - Long.parseLong(prefs("files").getString("last_updated", "0")) < 60000);
	}

	/** Launches the splash and returns the activity it starts next. */
	private static String launch() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void laterLaunchWithFreshDataFetchesMetaOnly() throws Exception {
		launch();
		takeRequests();
		assertEquals(HomeActivity.class.getName(), launch());
		// A second launch within the freshness window fetches only meta and opens home from the
		// cache.
		assertEquals(Arrays.asList(META), takeRequests());
	}

	@Test
	public void dataOlderThanThreeDaysIsFetchedAgain() throws Exception {
		launch();
		takeRequests();
		// Moving last_updated back four days passes the three-day limit, so every endpoint is
		// fetched again.
		prefs("files").edit().putString("last_updated", String.valueOf(System.currentTimeMillis() - 4L * 24 * 3600 * 1000)).commit();
		launch();
		assertEquals(ALL, takeRequests());
	}

	@Test
	public void newerPurgeTimestampFetchesEverythingAndKeepsMeta() throws Exception {
		launch();
		takeRequests();
		// Adding a purge_timestamp a minute in the future makes the server's purge newer than the
		// cached data. Everything is fetched again, and the new meta replaces the old one.
		String meta = readFile(META).replaceFirst("\\{", "{\"purge_timestamp\": " + (System.currentTimeMillis() + 60000) + ",");
		setFile(META, meta);
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent home = nextStarted();
		assertEquals(ALL, takeRequests());
		assertEquals(meta, prefs("files").getString("meta", ""));
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// Home opens without sending the user back, so the refetched cache is complete.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void metaThatIsNotJsonFallsBackToBuiltInMeta() throws Exception {
		setFile(META, "");
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent home = nextStarted();
		// An empty meta reply shows a toast and stores the built-in meta instead. The built-in
		// endpoints still lead to the same five requests.
		assertTrue(ShadowToast.showedToast("Unable to receive data from server"));
		HashMap<String, Object> meta = new Gson().fromJson(prefs("files").getString("meta", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
		assertEquals("https://emoji.gg/api/packs", meta.get("api_packs"));
		assertTrue(meta.get("pack_assets").toString().startsWith("https://emoji.gg/"));
		assertEquals(ALL, takeRequests());
		// HomeActivity builds its pack previews from the built-in pack_assets
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		androidx.recyclerview.widget.RecyclerView packs = activity.findViewById(R.id.recyclerview_packs);
		waitFor(() -> packs.getChildCount() > 0);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void categoriesThatAreNotJsonFallBackToBuiltIn() throws Exception {
		setFile(CATEGORIES, "oops");
		assertEquals(HomeActivity.class.getName(), launch());
		assertTrue(ShadowToast.showedToast("Unable to receive categories from server"));
		// Categories that are not JSON fall back to the built-in map, and the total of 41 is
		// unaffected.
		assertTrue(prefs("files").getString("categories", "").contains("\"14\": \"Logos\""));
		assertEquals("41", prefs("files").getString("total_emojis", ""));
	}

	private static Dialog errorDialog(String title) throws Exception {
		// The dialog comes only after background replies, so this polls until one exists before
		// reading its title.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.textview_title)).getText().toString());
		return dialog;
	}

	@Test
	public void corruptReplyShowsServerErrorAndRetrySkipsStoredParts() throws Exception {
		setFile(PACKS, "null");
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog dialog = errorDialog("Server Error");
		// The "null" packs reply yields no list and a Server Error dialog. The chain stops there,
		// so CATEGORIES is never requested.
		assertEquals(Arrays.asList(META, EMOJIS, HANDPICKED, PACKS), takeRequests());
		restore();
		dialog.findViewById(R.id.button_ta).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Retry fetches meta, then only PACKS and CATEGORIES. The emojis and handpicked lists
		// stored before the failure are kept, not fetched again.
		assertEquals(Arrays.asList(META, PACKS, CATEGORIES), takeRequests());
	}

	@Test
	public void noConnectionShowsUnableToConnect() throws Exception {
		// Pointing handpicked at a host the stub does not serve leaves the request with no reply
		// at all. That gives Unable to connect rather than Server Error.
		setFile(META, readFile(META).replace("https://" + HANDPICKED, "https://offline.example/handpicked.json"));
		Robolectric.buildActivity(MainActivity.class).setup();
		errorDialog("Unable to connect");
	}

	@Test
	@Config(qualifiers = "night")
	public void firstLaunchRecordsSystemModeAndStoredDarkModeGivesDarkSplash() throws Exception {
		launch();
		// Under the night qualifier, the first launch stores "dark" as the mode.
		assertEquals("dark", prefs("mode").getString("mode", ""));
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A later splash reads the stored mode and paints the dark background.
		assertEquals(0xFF202020, ((ColorDrawable) splash.findViewById(R.id.linear_background).getBackground()).getColor());
	}
}
