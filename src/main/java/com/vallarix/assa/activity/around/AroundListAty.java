/*
 * Scans for Bluetooth LE beacons, keeps those whose UUID matches a stored one, and lists each
 * distinct beacon once. Beacons found in the local cache are listed straight away. Any other
 * beacon is passed to an IBeaconTask, which is given the adapter and the scan layout, and the task
 * is kept so onDestroy can cancel it. A scan ends after SCAN_PERIOD or when onPause stops it;
 * onPause also empties the list and the seen-set, so onResume starts a fresh count and a fresh
 * scan.
 */
package com.vallarix.assa.activity.around;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallarix.assa.R;
import com.vallarix.assa.adapter.AroundAdapter;
import com.vallarix.assa.business.GetIBeacon;
import com.vallarix.assa.model.IBeacon;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.task.IBeaconTask;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.ScreenUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class AroundListAty extends ListActivity {

	private AroundAdapter aroundAdapter;
	private Handler mHandler;

	/**
	 * Milliseconds: each scan stops 60 000 ms, one minute, after it starts unless it is restarted
	 * first.
	 */
	private static final long SCAN_PERIOD = 60000;

	private BluetoothAdapter mBluetoothAdapter;

	private TextView searchCountTv;

	/**
	 * Beacons already handled in the current scan session; the contains check on it decides
	 * whether a callback does anything, and onPause clears it.
	 */
	private Set<IBeacon> ibeacons;

	private AnimationSet animSetBig, animSetSmall;

	private ImageView scanBigImg, scanSmallImg;

	private View scanLayout;

	private TextView announceTxt;
	private View announceLayout;

	/**
	 * Cache named "ibeacons", read with the beacon's Bluetooth address as the key.
	 */
	private ACache mCache;
	
	/**
	 * Every lookup task started, so onDestroy can cancel each one.
	 */
	private Set<IBeaconTask> taskList;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.around_list);

		super.onCreate(savedInstanceState);

		ScreenUtil
				.setChenJin(this, findViewById(R.id.around_titlebar_layout));

		announceTxt = (TextView) findViewById(R.id.comm_announce_txt);
		announceLayout = findViewById(R.id.comm_announce_lo);
		
		taskList = new HashSet<IBeaconTask>();
		
		ibeacons = new HashSet<IBeacon>();

		searchCountTv = (TextView) findViewById(R.id.around_list_search_count_tv);
		mCache = ACache.getACache(this, "ibeacons");
		mHandler = new Handler();

		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.main_ibeacon_useless_tips,
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			try {
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = bluetoothManager.getAdapter();
				// Checks if Bluetooth is supported on the device.
				if (mBluetoothAdapter == null) {
					Toast.makeText(this, "手机没开通蓝牙功能", Toast.LENGTH_SHORT)
							.show();
					finish();
					// Returning skips starting the animations and the announcement for a
					// device without a Bluetooth adapter.
					return;
				} else {
					if (!mBluetoothAdapter.isEnabled()) {
						// enable() switches the adapter on without asking the user.
						mBluetoothAdapter.enable();
					}
				}
			} catch (Exception ex) {
				// A failure here only shows a toast; setup goes on, and later scan calls ignore
				// their own exceptions.
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			
			
			scanLayout = findViewById(R.id.around_list_scan_rlo);

			// Each set joins a scale animation with its own copy of ibeacon_set; that animation is
			// loaded twice so the two sets do not share one instance.
			animSetBig = new AnimationSet(true);
			animSetSmall = new AnimationSet(true);

			scanBigImg = (ImageView) findViewById(R.id.around_list_scan_big_img);
			scanSmallImg = (ImageView) findViewById(R.id.around_list_scan_small_img);

			Animation animScaleBig = AnimationUtils.loadAnimation(this,
					R.anim.ibeacon_scale_big);
			Animation animScaleSmall = AnimationUtils.loadAnimation(this,
					R.anim.ibeacon_scale_small);
			Animation animSetb = AnimationUtils.loadAnimation(this,
					R.anim.ibeacon_set);
			Animation animSets = AnimationUtils.loadAnimation(this,
					R.anim.ibeacon_set);

			animSetBig.addAnimation(animScaleBig);
			animSetBig.addAnimation(animSetb);

			animSetSmall.addAnimation(animScaleSmall);
			animSetSmall.addAnimation(animSets);

			scanBigImg.startAnimation(animSetBig);
			scanSmallImg.startAnimation(animSetSmall);
			
			ComUtil.getInstance().loadAnnounce(this, "announce_around",
					announceLayout, announceTxt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume creates the adapter and starts scanning. Later resumes restart the scan
		// and animation, which onPause stopped, from zero.
		if (aroundAdapter == null) {
			aroundAdapter = new AroundAdapter(this);
			setListAdapter(aroundAdapter);
			scanLeDevice(true);
		} else {
			scanBigImg.startAnimation(animSetBig);
			scanSmallImg.startAnimation(animSetSmall);
			scanLayout.setVisibility(View.VISIBLE);
			// ibeacons was emptied in onPause, so this resets the shown count to 0 before the new
			// scan.
			searchCountTv.setText(String.valueOf(ibeacons.size()));
			scanLeDevice(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			scanLeDevice(false);
			// After this, beacons seen again on resume are listed anew; cached ones return without
			// a new task.
			aroundAdapter.clear();
			ibeacons.clear();
		} catch (Exception ex) {
			DialogUtil.ShowInfo(this, ex.getMessage(), null);
		}
	}

	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		try {
			// A stop still pending from an earlier scan would end this one early.
			mHandler.removeCallbacksAndMessages(null);
			if (enable) {
				// Stops scanning after a pre-defined scan period.
				mHandler.postDelayed(new Runnable() {
					@Override
					@SuppressLint("NewApi")
					public void run() {
						mBluetoothAdapter
								.stopLeScan(mLeScanCallback);
						invalidateOptionsMenu();
					}
				}, SCAN_PERIOD);

				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			// Runs for both start and stop; any exception from either path is ignored.
			invalidateOptionsMenu();
		} catch (Exception ex) {

		}
	}

	@SuppressLint({ "NewApi", "DefaultLocale" })
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			try {
				final GetIBeacon imodel = new GetIBeacon();
				// A null result, for a record that gives no beacon, is skipped inside the
				// UI-thread block.
				final IBeacon ibeacon = imodel.fromScanData(device, rssi,
						scanRecord);
				// All set, adapter and view changes happen on the UI thread, the same thread as
				// onPause, onResume and onDestroy, which also touch ibeacons and taskList.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ibeacon != null) {
							String uuid = SharePreferenceUtil.getString(
									AroundListAty.this, "ibeaconUUID",
									true);
							// With no stored UUID every beacon passes; otherwise both sides are
							// upper-cased, so a lower-case and an upper-case spelling of the same
							// UUID match.
							if (uuid == null
									|| ibeacon.proximityUuid.toUpperCase(
											Locale.CHINA).equals(
											uuid.toUpperCase(Locale.CHINA))) {
								if (!ibeacons.contains(ibeacon)) {
									// A cache hit turns the cached string back into an IBeacon and
									// lists it directly, with no lookup task.
									IBeacon cachedBeacon = IBeacon
											.valueOf(mCache
													.getAsString(ibeacon.bluetoothAddress));
									if (cachedBeacon != null) {
										// The count is the rows listed, shown as getCount()+1
										// because the beacon is listed only after this.
										searchCountTv
												.setText(String
														.valueOf(aroundAdapter.getCount() + 1));
										aroundAdapter.addDevice(cachedBeacon);
										aroundAdapter.notifyDataSetChanged();
										// The freshly scanned beacon, not the cached copy, is
										// recorded as seen.
										ibeacons.add(ibeacon);
										if (ibeacons.size() > 0) {
											scanLayout
													.setVisibility(View.GONE);
										}
									} else {
										IBeaconTask task = new IBeaconTask(
												AroundListAty.this,
												aroundAdapter, ibeacon, null);
									
											// The task receives the scan layout as well as the
											// adapter.
											task.scanBigView = scanLayout;
									
										task.setOnResultListener(new BaseTask.onResultListener() {

											@Override
											public void onSuccess(
													JSONObject result, Context ctx) {
												// The task lists the beacon only after this.
												searchCountTv
														.setText(String
																.valueOf(aroundAdapter.getCount() + 1));
												if (ibeacons.size() > 0) {
													scanLayout
															.setVisibility(View.GONE);
												}
											}

											@Override
											public void onFail(
													Context ctx) {

											}

										});
										
										// Added before execute so onDestroy can cancel it even
										// while it is still running.
										taskList.add(task);
										// Seen from now on: the beacon's later callbacks start no
										// second lookup.
										ibeacons.add(ibeacon);
										
										task.execute();
									}
								}
							}
						}
					}
				});
			} catch (Exception ex) {
				// Any exception while parsing the scan record or posting to the UI thread is shown
				// in a dialog.
				DialogUtil.ShowInfo(AroundListAty.this, ex.getMessage(), null);
			}
		}
	};

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) is called on every stored task, whether it has finished or not.
		Iterator<IBeaconTask> it = taskList.iterator();
		while(it.hasNext()){
			it.next().cancel(true);
		}
	}

}
