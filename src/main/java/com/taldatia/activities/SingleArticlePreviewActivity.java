/*
 * Shows one downloaded article. The launching Intent must carry a URL. With one, the activity
 * hides the main layout, shows a progress dialog that cannot be cancelled, and starts
 * SingleArticleInfoDownloader with itself as the listener. When onSingleArticleDownloadCompleted
 * is called back, it dismisses the dialog, checks the title extra and the downloaded description,
 * and marks the article's row as read in the table named by the category extra. It then fills in
 * the title, the HTML description and the banner image and sets RESULT_OK. During that callback, a
 * missing piece ends the activity with a toast, RESULT_CANCELED and finish. The share item gets a
 * plain-text intent built from the short description and URL extras.
 */
package com.taldatia.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatia.R;
import com.taldatia.database.NewsContract;
import com.taldatia.database.NewsDatabaseHelper;
import com.taldatia.dialogs.DialogSettings;
import com.taldatia.downloaders.ArticleInfo;
import com.taldatia.downloaders.SingleArticleInfoDownloader;
import com.taldatia.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SingleArticlePreviewActivity extends ActionBarActivity implements SingleArticleInfoDownloader.SingleArticleDownloadListener {

    private static final String TAG = SingleArticlePreviewActivity.class.getSimpleName();

    /**
     * Intent extra keys that callers use to fill this screen; EXTRA_URL is required, and
     * EXTRA_CATEGORY must hold a table name from NewsContract (any letter case) for the read flag
     * to be stored.
     */
    public static final String EXTRA_CATEGORY_TITLE_ID = "NEWS_CATEGORY_TITLE_ID";
    public static final String EXTRA_CATEGORY = "CATEGORY";
    public static final String EXTRA_TITLE = "NEWS_TITLE";
    public static final String EXTRA_SHORT_DESC = "NEWS_SHORT_DESC";
    public static final String EXTRA_DESCRIPTION = "NEWS_DESCRIPTION";
    public static final String EXTRA_URL = "NEWS_URL";
    public static final String EXTRA_IMAGE_LINK = "NEWS_IMAGE_LINK";
    public static final String EXTRA_IMAGE_PATH = "NEWS_IMAGE_PATH";

    private ShareActionProvider mShareActionProvider;
    private LinearLayout layoutMain;
    private ImageView imageBanner;
    private TextView textTitle;
    private TextView textDescription;
    /**
     * Non-null only while the download runs; the callback dismisses it and clears it, so it is
     * dismissed at most once.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_reader);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // Without an Intent there is no URL to load, so the activity closes at once.
        if(intent == null) {
            finish();
        } else {
            initControllers();
            initActionBarTitle(intent, actionBar);

            String url = intent.getStringExtra(EXTRA_URL);
            if(url != null && !url.isEmpty()) {
                // Kept invisible until the callback has content, so empty views are not shown
                // behind the dialog.
                layoutMain.setVisibility(View.INVISIBLE);
                Bundle args = new Bundle();
                args.putInt("TITLE", R.string.single_news_downloading);
                args.putInt("MESSAGE", R.string.txt_please_wait);
                progressDialog = new ProgressDialog();
                progressDialog.setArguments(args);
                progressDialog.setCancelable(false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(progressDialog, null);
                // This commit does not throw if the activity's state has already been saved, so
                // the dialog can be added even late in the lifecycle.
                ft.commitAllowingStateLoss();

                // The URL is passed again as the first argument; the downloader fills in the
                // description and image path that the callback reads.
                ArticleInfo articleInfo = new ArticleInfo(
                        intent.getStringExtra(EXTRA_URL),
                        intent.getStringExtra(EXTRA_DESCRIPTION),
                        intent.getStringExtra(EXTRA_IMAGE_LINK),
                        intent.getStringExtra(EXTRA_IMAGE_PATH));
                SingleArticleInfoDownloader.startDownload(getApplicationContext(), articleInfo, this);
            } else {
                Toast.makeText(getApplicationContext(), R.string.cant_show_news_data_missing, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void initControllers() {
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

        RelativeLayout layoutBanner = (RelativeLayout) findViewById(R.id.layoutBanner);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutBanner.getLayoutParams();
        // The banner takes one third of the screen height, e.g. a 1920 px tall display gives a 640
        // px banner.
        params.height = dm.heightPixels / 3;
        layoutBanner.setLayoutParams(params);

        imageBanner = (ImageView) findViewById(R.id.imageViewBanner);
        // CENTER is the fallback look; it changes to CENTER_CROP only after a banner bitmap is
        // decoded.
        imageBanner.setScaleType(ImageView.ScaleType.CENTER);

        textTitle = (TextView) findViewById(R.id.textViewBannerTitle);
        textDescription = (TextView) findViewById(R.id.textViewDescription);
        // The description text size comes from the user's font-size setting in DialogSettings.
        textDescription.setTextAppearance(getApplicationContext(), DialogSettings.getTextFontSize(getApplicationContext()));
        textDescription.setTextColor(Color.BLACK);
    }

    private void initActionBarTitle(Intent intent, ActionBar actionBar) {
        // Falls back to the app name when the caller passes no category title resource.
        int title = R.string.app_name;
        try {
            title = intent.getIntExtra(EXTRA_CATEGORY_TITLE_ID, title);
        } finally {
            actionBar.setTitle(Html.fromHtml("<small>" + getResources().getString(title) + "</small>"));
            actionBar.setBackgroundDrawable(new ColorDrawable(0xFFFA294C));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_single_article_preview, menu);
        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // If no share text can be built, the provider is given no intent at all.
        Intent shareIntent = createShareIntent();
        if (shareIntent != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
        return true;
    }

    /** Creates a sharing {@link android.content.Intent}.
     *
     * @return The sharing intent.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shortDesc = getIntent().getStringExtra(EXTRA_SHORT_DESC);
        // Sharing needs both a short description and a URL; if either is missing, null is returned
        // and the share item stays without an intent.
        if(shortDesc == null || shortDesc.isEmpty()) return null;
        String url = getIntent().getStringExtra(EXTRA_URL);
        if(url != null && !url.isEmpty()) {
            // The HTML is stripped first so that only plain text goes before the link. For
            // example, "<b>Vote</b>" with URL u gives "Vote... <a href="u">" followed by the
            // read_more string and "</a>".
            shortDesc = Html.fromHtml(shortDesc).toString();
            String text = String.format("%s... <a href=\"%s\">%s</a>", shortDesc, url, getString(R.string.read_more));
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            return shareIntent;
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, so no selection is passed on to the default handling.
        return true;
    }

    @Override
    public void onSingleArticleDownloadCompleted(ArticleInfo articleInfo) {
        // The dialog is dismissed before any check, so every exit path below removes it.
        if(progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }

        if(articleInfo == null) {
            Toast.makeText(getApplicationContext(), R.string.cant_show_news_data_missing, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The title comes from the launching Intent, not from the downloaded data.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if(title == null || title.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.cant_show_news_data_missing, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        String description = articleInfo.getDescription();
        if(description == null || description.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.cant_show_news_data_missing, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            try {
                // A missing category extra or an unknown table makes this block throw; the
                // exception is only logged, and the article is still shown without the read flag
                // being stored.
                String tableName = getIntent().getStringExtra(EXTRA_CATEGORY).toUpperCase();
                NewsDatabaseHelper newsDatabaseHelper = new NewsDatabaseHelper(getApplicationContext());
                SQLiteDatabase db = newsDatabaseHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(NewsContract.COL_NAME_NEWS_IS_READ, 1);
                // Only the row whose URL matches the downloaded article gets IS_READ set to 1; no
                // other column is touched.
                db.update(tableName, cv, NewsContract.COL_NAME_NEWS_URL + "=?",
                        new String[] { String.valueOf(articleInfo.url) });
                // This database is opened only for the single update, so both it and its helper
                // are closed right away.
                db.close();
                newsDatabaseHelper.close();
            } catch (Exception e) {
                Logger.e(TAG, "Exception occurs while trying to Update database!");
            }

            layoutMain.setVisibility(View.VISIBLE);
            textTitle.setText(title.trim());
            textDescription.setText(Html.fromHtml(articleInfo.getDescription()));
            InputStream bannerStream = null;
            try {
                try {
                    // A missing or unreadable file raises FileNotFoundException, which is an
                    // IOException, so the banner keeps its centered placeholder look.
                    bannerStream = new FileInputStream(new File(articleInfo.getMainImagePath()));
                    imageBanner.setImageBitmap(BitmapFactory.decodeStream(bannerStream));
                    imageBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (IOException e) {
                    imageBanner.setScaleType(ImageView.ScaleType.CENTER);
                }
            } finally {
                if (bannerStream != null) {
                    try {
                        // The stream is closed whether or not decoding succeeded.
                        bannerStream.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "Error occurs while trying to close Banner Image Stream.");
                    }
                }
            }
            // The result is set only on this path, so callers can refresh their read markers when
            // RESULT_OK comes back.
            setResult(RESULT_OK);
        }
    }
}
