/*
 * Finds a Bluetooth device named by a match string and bonds it, with each step exposed as an
 * RxJava Single or Observable that is bounded by a timeout. connectToDevice first calls
 * connectToDeviceWithBonded. That method returns an already bonded match with its RSSI, or else
 * the first match from scanDevices. connectToDevice then listens for bond-state broadcasts until
 * bonding settles. Broadcast receivers are registered when a method is called, and each one is
 * unregistered in doFinally. Reflective handles to the PAN and A2DP profiles are built lazily.
 * Creating the PAN instance makes this object its ServiceListener, so the two callbacks settle
 * panConnectionAnnouncer.
 */
package com.fenvolia.taskerm.util

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import com.fenvolia.taskerm.rx.fail
import com.fenvolia.taskerm.rx.firstMatching
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import java.lang.reflect.Constructor
import java.util.concurrent.TimeUnit

class BluetoothConnector(val context: Context) : BluetoothProfile.ServiceListener {

    /**
     * onServiceConnected succeeds this subject with the profile, and the other callback paths call
     * fail on it; a SingleSubject keeps only its first outcome.
     */
    private val panConnectionAnnouncer by lazy {
        SingleSubject.create<BluetoothProfile>()
    }

    private val classBluetoothPan by lazy {
        Class.forName("android.bluetooth.BluetoothPan")
    }

    /**
     * The constructor receives this object as the ServiceListener, so the profile callbacks below
     * land here; isAccessible lets a non-public constructor be called too.
     */
    private val bluetoothPan by lazy {
        val declaredConstructor: Constructor<*> = classBluetoothPan.getDeclaredConstructor(
            Context::class.java,
            BluetoothProfile.ServiceListener::class.java
        )
        declaredConstructor.isAccessible = true
        declaredConstructor.newInstance(context, this)
    }

    /**
     * Wraps the reflective setBluetoothTethering(boolean) call in a lambda; the first call also
     * creates bluetoothPan, and returning null gives the lambda a nullable result type.
     */
    private val setTetheringOn by lazy {
        val method = classBluetoothPan.getDeclaredMethod(
            "setBluetoothTethering",
            Boolean::class.javaPrimitiveType
        )
        return@lazy { on: Boolean ->
            method.invoke(bluetoothPan, on)
            null
        }
    }

    /**
     * Wraps the reflective isTetheringOn() call; its Object result is cast to Boolean, and the
     * first call creates bluetoothPan.
     */
    private val isTetheringOnInner by lazy {
        val method = classBluetoothPan.getDeclaredMethod("isTetheringOn")
        return@lazy {
            method.invoke(bluetoothPan) as Boolean
        }
    }

    private val bluetoothAdapter by lazy { BluetoothAdapter.getDefaultAdapter() }

    /**
     * Looks up BluetoothA2dp.connect(BluetoothDevice) once; the profile passed to the lambda must
     * be a BluetoothA2dp for invoke to succeed.
     */
    private val connectA2dp by lazy {
        val connectInner = BluetoothA2dp::class.java.getDeclaredMethod(
            "connect",
            BluetoothDevice::class.java
        )
        return@lazy { profile: BluetoothProfile, selected: BluetoothDevice ->
            connectInner.invoke(profile, selected)
        }
    }

    override fun onServiceDisconnected(i: Int) {
        panConnectionAnnouncer.fail("Disconnected on $i")
    }

    override fun onServiceConnected(i: Int, bluetoothProfile: BluetoothProfile?) {
        bluetoothProfile ?: return panConnectionAnnouncer.fail("BluetoothProfile is null")
        panConnectionAnnouncer.onSuccess(bluetoothProfile)
    }

    /**
     * The lookup is subscribed as soon as this is called, not when the result is subscribed. The
     * outer timeout covers the lookup and the bonding together: with a timeout of 10000, a device
     * found at 9 s whose bond is still pending fails at 10 s.
     */
    fun connectToDevice(deviceToConnect: String, timeout: Long): Single<BluetoothDeviceInfo> {
        val bondResultSubject = SingleSubject.create<BluetoothDeviceInfo>()
        // Filled in by the lookup before bonding starts, so the receiver reports the lookup's info
        // and parses the broadcast only when this is still null.
        var foundDevice: BluetoothDeviceInfo? = null
        val receiverBond = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent ?: return
                val bondState = intent.getIntExtra(
                    BluetoothDevice.EXTRA_BOND_STATE,
                    BluetoothDevice.BOND_NONE
                )
                // Still bonding: wait for the next state change
                when (bondState) {
                    BluetoothDevice.BOND_BONDING -> return
                    BluetoothDevice.BOND_NONE -> return bondResultSubject.fail("Could not bond")
                }
                // Any other state, such as BOND_BONDED, ends the Single successfully.
                bondResultSubject.onSuccess(foundDevice ?: parseScannedDevice(intent))
            }
        }
        val disposable = connectToDeviceWithBonded(deviceToConnect, timeout)
            .subscribe({
                foundDevice = it
                // A device that is already bonded needs no new bond and succeeds at once.
                if (it.device?.bondState == BluetoothDevice.BOND_BONDED) {
                    return@subscribe bondResultSubject.onSuccess(it)
                }
                context.registerReceiver(
                    receiverBond,
                    IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                )
                // The receiver is registered before createBond, so an early state change is not
                // missed; a null device fails the Single instead.
                it.device?.createBond() ?: return@subscribe bondResultSubject.fail("No device found")
            }, { bondResultSubject.onError(it) })

        // doFinally runs on success, error, timeout or dispose, so the receiver is dropped and the
        // lookup is cancelled in each case.
        return bondResultSubject.timeout(timeout, TimeUnit.MILLISECONDS).doFinally {
            context.unregisterReceiverSafe(receiverBond)
            disposable.dispose()
        }

    }

    /**
     * A missing RSSI extra yields the Short.MIN_VALUE default, which is mapped to Int.MIN_VALUE:
     * no extra gives Int.MIN_VALUE, while -60 stays -60. A null intent gives an all-null info.
     */
    private fun parseScannedDevice(intent: Intent?): BluetoothDeviceInfo {
        intent ?: return BluetoothDeviceInfo(null, null, null, null)

        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        val name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME)
        val bluetoothClass = intent.getParcelableExtra<BluetoothClass>(BluetoothDevice.EXTRA_CLASS)
        val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)
        return BluetoothDeviceInfo(
            device,
            name,
            bluetoothClass,
            if (rssi.toInt() == Short.MIN_VALUE.toInt()) Int.MIN_VALUE else rssi.toInt()
        )
    }

    /**
     * If the flag is true and a bonded device matches, that device is returned with its RSSI from
     * readRssi and no scan is run. Otherwise the first scanned device that matches is taken,
     * bounded by timeout.
     */
    fun connectToDeviceWithBonded(
        deviceToConnect: String,
        timeout: Long,
        connectIfExistentAndUnBonded: Boolean = true
    ): Single<BluetoothDeviceInfo> {

        if (connectIfExistentAndUnBonded) {
            // Because also is inline, the return inside it leaves connectToDeviceWithBonded
            // itself.
            bluetoothAdapter.bondedDevices.firstOrNull { it.matchesDevice(deviceToConnect) }
                ?.also { device ->
                    return device.readRssi(context).map { rssi ->
                        BluetoothDeviceInfo(device, device.name, device.bluetoothClass, rssi)
                    }
                }
        }

        return scanDevices(timeout)
            .firstMatching { it.device.matchesDevice(deviceToConnect) }.timeout(
                timeout,
                TimeUnit.MILLISECONDS,
            )
    }

    fun scanDevices(timeout: Long): Observable<BluetoothDeviceInfo> {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // With the adapter off, the caller gets an empty stream at once, and no receiver or
        // discovery is started.
        if (!bluetoothAdapter.isEnabled) {
            return Observable.empty()
        }
        val subject = PublishSubject.create<BluetoothDeviceInfo>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent ?: return
                val device = intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice
                val name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME)
                val bluetoothClass = intent.getParcelableExtra<BluetoothClass>(BluetoothDevice.EXTRA_CLASS)
                val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)
                subject.onNext(
                    BluetoothDeviceInfo(
                        device,
                        name,
                        bluetoothClass,
                        if (rssi.toInt() == Short.MIN_VALUE.toInt()) Int.MIN_VALUE else rssi.toInt()
                    )
                )
            }
        }
        context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        // The timeout below restarts after each emitted device: with a timeout of 5000 and devices
        // found at 1 s and 4 s, the scan ends quietly at 9 s.
        bluetoothAdapter.startDiscovery()
        // A scan that runs into the timeout simply ends; other errors are passed on
        return subject.timeout(timeout, TimeUnit.MILLISECONDS)
            .onErrorResumeNext(Function<Throwable, ObservableSource<BluetoothDeviceInfo>> { t ->
                if (ThrowableUtils.isTimeout(t)) Observable.empty() else Observable.error(t)
            })
            .doFinally {
                // Runs on completion, error or dispose, so discovery stops and the receiver is
                // dropped whichever way the scan ends.
                context.unregisterReceiverSafe(receiver)
                bluetoothAdapter.cancelDiscovery()
            }
    }

    companion object {

    }
}
