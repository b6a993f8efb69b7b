/*
 * Shows one recipe. The food id comes from the launching intent, and the local DataHelper is
 * checked for a saved copy first. A saved recipe renders straight from its stored Detail.
 * Otherwise the recipe is requested from the server, and onRequestSuccess parses the JSON into a
 * Detail before rendering. displayDetail fills an HTML template from the assets by replacing
 * placeholder tokens, loads it into the WebView, enables the save and reward controls and decides
 * whether ads appear. The save control adds or removes the bookmark, sometimes after an
 * interstitial ad, and the ad counters live in Prefs so they carry across screens.
 */
package com.torvono.recipes.easycook.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import ads.AdEventListener;
import ads.AdSize;
import ads.BannerAd;
import ads.LoadRequest;

import com.torvono.recipes.easycook.BaseActivity;
import com.torvono.recipes.easycook.MyAppication;
import com.torvono.recipes.easycook.R;
import com.torvono.recipes.easycook.api.ApiUrls;
import com.torvono.recipes.easycook.custom.SquareImageView;
import com.torvono.recipes.easycook.model.Detail;

import data.DataHelper;

import dialog.AlertDialogFragment;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.json.JSONObject;

import utils.AppUtils;
import utils.Constants;
import utils.Prefs;

/**
 * All recipe state lives in instance fields. Views are always looked up again with findViewById
 * rather than cached.
 */
public final class FoodDetailActivity extends BaseActivity 
{
	/**
	 * These fields hold the raw strings from the server response. They are set only on the network
	 * path, so they stay null when the recipe comes from the database.
	 */
	private String name;
	private String step;
	private String time;
	private String tags;
	private String expert;
	private String image;
	private String rate;
	private String foodId;
	private String countTag;
	private String nutrition;
	private String nutritionItem;
	private String description;
	private String ingredient;
	/**
	 * This is the record written to the database on bookmark. It is null until a recipe has been
	 * displayed or loaded from storage.
	 */
	private Detail detail;
	/**
	 * The banner is created lazily by loadBannerAd and then follows the activity lifecycle through
	 * onPause, onResume and onDestroy.
	 */
	private BannerAd adView;
	private Integer detailId;
    /**
     * This is the save button's text, switched between the save and remove strings whenever the
     * bookmark state changes.
     */
    private String saveLabel = "";
	/**
	 * This is the last fully substituted page. The WebViewClient reloads it on link taps, so it
	 * must be set before any link can be tapped.
	 */
	private String html = "";


    /**
     * The layout must be inflated before initContent, because every step there finds views by id.
     */
    @Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.activity_food_detail);
		initContent();
	}

	private final void initContent()
	{
		Intent intent1 = getIntent();
		Bundle extras1;
		// Any non-null value under the reset key resets the show-request counter to 0, whatever
		// that value is.
		Object resetExtra = (intent1 == null || (extras1 = intent1.getExtras()) == null) ? null : extras1.get(Constants.INSTANCE.getKeyResetClick());
		if(resetExtra != null)
		{
			Prefs prefs = Prefs.INSTANCE;
			prefs.putInt(this, prefs.keyShowRequests(), 0);
		}
		Intent intent2 = getIntent();
		Bundle extras;
		// foodId is null when the intent carries no extras. It is used unchanged for the database
		// lookup and the request URL.
		foodId = (intent2 == null || (extras = intent2.getExtras()) == null) ? null : extras.getString(Constants.INSTANCE.getKeyFoodId());
		MyAppication.Companion companion = MyAppication.Companion;
		MyAppication application = companion.getInstance();
		DataHelper helper;
		Boolean isExist = (application == null || (helper = application.getHelper()) == null) ? null : helper.isExist(foodId);
		// A stored recipe renders at once with no network call, and the bookmark icon starts in
		// its remove state.
		if(isExist)
		{
			MyAppication application1 = companion.getInstance();
			DataHelper helper1;
			Detail savedDetail = (application1 == null || (helper1 = application1.getHelper()) == null) ? null : helper1.getDetail(foodId);
			detail = savedDetail;
			displayDetail(savedDetail);
			((SquareImageView) findViewById(R.id.imvRemoveBookmark)).setImageResource(R.drawable.ic_close);
			saveLabel = getString(R.string.title_remove_recipes);
		}
		else
		{
			// The save and reward controls stay disabled until displayDetail re-enables them, so
			// the bookmark cannot be toggled before a Detail exists.
			request(ApiUrls.getInstance(this).getFoodDetail(foodId), true);
			RelativeLayout saveLayout = findViewById(R.id.rl_save_recipe);
			if (saveLayout != null) {
				saveLayout.setEnabled(false);
			}
			ImageView rewardView = findViewById(R.id.btn_reward);
			if (rewardView != null) {
				rewardView.setEnabled(false);
			}
			saveLabel = getString(R.string.title_save_recipes);
		}
		TextView labelView = findViewById(R.id.txtSaveRecipe);
		if (labelView != null) {
			labelView.setText(saveLabel);
		}
		// Links inside the recipe page are not followed; the page is reloaded instead.
		((WebView) findViewById(R.id.wvDesc)).setWebViewClient(new WebViewClient(){

            @RequiresApi(api = 21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                increaseAdCounter();
                ((WebView) FoodDetailActivity.this.findViewById(R.id.wvDesc)).loadDataWithBaseURL("", getHtml(), "text/html", "utf-8", "");
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                increaseAdCounter();
                ((WebView) FoodDetailActivity.this.findViewById(R.id.wvDesc)).loadDataWithBaseURL("", getHtml(), "text/html", "utf-8", "");
                return true;
            }

        });
		((WebView) findViewById(R.id.wvDesc)).setWebChromeClient(new WebChromeClient());
		((WebView) findViewById(R.id.wvDesc)).getSettings().setJavaScriptEnabled(true);
		// All four controls route to this activity's onClick, which tells them apart by view id.
		findViewById(R.id.rl_save_recipe).setOnClickListener(this);
		findViewById(R.id.imv_back).setOnClickListener(this);
		findViewById(R.id.btn_reward).setOnClickListener(this);
		findViewById(R.id.btnRetry).setOnClickListener(this);
		afterInitViews();
	}

	/**
	 * Adds the recipe to the database when it is absent, or asks before deleting it when present.
	 * The database is queried again here instead of trusting saveLabel, so the toggle always
	 * follows the stored state.
	 */
	private final void toggleBookmark()
	{
		MyAppication.Companion companion = MyAppication.Companion;
		MyAppication application = companion.getInstance();
		Boolean isExist = null;
		if (application != null) {
			DataHelper helper = application.getHelper();
			if (helper != null) {
				isExist = helper.isExist(foodId);
			}
		}
		if(!isExist)
		{
			Detail current = detail;
			// Insertion needs a loaded Detail. The icon, label and toast still switch afterwards.
			if(current != null)
			{
				MyAppication application1 = companion.getInstance();
				if (application1 != null) {
					DataHelper helper1 = application1.getHelper();
					if (helper1 != null) {
						helper1.insertDetail(current);
					}
				}
			}
			((SquareImageView) findViewById(R.id.imvRemoveBookmark)).setImageResource(R.drawable.ic_close);
			saveLabel = getString(R.string.title_remove_recipes);
			TextView labelView = findViewById(R.id.txtSaveRecipe);
			if (labelView != null) {
				labelView.setText(saveLabel);
			}
			showToast(getString(R.string.message_add_bookmark_success));
			return;
		}
		AlertDialogFragment.Companion dialogCompanion = AlertDialogFragment.Companion;
		String message = getString(R.string.message_delete_food);
		String okLabel = getString(R.string.title_ok);
		String cancelLabel = getString(R.string.title_cancel);
		// The dialog is shown with an empty title, and nothing happens on cancel.
		AlertDialogFragment dialog = dialogCompanion.newInstance("", message, okLabel, cancelLabel);
		dialog.setCallback(new AlertDialogFragment.Callback() {
			@Override
			public void onNegative(){
			}
			@Override
			public void onPositive(){
				// Deletion uses the id from the intent, not the id parsed from the response.
				String id = FoodDetailActivity.this.getFoodId();
				if(id != null){
					MyAppication application = MyAppication.Companion.getInstance();
					if (application != null) {
						DataHelper helper = application.getHelper();
						if (helper != null) {
							helper.deleteDetail(id);
						}
					}
				}
				((SquareImageView) FoodDetailActivity.this.findViewById(R.id.imvRemoveBookmark)).setImageResource(R.drawable.ic_favorite);
				FoodDetailActivity activity = FoodDetailActivity.this;
				activity.setSaveLabel(activity.getString(R.string.title_save_recipes));
				TextView labelView = FoodDetailActivity.this.findViewById(R.id.txtSaveRecipe);
				if (labelView != null) {
					labelView.setText(FoodDetailActivity.this.getSaveLabel());
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onClick(View view){
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.btnRetry) {
			findViewById(R.id.relError).setVisibility(View.GONE);
			// Retry hides the error panel and reissues the same detail request. The spinner is
			// shown again through onRequestStart.
			request(ApiUrls.getInstance(this).getFoodDetail(foodId), true);
		} else if (id == R.id.imv_back) {
			onBackPressed();
		} else if (id == R.id.rl_save_recipe) {
			MyAppication.Companion companion = MyAppication.Companion;
			MyAppication application = companion.getInstance();
			// When the application allows a rewarded view, the show-request counter is set to 4
			// and an interstitial is shown. The bookmark is toggled only when that ad closes.
			// Otherwise it toggles at once.
			Boolean isCouldWatchReward = application == null ? null : application.isCouldWatchReward();
			if (isCouldWatchReward) {
				Prefs prefs = Prefs.INSTANCE;
				prefs.putInt(this, prefs.keyShowRequests(), 4);
				MyAppication application1 = companion.getInstance();
				if (application1 != null) {
					application1.showInterstitialAd(new MyAppication.AdCloseListener(){
						@Override
						public void onAdClosed(){
							FoodDetailActivity.handleRewardToggle(FoodDetailActivity.this);
						}
						@Override
						public void onAdShown(){
						}
					});
				}
			} else {
				toggleBookmark();
			}
		}
	}

	@Override
	public void onBackPressed(){
		// The result code is set before the activity finishes so the calling screen receives it.
		this.setResult(Constants.INSTANCE.getFoodDetailRequestCode());
		super.onBackPressed();
	}

	@Override
	public void onDestroy(){
		// The banner is destroyed before the base class tears down the activity.
		BannerAd banner = this.adView;
		if(banner != null){
			banner.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause(){
		BannerAd banner = this.adView;
		if(banner != null){
			banner.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		// The banner resumes after super.onResume, mirroring onPause, which pauses it before
		// super.onPause.
		BannerAd banner = this.adView;
		if(banner != null){
			banner.resume();
		}
	}

	/**
	 * Hides the spinner, then copies every field of the response into both the activity fields and
	 * a new Detail before rendering. A missing key or malformed JSON throws, and the catch shows
	 * the load-error panel instead of rendering. For example, the "des" value ends up in
	 * description and in setDes.
	 */
	@Override
	public void onRequestSuccess(String url, String data){
		super.onRequestSuccess(url, data);
		findViewById(R.id.loadingDialog).setVisibility(View.GONE);

		try{
			JSONObject json = new JSONObject(data);
			this.detailId = json.getInt("id");
			this.name = json.getString("name");
			this.image = json.getString("image");
			this.rate = json.getString("rate");
			this.time = json.getString("time");
			this.description = json.getString("des");
			this.ingredient = json.getString("ingredient");
			this.step = json.getString("step");
			this.expert = json.getString("expert");
			this.nutrition = json.getString("nutrition");
			this.tags = json.getString("tags");
			this.nutritionItem = json.getString("nutrition_item");
			this.countTag = json.getString("count_tag");
			this.detail = new Detail();
			Detail current = this.detail;
			current.setId(this.detailId);
			current.setName(this.name);
			current.setImage(this.image);
			current.setRate(this.rate);
			current.setTime(this.time);
			current.setDes(this.description);
			current.setIngredient(this.ingredient);
			current.setStep(this.step);
			current.setExpert(this.expert);
			current.setNutrition(this.nutrition);
			current.setTags(this.tags);
			current.setNutritionItem(this.nutritionItem);
			current.setCountTag(this.countTag);
			this.displayDetail(current);
		}
		catch(Exception e){
			this.showMessage(this.getString(R.string.title_load_data_error));
		}

	}

	@Override
	public void onRequestStart(String url){
		super.onRequestStart(url);
		// The spinner stays visible until success or error hides it.
		findViewById(R.id.loadingDialog).setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestError(String url, String errorMessage, int code){
		super.onRequestError(url, errorMessage, code);
		findViewById(R.id.loadingDialog).setVisibility(View.GONE);
		// The server's error text goes straight into the error panel, which also offers the retry
		// button.
		showMessage(errorMessage);
	}

	/**
	 * Rebuilds the page from scratch on each call by reading the template from the jsonfile assets
	 * folder. The tokens are replaced in a fixed order: name, time, image, description,
	 * ingredient, steps, expert and nutrition. html is updated after each step, and the result is
	 * loaded into the WebView.
	 */
	private final void displayDetail(Detail detail){
		findViewById(R.id.relError).setVisibility(View.GONE);
		AssetManager assets = this.getAssets();
		String nutritionText = null;
		String content = (assets == null ? null : readAssetFile(assets, "jsonfile", "detail_recipes.html")) + "";
		this.html = content;
		if(content != null){
			content = content.replace("ten_mon_an", "" + (detail == null ? null : detail.getName()));
		}

		this.html = content;
		this.html = content == null ? null
				: content.replace("cook_time", "" + (detail == null ? null : detail.getTime()));

		CharSequence imagePath = detail == null ? null : detail.getImage();
		String current;
		String imageHtml;
		if(imagePath == null || imagePath.length() == 0){
			current = this.html;
			if(current != null){
				imageHtml = current.replace("detail_image", "");
			}
			else {
				imageHtml = null;
			}
		}
		else {
			Boolean isHttp;
			String imageUrl;
			if(detail != null && (imageUrl = detail.getImage()) != null){
				isHttp = imageUrl.startsWith("http");
			}
			else {
				isHttp = null;
			}

			if(isHttp){
				current = this.html;
				if(current != null){
					imageHtml = current.replace("detail_image", "" + (detail == null ? null : detail.getImage()));
				}
				else {
					imageHtml = null;
				}
			}
			else {
				Boolean isWww;
				String imageUrl1;
				if(detail != null && (imageUrl1 = detail.getImage()) != null){
					isWww = imageUrl1.contains("www.");
				}
				else {
					isWww = null;
				}

				current = this.html;
				if(isWww){
					if(current != null){
						imageHtml = current.replace("detail_image", "https:" + (detail == null ? null : detail.getImage()));
					}
					else {
						imageHtml = null;
					}
				}
				else if(current != null){
					Prefs prefs = Prefs.INSTANCE;
					// The base URL is read from Prefs on every render, so changing that preference
					// changes later image links.
					String baseUrl = prefs.getString(this, prefs.keyUrl());
					imageHtml = current.replace("detail_image", baseUrl + (detail == null ? null : detail.getImage()));
				}
				else {
					imageHtml = null;
				}
			}
		}

		this.html = imageHtml;
		current = this.html;
		if(current != null){
			current = current.replace("detail_description", (detail == null ? null : detail.getDes()) + "");
		}

		this.html = current;
		if(current != null){
			current = current.replace("detail_ingredient", (detail == null ? null : detail.getIngredient()) + "");
		}

		this.html = current;
		if(current != null){
			current = current.replace("detail_steps", (detail == null ? null : detail.getStep()) + "");
		}

		this.html = current;
		if(current != null){
			current = current.replace("detail_expert", (detail == null ? null : detail.getExpert()) + "");
		}

		this.html = current;
		if(current != null){
			if(detail != null){
				nutritionText = detail.getNutrition();
			}

			// The fully substituted page is reused through nutritionText and becomes the final
			// html.
			nutritionText = current.replace("detail_nutrition", nutritionText + "");
		}
		this.html = nutritionText;

		((WebView) findViewById(R.id.wvDesc)).loadDataWithBaseURL("", this.html, "text/html", "utf-8", "");
		// The controls are enabled here because a Detail now exists and can be bookmarked.
		RelativeLayout saveLayout = findViewById(R.id.rl_save_recipe);
		if (saveLayout != null) {
			saveLayout.setEnabled(true);
		}
		ImageView rewardView = findViewById(R.id.btn_reward);
		if (rewardView != null) {
			rewardView.setEnabled(true);
		}
		showAdIfNeeded();
	}

	/**
	 * This static bridge lets the interstitial close callback run the private toggleBookmark.
	 */
	public static final void handleRewardToggle(FoodDetailActivity activity){
		activity.toggleBookmark();
	}

	/**
	 * Builds one banner from the application's footer unit id at the standard banner size, loads
	 * it and adds it to the adsView container. Each click increments the stored click count,
	 * stamps the click time and then re-runs updateAdVisibility, which can remove the banner.
	 */
	private final void loadBannerAd(){
		LoadRequest request = new LoadRequest.Builder().build();
		BannerAd banner = this.adView = new BannerAd(this);
		MyAppication application = MyAppication.Companion.getInstance();
		banner.setAdUnitId(application == null ? null : application.footerID());
		banner.setAdSize(AdSize.BANNER);
		banner.load(request);
		banner.setAdListener(new AdEventListener(){
			@Override
			public void onClicked(){
				super.onClicked();
				Prefs prefs = Prefs.INSTANCE;
				int clickCount = prefs.getInt(FoodDetailActivity.this, prefs.keyClickCount());
				prefs.putInt(FoodDetailActivity.this, prefs.keyClickCount(), clickCount + 1);
				prefs.putLong(FoodDetailActivity.this, prefs.keyLastClickTime(), Calendar.getInstance().getTimeInMillis());
				FoodDetailActivity.this.updateAdVisibility();
			}
		});
		((RelativeLayout) findViewById(R.id.adsView)).addView(this.adView);
	}

	/**
	 * The dialog callback uses this setter after a delete so the label returns to the save text.
	 */
	public final void setSaveLabel(String saveLabel){
		this.saveLabel = saveLabel;
	}

	public final void showMessage(String message){
		// The error panel is shown with a divider-colored background and the given text.
		RelativeLayout errorLayout = findViewById(R.id.relError);
		errorLayout.setVisibility(View.VISIBLE);
		// The theme-aware getColor exists only from API 23, so older devices use the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			errorLayout.setBackgroundColor(this.getResources().getColor(R.color.color_divider2, this.getTheme()));
		} else {
			errorLayout.setBackgroundColor(this.getResources().getColor(R.color.color_divider2));
		}

		((TextView) findViewById(R.id.textError)).setText(message);
	}

	// Hides the banner after three ad clicks until the reset interval has passed since the last click.
	public final void updateAdVisibility(){
		// The count is read before any reset, so the decision depends on the interval first. For
		// example, with 3 clicks and the last click inside the interval, the banner is destroyed,
		// the container is hidden and ads are disallowed app-wide. Once the interval has passed,
		// the count goes back to 0 and ads are allowed again.
		Prefs prefs = Prefs.INSTANCE;
		int clickCount = prefs.getInt(this, prefs.keyClickCount());
		long lastClickTime = prefs.getLong(this, prefs.keyLastClickTime());
		MyAppication application;
		if (Calendar.getInstance().getTimeInMillis() - lastClickTime > Constants.INSTANCE.getClickResetInterval()) {
			prefs.putInt(this, prefs.keyClickCount(), 0);
			application = MyAppication.Companion.getInstance();
			if (application == null) {
				return;
			}
		} else {
			if (clickCount >= 3) {
				BannerAd banner = this.adView;
				if (banner != null) {
					banner.destroy();
				}
				RelativeLayout adsLayout = findViewById(R.id.adsView);
				if (adsLayout != null) {
					adsLayout.setVisibility(View.GONE);
				}
				MyAppication application1 = MyAppication.Companion.getInstance();
				if (application1 == null) {
					return;
				}
				application1.setAdAllowed(false);
				return;
			}
			application = MyAppication.Companion.getInstance();
			if (application == null) {
				return;
			}
		}
		application.setAdAllowed(true);
	}

	/**
	 * Adds 2 to the shared show-request counter, but only while the counter is below 3. Starting
	 * from 0 it goes to 2 and then 4 and stays there. Starting from 1 it goes to 3 and then stops.
	 * Link taps in the page call this.
	 */
	public final void increaseAdCounter(){
		Prefs prefs = Prefs.INSTANCE;
		int showRequests = prefs.getInt(this, prefs.keyShowRequests());
		if (showRequests < 3) {
			prefs.putInt(this, prefs.keyShowRequests(), showRequests + 2);
		}
	}

	/**
	 * Reads the whole asset into a String using the platform default charset. closeFinally closes
	 * the stream on both paths. When reading fails, that same exception is passed in, so a close
	 * failure is attached to it rather than hiding it. Any failure, including a missing file, is
	 * rethrown unchecked.
	 */
	public final String readAssetFile(AssetManager manager, String subdirectory, String filename){
		try {
			InputStream stream = manager.open(subdirectory + "/" + filename);
			String content;
			try {
				byte[] bytes = kotlin.io.ByteStreamsKt.readBytes(stream);
				Charset charset = Charset.defaultCharset();
				content = new String(bytes, charset);
			} catch (Throwable e) {
				try {
					throw e;
				} finally {
					kotlin.io.CloseableKt.closeFinally(stream, e);
				}
			}
			kotlin.io.CloseableKt.closeFinally(stream, null);
			return content;
		} catch (Throwable thrown) {
			// The throw keyword tells the compiler this path ends. rethrow itself never returns.
			throw rethrow(thrown);
		}
	}

	public final String getFoodId(){
		return foodId;
	}

	public final String getHtml(){
		return html;
	}

	public final String getSaveLabel(){
		return saveLabel;
	}

	/**
	 * Ads appear only when the device is online and the application allows them. The interstitial
	 * is initialised on every call, but a banner is created only once per activity, since adView
	 * is checked first.
	 */
	public final void showAdIfNeeded(){
		if (AppUtils.INSTANCE.isOnline(this)) {
			MyAppication.Companion companion = MyAppication.Companion;
			MyAppication application = companion.getInstance();
			Boolean isShowAds;
			if (application == null) {
				isShowAds = null;
			} else {
				isShowAds = application.getAdAllowed();
			}
			if (isShowAds) {
				MyAppication application1 = companion.getInstance();
				if (application1 != null) {
					application1.initInterstitialAd(getApplicationContext());
				}
				findViewById(R.id.adsView).setVisibility(View.VISIBLE);
				if (adView == null) {
					loadBannerAd();
				}
				return;
			}
		}
		// The container is hidden both offline and when ads are disallowed.
		findViewById(R.id.adsView).setVisibility(View.GONE);
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At the call site T is inferred as an unchecked type, so checked exceptions pass through
		// without a throws clause.
		throw (T) thrown;
	}
}
