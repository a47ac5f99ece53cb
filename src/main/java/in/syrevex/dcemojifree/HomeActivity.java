/*
 * Shows the main emoji browser: a swipeable strip of pack previews, a row of category chips, a
 * searchable emoji grid, an optional server list and a side drawer, all built from JSON strings
 * cached in the "files" preferences. onCreate binds views and listeners in initialize, starts the
 * ad-consent flow, then runs initializeLogic, which parses the cached packs, categories, emojis
 * and meta, builds chips and adapters, and restarts MainActivity when a required cache entry is
 * empty. Shared fields such as current_category, is_searching and the scratch fields temp, n and
 * map carry state between the listeners and helper methods. The "mode" preference chooses light or
 * dark styling, which onStart and the toggle reapply. Tapping an emoji opens a download/share
 * dialog, or shows an interstitial instead once an ad has loaded and enough taps have been
 * counted.
 */
package in.syrevex.dcemojifree;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeActivity extends AppCompatActivity {
	
	/**
	 * Used only by _Dark_Mode to run _Drawer 200 ms later on the UI thread. onDestroy cancels it.
	 */
	private Timer _timer = new Timer();
	
	private double position = 0;
	private double cat_pos = 0;
	private double emoji_pos = 0;
	private double var = 0;
	private double ui_mode = 0;
	/**
	 * Shared loop index that several methods reset to 0 and step alongside their own int counter.
	 * It is a double, so each use casts it back to int.
	 */
	private double n = 0;
	
	/**
	 * Maps each chip label to the id from View.generateViewId() that _Category gave that chip, so
	 * _Dark_Mode can find every chip again by its label.
	 */
	private HashMap<String, Object> chip_ids = new HashMap<>();
	/**
	 * Scratch map that _validate_json, the server request listener and _Load_servers each
	 * overwrite. Its contents only hold until the next of them runs.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Parsed "categories" cache. Each key is the numeric id that emojis carry in "category", and
	 * each value is the display name shown on a chip.
	 */
	private HashMap<String, Object> category_map = new HashMap<>();
	
	/**
	 * Label of the selected chip, such as "All", "Handpicked", "Servers" or a category name. The
	 * search button decides which list to filter by this value.
	 */
	private String current_category = "";
	
	/**
	 * Display name back to category id, built in _Category so that _select_category can turn a
	 * chip label into the id it compares against each emoji.
	 */
	private HashMap<String, Object> category_map_inverted = new HashMap<>();
	/**
	 * Shared scratch string: it holds the debug text, a pack asset URL, a category id, or the URL
	 * waiting for storage permission, depending on which method wrote it last.
	 */
	private String temp = "";
	
	/**
	 * Set by a non-empty search and cleared by an empty one. _select_category filters into
	 * searchmap and onBackPressed clears the query while it is true.
	 */
	private boolean is_searching = false;
	private double searchnum = 0;
	/**
	 * True whenever the app bar is not fully expanded, as set by the offset listener in
	 * initializeLogic. onBackPressed expands the bar first in that state.
	 */
	private boolean is_collapsed = false;
	
	/**
	 * Parsed "meta" cache. It supplies show_servers, server_list, ad_banner, ad_message, ad_link
	 * and the pack_assets URL template.
	 */
	private HashMap<String, Object> meta_map = new HashMap<>();
	private String DownloadPath = "";
	/**
	 * Set when an interstitial finishes loading and cleared when it is dismissed. _should_ad needs
	 * it true.
	 */
	private boolean ad_loaded = false;
	/**
	 * Emoji taps since the last interstitial. _should_ad needs it above 20.
	 */
	private double click_count = 0;
	private boolean dark_mode = false;
	
	/**
	 * First five entries of the "packs" cache, shown in recyclerview_packs. The fifth slot is
	 * rendered as an "Explore All Packs" card.
	 */
	private ArrayList<HashMap<String, Object>> emoji_pack = new ArrayList<>();
	/**
	 * Full emoji list from the "emojis" cache. It is the source for the "All" grid and for
	 * category filtering.
	 */
	private ArrayList<HashMap<String, Object>> emojis = new ArrayList<>();
	/**
	 * Chip labels in display order: optionally "Servers", then "All" and "Handpicked", then the
	 * sorted category names.
	 */
	private ArrayList<String> categories_ls = new ArrayList<>();
	/**
	 * Temporary list of category_map keys, filled and then cleared inside _Category.
	 */
	private ArrayList<String> ls = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> handpicked_emojis_lm = new ArrayList<>();
	/**
	 * Emojis of the last chosen category, refilled by _select_category. Searches in that category
	 * filter this list.
	 */
	private ArrayList<HashMap<String, Object>> categorized_emojis_lm = new ArrayList<>();
	/**
	 * Results of the latest search. Each search clears it before filling it, and an adapter is
	 * then built over it.
	 */
	private ArrayList<HashMap<String, Object>> searchmap = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> temp_lm = new ArrayList<>();
	/**
	 * Servers whose expiry is still in the future, plus an optional placeholder row for the ad
	 * banner. The request listener writes "online_members" into its entries by index.
	 */
	private ArrayList<HashMap<String, Object>> servers_lm = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> lm = new ArrayList<>();
	
	private ObjectAnimator a = new ObjectAnimator();
	private ObjectAnimator valueAnimator = new ObjectAnimator();
	private Intent download_dcemoji_pro = new Intent();
	private Intent tutorial = new Intent();
	private Intent rateus = new Intent();
	private Intent about = new Intent();
	/**
	 * Intent reused for MainActivity and PackListActivity. Its extras persist between uses, which
	 * is why the pack click handler removes "id" when there is none to send.
	 */
	private Intent i = new Intent();
	private Intent i_web = new Intent();
	private Intent i_share = new Intent();
	private Calendar c = Calendar.getInstance();
	
	private ConsentInformation consentInformation;
	/**
	 * Guards initializeMobileAdsSdk so MobileAds.initialize runs once, even though both the
	 * consent callback and onCreate may call it.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	private InterstitialAd ad_int;
	private String _ad_unit_id;
	private FullScreenContentCallback _ad_int_full_screen_content_callback;
	private InterstitialAdLoadCallback _ad_int_interstitial_ad_load_callback;
	/**
	 * Fetches live member counts for server rows. Results arrive in _dc_req_request_listener,
	 * tagged with the row position.
	 */
	private RequestNetwork dc_req;
	private RequestNetwork.RequestListener _dc_req_request_listener;
	
	private CoordinatorLayout _coordinator;
	private Toolbar _toolbar;
	private AppBarLayout _app_bar;
	private DrawerLayout _drawer;
	private LinearLayout linear_background;
	private CardView cardview_category;
	private CollapsingToolbarLayout collapsingtoolbar;
	private LinearLayout linear_main;
	private LinearLayout linear_toolbar;
	private LinearLayout linear4;
	private RecyclerView recyclerview_packs;
	private ImageView mode_toggle;
	private TextView header_title;
	private ImageView drawer;
	private HorizontalScrollView hscroll_categories;
	private LinearLayout linear_categories;
	private ChipGroup chipgroup_categories;
	private LinearLayout linear_search;
	private RecyclerView recyclerview_servers;
	private RecyclerView recyclerview_emojis;
	private EditText edittext_search;
	private ImageView img_search;
	private ScrollView _drawer_vscroll;
	private LinearLayout _drawer_linear_bg;
	private LinearLayout _drawer_linear_header;
	private LinearLayout _drawer_linear_remove_ads;
	private LinearLayout _drawer_linear_tutorial;
	private LinearLayout _drawer_linear_submit_emoji;
	private LinearLayout _drawer_linear_refresh_emoji;
	private LinearLayout _drawer_linear_rateus;
	private LinearLayout _drawer_linear_about;
	private ImageView _drawer_imageview1;
	private LinearLayout _drawer_linear2;
	private TextView _drawer_textview_ta;
	private TextView _drawer_textview_count;
	private ImageView _drawer_imageview_ra;
	private TextView _drawer_textview_ra;
	private ImageView _drawer_imageview_tu;
	private TextView _drawer_textview_tu;
	private ImageView _drawer_imageview_se;
	private TextView _drawer_textview_se;
	private ImageView _drawer_imageview_re;
	private TextView _drawer_textview_re;
	private ImageView _drawer_imageview_ru;
	private TextView _drawer_textview_ru;
	private ImageView _drawer_imageview_au;
	private TextView _drawer_textview_au;
	
	private SharedPreferences mode;
	private SharedPreferences files;
	private AlertDialog.Builder d;
	private AlertDialog.Builder d_debug;
	private AlertDialog.Builder d_refresh;
	private AlertDialog.Builder d_permission_required;
	
	final Context This = this;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.home);
		initialize(_savedInstanceState);
		
		// The consent update runs asynchronously. If a form is required it is shown, and the SDK
		// starts only once canRequestAds allows it. Errors are only logged.
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
		    .build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
		        this,
		        params,
		        () -> {
		            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
		                    HomeActivity.this,
		                    loadAndShowError -> {
		                        // Consent gathering failed.
		                        if (loadAndShowError != null) {
		                            Log.w("ContentValues", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
		                        }
		                        
		                        // Consent has been gathered.
		                        if (consentInformation.canRequestAds()) {
		                            initializeMobileAdsSdk();
		                        }
		                    }
		            );
		        },
		        requestConsentError -> {
		            // Consent gathering failed.
		            Log.w("ContentValues", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
		        }
		);
		// Checks consent stored from an earlier session so ads can start without waiting for the
		// update above. Whichever path reaches initializeMobileAdsSdk first does the work.
		if (consentInformation.canRequestAds()) {
		    initializeMobileAdsSdk();
		}
		
		// Runs after initialize so that every view field and preference object it reads is already
		// set.
		initializeLogic();
	}
	
	private void initializeMobileAdsSdk() {
		// getAndSet returns the old value, so only the first caller gets false and continues.
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}
		
		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this);
		_ad_unit_id = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	}
	
	/**
	 * Looks up every view, creates the preference and dialog objects, and installs click, network
	 * and ad callbacks. No cached data is read here.
	 */
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The toolbar's navigation button goes through onBackPressed, so it follows the same
		// drawer, search and collapse steps as the system back key.
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				HomeActivity.this.onBackPressed();
			}
		});
		
		_drawer = findViewById(R.id._drawer);
		ActionBarDrawerToggle _toggle = new ActionBarDrawerToggle(
				this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
		_drawer.addDrawerListener(_toggle);
		_toggle.syncState();
		
		LinearLayout _nav_view = findViewById(R.id._nav_view);
		linear_background = findViewById(R.id.linear_background);
		collapsingtoolbar = findViewById(R.id.collapsingtoolbar);
		cardview_category = findViewById(R.id.cardview_category);
		linear_main = findViewById(R.id.linear_main);
		linear_toolbar = findViewById(R.id.linear_toolbar);
		linear4 = findViewById(R.id.linear4);
		recyclerview_packs = findViewById(R.id.recyclerview_packs);
		mode_toggle = findViewById(R.id.mode_toggle);
		header_title = findViewById(R.id.header_title);
		drawer = findViewById(R.id.drawer);
		hscroll_categories = findViewById(R.id.hscroll_categories);
		linear_categories = findViewById(R.id.linear_categories);
		chipgroup_categories = findViewById(R.id.chipgroup_categories);
		linear_search = findViewById(R.id.linear_search);
		recyclerview_servers = findViewById(R.id.recyclerview_servers);
		recyclerview_emojis = findViewById(R.id.recyclerview_emojis);
		edittext_search = findViewById(R.id.edittext_search);
		img_search = findViewById(R.id.img_search);
		
		_drawer_vscroll = _nav_view.findViewById(R.id.vscroll);
		_drawer_linear_bg = _nav_view.findViewById(R.id.linear_bg);
		_drawer_linear_header = _nav_view.findViewById(R.id.linear_header);
		_drawer_linear_remove_ads = _nav_view.findViewById(R.id.linear_remove_ads);
		_drawer_linear_tutorial = _nav_view.findViewById(R.id.linear_tutorial);
		_drawer_linear_submit_emoji = _nav_view.findViewById(R.id.linear_submit_emoji);
		_drawer_linear_refresh_emoji = _nav_view.findViewById(R.id.linear_refresh_emoji);
		_drawer_linear_rateus = _nav_view.findViewById(R.id.linear_rateus);
		_drawer_linear_about = _nav_view.findViewById(R.id.linear_about);
		_drawer_imageview1 = _nav_view.findViewById(R.id.imageview1);
		_drawer_linear2 = _nav_view.findViewById(R.id.linear2);
		_drawer_textview_ta = _nav_view.findViewById(R.id.textview_ta);
		_drawer_textview_count = _nav_view.findViewById(R.id.textview_count);
		_drawer_imageview_ra = _nav_view.findViewById(R.id.imageview_ra);
		_drawer_textview_ra = _nav_view.findViewById(R.id.textview_ra);
		_drawer_imageview_tu = _nav_view.findViewById(R.id.imageview_tu);
		_drawer_textview_tu = _nav_view.findViewById(R.id.textview_tu);
		_drawer_imageview_se = _nav_view.findViewById(R.id.imageview_se);
		_drawer_textview_se = _nav_view.findViewById(R.id.textview_se);
		_drawer_imageview_re = _nav_view.findViewById(R.id.imageview_re);
		_drawer_textview_re = _nav_view.findViewById(R.id.textview_re);
		_drawer_imageview_ru = _nav_view.findViewById(R.id.imageview_ru);
		_drawer_textview_ru = _nav_view.findViewById(R.id.textview_ru);
		_drawer_imageview_au = _nav_view.findViewById(R.id.imageview_au);
		_drawer_textview_au = _nav_view.findViewById(R.id.textview_au);
		// "mode" holds only the "mode" key ("dark" or absent). "files" holds the JSON caches, the
		// pro flag, the emoji total and the debug text.
		mode = getSharedPreferences("mode", Activity.MODE_PRIVATE);
		files = getSharedPreferences("files", Activity.MODE_PRIVATE);
		d = new AlertDialog.Builder(this);
		dc_req = new RequestNetwork(this);
		d_debug = new AlertDialog.Builder(this);
		d_refresh = new AlertDialog.Builder(this);
		d_permission_required = new AlertDialog.Builder(this);
		
		mode_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The new styles are applied before the preference is changed. _Drawer, which
				// _Dark_Mode schedules 200 ms later, reads the preference and finds it already
				// committed.
				if (mode.getString("mode", "").equals("dark")) {
					mode_toggle.setImageResource(R.drawable.moon);
					_light();
					_Dark_Mode(false);
					mode.edit().remove("mode").commit();
				}
				else {
					mode_toggle.setImageResource(R.drawable.sun);
					_Dark_Mode(true);
					mode.edit().putString("mode", "dark").commit();
				}
				// Row styling reads the mode preference at bind time, so new adapters force the
				// pack and server rows to rebind in the new colours.
				recyclerview_packs.setAdapter(new Recyclerview_packsAdapter(emoji_pack));
				recyclerview_servers.setAdapter(new Recyclerview_serversAdapter(servers_lm));
			}
		});
		
		drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The drawer opens from the right because initializeLogic gives the nav view
				// gravity RIGHT.
				_drawer.openDrawer(Gravity.RIGHT);
			}
		});
		
		edittext_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// An empty query ends search mode and reloads the current category's full list.
				// Otherwise the list matching current_category is filtered by title.
				if (!current_category.equals("Server")) {
					if (edittext_search.getText().toString().equals("")) {
						searchmap.clear();
						is_searching = false;
						// Re-selecting the category rebuilds the grid adapter from the unfiltered
						// list now that is_searching is false.
						_select_category(current_category);
					}
					else {
						is_searching = true;
						if (current_category.equals("All")) {
							_search_listmap(emojis, edittext_search.getText().toString());
						}
						else {
							if (current_category.equals("Handpicked")) {
								_search_listmap(handpicked_emojis_lm, edittext_search.getText().toString());
							}
							else {
								// Any other category searches categorized_emojis_lm, which
								// _select_category filled when that chip was tapped.
								_search_listmap(categorized_emojis_lm, edittext_search.getText().toString());
							}
						}
					}
				}
			}
		});
		
		_dc_req_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// _param1 is the tag the servers adapter sent: the row position as a string, e.g.
				// "2" selects servers_lm index 2.
				if (_validate_json(_param2, false)) {
					map = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (map.containsKey("presence_count")) {
						// Gson reads JSON numbers as doubles, so a presence_count of 1234 arrives
						// as 1234.0, becomes (long) 1234 and is stored as "1234 Online".
						servers_lm.get((int)Double.parseDouble(_param1)).put("online_members", String.valueOf((long)(Double.parseDouble(map.get("presence_count").toString()))).concat(" Online"));
					}
					else {
						servers_lm.get((int)Double.parseDouble(_param1)).put("online_members", "Unknown");
					}
				}
				else {
					servers_lm.get((int)Double.parseDouble(_param1)).put("online_members", "Unknown");
				}
				// The row now has "online_members", so rebinding shows it instead of sending a new
				// request. The error branch stores "Unknown" for the same reason.
				recyclerview_servers.getAdapter().notifyDataSetChanged();
			}
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				servers_lm.get((int)Double.parseDouble(_param1)).put("online_members", "Unknown");
				recyclerview_servers.getAdapter().notifyDataSetChanged();
			}
		};
		
		_drawer_linear_header.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View param1) {
				// Shows nothing but a shrug message unless a "debug" entry has been cached in
				// "files".
				if (files.contains("debug")) {
					// The text starts with the Android release string, followed by the cached
					// debug text. It is kept in temp so the Copy button can reuse it.
					temp = "Android SDK: ".concat(Build.VERSION.RELEASE.concat("\n\n".concat(files.getString("debug", ""))));
					if (_is_dark_mode()) {
						d_debug = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
					}
					else {
						d_debug = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
					}
					d_debug.setTitle("Debug");
					d_debug.setMessage(temp);
					d_debug.setPositiveButton("Copy", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", temp));
							SketchwareUtil.showMessage(getApplicationContext(), "Copied!");
						}
					});
					d_debug.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					d_debug.create().show();
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "¯\\_(ツ)_/¯");
				}
				return true;
			}
		});
		
		_drawer_linear_remove_ads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				final AlertDialog purchase_pro = new AlertDialog.Builder(HomeActivity.this).create();
				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(R.layout.remove_ads, null);
				// A transparent window background lets the rounded background of linear_bg show
				// without the dialog's default frame.
				purchase_pro.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				purchase_pro.setView(convertView);
				TextView title = convertView.findViewById(R.id.textview_title);
				TextView description = convertView.findViewById(R.id.textview_description);
				ImageView imageview_crown = convertView.findViewById(R.id.imageview_crown);
				Button download = convertView.findViewById(R.id.button_download);
				LinearLayout linear_bg = convertView.findViewById(R.id.linear_bg);
				LinearLayout linear1 = convertView.findViewById(R.id.linear1);
				
				linear1.bringToFront();
				title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
				description.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_regular.ttf"), Typeface.NORMAL);
				download.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
				imageview_crown.getDrawable().setColorFilter(new android.graphics.PorterDuffColorFilter(0xFFFFBE00, android.graphics.PorterDuff.Mode.MULTIPLY));
				Glide.with(getApplicationContext()).load(Uri.parse("file:///android_asset/Crown.gif")).into(imageview_crown);
				// Only the card colour and the description colour differ by mode. The download
				// button looks the same in both.
				if (mode.getString("mode", "").equals("dark")) {
					_RoundAndBorder(linear_bg, "#202020", 0, "#FFFFFF", 20);
					_rippleRoundStroke(download, "#FFBE00", "#40FFFFFF", 20, 0, "#1FA2FF");
					description.setTextColor(0xFFFFFFFF);
				}
				else {
					_RoundAndBorder(linear_bg, "#FFFFFF", 0, "#FFFFFF", 20);
					_rippleRoundStroke(download, "#FFBE00", "#40FFFFFF", 20, 0, "#1FA2FF");
					description.setTextColor(0xFF808080);
				}
				download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						download_dcemoji_pro.setAction(Intent.ACTION_VIEW);
						download_dcemoji_pro.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.syrevex.dcemojipro"));
						startActivity(download_dcemoji_pro);
					}
				});
				purchase_pro.setCancelable(true);
				purchase_pro.show();
			}
		});
		
		_drawer_linear_tutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				tutorial.setAction(Intent.ACTION_VIEW);
				tutorial.setData(Uri.parse("https://youtube.com/playlist?list=YOUR_PLAYLIST_ID"));
				startActivity(tutorial);
			}
		});
		
		_drawer_linear_submit_emoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The alert theme follows the stored mode, so the system dialog matches the app's
				// colours.
				if (_is_dark_mode()) {
					d = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
				}
				else {
					d = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				}
				d.setTitle("Submit Your Emojis");
				d.setMessage("You will be redirected to https://emoji.gg where you can send your emoji(s) for approval.");
				d.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						i_web.setAction(Intent.ACTION_VIEW);
						i_web.setData(Uri.parse("https://emoji.gg/"));
						startActivity(i_web);
					}
				});
				d.create().show();
			}
		});
		
		_drawer_linear_refresh_emoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (_is_dark_mode()) {
					d_refresh = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
				}
				else {
					d_refresh = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				}
				d_refresh.setTitle("Refresh Emojis?");
				d_refresh.setMessage("New packs are added almost everyday, reloading all data will make them visible.");
				d_refresh.setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						// Clears every cache that _Emoji_Packs, _Category, _Load_Emojis and the
						// meta read depend on. Restarting MainActivity with CLEAR_TOP and
						// finishing here prevents this screen from reusing the old data.
						files.edit().remove("emojis").commit();
						files.edit().remove("packs").commit();
						files.edit().remove("meta").commit();
						files.edit().remove("categories").commit();
						files.edit().remove("handpicked_emojis").commit();
						i.setClass(getApplicationContext(), MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				});
				d_refresh.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
					}
				});
				d_refresh.create().show();
			}
		});
		
		_drawer_linear_rateus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				rateus.setAction(Intent.ACTION_VIEW);
				// The "is_pro" flag chooses which store listing opens.
				if (files.getString("is_pro", "").equals("true")) {
					rateus.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.syrevex.dcemojipro"));
				}
				else {
					rateus.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.syrevex.dcemojifree"));
				}
				startActivity(rateus);
			}
		});
		
		_drawer_linear_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				final AlertDialog about_us = new AlertDialog.Builder(HomeActivity.this).create();
				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(R.layout.about_us, null);
				about_us.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				about_us.setView(convertView);
				TextView app_name = convertView.findViewById(R.id.txt_app_name);
				TextView app_publisher = convertView.findViewById(R.id.txt_app_publisher);
				TextView app_description = convertView.findViewById(R.id.txt_app_description);
				TextView txt_privacy_policy = convertView.findViewById(R.id.txt_privacy_policy);
				TextView txt_contact_us = convertView.findViewById(R.id.txt_contact_us);
				TextView txt_divider = convertView.findViewById(R.id.txt_divider);
				ImageView img_logo = convertView.findViewById(R.id.img_logo);
				LinearLayout linear_bg = convertView.findViewById(R.id.linear_bg);
				CardView cardview_bg = convertView.findViewById(R.id.cardview_bg);
				if (mode.getString("mode", "").equals("dark")) {
					txt_privacy_policy.setTextColor(0xFFFFFFFF);
					txt_contact_us.setTextColor(0xFFFFFFFF);
					txt_divider.setTextColor(0xFFFFFFFF);
					cardview_bg.setCardBackgroundColor(0xFF202020);
				}
				else {
					cardview_bg.setCardBackgroundColor(0xFFFFFFFF);
				}
				app_name.setText("DC Emoji ".concat(_getVersionName()));
				app_name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
				app_publisher.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_regular.ttf"), Typeface.NORMAL);
				app_description.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_regular.ttf"), Typeface.NORMAL);
				txt_privacy_policy.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
				txt_contact_us.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
				txt_privacy_policy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						i_web.setAction(Intent.ACTION_VIEW);
						i_web.setData(Uri.parse("https://app.example/privacy_policy.html"));
						startActivity(i_web);
					}
				});
				txt_contact_us.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						i_web.setAction(Intent.ACTION_VIEW);
						i_web.setData(Uri.parse("mailto:contact@app.example"));
						startActivity(i_web);
					}
				});
				about_us.setCancelable(true);
				about_us.show();
				// The drawer is closed after the dialog is shown, so the dialog appears over the
				// list rather than over the drawer.
				_drawer.closeDrawer(Gravity.RIGHT);
			}
		});
		
		_ad_int_interstitial_ad_load_callback = new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				// The content callback is attached at load time so that dismissing this ad clears
				// ad_loaded and starts the next load.
				ad_int = ad;
				
				if (ad_int != null) {
				    ad_int.setFullScreenContentCallback(_ad_int_full_screen_content_callback);
				}
				else {
				    SketchwareUtil.showMessage(getApplicationContext(), "Error: InterstitialAd ad_int hasn't been loaded yet!");
				}
				// Cleared again when this ad is dismissed, so a used ad is never shown twice.
				ad_loaded = true;
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// A failed load leaves ad_int and ad_loaded as they were, and nothing retries
				// here. The next load happens only on onPostCreate or after a dismissal.
				loadAdError.getCode();
				loadAdError.getMessage();
			}
		};
		
		_ad_int_full_screen_content_callback = new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
			}
			@Override
			public void onAdDismissedFullScreenContent() {
				// Load the next ad once this one is closed.
				ad_loaded = false;
				// Reloading right after dismissal keeps an ad ready for the next time _should_ad
				// passes.
				_load_ad();
			}
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				adError.getCode();
				adError.getMessage();
			}
		};
	}
	
	/**
	 * Builds the screen from the cached data once the views exist. The order of the calls below
	 * matters because of what each one reads.
	 */
	private void initializeLogic() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(0xFFFFFFFF);
		
		LinearLayout _nav_view = findViewById(R.id._nav_view);
		// Full-width layout params with gravity RIGHT make the nav view a full-screen drawer
		// opened from the right, matching the openDrawer and closeDrawer calls.
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
				DrawerLayout.LayoutParams.MATCH_PARENT,
				DrawerLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.RIGHT;
		_nav_view.setLayoutParams(params);
		
		// The action bar is hidden. linear_toolbar with header_title, the drawer icon and the mode
		// toggle acts as the visible header.
		getSupportActionBar().hide();
		header_title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
		current_category = "All";
		meta_map = new HashMap<>();
		// meta_map must be parsed before _Category and _Load_servers, which read show_servers,
		// server_list and ad_banner from it.
		meta_map = new Gson().fromJson(files.getString("meta", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
		_Emoji_Packs();
		_Category();
		_Load_Emojis();
		_Load_servers();
		// The server list stays hidden until the "Servers" chip is chosen in _select_category.
		recyclerview_servers.setVisibility(View.GONE);
		cardview_category.setCardElevation(2);
		_Drawer();
		// Starting at 20 allows an early ad: the first tap raises the count to 21 and opens the
		// emoji, and the second tap shows the ad if one has loaded.
		click_count = 20;
		if (files.getString("is_pro", "").equals("true")) {
			header_title.setText("DC Emoji Pro");
			_drawer_linear_remove_ads.setVisibility(View.GONE);
		}
		else {
			header_title.setText("DC Emoji");
			_drawer_linear_remove_ads.setVisibility(View.VISIBLE);
		}
		edittext_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView _view, int _actionId, KeyEvent _keyEvent) {
				// The keyboard's search action reuses the search button's logic and then hides the
				// keyboard. Returning true marks the action as consumed.
				if (_actionId == EditorInfo.IME_ACTION_SEARCH) {
					img_search.performClick();
					SketchwareUtil.hideKeyboard(getApplicationContext());
					return true;
				}
				else {
					return false;
				}
			}
		});
		
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, _drawer, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// The count animates only while the text is still "0", so it runs once per
				// activity instance. For example, a cached total of "1500" counts up from 0 to
				// 1500 over 3 seconds.
				if (!files.getString("total_emojis", "").equals("")) {
					if (_drawer_textview_count.getText().toString().equals("0")) {
						_ValueAnimation(Double.parseDouble(files.getString("total_emojis", "")), 3000, _drawer_textview_count);
					}
				}
			}
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};
		_drawer.addDrawerListener(toggle);
		_app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout _param1, int _param2) {
				// Any offset other than 0, whether partial or full collapse, counts as collapsed.
				// Only a fully expanded bar clears the flag.
				if(Math.abs(_param2)==_param1.getTotalScrollRange()) {
					_setIsCollapsed(true);
				} else if (_param2 == 0){
					_setIsCollapsed(false);
				} else {
					_setIsCollapsed(true);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending _Drawer tasks so they can't run after the activity is destroyed.
		_timer.cancel();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reapplies the stored mode each time the screen becomes visible, including the first
		// start, because initializeLogic sets only light colours.
		if (mode.getString("mode", "").equals("dark")) {
			mode_toggle.setImageResource(R.drawable.sun);
			_Dark_Mode(true);
		}
		else {
			mode_toggle.setImageResource(R.drawable.moon);
			_Dark_Mode(false);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the drawer first, then ends a search, then expands a collapsed app bar, and
		// only then leaves the app with finishAffinity.
		if (_drawer.isDrawerOpen(Gravity.RIGHT)) {
			_drawer.closeDrawer(Gravity.RIGHT);
		}
		else {
			if (is_searching) {
				edittext_search.setText("");
				img_search.performClick();
			}
			else {
				if (is_collapsed) {
					_app_bar.setExpanded(true);
					_setIsCollapsed(false);
				}
				else {
					finishAffinity();
				}
			}
		}
	}
	
	@Override
	protected void onPostCreate(Bundle _savedInstanceState) {
		super.onPostCreate(_savedInstanceState);
		// Runs after onCreate finishes, so the ad callbacks set up in initialize already exist
		// when the load result arrives.
		_load_ad();
	}
	
	/**
	 * Restarts MainActivity unless the "packs" cache holds more than five entries. Otherwise it
	 * shows the first five entries as a snapping horizontal pager with a line indicator.
	 */
	public void _Emoji_Packs() {
		if (files.getString("packs", "").equals("")) {
			i.setClass(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		else {
			emoji_pack.clear();
			temp_lm = new Gson().fromJson(files.getString("packs", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
			// Six or more packs are required. With 8 packs, indices 0 to 4 are copied and index 4
			// is drawn as "Explore All Packs"; with exactly 5, the check fails and MainActivity is
			// restarted.
			if (5 < temp_lm.size()){
				n = 0;
				for(int i = 0; i < 5; i++){
					emoji_pack.add(temp_lm.get((int)(n)));
					n++;
				}
				temp_lm.clear();
				recyclerview_packs.setAdapter(new Recyclerview_packsAdapter(emoji_pack));
				recyclerview_packs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
				// The indicator draws one line per adapter item and highlights the page that
				// PagerSnapHelper settles on.
				recyclerview_packs.addItemDecoration(new LinePagerIndicatorDecoration());
				new PagerSnapHelper().attachToRecyclerView(recyclerview_packs);
			}
			else {
				i.setClass(getApplicationContext(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}
	}
	
	
	/**
	 * Builds chip labels from the "categories" cache, fills category_map_inverted, and inflates
	 * one chip per label into chipgroup_categories, with "All" checked.
	 */
	public void _Category() {
		if (files.getString("categories", "").equals("")) {
			i.setClass(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		else {
			categories_ls.clear();
			Collections.sort(ls);
			category_map = new Gson().fromJson(files.getString("categories", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
			SketchwareUtil.getAllKeysFromMap(category_map, ls);
			category_map_inverted = new HashMap<>();
			n = 0;
			for(int i = 0; i < ls.size(); i++){
				// category_map values are display names. The inverted map sends each name back to
				// its key, and categories_ls collects the names for sorting.
				category_map_inverted.put(category_map.get(ls.get((int)(n))).toString(), ls.get((int)(n)));
				categories_ls.add(category_map.get(ls.get((int)(n))).toString());
				n++;
			}
			ls.clear();
			Collections.sort(categories_ls);
			// Each insertion is made at index 0, so the fixed chips end up in front of the sorted
			// names. For example, ["Anime","Meme"] becomes ["All","Handpicked","Anime","Meme"],
			// and with show_servers true, "Servers" goes first.
			categories_ls.add(0, "Handpicked");
			categories_ls.add(0, "All");
			if (meta_map.containsKey("show_servers")){
				if ((boolean)(meta_map.get("show_servers"))){
					categories_ls.add(0, "Servers");
				}
			}
			n = 0;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			chip_ids = new HashMap<>();
			for(int i = 0; i < categories_ls.size(); i++){
				chip_ids.put(categories_ls.get((int)(n)), View.generateViewId());
				// The "Servers" chip is inflated from the primary chip layout. All other chips use
				// the category chip layout.
				Chip added_chip = (Chip) (getLayoutInflater().inflate(categories_ls.get((int)(n)).equals("Servers") ? R.layout.primary_chip_category : R.layout.item_chip_category, null, false));
				added_chip.setLayoutParams(params);
				// The chip gets the generated id stored in chip_ids, so later lookups by label
				// find this same view.
				added_chip.setId((int)chip_ids.get(categories_ls.get((int)(n)).toString()));
				added_chip.setText(categories_ls.get((int)(n)));
				chipgroup_categories.addView(added_chip);
				added_chip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// The chip's own text is the category passed on, so the label and the
						// category key are the same string.
						_select_category((String)((Chip)_view).getText());
					}
				});
				if (categories_ls.get((int)(n)).equals("All")){
					chipgroup_categories.check((int)chip_ids.get(categories_ls.get((int)(n))));
				}
				n++;
			}
		}
	}
	
	
	/**
	 * Loads the "emojis" and "handpicked_emojis" caches, restarting MainActivity for either that
	 * is empty, then shows the full list in a grid sized to the screen width.
	 */
	public void _Load_Emojis() {
		if (files.getString("emojis", "").equals("")) {
			i.setClass(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		else {
			emojis = new Gson().fromJson(files.getString("emojis", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		}
		if (files.getString("handpicked_emojis", "").equals("")) {
			i.setClass(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		else {
			handpicked_emojis_lm = new Gson().fromJson(files.getString("handpicked_emojis", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		}
		recyclerview_emojis.setAdapter(new Recyclerview_emojisAdapter(emojis));
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		// One column per 66 dp, rounded to nearest. A 360 dp wide screen gives 360/66 + 0.5 =
		// 5.95, so 5 columns, and 411 dp gives 6 columns.
		int columns = (int)(dpWidth / 66 + 0.5); 
		recyclerview_emojis.setLayoutManager(new GridLayoutManager(this, columns));
	}
	
	
	/**
	 * Recolours the header, search pill and icons for the chosen mode. It schedules _Drawer and
	 * restyles every chip, and it needs _Category to have filled categories_ls and chip_ids first.
	 */
	public void _Dark_Mode(final boolean _is_dark_mode) {
		if (_is_dark_mode) {
			linear_background.setBackgroundColor(0xFF202020);
			linear_toolbar.setBackgroundColor(0xFF202020);
			header_title.setTextColor(0xFFFFFFFF);
			cardview_category.setCardElevation(6);
			cardview_category.setCardBackgroundColor(0xFF202020);
			// The anonymous GradientDrawable subclass exposes getIns, which sets the radius and
			// colour and returns itself so the drawable can be built in one expression. A radius
			// of 180 rounds the search bar into a pill.
			linear_search.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns(180, 0xFF35363A));
			edittext_search.setTextColor(0xFFECEFF1);
			drawer.getDrawable().setColorFilter(new android.graphics.PorterDuffColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY));
			mode_toggle.getDrawable().setColorFilter(new android.graphics.PorterDuffColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY));
			_dark();
		}
		else {
			linear_background.setBackgroundColor(0xFFFFFFFF);
			linear_toolbar.setBackgroundColor(0xFFFFFFFF);
			header_title.setTextColor(0xFF455A64);
			cardview_category.setCardElevation(2);
			cardview_category.setCardBackgroundColor(0xFFFFFFFF);
			linear_search.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns(180, 0xFFF5F5F5));
			edittext_search.setTextColor(0xFF455A64);
			{
				Window __window = this.getWindow();
				__window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// The window needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for setStatusBarColor to take
				// effect.
				__window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				__window.setStatusBarColor(0xFFFFFFFF);
			}
			drawer.getDrawable().setColorFilter(new android.graphics.PorterDuffColorFilter(0xFF455A64, android.graphics.PorterDuff.Mode.MULTIPLY));
			mode_toggle.getDrawable().setColorFilter(new android.graphics.PorterDuffColorFilter(0xFF455A64, android.graphics.PorterDuff.Mode.MULTIPLY));
			{
				View __decorView = this.getWindow().getDecorView();
				// Requests dark status bar icons so they stay visible on the white bar. _dark()
				// sets this back to SYSTEM_UI_FLAG_VISIBLE.
				__decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			getWindow().setStatusBarColor(0xFFFFFFFF);
		}
		// _Drawer reads the mode preference itself. Running it 200 ms later lets the toggle's
		// preference commit land first.
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_Drawer();
					}
				});
			}
		};
		_timer.schedule(t, 200);
		n = 0;
		for(int i = 0; i < categories_ls.size(); i++){
			Chip chip = (Chip) findViewById((int)chip_ids.get(categories_ls.get((int)(n)).toString()));
			// The first chip gets the primary colours. That is "Servers" when present, otherwise
			// "All"; every later chip gets the category colours.
			if (n == 0){
				if (_is_dark_mode){
					chip.setChipBackgroundColorResource(R.color.bg_primary_chip_dark);
					chip.setTextAppearance(this, R.style.txt_primary_chip_dark);
				}
				else {
					chip.setChipBackgroundColorResource(R.color.bg_primary_chip_light);
					chip.setTextAppearance(this, R.style.txt_primary_chip_light);
				}
			}
			else {
				if (_is_dark_mode){
					chip.setChipBackgroundColorResource(R.color.bg_category_chip_dark);
					chip.setTextAppearance(this, R.style.txt_category_chip_dark);
				}
				else {
					chip.setChipBackgroundColorResource(R.color.bg_category_chip_light);
					chip.setTextAppearance(this, R.style.txt_category_chip_light);
				}
			}
			n++;
		}
	}
	
	
	/**
	 * Light status bar with dark icons and a grey navigation bar. The toggle calls it when
	 * switching back from dark.
	 */
	public void _light() {
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setNavigationBarColor(Color.parseColor("#666666"));
	}
	
	
	/**
	 * Dark bars. SYSTEM_UI_FLAG_VISIBLE drops the light-status-bar flag so the icons turn light on
	 * the dark bar.
	 */
	public void _dark() {
		getWindow().setStatusBarColor(Color.parseColor("#202020"));
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow().setNavigationBarColor(Color.parseColor("#202020"));
	}
	
	
	/**
	 * Replaces the view's background with a black ripple over a solid dark grey fill. An empty
	 * state set means the one colour applies in every state.
	 */
	public void _Ripple_Effect(final View _view) {
		android.content.res.ColorStateList rippleColor = new android.content.res.ColorStateList(
						  new int[][]{
									 	new int[]{}
						  		}, 
						  new int[] {
									 	Color.parseColor("#000000")
						  		});
		ColorDrawable backgroundColor = new ColorDrawable(Color.parseColor("#252525"));
		_view.setBackground(new android.graphics.drawable.RippleDrawable(rippleColor, backgroundColor, null)); 
	}
	
	
	/**
	 * Each corner takes two equal radii, x and y, in the GradientDrawable order: top-left,
	 * top-right, bottom-right, bottom-left. Doubles are truncated to int, and the elevation is
	 * fixed at 8 px.
	 */
	public void _SX_CornerRadius_4(final View _view, final String _color, final String _stroke_color, final double _stroke_width, final double _radius1, final double _radius2, final double _radius3, final double _radius4) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(_color));
		gd.setStroke((int)_stroke_width, Color.parseColor(_stroke_color));
		float[] radius = new float[8];
		radius[0] = radius[1] = (int)_radius1; 
		radius[2] = radius[3] = (int)_radius2; 
		radius[4] = radius[5] = (int)_radius3;
		radius[6] = radius[7] = (int)_radius4;
		gd.setCornerRadii(radius);
		_view.setBackground(gd);
		_view.setElevation(8);
	}
	
	
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeclr) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float)_round);
		// Any "#" is stripped and one is added back, so "1FA2FF" and "#1FA2FF" both parse. A
		// stroke width of 0 draws no border.
		GG.setStroke((int)_stroke, Color.parseColor("#"+_strokeclr.replace("#", "")));
		_view.setBackground(new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)}), GG, null)); 
	}
	
	
	/**
	 * Solid rounded fill with a border. Passing a stroke of 0, as the dialogs do, makes _color2
	 * irrelevant.
	 */
	public void _RoundAndBorder(final View _view, final String _color1, final double _stroke, final String _color2, final double _radius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(_color1)); gd.setCornerRadius((int)_radius); gd.setStroke((int)_stroke, Color.parseColor(_color2));
		_view.setBackground(gd);
	}
	
	
	/**
	 * Applies the drawer's gradient header and gold remove-ads row, fonts, and the mode-dependent
	 * row ripples, icon tints and text colours. It reads the mode preference directly rather than
	 * taking a parameter.
	 */
	public void _Drawer() {
		ColorStateList ripple1 = android.content.res.ColorStateList.valueOf(Color.parseColor("#C9D4E1")); 
		// setGradientCenter only affects radial and sweep gradients, so it has no visible effect
		// on these linear bottom-left to top-right gradients.
		GradientDrawable g1= new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{0xFF5965F1,0xFF311B92});g1.setCornerRadius(20);g1.setGradientCenter(70,30); 
		RippleDrawable rp1 = new RippleDrawable(ripple1,g1,null); 
		_drawer_linear_header.setBackground(rp1);
		ColorStateList ripple2 = android.content.res.ColorStateList.valueOf(Color.parseColor("#C9D4E1")); 
		GradientDrawable g2= new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{0xFFFCC201,0xFFFCC201,0xFFEEB609});g2.setCornerRadius(20);g2.setGradientCenter(70,30); 
		RippleDrawable rp2 = new RippleDrawable(ripple2,g2,null); 
		_drawer_linear_remove_ads.setBackground(rp2);
		_drawer_textview_ta.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
		_drawer_textview_count.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
		_drawer_textview_se.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		_drawer_textview_re.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		_drawer_textview_ra.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		_drawer_textview_tu.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		_drawer_textview_ru.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		_drawer_textview_au.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		_drawer_imageview_ra.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFF35363A, android.graphics.PorterDuff.Mode.MULTIPLY));
		if (mode.getString("mode", "").equals("dark")) {
			_roundRipple(_drawer_linear_tutorial, "#303030", 20, "#C9D4E1");
			_roundRipple(_drawer_linear_about, "#303030", 20, "#C9D4E1");
			_roundRipple(_drawer_linear_rateus, "#303030", 20, "#C9D4E1");
			_roundRipple(_drawer_linear_submit_emoji, "#303030", 20, "#C9D4E1");
			_roundRipple(_drawer_linear_refresh_emoji, "#303030", 20, "#C9D4E1");
			_drawer_imageview_tu.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_imageview_re.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_imageview_se.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_imageview_ru.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_imageview_au.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_textview_tu.setTextColor(0xFFFFFFFF);
			_drawer_textview_re.setTextColor(0xFFFFFFFF);
			_drawer_textview_se.setTextColor(0xFFFFFFFF);
			_drawer_textview_ru.setTextColor(0xFFFFFFFF);
			_drawer_textview_au.setTextColor(0xFFFFFFFF);
			_drawer_vscroll.setBackgroundColor(0xFF202020);
		}
		else {
			_roundRipple(_drawer_linear_tutorial, "#F5F5F5", 20, "#C9D4E1");
			_roundRipple(_drawer_linear_about, "#F5F5F5", 20, "#C9D4E1");
			_roundRipple(_drawer_linear_rateus, "#F5F5F5", 20, "#C9D4E1");
			_roundRipple(_drawer_linear_submit_emoji, "#F5F5F5", 20, "#C9D4E1");
			_roundRipple(_drawer_linear_refresh_emoji, "#F5F5F5", 20, "#C9D4E1");
			_drawer_imageview_tu.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFF455A64, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_imageview_re.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFF455A64, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_imageview_se.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFF455A64, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_imageview_ru.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFF455A64, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_imageview_au.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFF455A64, android.graphics.PorterDuff.Mode.MULTIPLY));
			_drawer_textview_tu.setTextColor(0xFF455A64);
			_drawer_textview_re.setTextColor(0xFF455A64);
			_drawer_textview_se.setTextColor(0xFF455A64);
			_drawer_textview_ru.setTextColor(0xFF455A64);
			_drawer_textview_au.setTextColor(0xFF455A64);
			_drawer_vscroll.setBackgroundColor(0xFFFFFFFF);
		}
	}
	
	
	/**
	 * Stores the label and shows the matching content. "Servers" swaps the search bar for the
	 * server list, "All" and "Handpicked" show their lists, and any other label is filtered from
	 * emojis by category id.
	 */
	public void _select_category(final String _category) {
		current_category = _category;
		if (_category.equals("Servers")){
			recyclerview_servers.setVisibility(View.VISIBLE);
			linear_search.setVisibility(View.GONE);
		}
		else {
			recyclerview_servers.setVisibility(View.GONE);
			linear_search.setVisibility(View.VISIBLE);
			if (_category.equals("All")){
				recyclerview_emojis.setAdapter(new Recyclerview_emojisAdapter(emojis));
			}
			else {
				if (_category.equals("Handpicked")){
					recyclerview_emojis.setAdapter(new Recyclerview_emojisAdapter(handpicked_emojis_lm));
				}
				else {
					if (category_map_inverted.containsKey(_category)){
						categorized_emojis_lm.clear();
						n = 0;
						// Ids are compared as doubles because Gson reads an emoji's category as a
						// number. For example, inverted "Anime" → "3" matches an emoji whose
						// category is 3.0, since both parse to 3.0. The ids must therefore be
						// numeric strings.
						temp = category_map_inverted.get(_category).toString();
						searchmap.clear();
						for(int i = 0; i < emojis.size(); i++){
							if (emojis.get((int)(n)).containsKey("category")){
								if (Double.parseDouble(emojis.get((int)(n)).get("category").toString()) == Double.parseDouble(temp)){
									// While searching, a chip tap also filters this category by
									// the current query into searchmap; categorized_emojis_lm is
									// filled either way, so later searches have the category.
									if (is_searching){
										if (emojis.get((int)(n)).containsKey("title")){
											if (emojis.get((int)(n)).get("title").toString().toLowerCase().contains(edittext_search.getText().toString().toLowerCase())){
												searchmap.add(emojis.get((int)(n)));
											}
										}
									}
									categorized_emojis_lm.add(emojis.get((int)(n)));
								}
							}
							n++;
						}
						// In search mode the grid shows only the category's title matches.
						// categorized_emojis_lm still holds the full category for later searches.
						if (is_searching){
							recyclerview_emojis.setAdapter(new Recyclerview_emojisAdapter(searchmap));
						}
						else {
							recyclerview_emojis.setAdapter(new Recyclerview_emojisAdapter(categorized_emojis_lm));
						}
					}
					else {
						// Reached for a label missing from the inverted map, so no adapter is
						// replaced and the grid keeps its old contents.
						SketchwareUtil.showMessage(getApplicationContext(), "Category not found: ".concat(_category));
					}
				}
			}
		}
	}
	
	
	/**
	 * Builds a one-off dialog for one emoji entry. It shows the title, submitter and image, with
	 * download and share buttons that both dismiss the dialog.
	 */
	public void _View_Emoji(final HashMap<String, Object> _map) {
		final AlertDialog emoji_dialog = new AlertDialog.Builder(HomeActivity.this).create();
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.emoji_download, null);
		emoji_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		emoji_dialog.setView(convertView);
		TextView textview_title = convertView.findViewById(R.id.textview_title);
		TextView textview_username = convertView.findViewById(R.id.textview_username);
		Button button_download = convertView.findViewById(R.id.button_download);
		Button button_share = convertView.findViewById(R.id.button_share);
		LinearLayout linear_bg = convertView.findViewById(R.id.linear_bg);
		ImageView imageview_emoji = convertView.findViewById(R.id.imageview_emoji);
		textview_title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
		textview_username.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_regular.ttf"), Typeface.NORMAL);
		button_download.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
		button_share.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		// Missing keys fall back to visible defaults: "Unknown" for the title, a hidden submitter
		// line, and the progress icon for the image.
		if (_map.containsKey("title")){
			textview_title.setText(_map.get("title").toString());
		}
		else {
			textview_title.setText("Unknown");
		}
		if (_map.containsKey("submitted_by")){
			textview_username.setText("By ".concat(_map.get("submitted_by").toString()));
		}
		else {
			textview_username.setVisibility(View.GONE);
		}
		if (_map.containsKey("image")){
			Glide.with(getApplicationContext()).load(Uri.parse(_map.get("image").toString())).into(imageview_emoji);
		}
		else {
			imageview_emoji.setImageResource(R.drawable.progress_icon);
		}
		if (mode.getString("mode", "").equals("dark")) {
			_RoundAndBorder(linear_bg, "#202020", 0, "#FFFFFF", 20);
			_rippleRoundStroke(button_download, "#5965F1", "#40FFFFFF", 20, 0, "#1FA2FF");
			_rippleRoundStroke(button_share, "#303030", "#40FFFFFF", 20, 0, "#1FA2FF");
			textview_title.setTextColor(0xFFFFFFFF);
			textview_username.setTextColor(0xFFF5F5F5);
			button_share.setTextColor(0xFFFFFFFF);
			textview_username.setTextColor(0xFFFFFFFF);
		}
		else {
			_RoundAndBorder(linear_bg, "#FFFFFF", 0, "#FFFFFF", 20);
			_rippleRoundStroke(button_download, "#5965F1", "#40FFFFFF", 20, 0, "#1FA2FF");
			_rippleRoundStroke(button_share, "#ECEFF1", "#40FFFFFF", 20, 0, "#1FA2FF");
			button_share.setTextColor(0xFF000000);
		}
		button_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (_map.containsKey("image")){
					// The image URL itself is downloaded. An empty folder sends it to the public
					// Downloads directory.
					_download(_map.get("image").toString(), "");
				}
				else {
					_ShowSnackbar("Error: Image file not available", "", 4);
				}
				emoji_dialog.dismiss();
			}
		});
		emoji_dialog.setCancelable(true);
		button_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Shares a text link built from the emoji's "slug". Entries without a slug show a
				// message instead.
				if (_map.containsKey("slug")){
					Intent SendIntent = new Intent(Intent.ACTION_SEND);
					String ShareSub = "https://emoji.gg/emojis/".concat(_map.get("slug").toString());
					SendIntent.setType("text/plain");
					SendIntent.putExtra(Intent.EXTRA_SUBJECT, "Emoji");
					SendIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
					startActivity(Intent.createChooser(SendIntent, "Share URL using"));
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "No sharing URL found");
				}
				emoji_dialog.dismiss();
			}
		});
		emoji_dialog.setCancelable(true);
		emoji_dialog.show();
	}
	
	
	/**
	 * Case-insensitive substring match on "title". Entries without a title are skipped. For
	 * example, "Cat" matches "happy_cat". Matches replace searchmap, and a new adapter is set over
	 * it.
	 */
	public void _search_listmap(final ArrayList<HashMap<String, Object>> _ls, final String _srch) {
		searchnum = 0;
		searchmap.clear();
		for(int i = 0; i < _ls.size(); i++){
			if (_ls.get((int)(searchnum)).containsKey("title")){
				if (_ls.get((int)(searchnum)).get("title").toString().toLowerCase().contains(_srch.toLowerCase())){
					searchmap.add(_ls.get((int)(searchnum)));
				}
			}
			searchnum++;
		}
		recyclerview_emojis.setAdapter(new Recyclerview_emojisAdapter(searchmap));
	}
	
	
	public void _imageView_url(final String _url, final ImageView _imageview) {
		// An empty URL hides the view but keeps its space, so the pack preview grid keeps its
		// shape. Otherwise Glide shows the progress icon until the image loads.
		if (_url.equals("")){
			_imageview.setVisibility(View.INVISIBLE);
		}
		else {
			_imageview.setVisibility(View.VISIBLE);
			Glide.with(getApplicationContext()).load(_url).thumbnail(Glide.with(getApplicationContext()).load(R.drawable.progress_icon)).into(_imageview);
		}
	}
	
	
	/**
	 * Counts the text view from 0 up to the truncated final value over _duration milliseconds.
	 * Each update writes the animated value as text.
	 */
	public void _ValueAnimation(double _final_value, double _duration, final TextView _textview) {
		android.animation.ValueAnimator valueAnimator = new android.animation.ValueAnimator();
		valueAnimator.setObjectValues(0, (int)_final_value);
		valueAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(android.animation.ValueAnimator _param1) {
				_textview.setText(String.valueOf(_param1.getAnimatedValue()));
			}
		});
		valueAnimator.setDuration((int)_duration);
		valueAnimator.start();
	}
	
	
	public void _download(final String _url, final String _folder) {
		// Below API 33, legacy read and write storage permissions are required. Without them the
		// URL is parked in temp and a request with code 1001 is made, and
		// onRequestPermissionsResult retries with temp.
		if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU)) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				temp = _url;
				_ask_permission();
				return;
			}
		}
		try {
			DownloadManager.Request dm = new DownloadManager.Request(Uri.parse(_url));
			String mimeType = getContentResolver().getType(Uri.parse(_url));
			dm.setMimeType(mimeType);
			// The WebView cookie for the URL is forwarded as a request header, so the download
			// carries the same cookies as web content.
			dm.addRequestHeader("cookie", CookieManager.getInstance().getCookie(_url));
			dm.setDescription("Downloading file...");
			dm.setTitle(URLUtil.guessFileName(_url, "", ""));
			dm.allowScanningByMediaScanner();
			dm.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The title and the file name are both guessed from the URL alone, since empty
			// content-disposition and MIME hints are passed.
			dm.setDestinationInExternalPublicDir(_folder.equals("") ? Environment.DIRECTORY_DOWNLOADS : _folder, URLUtil.guessFileName(_url, "", ""));
			DownloadManager dmm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			dmm.enqueue(dm);
			_ShowSnackbar("Downloading... See notification for details", "", 4);
		}
		catch (Exception e) {
			SketchwareUtil.showMessage(getApplicationContext(), e.toString());
		}
	}
	
	
	/**
	 * Anchored on the first child of the content view. _length is in seconds, so 4 becomes 4000
	 * ms, and 0 keeps LENGTH_INDEFINITE. An empty action label becomes "OK".
	 */
	public void _ShowSnackbar(final String _string, final String _action, final double _length) {
		String actionText = _action.equals("") ? "OK" : _action;
		Snackbar snackbar = Snackbar.make(((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)), _string, Snackbar.LENGTH_INDEFINITE).setAction(actionText, new View.OnClickListener() { @Override public void onClick(View _view) { } });
		if (_length != 0) {
			snackbar.setDuration((int)_length * 1000);
		}
		snackbar.show();
	}
	
	
	/**
	 * Keeps only server_list entries whose expiry_timestamp is later than now. It can append a
	 * placeholder row for the ad banner and builds the servers adapter. Entries without an expiry
	 * are dropped.
	 */
	public void _Load_servers() {
		if (meta_map.containsKey("server_list")){
			temp_lm.clear();
			servers_lm.clear();
			ArrayList<?> server_list = (ArrayList<?>)(meta_map.get("server_list"));
			c = Calendar.getInstance();
			n = 0;
			for(int i = 0; i < server_list.size(); i++){
				// Each entry is copied into a new HashMap, so the listener's later
				// "online_members" writes don't touch meta_map's own entries.
				map = new HashMap<>((Map<String, Object>)server_list.get((int)n));
				if (map.containsKey("expiry_timestamp")){
					if (c.getTimeInMillis() < (double)(map.get("expiry_timestamp"))){
						servers_lm.add(map);
					}
				}
				n++;
			}
			if (meta_map.containsKey("ad_banner")){
				if ((boolean)(meta_map.get("ad_banner"))){
					// The placeholder is whichever map was read last. Its contents don't matter,
					// because the adapter draws the final row as the banner whenever ad_banner is
					// true.
					servers_lm.add(map);
				}
			}
			recyclerview_servers.setAdapter(new Recyclerview_serversAdapter(servers_lm));
			recyclerview_servers.setLayoutManager(new LinearLayoutManager(this));
			// server_list is the list object held inside meta_map, so clearing it empties
			// meta_map's server_list too. This method must therefore run only once per parse of
			// meta.
			server_list.clear();
		}
	}
	
	
	public void _setElevation(final View _view, final double _elevation) {
		// The elevation is first scaled with SketchwareUtil.getDip, then set on the view.
		_view.setElevation(SketchwareUtil.getDip(getApplicationContext(), (int)_elevation));
	}
	
	
	/**
	 * Rounded solid fill with a ripple of _color2. The drawer rows use it with a radius of 20.
	 */
	public void _roundRipple(final View _view, final String _color1, final double _radius, final String _color2) {
		android.content.res.ColorStateList wave = android.content.res.ColorStateList.valueOf(Color.parseColor(_color2)); 
		android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
		gd.setColor(Color.parseColor(_color1)); gd.setCornerRadius((int)_radius);
		android.graphics.drawable.RippleDrawable rd = new android.graphics.drawable.RippleDrawable(wave, gd , null);
		_view.setBackground(rd); 
	}
	
	
	public boolean _validate_json(final String _json, final boolean _from_list) {
		// Besides returning a result, parsing stores what it read into lm or map. A syntax error
		// thrown by Gson, or an empty or null reply that parses to null, returns false.
		if (_from_list){
			try {
				lm = new Gson().fromJson(_json, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
				return lm != null;
			}
			catch (Exception e) {
				return false;
			}
		}
		else {
			try {
				map = new Gson().fromJson(_json, new TypeToken<HashMap<String, Object>>(){}.getType());
				return map != null;
			}
			catch (Exception e) {
				return false;
			}
		}
	}
	
	
	public void _load_ad() {
		 // Pro users never load interstitials, so ad_loaded stays false and _should_ad never
		 // passes for them.
		 if (!files.getString("is_pro", "").equals("true")) {
		      InterstitialAd.load(
		          this,
		          "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
		          _ad_int_interstitial_ad_load_callback);
		 }
	}
	
	
	public String _getVersionName() {
		try {
		    // Feeds the about dialog's title. An empty string is returned if the package lookup
		    // fails.
		    return getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    return "";
		}
	}
	
	
	public boolean _is_dark_mode() {
		// Only the exact value "dark" counts. A missing key means light mode.
		return mode.getString("mode", "").equals("dark");
	}
	
	
	public void _permission_required_dialog() {
		if (_is_dark_mode()) {
			d_permission_required = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
		}
		else {
			d_permission_required = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		}
		d_permission_required.setTitle("Permission Required");
		d_permission_required.setMessage("Sorry, but downloading emojis to the device requires Storage access permission, without it emojis can't be downloaded.");
		d_permission_required.setPositiveButton("Continue", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					// If the system would still show a rationale, the permission can be requested
					// again. Otherwise the request would be refused silently, so app settings are
					// opened instead.
					if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						_ask_permission();
					}
					else {
						Intent i = new Intent();
						i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						i.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
						startActivity(i);
					}
				}
			});
		d_permission_required.setNegativeButton("Back", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					
				}
			});
		d_permission_required.create().show();
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode){
			case 1001:
			// Only the first result, READ_EXTERNAL_STORAGE, is checked before retrying with the
			// URL parked in temp by _download. Other request codes are ignored.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				_download(temp, "");
			}
			else {
				if (getApplicationContext() == null) {
					return;
				}
				_permission_required_dialog();
			}
			break;
			default:
			break;
		}
	}
	
	
	public void _ask_permission() {
		// The request code 1001 must match the case in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, new String[]{
						android.Manifest.permission.READ_EXTERNAL_STORAGE,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 1001);
	}
	
	public void _classDots() {
	}
	
	public void _setIsCollapsed(final boolean _boolean) {
	is_collapsed = _boolean;
	}
	
	
	public boolean _should_ad() {
		// With click_count reset to 0 after an ad, taps 1 to 21 open emojis and tap 22 shows the
		// next ad, as long as one has loaded.
		return (ad_loaded && (20 < click_count));
	}
	
	/**
	 * Shows pack cards. Position 4 is a fixed "Explore All Packs" card, and every other position
	 * shows the pack name and up to ten emoji previews built from meta's pack_assets template.
	 */
	public class Recyclerview_packsAdapter extends RecyclerView.Adapter<Recyclerview_packsAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		public Recyclerview_packsAdapter(ArrayList<HashMap<String, Object>> _arr) {
			// The adapter keeps the list it is given, not a copy, so later changes to emoji_pack
			// affect it.
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _v, int _vt) {
			LayoutInflater _inflater = getLayoutInflater();
			// Inflated without a parent, so explicit RecyclerView layout params are set to give
			// the card full width.
			View _v1 = _inflater.inflate(R.layout.packs, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v1.setLayoutParams(_lp);
			return new ViewHolder(_v1);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			CardView cardview1 = _view.findViewById(R.id.cardview1);
			RelativeLayout relative_bg = _view.findViewById(R.id.relative_bg);
			LinearLayout linear_emojis = _view.findViewById(R.id.linear_emojis);
			ImageView img_grad = _view.findViewById(R.id.img_grad);
			TextView txt_title = _view.findViewById(R.id.txt_title);
			LinearLayout linear_row1 = _view.findViewById(R.id.linear_row1);
			LinearLayout linear_row_2 = _view.findViewById(R.id.linear_row_2);
			ImageView img_e1 = _view.findViewById(R.id.img_e1);
			ImageView img_e2 = _view.findViewById(R.id.img_e2);
			ImageView img_e3 = _view.findViewById(R.id.img_e3);
			ImageView img_e4 = _view.findViewById(R.id.img_e4);
			ImageView img_e5 = _view.findViewById(R.id.img_e5);
			ImageView img_e6 = _view.findViewById(R.id.img_e6);
			ImageView img_e7 = _view.findViewById(R.id.img_e7);
			ImageView img_e8 = _view.findViewById(R.id.img_e8);
			ImageView img_e9 = _view.findViewById(R.id.img_e9);
			ImageView img_e10 = _view.findViewById(R.id.img_e10);
			
			if (mode.getString("mode", "").equals("dark")) {
				txt_title.setTextColor(0xFFFFFFFF);
				img_grad.setImageResource(R.drawable.bg_shadow_white);
				img_grad.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFF333333, android.graphics.PorterDuff.Mode.MULTIPLY));
				cardview1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns(15, 0xFF333333));
			}
			else {
				cardview1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns(15, 0xFFFFFFFF));
			}
			_setElevation(cardview1, 4);
			// The fifth card drops the previews and shows centred text 175 dp tall.
			if (_position == 4){
				linear_emojis.setVisibility(View.GONE);
				img_grad.setVisibility(View.GONE);
				txt_title.setText("Explore All Packs");
				txt_title.getLayoutParams().height = (int)SketchwareUtil.getDip(getApplicationContext(), 175);
				txt_title.setGravity(Gravity.CENTER);
			}
			else {
				if (_data.get(_position).containsKey("name")){
					txt_title.setText(_data.get(_position).get("name").toString());
				}
				HashMap<String, Object> pack = _data.get(_position);
				if (pack.containsKey("emojis")){
					// Fill the ten preview slots; slots past the pack's emoji count get an empty URL and are hidden.
					double emoji_count = ((ArrayList)(pack.get("emojis"))).size();
					double emoji_index = 0;
					for(int i = 0; i < 10; i++){
						// Slots past the pack's emoji count, and every slot of a pack without an
						// id, keep an empty URL, which _imageView_url turns into an invisible slot.
						temp = "";
						if (emoji_index < emoji_count){
							if (_data.get(_position).containsKey("id")){
								// The pack id arrives from Gson as a double, so 12.0 becomes
								// (long) 12 and then "12" replaces {pack_id}. The emoji name at
								// this index then replaces {emoji_name}.
								temp = meta_map.get("pack_assets").toString().replace("{pack_id}", String.valueOf((long)(Double.parseDouble(_data.get(_position).get("id").toString()))));
								temp = temp.replace("{emoji_name}", (CharSequence)((ArrayList)(pack.get("emojis"))).get((int)emoji_index));
							}
						}
						// Slot index 0 to 9 maps to img_e1 to img_e10. The loop runs exactly ten
						// times, so the break is never reached.
						if (emoji_index == 0){
							_imageView_url(temp, img_e1);
						}
						else if (emoji_index == 1){
							_imageView_url(temp, img_e2);
						}
						else if (emoji_index == 2){
							_imageView_url(temp, img_e3);
						}
						else if (emoji_index == 3){
							_imageView_url(temp, img_e4);
						}
						else if (emoji_index == 4){
							_imageView_url(temp, img_e5);
						}
						else if (emoji_index == 5){
							_imageView_url(temp, img_e6);
						}
						else if (emoji_index == 6){
							_imageView_url(temp, img_e7);
						}
						else if (emoji_index == 7){
							_imageView_url(temp, img_e8);
						}
						else if (emoji_index == 8){
							_imageView_url(temp, img_e9);
						}
						else {
							if (emoji_index != 9){
								break;
							}
							_imageView_url(temp, img_e10);
						}
						emoji_index++;
					}
				}
			}
			cardview1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					i.setClass(getApplicationContext(), PackListActivity.class);
					// Only real packs pass an "id". The explore card and packs without an id
					// remove any "id" left from an earlier tap on the shared intent.
					if (_data.get(_position).containsKey("id")){
						if (_position != 4){
							i.putExtra("id", _data.get(_position).get("id").toString());
						}
						else {
							i.removeExtra("id");
						}
					}
					else {
						i.removeExtra("id");
					}
					startActivity(i);
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
	
	/**
	 * Grid cells that load each emoji's image. A tap either opens _View_Emoji or, once _should_ad
	 * passes, shows the interstitial instead and resets the tap count.
	 */
	public class Recyclerview_emojisAdapter extends RecyclerView.Adapter<Recyclerview_emojisAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		public Recyclerview_emojisAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _v, int _vt) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v1 = _inflater.inflate(R.layout.emoji, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v1.setLayoutParams(_lp);
			return new ViewHolder(_v1);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			LinearLayout linear_emoji = _view.findViewById(R.id.linear_emoji);
			ImageView imageview_emoji = _view.findViewById(R.id.imageview_emoji);
			
			if (_data.get(_position).containsKey("image")){
				_imageView_url(_data.get(_position).get("image").toString(), imageview_emoji);
			}
			else {
				imageview_emoji.setImageResource(R.drawable.emoji_preview);
			}
			linear_emoji.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// The tap that triggers an ad does not open the emoji and is not counted. The
					// next tap starts counting again from 0.
					if (_should_ad()){
						click_count = 0;
						if (ad_int != null) {
						    ad_int.show(HomeActivity.this);
						}
						else {
						    SketchwareUtil.showMessage(getApplicationContext(), "Error: InterstitialAd ad_int hasn't been loaded yet!");
						}
					}
					else {
						click_count++;
						_View_Emoji(_data.get(_position));
					}
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
	
	/**
	 * Server cards with logo, banner, member counts and a join button. The last row becomes a
	 * dotted-border promotion when meta's ad_banner is true.
	 */
	public class Recyclerview_serversAdapter extends RecyclerView.Adapter<Recyclerview_serversAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		public Recyclerview_serversAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _v, int _vt) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v1 = _inflater.inflate(R.layout.discord_server, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v1.setLayoutParams(_lp);
			return new ViewHolder(_v1);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			CardView cardview1 = _view.findViewById(R.id.cardview1);
			LinearLayout linear_ad = _view.findViewById(R.id.linear_ad);
			LinearLayout linear_bg = _view.findViewById(R.id.linear_bg);
			RelativeLayout relative_bg = _view.findViewById(R.id.relative_bg);
			ImageView img_banner = _view.findViewById(R.id.img_banner);
			ImageView img_grad = _view.findViewById(R.id.img_grad);
			Button btn_join = _view.findViewById(R.id.btn_join);
			LinearLayout linear_logo_border = _view.findViewById(R.id.linear_logo_border);
			TextView txt_title = _view.findViewById(R.id.txt_title);
			TextView txt_description = _view.findViewById(R.id.txt_description);
			LinearLayout linear_members = _view.findViewById(R.id.linear_members);
			CardView cardview_logo = _view.findViewById(R.id.cardview_logo);
			ImageView img_logo = _view.findViewById(R.id.img_logo);
			ImageView img_online_dot = _view.findViewById(R.id.img_online_dot);
			TextView txt_online = _view.findViewById(R.id.txt_online);
			ImageView img_dot = _view.findViewById(R.id.img_dot);
			TextView txt_total = _view.findViewById(R.id.txt_total);
			ImageView imageview1 = _view.findViewById(R.id.imageview1);
			TextView txt_ad = _view.findViewById(R.id.txt_ad);
			
			// The banner branch depends on _Load_servers having appended a placeholder as the
			// final entry whenever ad_banner is true.
			if (((_data.size()) - 1) == _position && meta_map.containsKey("ad_banner") && (boolean)(meta_map.get("ad_banner"))) {
				cardview1.setVisibility(View.GONE);
				linear_ad.setVisibility(View.VISIBLE);
				// The click opens meta's "ad_link", or falls back to composing an email when no
				// link is set.
				linear_ad.setBackgroundDrawable(getResources().getDrawable(R.drawable.dotted_border));
				if (meta_map.containsKey("ad_message")){
					txt_ad.setText(meta_map.get("ad_message").toString());
				}
				linear_ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						i_web.setAction(Intent.ACTION_VIEW);
						if (meta_map.containsKey("ad_link")){
							i_web.setData(Uri.parse(meta_map.get("ad_link").toString()));
						}
						else {
							i_web.setData(Uri.parse("mailto:contact@app.example"));
						}
						startActivity(i_web);
					}
				});
			}
			else {
				cardview1.setVisibility(View.VISIBLE);
				linear_ad.setVisibility(View.GONE);
				if (mode.getString("mode", "").equals("dark")) {
					cardview1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns(15, 0xFF333333));
					_setElevation(cardview1, 4);
					txt_title.setTextColor(0xFFFFFFFF);
					txt_description.setTextColor(0xFFFFFFFF);
					txt_online.setTextColor(0xFFBDBDBD);
					txt_total.setTextColor(0xFFBDBDBD);
					linear_logo_border.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns(25, 0xFF333333));
				}
				else {
					linear_logo_border.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns(25, 0xFFFFFFFF));
				}
				btn_join.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns(10, 0xFF3BA45C));
				txt_title.setSelected(true);
				if (_data.get(_position).containsKey("title")){
					txt_title.setText(_data.get(_position).get("title").toString());
				}
				if (_data.get(_position).containsKey("description")){
					txt_description.setText(_data.get(_position).get("description").toString());
				}
				if (_data.get(_position).containsKey("logo")){
					Glide.with(getApplicationContext()).load(Uri.parse(_data.get(_position).get("logo").toString())).into(img_logo);
				}
				if (_data.get(_position).containsKey("banner")){
					Glide.with(getApplicationContext()).load(Uri.parse(_data.get(_position).get("banner").toString())).into(img_banner);
				}
				if (_data.get(_position).containsKey("total_members")){
					txt_total.setText(_data.get(_position).get("total_members").toString());
				}
				// A row without "online_members" triggers one request for its server widget,
				// tagged with this position, and the listener fills the value in.
				if (_data.get(_position).containsKey("online_members")){
					txt_online.setText(_data.get(_position).get("online_members").toString());
				}
				else {
					if (_data.get(_position).containsKey("server_id")){
						dc_req.startRequestNetwork("GET", "https://discord.com/api/guilds/".concat(_data.get(_position).get("server_id").toString().concat("/widget.json")), String.valueOf(_position), _dc_req_request_listener);
					}
				}
			}
			btn_join.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// A row without an "invite_link" ignores taps on the join button.
					if (_data.get(_position).containsKey("invite_link")){
						i_web.setAction(Intent.ACTION_VIEW);
						i_web.setData(Uri.parse(_data.get(_position).get("invite_link").toString()));
						startActivity(i_web);
					}
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
	/**
	 * Draws a row of short lines under the pack pager and highlights the current page. During a
	 * swipe the highlight slides from one line to the next in proportion to the scroll.
	 */
	public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
		
		private int colorActive = 0xFF5965F1;
		
		private int colorInactive = 0xFFC9D4E1;
		
		/**
		 * Uses the system display density. At 2.0 the indicator area is 32 px tall, each line is
		 * 32 px long and 4 px thick, and lines are 8 px apart.
		 */
		private final float DP = Resources.getSystem().getDisplayMetrics().density;
		/**
		     * Height of the space the indicator takes up at the bottom of the view.
		     */
		private final int mIndicatorHeight = (int) (DP * 16);
		
		/**
		     * Indicator stroke width.
		     */
		private final float mIndicatorStrokeWidth = DP * 2;
		
		/**
		     * Indicator width.
		     */
		private final float mIndicatorItemLength = DP * 16;
		/**
		     * Padding between indicators.
		     */
		private final float mIndicatorItemPadding = DP * 4;
		
		/**
		     * Some more natural animation interpolation
		     */
		private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
		
		private final Paint mPaint = new Paint();
		
		public LinePagerIndicatorDecoration() {
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(mIndicatorStrokeWidth);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);
		}
		
		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDrawOver(c, parent, state);
			
			final int itemCount = parent.getAdapter().getItemCount();
			
			// center horizontally, calculate width and subtract half from center
			final float totalLength = mIndicatorItemLength * itemCount;
			final float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
			final float indicatorTotalWidth = totalLength + paddingBetweenItems;
			final float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;
			
			// center vertically in the allotted space
			final float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;
			
			drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);
			
			// find active page (which should be highlighted)
			final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
			// While swiping, the first visible item is the page being left, so its offset measures
			// the progress towards the next page.
			int activePosition = layoutManager.findFirstVisibleItemPosition();
			if (activePosition == RecyclerView.NO_POSITION) {
				return;
			}
			
			// find offset of active page (if the user is scrolling)
			final View activeChild = layoutManager.findViewByPosition(activePosition);
			int left = activeChild.getLeft();
			int width = activeChild.getWidth();
			
			// on swipe the active item will be positioned from [-width, 0]
			// interpolate offset for smooth animation
			float progress = mInterpolator.getInterpolation(left * -1 / (float) width);
			
			drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);
			
		}
		
		/**
		 * Draws every line in the inactive colour. The highlight is then painted over the active
		 * one.
		 */
		private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
			mPaint.setColor(colorInactive);
			
			// width of item indicator including padding
			final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;
			
			float start = indicatorStartX;
			for (int i = 0; i < itemCount; i++) {
				// draw the line for every item
				c.drawLine(start, indicatorPosY, start + mIndicatorItemLength, indicatorPosY, mPaint);
				start += itemWidth;
			}
		}
		
		private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
		                            int highlightPosition, float progress, int itemCount) {
			mPaint.setColor(colorActive);
			
			// width of item indicator including padding
			final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;
			
			// With no swipe, the whole line of the active page is highlighted.
			if (progress == 0F) {
				// no swipe, draw a normal indicator
				float highlightStart = indicatorStartX + itemWidth * highlightPosition;
				c.drawLine(highlightStart, indicatorPosY,
						highlightStart + mIndicatorItemLength, indicatorPosY, mPaint);
			} else {
				// The active line loses its first progress × 32 px, and the same length appears at
				// the start of the next line. For example, progress 0.146 moves about 4.7 px of
				// highlight across.
				float highlightStart = indicatorStartX + itemWidth * highlightPosition;
				// calculate partial highlight
				float partialLength = mIndicatorItemLength * progress;
				
				// draw the cut off highlight
				c.drawLine(highlightStart + partialLength, indicatorPosY,
						highlightStart + mIndicatorItemLength, indicatorPosY, mPaint);
				
				// draw the highlight overlapping to the next item as well
				if (highlightPosition < itemCount - 1) {
					highlightStart += itemWidth;
					c.drawLine(highlightStart, indicatorPosY,
							highlightStart + partialLength, indicatorPosY, mPaint);
				}
			}
		}
	}
}
