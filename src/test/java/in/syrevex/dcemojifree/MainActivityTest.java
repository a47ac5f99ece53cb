package in.syrevex.dcemojifree;

import static in.syrevex.dcemojifree.StubHost.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		start();
		takeRequests();
	}

	@After
	public void tearDown() throws Exception {
		restore();
	}

	private static ArrayList<HashMap<String, Object>> list(String key) {
		return new Gson().fromJson(prefs("files").getString(key, ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
	}

	private static List<Object> titles(String key, String field) {
		return list(key).stream().map(m -> m.get(field)).collect(Collectors.toList());
	}

	@Test
	public void firstLaunchFetchesStoresAndOpensHome() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = nextStarted();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Arrays.asList("dcemoji.example/dc_emoji/api/meta.json", "emoji.gg/api", "dcemoji.example/dc_emoji/api/handpicked_emojis.json",
				"emoji.gg/api/packs", "dcemoji.example/dc_emoji/api/api_categories.json"), takeRequests());
		// reversed, without category 9 ("hidden_one") and the blacklisted "ass"
		assertEquals(Arrays.asList("meme_stonks", "blob_heart", "anime_wink", "old_style_ok", "party_parrot", "blob_dance",
				"thinking_cat", "anime_smile", "pepe_happy", "blobwave"), titles("emojis", "title"));
		assertEquals(Arrays.asList("pepe_happy", "blob_dance", "blob_heart"), titles("handpicked_emojis", "title"));
		assertFalse(titles("packs", "name").contains("NSFW Stuff"));
		assertEquals(7, list("packs").size());
		assertEquals(readFile("dcemoji.example/dc_emoji/api/meta.json"), prefs("files").getString("meta", ""));
		assertEquals(readFile("dcemoji.example/dc_emoji/api/api_categories.json"), prefs("files").getString("categories", ""));
		// 10 emojis and 31 emojis in the packs that are kept
		assertEquals("41", prefs("files").getString("total_emojis", ""));
		assertTrue(System.currentTimeMillis() - Long.parseLong(prefs("files").getString("last_updated", "0")) < 60000);
	}
}
