/*
 * Hosts a navigation drawer, a toolbar and a fragment container, and moves between fragments
 * through the back stack. onCreate wires the drawer toggle and the menu and back-stack listeners.
 * Menu taps reach onItemSelected, openFragment pushes screens, and onBackStackChanged shows a
 * drawer icon or an up arrow to match the stack depth. Back first closes an open drawer.
 */
package mobi.ixlarel.library.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.fragment.Logger;
import mobi.ixlarel.library.core.util.ShareApp;

public class DrawerActivity extends AppCompatActivity implements BaseFragment.OnFragmentInteractionListener,
        FragmentManager.OnBackStackChangedListener {

    protected DrawerLayout _drawer;
    protected ActionBarDrawerToggle _toggle;
    protected NavigationView _navigationView;

    protected ShareApp _shareApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer_activity);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        _drawer = findViewById(R.id.drawer_layout);
        _navigationView = findViewById(R.id.nav_view);

        // The toggle must also be added as a drawer listener so its icon follows drawer slides.
        _toggle = new ActionBarDrawerToggle(
                this,
                _drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        _drawer.addDrawerListener(_toggle);

        // This fires only while the drawer indicator is disabled, which onBackStackChanged does at
        // two or more entries, so the up arrow pops one screen.
        _toggle.setToolbarNavigationClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getSupportFragmentManager().popBackStack();
            }
        });
        _toggle.syncState();

        _navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                return onItemSelected(item);
            }
        });
        // The test group shows only in debuggable builds, using the flag set in BaseApp.onCreate.
        _navigationView.getMenu().setGroupVisible(R.id.menu_group_test, BaseApp.isDebug);

        _shareApp = new ShareApp(this);
    }


    @Override
    public void onBackPressed() {

        // While the drawer is open, back only closes it and leaves the back stack untouched.
        if (_drawer.isDrawerOpen(GravityCompat.START)) {

            closeDrawer();

        } else {

            super.onBackPressed();
        }
    }

    public void clearBackStack() {

        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {

            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onFragmentInteraction(Bundle arguments) {

    }

    public boolean onItemSelected(MenuItem item) {

        // Logger is added on top of the current fragment rather than replacing it, with its class
        // name as tag and back-stack name; every item then closes the drawer, and returning true
        // marks it handled.
        if (item.getItemId() == R.id.menu_log) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.add(R.id.fragment_container, new Logger(), Logger.class.getSimpleName());
            ft.addToBackStack(Logger.class.getSimpleName());

            ft.commit();
        }

        closeDrawer();

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Forward share results to the share callback manager
        if (requestCode == ShareApp.REQ_CODE) {

            if (_shareApp.getCallbackManager() != null) {

                _shareApp.getCallbackManager().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    protected void closeDrawer() {

        _drawer.closeDrawer(GravityCompat.START);
    }

    protected void doMenuClick(int itemId) {

        _navigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    protected void setMenuVisible(int itemId, boolean visible) {

        // findItem returns null for an id not in the menu, so itemId must belong to it.
        _navigationView.getMenu().findItem(itemId).setVisible(visible);
    }

    protected int addMenu(int id, int position, String title, int icon) {

        // The id argument is the item id, and position is the sort order within the menu.
        MenuItem item = _navigationView.getMenu().add(Menu.NONE, id, position, title);
        item.setIcon(icon);

        // Returns the id passed in; the item is in no group, so the debug-only test group setting
        // does not affect it.
        return item.getItemId();
    }

    protected void openFragment(Fragment fragment) {

        openFragment(fragment, false);
    }

    protected void openFragment(Fragment fragment, boolean backMode) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // backMode uses the same animations for enter, exit and the matching pop.
        if (backMode) ft.setCustomAnimations(R.anim.fragment_anim_in, R.anim.fragment_anim_out, R.anim.fragment_anim_in, R.anim.fragment_anim_out);

        // The class simple name serves as both tag and back-stack name, so two instances of one
        // class share both.
        ft.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(fragment.getClass().getSimpleName());

        ft.commit();
    }

    @Override
    public void onBackStackChanged() {

        // A count of 0 changes nothing. Example: a first openFragment gives 1 and the drawer icon;
        // a second gives 2 and the up arrow; popping back to 1 restores the icon.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {

                _toggle.setDrawerIndicatorEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                _toggle.syncState();

            } else {

                _toggle.setDrawerIndicatorEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
