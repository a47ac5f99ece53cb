/*
 * Drives HomeActivity under Robolectric against the stub host from StubHost, with the splash's
 * cached lists already in the files preferences. Tests click views and check the pack pager,
 * category chips, emoji grid and search, emoji dialogs with download and share, the server list,
 * light and dark mode, the drawer and its links, back handling and permission results. The helpers
 * item, text, lastDownload and clickAlertButton are static so PackListActivityTest can reuse them.
 * Clicks post work to the main looper and network replies arrive from background threads, so many
 * checks idle the looper or poll with waitFor first.
 */
package in.syrevex.dcemojifree;

import static in.syrevex.dcemojifree.StubHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		start();
		home = launchHome();
		// Takes the requests made while launching home, so a test that later calls takeRequests
		// sees only the requests it caused itself.
		takeRequests();
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this after every test, including a failed one, so what start set up is always
		// undone.
		restore();
	}

	/**
	 * Scrolls first so the row gets bound, then polls until RecyclerView has a holder for it.
	 * Without the scroll, a row off screen never gets a holder and the wait would be in vain.
	 */
	static View item(RecyclerView list, int position) throws Exception {
		list.scrollToPosition(position);
		waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the titles straight from the adapter's _data rather than from bound rows. This covers
	 * rows off screen and reflects the current category and search filter.
	 */
	private List<Object> grid() {
		RecyclerView grid = home.findViewById(R.id.recyclerview_emojis);
		return ((HomeActivity.Recyclerview_emojisAdapter) grid.getAdapter())._data.stream().map(m -> m.get("title")).collect(Collectors.toList());
	}

	/**
	 * Matches chips by their visible label and fails the test with an AssertionError when no chip
	 * has that label.
	 */
	private Chip chip(String label) {
		ChipGroup chips = home.findViewById(R.id.chipgroup_categories);
		for (int i = 0; i < chips.getChildCount(); i++) {
			if (((Chip) chips.getChildAt(i)).getText().toString().equals(label)) return (Chip) chips.getChildAt(i);
		}
		throw new AssertionError("no chip " + label);
	}

	/**
	 * Each call takes the next started intent off Robolectric's queue, so repeated calls within
	 * one test check successive launches in order.
	 */
	private Intent started() {
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Returns the newest request enqueued with the shadow DownloadManager, at index count minus
	 * one.
	 */
	static ShadowDownloadManager.ShadowRequest lastDownload(Context context) {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
	}

	private static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Clicks a button of the latest alert dialog, which hands the click on through its handler. */
	static void clickAlertButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling runs the work the click posted to the main looper before the caller asserts
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void packPagerShowsFourPacksAndExploreTile() throws Exception {
		RecyclerView packs = home.findViewById(R.id.recyclerview_packs);
		// Five items: four pack tiles, plus the Explore tile at position 4.
		assertEquals(5, packs.getAdapter().getItemCount());
		View blob = item(packs, 0);
		assertEquals("Blob Pack", text(blob, R.id.txt_title));
		assertEquals(View.VISIBLE, blob.findViewById(R.id.img_e10).getVisibility());
		View pepe = item(packs, 1);
		assertEquals("Pepe Pack", text(pepe, R.id.txt_title));
		// Pepe Pack has three emojis, so img_e3 is shown and img_e4 is left INVISIBLE. A tile's
		// previews stop at its pack's emoji count.
		assertEquals(View.VISIBLE, pepe.findViewById(R.id.img_e3).getVisibility());
		assertEquals(View.INVISIBLE, pepe.findViewById(R.id.img_e4).getVisibility());
		pepe.findViewById(R.id.cardview1).performClick();
		Intent open = started();
		assertEquals(PackListActivity.class.getName(), open.getComponent().getClassName());
		// The id extra is the pack id as Gson parsed it into a Double, hence "102.0" rather than
		// "102".
		assertEquals("102.0", open.getStringExtra("id"));
		View explore = item(packs, 4);
		assertEquals("Explore All Packs", text(explore, R.id.txt_title));
		assertEquals(View.GONE, explore.findViewById(R.id.linear_emojis).getVisibility());
		explore.findViewById(R.id.cardview1).performClick();
		// The Explore tile hides its previews and opens the list with no id extra, which makes the
		// list show every pack.
		assertFalse(started().hasExtra("id"));
	}

	@Test
	public void missingOrTooFewCachedPartsHandOffToSplash() throws Exception {
		ArrayList<HashMap<String, Object>> packs = new Gson().fromJson(prefs("files").getString("packs", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		// subList(0, 5) keeps five of the seven cached packs, which HomeActivity treats as too
		// few. It then finishes and starts the splash again.
		prefs("files").edit().putString("packs", new Gson().toJson(packs.subList(0, 5))).commit();
		HomeActivity fewPacks = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(fewPacks.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(fewPacks).getNextStartedActivity().getComponent().getClassName());

		// All seven packs are put back, but handpicked_emojis is removed. A missing list also
		// sends home back to the splash.
		prefs("files").edit().putString("packs", new Gson().toJson(packs)).remove("handpicked_emojis").commit();
		HomeActivity noHandpicked = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(noHandpicked.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(noHandpicked).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chipsComeInOrderAndShowTheirEmojis() throws Exception {
		ChipGroup chips = home.findViewById(R.id.chipgroup_categories);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < chips.getChildCount(); i++) labels.add(((Chip) chips.getChildAt(i)).getText().toString());
		// Servers leads, then All and Handpicked, then the categories in this order.
		assertEquals(Arrays.asList("Servers", "All", "Handpicked", "Animated", "Anime", "Blobs", "Meme", "Original Style"), labels);
		assertTrue(chip("All").isChecked());
		// All starts checked and shows all ten cached emojis.
		assertEquals(10, grid().size());
		chip("Meme").performClick();
		assertTrue(chip("Meme").isChecked());
		assertEquals(Arrays.asList("meme_stonks", "thinking_cat", "pepe_happy"), grid());
		chip("Handpicked").performClick();
		assertEquals(Arrays.asList("pepe_happy", "blob_dance", "blob_heart"), grid());
		// Selecting a name that matches no chip shows a toast that names it.
		home._select_category("Nope");
		assertTrue(ShadowToast.showedToast("Category not found: Nope"));
	}

	@Test
	public void searchFiltersTheCurrentCategory() throws Exception {
		EditText search = home.findViewById(R.id.edittext_search);
		search.setText("BLOB");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Matching ignores case: "BLOB" over All finds the three emojis whose titles contain
		// "blob".
		assertEquals(Arrays.asList("blob_heart", "blob_dance", "blobwave"), grid());
		search.setText("pepe");
		// The box still holds "pepe" when Meme is picked, and the new category comes up already
		// filtered by it. Switching chips re-applies the search without an IME action.
		chip("Meme").performClick();
		assertEquals(Arrays.asList("pepe_happy"), grid());
		search.setText("CAT");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("thinking_cat"), grid());
		search.setText("");
		home.findViewById(R.id.img_search).performClick();
		// Clicking img_search with an empty box shows the whole current category again, which is
		// Meme's three emojis.
		assertEquals(3, grid().size());
	}

	private void tapEmoji(int position) throws Exception {
		item(home.findViewById(R.id.recyclerview_emojis), position).findViewById(R.id.linear_emoji).performClick();
		// The dialog is shown through posted work, so the looper is idled before ShadowDialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emojiDialogDownloadsAndShares() throws Exception {
		tapEmoji(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("meme_stonks", text(dialog.getWindow().getDecorView(), R.id.textview_title));
		assertEquals("By alice", text(dialog.getWindow().getDecorView(), R.id.textview_username));
		dialog.findViewById(R.id.button_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDownloadManager.ShadowRequest download = lastDownload(home);
		// The download URL and file name join the emoji's id and title with a dash, here 12 and
		// meme_stonks.
		assertEquals("https://emoji.gg/assets/emoji/12-meme_stonks.png", download.getUri().toString());
		assertTrue(download.getDestination().getPath().endsWith("/Download/12-meme_stonks.png"));
		assertEquals("Downloading... See notification for details", text(home.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));

		HashMap<String, Object> bare = new HashMap<>();
		bare.put("title", "bare");
		// A map that holds only a title drives both error paths: share with no link shows a toast,
		// and download with no image shows a snackbar.
		home._View_Emoji(bare);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_share).performClick();
		assertTrue(ShadowToast.showedToast("No sharing URL found"));
		home._View_Emoji(bare);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error: Image file not available", text(home.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
	}

	@Test
	public void emojiShareOpensAChooserWithItsLink() throws Exception {
		tapEmoji(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_share).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, and the send intent's EXTRA_TEXT is the emoji's page
		// link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://emoji.gg/emojis/11-blob_heart", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void secondTapShowsTheLoadedAdAndTheCountStartsAgain() throws Exception {
		tapEmoji(0);
		int dialogs = ShadowDialog.getShownDialogs().size();
		tapEmoji(1);
		// The first tap opens a dialog, while the second shows the loaded ad instead, so the
		// dialog count does not move.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		for (int i = 0; i < 21; i++) tapEmoji(2);
		assertEquals(dialogs + 21, ShadowDialog.getShownDialogs().size());
		tapEmoji(2);
		// After the ad, 21 taps in a row each open a dialog and the 22nd shows the ad again. The
		// count restarts from each ad.
		assertEquals(dialogs + 21, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void serversChipListsLiveServersWithOnlineCountsAndTheAdBanner() throws Exception {
		// The widget reply written here for the second server holds no online count, so that row
		// ends up showing "Unknown".
		setFile("discord.com/api/guilds/300000000000000002/widget.json", "{\"id\": \"300000000000000002\"}");
		chip("Servers").performClick();
		RecyclerView servers = home.findViewById(R.id.recyclerview_servers);
		assertEquals(View.VISIBLE, servers.getVisibility());
		// Choosing Servers swaps the emoji grid for the server list and hides the search bar.
		assertEquals(View.GONE, home.findViewById(R.id.linear_search).getVisibility());
		assertEquals(3, servers.getAdapter().getItemCount());
		View blobLovers = item(servers, 0);
		assertEquals("Blob Lovers", text(blobLovers, R.id.txt_title));
		assertEquals("1,204 Members", text(blobLovers, R.id.txt_total));
		// Online counts come from per-server requests that finish after binding, so the test polls
		// the bound row instead of reading it once.
		waitFor(() -> text(bound(servers, 0), R.id.txt_online).equals("57 Online"));
		waitFor(() -> text(bound(servers, 1), R.id.txt_online).equals("Unknown"));
		bound(servers, 0).findViewById(R.id.btn_join).performClick();
		assertEquals("https://discord.gg/bloblovers", started().getDataString());
		// The third row is the ad banner, not a server, and tapping it opens the listing
		// application link.
		View ad = item(servers, 2);
		assertEquals(View.VISIBLE, ad.findViewById(R.id.linear_ad).getVisibility());
		assertEquals("Want your server listed here? Tap to apply", text(ad, R.id.txt_ad));
		ad.findViewById(R.id.linear_ad).performClick();
		assertEquals("https://dcemoji.example/dc_invite", started().getDataString());
	}

	/**
	 * Unlike item, this does not scroll. The row must already be bound, or
	 * findViewHolderForAdapterPosition returns null.
	 */
	private static View bound(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void modeToggleSwitchesColoursAndIsKept() throws Exception {
		ImageView toggle = home.findViewById(R.id.mode_toggle);
		// Light mode shows the moon icon, which is the one that offers a switch to dark.
		assertEquals(R.drawable.moon, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		toggle.performClick();
		// The toggle stores "dark" under "mode" and swaps the icon to the sun. Toggling back
		// removes the key instead of storing a light value.
		assertEquals("dark", prefs("mode").getString("mode", ""));
		assertEquals(R.drawable.sun, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		assertEquals(0xFF202020, ((ColorDrawable) home.findViewById(R.id.linear_background).getBackground()).getColor());
		assertEquals(home.getColorStateList(R.color.bg_primary_chip_dark).getDefaultColor(), chip("Servers").getChipBackgroundColor().getDefaultColor());
		assertEquals(home.getColorStateList(R.color.bg_category_chip_dark).getDefaultColor(), chip("Meme").getChipBackgroundColor().getDefaultColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Thread.sleep(300);
		// The vscroll background changes later than the others, so the test advances the looper
		// 300 ms, sleeps as long on the real clock, and then polls.
		waitFor(() -> ((ColorDrawable) home.findViewById(R.id.vscroll).getBackground()).getColor() == 0xFF202020);

		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A new HomeActivity reads the stored mode and starts with the dark background.
		assertEquals(0xFF202020, ((ColorDrawable) again.findViewById(R.id.linear_background).getBackground()).getColor());

		toggle.performClick();
		assertFalse(prefs("mode").contains("mode"));
		assertEquals(R.drawable.moon, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) home.findViewById(R.id.linear_background).getBackground()).getColor());
		assertEquals(home.getColorStateList(R.color.bg_category_chip_light).getDefaultColor(), chip("Meme").getChipBackgroundColor().getDefaultColor());
	}

	/** Runs the drawer's slide frame by frame, as drawing would (Robolectric draws nothing). */
	private void settleDrawer() {
		DrawerLayout drawer = home.findViewById(R.id._drawer);
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Each computeScroll call moves the drawer one step. Sixty 16 ms frames give it about
			// a second to finish sliding.
			drawer.computeScroll();
		}
	}

	private void openDrawer() {
		home.findViewById(R.id.drawer).performClick();
		settleDrawer();
	}

	@Test
	public void drawerCountsUpAndOpensItsLinks() throws Exception {
		openDrawer();
		DrawerLayout drawer = home.findViewById(R.id._drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds in, the drawer's count has reached 41, the total_emojis the splash cached:
		// 10 emojis plus 31 in the kept packs.
		assertEquals("41", text(home.findViewById(R.id._nav_view), R.id.textview_count));

		home.findViewById(R.id.linear_remove_ads).performClick();
		// The remove-ads dialog reuses the button_download id for its button, which opens the paid
		// app's store page.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=in.syrevex.dcemojipro", started().getDataString());
		home.findViewById(R.id.linear_tutorial).performClick();
		assertTrue(started().getDataString().startsWith("https://youtube.com/playlist"));
		home.findViewById(R.id.linear_submit_emoji).performClick();
		// Submitting goes through an alert, and only its positive button opens the submission
		// site.
		clickAlertButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://emoji.gg/", started().getDataString());
		home.findViewById(R.id.linear_rateus).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=in.syrevex.dcemojifree", started().getDataString());
		home.findViewById(R.id.linear_about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("DC Emoji 1.0", text(about.getWindow().getDecorView(), R.id.txt_app_name));
		about.findViewById(R.id.txt_privacy_policy).performClick();
		assertEquals("https://app.example/privacy_policy.html", started().getDataString());
		about.findViewById(R.id.txt_contact_us).performClick();
		assertEquals("mailto:contact@app.example", started().getDataString());
	}

	@Test
	public void longPressOnDrawerHeaderShowsDebugTextToCopy() throws Exception {
		View header = home.findViewById(R.id.linear_header);
		header.performLongClick();
		// With no debug text stored, a long press only shows a toast.
		assertTrue(ShadowToast.showedToast("¯\\_(ツ)_/¯"));
		prefs("files").edit().putString("debug", "last error: none").commit();
		header.performLongClick();
		clickAlertButton(DialogInterface.BUTTON_POSITIVE);
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		// Once "debug" is stored, the long press shows an alert whose positive button copies text
		// that ends with two newlines and then that value.
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("\n\nlast error: none"));
	}

	@Test
	public void refreshClearsTheCacheAndTheSplashFetchesItAgain() throws Exception {
		home.findViewById(R.id.linear_refresh_emoji).performClick();
		clickAlertButton(DialogInterface.BUTTON_POSITIVE);
		// Confirming a refresh removes the cached emojis and meta, then finishes home and starts
		// the splash.
		assertFalse(prefs("files").contains("emojis"));
		assertFalse(prefs("files").contains("meta"));
		assertTrue(home.isFinishing());
		Intent splash = started();
		assertEquals(MainActivity.class.getName(), splash.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, splash).setup();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		// With the cache gone, the splash fetches all five endpoints again before it opens home.
		assertEquals(MainActivityTest.ALL, takeRequests());
	}

	@Test
	public void backClosesDrawerThenEndsSearchThenExpandsThenLeaves() throws Exception {
		openDrawer();
		home.onBackPressed();
		settleDrawer();
		// Back goes through steps in order: first it closes an open drawer.
		assertFalse(((DrawerLayout) home.findViewById(R.id._drawer)).isDrawerOpen(Gravity.RIGHT));

		EditText search = home.findViewById(R.id.edittext_search);
		search.setText("blob");
		home.findViewById(R.id.img_search).performClick();
		home.onBackPressed();
		assertEquals("", search.getText().toString());
		// Next, back clears an active search and restores the ten emojis of All.
		assertEquals(10, grid().size());

		((AppBarLayout) home.findViewById(R.id._app_bar)).setExpanded(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		home.onBackPressed();
		// With the app bar collapsed, back expands it instead of leaving, and only the back after
		// that finishes the activity.
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void permissionResultResumesTheDownloadOrExplains() throws Exception {
		java.lang.reflect.Field temp = HomeActivity.class.getDeclaredField("temp");
		temp.setAccessible(true);
		// temp is private, so reflection plants the pending download URL that the permission
		// result is meant to resume.
		temp.set(home, "https://emoji.gg/assets/emoji/2-pepe_happy.png");
		home.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
		// A granted result for request code 1001 enqueues the download from temp.
		assertEquals("https://emoji.gg/assets/emoji/2-pepe_happy.png", lastDownload(home).getUri().toString());

		home.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog denied = latestAlert();
		assertEquals("Permission Required", shadowOf(denied).getTitle().toString());
		clickAlertButton(DialogInterface.BUTTON_POSITIVE);
		// A denied result shows Permission Required, whose positive button opens this app's
		// details page in Settings.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
	}
}
