/*
 * Hosts the app's one screen: a toolbar, a navigation drawer whose menu is a RecyclerView filled
 * by MenyAdapter, and a frame into which fragments are swapped. On start it reads credentials from
 * the "myPrefs" preferences. If both are there it checks them through
 * JsonHelpClass.getUnitStatusList and fills the shared UnitStatusList. If not, it opens
 * LoginActivity and carries on in onActivityResult. Both paths then show the district dialog when
 * no district is stored, or the list fragment when one is. Inner fragments call setUpArrow to lock
 * the drawer and show a back arrow, and onBackPressed and the toolbar navigation listener undo
 * that when they pop back.
 */
package dravavia.se.dravavia.Activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import dravavia.se.dravavia.Activity.Adapters.ItemClickSupport;
import dravavia.se.dravavia.Activity.Adapters.MenyAdapter;
import dravavia.se.dravavia.R;

public class MainActivity extends AppCompatActivity {
    private String TAG = "MainActivity";
    private String[]    TITLES;
    private ActionBar   mActionBar;
    private Toolbar                         toolbar;
    private ActionBarDrawerToggle           mDrawerToggle;
    private DrawerLayout                    Drawer;
    private RecyclerView.Adapter            mAdapter;
    private SharedPreferences               mPref;
    /**
     * Menu position of the fragment now shown, 0 for none. selectItem checks it so that tapping
     * the current item does not stack another copy, and setActiveFragment lets fragments reset it.
     */
    private int mActiveFragment=0;
    private boolean displayingInnerFragment = false;
    @Override
    public void onBackPressed() {

        // An open drawer takes the back press first, so back never pops a fragment out from under
        // the drawer.
        if (Drawer.isDrawerOpen(Gravity.LEFT)){
            Drawer.closeDrawer(Gravity.LEFT);
        }else {

            FragmentManager fm = getFragmentManager();
            // With two or more entries an inner fragment sits above the list, so the drawer and
            // its icon that setUpArrow turned off are restored before popping. With one or no
            // entry the list is the bottom screen, and back asks whether to leave the app.
            if (fm.getBackStackEntryCount() >= 2) {
                Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mActionBar.setDisplayHomeAsUpEnabled(false);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                fm.popBackStack();
            } else if(fm.getBackStackEntryCount() == 0 || fm.getBackStackEntryCount() == 1) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.exit_confirmation)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finishAffinity closes this activity and those below it in the
                                // task that share its affinity, so the app is left instead of
                                // returning to an earlier screen.
                                finishAffinity();
                            }

                        })
                        .setNegativeButton(R.string.no, null)
                        .show();

            }else {
                super.onBackPressed();
            }
        }

    }

    /**
     * The superclass is not called, so nothing is written to outState, including fragment state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {/* Do nothing */}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Fabric.with(this, new Crashlytics());

        // selectItem and setTitle read TITLES[position - 1], so menu position 1 maps to the first
        // title.
        TITLES = getResources().getStringArray(R.array.titles);

        /* Find toolbar */
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        /* Set toolbar to a acitonbar */
        setSupportActionBar(toolbar);
        /* Get shortcut to actionbar */
        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);

        /* Get the menu and let it be a RecyclerView*/
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setHasFixedSize(true);


        //Read shared prefs file for username and districname for use in the menu
        mPref = getSharedPreferences("myPrefs", MODE_PRIVATE);
        // Passed to MenyAdapter for display in the menu; the literal defaults are shown when the
        // keys are missing.
        String username = mPref.getString("username", "No username");
        String district = mPref.getString("districtname", "No district");


        // Kept in a field so updateAdapter can redraw the menu once login has stored new data.
        mAdapter = new MenyAdapter(TITLES, username, district,getApplicationContext(),this); // Create a new adapter
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this); // Create a layout manager
        mRecyclerView.setLayoutManager(mLayoutManager);

        //View for logout menuitem
        LinearLayout menuFooter = (LinearLayout) findViewById(R.id.menu_footer);

        /* Create drawer */
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        // The toggle ties the drawer to the toolbar's navigation button; the overrides only add
        // hiding the soft keyboard when the drawer opens.
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer,toolbar,R.string.openDrawer, R.string.closeDrawer){

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return super.onOptionsItemSelected(item);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                hideKeyboard();
                super.onDrawerOpened(drawerView);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };


        Drawer.setDrawerListener(mDrawerToggle);
        // syncState makes the toggle's icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();
        // The toggle forwards navigation clicks to this listener only while the drawer indicator
        // is disabled, which is the state setUpArrow puts it in.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // We get here when the back arrow is pressed
                onBackPressed();
                // These repeat the restore that the two-or-more-entries branch of onBackPressed
                // already performs.
                Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mActionBar.setDisplayHomeAsUpEnabled(false);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        });

        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
                        Drawer.closeDrawer(Gravity.LEFT);
                        // The fragment swap runs 350 ms after the click, once the drawer has been
                        // told to close; showDistrictDialog uses the same delay.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                selectItem(position);
                            }
                        }, 350);
                    }
                }
        );
        menuFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        /* Login */
        login();
    }

    /* Shows the fragment for the chosen menu item */

    public void selectItem(final int position) {
        // Only position 1 produces a fragment, and only when it is not already active. Every other
        // position leaves fragment null, so nothing is replaced.
        Fragment fragment = null;
        switch (position) {
            case 0:
                break;
            case 1:

                if (mActiveFragment != 1) {
                    fragment = new ListFragment();
                    mActiveFragment = 1;
                }
            default:
                break;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // Each swap goes on the back stack, so the first list fragment makes one entry, which
            // onBackPressed treats as the bottom screen.
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
            getSupportActionBar().setTitle(TITLES[position-1]);
        }
    }



    /*Show district chooser dialog*/
    public void showDistrictDialog(){
        //Close drawer if open, this is needed if change district option is chosen from the menu
        Drawer.closeDrawer(Gravity.LEFT);
        //Delay the showing of the dialog due to problems with interface when drawer is open
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DistrictDialog  d = new DistrictDialog();
                d.show(getFragmentManager(), "DistrictDialog");
            }
        }, 350);

    }

    /* Sends an login. If successful a listfragment will be added. If it fails a toast is shown.*/
    private  void login(){
        // Credentials are read again from the same "myPrefs" file; the server check runs only when
        // both username and password are stored.
        mPref = getSharedPreferences("myPrefs", MODE_PRIVATE);
        String username = mPref.getString("username", null);
        String password = mPref.getString("password", null);
        //If we have username and password, only check they are correrct. Show a message if not correct
        //If not, start loginactivity
        if(username != null && password != null) {
            // The device language code, such as "en", is sent with the status request.
            String language = Locale.getDefault().getLanguage();
            //Login
            JsonHelpClass mJsonHelpClass = new JsonHelpClass(this);
            mJsonHelpClass.getUnitStatusList(language,new JsonHelpClass.LoadJsonCallback() {
                @Override
                public void done(JSONObject result) {
                    // A null result ends handling with no toast and no fragment.
                    if(result != null) {
                        // The answer must carry a boolean "ok"; true means the stored credentials
                        // were accepted.
                        Boolean ok = (Boolean) result.get("ok");
                        if(ok) {

                            JSONObject data = (JSONObject) result.get("data");
                            JSONArray status  = (JSONArray) data.get("status");
                            // Statuses are stored in the static UnitStatusList before any fragment
                            // is shown, so later lookups such as those in StatusFragment find
                            // them.
                            UnitStatusList.addData(status);

                            // UI work is posted through runOnUiThread so it runs on the main
                            // thread, whatever thread calls done().
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateAdapter();
                                    // The key "district", not the "districtname" shown in the
                                    // menu, decides whether a district has been chosen.
                                    String district = mPref.getString("district", null);
                                    //If no district has been chosen, show the dialog
                                    if (district == null) {

                                        showDistrictDialog();
                                    } else {
                                        selectItem(1);
                                    }
                                }
                            });


                        } else {
                            // Show toast about wrong username/password
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.wrong_username_password), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            // Request code 1 is the one onActivityResult matches, to resume the same
            // district-or-list step after login.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityForResult(intent, 1);
        }
    }

    private  void logout(){
        // Removing these four keys makes any later login() call find no username and open
        // LoginActivity. apply writes the change asynchronously.
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove("username");
        editor.remove("password");
        editor.remove("district");
        editor.remove("districtname");
        editor.apply();
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        // The app's launch intent is started with CLEAR_TOP and NEW_TASK, which clears the
        // activities above the launched one in its task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
    //Set the title shown in the actionbar
    public void setActionbarTitle(String title)
    {
        //Try to catch nullpointerexceptions
        try {
            getSupportActionBar().setTitle(title);
        }catch (NullPointerException error) {
            Log.e(TAG, error.toString());
        }
    }

    public void updateAdapter() {
        // Only notifies the adapter; any new data must already be where MenyAdapter reads it.
        mAdapter.notifyDataSetChanged();
    }
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("requestCode",""+requestCode);

        // Only result code 0 moves on to the district check; any other code is only logged.
        if(requestCode==1){
            Log.i("resultCode",""+resultCode);
            if(resultCode==0){
                //login finished
                updateAdapter();
                SharedPreferences sp = getApplicationContext().getSharedPreferences("myPrefs", MODE_PRIVATE);
                String district = sp.getString("district", null);
                //If no district has been chosen, show the dialog
                if (district == null) {
                    showDistrictDialog();
                } else {
                    selectItem(1);
                }
            }
        }
    }
    @Override
    public void setTitle(int i) {
        // Overrides Activity.setTitle(int), which normally takes a string resource id, and treats
        // the argument as a 1-based menu position. For example, 1 shows TITLES[0]. A value of 0,
        // or one past the end, throws, and the catch keeps the current title.
        try {
            getSupportActionBar().setTitle(TITLES[i - 1]);
        } catch (ArrayIndexOutOfBoundsException e) {
            //we're inside another fragment, don't set the title
        }
    }
    public UnitStatusList.UnitStatus getUnitStatus(long id){
        // A thin delegate, so fragments reach the static status list through the activity.
        return UnitStatusList.getUnitStatus(id);
    }
    public void setActiveFragment(int pos){
        mActiveFragment = pos;
    }
    public void setUpArrow(){
        // Hides the drawer icon, locks the drawer shut and shows the up arrow. The back paths in
        // onBackPressed and the navigation listener reverse each of these.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
