package in.syrevex.dcemojifree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs stubs/server as its own process on a copy of stubs/data (once per JVM), lets a test change
 * a reply by changing its file, and drives the main looper while the app waits for the network.
 */
public final class StubHost {
	static final Path DATA = Paths.get("target/stub-data");
	private static final List<String> requests = new ArrayList<>();
	private static final Map<Path, byte[]> originals = new HashMap<>();

	private StubHost() {
	}

	/** Starts the stub server unless this JVM already did. */
	public static synchronized void start() throws Exception {
		if (System.getProperty("stub.server") != null) return;
		copy(Paths.get("stubs/data"), DATA);
		Process server = new ProcessBuilder("java", "stubs/server/StubServer.java", DATA.toString(), "443",
				"target/stub-certificate/server.p12").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.startsWith("stub server ready")) {
			throw new IllegalStateException("stub server did not start: " + line);
		}
		Thread logger = new Thread(() -> {
			try {
				for (String l; (l = out.readLine()) != null; ) {
					synchronized (requests) {
						requests.add(l);
					}
				}
			} catch (IOException ignored) {
			}
		});
		logger.setDaemon(true);
		logger.start();
		System.setProperty("stub.server", "started");
	}

	/** The JSON requests the server answered since the last call, as "host/path". */
	public static List<String> takeRequests() {
		synchronized (requests) {
			List<String> json = requests.stream().filter(r -> !r.endsWith(".png") && !r.endsWith(".gif")).collect(Collectors.toList());
			requests.clear();
			return json;
		}
	}

	/** Replaces a file of the stub data, or deletes it when content is null, until restore(). */
	public static void setFile(String relative, String content) throws IOException {
		Path file = DATA.resolve(relative);
		if (!originals.containsKey(file)) originals.put(file, Files.exists(file) ? Files.readAllBytes(file) : null);
		if (content == null) {
			Files.deleteIfExists(file);
		} else {
			Files.createDirectories(file.getParent());
			Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static String readFile(String relative) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(relative)), StandardCharsets.UTF_8);
	}

	public static void restore() throws IOException {
		for (Map.Entry<Path, byte[]> e : originals.entrySet()) {
			if (e.getValue() == null) Files.deleteIfExists(e.getKey());
			else Files.write(e.getKey(), e.getValue());
		}
		originals.clear();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Waits for the next activity that the app starts, and returns its intent. */
	public static Intent nextStarted() throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
		return next[0];
	}

	/** Launches the splash as Android would and follows it to the home screen. */
	public static HomeActivity launchHome() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent home = nextStarted();
		return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) Files.createDirectories(target);
				else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
