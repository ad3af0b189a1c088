package com.taldatia.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.taldatia.R;
import com.taldatia.activities.SingleArticlePreviewActivity;
import com.taldatia.database.NewsDatabaseHelper;
import com.taldatia.downloaders.ArticleInfoDownloaderService;
import com.taldatia.fragments.FragmentAdapter;
import com.taldatia.fragments.IFragmentListener;
import com.taldatia.parser.DownloadRssTask;
import com.taldatia.parser.IDownloadRssListener;

/*
 * Class is inherited from ListFragment and displays list of the objects.
 * Adapter gets its data from database.
 * The list is populated after RSS is parsed and the RSS objects are inserted into the database.
 * For updating the content in the list, a local broadcast is received here,
 * after which the adapter cursor is reloaded.
 * */
public class CommonFragment extends ListFragment implements IDownloadRssListener {
	
	//INTENT EXTRA KEY WHICH HOLDS THE CATEGORY NAME 
	public static final String EXTRA_CATEGORY = "CATEGORY_NAME";
	 
	//DESCENDANTS SHOULD OVERRIDE THESE TO VALUES THAT CORRESPOND TO THEIR CATEGORIES
	NewsDatabaseHelper mDatabaseHelper = null; 	
	DownloadRssTask mDownloadRssAsync = null;
	ProgressDialog mProgressDialog = null;
	boolean mIsTaskRunning = false;
	IFragmentListener mListener = null;
	FragmentAdapter mAdapter = null;
	String mCategory = "";
	int mCategoryTitleId = 0;
	LocalBroadcastManager mLocalBroadcastManager = null; 
		
	/**
	 * Reloads the list when the broadcast names this fragment's category or "all". The
	 * CATEGORY_NAME extra must be present, because equals is called on it.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String category = intent.getStringExtra(EXTRA_CATEGORY);
				if(mAdapter != null && (category.equals(mCategory) || category.equals("all"))){							
					Cursor cursor = mDatabaseHelper.getCursorByTable(mCategory);
					// Every reload here first points the adapter at null, then at the freshly
					// queried cursor.
					mAdapter.changeCursor(null);
					mAdapter.changeCursor(cursor);
				}		
			}			
		}
	};
	
	/**
	 * Each subclass only sets its category and title. mCategory is the table queried by
	 * getCursorByTable and the value passed to the RSS task and the service.
	 */
	public static class SportFragment extends CommonFragment{		
		public SportFragment(){
			mCategory = "sport";
			mCategoryTitleId = R.string.fr_name_sport;
		}
	}
	
	public static class CultureFragment extends CommonFragment{		
		public CultureFragment(){
			mCategory = "culture";
			mCategoryTitleId = R.string.fr_name_culture;
		}
	}
	
	public static class SocietyFragment extends CommonFragment{		
		public SocietyFragment(){
			mCategory = "society";
			mCategoryTitleId = R.string.fr_name_society;
		}
	}
	
	public static class LawFragment extends CommonFragment{		
		public LawFragment(){
			mCategory = "law";
			mCategoryTitleId = R.string.fr_name_law;
		}
	}
	
	public static class WorldFragment extends CommonFragment{		
		public WorldFragment(){
			mCategory = "world";
			mCategoryTitleId = R.string.fr_name_world;
		}
	}
	
	public static class PoliticsFragment extends CommonFragment{		
		public PoliticsFragment(){
			mCategory = "politics";
			mCategoryTitleId = R.string.fr_name_politics;
		}
	}
	
	public static class EconomyFragment extends CommonFragment{		
		public EconomyFragment(){
			mCategory = "economy";
			mCategoryTitleId = R.string.fr_name_economy;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance lives through configuration changes, so onCreate, with its
		// receiver registration and RSS download, runs once per fragment. onDestroy undoes both.
		setRetainInstance(true);
		/*
		 * FRAGMENTS SHOULD DECLARE THAT THEY HAVE OPTION MENU THAT CAN BE DISPLAYED
		 * */
		setHasOptionsMenu(true);
		
		/*
		 * REGISTER BROADCAST RECEIVER FOR RELOADING DATA INTO THE LIST. 
		 * */
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("event-downloaded"));
		mDatabaseHelper = new NewsDatabaseHelper(getActivity());
		mDownloadRssAsync = new DownloadRssTask(this, mDatabaseHelper);
		// The download starts before any view exists, which is why the completion callback checks
		// mAdapter for null.
		mDownloadRssAsync.execute(mCategory);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_common, container, false);
		// A new adapter is built each time the view is recreated, always from the current database
		// contents. The old adapter's cursor is closed first.
		if(mAdapter != null) mAdapter.changeCursor(null);
		mAdapter = new FragmentAdapter(getActivity(), mDatabaseHelper.getCursorByTable(mCategory));
		setListAdapter(mAdapter);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mListener != null){
			mListener.onFragmentAttached(getString(mCategoryTitleId));
		}
		/*
		 * WHEN ACTIVITY IS ATTACHED IT SHOULD NOTIFY ITSELF THAT THE TASK IS RUNNING 
		 * AND PROGRESS BAR MUST BE SHOWN
		 * */
		if(mIsTaskRunning){
			mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_updating_news_feed), 
					  getString(R.string.txt_please_wait));
			mProgressDialog.setCancelable(false);
		}
	}
	
	@Override
	public void onDetach() {
		// The dialog belongs to the leaving activity, so it must not outlive it.
		mListener = null;
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (IFragmentListener)activity;	
            
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IFragmentListener Interface");
        }
	}

	/*
	 * METHODS BELOW ARE INTERFACE IMPLEMENTATION FOR THE IDownloadRssListener.
	 * THESE METHODS INFORM WHEN TASK HAS STARTED OR HAS BEEN COMPLETED.
	 * */
	@Override
	public void onDownloadRssStarted() {
		mIsTaskRunning = true;
	}

	@Override
	public void onDownloadRssCompleted(int resultCode) {
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		//RELOAD DATA FROM DATABASE AFTER UPDATE
		if(mAdapter != null){
			mAdapter.changeCursor(null);			
			mAdapter.changeCursor(mDatabaseHelper.getCursorByTable(mCategory));
		}
		mProgressDialog = null;
		mIsTaskRunning = false;
		// resultCode is a string resource id. The toast needs the fragment attached for
		// getActivity and getString.
		if(isAdded()){
			Toast.makeText(getActivity(), getString(resultCode), Toast.LENGTH_SHORT).show();
		}
		//AFTER THE UPDATE THE SERVICE WILL BE STARTED WHICH WILL DOWNLOAD ARTICLE INFO
		Activity activity = getActivity();
		// After every RSS refresh, article details for the category are fetched by the service.
		// This is skipped when no activity is attached.
		if(activity != null){
			Intent intent = new Intent(activity, ArticleInfoDownloaderService.class);
			intent.putExtra("CATEGORY", mCategory);
			activity.startService(intent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuccessful = true;
		int action = item.getItemId();
		if(action == R.id.action_refresh){
			// A refresh is ignored while a task runs, so two RSS tasks never run at once. The
			// dialog cannot be cancelled and closes only on completion or detach.
			if(mIsTaskRunning == false){
				if(mDatabaseHelper == null){
					mDatabaseHelper = new NewsDatabaseHelper(getActivity());
				}
				mDownloadRssAsync = new DownloadRssTask(this, mDatabaseHelper);
				mDownloadRssAsync.execute(mCategory);
				mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_updating_news_feed), 
						  getString(R.string.txt_please_wait));
				mProgressDialog.setCancelable(false);
			}
		}else{
			isSuccessful = super.onOptionsItemSelected(item);
		}
		
		return isSuccessful;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FragmentAdapter fragmentAdapter = (FragmentAdapter)l.getAdapter();
		Cursor cursor = fragmentAdapter.getCursor();
		// The cursor is positioned on the clicked row. Each named column must exist, or
		// getColumnIndexOrThrow throws IllegalArgumentException.
		cursor.moveToPosition(position);
		
		Intent intent = new Intent(getActivity(), SingleArticlePreviewActivity.class);
		intent.putExtra("NEWS_CATEGORY_TITLE_ID", mCategoryTitleId);
		intent.putExtra("NEWS_TITLE", cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
		intent.putExtra("NEWS_DESCRIPTION", cursor.getString(cursor.getColumnIndexOrThrow("DESC_LONG")));	
		intent.putExtra("NEWS_URL", cursor.getString(cursor.getColumnIndexOrThrow("NEWS_URL")));
		intent.putExtra("NEWS_IMAGE_PATH", cursor.getString(cursor.getColumnIndexOrThrow("MAIN_IMAGE_PATH")));
		intent.putExtra("NEWS_IMAGE_LINK", cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_URL")));
		intent.putExtra("NEWS_SHORT_DESC", cursor.getString(cursor.getColumnIndexOrThrow("DESC_SHORT")));
		intent.putExtra("CATEGORY", mCategory);
		// The request code is not checked. onActivityResult reloads the list only on RESULT_OK.
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			//UPDATE CURSOR ADAPTER ONLY IF SOMETHING WAS CHANGED
			if(mDatabaseHelper != null && mAdapter != null && mCategory != null && !mCategory.isEmpty()){
				Cursor cursor = mDatabaseHelper.getCursorByTable(mCategory);
				if(cursor != null){
					mAdapter.changeCursor(null);
					mAdapter.changeCursor(cursor);
				}
				
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// cancel(true) also interrupts the task's thread if it is running.
		if(mDownloadRssAsync != null && mDownloadRssAsync.isCancelled() == false){
			mDownloadRssAsync.cancel(true);
		}
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		if(mLocalBroadcastManager != null){
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}
	
}
