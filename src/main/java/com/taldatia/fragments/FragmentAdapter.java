/*
 * Shows each news article from a cursor as a table row with the bold title and short description,
 * an optional thumbnail, and a background that marks whether it has been read. newView inflates a
 * row and attaches a ViewHolder that caches the row's views and the cursor's column indexes.
 * bindView reads that holder back from the view's tag on every bind. Recycled rows go straight to
 * bindView, so it must set every visual property each time.
 */
package com.taldatia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldatia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends CursorAdapter
 */

public class FragmentAdapter extends CursorAdapter {

    /**
     * Every row shares this object. With width 0 and weight 2, the text takes its weighted share
     * of the table row beside the thumbnail instead of sizing to its content.
     */
    private static final TableRow.LayoutParams paramsBesideThumbnail = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 2f);
    /**
     * Used when no thumbnail shows: the text wraps its content and claims no extra weight.
     */
    private static final TableRow.LayoutParams paramsWithoutThumbnail = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0f);

    public FragmentAdapter(Context context, Cursor cursor) {
        // Flags 0 registers no content observer and asks for no automatic requery, so the list
        // changes only when a new cursor is supplied.
        super(context, cursor, 0);
    }

    @SuppressWarnings("checkstyle:innerassignment")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Use a ViewHolder to save time finding views
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Extract properties from cursor
        String title = cursor.getString(viewHolder.titleIndex);
        String shortDesc = cursor.getString(viewHolder.shortDescriptionIndex);
        // Only the value 1 counts as read below; any other number, including 0, gives the grey
        // background.
        int isRead = cursor.getInt(viewHolder.isReadIndex);

        // Populate TextView info
        viewHolder.textViewInfo.setText(Html.fromHtml(String.format("<b>%s</b> %s", title, shortDesc)));

        // Populate ImageView thumbnail
        String pathToImage = cursor.getString(viewHolder.imagePathIndex);
        // A null or empty path skips file access entirely and takes the branch that hides the
        // thumbnail.
        if (pathToImage != null && !pathToImage.isEmpty()) {
            InputStream inputStream = null;
            try {
                // A missing file throws FileNotFoundException, an IOException, which the catch
                // turns into the layout without a thumbnail.
                inputStream = new FileInputStream(new File(pathToImage));
                viewHolder.imageViewThumbnail.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                viewHolder.imageViewThumbnail.setVisibility(View.VISIBLE);
                viewHolder.textViewInfo.setLayoutParams(paramsBesideThumbnail);
            } catch (IOException e) {
                // image could not be read, hide the thumbnail
                viewHolder.textViewInfo.setLayoutParams(paramsWithoutThumbnail);
                viewHolder.imageViewThumbnail.setVisibility(View.GONE);
            } finally {
                // The stream stays null if opening failed, so only a stream that was actually
                // opened gets closed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        } else {
            // Rows are recycled, so the thumbnail and layout must be reset here, or a previous
            // article's image would stay visible.
            viewHolder.imageViewThumbnail.setVisibility(View.GONE);
            viewHolder.textViewInfo.setLayoutParams(paramsWithoutThumbnail);
        }

        // Unread news articles get a grey background
        view.setBackgroundColor(isRead == 1 ? Color.WHITE : Color.parseColor("#EEEEEE"));
    }

    /**
     * Runs only when no recycled view is available. The holder stored as the tag is what bindView
     * casts back.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflate the layout
        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_single_news_article, parent, false);
        // initialize ViewHolder and save property indexes and views
        ViewHolder viewHolder = new ViewHolder(view, cursor);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Caches view lookups and column indexes once per inflated row. The indexes come from the
     * cursor present at inflation, so any cursor bound later must keep the same column order.
     */
    private static class ViewHolder {
        public final TextView textViewInfo;
        public final ImageView imageViewThumbnail;
        public final int titleIndex;
        public final int shortDescriptionIndex;
        public final int imagePathIndex;
        public final int isReadIndex;

        ViewHolder(View view, Cursor cursor) {
            textViewInfo = view.findViewById(R.id.tvNewsInfo);
            imageViewThumbnail = view.findViewById(R.id.ivThumbnail);
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a
            // cursor lacking any of these four columns fails at inflation rather than at binding.
            titleIndex = cursor.getColumnIndexOrThrow("TITLE");
            shortDescriptionIndex = cursor.getColumnIndexOrThrow("DESC_SHORT");
            imagePathIndex = cursor.getColumnIndexOrThrow("IMAGE_PATH");
            isReadIndex = cursor.getColumnIndexOrThrow("IS_READ");
        }
    }

}
