/*
 * Lets the user choose a Bluetooth device, then takes the next key press as the remote's action
 * button and saves its key code and device name in AppSettings. initUi shows the named paired
 * devices, or with Bluetooth off it waits for onActivityResult. With no named paired device, or
 * when the list footer is tapped, discovery fills a second list through a broadcast receiver.
 * Choosing a paired device, or pairing a discovered one, sets calibrationStarted, and
 * dispatchKeyEvent then records the key. The done, cancel and exit buttons set the remote flag and
 * finish with the matching result.
 */
package com.pridalor.nativ.ui.activities.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.adapters.BluetoothDeviceAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BlueToothActivity extends Activity implements BluetoothProfile.ServiceListener, View.OnClickListener {

  /**
   * Set in ensureBluetoothEnabled; null on devices without Bluetooth, where no list or discovery
   * is built.
   */
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Refers to the adapter of whichever list was built last; during discovery the receiver adds
   * devices to it.
   */
  private BluetoothDeviceAdapter deviceAdapter;
  /**
   * Becomes true once a paired device is chosen or pairing was started; after that, key events are
   * captured as the action button.
   */
  private boolean calibrationStarted = false;
  private static final int REQUEST_ENABLE_BT = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_blue_tooth);
    initUi();
  }

  private void initUi() {
    Log.d("wowBTActivity", "iniUi");
    findViewById(R.id.discoverable_pb).setVisibility(View.GONE);
    findViewById(R.id.cancel_btn).setOnClickListener(this);
    // Without an adapter there is nothing to list; the unavailable layout with its exit button
    // stays on screen. With Bluetooth off, the list loads once the user has switched it on.
    if(!ensureBluetoothEnabled()) { // if unavailable, show a message
      return;
    }
    showPairedDevices(); // first, load paired devices.
  }

  /**
   * Returns true only when an adapter exists and is already on. When it is off, the system enable
   * prompt is launched and onActivityResult continues.
   */
  private boolean ensureBluetoothEnabled() {
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if(bluetoothAdapter == null) {
      Log.d("wowBTActivity", "BT is not available on this device");
      findViewById(R.id.unavailable_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.exit_btn).setOnClickListener(this);
      return false;
    } else if (!bluetoothAdapter.isEnabled()) {
      Log.d("wowBTActivity", "enabling BT");
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
      return false;
    }
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an accepted enable prompt builds the list; a refusal leaves the lists unbuilt.
    if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK)
      showPairedDevices();
  }

  private void showPairedDevices() {
    // Requests an A2DP profile proxy with this activity as listener; its callbacks only log.
    BluetoothAdapter.getDefaultAdapter().getProfileProxy(this, this, BluetoothProfile.A2DP);
    Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
    List<BluetoothDevice> relevantDevices = new ArrayList<>();
    // Devices whose name is null or empty are left out, here and in discovery.
    for(BluetoothDevice d : pairedDevices) {
      if(d.getName() != null && !d.getName().equals("")) {
        relevantDevices.add(d);
        Log.d("wowBTActivity", "device" + d.getName() + ", bond: " + d.getBondState());
      }
    }
    // With named paired devices, the list gets a footer that hides it and starts discovery; with
    // none, discovery starts at once.
    if(relevantDevices.size() > 0) {
      deviceAdapter = new BluetoothDeviceAdapter(this, relevantDevices, createSelectedListener());
      ((ListView)findViewById(R.id.paired_list)).setAdapter(deviceAdapter);
      View viewToLoad = getLayoutInflater().inflate(R.layout.blue_tooth_search_more, null);

      ((ListView)findViewById(R.id.paired_list)).addFooterView(viewToLoad);
      viewToLoad.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          findViewById(R.id.list_layout).setVisibility(View.GONE);
          discoverDevices();
        }
      });
      findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.list_layout).setVisibility(View.GONE);
      discoverDevices();
    }
  }

  /**
   * The discovered list uses the pairing listener, so choosing a device here starts bonding rather
   * than going straight to calibration.
   */
  private void discoverDevices() {
    deviceAdapter = new BluetoothDeviceAdapter(this, null, createPairedListener());
    ((ListView)findViewById(R.id.discovered_list)).setAdapter(deviceAdapter);
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    // Registered on each discovery run; createPairedListener unregisters it, and onDestroy if no
    // device was picked.
    registerReceiver(discoveryReceiver, filter);
    bluetoothAdapter.startDiscovery();
    findViewById(R.id.discoverable_layout).setVisibility(View.VISIBLE);
  }

  private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(BluetoothDevice.ACTION_FOUND.equals(action))
      {
        //Device found
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Starts a service lookup on each found device before any name check.
        device.fetchUuidsWithSdp();
        if(device.getName() != null && !device.getName().equals("")) {
          deviceAdapter.addDevice(device);
        }
      }
      // Runs for every broadcast received, so the spinner is hidden after the first one.
      findViewById(R.id.discoverable_pb).setVisibility(View.GONE);
    }
  };

  private ResultCallback<BluetoothDevice> createPairedListener() {
    return new ResultCallback<BluetoothDevice>() {
      @Override
      public void onResult(BluetoothDevice result) {
        // Unregistering first stops further devices being added once one is picked.
        unregisterReceiver(discoveryReceiver);
        Log.d("wowBTActivity", "paired: " + result.getName());
        pairDevice(result);
      }
    };
  }

  private ResultCallback<BluetoothDevice> createSelectedListener() {
    return new ResultCallback<BluetoothDevice>() {
      @Override
      public void onResult(BluetoothDevice result) {
        Log.d("wowBTActivity", "selected: " + result.getName());

        // A device from the paired list needs no bonding, so the screen goes straight to the
        // calibration step.
        calibrationStarted = true;
        findViewById(R.id.discoverable_layout).setVisibility(View.GONE);
        findViewById(R.id.list_layout).setVisibility(View.GONE);
        findViewById(R.id.calib_layout).setVisibility(View.VISIBLE);


      }
    };
  }

  /**
   * createBond is called by reflection and its return value is not read. Calibration therefore
   * starts as soon as the call returns without throwing. Any exception, including a missing
   * method, shows the unavailable layout.
   */
  private void pairDevice(BluetoothDevice btDevice) {
    try {
      Log.d("wowBTActivity", "Start Pairing...");
      findViewById(R.id.discoverable_pb).setVisibility(View.VISIBLE);
      Method m = btDevice.getClass()
              .getMethod("createBond", (Class[]) null);
      m.invoke(btDevice, (Object[]) null);
      calibrationStarted = true;
      Log.d("wowBTActivity", "Pairing finished.");

    } catch (Exception e) {
      Log.d("wowBTActivity", "Pairing failed.");
      findViewById(R.id.discoverable_layout).setVisibility(View.GONE);
      findViewById(R.id.unavailable_layout).setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back on key down always cancels, even during calibration, so it can never be stored as the
    // action button.
    if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      Log.d("wowBTActivity", "dispatchKeyEvent canceled");
      setResult(RESULT_CANCELED);
      finish();
      return true;
    }
    Log.d("wowBTActivity", "dispatchKeyEvent");

    // While calibrating, the first other key event, down or up, is stored with its input device's
    // name and the done step is shown. Before that, false is returned.
    if(calibrationStarted) {
      AppSettings.getInstance().setBtActionButton(event.getKeyCode());
      AppSettings.getInstance().setBtActionName(event.getDevice().getName());
      AppSettings.getInstance().setBluetoothCalibrated(true);
      Log.d("wowBTActivity", "source: " + event.getSource() + ", id: " + event.getDeviceId());
      findViewById(R.id.calib_layout).setVisibility(View.GONE);
      findViewById(R.id.done_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.done_btn).setOnClickListener(this);
      return true;
    }
    return false;
  }

  @Override
  public void onClick(View v) {
    // Exit and cancel both turn the remote setting off and report a cancel; done turns it on and
    // reports OK.
    switch (v.getId()) {
      case R.id.exit_btn:
      case R.id.cancel_btn :
        AppSettings.getInstance().setRemoteBluetoothOn(false);
        setResult(RESULT_CANCELED);
        finish();
        break;
      case R.id.done_btn :
        AppSettings.getInstance().setRemoteBluetoothOn(true);
        setResult(RESULT_OK);
        finish();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // Leaving during discovery without picking a device ends the discovery and its receiver.
    try {
      // Unregistering comes first, so when no receiver is registered, as on a device without
      // Bluetooth, the exception skips cancelDiscovery and the null adapter is never used.
      unregisterReceiver(discoveryReceiver);
      bluetoothAdapter.cancelDiscovery();
    } catch (IllegalArgumentException notRegistered) {
    }
    super.onDestroy();
  }

  @Override
  public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
    Log.d("wowBTActivity", "onServiceConnected");
  }

  @Override
  public void onServiceDisconnected(int profile) {
    Log.d("wowBTActivity", "onServiceConnected");
  }
}
