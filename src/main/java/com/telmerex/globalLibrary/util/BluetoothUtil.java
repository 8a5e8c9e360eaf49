/*
 * Wraps the default Bluetooth adapter in a singleton created on first use; its constructor stores
 * the adapter in a static field that every method checks for null. scanBluetooth reports discovery
 * to a caller's Handler as message codes: 0 when discovery starts, 1 for each device found with
 * the BluetoothDevice in obj, 2 when it finishes, and -1 with a text in obj when the adapter is
 * missing or off. isEnabled reads the adapter's on state and setEnable switches it.
 */
package com.telmerex.globalLibrary.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

/**
 * <pre>
 * <b>蓝牙工具类</b>
 * </pre>
 */
public final class BluetoothUtil {
    /**
     * Stays null on hardware with no Bluetooth, so every method then does nothing, returns false
     * or sends -1.
     */
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothUtil bluetoothUtil;

    /**
     * Synchronized so that two first calls at once still build only one instance and read the
     * adapter only once.
     */
    public static synchronized BluetoothUtil getInstance() {
        if (bluetoothUtil == null) {
            bluetoothUtil = new BluetoothUtil();
        }

        return bluetoothUtil;
    }

    private BluetoothUtil() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** 判断蓝牙是否开启 **/
    public boolean isEnabled() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /** 开始搜索设备 **/
    public void scanBluetooth(final Context context, final Handler handler) {
        // Three outcomes: with no adapter, -1 is sent; with the adapter off, -1 is sent with a
        // different text; otherwise a receiver is registered and discovery is started.
        if (bluetoothAdapter != null) {
            if (isEnabled()) {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();

                        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {// 开始搜索
                            if (handler != null) {
                                handler.obtainMessage(0).sendToTarget();
                            }
                        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 找到设备
                            if (handler != null) {
                                Message msg = handler.obtainMessage(1);
                                // EXTRA_DEVICE carries the found BluetoothDevice, and the handler
                                // must cast obj back to that type.
                                msg.obj = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                msg.sendToTarget();
                            }
                        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {// 搜索完成
                            // One receiver is registered under three filters, and unregistering it
                            // removes all of them. This happens on the finished broadcast, or at
                            // once if discovery fails to start, so the receiver stays live until
                            // discovery ends.
                            context.unregisterReceiver(this);//不要忘了注销该广播 
                            if (handler != null) {
                                Message msg = handler.obtainMessage(2);
                                msg.sendToTarget();
                            }
                        }
                    }
                };
                // The receiver is registered before startDiscovery, so the started broadcast
                // cannot arrive while no receiver is listening.
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);//蓝牙开始扫描 
                context.registerReceiver(receiver, filter);

                filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);//找到了一个新设备，返回一个extra参数 EXTRA_DEVICE  
                context.registerReceiver(receiver, filter);

                filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//蓝牙扫描结束 
                context.registerReceiver(receiver, filter);//注册广播 

                // When this returns false, no message at all reaches the handler, so the caller
                // gets neither 0 nor -1.
                if (!bluetoothAdapter.startDiscovery()) {
                    context.unregisterReceiver(receiver);
                }

            } else {
                if (handler != null) {
                    handler.obtainMessage(-1, "尚未开启蓝牙设备").sendToTarget();
                }
            }
        } else {
            if (handler != null) {
                Message msg = handler.obtainMessage(-1, "当前手机未发现蓝牙设备");
                msg.sendToTarget();
            }
        }
    }

    /** 开启或者关闭蓝牙 **/
    public void setEnable(boolean enable) {
        // Calls enable or disable only when the state would change. Both calls return before the
        // adapter has finished switching, so isEnabled can still report the old state right
        // afterwards.
        if (bluetoothAdapter != null) {
            if (enable) {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
            } else {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                }
            }
        }
    }
}
