/*
 * Shows a settings dialog of four spinners and keeps each choice in one private SharedPreferences
 * file named by TAG. onCreateDialog inflates the layout, fills each spinner from a string-array
 * resource, preselects the stored value and attaches a listener that writes each new selection
 * back at once. Static getters read the same file, so the article downloader can read the stored
 * image quality without an instance of the dialog. Image quality is stored as two one-letter codes
 * written together, and the spinner position is recovered from the thumbnail code alone.
 */
package com.taldatia.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.taldatia.R;
import com.taldatia.utils.Utils;

public class DialogSettings extends DialogFragment {
    /**
     * Also the name of the preferences file that every getter and setter here opens, because it
     * comes from getSimpleName.
     */
    public static final String TAG = DialogSettings.class.getSimpleName();

    private static final String KEY_IMAGE_QUALITY_THUMBNAIL = "image_quality_thumbnail";
    private static final String KEY_IMAGE_QUALITY_BANNER = "image_quality_banner";
    private static final String KEY_IMAGE_STORAGE = "image_storage";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_SAVED_NEWS_COUNT = "saved_news_count";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation instead of
        // recreating it.
        setRetainInstance(true);
    }

    /**
     * Returns 25 when nothing has been saved yet; onCreateDialog looks this number up by its
     * decimal text, for example "25", among the saved-articles spinner entries.
     */
    public static int getAllowedNewsCount(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(KEY_SAVED_NEWS_COUNT, 25);
    }

    /**
     * Returns 0 whenever external storage is unavailable, whatever was saved, and 0 when nothing
     * was saved; callers use the result directly as a spinner position.
     */
    public static int getImageStorage(Context context) {
        return Utils.checkExternalStorageAvailable() ? context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE).getInt(KEY_IMAGE_STORAGE, 0) : 0;
    }

    /**
     * The value is the selected spinner entry's text; Integer.parseInt throws
     * NumberFormatException for any entry that is not a plain decimal number.
     */
    private void setSavedNewsCount(String value) {
        SharedPreferences sp = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_SAVED_NEWS_COUNT, Integer.parseInt(value));
        // apply updates the in-memory preferences at once, so the static getters see the new
        // value, and writes to disk in the background without reporting failure.
        editor.apply();
    }

    private void setImageStorage(int value) {
        // Forces 0 when external storage is unavailable, the same rule getImageStorage applies on
        // reading, so any other picked position is stored as 0.
        if (!Utils.checkExternalStorageAvailable()) {
            value = 0;
        }

        SharedPreferences sp = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_IMAGE_STORAGE, value);
        editor.apply();
    }

    /**
     * Stores the chosen Android text-appearance style id, not the spinner position, so positions
     * 0, 1 and 2 are mapped to Small, Medium and Large in both directions below.
     */
    private void initFontSizeStuff(View settingsView) {

        final Spinner fontSizeSpinner = (Spinner) settingsView.findViewById(R.id.spinnerFontSize);
        final ArrayAdapter<CharSequence> fontSizeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.font_size_array, android.R.layout.simple_spinner_item);
        fontSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSizeSpinner.setAdapter(fontSizeAdapter);

        final int selection;
        // Any stored id other than Medium or Large, including the Small default, selects position
        // 0.
        switch (getTextFontSize(getActivity())) {
            case android.R.style.TextAppearance_Medium: {
                selection = 1;
                break;
            }
            case android.R.style.TextAppearance_Large: {
                selection = 2;
                break;
            }
            default: {
                selection = 0;
            }
        }

        fontSizeSpinner.setSelection(selection);
        fontSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int style;
                switch (position) {
                    case 1: {
                        style = android.R.style.TextAppearance_Medium;
                        break;
                    }
                    case 2: {
                        style = android.R.style.TextAppearance_Large;
                        break;
                    }
                    // Position 0 and any position beyond 2 both store the Small style.
                    default: {
                        style = android.R.style.TextAppearance_Small;
                    }
                }

                setTextFontSize(style);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A null context yields the Small style, the same value as a missing key.
     */
    public static int getTextFontSize(Context context) {
        if (context != null) {
            return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(KEY_FONT_SIZE, android.R.style.TextAppearance_Small);
        }

        return android.R.style.TextAppearance_Small;
    }

    private void setTextFontSize(int value) {
        SharedPreferences sp = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_FONT_SIZE, value);
        editor.apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because the AlertDialog supplies the parent for this view; the
        // annotation silences the lint warning about that.
        @SuppressLint("InflateParams") final View settingsView = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);

        final Spinner storageSpinner = (Spinner) settingsView.findViewById(R.id.spinnerImageStorage);
        ArrayAdapter<CharSequence> storageAdapter = ArrayAdapter.createFromResource(getActivity(), R.array
                .image_storage_array, android.R.layout.simple_spinner_item);
        storageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storageSpinner.setAdapter(storageAdapter);
        // The stored int is used as the spinner index, so the order of image_storage_array has to
        // match the stored values.
        storageSpinner.setSelection(getImageStorage(getActivity()));
        storageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as given unless setImageStorage replaces it with 0.
                setImageStorage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Spinner savedNewsSpinner = (Spinner) settingsView.findViewById(R.id.spinnerStoredArticlesCount);
        ArrayAdapter<CharSequence> savedNewsAdapter = ArrayAdapter.createFromResource(getActivity(), R.array
                .saved_articles_number_array, android.R.layout.simple_spinner_item);
        savedNewsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        savedNewsSpinner.setAdapter(savedNewsAdapter);

        // getPosition matches by text, so a stored 25 selects the entry "25"; it returns -1 when
        // no entry matches.
        int pos = savedNewsAdapter.getPosition(Integer.toString(DialogSettings.getAllowedNewsCount(getActivity())));
        savedNewsSpinner.setSelection(pos);
        savedNewsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String itemValue = (String) parent.getItemAtPosition(position);
                setSavedNewsCount(itemValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both helpers need settingsView, so they run before the dialog is built from it.
        initImageQualityControllers(settingsView);
        initFontSizeStuff(settingsView);

        // There is no save step on close: each spinner already wrote its choice when it was
        // selected, and the null listener leaves the button only dismissing.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings)
                .setNeutralButton(R.string.about_us_close, null)
                .setView(settingsView)
                .create();
    }

    /**
     * The spinner position is saved through setImageQuality and read back through
     * getImageQuality(Context), which map positions 0 to 2 to code pairs.
     */
    private void initImageQualityControllers(View view) {
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinnerImageQuality);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array
                .image_quality_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(getImageQuality(getActivity()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DialogSettings.setImageQuality(getActivity(), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps the thumbnail code back to a position: "g" gives 0, "i" gives 2, and "h", a missing
     * key, any other string or a null context all give 1.
     */
    public static int getImageQuality(Context context) {
        int quality = 1;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            if (sp != null) {
                switch (sp.getString(KEY_IMAGE_QUALITY_THUMBNAIL, "h")) {
                    case "g": {
                        quality = 0;
                        break;
                    }
                    case "i": {
                        quality = 2;
                        break;
                    }
                    case "h": {
                        quality = 1;
                    }
                }
            }
        }
        return quality;
    }

    /**
     * Wraps the stored code in slashes, for example "/h/" for the default thumbnail and "/d/" for
     * the default banner; ArticleInfoDownloader puts this in place of "/c/" in an image link.
     */
    public static String getImageQuality(Context context, boolean thumbnail) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return thumbnail ? String.format("/%s/", sp.getString(KEY_IMAGE_QUALITY_THUMBNAIL, "h"))
                : String.format("/%s/", sp.getString(KEY_IMAGE_QUALITY_BANNER, "d"));
    }

    /**
     * Both codes go through one editor so they always change as a pair: 0 stores g and c, 2 stores
     * i and e, and any other value stores h and d.
     */
    public static void setImageQuality(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        switch (value) {
            case 0: {
                editor.putString(KEY_IMAGE_QUALITY_THUMBNAIL, "g");
                editor.putString(KEY_IMAGE_QUALITY_BANNER, "c");
                break;
            }
            case 2: {
                editor.putString(KEY_IMAGE_QUALITY_THUMBNAIL, "i");
                editor.putString(KEY_IMAGE_QUALITY_BANNER, "e");
                break;
            }
            default: {
                editor.putString(KEY_IMAGE_QUALITY_THUMBNAIL, "h");
                editor.putString(KEY_IMAGE_QUALITY_BANNER, "d");
            }
        }

        editor.apply();
    }
}
