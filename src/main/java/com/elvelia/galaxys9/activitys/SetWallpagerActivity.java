/*
 * Shows a preview screen where the user picks a bundled asset image from a horizontal list, sees
 * it behind a clock and date, and can set it as the device wallpaper or share it. findView wires
 * the views and loads the asset names, then setBg picks the first preview from saved preferences.
 * Each list tap updates the preview, the check mark, the stored "id_wallpaper" and pathWallpaper,
 * which is the shared state the share and set-wallpaper actions read. InitDataTask reads the
 * current time off the main thread and writes it into the clock views afterwards, while banner and
 * interstitial ads are built at start.
 */
package com.elvelia.galaxys9.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.adapters.ShowWallpaperAdapters;
import com.elvelia.galaxys9.customview.ClockopiaTextView;
import com.elvelia.galaxys9.customview.SFUIRegularTextView;
import com.elvelia.galaxys9.utils.AdsUtils;
import com.elvelia.galaxys9.utils.Method;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SetWallpagerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ImageView imgShow;
	/**
	 * Asset name, or a path or URL from preferences, that share and set-wallpaper act on; set by
	 * setBg and by each list tap.
	 */
	private String pathWallpaper = "";
	private List<String> listImage;
	private SharedPreferences sharedPreferences;
	private ShowWallpaperAdapters showWallpaperAdapters;
	private HListView lvImagetoSelect;
	private ClockopiaTextView txv_layout_unlock_hour;
	private ClockopiaTextView txv_layout_unlock_minus;
	private SFUIRegularTextView txv_layout_unlock_day;
	// Date
	private String hour12, day, weekday, weekdayInMonth, amPm, time;
	private String month;
	private ShimmerTextView shimmer_tv;
	private Shimmer shimmer;
	private Method method;
	/**
	 * Counts list taps since the last interstitial was shown; see onItemClick.
	 */
	private int countClick = 0;

	private AdsUtils adsUtils;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, because window features cannot be
		// requested once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_select_wallpaper);
		findView();
	}

	private void findView() {
		method = new Method(this);
		listImage = new ArrayList<String>();
		// Same preferences file that LockScreenViewPagerAdapter opens, so both read the same saved
		// wallpaper and color keys.
		sharedPreferences = getSharedPreferences("pre_S8Lockscreen", MODE_PRIVATE);
		lvImagetoSelect = findViewById(R.id.lvImagetoSelect);
		imgShow = findViewById(R.id.imgShow);
		txv_layout_unlock_hour = findViewById(R.id.txv_layout_unlock_hour);
		txv_layout_unlock_minus = findViewById(R.id.txv_layout_unlock_minus);
		txv_layout_unlock_day = findViewById(R.id.txv_layout_unlock_day);
		shimmer_tv = findViewById(R.id.shimmer_tv);
		findViewById(R.id.menu_item_set_wallpaper).setOnClickListener(this);
		findViewById(R.id.menu_item_share).setOnClickListener(this);
		lvImagetoSelect.setOnItemClickListener(this);

		// The list must be filled here, before setBg runs below, because setBg falls back to its
		// last entry.
		listImage = method.getAllNameImageByType(SetWallpagerActivity.this, "wallpapers");
		showWallpaperAdapters = new ShowWallpaperAdapters(SetWallpagerActivity.this, listImage,
				sharedPreferences.getInt("position_wallpaper", 100));
		lvImagetoSelect.setAdapter(showWallpaperAdapters);
		txv_layout_unlock_hour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);
		txv_layout_unlock_minus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);
		txv_layout_unlock_day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		// text shimmer
		shimmer = new Shimmer();
		shimmer.start(shimmer_tv);
		shimmer.setDuration(2500).setStartDelay(1000);

		// All three clock views share the saved "color_date_time" color, white when the key is
		// absent.
		txv_layout_unlock_hour.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
		txv_layout_unlock_minus.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
		txv_layout_unlock_day.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));

		// Runs asynchronously; the clock text is filled in later by onPostExecute, after setBg and
		// the ad setup below have run.
		new InitDataTask().execute();

		setBg();

		mAdView = findViewById(R.id.adView);
		adsUtils = new AdsUtils(this);
		adsUtils.buildBannerAds(mAdView);
		mInterstitialAd = new InterstitialAd(this);
		adsUtils.buildInterstitialAds(mInterstitialAd);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// countClick goes 0, 1, 2, 3 on the first three taps; the fourth tap sees 3 > 2, shows the
		// interstitial and resets to 0, so an ad comes on every fourth tap while the preview still
		// changes.
		if (countClick > 2) {
			adsUtils.showInterstitiaAds(mInterstitialAd);
			countClick = 0;
		} else {
			countClick++;
		}
		Glide.with(this).load("file:///android_asset/" + listImage.get(position)).into(imgShow);
		showWallpaperAdapters.dataChange(position);
		// Stores the asset name under "id_wallpaper" and reads it back for method.onRunning, so
		// that call gets the value just saved.
		method.SaveString(listImage.get(position), "id_wallpaper", sharedPreferences);
		method.onRunning(getApplication(), sharedPreferences.getString("id_wallpaper", ""));
		pathWallpaper = listImage.get(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_item_set_wallpaper:
			setWallpaperDialog();
			break;
		case R.id.menu_item_share:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the selected asset's bitmap into MediaStore and shares the returned content URI as
	 * image/png; if any step throws, it shares pathWallpaper parsed directly as a URI instead.
	 */
	private void share() {
		try {
			String path = MediaStore.Images.Media.insertImage(getContentResolver(),
					method.getBitmapFromAsset(SetWallpagerActivity.this, pathWallpaper), "title", null);
			Uri bmpUri = Uri.parse(path);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			shareIntent.setType("image/png");
			startActivity(shareIntent);
		} catch (Exception e) {
			Uri bmpUri = Uri.parse(pathWallpaper);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			shareIntent.setType("image/png");
			startActivity(shareIntent);
		}
	}

	/**
	 * Asks for confirmation; only the Yes button applies pathWallpaper, while No just closes the
	 * dialog.
	 */
	private void setWallpaperDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SetWallpagerActivity.this);
		builder.setTitle("Set wallpaper").setMessage("Are you sure set this image to wallpaper?");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setWallpaper(pathWallpaper);
				dialog.cancel();
			}
		});
		AlertDialog dialogs = builder.create();
		dialogs.show();
	}

	/**
	 * Tries the name as an asset first; if that throws, it decodes the field this.pathWallpaper as
	 * a file path, the same value when called from the dialog. A failure on the second try is only
	 * logged, with no toast.
	 */
	private void setWallpaper(String pathWallpaper) {
		WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
		try {
			myWallpaperManager.setBitmap(method.getBitmapFromAsset(SetWallpagerActivity.this, pathWallpaper));
			Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			e.printStackTrace();
			Bitmap bitmapWallpaper = BitmapFactory.decodeFile(this.pathWallpaper);
			try {
				myWallpaperManager.setBitmap(bitmapWallpaper);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Chooses the preview in priority order: a saved asset name in "id_wallpaper", else a URL or
	 * path in "path_wallpaper", else the built-in drawable. For either key, an absent value or the
	 * string "0" counts as unset.
	 */
	private void setBg() {
		if (!sharedPreferences.getString("id_wallpaper", "0").equalsIgnoreCase("0")) {
			String resourceImg = sharedPreferences.getString("id_wallpaper", "0");
			Glide.with(this).load("file:///android_asset/" + resourceImg).into(imgShow);
			pathWallpaper = resourceImg;
		} else {
			String url = sharedPreferences.getString("path_wallpaper", "0");
			if (url.equalsIgnoreCase("0")) {
				imgShow.setImageResource(R.drawable.image);
				// With nothing saved, share and set act on the last asset in the list, so
				// listImage must be non-empty here.
				pathWallpaper = listImage.get(listImage.size() - 1);
			} else {
				Glide.with(this).load(url).into(imgShow);
				pathWallpaper = url;
			}
		}
	}

	/**
	 * Computes time and date strings in doInBackground and writes them into the clock views in
	 * onPostExecute, which runs on the main thread.
	 */
	private class InitDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Pads to two digits: 5 becomes "05", and 12 stays "12".
		 */
		DecimalFormat df = new DecimalFormat("00");

		@Override
		protected void onPostExecute(Void result) {
			// Created inside onPostExecute, so it is bound to the main looper and the posted
			// Runnable runs on the main thread.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// run() is called directly rather than start(), so the body executes on the
					// main thread inside the posted Runnable, where setting view text is allowed.
					new Thread(new Runnable() {
						@Override
						public void run() {

							// A Vietnamese locale puts the day before the month, e.g. "Mon, 5 Mar"
							// instead of "Mon, Mar 5".
							boolean check = Locale.getDefault().getLanguage().equals("vi");

							// "H:mm" gives e.g. "9:05", padded to "09" and "05". Hour H runs 0–23,
							// so 00:30 shows as "00:30".
							String hourText = df.format(Integer.parseInt(time.split("\\:")[0]));
							String minuteText = df.format(Integer.parseInt(time.split("\\:")[1]));

							txv_layout_unlock_hour.setText(hourText);
							txv_layout_unlock_minus.setText(minuteText);
							if (!check) {
								txv_layout_unlock_day.setText(weekday + ", " + month + " " + day);
							} else {
								txv_layout_unlock_day.setText(weekday + ", " + day + " " + month);
							}

						}
					}).run();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			final Calendar c = Calendar.getInstance();
			int dayOfWeekInMonth = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// Calendar.HOUR runs 0–11, so 3 PM gives 3, padded to "03" below; the clock views show
			// the hour parsed from time instead.
			int hour = c.get(Calendar.HOUR);
			day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			weekdayInMonth = String.valueOf(dayOfWeekInMonth);
			hour12 = String.valueOf(hour);

			if (hour12.length() < 2) {
				hour12 = "0" + hour12;
			}

			if (weekdayInMonth.length() < 2) {
				weekdayInMonth = "0" + weekdayInMonth;
			}

			Date now = new Date();
			// Locale.US keeps ASCII digits and the ':' separator that onPostExecute splits on.
			SimpleDateFormat sdfTime = new SimpleDateFormat("H:mm", Locale.US);
			time = sdfTime.format(now);

			SimpleDateFormat sdfAmPm = new SimpleDateFormat("a", Locale.US);
			amPm = sdfAmPm.format(now);

			// Month and weekday use US English abbreviations such as "Mar" and "Mon", whatever the
			// device language.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.US);
			month = sdf.format(c.getTime());

			SimpleDateFormat sdf1 = new SimpleDateFormat("EEE", Locale.US);
			weekday = sdf1.format(new Date());

			return null;
		}
	}

	@Override
	public void onBackPressed() {
		// Shows the interstitial on every back press before the activity finishes.
		adsUtils.showInterstitiaAds(mInterstitialAd);
		super.onBackPressed();
	}

}
