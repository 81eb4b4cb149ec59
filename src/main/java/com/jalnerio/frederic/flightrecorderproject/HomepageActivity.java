package com.jalnerio.frederic.flightrecorderproject;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.maps.MapFragment;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.fragment.AboutFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.ConfigurationFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.CountdownFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.EndOfRecordFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.FlightInfoFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.HelperPagerFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.KmlGenerationFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.ListOfFlightFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.LiveTrack24ConfigFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.MapDeviceLocationFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.MapLocationFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.RecorderFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.SensorsFragmentPro;
import com.jalnerio.frederic.flightrecorderproject.fragment.WelcomeFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Home page
 *
 */
public class HomepageActivity
        extends LocationBasedActivity
        implements
        ActionBar.OnNavigationListener {


    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    public final static int NO_MENU = 2;
    public final static int GENERAL_MENU = 0;
    public final static int MAP_MENU = 1;

    int welcomeFragmentId = 0;

    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mLeftDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private Fragment mapAndProfileFragment = null;
    private MapLocationFragment mapLocationFragment = null;
    public int contextMenu = R.menu.main;

    private ActionBar myActionBar;

    private Stack<Fragment> fragmentStack;

    File csvFile = null;

    private String[] menuItemsAsString;
    private String[] mComplements;
    private List<HashMap<String, String>> mList;

    private SimpleAdapter mAdapter;

    String[] from = {"TEXT", "IMAGE", "COMPLEMENT"};

    int[] to = {R.id.textView, R.id.imageView, R.id.textComplementView};

    int[] mDrawerIcons = {
            R.drawable.to_landscape,
            R.drawable.ic_memory_white_36dp,
            R.drawable.ic_map_white_36dp,
            R.drawable.ic_format_list_numbers_white_36dp,
            R.drawable.icon_livetrack24,
            R.drawable.ic_configuration,
            R.drawable.new_app_logo,
            R.drawable.new_app_logo,
            R.drawable.new_app_logo,
            R.drawable.new_app_logo,
    };

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Initialize user configuration
        UserConfiguration.getUserConf().initializeUserConf(this);

        super.onCreate(savedInstanceState); // Always call the superclass method first

        setContentView(R.layout.homepage_activity);
        prepareGui();

        mTitle = mDrawerTitle = getResources().getString(R.string.app_name);

        menuItemsAsString = getResources().getStringArray(R.array.drawer_list_base);
        mComplements = getResources().getStringArray(R.array.drawer_list_complements);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLeftDrawer = (LinearLayout) findViewById(R.id.left_drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mList = new ArrayList<>();

        // The three arrays are indexed together. mDrawerIcons and the complements array must each have
        // at least as many entries as drawer_list_base, or this loop throws. mDrawerIcons has 10
        // entries.
        for (int i = 0; i < menuItemsAsString.length; i++) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("TEXT", menuItemsAsString[i]);
            // SimpleAdapter takes the drawable resource id as a string and resolves it into the
            // ImageView.
            hm.put("IMAGE", Integer.toString(mDrawerIcons[i]));
            hm.put("COMPLEMENT", mComplements[i]);
            mList.add(hm);
        }
        mAdapter = new SimpleAdapter(
                this,
                mList,
                R.layout.drawer_list_item,
                from,
                to);

        mDrawerList.setAdapter(mAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        //**************************
        // ActionBar initializations
        //**************************
        myActionBar = getActionBar();
        //Activate action bar home button
        myActionBar.setDisplayHomeAsUpEnabled(true);
        myActionBar.setHomeButtonEnabled(true);
        // Alpha 00 makes the bar background fully transparent. The colour channels have no visible
        // effect.
        mActionBarBackgroundDrawable = new ColorDrawable(Color.parseColor("#00ff0000"));
        myActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
        myActionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ff0000")));
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                   /* host Activity */
                mDrawerLayout,          /* DrawerLayout object */
                R.drawable.ic_menu_white_36dp,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,   /* "open drawer" description for accessibility */
                R.string.drawer_close   /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getOverflowMenu();
        // -1 selects no drawer row. It shows the home fragment without a back stack entry, so back
        // from home exits.
        selectItem(-1);

        // set state to initial orientation
        changeDrawerListOrientation(UserConfiguration.getUserConf().getUserOrientation());

        // Hide drop down menu parameters
        hideDropDownMenuParameters();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(contextMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private MenuItem homeMenuItem;
    private MenuItem exitMenuItem;
    private MenuItem aboutMenuItem;
    private MenuItem flightInfoMenuItem;
    private MenuItem generateKmlMenuItem;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare from contextMenu. That way the resource chosen by
        // the last showFragment call takes effect after invalidateOptionsMenu.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(contextMenu, menu);
        // These references are replaced on each prepare. hideShowMenu checks them for null because
        // findItem returns null when the current menu resource lacks the item.
        homeMenuItem = menu.findItem(R.id.action_home);
        exitMenuItem = menu.findItem(R.id.action_exit);
        aboutMenuItem = menu.findItem(R.id.action_about);
        flightInfoMenuItem = menu.findItem(R.id.action_info_flight);
        generateKmlMenuItem = menu.findItem(R.id.action_generate_kml);
        // Returning false while locked keeps the options menu from showing at all. The items are
        // still inflated and stored above, so enableAllInteractions can reach them later.
        return getLockMode()?false:super.onPrepareOptionsMenu(menu);
    }

    /**
     * To force show of overflow menu
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Clearing this hidden platform flag makes the action bar show the overflow button
            // even on devices with a hardware menu key. If the field is not found, the exception
            // is only printed and the default behaviour stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true; // Handle action buttons
        switch (item.getItemId()) {
            case R.id.action_home:
                WelcomeFragment welcomeFragment = new WelcomeFragment();
                showFragment(R.id.content_frame, welcomeFragment, "home", true);

                return true;
            case R.id.action_about:
                AboutFragment aboutFragment = new AboutFragment();
                showFragment(R.id.content_frame, aboutFragment, "about", true);
                return true;
            case R.id.action_exit:
                exitApp();
                return true;
            case R.id.action_info_flight:
                // Flight info and KML generation act only once a map fragment has registered
                // itself through setMapLocationFragment. Otherwise the item is consumed and
                // nothing happens.
                if (null!=mapLocationFragment) {
                    FlightInfoFragment flightInfoFragment = new FlightInfoFragment();
                    flightInfoFragment.setData(mapLocationFragment.getData());
                    showFragment(R.id.content_frame, flightInfoFragment, "flight_info", true);
                    mDrawerLayout.closeDrawer(mLeftDrawer);
                    enableAllInteractions();
                }
                return true;
            case R.id.action_generate_kml:
                if (null!=mapLocationFragment) {
                    csvFile = mapLocationFragment.getCsvFile();
                    // KML generation starts only when the map fragment has a CSV file. Starting it
                    // locks the UI.
                    if (null!=csvFile) {                                    // file exists
                        launchKmlGenerationFragment(csvFile);                  // launch KML generation
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Click listener for drawer items
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    private void selectItem(int position) {
        // show the home fragment
        if (position < 0) {
            WelcomeFragment welcomeFragment = new WelcomeFragment();
            showFragment(R.id.content_frame, welcomeFragment, "home",false);
            welcomeFragmentId = welcomeFragment.getId();
        }

        // toggle orientation from the left menu
        if (position == 0) {
            UserConfiguration.getUserConf().setNextOrientation(this);
            changeDrawerListOrientation(UserConfiguration.getUserConf().getUserOrientation());
            // close
            mDrawerLayout.closeDrawer(mLeftDrawer);
        }

        // Rows 1 to 6 each open one fragment with a back stack entry. Any other position only acts
        // when it is negative or 0.
        if (position == 1) {
            // show sensor fragment
            Fragment sensorFragment = new SensorsFragmentPro();
            showFragment(R.id.content_frame, sensorFragment,"sensor", true);
            // close
            mDrawerLayout.closeDrawer(mLeftDrawer);
        } else
            if (position == 2) {
            // show map
            MapFragment mapFragment = new MapDeviceLocationFragment();
            showFragment(R.id.content_frame, mapFragment, "map", true);
            // close
            mDrawerLayout.closeDrawer(mLeftDrawer);
        } else
            if (position == 3) {
            // show flight list
            Fragment listOfFlightFragment = new ListOfFlightFragment();
            showFragment(R.id.content_frame, listOfFlightFragment, "list_flights", true);
            // close
            mDrawerLayout.closeDrawer(mLeftDrawer);
        } else if (position == 4) {
                // show livetrack24 fragment
                Fragment liveTrack24ConfigFragment = new LiveTrack24ConfigFragment();
                showFragment(R.id.content_frame, liveTrack24ConfigFragment,"livetrack24_config", true);
                // close
                mDrawerLayout.closeDrawer(mLeftDrawer);
        } else  if (position == 5) {
            // show configuration fragment
            Fragment configurationFragment = new ConfigurationFragment();
            showFragment(R.id.content_frame, configurationFragment,"configuration", true);
            // close
            mDrawerLayout.closeDrawer(mLeftDrawer);
        } else  if (position == 6) {
            // show help fragment
            Fragment helpPageFragment = new HelperPagerFragment();
            showFragment(R.id.content_frame, helpPageFragment,"helper", true);
            // close
            mDrawerLayout.closeDrawer(mLeftDrawer);
        }
    }

    /*
    Attempt to stack fragment and avoid to restart them each time
    */
    public void showFragmentFormer(int Id, Fragment fragment, String fragmentTag, boolean addToBackStack) {

        Fragment lastFragment = null;
            FragmentManager fm = getFragmentManager();
            Fragment fragmentIdentifedByTag = fm.findFragmentByTag(fragmentTag);
            String log = "";
            log += "Req. " + fragmentTag;
            FragmentTransaction ft = fm.beginTransaction();
            if (null == fragmentIdentifedByTag) {
                //  Does not exist yet
                ft.add(Id, fragment, fragmentTag).setBreadCrumbShortTitle(fragmentTag);
                ft.show(fragment);
                log += "add and show " + fragmentTag;

            } else {
                log += "only recall and show " + fragmentTag;

                ft.attach(fragmentIdentifedByTag);
                ft.show(fragmentIdentifedByTag);
            }
            lastFragment = fm.findFragmentByTag(lastFragmentTag);

            // Skipped when the requested fragment is also the last one. Otherwise it would be
            // re-attached and detached in the same transaction.
            if (null != lastFragment) {         // do not detach the same last, case when add twice to false then true
                if (lastFragment!=fragmentIdentifedByTag) {
                    ft.detach(lastFragment);
                    ft.hide(lastFragment);
                    log += "detach " + lastFragmentTag;
                }
            }
            // Log for BackStack
            log = "";
            // The log is reset here, so the toast shows only the concatenated back stack entry
            // ids.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                log += fm.getBackStackEntryAt(i).getId();
            }
            Toast.makeText(this, log, Toast.LENGTH_SHORT).show();
            ft.addToBackStack(fragmentTag);
            lastFragmentTag = fragmentTag;
            ft.commit();


    }

    public void changeDrawerListOrientation(int _orientation) {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("TEXT", UserConfiguration.getUserConf().getNextOrientationText());
        hm.put("IMAGE", Integer.toString(UserConfiguration.getUserConf().getNextOrientationIcon()));
        hm.put("COMPLEMENT", "Click to toggle");
        // Row 0 of the drawer list is overwritten. The adapter reads mList directly; notifying it
        // redraws the row with the new text and icon.
        mList.set(0, hm);
        mAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    public void changeDrawerListFlightMode(long _mode) {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("TEXT", UserConfiguration.getUserConf().getFlightModeString());
        hm.put("IMAGE", Integer.toString(UserConfiguration.getUserConf().getFlightModeIcon()));
        hm.put("COMPLEMENT", "Click to change flight mode");
        // Row 1 is overwritten here, the same list slot the sensors entry uses.
        mList.set(1, hm);
        invalidateOptionsMenu();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // force orientation if required
        UserConfiguration.getUserConf().forceOrientation(this);

        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    // The click listener can be a layout as long as it is the parent of the included fab layout
    public void fabClicked(View view) {
        CountdownFragment countdownFragment = new CountdownFragment();
        // The countdown replaces the content without a back stack entry. After it,
        // launchRecorderFragment also replaces without one, so back cannot return to the
        // countdown.
        showFragment(R.id.content_frame, countdownFragment,"count_down", false);

    }

    public void openAboutFragment() {
        AboutFragment aboutFragment = new AboutFragment();
        showFragment(R.id.content_frame, aboutFragment,"about", true);
    }

    /**
     * Launch the recorder fragment from the countdown event
     */
    public void launchRecorderFragment() {
        Fragment record = new RecorderFragment();
        showFragment(R.id.content_frame, record,"recorder", false);
        // close
        mDrawerLayout.closeDrawer(mLeftDrawer);
    }

    /**
     * KML fragment generator
     * @param _csvFile
     */
    public void launchKmlGenerationFragment(File _csvFile) {
        // lock
        setLockMode(true);
        KmlGenerationFragment kmlGenerationFragment = new KmlGenerationFragment();
        kmlGenerationFragment.setCsvFile(_csvFile);
        // This fragment is added to the back stack, but onBackPressed ignores back while lock mode
        // is set.
        showFragment(R.id.content_frame, kmlGenerationFragment,"kml_generation", true);
        // close
        mDrawerLayout.closeDrawer(mLeftDrawer);
        disableAllInteractions();
    }

    /**
     * Open a LiveTrack24 configuration fragment
     */
    public void openLiveTrack24Configurator() {
        Fragment liveTrack24ConfigFragment = new LiveTrack24ConfigFragment();
        showFragment(R.id.content_frame, liveTrack24ConfigFragment, "livetrack24_config", true);


    }

    /*
    Used to prevent access to menu when kml generation is running to avoid a force close
     */
    public void disableAllInteractions()  {
        // The home/up button is disabled as well, so the drawer cannot be opened from the action
        // bar while locked.
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        invalidateOptionsMenu();
        // The items may still be null if the menu was never prepared. hideShowMenu skips them in
        // that case.
        hideShowMenu(homeMenuItem, false);
        hideShowMenu(exitMenuItem, false);
        hideShowMenu(aboutMenuItem, false);
        hideShowMenu(flightInfoMenuItem, false);
        hideShowMenu(generateKmlMenuItem, false);

    }
    public void  enableAllInteractions() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        hideShowMenu(homeMenuItem, true);
        hideShowMenu(exitMenuItem, true);
        hideShowMenu(aboutMenuItem, true);
        hideShowMenu(flightInfoMenuItem, true);
        hideShowMenu(generateKmlMenuItem, true);invalidateOptionsMenu();
    }

    /*
    Enable or disable a menu item
    */
    public void hideShowMenu(MenuItem _menuItem, boolean _visible) {
        if (null!=_menuItem) {                      // menu still exists !!!
            _menuItem.setVisible(_visible);
        }
    }

/* action bar code */

    // attempt to change color of action bar is a flight recorder application
    private Drawable mActionBarBackgroundDrawable;

    ///////////////////////////////
    // parameter display code
    ///////////////////////////////

    /**
     * Drop down menu to select data element to display ont he map
     * @param _unitsMode
     */
   public void displayDropDownMenuParameters(int _unitsMode) {
       String []stringParameterArray = null;

       // Mode 2 and any unknown mode both use the mode 0 label set. Only mode 1 uses a different
       // list.
       if (_unitsMode == UserConfiguration.UNITS_KT_FT_NM) {
           stringParameterArray = AircraftParameters.getAvailableParameterLabelsMode0();
       } else if (_unitsMode == UserConfiguration.UNITS_KMH_M_KM) {
           stringParameterArray = AircraftParameters.getAvailableParameterLabelsMode1();
       } else {
           stringParameterArray = AircraftParameters.getAvailableParameterLabelsMode0();
       }
       // Create an ArrayAdapter for the drop down menu entries
       ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.navigation_dropdown, stringParameterArray);
       mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       // Hide the default app title in the Action Bar because we have the Spinner here
       myActionBar.setDisplayShowTitleEnabled(false);
       // When in this navigation mode, the Action Bar can display a list dropdown in place of the standard view title.
       myActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
       // Set the list and a callback for when the selection changes
       myActionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
       // Force drop down item onPrepareOptionsMenu
       invalidateOptionsMenu();
   }

   /**
    * hides the drop down menu of data to display on the map
    */
   public void hideDropDownMenuParameters() {
       myActionBar.setDisplayShowTitleEnabled(true);
       myActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
       // Force drop down item onPrepareOptionsMenu
       invalidateOptionsMenu();
   }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // notify fragment for requested data
        int newSelectedParameterId = AircraftParameters.getParameterIdFromIndex(position);
        // when request come from that menu is there  is a map fragment, otherwise android holds the last displayed spinner
        if (newSelectedParameterId>=0  && null!=mapLocationFragment && !mapLocationFragment.isRemoving()) {
            mapLocationFragment.setParameterId(newSelectedParameterId);
        }
        return true;
    }

    /**
     * Used by fragments to add then remove itself from them when not used. onPause onResume called
     * only for the current displayed fragment although the others are active.
     * @param fragment
     * @return
     */
    public Fragment addFragmentToStack(Fragment fragment) {
        // Created on first use, so a fragment calling this before anything else still gets a
        // stack.
        if (null==fragmentStack) {
            fragmentStack = new Stack<Fragment>();
        }
        // Caps the stack. Once it holds 21 fragments the oldest is removed before the push, so it
        // never grows past 21.
        if (fragmentStack.size()>20) {
            fragmentStack.remove(0);
        }
        return fragmentStack.push(fragment);
    }

    /**
     * Use to show the fragment. If the default version is used, then menu is R.menu.main edfined in the
     * base activity.
     * @param Id
     * @param fragment
     * @param fragmentTag
     * @param addToBackStack
     */
    public void showFragment(int Id, Fragment fragment,String fragmentTag, boolean addToBackStack) {
        showFragment(Id, fragment, fragmentTag, addToBackStack, R.menu.main);

    }

    public void showFragment(int Id, Fragment fragment, String fragmentTag, boolean addToBackStack, int _menu) {
        // Stored before the transaction. The invalidateOptionsMenu at the end then inflates this
        // menu in onPrepareOptionsMenu.
        contextMenu = _menu;
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getFragmentManager();
       FragmentTransaction ft = fragmentManager.beginTransaction();
       if (addToBackStack) {
          // Both branches replace whatever is in the container. Only addToBackStack decides
          // whether back can return to the previous fragment. The entry name is the tag, which
          // onBackPressed reads back.
          ft.replace(Id, fragment, fragmentTag);
           ft.addToBackStack(fragmentTag);
      } else {
           ft.replace(Id, fragment, fragmentTag);
       }
       // onBackPressed and showFragmentFormer rely on this holding the tag of the fragment shown
       // most recently.
       lastFragmentTag = fragmentTag;
       // Allows a commit after the activity state is saved, for example when the countdown
       // launches the recorder. Any state from such a commit may be lost on restore.
       ft.commitAllowingStateLoss();
        invalidateOptionsMenu();

    }

    /**
     * Use to prevent back press in recorder since there is no stored long recording...
     */
    @Override
    public void onBackPressed() {
            // exitApp sets this flag before asking for a back press, so the system back behaviour
            // runs once and the flag is cleared. Lock mode and the back stack logic are skipped
            // for that press.
            if (exitAppRequested){
            exitAppRequested = false;
                    super.onBackPressed();
        } else if (getLockMode()) {
            Toast.makeText(this, "Working...", Toast.LENGTH_SHORT).show();
        } else {
            FragmentManager fm = getFragmentManager();
            // With one entry, backStackLastIndex is 0 and the
            // lookup at count - 2 asks for index -1. That throws, and the catch sets
            // lastFragmentTag to "".
            int backStackEntryCount = fm.getBackStackEntryCount() ;
            if (backStackEntryCount>0) {
                int backStackLastIndex = backStackEntryCount-1;
                try {
                    currentFragmentTag = fm.getBackStackEntryAt(backStackLastIndex).getName();
                    // This is the entry that will be on top after the pop. With three entries
                    // (count 3) it reads index 1. If that read fails, the catch leaves
                    // lastFragmentTag as "" rather than a stale tag.
                    lastFragmentTag = fm.getBackStackEntryAt(backStackEntryCount - 2).getName();
                } catch (Exception e){
                    lastFragmentTag = "";
                }
                // The "end_of_record" entry is not popped: popping it would bring the recorder
                // back, which starts a new recording. Going back from it replaces the content with
                // the home fragment, added without the back stack, so the recording screens cannot
                // be reached again with back. The entry stays, so back from that home exits, as
                // from the first home.
                if (currentFragmentTag.equals("end_of_record")) {
                    if (fm.findFragmentById(R.id.content_frame) instanceof EndOfRecordFragment) {
                        WelcomeFragment welcomeFragment = new WelcomeFragment();
                        showFragment(R.id.content_frame, welcomeFragment, "home", false);
                    } else {
                        exitApp();
                    }
                } else {
                    fm.popBackStack();
                    fm.beginTransaction().commit();
                }
            } else {
                exitApp();
            }
        }
    }

    public void cancelRecording() {
       Fragment welcomeFragment = new WelcomeFragment();
        showFragment(R.id.content_frame, welcomeFragment, "home", false);

    }

    public void setMapLocationFragment(MapLocationFragment _mapLocationFragment) {
        this.mapLocationFragment = _mapLocationFragment;
    }

    public void setCsvFile(File _csvFile) {
        this.csvFile = _csvFile;
    }

    public void setLockMode(boolean _lockmode) {
        lockMode = _lockmode;
        // This is the one place that sets lockMode. It keeps the flag, the action bar buttons and
        // the menu items in step.
        if (_lockmode) {    // must lock display
            disableAllInteractions();
        } else {
            enableAllInteractions();
        }
    }

}
