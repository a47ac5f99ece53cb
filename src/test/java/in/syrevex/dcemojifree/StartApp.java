/*
 * Launches the app's launcher activity under Robolectric against the stub server and follows the
 * intent it starts to the next screen. It waits until the emoji grid has rows, then prints the
 * header, category chips, grid and pack counts, and writes a PNG of the window. StubHost supplies
 * the server start, the looper-driving waits, the started-intent capture and the preferences. Its
 * start() runs first, so the server is up before the splash activity is set up.
 */
package in.syrevex.dcemojifree;

import static in.syrevex.dcemojifree.StubHost.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): runs the app from its launcher activity against the stub server, follows
 * the splash to the home screen, prints what the home screen shows and writes target/home.png.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubHost.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first resolved launcher activity; an empty result throws here.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> splash = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		System.out.println("Launcher activity: " + splash.getSimpleName() + ", downloading...");
		Robolectric.buildActivity(splash, launcher).setup();
		// Drives the main looper until the splash starts another activity, failing after 20
		// seconds.
		Intent next = nextStarted();
		Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(target, next).setup().get();
		RecyclerView emojis = home.findViewById(R.id.recyclerview_emojis);
		RecyclerView packs = home.findViewById(R.id.recyclerview_packs);
		waitFor(() -> emojis.getChildCount() > 0);
		// The sleep gives background work time to finish, and the always-true wait then runs one
		// idle pass so results it posted reach the views.
		Thread.sleep(1500);
		waitFor(() -> true);

		ChipGroup chips = home.findViewById(R.id.chipgroup_categories);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < chips.getChildCount(); i++) {
			Chip chip = (Chip) chips.getChildAt(i);
			// A checked chip labelled X prints as [X].
			labels.add(chip.isChecked() ? "[" + chip.getText() + "]" : chip.getText().toString());
		}
		System.out.println("Screen: " + target.getSimpleName());
		System.out.println("Header: " + ((TextView) home.findViewById(R.id.header_title)).getText());
		System.out.println("Chips: " + String.join(", ", labels));
		System.out.println("Emojis in the grid: " + emojis.getAdapter().getItemCount());
		System.out.println("Pack pager: " + packs.getAdapter().getItemCount() + " tiles, of "
				+ prefs("files").getString("total_emojis", "") + " emojis in all");

		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or opening the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the home screen: target/home.png");
	}
}
