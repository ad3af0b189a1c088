/*
 * Builds the launcher screen: a navigation drawer with one header row followed by one row per news
 * category, and a container that holds the chosen category's fragment. onCreate fills the drawer
 * from three parallel arrays and sends row clicks to showCategory. It shows the first category
 * only on a fresh start. The drawer toggle is synced once creation ends and gets the first claim
 * on menu clicks. Settings opens a dialog, and other items fall through to the shown fragment.
 * Each category fragment reports its title back through onFragmentAttached, which puts it in the
 * action bar.
 */
package com.taldatia.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldatia.R;
import com.taldatia.dialogs.DialogSettings;
import com.taldatia.drawer.CommonFragment;
import com.taldatia.drawer.NavigationDrawerAdapter;
import com.taldatia.drawer.NavigationDrawerSubtitleItem;
import com.taldatia.drawer.NavigationDrawerTitleItem;
import com.taldatia.fragments.IFragmentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen. The drawer lists the categories in NewsContract.TABLES' order under one header,
 * and the chosen category's fragment fills the container.
 */
public class MainActivity extends ActionBarActivity implements IFragmentListener {

    /**
     * Index i in this array and in CATEGORY_TITLES and CATEGORY_ICONS describes the same category,
     * so all three must keep the same order and length. onCreate loops to this array's length and
     * reads the other two at the same i, so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private static final Class<?>[] CATEGORY_FRAGMENTS = {
            CommonFragment.PoliticsFragment.class, CommonFragment.EconomyFragment.class,
            CommonFragment.WorldFragment.class, CommonFragment.LawFragment.class,
            CommonFragment.SocietyFragment.class, CommonFragment.CultureFragment.class,
            CommonFragment.SportFragment.class};
    /**
     * String resource ids for the drawer labels, resolved with getString when the rows are built.
     */
    private static final int[] CATEGORY_TITLES = {
            R.string.fr_name_politics, R.string.fr_name_economy, R.string.fr_name_world,
            R.string.fr_name_law, R.string.fr_name_society, R.string.fr_name_culture,
            R.string.fr_name_sport};
    private static final int[] CATEGORY_ICONS = {
            R.drawable.ic_politics, R.drawable.ic_economy, R.drawable.ic_world, R.drawable.ic_law,
            R.drawable.ic_society, R.drawable.ic_culture, R.drawable.ic_sport};

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Created in onCreate and used again by onPostCreate and onOptionsItemSelected, so those two
     * rely on onCreate having run first.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The list order fixes the click positions: the header sits at index 0 and category i sits
        // at i + 1. Seven categories give eight rows.
        List<NavigationDrawerTitleItem> items = new ArrayList<>();
        items.add(new NavigationDrawerTitleItem(getString(R.string.app_name)));
        for (int i = 0; i < CATEGORY_FRAGMENTS.length; i++) {
            items.add(new NavigationDrawerSubtitleItem(getString(CATEGORY_TITLES[i]), CATEGORY_ICONS[i]));
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Each adapter row is laid out with R.layout.drawer_list_item.
        mDrawerList.setAdapter(new NavigationDrawerAdapter(this, R.layout.drawer_list_item, items));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so the categories start at 1.
                showCategory(position - 1);
            }
        });

        // Registered as a drawer listener so the action bar indicator follows the drawer as it
        // opens and closes. Both description strings are the app name.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Shows the home button, whose clicks the toggle then turns into opening and closing the
        // drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the activity is recreated, the fragment manager restores the last shown fragment,
        // and replacing it here would throw that state away. So category 0 (politics) is shown
        // only when there is no saved state.
        if (savedInstanceState == null) {
            showCategory(0);
        }
    }

    private void showCategory(int index) {
        // Fragment.instantiate creates the fragment by class name, which needs a public
        // no-argument constructor. index must lie in 0 to CATEGORY_FRAGMENTS.length - 1.
        Fragment fragment = Fragment.instantiate(this, CATEGORY_FRAGMENTS[index].getName());
        // replace removes whatever fragment the container held. commit runs later on the main
        // thread, so the new fragment attaches, and its title arrives, after this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the restored state is applied so the indicator matches whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked first so that a home button click toggles the drawer instead of reaching the
        // other branches.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            // Shown under DialogSettings.TAG so it can later be found with findFragmentByTag.
            new DialogSettings().show(getSupportFragmentManager(), DialogSettings.TAG);
            return true;
        }
        // action_refresh goes on to the shown category's fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentAttached(String title) {
        getSupportActionBar().setTitle(title);
    }
}
