package com.taldatia.downloaders;

import android.content.Context;
import android.os.Handler;

import com.taldatia.dialogs.DialogSettings;
import com.taldatia.utils.Logger;
import com.taldatia.utils.Utils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Downloads the description and main image of one article on its own background thread, then hands
 * a new ArticleInfo to the listener on the main thread.
 */
public class SingleArticleInfoDownloader{
	
	private static final String TAG = SingleArticleInfoDownloader.class.getSimpleName();
	private ExecutorService mExecutor;
	private final SingleArticleDownloadListener mListener;
	private final Context mContext;
	private final ArticleInfo mArticleInfo;
	/**
	 * The latest downloader. Each startDownload builds a new one with its own article, listener
	 * and executor. It is cleared at the end of run().
	 */
	private static SingleArticleInfoDownloader sInstance = null;
	
	public interface SingleArticleDownloadListener{
		public void onSingleArticleDownloadCompleted(ArticleInfo articleInfo);
	}
	
	private SingleArticleInfoDownloader(Context context, ArticleInfo articleInfo, SingleArticleDownloadListener listener){
		this.mContext = context;
		this.mArticleInfo = articleInfo; 
		this.mListener = listener;
	}
	
	private void startDownloading(){ 
		// Each call creates a new single-thread executor. run() shuts that executor down itself
		// when it finishes.
		mExecutor = Executors.newSingleThreadExecutor();
		mExecutor.execute(new SingleArticleDownloadRunnable());
	}
	
	public static void startDownload(Context context, ArticleInfo articleInfo, 
									SingleArticleDownloadListener listener){
		// A local keeps an earlier run's clearing of sInstance from landing between these lines.
		SingleArticleInfoDownloader downloader = new SingleArticleInfoDownloader(context, articleInfo, listener);
		sInstance = downloader;
		
		downloader.startDownloading();
	}
	
	private class SingleArticleDownloadRunnable implements Runnable{
		//DETAIL DESCRIPTION OF THE ARTICLE
		private static final String CSS_QUERY_DESCRIPTION = "span[itemprop=articleBody]";
		//THE LINK TO IMAGE IN THE ARTICLE
		private static final String CSS_QUERY_IMAGE_LINK = "img[itemprop=image]";
		
		private String getDescription(Document document) throws Exception{
			Elements elDescription = document.select(CSS_QUERY_DESCRIPTION);
			
			if(elDescription == null || elDescription.isEmpty()){
				throw new Exception("CAN'T GET DESCRIPTION ");
			}
			
			return elDescription.first().html();
		}
		
		private String getImageLink(Document document) throws Exception{
			Elements elImage = document.select(CSS_QUERY_IMAGE_LINK);
			if(elImage.isEmpty()){
				throw new Exception("CAN'T GET IMAGE LINK ");
			}
			
			return elImage.first().absUrl("src");
		}
		
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			String description = mArticleInfo.getDescription();
			String imageLink = mArticleInfo.getImageLink();
			String imagePath = mArticleInfo.getMainImagePath();
			String url = mArticleInfo.getUrl();
			
			/*
			 * FIRST CHECK IF THE MISSING INFORMATION ACTUALLY EXISTS IN ARTICLE INFO OBJECT
			 * IF DESCRIPTION OR MAIN IMAGE LINK DOES NOT EXIST THEN ALL INFORMATION 
			 * SHOULD BE DOWNLOADED FROM THE WEB.
			 * */
			if(mArticleInfo.hasDescription() == false || 
			   mArticleInfo.hasImageLink() == false){
				Logger.d(TAG, "---- DEBUG --- DEBUG --- DEBUG - DEBUG -- DEBUG --- DEBUG ----");
				Logger.d(TAG, "---- ALL INFORMATION IS MISSING AND MUST BE DOWNLOADED");
				// Timeout is 3000 ms, i.e. 3 seconds, before the fetch fails with IOException.
				Connection connection = Jsoup.connect(url);
				connection.timeout(3000);
				
				// On any failure the values read from mArticleInfo are kept. The description is
				// assigned before the image lookup, so a page without an image still keeps the
				// fetched description.
				try {
					Document document = connection.get();
					description  = getDescription(document);	
					imageLink = getImageLink(document);
				} catch(IOException e){
					Logger.e(TAG, String.format("---- CAN'T ESTABLISH CONNECTION WITH %s", mArticleInfo.url));
				} catch (Exception e) {
					Logger.e(TAG, String.format("---- %s FOR %s", e.getMessage(), mArticleInfo.url));
				}
			}
			
			//DOWNLOAD MAIN IMAGE FOR THE ARTICLE
			if(mArticleInfo.hasMainImage() == false){
				Logger.d(TAG, "---- DOWNLOADING MAIN IMAGE");
				String imageQuality = DialogSettings.getImageQuality(mContext, false);
				
				// Every "/c/" in the link is replaced by the quality string from the settings
				// before the image is saved as "Banner". Without a link no image is saved.
				if(imageLink != null) imageLink = imageLink.replace("/c/", imageQuality);				
				imagePath = Utils.downloadAndSaveImageFromWeb(mContext, imageLink, "Banner");
			}
			
			Logger.d(TAG, "---- SHUT DOWN EXECUTOR");
			// The executor is shut down from inside its own task. This runnable still runs to the
			// end.
			mExecutor.shutdownNow();
			
			try{
				if(mExecutor.isTerminated()){
					mExecutor.awaitTermination(30, TimeUnit.SECONDS);
				}
			}catch(Exception e){
				Logger.e(TAG, "---- EXCEPTION WHILE WAITING FOR TERMINATION");
			}
			
			Logger.d(TAG, "---- URL: " + url);
			Logger.d(TAG, "---- DESCRIPTION: " + description);
			Logger.d(TAG, "---- IMAGE LINK: " + imageLink);
			Logger.d(TAG, "---- IMAGE PATH: " + imagePath);
			
			final ArticleInfo articleInfo = new ArticleInfo(url,
															description, 
															imageLink, 
															imagePath);
			
			// The listener is always called on the main looper, so it may touch views.
			new Handler(mContext.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onSingleArticleDownloadCompleted(articleInfo);
				}
			});

			Logger.d(TAG, "---- DOWNLOADING COMPLETED");
			// Only the reference is cleared. The next startDownload builds its own downloader anyway.
			sInstance = null;
		}
	}

	
	
	
	
}
