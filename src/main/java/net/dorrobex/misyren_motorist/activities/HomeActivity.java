/*
 * Home screen of the motorist app. It lists the device settings held in the user settings, with an
 * empty-state panel, and toggles the activity-recognition setting. It checks location settings in
 * the background and launches a resolution screen when one is offered. It can also host a map that
 * follows motorist positions and plots responder positions, both received as broadcasts, while a
 * one-second task blinks responder markers and clears them after a countdown. viewInit must call
 * loadPrefs before the map checkbox is set or loadMap runs, because both depend on useMap, and
 * onDestroy writes useMap and the last motorist position back to the same preferences file.
 */
package net.dorrobex.misyren_motorist.activities;

import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.appslib.util.location_finders.GoogleLocationSettingsHelper;
import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.activities.base.BaseActivity;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettings;
import net.dorrobex.misyren_motorist.bluetooth.UserSettingsFactory;
import net.dorrobex.misyren_motorist.service.ServerConnectionService;
import net.dorrobex.misyren_motorist.tile_detection.TileDetector;
import net.dorrobex.misyren_motorist.ui.adapters.UserDeviceSettingsAdapter;
import net.dorrobex.misyren_motorist.util.AnyChangeDataObserver;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_home)
@OptionsMenu(R.menu.menu_main)
public class HomeActivity extends BaseActivity implements UserDeviceSettingsAdapter.OnSettingsClickedListener, OnMapReadyCallback
{
	private final BRLog log = new BRLog("HomeActivity");

	@App protected net.dorrobex.misyren_motorist.App app;

	@ViewById(R.id.home_devices_list)
	protected RecyclerView deviceList;

	@ViewById(R.id.home_no_devices_frame)
	protected View noDevices;

	@ViewById(R.id.home_use_recognition_check)
	protected CompoundButton useRecognitionSwitch;
	
	private CheckBox useMapCB;

	/**
	 * Request code attached to the location-settings resolution started in onResolution, so its
	 * result can be matched to that request.
	 */
	public static final int G_API_RESOLUTION_CODE = 1192227;
	private GoogleLocationSettingsHelper helper;

    /**
     * Main-thread handler that runs sUpdateTask; turning the map off and onDestroy both remove its
     * pending callbacks.
     */
    private Handler sHandler = new Handler();
    /**
     * True when sUpdateTask last painted the responder markers red (and at start), so its next
     * tick paints them blue.
     */
    private boolean isRed = true;
    /**
     * Ticks left before sUpdateTask clears all responder markers; 0 means no countdown is running,
     * and updateResponder starts one at 10.
     */
    private int responderCount;

    private MapFragment mMapFragment;
    private GoogleMap gMap;
    /**
     * Markers added by updateResponder; created in loadMap and set to null when the map is turned
     * off or the activity is destroyed.
     */
    private List<Marker> responderList;
    /**
     * Last known motorist position: seeded by loadPrefs, replaced by motorist broadcasts, used to
     * centre the map when it becomes ready, and saved in onDestroy.
     */
    private double motoristLastLat;
    private double motoristLastLng;
    /**
     * Whether the map is shown; the broadcast receiver ignores both kinds of update while this is
     * false.
     */
    private boolean useMap;

	private UserSettings usersSettings;
	
	public static final String PREFS_NAME = "DorrobexSimplePrefs";

	@AfterViews
	protected void viewInit()
	{
		usersSettings = new UserSettingsFactory(this).create();

		useRecognitionSwitch.setChecked(usersSettings.useActivityRecognition());

		// set up the recycler view.
		deviceList.setLayoutManager(new LinearLayoutManager(this));

		UserDeviceSettingsAdapter adapter = new UserDeviceSettingsAdapter(usersSettings);
		// Any change to the adapter's data re-runs the empty-view check through this observer.
		adapter.registerAdapterDataObserver(observer);
		adapter.setListener(this);
		deviceList.setAdapter(adapter);

		showEmptyViewIfNeeded();
		
		helper = new GoogleLocationSettingsHelper(this);
		
		// Runs on a background thread; the result comes back to the UI thread through
		// onLocationSettingsResult.
		getLocationSettings();

		// Must run before the checkbox is set and before loadMap, so that useMap and the saved
		// position are already known.
		loadPrefs();
		
		useMapCB = (CheckBox) findViewById(R.id.home_use_map);

		useMapCB.setChecked(useMap);
		
		useMapCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) 
				{
					useMap = true;
					loadMap();
				} 
				else 
				{
					log.v("Unloading Map");
					useMap = false;
					// Turning the map off removes the fragment, drops the markers and the map
					// reference, and stops the blink task; the receiver stays registered but
					// ignores broadcasts while useMap is false.
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.remove(mMapFragment);
					fragmentTransaction.commit();
					responderList = null;
					gMap = null;
					sHandler.removeCallbacks(sUpdateTask);
				}
			}
		});
		
		if(useMap) loadMap();
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		
		// prefs_set tells loadPrefs that the stored values can be used; the position is stored as
		// floats and read back with getFloat.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("prefs_set", true);
		editor.putBoolean("use_map", useMapCB.isChecked());
		editor.putFloat("motorist_lat", (float) motoristLastLat);  //TODO Fix to double
		editor.putFloat("motorist_lng", (float) motoristLastLng); //TODO Fix to double
		editor.commit();
		
		sHandler.removeCallbacks(sUpdateTask);
		
		responderList = null;
		gMap = null;
		
		// The receiver is registered only once loadMap has run, so unregistering throws
		// IllegalArgumentException if the map was never loaded; the exception is printed and
		// ignored.
		try
		{
		    unregisterReceiver(br);
		    log.v("Unregistered broadcast receiver");
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
		helper.disconnect();
	}

	@CheckedChange(R.id.home_use_recognition_check)
	protected void useRecognitionChange(CompoundButton button, boolean checked)
	{
        usersSettings.setUseActivityRecognition(checked);
		//TODO Stop and start service.
	}

	@Click(R.id.home_add_device)
	protected void addDeviceClick()
	{
		BluetoothSetupActivity_
				.intent(this)
				.isSetupFlow(false)
				.start();
	}

	@Override
	public void onSettingsClicked(DeviceSettings settings)
	{
		EditDeviceActivity_.intent(this).deviceSettings(settings).start();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void showEmptyViewIfNeeded()
	{
		// Called once from viewInit and again by the adapter observer after every data change.
		boolean empty = deviceList.getAdapter().getItemCount() == 0;

		showEmptyView(empty);

		if(empty && !useRecognitionSwitch.isChecked())
		{
			useRecognitionSwitch.setEnabled(false);
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void showEmptyView(boolean shouldShow)
	{
		// Exactly one of the empty panel and the list is visible, and the recognition switch is
		// enabled only while the list has items.
		noDevices.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
		deviceList.setVisibility(!shouldShow ? View.VISIBLE : View.GONE);

		// now enable if we have devices
		if(shouldShow)
		{
			useRecognitionSwitch.setEnabled(false);
		}
		else
		{
			useRecognitionSwitch.setEnabled(true);
		}
	}

	/**
	 * Registered on the adapter in viewInit; for example, when the last device is removed the
	 * count drops to 0 and the empty panel replaces the list.
	 */
	private RecyclerView.AdapterDataObserver observer = new AnyChangeDataObserver()
	{
		@Override
		public void onChanged()
		{
			showEmptyViewIfNeeded();
		}
	};

	//	Menu ----------------------------------------------------------------------------------------

	@OptionsItem(R.id.action_about)
	protected void onOptionAbout()
	{
		AboutActivity_
				.intent(this)
				.start();
	}

	//---------------------------------------------------------------------------------------

	@Background protected void getLocationSettings()
	{
		// Skipping the lookup once the activity is finishing avoids starting work whose result
		// would be discarded.
		if(isFinishing())
			return;

		GoogleLocationSettingsHelper.Result result = helper.getLocationSettings();
		log.v("location result", result);
		onLocationSettingsResult(result);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void onLocationSettingsResult(GoogleLocationSettingsHelper.Result result)
	{
		if(isFinishing())
			return;

		// A non-null resolution means the user can fix the location settings in a system dialog;
		// without one, nothing is shown.
		PendingIntent resolution = result.getResolutionIntent();
		if(resolution != null)
			onResolution(resolution);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void onResolution(PendingIntent resolution)
	{
		if(isFinishing())
			return;

		try
		{
			// The result of the resolution screen returns with G_API_RESOLUTION_CODE; a
			// SendIntentException is only logged.
			startIntentSenderForResult(resolution.getIntentSender(), G_API_RESOLUTION_CODE, null, 0, 0, 0);
			log.v("onResolution: ", resolution);
		}
		catch(IntentSender.SendIntentException e)
		{
			log.w("", e);
		}
	}
	//---------------------------------------------------------------------------------------

    @Override
    public void onMapReady(GoogleMap map) 
    {
        // An existing map reference is kept; the map is centred on the last motorist position at
        // zoom 15 and the my-location layer is turned on.
        if (gMap == null) 
            gMap = map;
        LatLng currentLoc = new LatLng(motoristLastLat, motoristLastLng);
        gMap.moveCamera(CameraUpdateFactory.newLatLng(currentLoc));
        gMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        gMap.setMyLocationEnabled(true);
    }

    private BroadcastReceiver br = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // Both actions are registered for in loadMap, and each is handled only while the map
            // is on.
            if(intent.getAction().equals(ServerConnectionService.RESPONDER_BR) && useMap)
                updateResponder(intent);
            
            if(intent.getAction().equals(TileDetector.MOTORIST_BR) && useMap)
                updateMotorist(intent);
        }
    }; 

    /**
     * Runs every second while the map is on, alternating all responder markers between blue and
     * red and counting responderCount down. Example: the first responder sets the count to 10,
     * ticks bring it to 9, 8 … 0, and on the 11th tick the list and the map are cleared.
     * Responders that arrive while the count is above 0 do not restart it.
     */
    private Runnable sUpdateTask = new Runnable() 
    {
        public void run()
        {
            if(isRed && !responderList.isEmpty())
            {
                for(Marker responderMarker: responderList) 
                    responderMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                isRed = false;
            }
            else if(!isRed && !responderList.isEmpty())
            {
                for(Marker responderMarker: responderList) 
                    responderMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                isRed = true;
            }
            
            if(responderCount <= 0)
            {
                responderList.clear();
                if(gMap != null)
                    gMap.clear();
                responderCount = 0;
            }
            else
            {
                responderCount--;
            }

            // Removing pending copies before reposting keeps a single chain of ticks, even if
            // loadMap posted the task again.
            sHandler.removeCallbacks(sUpdateTask);
            sHandler.postDelayed(sUpdateTask, 1000);
        }
    };

    private void updateMotorist(Intent intent)
    {
        log.v("Got Motorist Location");
        // Missing extras default to 0.
        double motoristLat = intent.getDoubleExtra("lat", 0);
        double motoristLng = intent.getDoubleExtra("lng", 0);
        // The position is stored even when the map is not ready, so onMapReady and onDestroy can
        // use it.
        motoristLastLat = motoristLat;  
        motoristLastLng = motoristLng;
        // Until the map is ready, the position waits in motoristLast* for onMapReady.
        if (gMap == null)
            return;
        LatLng currentLoc = new LatLng(motoristLat, motoristLng);
        gMap.moveCamera(CameraUpdateFactory.newLatLng(currentLoc));
        gMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    private void updateResponder(Intent intent)
    {
        log.v("Got Responder Location");
        double responderLat = intent.getDoubleExtra("lat", 0);
        double responderLng = intent.getDoubleExtra("lng", 0);
        LatLng responderLoc = new LatLng(responderLat, responderLng);
        // No marker can be added before the map is ready.
        if (gMap == null)
            return;
        // Each broadcast adds a new marker; older markers stay until the countdown clears them all
        // together.
        responderList.add(gMap.addMarker(new MarkerOptions().position(responderLoc).title("Responder Location")));
        // Starts the countdown only when none is running, so later responders do not extend it.
        if(responderCount == 0)
            responderCount = 10;
    }

    private void loadMap()
    {
        log.v("Loading Map");

        // A fresh list each time the map is loaded; updateResponder and sUpdateTask both use it.
        responderList = new ArrayList<Marker>();
        mMapFragment = MapFragment.newInstance();
        FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_layout, mMapFragment);
        fragmentTransaction.commit();
        // The map arrives later through onMapReady; the block below applies only if gMap is
        // already set at this point.
        mMapFragment.getMapAsync(this);
        
        if(gMap != null) 
        {
            LatLng currentLoc = new LatLng(motoristLastLat, motoristLastLng);
            gMap.moveCamera(CameraUpdateFactory.newLatLng(currentLoc));
            gMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            gMap.setMyLocationEnabled(true);
        }
        
       
        // Registers for responder and motorist broadcasts; onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServerConnectionService.RESPONDER_BR);
        filter.addAction(TileDetector.MOTORIST_BR);
        registerReceiver(br, filter);
        log.v("Registered broadcast receiver");

        // Starts the one-second blink and expiry cycle.
        sHandler.postDelayed(sUpdateTask, 1000);
    }
    
    public void loadPrefs()
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean prefsset = settings.getBoolean("prefs_set", false);
        
        // prefs_set is written only in onDestroy, so on the first run the map is on and the
        // built-in default position is used.
        if(prefsset)
        {
            useMap = settings.getBoolean("use_map", true);
            // The stored floats are widened back to double; the fallback values apply only when a
            // key is missing.
            motoristLastLat = settings.getFloat("motorist_lat", (float) 44.160786);
            motoristLastLng = settings.getFloat("motorist_lng", (float) -77.38176);
        }
        else
        {
            useMap = true;
            motoristLastLat = 44.160786; 
            motoristLastLng = -77.38176;
        }
        
    }
}
