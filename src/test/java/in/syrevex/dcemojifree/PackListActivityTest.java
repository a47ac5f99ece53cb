/*
 * Drives PackListActivity under Robolectric, opened through the intent HomeActivity starts from
 * its pack pager. It checks listing and search, the pack bottom sheet and its preview grid, and
 * single-emoji download and share. It also covers zipping a whole pack into Downloads, fetch and
 * file-name failures, cancelling part way, and permission results. Item, text and lastDownload
 * come from HomeActivityTest, and the stub host from StubHost. Zip steps run as AsyncTasks and
 * leave a downloaded_pack folder, so tests wait for its removal before they end.
 */
package in.syrevex.dcemojifree;

import static in.syrevex.dcemojifree.HomeActivityTest.*;
import static in.syrevex.dcemojifree.StubHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class PackListActivityTest {

	@Before
	public void setUp() throws Exception {
		start();
	}

	@After
	public void tearDown() throws Exception {
		restore();
	}

	/** Opens the pack list from the home screen's pager tile at that position. */
	private static PackListActivity openFromHome(int tile) throws Exception {
		HomeActivity home = launchHome();
		// Tile 4 is Explore, which lists every pack, while tiles 0 to 3 pass a pack id.
		item(home.findViewById(R.id.recyclerview_packs), tile).findViewById(R.id.cardview1).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		PackListActivity list = Robolectric.buildActivity(PackListActivity.class, open).setup().get();
		// Idling lets the sheet for a passed id appear before the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static List<Object> names(PackListActivity list) {
		RecyclerView packs = list.findViewById(R.id.recyclerview_packs);
		List<Object> names = new ArrayList<>();
		// Reads names from the adapter's _data, so the list reflects the current search filter,
		// including rows off screen.
		for (java.util.HashMap<String, Object> pack : ((PackListActivity.Recyclerview_packsAdapter) packs.getAdapter())._data) names.add(pack.get("name"));
		return names;
	}

	/** Taps the pack at that position, and again if that tap showed an ad, and returns its sheet. */
	private static View openSheet(PackListActivity list, int position) throws Exception {
		View card = item(list.findViewById(R.id.recyclerview_packs), position).findViewById(R.id.cardview1);
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The loop stops as soon as a new dialog shows. A tap that showed the ad instead gets one
		// more tap, up to two taps in all.
		for (int tap = 0; tap < 2 && ShadowDialog.getShownDialogs().size() == dialogs; tap++) {
			card.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void listsAndSearchesEveryStoredPack() throws Exception {
		PackListActivity list = openFromHome(4);
		// All seven cached packs are listed, in cache order.
		assertEquals(Arrays.asList("Blob Pack", "Pepe Pack", "Anime Pack", "Cat Pack", "Gaming Pack", "Letters Pack", "Logos Pack"), names(list));
		View pepe = item(list.findViewById(R.id.recyclerview_packs), 1);
		assertEquals("Pepe Pack", text(pepe, R.id.txt_title));
		assertEquals(View.VISIBLE, pepe.findViewById(R.id.img_e3).getVisibility());
		assertEquals(View.INVISIBLE, pepe.findViewById(R.id.img_e4).getVisibility());
		EditText search = list.findViewById(R.id.edittext_search);
		search.setText("LOGO");
		// Search ignores case: "LOGO" leaves only Logos Pack.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("Logos Pack"), names(list));
		list.onBackPressed();
		assertFalse(list.isFinishing());
		// The first back clears the search and brings back all seven packs, and only the second
		// back finishes.
		assertEquals("", search.getText().toString());
		assertEquals(7, names(list).size());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	@Test
	public void storedModeIsAppliedAndNoPacksHandOffToSplash() throws Exception {
		launchHome();
		prefs("mode").edit().putString("mode", "dark").commit();
		PackListActivity dark = Robolectric.buildActivity(PackListActivity.class).setup().get();
		// A stored dark mode is applied when the list opens.
		assertEquals(0xFF202020, ((ColorDrawable) dark.findViewById(R.id.linear_bg).getBackground()).getColor());
		prefs("files").edit().remove("packs").commit();
		PackListActivity empty = Robolectric.buildActivity(PackListActivity.class).setup().get();
		// With no cached packs, the list finishes and starts the splash.
		assertTrue(empty.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void idFromHomeOpensThatPacksSheet() throws Exception {
		openFromHome(1);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof BottomSheetDialog);
		// Opening from Pepe's tile shows its bottom sheet at once, without any tap on a pack.
		assertEquals("Pepe Pack", text(sheet.getWindow().getDecorView(), R.id.textview_title));
	}

	@Test
	public void sheetShowsThePackAndItsLink() throws Exception {
		PackListActivity list = openFromHome(4);
		View card = item(list.findViewById(R.id.recyclerview_packs), 2).findViewById(R.id.cardview1);
		card.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first tap shows the ad rather than a Dialog, so the dialog count stays at 0, and the
		// second tap opens the sheet.
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		card.performClick();
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Anime Pack", text(sheet, R.id.textview_title));
		assertEquals("Reactions from anime.", text(sheet, R.id.textview_description));
		// The Anime pack's sheet holds a preview for each of its four emojis.
		assertEquals(4, ((RecyclerView) sheet.findViewById(R.id.recyclerview_cpreview)).getAdapter().getItemCount());
		sheet.findViewById(R.id.img_info).performClick();
		assertEquals("https://emoji.gg/pack/anime-pack", shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void emojiInAPackDownloadsAndShares() throws Exception {
		PackListActivity list = openFromHome(4);
		View sheet = openSheet(list, 2);
		RecyclerView grid = sheet.findViewById(R.id.recyclerview_cpreview);
		item(grid, 3).findViewById(R.id.linear_emoji).performClick();
		Dialog emoji = ShadowDialog.getLatestDialog();
		assertEquals("anime_4", text(emoji.getWindow().getDecorView(), R.id.textview_title));
		emoji.findViewById(R.id.button_download).performClick();
		// The fourth preview is a gif under the pack's own folder, and download enqueues exactly
		// that URL.
		assertEquals("https://emoji.gg/assets/packs/103/anime_4.gif", lastDownload(list).getUri().toString());
		item(grid, 0).findViewById(R.id.linear_emoji).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		// The first preview's share link points into the single-emoji assets, not the pack folder.
		assertEquals("https://emoji.gg/assets/emoji/anime_1.png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * The folder of a pack download. Its removal is scheduled 2 s after the download ends and
	 * reaches whatever folder a later download has there, so a test waits for it after each download.
	 */
	private static File packFolder(PackListActivity list) {
		return new File(FileUtil.getPackageDataDir(list), "downloaded_pack");
	}

	private static void waitForAlert(String title) throws Exception {
		// ProgressDialog is itself an AlertDialog, so it is skipped. The wait ends only at the
		// result alert with that title.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	@Test
	public void packDownloadsAsAZipOfWholeNames() throws Exception {
		PackListActivity list = openFromHome(4);
		openSheet(list, 1).findViewById(R.id.download_zip).performClick();
		// A progress dialog shows while the files are fetched.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitForAlert("Downloaded");
		// The zip is named after the pack in lower case with a dash for the space, so "Pepe Pack"
		// becomes pepe-pack.zip.
		File zip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pepe-pack.zip");
		List<String> entries = new ArrayList<>();
		try (ZipFile file = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				entries.add(entry.getName());
				// Each entry sits under its bare file name, with no folder, and holds exactly the
				// bytes of its stub file.
				assertArrayEquals(Files.readAllBytes(DATA.resolve("emoji.gg/assets/packs/102/" + entry.getName())), file.getInputStream(entry).readAllBytes());
			}
		}
		Collections.sort(entries);
		assertEquals(Arrays.asList("pepe_1.png", "pepe_2.png", "pepe_3.png"), entries);
		// The working folder still exists when Downloaded shows, and only disappears later.
		assertTrue(packFolder(list).exists());
		waitFor(() -> !packFolder(list).exists());
	}

	@Test
	public void failedFetchOrEscapingNameFailsTheDownload() throws Exception {
		// With no stub file for pepe_2, that fetch fails. The toast names its URL, and the Error
		// alert asks the user to check the connection.
		setFile("emoji.gg/assets/packs/102/pepe_2.png", null);
		// In the blob pack's data, one emoji's file name is changed to climb two folders up.
		setFile("emoji.gg/api/packs", readFile("emoji.gg/api/packs").replace("\"blob_12.gif\"", "\"../../escape.png\""));
		PackListActivity list = openFromHome(4);
		openSheet(list, 1).findViewById(R.id.download_zip).performClick();
		waitForAlert("Error");
		assertEquals("https://emoji.gg/assets/packs/102/pepe_2.png", ShadowToast.getTextOfLatestToast());
		assertEquals("Download failed, please check your internet connection and try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		waitFor(() -> !packFolder(list).exists());

		// Resetting drops the first Error alert, so the second wait cannot end on it.
		ShadowAlertDialog.reset();
		openSheet(list, 0).findViewById(R.id.download_zip).performClick();
		waitForAlert("Error");
		assertEquals("Invalid emoji file name", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(FileUtil.getPackageDataDir(list), "../escape.png").exists());
		// The download is refused with "Invalid emoji file name", and nothing is written at either
		// place the name could reach.
		assertFalse(new File(FileUtil.getPackageDataDir(list), "escape.png").exists());
		waitFor(() -> !packFolder(list).exists());
	}

	@Test
	public void cancellingStopsTheChainAndRemovesTheFolder() throws Exception {
		PackListActivity list = openFromHome(4);
		List<Runnable> tasks = new ArrayList<>();
		// Tasks are queued in a list instead of being run, so the test can run each download step
		// by hand.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		openSheet(list, 0).findViewById(R.id.download_zip).performClick();
		// The first emoji arrives whole, and the cancel comes before its task reports back.
		tasks.get(0).run();
		// Running the first task writes the first emoji whole into the pack folder.
		assertTrue(new File(packFolder(list), "blob_1.png").exists());
		Dialog progress = ShadowDialog.getLatestDialog();
		shadowOf(progress).getOnCancelListener().onCancel(progress);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tasks.size());
		// Cancelling before that task reports back stops the chain. No second task is queued, and
		// the folder is removed.
		assertFalse(packFolder(list).exists());
	}

	@Test
	public void permissionResultResumesPackOrSingleDownloadOrExplains() throws Exception {
		PackListActivity list = openFromHome(1);
		java.lang.reflect.Field temp = PackListActivity.class.getDeclaredField("temp");
		temp.setAccessible(true);
		// A temp of "pack" makes a granted result resume the whole-pack zip.
		temp.set(list, "pack");
		list.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
		waitForAlert("Downloaded");

		temp.set(list, "https://emoji.gg/assets/packs/102/pepe_1.png");
		list.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
		// A URL in temp makes a granted result resume that single download instead.
		assertEquals("https://emoji.gg/assets/packs/102/pepe_1.png", lastDownload(list).getUri().toString());

		list.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Permission Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The pack download started above leaves a folder whose removal is waited out before the
		// test ends.
		waitFor(() -> !packFolder(list).exists());
	}
}
