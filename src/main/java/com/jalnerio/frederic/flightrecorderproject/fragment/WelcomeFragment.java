/*
 * Builds the home screen: a list of recorded flights from FileUtils under a tall header that shows
 * battery, free storage, file count, live pressure and altitude, a four-page flight-mode pager and
 * a live-tracking switch. onCreateView wires every view, checks device health, makes sure the app
 * directory exists and starts the pressure listener and the refresh loop. onPause and onDetach
 * stop that loop and the sensor listener, and onResume starts them again. The flight mode and the
 * live-tracking flag are read from and written to the shared UserConfiguration instance. Scrolling
 * the list fades the action bar in.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalnerio.frederic.flightrecorderproject.HomepageActivity;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.FlightOverview;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.livetrack24.LiveTrack24;
import com.jalnerio.frederic.flightrecorderproject.business.livetrack24.LiveTrack24ConnectionTask;
import com.jalnerio.frederic.flightrecorderproject.gui.BatteryView;
import com.jalnerio.frederic.flightrecorderproject.gui.CustomArrayAdapter;
import com.jalnerio.frederic.flightrecorderproject.gui.generic.FloatingActionButton;
import com.jalnerio.frederic.flightrecorderproject.gui.generic.switchButton.SwitchButton;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.SensorsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the pressure sensor itself and to the live-tracking switch, so one instance must be
 * unregistered from the SensorManager when it is no longer shown.
 */
public class WelcomeFragment extends Fragment implements SensorEventListener, CompoundButton.OnCheckedChangeListener
{
	/** The pager widget, which handles animation and allows swiping horizontally to page between slides. */
	private ViewPager mPager;

	/** The pager adapter, which provides the slides to the pager. */
	public ScreenSlidePagerAdapter mPagerAdapter;

	// Tool for scrolling action bar with listview scrolling.
	private Drawable mActionBarBackgroundDrawable;		// When scrolling the list, we change the transparency of the action bar.
	/**
	 * Its background drawable is the same object as mActionBarBackgroundDrawable, so changing that
	 * drawable's alpha changes the bar.
	 */
	private ActionBar myActionBar;					// The action bar (Appears on top the screen)
	FloatingActionButton mFab;

	/**
	 * Rows of the flight list; the list view's header is not counted here.
	 */
	ArrayList<FlightOverview> list;
	private TextView statusTextView;
	private TextView flightLabelTextView;
	private TextView filesNumberText;
	private TextView freeMemoryTextView;
	private ImageView imageViewTopBanner;
	private ImageView modeImageView;
	private SwitchButton mSwitchLiveTracking;
	private ListView mListView;
	private View headerView;
	private RelativeLayout flightLayout = null;
	private TextView mTextViewPressure = null;
	private TextView mTextViewAltitude = null;
	private BatteryView batteryView;
	private final int CELL_DEFAULT_HEIGHT = 200;

	private final int NUM_OF_CELLS = 30;

	/**
	 * Set by checkDeviceHealth: false as soon as any required sensor or Google Play Services check
	 * fails.
	 */
	boolean sensorsCompliant = true;
	/**
	 * Mirrors the persisted "sensorsOkIterations" count of how many times the sensor warning
	 * dialog has been shown.
	 */
	int sensorsCompliantIterations = 0;
	/**
	 * True only while the first onCreateView runs, so that setting the switch during setup does
	 * not open the LiveTrack24 configurator.
	 */
	boolean firstOpening = true;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		final View mainView = inflater.inflate(R.layout.monitoring_fragment, container, false);

		mListView = (ListView) mainView.findViewById(R.id.main_list_view);
		// Inflated against the list so it gets AbsListView layout params, which the header height
		// code further down casts to.
		final View headerLayout = inflater.inflate(R.layout.header_monitoring_fragment, mListView, false);
		headerView = headerLayout;
		statusTextView = (TextView) headerLayout.findViewById(R.id.statusTextView);
		filesNumberText = (TextView) headerLayout.findViewById(R.id.filesNumberTextView);
		batteryView = (BatteryView) headerLayout.findViewById(R.id.batteryView);
		freeMemoryTextView = (TextView) headerLayout.findViewById(R.id.freeMemoryTextView);
		flightLabelTextView = (TextView) headerLayout.findViewById(R.id.flightLabelTextView);
		modeImageView = (ImageView) headerLayout.findViewById(R.id.imageViewMode);
		mTextViewPressure = (TextView) headerLayout.findViewById(R.id.textViewPressure);
		mTextViewAltitude = (TextView) headerLayout.findViewById(R.id.textViewAltitude);

		mSwitchLiveTracking = (SwitchButton) headerLayout.findViewById(R.id.switch_tracking);
		// The listener is attached before setChecked below, so restoring the saved state runs
		// onCheckedChanged while firstOpening is still true.
		mSwitchLiveTracking.setOnCheckedChangeListener(this);

		if (UserConfiguration.getUserConf().isLiveTracked())
		{
			mSwitchLiveTracking.setChecked(true);	// Setting event but checking if already connected is performed in onCheckedChanged.
		}
		else
		{
			mSwitchLiveTracking.setChecked(false);
		}

		flightLayout = (RelativeLayout) headerLayout.findViewById(R.id.flightLayout);

		if (flightLayout != null)
		{
			flightLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View _view)
				{
					// Moving to flight data fragment.
					Fragment fragment = new ListOfFlightFragment();

					((HomepageActivity) getActivity()).showFragment(R.id.content_frame, fragment, "list_flights", true);
				}
			});
		}

		// The pager uses the child fragment manager because its pages are fragments nested inside
		// this one.
		mPager = (ViewPager) headerLayout.findViewById(R.id.pager);
		FragmentManager fm = getChildFragmentManager();
		mPagerAdapter = new ScreenSlidePagerAdapter(fm);
		mPager.setAdapter(mPagerAdapter);
		// Opens the pager on the page that matches the saved flight mode; selecting another page
		// writes the new mode back.
		mPager.setCurrentItem(UserConfiguration.getUserConf().getPositionFromFlightMode());

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Get the flight mode from the position
				int flight_mode = UserConfiguration.getFlightModeFromPosition(position);
				UserConfiguration.getUserConf().setFlightMode(flight_mode);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		mFab = (FloatingActionButton) mainView.findViewById(R.id.fabbutton);
		mFab.setColor(getResources().getColor(R.color.app_action_color));

		list = FileUtils.getListOfFlights(5);
		CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(), R.layout.listview_item_top_flights, list);
		// Added with isSelectable false, so the header does not act as a clickable row. From here
		// on, list position 0 is the header.
		mListView.addHeaderView(headerLayout, null, false);
		mListView.setAdapter(adapter);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(null);			// Remove dividers between listview cells

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// getAdapter returns the adapter that wraps the header, so the raw position, which
				// counts the header, maps to the right flight.
				FlightOverview flight = (FlightOverview) (mListView.getAdapter().getItem(position));

				MapLocationFragment fragment = new MapLocationFragment();
				((HomepageActivity)getActivity()).setMapLocationFragment(fragment);
				fragment.setCsvFile(flight.getFullFilename());

				((HomepageActivity)getActivity()).showFragment(R.id.content_frame, fragment, "flight_map", true, R.menu.on_map_menu);
			}
		});

		// Calculate header height
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerLayout.getLayoutParams();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		// Example: a display 1920 px tall gives a 1280 px header.
		params.height = (2 * height / 3);	// 2/3 of the device height will be height of list view header
		headerLayout.setLayoutParams(params);

		// ACTION BAR BACKGROUND TRANSPARENCY--------
		myActionBar = getActivity().getActionBar();
		// The bar starts fully opaque here; the first onScroll callback sets the alpha from the
		// real scroll offset.
		mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.app_primary));
		myActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
		//-------------------------------------------------------

		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Offset is read from the first visible row; once the header scrolls past, the
				// header's height is added to that row's offset.
				int scrollY = getScrollY();
				int alphaInt;
				// Default used only when mPager is null.
				int pagerHeight = 200;

				if (mPager != null)
				{
					pagerHeight = mPager.getHeight();
				}

				if (scrollY > pagerHeight)
				{
					alphaInt = (255);
				}
				else if (pagerHeight == 0)
				{
					alphaInt = (0);
				}
				else
				{
					// Linear fade from transparent to opaque over the pager height. Example: pager
					// 600 px, scrollY 300 gives 300 * 255 / 600 = 127; any scroll past 600 px is
					// clamped to 255.
					alphaInt = (scrollY * 255) / pagerHeight;
				}

				mActionBarBackgroundDrawable.setAlpha(alphaInt);
				myActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
			}
		});
		//-------------------------------------------------------

		// Check battery, free memory and sensors of the device
		checkDeviceHealth();


		// Create the application directory if not created yet. This is to make sure it exists otherwise files
		// cannot be stored.

		if (!FileUtils.isDirectoryCreated())
		{
			// Only tried when the directory is missing; on failure the user is warned that
			// recording will not work, but the screen still loads.
			boolean success = FileUtils.setDedicatedPath();

			if (success)
			{
				Toast.makeText(this.getActivity(), "The app directory was created successfully.", Toast.LENGTH_LONG).show();
			}
			else
			{
				AlertDialog alertDialog = new AlertDialog.Builder(this.getActivity()).create();
 				alertDialog.setTitle("File access");
				alertDialog.setMessage("Impossible to create the app directory. Recording will not be possible.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.show();
			}
		}

		String text = FileUtils.getFlightInfoText();
		setFilesNumber(text);

		// Chooses singular or plural for the label; zero files also gets the singular "flight".
		if (FileUtils.getNumberOfFiles() <= 1)
		{
			flightLabelTextView.setText("flight");
		}
		else
		{
			flightLabelTextView.setText("flights");
		}

		// Starts the first refresh loop; onResume removes it and posts a fresh one so only one
		// loop runs.
		registerPressureSensor();

		((HomepageActivity)getActivity()).enableAllInteractions();

		firstOpening = false;
		return mainView;
	}

	/**
	 * Method to get the scroll position of ListView.
	 * This is to manage the ActionBar transparency.
	 *
	 * @return scroll position in pixels
	 */
	public int getScrollY()
	{
		// getChildAt indexes visible children only, so this is the topmost row on screen, which
		// may be the header or a flight row.
		View c = mListView.getChildAt(0); //this is the first visible row
		if (c == null)
		{
			// No rows laid out yet, so the list counts as not scrolled.
			return 0;
		}

        int scrollY = 0;

		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int top = c.getTop();
		int headerHeight = 0;

		// Position 0 is the header. Once it has scrolled off, its full height is added so the
		// offset keeps growing instead of starting again from each row.
		if (firstVisiblePosition >= 1)
		{
			headerHeight = headerView.getHeight();
		}

		// Example: the header still on screen with top at -150 gives 150. A flight row at top -20
		// after a 1280 px header gives 1300.
		scrollY = -top + headerHeight;
		return scrollY;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The refresh loop and the pressure updates stop while the screen is not shown; onResume
		// starts them again.
		customHandler.removeCallbacks(updatePressureThread);
		if (mSensorManager != null) mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (FileUtils.getNumberOfFiles() > 1)
		{
		}

		if (mPagerAdapter != null)
		{
			mPagerAdapter.notifyDataSetChanged();
		}

		// One refresh loop and one pressure registration at a time: the one onCreateView started
		// is replaced, not doubled.
		customHandler.removeCallbacks(updatePressureThread);
		registerPressureSensor();
	}

	public float getBatteryLevel()
	{
		// Passing a null receiver registers nothing and just returns the last sticky battery
		// broadcast.
		Intent batteryIntent = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Fall back to 50% if the battery info is unavailable.
		if (level == -1 || scale == -1)
		{
			return 50.0f;
		}

		// Scales level to a percentage. Example: level 45 on scale 100 gives 45.0; level 3 on
		// scale 5 gives 60.0.
		return ((float) level / (float) scale) * 100.0f;
	}

	/**
	 * Updates the battery and free-memory views, then collects one message line per missing
	 * requirement. An empty message means the device is compliant.
	 */
	public void checkDeviceHealth()
	{
		// Display battery icon

		float battery = getBatteryLevel();
		setBattery(battery);
		setFreeMemory(FileUtils.getFreeMemorySpace());
		String sensorsError = "";

		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS)
		{
				sensorsError += "Google Play Services pack is not up to date (update it on Google Play Store).\n";
		}

		if (SensorsHelper.getSensorHelper().getRotationSensor(getActivity()) == null)
		{
			sensorsError += "No rotation vector available on this device.\n";
		}

		if (SensorsHelper.getSensorHelper().getGyroSensor(getActivity()) == null)
		{
			sensorsError += "No gyroscope available on this device.\n";
		}

		if (SensorsHelper.getSensorHelper().getAcceleroSensor(getActivity()) == null)
		{
			sensorsError += "No accelerometer available on this device.\n";
		}

		// Getting preferences number

		SharedPreferences settings = getActivity().getSharedPreferences(UserConfiguration.PREFERENCE, Context.MODE_PRIVATE);
		// Reloaded from preferences each time so the count carries over between app launches.
		sensorsCompliantIterations = settings.getInt("sensorsOkIterations", 0);

		if (sensorsError.length() == 0)
		{
			sensorsCompliant = true;
		}
		else	// Not all sensors are compliant
		{
			// The warning is shown only if it was not already shown in this configuration and
			// fewer than three times overall. The counter grows only when the dialog opens, so
			// after the third showing it stops appearing.
			if (!UserConfiguration.getUserConf().isSensorAlertDone() && (sensorsCompliantIterations < 3))
			{
				openDialog("Some sensors are missing on your device. Show sensors status ?");
				sensorsCompliantIterations++;
				UserConfiguration.getUserConf().setSensorAlertDone(true);
			}

			// Set even when the dialog is skipped, so the flag always reflects the current check.
			sensorsCompliant = false;
		}

		// Saving iteration number about sensors alert

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("sensorsOkIterations", sensorsCompliantIterations);
		// commit writes synchronously; the count is stored back even when it did not change.
		editor.commit();
	}

	public void openDialog(String _message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		// Ask user if wants to show sensors status page
		alertDialogBuilder.setTitle("Sensor Warning");

		// Not cancelable, so the user has to answer. "Yes" opens the about screen through the
		// hosting HomepageActivity.
		alertDialogBuilder.setMessage(_message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				((HomepageActivity)getActivity()).openAboutFragment();
			}
		});

		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Four pages, one per flight mode. Each page position is turned into a mode by
	 * UserConfiguration.getFlightModeFromPosition.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter
	{
		public ScreenSlidePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Get the flight mode from the position
			int flight_mode = UserConfiguration.getFlightModeFromPosition(position);

			FlightModeFragment flightModeFragment = FlightModeFragment.newInstance(flight_mode);
			return flightModeFragment;
		}

		@Override
		public int getItemPosition(Object object)
		{
	        // Returning POSITION_NONE makes every notifyDataSetChanged (called in onResume)
	        // discard and rebuild the pages, so they show the current configuration.
	        return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			return 4;
		}
	}

	public void setBattery(float _pourcentage)
	{
		// The view takes a whole number, so 45.6 is shown as 46.
		batteryView.setValue(Math.round(_pourcentage));
	}

	public void setFreeMemory(String _text)
	{
		if (freeMemoryTextView != null)
		{
			freeMemoryTextView.setText(_text);
		}
	}

	public void setStatus(String _text)
	{
		if (statusTextView != null)
		{
			statusTextView.setText(_text);
		}
	}

	public void setFilesNumber(String _text)
	{
		if (filesNumberText != null)
		{
			filesNumberText.setText(_text);
		}
	}

	public void updateFlightModeIcon()
	{
		modeImageView.setImageResource(UserConfiguration.getUserConf().getFlightModeIcon());
	}

	/**
	 * Filled by registerPressureSensor; it stays null until the fragment has created its view,
	 * which is why the lifecycle methods check it.
	 */
	SensorManager mSensorManager = null;
	/**
	 * Null means the device has no pressure sensor, which getPressure reports as "not available".
	 */
	Sensor pressureSensor = null;
	/**
	 * Latest reading from onSensorChanged in hPa; 0 means no reading has arrived yet.
	 */
	float pressure_hpa = 0;

	/**
	 * Created on the thread that builds the fragment, so the refresh runnable runs there and can
	 * touch the views.
	 */
	private Handler customHandler = new Handler();
	/**
	 * Delay in ms before the next refresh. It starts at 500 and the runnable stretches it, as
	 * traced there.
	 */
	int handlerTimer = 500;

	public void registerPressureSensor()
	{
		// Register pressure sensor event listeners
		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

		// Takes the first pressure sensor if there is one. The refresh loop is posted either way,
		// because it also updates the altitude.
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);

		if (sensors.size() > 0)
		{
			pressureSensor = sensors.get(0);
			mSensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		// For refresh pressure on screen later with a timer handler.
		customHandler.postDelayed(updatePressureThread, handlerTimer);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Only pressure events are registered here; the check keeps any other sensor type from
		// overwriting the value.
		if (Sensor.TYPE_PRESSURE == event.sensor.getType())
		{
			pressure_hpa = (event.values[0]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Same cleanup as onPause, so neither the loop nor the listener outlives the activity.
		customHandler.removeCallbacks(updatePressureThread);

		if (mSensorManager != null)
		{
			mSensorManager.unregisterListener(this);
		}
	}

	public String getPressure()
	{
		String value = "";

		if (pressureSensor == null)
		{
			value = "not available";
		}
		else
		{
			if (pressure_hpa != 0)
			{
				// Truncates to two decimals, not rounded. Example: 1013.2567 becomes
				// floor(101325.67) / 100 = 1013.25, shown as "1013.25 mBar".
				value = (Math.floor(pressure_hpa * 100) / 100) + " mBar";
			}
			else
			{
				// The sensor exists but has not reported yet.
				value = "waiting";
			}
		}

		return value;
	}

	/**
	 * Thread that refresh the pressure value on screen.
	 */
	private Runnable updatePressureThread = new Runnable()
	{
		public void run()
		{
			if (mTextViewPressure != null)
			{
				mTextViewPressure.setText(getPressure());
			}

			// The altitude comes from the hosting HomepageActivity, so this runnable must only run
			// while the fragment is attached.
			String altitude = ((HomepageActivity) getActivity()).getAltitude();
			mTextViewAltitude.setText(altitude);

			// Slow the refresh rate down over time
			if (handlerTimer < 10000)
			{
				// Trace from the start value of 500: the delays become 1500, then 2500, then 3500,
				// which the next check raises to 10000. After that the first check no longer
				// applies and every refresh stays at 10 seconds.
				handlerTimer += 1000;
			}

			if (handlerTimer > 3000)
			{
				handlerTimer = 10000;
			}

			// Schedule the next refresh
			customHandler.postDelayed(this, handlerTimer);
		}
	};


	/**
	 * If user checked the switch, we start trying to connect to LiveTrack24 website.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean status)
	{
	    if (status)
		{
			// The chosen state is saved even when no connection is tried, so it is restored the
			// next time the view is created.
			UserConfiguration.getUserConf().setLiveTracking(true);

			// An existing session is reused; nothing is retried when already connected.
			if (LiveTrack24.getLiveTrack24().isConnected() == false)
			{
				if (isOnline())
				{
					String login = UserConfiguration.getUserConf().getLogin();

					// No usable account means no login, an empty login, or one still equal to the
					// placeholder LiveTrack24.ENTER_LOGIN, compared without regard to case.
					if ((login == null) || (login.length() == 0) || (login.equalsIgnoreCase(LiveTrack24.ENTER_LOGIN)))
					{
						// The configurator opens at most once, and never during view creation.
						// Otherwise the user only gets a reminder.
						if (UserConfiguration.getUserConf().isLiveTrackConfPageNeverOpen() && !firstOpening)
						{
							// Open livetrack24 configurator page
							UserConfiguration.getUserConf().setLiveTrackConfPageNeverOpen(false);
							((HomepageActivity) getActivity()).openLiveTrack24Configurator();
						}
						else
						{
							Toast.makeText(getActivity(), "You should configure your LiveTrack24 account.", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(getActivity(), "Checking connection to LiveTrack24...", Toast.LENGTH_SHORT).show();
						LiveTrack24ConnectionTask task = new LiveTrack24ConnectionTask(this);
						// The connection check runs in LiveTrack24ConnectionTask, which is given
						// this fragment.
						task.execute("");
					}
				}
				else
				{
					Toast.makeText(getActivity(), "No network connection !", Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			UserConfiguration.getUserConf().setLiveTracking(false);
			// Unchecking always disconnects, whatever the current connection state.
			LiveTrack24.getLiveTrack24().disconnect();
		}
	}

	/**
	 * Method to check if Internet connection enabled.
	 *
	 *
	 * @return true if Internet access is enabled, false otherwise.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// A network that is still connecting counts as online too.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			return true;
		}

		return false;
	 }

	public void disableLiveTracking()
	{
		// Goes through the same listener as a user tap, so live tracking is switched off and
		// disconnected by onCheckedChanged.
		mSwitchLiveTracking.setChecked(false);
	}
}
