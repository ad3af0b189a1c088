/*
 * Renders the navigation drawer list from title items: plain title items are header rows that
 * can't be clicked, and subtitle items are clickable rows with an icon. getView inflates the row
 * layout only when no recycled view is given, caches its three child views in a ViewHolder stored
 * as the view's tag, then restyles the row by item type. areAllItemsEnabled and isEnabled together
 * tell the ListView that only subtitle rows respond to clicks.
 */
package com.taldatia.drawer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatia.R;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerTitleItem>{
	
	private static class ViewHolder{
	    public final TextView textViewTitle;
	    public final ImageView imageViewIcon;
	    public final View viewSeparator;
	    
	    ViewHolder(View view){
	        textViewTitle = (TextView) view.findViewById(R.id.tvDrawerItemTitle);
	        imageViewIcon = (ImageView) view.findViewById(R.id.ivDrawerItemImage);
	        viewSeparator = view.findViewById(R.id.vSeparator);
	    }
	}

	private final Activity mActivity;
    private final List<NavigationDrawerTitleItem> mItemsList;
    private final int mResourceId;

    public NavigationDrawerAdapter(Context context, int resId, List<NavigationDrawerTitleItem> itemsList) {
        super(context, resId, itemsList);
        // The context must be an Activity, because its layout inflater is used in getView; any
        // other context throws ClassCastException here.
        mActivity = (Activity)context;
        mItemsList = itemsList;
        mResourceId = resId;
    }

    /**
     * Returning false makes the ListView ask isEnabled for each row instead of treating every row
     * as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (mItemsList.get(position) instanceof NavigationDrawerSubtitleItem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        View view = convertView;
        if(view == null){
            LayoutInflater layoutInflater = mActivity.getLayoutInflater();
            view = layoutInflater.inflate(mResourceId, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            // Every view this adapter inflates gets a holder tag, so a recycled view always
            // carries one.
            viewHolder = (ViewHolder)view.getTag();
        }

        NavigationDrawerTitleItem item = mItemsList.get(position);

        // Both branches set the text style, icon and separator, because a recycled row may come
        // from the other item type.
        if(item instanceof NavigationDrawerSubtitleItem){
            final NavigationDrawerSubtitleItem subtitleItem = (NavigationDrawerSubtitleItem)item;
            viewHolder.imageViewIcon.
            			setImageDrawable(view.getResources().getDrawable(subtitleItem.getImageId()));
            viewHolder.textViewTitle.setText(subtitleItem.getTitle());
            viewHolder.textViewTitle.
            		setTextAppearance(mActivity, android.R.style.TextAppearance_Small);
            // Subtitle rows hide the separator but keep its space, so row heights stay the same.
            viewHolder.viewSeparator.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.textViewTitle.setText(item.getTitle());
            viewHolder.textViewTitle.
            		setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
            // A recycled subtitle row leaves its icon and hidden separator behind.
            viewHolder.imageViewIcon.setImageDrawable(null);
            viewHolder.viewSeparator.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
