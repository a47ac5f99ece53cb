/*
 * Shows cached emoji packs in a searchable list, previews one pack's emojis in a bottom sheet, and
 * downloads single emojis or whole packs. Pack and meta JSON come from the "files" preferences,
 * and every image URL is built by filling {pack_id} and {emoji_name} into the "pack_assets"
 * template from meta. Opening a pack (_View_Pack) sets current_pack_id and preview_listmap, which
 * the preview grid, the emoji dialog and the pack download all read, so it must run before any of
 * them. A pack download chains one DownloadTask per emoji into a private folder, zips that folder
 * into the public Download folder and deletes the folder two seconds later. Card and emoji taps
 * share a counter that periodically shows a loaded interstitial ad instead of opening the item.
 */
package in.syrevex.dcemojifree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The fields below are shared by the UI callbacks, the dialogs and DownloadTask. Most are
 * overwritten in place rather than passed as arguments, so the order of calls matters.
 */
public class PackListActivity extends AppCompatActivity {
	
	/**
	 * One Timer owned by the activity; _finish_pack_download schedules the delayed folder cleanup
	 * on it.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear_bg;
	private LinearLayout linear_search;
	private RecyclerView recyclerview_preview;
	private RecyclerView recyclerview_packs;
	private EditText edittext_search;
	private ImageView img_search;
	
	/**
	 * Holds the cached "packs" list and "meta" object as JSON strings, plus the "is_pro" flag that
	 * turns ads off.
	 */
	private SharedPreferences files;
	
	/**
	 * Only the "mode" key is read; the value "dark" selects dark colours, and anything else counts
	 * as light.
	 */
	private SharedPreferences mode;
	private AlertDialog.Builder d_finish;
	private AlertDialog.Builder d_permission_required;
	
	/**
	 * Scratch string shared by several methods. Row binding, the emoji dialog and the download
	 * chain write asset URLs into it, and _start_pack_download writes "pack" so the permission
	 * callback knows which download to resume. A later reader sees whatever was written last.
	 */
	private String temp = "";
	/**
	 * Loop index kept as a field and reused by initializeLogic and _View_Pack; each resets it to 0
	 * before its loop.
	 */
	private double n = 0;
	private String requested_pack_id = "";
	/**
	 * True while a filtered list is shown, so Back clears the search instead of leaving the
	 * activity.
	 */
	private boolean is_searching = false;
	private double searchnum = 0;
	
	private HashMap<String, Object> map = new HashMap<>();
	private ProgressDialog pd;
	/**
	 * Result of the last DownloadTask: "success", or the message of the exception that stopped it.
	 */
	private String async_output = "";
	/**
	 * Full path of the file the current DownloadTask writes, always inside the app's
	 * downloaded_pack folder.
	 */
	private String DownloadPath = "";
	/**
	 * Index of the emoji being fetched, which is also the number finished so far. It is kept as a
	 * double but used as an int index.
	 */
	private double download_progress = 0;
	/**
	 * Set from the pack's "slug" when its download button is pressed; it names the zip slug.zip.
	 */
	private String pack_slug = "";
	/**
	 * Set on the UI thread when the progress dialog is cancelled, and polled by DownloadTask on
	 * its worker thread between 1 KB chunks.
	 */
	private boolean cancelDownload = false;
	
	private InterstitialAd ad_int;
	private String _ad_unit_id = "";
	/**
	 * True from a successful ad load until that ad is dismissed. It is never set for pro users,
	 * because no ad is loaded for them.
	 */
	private boolean ad_loaded = false;
	/**
	 * Counts item taps since the last ad; _should_ad compares it with 20.
	 */
	private double click_count = 0;
	
	/**
	 * Parsed "meta" preferences object. Its "pack_assets" string is the URL template used for
	 * every emoji image.
	 */
	private HashMap<String, Object> meta_map = new HashMap<>();
	/**
	 * Pack id as a whole-number string, ready for the {pack_id} placeholder; a stored id of 123.0
	 * becomes "123".
	 */
	private String current_pack_id = "";
	
	/**
	 * Full pack list from preferences. Each entry is a map that may hold "id", "name", "slug",
	 * "description" and "emojis" (a list of file names).
	 */
	private ArrayList<HashMap<String, Object>> emoji_pack = new ArrayList<>();
	/**
	 * Matching packs from the last search; it holds the same map objects as emoji_pack.
	 */
	private ArrayList<HashMap<String, Object>> searchmap = new ArrayList<>();
	/**
	 * One single-key map {"emoji": file name} per emoji of the open pack. The preview grid and the
	 * pack download both walk this list by index.
	 */
	private ArrayList<HashMap<String, Object>> preview_listmap = new ArrayList<>();
	/**
	 * Files collected for the next zip; _zipFolder clears it before each run.
	 */
	private ArrayList<String> filesListInDir = new ArrayList<>();
	
	private TimerTask t;
	private Intent i = new Intent();
	private Intent i_web = new Intent();
	
	final Context This = this;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.pack_list);
		// initialize must run before initializeLogic, which reads the views, preferences and
		// callbacks that initialize sets up.
		initialize(_savedInstanceState);
		MobileAds.initialize(this);
		// _load_ad, called from onPostCreate, reads this id, so it is assigned here in onCreate
		// before that callback runs.
		_ad_unit_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
		
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear_bg = findViewById(R.id.linear_bg);
		linear_search = findViewById(R.id.linear_search);
		recyclerview_preview = findViewById(R.id.recyclerview_preview);
		recyclerview_packs = findViewById(R.id.recyclerview_packs);
		edittext_search = findViewById(R.id.edittext_search);
		img_search = findViewById(R.id.img_search);
		files = getSharedPreferences("files", Activity.MODE_PRIVATE);
		mode = getSharedPreferences("mode", Activity.MODE_PRIVATE);
		d_finish = new AlertDialog.Builder(this);
		d_permission_required = new AlertDialog.Builder(this);
		
		// An empty query restores the full list with a fresh adapter; any other text filters
		// emoji_pack into searchmap.
		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (edittext_search.getText().toString().equals("")) {
					searchmap.clear();
					is_searching = false;
					recyclerview_packs.setAdapter(new Recyclerview_packsAdapter(emoji_pack));
				}
				else {
					is_searching = true;
					_search_listmap(emoji_pack, edittext_search.getText().toString());
				}
			}
		});
		
		// Load callback that _load_ad passes to InterstitialAd.load. It stores the ad and attaches
		// the full-screen callback that reloads after dismissal.
		_ad_int_interstitial_ad_load_callback = new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				ad_int = interstitialAd;
				if (ad_int != null) {
					ad_int.setFullScreenContentCallback(_ad_int_full_screen_content_callback);
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Error: InterstitialAd ad_int hasn't been loaded yet!");
				}
				// ad_loaded is cleared again when this ad is dismissed, so a used ad is never
				// shown twice.
				ad_loaded = true;
			}
			
			// A failed load leaves ad_loaded false, so _should_ad stays false and taps keep
			// opening items.
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				int errorCode = loadAdError.getCode();
				String errorMessage = loadAdError.getMessage();
			}
		};
		_ad_int_full_screen_content_callback = new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
				
			}
			
			@Override
			public void onAdDismissedFullScreenContent() {
				// Code to be executed when the ad is dismissed.
				ad_loaded = false;
				// Requests the next ad at once, so another can be ready when the tap counter
				// reaches its limit again.
				_load_ad();
			}
			
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				int errorCode = adError.getCode();
				String errorMessage = adError.getMessage();
			}
		};
	}
	
	private void initializeLogic() {
		meta_map = new HashMap<>();
		// Numbers in this JSON come back as Double, because the target type is a map of Object.
		meta_map = new Gson().fromJson(files.getString("meta", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
		// With no cached packs this starts MainActivity and finishes, yet the rest of
		// initializeLogic still runs on the empty list.
		_load_packs();
		// An "id" extra opens that pack directly: the list scrolls to it and its sheet opens. The
		// match compares the stored id's toString, so for a numeric id the extra must read like
		// "123.0", the Double form Gson produced.
		if (getIntent().hasExtra("id")) {
			requested_pack_id = getIntent().getStringExtra("id");
			n = 0;
			for(int _repeat46 = 0; _repeat46 < emoji_pack.size(); _repeat46++) {
				if (emoji_pack.get((int)n).containsKey("id")) {
					if (emoji_pack.get((int)n).get("id").toString().equals(requested_pack_id)) {
						recyclerview_packs.smoothScrollToPosition((int)n);
						_View_Pack(emoji_pack.get((int)n));
						break;
					}
				}
				n++;
			}
		}
		// Starting above 20 lets the very first tap show an ad once one has loaded. After an ad
		// the count restarts at 0, and the ad returns on the 22nd tap: taps 1 to 21 open items and
		// raise the count to 21, and tap 22 sees 21 > 20.
		click_count = 21;
		// The keyboard's search key runs the same path as tapping the search icon, then hides the
		// keyboard.
		edittext_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					img_search.performClick();
					SketchwareUtil.hideKeyboard(getApplicationContext());
					return true;
				}
				return false;
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The theme is applied on every start, not only in onCreate, so a theme change made on
		// another screen shows on return.
		_dark_mode(mode.getString("mode", "").equals("dark"));
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the text and clicking search restores the full list and resets is_searching, so
		// the next Back leaves.
		if (is_searching) {
			edittext_search.setText("");
			img_search.performClick();
		}
		else {
			super.onBackPressed();
			finish();
		}
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Runs after onCreate has set _ad_unit_id and initialize has created the load callback.
		_load_ad();
	}
	
	public void _load_packs() {
		// An empty string means no pack list has been cached yet.
		if (files.getString("packs", "").equals("")) {
			i.setClass(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP removes any activities above an existing MainActivity in the task, this
			// one included.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		else {
			// This replaces the list object; adapters built earlier still hold the old one, so a
			// new adapter is set right after.
			emoji_pack = new Gson().fromJson(files.getString("packs", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
			recyclerview_packs.setAdapter(new Recyclerview_packsAdapter(emoji_pack));
			recyclerview_packs.setLayoutManager(new LinearLayoutManager(this));
		}
	}
	public void _dark_mode(final boolean _change) {
		if (_change) {
			linear_search.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(180, 0xFF35363A));
			edittext_search.setTextColor(0xFFECEFF1);
			linear_bg.setBackgroundColor(0xFF202020);
			// The dark theme also recolours the status and navigation bars through _dark.
			_dark();
		}
		else {
			linear_search.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(180, 0xFFF5F5F5));
			edittext_search.setTextColor(0xFF455A64);
			linear_bg.setBackgroundColor(0xFFFFFFFF);
			// The light theme sets only the status bar here; the navigation bar colour is left as
			// it was.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(0xFFFFFFFF);
		}
	}
	
	
	public void _imageView_url(final String _url, final ImageView _image) {
		// An empty URL means no image. The view is hidden but still takes its space (INVISIBLE,
		// not GONE), so rows and grid cells keep their shape.
		if (_url.equals("")) {
			_image.setVisibility(View.INVISIBLE);
			_image.setImageResource(R.drawable.ic_pack_preview);
		}
		else {
			_image.setVisibility(View.VISIBLE);
			// The bundled progress icon serves as a thumbnail until the real image arrives.
			Glide.with(getApplicationContext()).load(_url).thumbnail(Glide.with(getApplicationContext()).load(R.drawable.progress_icon)).into(_image);
		}
	}
	
	
	public void _light() {
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setNavigationBarColor(Color.parseColor("#666666"));
	}
	
	
	public void _dark() {
		getWindow().setStatusBarColor(Color.parseColor("#202020"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow().setNavigationBarColor(Color.parseColor("#202020"));
	}
	
	
	/**
	 * Case-insensitive substring match on "name": "cat" finds "Cute Cats". Packs without a name
	 * never match, and the source order is kept.
	 */
	public void _search_listmap(final ArrayList<HashMap<String, Object>> _list, final String _find) {
		searchnum = 0;
		searchmap.clear();
		for(int _repeat20 = 0; _repeat20 < _list.size(); _repeat20++) {
			if (_list.get((int)searchnum).containsKey("name")) {
				if (_list.get((int)searchnum).get("name").toString().toLowerCase().contains(_find.toLowerCase())) {
					searchmap.add(_list.get((int)searchnum));
				}
			}
			searchnum++;
		}
		// A new adapter on searchmap replaces the shown list; emoji_pack itself is untouched.
		recyclerview_packs.setAdapter(new Recyclerview_packsAdapter(searchmap));
	}
	
	
	public void _View_Pack(final HashMap<String, Object> _map) {
		if (_map.containsKey("id")) {
			// Gson delivers ids as Doubles; parsing and casting to long drops the fraction, so
			// 123.0 becomes "123". If "id" is missing, current_pack_id keeps the previous pack's
			// value.
			current_pack_id = String.valueOf((long)(Double.parseDouble(_map.get("id").toString())));
		}
		// Rebuilds the shared preview list. A pack without "emojis" leaves the previous pack's
		// list in place, and the grid and the download then use that list.
		if (_map.containsKey("emojis")) {
			n = 0;
			preview_listmap.clear();
			for(int _repeat8 = 0; _repeat8 < ((ArrayList<String>)_map.get("emojis")).size(); _repeat8++) {
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("emoji", ((ArrayList<String>)_map.get("emojis")).get((int)n));
				preview_listmap.add(_item);
				n++;
			}
		}
		
		// Create the BottomSheetDialog
		BottomSheetDialog dialog = new BottomSheetDialog(this);
		
		// Inflate the layout using the custom view
		View sheetView = getLayoutInflater().inflate(R.layout.emojis_in_pack, null);
		dialog.setContentView(sheetView);
		
		// Make the bottom sheet transparent
		View bottomSheet = dialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet);
		// The sheet container is made transparent so the rounded top corners painted on the
		// layout's own background show through.
		bottomSheet.setBackgroundResource(android.R.color.transparent);
		
		TextView title = sheetView.findViewById(R.id.textview_title);
		TextView description = sheetView.findViewById(R.id.textview_description);
		Button download_zip = sheetView.findViewById(R.id.download_zip);
		ImageView img_info = sheetView.findViewById(R.id.img_info);
		LinearLayout linear_bg = sheetView.findViewById(R.id.linear_bg);
		LinearLayout linear_handle = sheetView.findViewById(R.id.linear_handle);
		RecyclerView recyclerview = sheetView.findViewById(R.id.recyclerview_cpreview);
		if (_map.containsKey("name")) {
			title.setText(_map.get("name").toString());
		}
		if (_map.containsKey("description")) {
			description.setText(_map.get("description").toString());
		}
		linear_handle.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(180, 0xFFCFD8DC));
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
		description.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_regular.ttf"), Typeface.NORMAL);
		download_zip.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		_rippleRoundStroke(download_zip, "#5965F1", "#40FFFFFF", 20, 0, "#1FA2FF");
		if (mode.getString("mode", "").equals("dark")) {
			// Only the top corners are rounded, at 40 each, giving the sheet a rounded top edge
			// over a square bottom.
			_SX_CornerRadius_4(linear_bg, "#202020", "#FFFFFF", 0, 40, 40, 0, 0);
			title.setTextColor(0xFFFFFFFF);
			description.setTextColor(0xFFFFFFFF);
			img_info.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(15, 0xFF424242));
			img_info.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
		}
		else {
			img_info.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(15, 0xFFFFFFFF));
			img_info.setColorFilter(0xFF5965F1, PorterDuff.Mode.MULTIPLY);
			_setElevation(img_info, 2);
			_SX_CornerRadius_4(linear_bg, "#ECEFF1", "#FFFFFF", 0, 40, 40, 0, 0);
		}
		recyclerview.setAdapter(new Recyclerview_previewAdapter(preview_listmap));
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		// Columns are the screen width in dp divided by 66, rounded to the nearest whole number: a
		// 360 dp screen gives 360 / 66 = 5.45, plus 0.5 = 5.95, cast to 5.
		int columns = (int) ((displayMetrics.widthPixels / displayMetrics.density) / 66 + 0.5f);
		recyclerview.setLayoutManager(new GridLayoutManager(this, columns));
		download_zip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Without a slug there is no zip name, so the button does nothing.
				if (_map.containsKey("slug")) {
					pack_slug = _map.get("slug").toString();
					_start_pack_download();
				}
			}
		});
		img_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Opens the pack's web page in whichever app handles ACTION_VIEW for that address.
				if (_map.containsKey("slug")) {
					i_web.setAction(Intent.ACTION_VIEW);
					i_web.setData(Uri.parse("https://emoji.gg/pack/".concat(_map.get("slug").toString())));
					startActivity(i_web);
				}
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
	
	
	/**
	 * Corner radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, the
	 * order GradientDrawable.setCornerRadii expects. The elevation is a fixed 8 pixels, not
	 * converted from dp.
	 */
	public void _SX_CornerRadius_4(final View _view, final String _color, final String _stroke_color, final double _stroke_width, final double _tl, final double _tr, final double _br, final double _bl) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(_color));
		gd.setStroke((int) _stroke_width,
		Color.parseColor(_stroke_color));
		float[] radii = new float[8];
		radii[0] = radii[1] = (int) _tl;
		radii[2] = radii[3] = (int) _tr;
		radii[4] = radii[5] = (int) _br;
		radii[6] = radii[7] = (int) _bl;
		gd.setCornerRadii(radii);
		_view.setBackground(gd);
		_view.setElevation(8f);
	}
	
	
	/**
	 * Wraps a rounded fill in a RippleDrawable that flashes _pressed on touch. With no mask layer,
	 * the ripple is clipped to the rounded fill.
	 */
	public void _rippleRoundStroke(View _view, String _focus, String _pressed, double _round, double _stroke, String _strokeclr) {
		GradientDrawable GG = new GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float)_round);
		GG.setStroke((int) _stroke ,
		Color.parseColor("#" +  _strokeclr.replace("#", "")));
		// An empty state array matches every state, so the one colour serves every touch.
		RippleDrawable RE = new RippleDrawable(new ColorStateList(new int[][]{new int[]{}},new int[]{Color.parseColor(_pressed)}), GG, null);
		_view.setBackground(RE);
	}
	
	
	
	
	/**
	 * Downloads one file through the system DownloadManager, which keeps running and shows its own
	 * notification after this screen is gone.
	 */
	public void _download(final String _url, final String _path) {
		// Below Android 13 both storage permissions are needed. If either is missing, the URL is
		// parked in temp and the permission result calls this method again. On Android 13 and
		// later no check is made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(PackListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(PackListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			temp = _url;
			_ask_permission();
		}
		else {
			try {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(_url));
				request.setMimeType(getContentResolver().getType(Uri.parse(_url)));
				// Sends any WebView cookies stored for this URL along with the request.
				request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(_url));
				request.setDescription("Downloading file...");
				request.setTitle(URLUtil.guessFileName(_url, "", ""));
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// An empty _path means the public Download folder; the file name is guessed from
				// the URL.
				request.setDestinationInExternalPublicDir(_path.equals("") ? Environment.DIRECTORY_DOWNLOADS : _path, URLUtil.guessFileName(_url, "", ""));
				DownloadManager dman = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				dman.enqueue(request);
				SketchwareUtil.showMessage(getApplicationContext(), "Downloading... See notification for details");
			} catch(Exception e) {
				SketchwareUtil.showMessage(getApplicationContext(), e.toString());
			}
		}
	}
	
	
	/**
	 * Shows one emoji with Download and Share buttons. The image URL uses current_pack_id, so
	 * _View_Pack must have run for the matching pack.
	 */
	public void _View_Emoji(final HashMap<String, Object> _map) {
		final AlertDialog emoji_dialog = new AlertDialog.Builder(This).create();
		View sheetView = getLayoutInflater().inflate(R.layout.emoji_download, null);
		emoji_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  // Transparent background ; Supports rounded corner for layout background
		emoji_dialog.setView(sheetView);
		TextView textview_title = sheetView.findViewById(R.id.textview_title);
		TextView textview_username = sheetView.findViewById(R.id.textview_username);
		Button button_download = sheetView.findViewById(R.id.button_download);
		Button button_share = sheetView.findViewById(R.id.button_share);
		LinearLayout linear_bg = sheetView.findViewById(R.id.linear_bg);
		ImageView imageview_emoji = sheetView.findViewById(R.id.imageview_emoji);
		textview_title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
		textview_username.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_regular.ttf"), Typeface.NORMAL);
		button_download.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_bold.ttf"), Typeface.NORMAL);
		button_share.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sourcesanspro_semibold.ttf"), Typeface.NORMAL);
		textview_username.setVisibility(View.GONE);
		if (_map.containsKey("emoji")) {
			// The built URL stays in temp, which the Download button reads later.
			temp = meta_map.get("pack_assets").toString().replace("{pack_id}", current_pack_id);
			temp = temp.replace("{emoji_name}", _map.get("emoji").toString());
			// The title is the file name without a .png or .gif extension, so "wave.gif" shows
			// "wave".
			textview_title.setText(_map.get("emoji").toString().replace(".png", "").replace(".gif", ""));
			_imageView_url(temp, imageview_emoji);
		}
		else {
			textview_title.setText("Unknown");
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
				if (_map.containsKey("emoji")) {
					// Passes the URL kept in temp; the empty path saves into the public Download
					// folder.
					_download(temp, "");
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Error: Image file not available");
				}
				emoji_dialog.dismiss();
			}
		});
		emoji_dialog.setCancelable(true);
		button_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (_map.containsKey("emoji")) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The shared text is a fixed web address plus the file name, not the asset URL
					// used for the image.
					String shareBody = "https://emoji.gg/assets/emoji/".concat(_map.get("emoji").toString());
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "Emoji");
					intent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(intent, "Share URL using"));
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
	
	
	public void _RoundAndBorder(final View _view, final String _bg_color, final double _stroke, final String _stroke_color, final double _radius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(_bg_color)); //Background Color
		gd.setCornerRadius((int)_radius); //Radius
		gd.setStroke((int)_stroke, Color.parseColor(_stroke_color)); //Stroke width & Color
		_view.setBackground(gd);
	}
	
	
	/**
	 * Downloads every emoji in preview_listmap and zips them. It expects _View_Pack to have set
	 * current_pack_id and filled that list with at least one entry, since index 0 is read
	 * directly.
	 */
	public void _start_pack_download() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(PackListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(PackListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			// The "pack" marker tells onRequestPermissionsResult to call this method again instead
			// of _download.
			temp = "pack";
			ActivityCompat.requestPermissions(PackListActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
		}
		else {
			pd = new ProgressDialog(this);
			pd.setTitle("Downloading...");
			pd.setMessage("Please wait");
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelling with Back or an outside tap only raises cancelDownload; the running task
			// notices it at its next chunk.
			pd.setCancelable(true);
			// The bar counts emojis: with 10 emojis the maximum is 10, and each finished file
			// moves it one step.
			pd.setMax(preview_listmap.size());
			pd.setProgress(0);
			pd.setOnCancelListener (new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelDownload = true;
				}
			});
			pd.show();
			// Reset after show, so a cancel from an earlier run does not stop this one.
			cancelDownload = false;
			// Files land in a private folder first; that folder is zipped and deleted at the end.
			DownloadPath = FileUtil.getPackageDataDir(getApplicationContext()).concat("/downloaded_pack/");
			FileUtil.makeDir(DownloadPath);
			download_progress = 0;
			DownloadPath = DownloadPath.concat(preview_listmap.get(0).get("emoji").toString());
			temp = meta_map.get("pack_assets").toString().replace("{pack_id}", current_pack_id);
			temp = temp.replace("{emoji_name}", preview_listmap.get(0).get("emoji").toString());
			// Only the first emoji is fetched here; each task's onPostExecute starts the next
			// through _download_next_emoji.
			new DownloadTask().execute(temp);
		}
	}
	/**
	 * Copies one URL to DownloadPath on a worker thread and reports "success" or an error message.
	 * The chain starts each task only after the previous one has finished.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			async_output = "failed";
			try {
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				connection.getContentLength();
				// The path is resolved before the output stream opens. A file name that would
				// leave the pack folder, such as one containing "../", therefore fails the task
				// before anything is written.
				File target = _resolve_in_pack_dir(DownloadPath);
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(target);
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					// A cancel stops the copy and removes the whole folder, but the task still
					// returns "success"; _download_next_emoji then sees the flag and stops the
					// chain.
					if (cancelDownload == false) {
						output.write(data, 0, count);
					}
					else {
						_clear_junk();
						break;
					}
				}
				output.close();
				input.close();
				async_output = "success";
			} catch (Exception e) {
				// The exception text becomes the result, which onPostExecute shows as a toast.
				async_output = e.getMessage().toString();
			}
			return async_output;
		}
		protected void onProgressUpdate(Integer... new_progress) {
			int progress = new_progress[0];
		}
		/**
		 * Canonical paths resolve ".", ".." and links on both sides before the comparison.
		 * Requiring the base path plus a separator as prefix rejects the folder itself and sibling
		 * names such as downloaded_pack2.
		 */
		private File _resolve_in_pack_dir(String path) throws IOException {
			File base = new File(FileUtil.getPackageDataDir(getApplicationContext()).concat("/downloaded_pack/")).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			if (!target.getPath().startsWith(base.getPath() + File.separator)) {
				throw new IOException("Invalid emoji file name");
			}
			return target;
		}
		/**
		 * Runs on the UI thread. Success moves the chain forward; any other result shows the
		 * message and ends the pack download as failed.
		 */
		@Override
		protected void onPostExecute(String msg) {
			if (msg.equals("success")) {
				_download_next_emoji();
			}
			else {
				SketchwareUtil.showMessage(getApplicationContext(), msg);
				_finish_pack_download(false);
			}
		}
	}
	
	
	/**
	 * Advances the chain of tasks, which run one at a time. download_progress counts finished
	 * emojis, so with 10 emojis the chain ends after the tenth success, when the count reaches 10
	 * and equals the list size. Once cancelled it only removes the folder, whose emoji may have
	 * finished before the cancel.
	 */
	public void _download_next_emoji() {
		if (cancelDownload) {
			_clear_junk();
		}
		else {
			download_progress++;
			if (preview_listmap.size() == download_progress) {
				_finish_pack_download(true);
			}
			else {
				// After the increment, download_progress indexes the next unfinished emoji: when
				// the first finishes it becomes 1, so the second emoji (index 1) is fetched next.
				DownloadPath = FileUtil.getPackageDataDir(getApplicationContext()).concat("/downloaded_pack/").concat(preview_listmap.get((int)(download_progress)).get("emoji").toString());
				pd.setProgress((int)(download_progress));
				temp = meta_map.get("pack_assets").toString().replace("{pack_id}", current_pack_id);
				temp = temp.replace("{emoji_name}", preview_listmap.get((int)(download_progress)).get("emoji").toString());
				new DownloadTask().execute(temp);
			}
		}
	}
	
	
	/**
	 * Ends a pack download. A cancelled run shows nothing, because the cancel already closed the
	 * progress dialog; any other run dismisses the dialog and reports the result.
	 */
	public void _finish_pack_download(final boolean _success) {
		if (cancelDownload) {
		}
		else {
			if (_success) {
				pd.dismiss();
				FileUtil.makeDir(FileUtil.getPublicDir(Environment.DIRECTORY_DOWNLOADS));
				// Zipping runs on the UI thread before the cleanup is scheduled, so all written
				// files are in the folder when it is read. A slug of "cats" gives cats.zip in
				// Download.
				_zipFolder(FileUtil.getPackageDataDir(getApplicationContext()).concat("/downloaded_pack"), FileUtil.getPublicDir(Environment.DIRECTORY_DOWNLOADS).concat("/".concat(pack_slug.concat(".zip"))));
				d_finish.setTitle("Downloaded");
				d_finish.setMessage("Your pack is now available at Download folder as \"".concat(pack_slug.concat(".zip\"")));
				// d_finish is one builder reused for every result, so title, message and button
				// are set again each time.
				d_finish.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
					}
				});
				d_finish.create().show();
			}
			else {
				pd.dismiss();
				d_finish.setTitle("Error");
				d_finish.setMessage("Download failed, please check your internet connection and try again.");
				d_finish.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
					}
				});
				d_finish.create().show();
			}
		}
		// Two seconds later the private folder is deleted on the UI thread, in every case,
		// including cancel and failure.
		t = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_clear_junk();
					}
				});
			}
		};
		_timer.schedule(t, 2000);
	}
	
	
	/**
	 * Clearing the list first keeps files from an earlier zip from being added again.
	 */
	public void _zipFolder(final String _input_folder, final String _out_zip_path) {
		filesListInDir.clear();
		zipDirectory(_input_folder, _out_zip_path);
	}
	
	private void zipDirectory(final String sourceFolderPath, String zipPath) {
		try {
			populateFilesList(sourceFolderPath);
			File outputZipFile = new File(zipPath);
			outputZipFile.createNewFile();
			FileOutputStream foStream = new FileOutputStream(zipPath);
			ZipOutputStream zos = new ZipOutputStream(foStream);
			for (String file : filesListInDir) {
				// Entry names are paths relative to the source folder, so
				// ".../downloaded_pack/wave.png" becomes "wave.png". This relies on each listed
				// path starting with exactly sourceFolderPath.
				ZipEntry ze = new ZipEntry(file.substring(sourceFolderPath.length() + 1, file.length()));
				zos.putNextEntry(ze);
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
				zos.closeEntry();
				fis.close();
			}
			zos.close();
			foStream.close();
		} catch (Exception e) {
			SketchwareUtil.showMessage(getApplicationContext(), "Failed to make Zip file: ".concat(e.getMessage().toString()));
		}
	}
	
	
	/**
	 * Recurses into each subfolder and appends only files, so nested folders appear as nested
	 * entry names.
	 */
	private void populateFilesList(String dirPath) {
		ArrayList<String> _list = new ArrayList<String>();
		FileUtil.listDir(dirPath, _list);
		for (String file : _list) {
			if (FileUtil.isFile(file)) {
				filesListInDir.add(file);
			} else {
				populateFilesList(file);
			}
		}
	}
	
	
	/**
	 * Deletes the whole downloaded_pack folder when it exists; called on cancel and after each
	 * finished pack download.
	 */
	public void _clear_junk() {
		if (FileUtil.isExistFile(FileUtil.getPackageDataDir(getApplicationContext()).concat("/downloaded_pack"))) {
			FileUtil.deleteFile(FileUtil.getPackageDataDir(getApplicationContext()).concat("/downloaded_pack"));
		}
	}
	
	
	/**
	 * Converts _d from dp to pixels before setting the elevation.
	 */
	public void _setElevation(final View _view, final double _d) {
		_view.setElevation(SketchwareUtil.getDip(getApplicationContext(), (int)(_d)));
	}
	
	
	/**
	 * Pro users load nothing, so ad_loaded stays false and _should_ad never fires for them.
	 */
	public void _load_ad() {
		if (files.getString("is_pro", "").equals("true")) {
		}
		else {
			InterstitialAd.load(this, _ad_unit_id, new AdRequest.Builder().build(), _ad_int_interstitial_ad_load_callback);
		}
	}
	
	
	/**
	 * Explains a denied storage permission; the dialog theme follows the dark mode setting.
	 */
	public void _permission_required_dialog() {
		if (_is_dark_mode()) {
			d_permission_required = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
		}
		else {
			d_permission_required = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		}
		d_permission_required.setTitle("Permission Required");
		d_permission_required.setMessage("Sorry, but downloading emojis to the device requires Storage access permission, without it emojis can't be downloaded.");
		d_permission_required.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				// When the system still allows a rationale, the permission is requested again.
				// Otherwise the app's settings page opens, where the user can grant it by hand.
				if (ActivityCompat.shouldShowRequestPermissionRationale(PackListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					_ask_permission();
				}
				else {
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
			}
		});
		d_permission_required.setNegativeButton("Back", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				
			}
		});
		d_permission_required.create().show();
	}
	
	@Override
	public void onRequestPermissionsResult(final int reqCode, final String[] perm, final int[] _grantResults) {
		super.onRequestPermissionsResult(reqCode, perm, _grantResults);
		// Only request code 1001 is handled; both _ask_permission and _start_pack_download use it.
		switch (reqCode) {
			case 1001:{
				// Only the first requested permission decides the outcome
				if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// temp holds either the "pack" marker or the single emoji URL parked by
					// _download.
					if (temp == "pack") {
						_start_pack_download();
					}
					else {
						_download(temp, "");
					}
				}
				else {
					// A denial leads to the explanation dialog, whose Continue button can request
					// again or open settings.
					if (getApplicationContext() == null) {
						
					}
					else {
						_permission_required_dialog();
					}
				}
				break;
			}
			default:{
				break;
			}
		}
	}
	public void _ask_permission() {
		ActivityCompat.requestPermissions(PackListActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
	}
	
	
	public boolean _is_dark_mode() {
		return mode.getString("mode", "").equals("dark");
	}
	
	
	/**
	 * An ad is due only when one is loaded and more than 20 item taps have passed since the last
	 * ad.
	 */
	public boolean _should_ad() {
		return (ad_loaded) && (20 < click_count);
	}
	
	/**
	 * Both callbacks are created in initialize, so they exist before _load_ad passes the first to
	 * InterstitialAd.load.
	 */
	private InterstitialAdLoadCallback _ad_int_interstitial_ad_load_callback;
	private FullScreenContentCallback _ad_int_full_screen_content_callback;
	/**
	 * Binds pack cards from whichever list it is given, the full list or search results. Each card
	 * shows the title and up to ten emoji thumbnails.
	 */
	public class Recyclerview_packsAdapter extends RecyclerView.Adapter<Recyclerview_packsAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview_packsAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _v, int _pos) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v2 = _inflater.inflate(R.layout.packs, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v2.setLayoutParams(_lp);
			return new ViewHolder(_v2);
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
			// The theme is read again on each bind, so rows bound after a mode change use the new
			// colours.
			if (mode.getString("mode", "").equals("dark")) {
				txt_title.setTextColor(0xFFFFFFFF);
				img_grad.setImageResource(R.drawable.bg_shadow_white);
				img_grad.setColorFilter(0xFF333333, PorterDuff.Mode.MULTIPLY);
				cardview1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(15, 0xFF333333));
			}
			else {
				cardview1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(15, 0xFFFFFFFF));
			}
			_setElevation(cardview1, 4);
			if (_data.get(_position).containsKey("name")) {
				txt_title.setText(_data.get(_position).get("name").toString());
			}
			{
				HashMap<String, Object> _item = _data.get(_position);
				if (_item.containsKey("emojis")) {
					// Ten fixed image slots. Slot k shows emoji k when the pack has that many
					// emojis and has an id; otherwise it is hidden. A pack of 3 emojis fills slots
					// 1 to 3 and hides 4 to 10.
					double max_emojis = 10;
					double emoji_count = ((ArrayList<String>)_item.get("emojis")).size();
					double emoji_index = 0;
					for(int _repeat14 = 0; _repeat14 < (int)(max_emojis); _repeat14++) {
						// Without an id there is no URL either, and the slot is hidden.
						temp = "";
						if (emoji_index < emoji_count) {
							if (_data.get(_position).containsKey("id")) {
								temp = meta_map.get("pack_assets").toString();
								temp = temp.replace("{pack_id}", String.valueOf((long)(Double.parseDouble(_data.get(_position).get("id").toString()))));
								temp = temp.replace("{emoji_name}", ((ArrayList<String>)_item.get("emojis")).get((int)emoji_index));
							}
						}
						// The index picks one of the ten slot views.
						if (emoji_index == 0) {
							_imageView_url(temp, img_e1);
						}
						else {
							if (emoji_index == 1) {
								_imageView_url(temp, img_e2);
							}
							else {
								if (emoji_index == 2) {
									_imageView_url(temp, img_e3);
								}
								else {
									if (emoji_index == 3) {
										_imageView_url(temp, img_e4);
									}
									else {
										if (emoji_index == 4) {
											_imageView_url(temp, img_e5);
										}
										else {
											if (emoji_index == 5) {
												_imageView_url(temp, img_e6);
											}
											else {
												if (emoji_index == 6) {
													_imageView_url(temp, img_e7);
												}
												else {
													if (emoji_index == 7) {
														_imageView_url(temp, img_e8);
													}
													else {
														if (emoji_index == 8) {
															_imageView_url(temp, img_e9);
														}
														else {
															if (emoji_index == 9) {
																_imageView_url(temp, img_e10);
															}
															else {
																break;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
						emoji_index++;
					}
				}
			}
			// A tap either shows the due ad or opens the pack, never both. The ad tap resets the
			// counter, and the pack must be tapped again.
			cardview1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					if (_should_ad()) {
						click_count = 0;
						if (ad_int != null) {
							ad_int.show(PackListActivity.this);
						}
						else {
							SketchwareUtil.showMessage(getApplicationContext(), "Error: InterstitialAd ad_int hasn't been loaded yet!");
						}
					}
					else {
						click_count++;
						// _position is captured at bind time and indexes the list this adapter was
						// built with.
						_View_Pack(_data.get(_position));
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
	 * Binds the emoji grid inside the pack sheet from preview_listmap.
	 */
	public class Recyclerview_previewAdapter extends RecyclerView.Adapter<Recyclerview_previewAdapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview_previewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _v, int _pos) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v2 = _inflater.inflate(R.layout.emoji, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v2.setLayoutParams(_lp);
			return new ViewHolder(_v2);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			LinearLayout linear_emoji = _view.findViewById(R.id.linear_emoji);
			ImageView imageview_emoji = _view.findViewById(R.id.imageview_emoji);
			// The URL uses current_pack_id, so the grid shows the pack last opened by _View_Pack.
			// Each entry must have "emoji", which _View_Pack always supplies.
			temp = meta_map.get("pack_assets").toString();
			temp = temp.replace("{pack_id}", current_pack_id);
			temp = temp.replace("{emoji_name}", _data.get(_position).get("emoji").toString());
			_imageView_url(temp, imageview_emoji);
			linear_emoji.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Same ad rule as the pack cards; otherwise the tap opens the emoji dialog.
					if (_should_ad()) {
						click_count = 0;
						if (ad_int != null) {
							ad_int.show(PackListActivity.this);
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
	
}
