/*
 * Startup screen that downloads and caches emoji data, then opens the home screen. onCreate binds
 * the views and builds one network listener; initializeLogic then applies the theme, clears cached
 * data older than three days and requests the meta document. Each response is routed by its tag:
 * meta leads to emojis, then handpicked emojis, packs and categories. A step whose JSON is already
 * in the "files" preferences skips its request and moves on to the next. Emoji and pack lists are
 * filtered before they are stored, and only a freshly downloaded categories reply counts the
 * emojis and stamps last_updated before the home screen opens.
 */
package in.syrevex.dcemojifree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Cancelled in onDestroy so its background thread ends with the activity.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear_background;
	private LinearLayout linear4;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private ImageView imageview1;
	private LottieAnimationView lottie1;
	private ImageView imageview2;
	private TextView textview1;
	
	/**
	 * Preferences holding the theme choice under the key "mode" as "dark" or "light"; a missing
	 * key or any other value is treated as light.
	 */
	private SharedPreferences mode;
	private RequestNetwork api_req;
	/**
	 * Cache of the downloaded JSON under the keys meta, emojis, handpicked_emojis, packs and
	 * categories, plus total_emojis and last_updated. An empty or missing string for a list key is
	 * what makes the matching _get_ step download it again.
	 */
	private SharedPreferences files;
	/**
	 * Single callback for every request; the tag passed as the first argument decides which stage
	 * of the download chain the reply belongs to.
	 */
	private RequestNetwork.RequestListener _api_req_request_listener;
	private TimerTask Lottie;
	
	/**
	 * Shared loop index used by the filter and count loops; it is a double, so it is cast to int
	 * for every list access.
	 */
	private double n = 0;
	/**
	 * Overwritten by _is_valid_json in object mode with the parsed reply.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Buffer for the built-in fallback JSON used when the meta or categories reply cannot be
	 * parsed.
	 */
	private String json = "";
	/**
	 * Parsed meta document; the _get_ steps read their request URLs from it and the purge check
	 * reads purge_timestamp from it.
	 */
	private HashMap<String, Object> meta_map = new HashMap<>();
	private HashMap<String, Object> map2 = new HashMap<>();
	private double n2 = 0;
	/**
	 * Running total built by _process_the_download: the number of single emojis plus the emojis
	 * inside every pack.
	 */
	private double emoji_count = 0;
	private double cache_size = 0;
	/**
	 * Shared working list: _is_valid_json overwrites it in list mode, the filters remove entries
	 * from it in place, and the counting step reuses it for the packs.
	 */
	private ArrayList<HashMap<String, Object>> lm = new ArrayList<>();
	private ArrayList<String> ls = new ArrayList<>();
	/**
	 * Filled by _blacklist just before filtering and cleared right after, so it is empty at other
	 * times.
	 */
	private ArrayList<String> blacklisted_emojis = new ArrayList<>();
	
	private Intent i = new Intent();
	/**
	 * c holds the current time and c2 the stored last_updated time for the age check in
	 * initializeLogic.
	 */
	private Calendar c = Calendar.getInstance();
	private Calendar c2 = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		// Views and preferences must be bound before initializeLogic, which reads them at once.
		initialize(_savedInstanceState);
		MobileAds.initialize(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear_background = findViewById(R.id.linear_background);
		linear4 = findViewById(R.id.linear4);
		linear2 = findViewById(R.id.linear2);
		linear3 = findViewById(R.id.linear3);
		imageview1 = findViewById(R.id.imageview1);
		lottie1 = findViewById(R.id.lottie1);
		imageview2 = findViewById(R.id.imageview2);
		textview1 = findViewById(R.id.textview1);
		mode = getSharedPreferences("mode", Activity.MODE_PRIVATE);
		api_req = new RequestNetwork(this);
		files = getSharedPreferences("files", Activity.MODE_PRIVATE);
		
		// Each successful stage stores its data and calls the next _get_ method, so the whole
		// download is a chain of callbacks rather than parallel requests.
		_api_req_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3)  {
				if (_param1.equals("meta")) {
					// Parsed as an object; the validator fills the shared map, and the reply is
					// then parsed again into meta_map.
					if (_is_valid_json(_param2, false)) {
						// valid json, overwrite
						meta_map = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
						files.edit().putString("meta", _param2).commit();
					}else { 
						// Invalid json
						SketchwareUtil.showMessage(getApplicationContext(), "Unable to receive data from server");
						// Built-in meta used when the server reply is unusable; it has no
						// purge_timestamp key, so the purge check below is skipped on this path.
						json = "{\n" +
						"  \n" +
						"  \"api_emojis\": \"https://emoji.gg/api\",\n" +
						"  \"api_packs\": \"https://emoji.gg/api/packs\",\n" +
						"  \"pack_assets\": \"https://emoji.gg/assets/packs/{pack_id}/{emoji_name}\",\n" +
						"  \"api_categories\": \"https://dcemoji.example/dc_emoji/api/api_categories.json\",\n" +
						"  \"api_handpicked\": \"https://dcemoji.example/dc_emoji/api/handpicked_emojis.json\",\n" +
						"  \"api_randoms\": \"https://dcemoji.example/dc_emoji/get_eod.php\",\n" +
						"  \n" +
						"  \"discord_server\": \"https://discord.gg/EXAMPLE\",\n" +
						"  \n" +
						"  \"show_servers\": false,\n" +
						"  \"ad_banner\": true,\n" +
						"  \"ad_link\": \"https://dcemoji.example/dc_invite\",\n" +
						"  \"ad_dialog\": \"Description here\",\n" +
						"  \"server_list\":[\n" +
						"    {\n" +
						"      \"id\": 100000000000000001,\n" +
						"      \"title\": \"Example Community\",\n" +
						"      \"description\": \"Community for our users. We help each other in programming stuff especially in Sketchware\",\n" +
						"      \"icon\": \"https://cdn.discordapp.com/icons/100000000000000001/a_00000000000000000000000000000000.gif\",\n" +
						"      \"expiry_timestamp\": 1622799992\n" +
						"    },\n" +
						"    {\n" +
						"      \"id\": 100000000000000001,\n" +
						"      \"title\": \"Example Community\",\n" +
						"      \"description\": \"Community for our users. We help each other in programming stuff especially in Sketchware\",\n" +
						"      \"icon\": \"https://cdn.discordapp.com/icons/100000000000000001/a_00000000000000000000000000000000.gif\",\n" +
						"      \"expiry_timestamp\": 1622799992\n" +
						"    },\n" +
						"    {\n" +
						"      \"id\": 100000000000000001,\n" +
						"      \"title\": \"Example Community\",\n" +
						"      \"description\": \"Community for our users. We help each other in programming stuff especially in Sketchware\",\n" +
						"      \"icon\": \"https://cdn.discordapp.com/icons/100000000000000001/a_00000000000000000000000000000000.gif\",\n" +
						"      \"expiry_timestamp\": 1622799992\n" +
						"    }\n" +
						"    \n" +
						"  ]\n" +
						"}";
						meta_map = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>(){}.getType());
						files.edit().putString("meta", json).commit();
					}
					// check if last_updated exist
					if (files.contains("last_updated")) {
						
						// Gson reads JSON numbers as Double, so the cast works for a numeric
						// purge_timestamp; last_updated is a millisecond count stored as a string.
						// For example, a stored value of 1000 against a purge_timestamp of 2000
						// clears the cached lists so that the chain downloads them again.
						if (meta_map.containsKey("purge_timestamp") && (Double.parseDouble(files.getString("last_updated", "")) < (double)(meta_map.get("purge_timestamp")))) {
							// Data is older than the server's purge timestamp, Re-download
							_delete_emoji_list();
							// Keep the meta just received: only the data it points to is fetched again.
							files.edit().putString("meta", _param2).commit();
						}
					}
					// Starts the chain; every later step checks its own cache key, so only the
					// pieces that were cleared or never stored are requested.
					_get_emojis();
				}
				else {
					if (_param1.equals("emojis")) {
						// List mode: a reply that is a JSON object rather than an array fails to
						// parse and is reported as invalid.
						if (_is_valid_json(_param2, true)) {
							// Parsed again into lm, overwriting what the validator left there.
							lm = new Gson().fromJson(_param2, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							// reverse the order of the emoji list
							Collections.reverse(lm);
							// remove any inappropriate emogis
							_remove_inappropriate_emojis();
							// The filtered, reversed list is what gets cached; lm is then emptied
							// because the next stages reuse it.
							files.edit().putString("emojis", new Gson().toJson(lm)).commit();
							lm.clear();
							_get_handpicked_emojis();
						}
						else {
							// Invalid json
							_error_dialog("Server Error", "Server sent corrupted data while loading emojis, please try again later. ");
						}
					}
					else {
						if (_param1.equals("handpicked_emojis")) {
							if (_is_valid_json(_param2, true)) {
								// Stored exactly as received; unlike emojis and packs it is
								// neither filtered nor reversed.
								files.edit().putString("handpicked_emojis", _param2).commit();
								_get_packs();
							}
							else {
								// Invalid json
								_error_dialog("Server Error", "Server sent corrupted data while loading handpicked emojis, please try again later. ");
							}
						}
						else {
							if (_param1.equals("packs")) {
								if (_is_valid_json(_param2, true)) {
									lm = new Gson().fromJson(_param2, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
									// remove inappropriate packs like NSFW packs
									_remove_inappropriate_packs();
									// Only packs that survived the NSFW filter are cached.
									files.edit().putString("packs", new Gson().toJson(lm)).commit();
									lm.clear();
									_get_categories();
								}
								else {
									// Invalid json
									_error_dialog("Server Error", "Server sent corrupted data while loading packs, please try again later. ");
								}
							}
							else {
								if (_param1.equals("categories")) {
									// Categories are an object keyed by category id, so object
									// mode is used to validate them.
									if (_is_valid_json(_param2, false)) {
										files.edit().putString("categories", _param2).commit();
									}else {
										// Invalid json
										// Fall back to the built-in category list
										SketchwareUtil.showMessage(getApplicationContext(), "Unable to receive categories from server");
										// Fallback id to name table stored in place of the server
										// reply; id 9 is absent, which matches the category that
										// _remove_inappropriate_emojis drops.
										json = "{\n" +
										"  \"1\": \"Original Style\",\n" +
										"  \"2\": \"TV / Movie\",\n" +
										"  \"3\": \"Meme\",\n" +
										"  \"4\": \"Anime\",\n" +
										"  \"5\": \"Celebrity\",\n" +
										"  \"6\": \"Blobs\",\n" +
										"  \"7\": \"Thinking\",\n" +
										"  \"8\": \"Animated\",\n" +
										"  \"10\": \"Gaming\",\n" +
										"  \"11\": \"Letters\",\n" +
										"  \"12\": \"Other\",\n" +
										"  \"13\": \"Pepe\",\n" +
										"  \"14\": \"Logos\"\n" +
										"}";
										files.edit().putString("categories", json).commit();
									}
									// Counting and time stamping must finish before the home
									// screen starts; this branch is the only place last_updated is
									// written, so a run whose categories were already cached
									// leaves the old timestamp unchanged.
									_process_the_download();
									_load_homepage();
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// Any failed request, whatever its tag, shows the same dialog; its button restarts
				// the chain from the meta request.
				_error_dialog("Unable to connect", "Please check your internet connection and try again");
			}
		};
		
		
	}
	
	private void initializeLogic() {
		// Runs before the system theme is detected below, so on a first launch with no stored mode
		// this screen takes the light branch and the detected mode applies from the next launch.
		if (mode.getString("mode", "").equals("dark")) {
			_dark();
			// Set background color to dark grey
			linear_background.setBackgroundColor(0xFF202020);
		}else { // set status bar color to white
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(0xFFFFFFFF);
		}
		// Any failure while loading the animation is swallowed, leaving the view without an
		// animation while startup continues.
		try{
			lottie1.setAnimationFromJson("{\"v\":\"5.6.6\",\"ip\":0,\"op\":160,\"fr\":60,\"w\":755,\"h\":755,\"layers\":[{\"ind\":23244,\"nm\":\"surface121110\",\"ao\":0,\"ip\":0,\"op\":264,\"st\":0,\"ty\":4,\"ks\":{\"ty\":\"tr\",\"o\":{\"k\":100},\"r\":{\"k\":0},\"p\":{\"k\":[0,0]},\"a\":{\"k\":[0,0]},\"s\":{\"k\":[133.33,133.33]},\"sk\":{\"k\":0},\"sa\":{\"k\":0}},\"shapes\":[{\"ty\":\"gr\",\"hd\":false,\"nm\":\"surface121110\",\"it\":[{\"ty\":\"gr\",\"hd\":false,\"it\":[{\"ty\":\"sh\",\"ks\":{\"k\":{\"i\":[[0,0],[0,0],[6.45,23.6],[-29.9,30.79],[-37.99,-10.97],[18.38,-18.38]],\"o\":[[0,0],[-17.3,17.3],[-10.7,-39.13],[29.9,-30.79],[24.95,7.24],[0,0]],\"v\":[[536.93,434.23],[436.7,534.46],[383.27,520.48],[412.06,406.79],[522.44,377.12],[536.93,434.23]],\"c\":true}}},{\"ty\":\"fl\",\"o\":{\"a\":1,\"k\":[{\"i\":{\"x\":[0.67],\"y\":[1]},\"o\":{\"x\":[0.33],\"y\":[0]},\"t\":59,\"s\":[0]},{\"t\":109,\"s\":[100]}],\"ix\":5},\"c\":{\"k\":[0.35,0.4,0.95,1]}},{\"ty\":\"tr\",\"o\":{\"k\":100},\"r\":{\"k\":0},\"p\":{\"k\":[0,0]},\"a\":{\"k\":[0,0]},\"s\":{\"k\":[100,100]},\"sk\":{\"k\":0},\"sa\":{\"k\":0},\"hd\":false}]},{\"ty\":\"gr\",\"hd\":false,\"it\":[{\"ty\":\"sh\",\"ks\":{\"k\":{\"i\":[[0,0],[0,0],[70.66,-18.95],[12.28,45.8]],\"o\":[[0,0],[12.27,45.8],[-70.66,18.95],[0,0]],\"v\":[[163.43,332.02],[419.44,263.4],[313.69,380.63],[163.43,332.02]],\"c\":true}}},{\"ty\":\"fl\",\"o\":{\"a\":1,\"k\":[{\"i\":{\"x\":[0.67],\"y\":[1]},\"o\":{\"x\":[0.33],\"y\":[0]},\"t\":59,\"s\":[0]},{\"t\":109,\"s\":[100]}],\"ix\":5},\"c\":{\"k\":[0.35,0.4,0.95,1]}},{\"ty\":\"tr\",\"o\":{\"k\":100},\"r\":{\"k\":0},\"p\":{\"k\":[0,0]},\"a\":{\"k\":[0,0]},\"s\":{\"k\":[100,100]},\"sk\":{\"k\":0},\"sa\":{\"k\":0},\"hd\":false}]},{\"ty\":\"gr\",\"hd\":false,\"it\":[{\"ty\":\"sh\",\"ks\":{\"k\":{\"i\":[[0,0],[0,0],[-27.86,6.95],[-8.57,-34.34]],\"o\":[[0,0],[-8.57,-34.34],[27.86,-6.94],[0,0]],\"v\":[[407.53,184.99],[306.64,210.15],[341.58,135.39],[407.53,184.99]],\"c\":true}}},{\"ty\":\"fl\",\"o\":{\"a\":1,\"k\":[{\"i\":{\"x\":[0.67],\"y\":[1]},\"o\":{\"x\":[0.33],\"y\":[0]},\"t\":59,\"s\":[0]},{\"t\":109,\"s\":[100]}],\"ix\":5},\"c\":{\"k\":[0.35,0.4,0.95,1]}},{\"ty\":\"tr\",\"o\":{\"k\":100},\"r\":{\"k\":0},\"p\":{\"k\":[0,0]},\"a\":{\"k\":[0,0]},\"s\":{\"k\":[100,100]},\"sk\":{\"k\":0},\"sa\":{\"k\":0},\"hd\":false}]},{\"ty\":\"gr\",\"hd\":false,\"it\":[{\"ty\":\"sh\",\"ks\":{\"k\":{\"i\":[[0,0],[0,0],[-27.86,6.95],[-8.56,-34.34]],\"o\":[[0,0],[-8.57,-34.34],[27.87,-6.95],[0,0]],\"v\":[[228.72,232.79],[127.84,257.95],[162.77,183.2],[228.72,232.79]],\"c\":true}}},{\"ty\":\"fl\",\"o\":{\"a\":1,\"k\":[{\"i\":{\"x\":[0.67],\"y\":[1]},\"o\":{\"x\":[0.33],\"y\":[0]},\"t\":59,\"s\":[0]},{\"t\":109,\"s\":[100]}],\"ix\":5},\"c\":{\"k\":[0.35,0.4,0.95,1]}},{\"ty\":\"tr\",\"o\":{\"k\":100},\"r\":{\"k\":0},\"p\":{\"k\":[0,0]},\"a\":{\"k\":[0,0]},\"s\":{\"k\":[100,100]},\"sk\":{\"k\":0},\"sa\":{\"k\":0},\"hd\":false}]},{\"ty\":\"gr\",\"hd\":false,\"it\":[{\"ty\":\"sh\",\"ks\":{\"k\":{\"i\":[[0,0],[0,0],[11.3,11.3],[0,15.98],[0,0],[-11.3,11.3],[-15.98,0],[0,0],[-11.3,-11.3],[-0.01,-15.98],[0,0],[0,0]],\"o\":[[0,0],[-15.98,-0.01],[-11.3,-11.3],[0,0],[0,-15.98],[11.3,-11.3],[0,0],[15.98,0],[11.3,11.3],[0,0],[0,0],[0,0]],\"v\":[[562.62,877.8],[263.06,877.8],[220.45,860.14],[202.8,817.53],[202.8,263.06],[220.45,220.45],[263.06,202.8],[817.53,202.8],[860.14,220.45],[877.8,263.06],[877.8,686.47],[716.47,847.8]],\"c\":false}}},{\"ty\":\"st\",\"lc\":2,\"lj\":2,\"ml\":4,\"o\":{\"k\":100},\"w\":{\"k\":80},\"c\":{\"k\":[0.35,0.4,0.95,1]},\"hd\":false},{\"ty\":\"tr\",\"o\":{\"k\":100},\"r\":{\"k\":0},\"p\":{\"k\":[-122.1,-122.1]},\"a\":{\"k\":[0,0]},\"s\":{\"k\":[75,75]},\"sk\":{\"k\":0},\"sa\":{\"k\":0},\"hd\":false}]},{\"ty\":\"tr\",\"o\":{\"k\":100},\"r\":{\"k\":0},\"p\":{\"k\":[0,0]},\"a\":{\"k\":[0,0]},\"s\":{\"k\":[100,100]},\"sk\":{\"k\":0},\"sa\":{\"k\":0},\"hd\":false}]},{\"ty\":\"tm\",\"s\":{\"a\":0,\"k\":0,\"ix\":1},\"e\":{\"a\":1,\"k\":[{\"i\":{\"x\":[0.27],\"y\":[1]},\"o\":{\"x\":[0.5],\"y\":[0]},\"t\":0,\"s\":[0]},{\"t\":66,\"s\":[100]}],\"ix\":2},\"o\":{\"a\":0,\"k\":0,\"ix\":3},\"m\":1,\"ix\":2,\"hd\":false}]}],\"meta\":{\"g\":\"LF SVG to Lottie\"}}");
		}catch(Exception ex){
			
		}
		textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		// Written as "false" on every launch of this screen.
		files.edit().putString("is_pro", "false").commit();
		
		if (!mode.contains("mode")) {
			// On older Android versions nothing is stored, so getString returns "" and the light
			// theme is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// If the is no mode in mode prefereces, we get the system mode
				switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
					case Configuration.UI_MODE_NIGHT_NO:
					// Night mode is not active, we're using the light theme
					mode.edit().putString("mode", "light").commit();
					break;
					case Configuration.UI_MODE_NIGHT_YES:
					// Night mode is active, we're using dark theme
					mode.edit().putString("mode", "dark").commit();
					break;
				}
			}
		}
		if (files.contains("last_updated")) {
			// Find the days passed since last updated
			c = Calendar.getInstance();
			// last_updated holds epoch milliseconds as a string, written by _process_the_download.
			c2.setTimeInMillis((long)(Double.parseDouble(files.getString("last_updated", ""))));
			// 259200000 ms is 3 × 24 × 60 × 60 × 1000. A cache written 4 days ago gives a
			// difference of 345600000, which is larger, so the lists are deleted before the meta
			// request and the chain downloads them again.
			if (259200000 < (c.getTimeInMillis() - c2.getTimeInMillis())) {
				// 3 days are expired, Re-download
				_delete_emoji_list();
			}
		}
		// Fetch meta.json
		_get_meta_data();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Light status bar with dark icons and a grey navigation bar.
	 */
	public void _light() {
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setNavigationBarColor(Color.parseColor("#666666"));
	}
	
	
	/**
	 * Paints both system bars the same dark grey as the dark background.
	 */
	public void _dark() {
		getWindow().setStatusBarColor(Color.parseColor("#202020"));
		getWindow().setNavigationBarColor(Color.parseColor("#202020"));
	}
	
	
	public void _get_meta_data() {
		// Always fetched on each launch and on each retry, whatever is cached; its tag "meta"
		// routes the reply to the first branch of the listener.
		api_req.startRequestNetwork("GET", "https://dcemoji.example/dc_emoji/api/meta.json", "meta", _api_req_request_listener);
	}
	
	
	/**
	 * Rounded rectangle with a ripple in the _pressed colour; the single empty state set in the
	 * ColorStateList matches every view state.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float)_round);
		// Any leading '#' is stripped and added back, so "1FA2FF" and "#1FA2FF" both parse; the
		// other colour arguments must already carry '#'.
		GG.setStroke((int) _stroke, Color.parseColor("#"+_strokeColor.replace("#", "")));
		android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)}), GG, null);
		_view.setBackground(RE);
	}
	
	
	public void _RoundAndBorder(final View _view, final String _BackgroundColor, final double _borderSize, final String _borderColor, final double _borderRadius) {
		GradientDrawable RoundAndBorder= new GradientDrawable();
		RoundAndBorder.setColor(Color.parseColor(_BackgroundColor));
		// The radius is truncated to an int, so 20.7 becomes 20.
		RoundAndBorder.setCornerRadius((int)_borderRadius);
		RoundAndBorder.setStroke((int)_borderSize,Color.parseColor(_borderColor));
		_view.setBackground(RoundAndBorder);
	}
	
	
	public void _get_emojis() {
		// A missing key and a stored empty string both read as "" here and both trigger a
		// download.
		if (files.getString("emojis", "").equals("")) {
			if (meta_map.containsKey("api_emojis")) {
				// URL taken from the meta document; the built-in default below is used only when
				// the meta lacks the key.
				api_req.startRequestNetwork("GET", meta_map.get("api_emojis").toString(), "emojis", _api_req_request_listener);
			}else {
				SketchwareUtil.showMessage(getApplicationContext(), "Error: emojis server url not found");
				api_req.startRequestNetwork("GET", "https://emoji.gg/api/", "emojis", _api_req_request_listener);
			}
		}else { // already exist
			// Skipping the download keeps the chain going: handpicked emojis come next, as they do
			// after a fresh emojis reply.
			_get_handpicked_emojis();
		}
	}
	
	
	public void _get_packs() {
		if (files.getString("packs", "").equals("")) {
			if (meta_map.containsKey("api_packs")) {
				api_req.startRequestNetwork("GET", meta_map.get("api_packs").toString(), "packs", _api_req_request_listener);
			}else {
				SketchwareUtil.showMessage(getApplicationContext(), "Error: packs server url not found");
				api_req.startRequestNetwork("GET", "https://emoji.gg/api/packs", "packs", _api_req_request_listener);
			}
		}else { // already exist
			// Cached packs go straight to categories, the same step that follows a fresh packs
			// reply.
			_get_categories();
		}
	}
	
	
	public void _get_categories() {
		if (files.getString("categories", "").equals("")) {
			if (meta_map.containsKey("api_categories")) {
				api_req.startRequestNetwork("GET", meta_map.get("api_categories").toString(), "categories", _api_req_request_listener);
			}else {
				SketchwareUtil.showMessage(getApplicationContext(), "Error: categories server url not found");
				api_req.startRequestNetwork("GET", "https://dcemoji.example/dc_emoji/api/api_categories.json", "categories", _api_req_request_listener);
			}
		}else { // already exist
			// With categories cached the home screen opens directly, without recounting emojis or
			// updating last_updated.
			_load_homepage();
		}
	}
	
	
	public void _error_dialog(final String _title, final String _description) {
		AlertDialog.Builder bs = new AlertDialog.Builder(MainActivity.this); AlertDialog error_dialog = bs.create();
		final LayoutInflater inflater = getLayoutInflater();
		final View inflatedLayout = inflater.inflate(R.layout.no_internet, null);
		// The transparent window lets the rounded background set below show without the default
		// dialog frame.
		error_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);error_dialog.setView(inflatedLayout); 
		
		TextView title_view = inflatedLayout.findViewById(R.id.textview_title);
		TextView description_view = inflatedLayout.findViewById(R.id.textview_description);
		ImageView image_view = inflatedLayout.findViewById(R.id.imageview);
		Button button = inflatedLayout.findViewById(R.id.button_ta);
		LinearLayout background_layout = inflatedLayout.findViewById(R.id.linear_bg);
		
		title_view.setText(_title);
		description_view.setText(_description);
		// set fonts
		title_view.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
		description_view.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_regular.ttf"), Typeface.NORMAL);
		button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		// button colours
		_rippleRoundStroke(button, "#5965F1", "#40FFFFFF", 20, 0, "#1FA2FF");
		// The dialog follows the stored mode only; the title colour comes from the layout and is
		// not changed here.
		if (mode.getString("mode", "").equals("dark")) {
			_RoundAndBorder(background_layout, "#202020", 0, "#FFFFFF", 20);
			// Change text color
			description_view.setTextColor(0xFFFFFFFF);
		}
		else { // default to light mode
			_RoundAndBorder(background_layout, "#FFFFFF", 0, "#FFFFFF", 20);
			description_view.setTextColor(0xFF808080);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Retrying starts from the meta request, and cached stages are skipped, so only
				// the missing data is fetched again.
				_get_meta_data();
				error_dialog.cancel();
			}
		});
		// allow the dialog to be dismissed
		error_dialog.setCancelable(true);
		error_dialog.show();
	}
	
	public void _get_handpicked_emojis() {
		if (files.getString("handpicked_emojis", "").equals("")) {
			if (meta_map.containsKey("api_handpicked")) {
				api_req.startRequestNetwork("GET", meta_map.get("api_handpicked").toString(), "handpicked_emojis", _api_req_request_listener);
			}else {
				SketchwareUtil.showMessage(getApplicationContext(), "Error: handpicked emojis server url not found");
				api_req.startRequestNetwork("GET", "https://dcemoji.example/dc_emoji/api/handpicked_emojis.json", "handpicked_emojis", _api_req_request_listener);
			}
		}else { // already exist
			// Handpicked emojis come before packs in the chain, whether downloaded or cached.
			_get_packs();
		}
	}
	
	
	/**
	 * Besides validating, this overwrites lm (list mode) or map (object mode) with the parsed
	 * result. Callers that rely on lm's contents must call it before filling lm. An empty reply
	 * or a JSON null parses to null and is not valid.
	 */
	public boolean _is_valid_json(final String _string, final boolean _list) {
		if (_list) {
			try {
				// A JSON object or malformed text throws inside Gson and is caught, giving false.
				lm = new Gson().fromJson(_string, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
				return lm != null;
			} catch (Exception e) {
				return false;
			}
		}
		else {
			try {
				// A JSON array in this mode throws and is caught, giving false.
				map = new Gson().fromJson(_string, new TypeToken<HashMap<String, Object>>(){}.getType());
				return map != null;
			} catch (Exception e) {
				return false;
			}
		}
	}
	
	
	public void _load_homepage() {
		// This screen is not finished after starting the next one, so it stays on the back stack.
		lottie1.cancelAnimation();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
	}
	
	
	public void _process_the_download() {
		// count total emojis and store it for later use
		lm = new Gson().fromJson(files.getString("emojis", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		emoji_count=lm.size();
		lm = new Gson().fromJson(files.getString("packs", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		n = 0;
		// The loop counter only bounds the iterations; the shared field n does the indexing.
		for(int _repeat35 = 0; _repeat35 < lm.size(); _repeat35++) {
			if (lm.get((int)n).containsKey("emojis")) {
				// For example, 500 single emojis plus packs holding 10 and 20 emojis give 530;
				// packs without an "emojis" key add nothing.
				emoji_count+=((ArrayList<Object>)lm.get((int)n).get("emojis")).size();
			}
			n++;
		}
		// Cast to long so the stored text is "530" rather than "530.0".
		files.edit().putString("total_emojis", String.valueOf((long)(emoji_count))).commit();
		// Most importantly set the last_updated to calculate how many days passed between updates
		c = Calendar.getInstance();
		files.edit().putString("last_updated", String.valueOf(c.getTimeInMillis())).commit();
	}
	
	
	public String _get_file_name(final String _url) {
		String _filename = "Unknown";
		try {
			// For a URL whose path ends in smile.png this returns "smile.png"; an exception such
			// as a null URL leaves "Unknown".
			_filename = Uri.parse(_url). getLastPathSegment();
		} catch (Exception e) {
			// Couldn't able to parse the url to getFileName
		}
		return _filename;
	}
	
	
	/**
	 * Removes every map whose value under _key, as text, equals _string; maps without the key are
	 * kept.
	 */
	public void _remove_maps_withMatching(final String _key, final String _string, final ArrayList<HashMap<String, Object>> _list) {
		n = 0;
		while (n < _list.size()) {
			if (_list.get((int)n).containsKey(_key)) {
				if (_list.get((int)n).get(_key).toString().equals(_string)) {
					_list.remove((int)n);
					// Stepping back makes the loop check the entry that slid into this index:
					// removing index 0 from [a, b, c] moves n to -1, then to 0, where b now sits.
					n--;
				}
			}
			n++;
		}
	}
	
	
	public double _getCacheSize() {
		// Sums the bytes in the internal and external cache directories, recursing into
		// subfolders.
		return getDirSize(getApplicationContext().getCacheDir())+getDirSize(getApplicationContext().getExternalCacheDir());
	}
	
	
	public long getDirSize(File dir) {
		long size = 0;
		// Files are added by length and directories by recursive total; null entries are skipped.
		for (File file : dir.listFiles()) {
			if (file != null && file.isDirectory()) {
				size += getDirSize(file);
			} else if (file != null && file.isFile()) {
				size += file.length();
			}
		}
		return size;
	}
	
	
	public void _delete_emoji_list() {
		// Each key removed here reads as "" in its _get_ method, which forces a new download;
		// last_updated and total_emojis are left in place.
		files.edit().remove("emojis").commit();
		files.edit().remove("packs").commit();
		// Also delete meta and category
		files.edit().remove("meta").commit();
		files.edit().remove("categories").commit();
		files.edit().remove("handpicked_emojis").commit();
	}
	
	
	/**
	 * Exact titles matched case-sensitively by _remove_inappropriate_emojis; the list is rebuilt
	 * on each call because that method clears it afterwards.
	 */
	public void _blacklist() {
		blacklisted_emojis.clear();
		blacklisted_emojis.add("dbutt");
		blacklisted_emojis.add("DiscordButt");
		blacklisted_emojis.add("butt_gala");
		blacklisted_emojis.add("letsFuck");
		blacklisted_emojis.add("FuckMods");
		blacklisted_emojis.add("fuck_icame");
		blacklisted_emojis.add("bunnysex");
		blacklisted_emojis.add("FruitSex");
		blacklisted_emojis.add("HotAndSexyBoobies");
		blacklisted_emojis.add("sexemoji");
		blacklisted_emojis.add("flag_nazig");
		blacklisted_emojis.add("ass");
		blacklisted_emojis.add("vagina_gg");
		blacklisted_emojis.add("PenisMan");
		blacklisted_emojis.add("penis_cool");
		blacklisted_emojis.add("kungpowpenis");
		blacklisted_emojis.add("penisboat");
		blacklisted_emojis.add("dickplant");
		blacklisted_emojis.add("dickflaccid");
		blacklisted_emojis.add("dickerect");
		blacklisted_emojis.add("porno");
		blacklisted_emojis.add("wait_this_is_porn");
		blacklisted_emojis.add("dvaLick");
		blacklisted_emojis.add("Lick");
		blacklisted_emojis.add("hentai");
		blacklisted_emojis.add("HentaiHaven");
		blacklisted_emojis.add("animebooty");
		blacklisted_emojis.add("EggplantHand_Animated");
		blacklisted_emojis.add("bootyshake");
		blacklisted_emojis.add("Booty");
		blacklisted_emojis.add("Think_booty");
		blacklisted_emojis.add("thonkplant");
		blacklisted_emojis.add("lewdie");
		blacklisted_emojis.add("PoiGasm");
		blacklisted_emojis.add("Oppai");
		blacklisted_emojis.add("hglewd");
		blacklisted_emojis.add("chibiLewd");
		blacklisted_emojis.add("Nectar");
		blacklisted_emojis.add("rikoAAA");
		blacklisted_emojis.add("tsensLewd");
		blacklisted_emojis.add("fuzzyLewd");
		blacklisted_emojis.add("titanLewd");
		blacklisted_emojis.add("tscetchLewd");
		blacklisted_emojis.add("pants");
		blacklisted_emojis.add("blobAhegao");
		blacklisted_emojis.add("meinaLewd");
		blacklisted_emojis.add("hurler");
		blacklisted_emojis.add("AkkoSeizure");
		blacklisted_emojis.add("fapfap");
		blacklisted_emojis.add("twerk");
		blacklisted_emojis.add("whip");
		blacklisted_emojis.add("fortniteunturned");
		blacklisted_emojis.add("leader");
		blacklisted_emojis.add("Pantsu");
		blacklisted_emojis.add("benis");
		blacklisted_emojis.add("Frogstika");
		blacklisted_emojis.add("browndildo");
		blacklisted_emojis.add("mmmDasNice");
		blacklisted_emojis.add("AniGay");
		blacklisted_emojis.add("002_happyjumping");
		blacklisted_emojis.add("Sex18");
		blacklisted_emojis.add("this_gets_my_pp_hard");
		blacklisted_emojis.add("FalloutLewd");
		blacklisted_emojis.add("PoopEmoji");
		blacklisted_emojis.add("TranSwastika");
		blacklisted_emojis.add("hauntedmeme");
		blacklisted_emojis.add("ThePerfectAhegao");
		blacklisted_emojis.add("IncestTongue");
		blacklisted_emojis.add("nut_nut_nut_nut");
		blacklisted_emojis.add("NSFW_ahegao_shiranui");
		blacklisted_emojis.add("NSFW_ahegao_yukikaze2");
		blacklisted_emojis.add("corringasm");
		blacklisted_emojis.add("tiddy_laugh");
		blacklisted_emojis.add("plantrub");
		blacklisted_emojis.add("toga");
		blacklisted_emojis.add("JumpTits");
		blacklisted_emojis.add("DannyDevito");
		blacklisted_emojis.add("gasmm");
		blacklisted_emojis.add("Popotao");
		blacklisted_emojis.add("purplebanana");
		blacklisted_emojis.add("amir");
		blacklisted_emojis.add("MummyLike");
		blacklisted_emojis.add("pantsfast");
		blacklisted_emojis.add("FeelsConfederateMan");
		blacklisted_emojis.add("HitlerDaddy");
		blacklisted_emojis.add("peepoWOOpantsu");
		blacklisted_emojis.add("ahegaoface");
		blacklisted_emojis.add("Succ");
		blacklisted_emojis.add("Peachy");
		blacklisted_emojis.add("Thiccnos");
		blacklisted_emojis.add("ThanYes");
		blacklisted_emojis.add("GingerGetsCreamed");
		blacklisted_emojis.add("SuccAnimated");
		blacklisted_emojis.add("FuckNicorn");
		blacklisted_emojis.add("EosGasam");
		blacklisted_emojis.add("greenbanana");
		blacklisted_emojis.add("Ashesm");
		blacklisted_emojis.add("white_eggplant");
		blacklisted_emojis.add("red_eggplant");
		blacklisted_emojis.add("brown_eggplant");
		blacklisted_emojis.add("black_eggplant");
		blacklisted_emojis.add("PepeSniff");
		blacklisted_emojis.add("WaffleGasm");
		blacklisted_emojis.add("WaffleLewd");
		blacklisted_emojis.add("peepoPANTIES");
		blacklisted_emojis.add("pantsu2");
		blacklisted_emojis.add("sweating_hitler");
		blacklisted_emojis.add("FreedomBoner");
		blacklisted_emojis.add("FurryDead");
		blacklisted_emojis.add("UrMomGay_100");
		blacklisted_emojis.add("INTSL_gasm_OK");
		blacklisted_emojis.add("BrunoLicc");
		blacklisted_emojis.add("MilkyEggplant");
		blacklisted_emojis.add("EggplantChristian");
		blacklisted_emojis.add("MilkyBlob");
		blacklisted_emojis.add("pepeplant");
		blacklisted_emojis.add("pepegang");
		blacklisted_emojis.add("shimakaze_ahegao");
		blacklisted_emojis.add("anya_lewd");
		blacklisted_emojis.add("ReactionEmojiTheMovie");
		blacklisted_emojis.add("ahegao");
		blacklisted_emojis.add("awooahegao");
		blacklisted_emojis.add("Ahegao2");
		blacklisted_emojis.add("INTSL_ahegaos");
		blacklisted_emojis.add("hideri_ahegao");
		blacklisted_emojis.add("mito_tsukino_ahegao");
		blacklisted_emojis.add("eloGasm");
		blacklisted_emojis.add("BexGasm");
		blacklisted_emojis.add("bowsetteGASM");
		blacklisted_emojis.add("2bgasm");
		blacklisted_emojis.add("Gasmic");
		blacklisted_emojis.add("kimyell");
		blacklisted_emojis.add("kimsung");
		blacklisted_emojis.add("kimil");
		blacklisted_emojis.add("kimcry");
		blacklisted_emojis.add("hamsick");
		blacklisted_emojis.add("rodman");
	}
	
	
	/**
	 * Emojis are dropped when their category is 9 or their title is on the blacklist.
	 */
	public void _remove_inappropriate_emojis() {
		// this methods removes the blacklisted emojis and category 9 from the list.
		_blacklist();
		n = 0;
		while (n < lm.size()) {
			// Entries missing a title or a category are kept unchecked.
			if (lm.get((int)n).containsKey("title") && lm.get((int)n).containsKey("category")) {
				// Gson reads the JSON number 9 as 9.0, so the category is compared as a number.
				if ((Double.parseDouble(lm.get((int)n).get("category").toString()) == 9) || blacklisted_emojis.contains(lm.get((int)n).get("title").toString())) {
					lm.remove((int)n);
					// Stepping back after a removal makes the next pass look at the entry that
					// shifted into this index.
					n--;
				}
			}
			n++;
		}
		// Cleared so the list is empty outside filtering.
		blacklisted_emojis.clear();
	}
	
	
	public void _remove_inappropriate_packs() {
		// This method removes the NSFW packs from the list
		n = 0;
		while (n < lm.size()) {
			if (lm.get((int)n).containsKey("name")) {
				// The match is case-insensitive and on any substring: "My NSFW Pack" becomes "my
				// nsfw pack", which contains "nsfw", so it is removed. Packs without a name are
				// kept.
				if (lm.get((int)n).get("name").toString().toLowerCase().contains("nsfw")) {
					lm.remove((int)n);
					n--;
				}
			}
			n++;
		}
	}
	
}
