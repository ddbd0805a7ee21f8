/*
 * Turns Android system signals into events and states for the owning MonitorService: phone state,
 * Bluetooth connects and nearby devices, volume and media keys, a light sensor, custom settings,
 * NFC and app changes. Most signals become an EventContext that reportEvent hands to
 * ownerService.handleEvent on a background job. Bursty sources go through Rx subjects that
 * debounce them on their own handler workers before the service sees them. The workers
 * "DynamicReceivers", "Profiles", "BTNear" and "Inbox" are created with the object and quit in
 * onDestroy. startListening and stopListening pair RxEvents registration with the phone-state
 * subscription.
 */
package com.fenvolia.taskerm.helper

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.SensorEvent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.os.Message
import com.fenvolia.taskerm.call.IncomingPhoneStateHandler
import com.fenvolia.taskerm.event.EventWithExtras
import com.fenvolia.taskerm.event.EventRegistry
import com.fenvolia.taskerm.event.app.AppChangedConfig
import com.fenvolia.taskerm.event.app.AppChangedEvent
import com.fenvolia.taskerm.event.net.BluetoothConnectDisconnectEvent
import com.fenvolia.taskerm.event.net.BluetoothDeviceQuery
import com.fenvolia.taskerm.event.net.OutputBluetoothDevice
import com.fenvolia.taskerm.event.net.OutputBluetoothDeviceKt
import com.fenvolia.taskerm.media.MediaKeyController
import com.fenvolia.taskerm.media.VolumeKey
import com.fenvolia.taskerm.rx.OnEvent
import com.fenvolia.taskerm.rx.RxEvents
import com.fenvolia.taskerm.rx.ThreadMode
import com.fenvolia.taskerm.rx.debounceByKey
import com.fenvolia.taskerm.rx.debounceSmart
import com.fenvolia.taskerm.rx.observeAndSubscribeIn
import com.fenvolia.taskerm.rx.observeIn
import com.fenvolia.taskerm.rx.subscribeIn
import com.fenvolia.taskerm.securesettings.SecureSetting
import com.fenvolia.taskerm.securesettings.SecureSettingChange
import com.fenvolia.taskerm.securesettings.CustomSettingListener
import com.fenvolia.taskerm.securesettings.SecureSettings
import com.fenvolia.taskerm.securesettings.SettingsTable
import com.fenvolia.taskerm.util.AppBasic
import com.fenvolia.taskerm.util.Compat
import com.fenvolia.taskerm.util.IntFromString
import com.fenvolia.taskerm.util.connectivityManager
import com.fenvolia.taskerm.util.equalsIgnoreNulls
import com.fenvolia.taskerm.util.HandlerKt
import com.fenvolia.taskerm.util.ThrowableUtils
import com.fenvolia.taskerm.util.containsAny
import com.fenvolia.taskerm.util.isTrue
import com.fenvolia.taskerm.util.readRssiOptional
import com.fenvolia.taskerm.util.tryOrNull
import com.fenvolia.taskerm.util.DefaultLazyHandlerWorker
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import net.ixletro.android.taskerm.ActionInfoUtil
import net.ixletro.android.taskerm.ElementHost
import net.ixletro.android.taskerm.EventContext
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.MonitorService
import net.ixletro.android.taskerm.TaskerProfile
import net.ixletro.android.taskerm.ReceiverDynamic
import net.ixletro.android.taskerm.ReceiverStaticInternal
import net.ixletro.android.taskerm.StateContext
import net.ixletro.android.taskerm.TaskerDataStore
import net.ixletro.android.taskerm.TaskerVariables
import java.util.concurrent.TimeUnit

class FeatureFlags(service: MonitorService) : ServicePermissionHelper<MonitorService>(service, "M") {


    companion object {
        /**
         * Set from outside through the static setter; while it is null, hasEventId answers false
         * for every id.
         */
        var eventIds: Set<Int>? = null
            @JvmStatic set
        var allowedIds: Set<Int>? = null
            @JvmStatic set

        fun postEvent(event: EventWithExtras) {
            RxEvents.post(event)
        }

        /**
         * The modifier runs after the action is set, so it can add extras or replace the action
         * before the intent goes to ReceiverStaticInternal with the given code.
         */
        fun sendEvent(context: Context, eventAction: String, code: Int = -1, modifier: (Intent) -> Unit = {}) {
            val intent = Intent(context, ReceiverStaticInternal::class.java)
            intent.action = eventAction
            modifier(intent)
            MonitorService.sendIntent(context, intent, code)
        }

        fun hasEventId(id: Int): Boolean = eventIds?.contains(id) ?: false

        /**
         * True when TaskerVariables reports id 60 active or when event id 2081 is in eventIds.
         */
        fun isEventMonitorNeeded(): Boolean = TaskerVariables.isActiveId(60) || hasEventId(2081)
    }

    /**
     * Sensor work shares the Profiles worker, so sensor handling and profile handling run one
     * after another on the same thread.
     */
    override fun getSensorsScheduler(): DefaultLazyHandlerWorker = profilesThread

    override fun getScheduler(): Scheduler = com.fenvolia.taskerm.rx.RxUtils.backgroundScheduler

    private val dynamicReceiversThread = HandlerKt.defaultHandlerWorker("DynamicReceivers")
    private val profilesThread = HandlerKt.defaultHandlerWorker("Profiles")

    /**
     * Built on first use, by getEventsFor or by startPhoneStateSubscription.
     */
    private val phoneStateHandler by lazy {
        IncomingPhoneStateHandler()
    }

    private val lock = Any()

    /**
     * Returns whatever the phone-state handler reports for this action and bundle.
     */
    fun getEventsFor(eventAction: String, bundle: Bundle?): Boolean =
        phoneStateHandler.handlePhoneStateEvent(eventAction, bundle)

    /**
     * Registers a receiver that does nothing, only to read the return value of registerReceiver,
     * which is the current sticky broadcast matching the filter. The receiver is unregistered at
     * once. The result is null when no sticky intent matches or when registration throws.
     */
    fun getIntentForFilter(f: IntentFilter): Intent? {
        var i: Intent? = null
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
            }

        }.let { receiver ->
            try {
                i = ownerService.registerReceiver(receiver, f, null, null)
            } catch (e: Exception) {

                Logger.logErrorException("M", "Error registering null receiver: $f", e)
            } finally {
                // Unregistering runs even after a failed registration. Its own exception is logged
                // rather than thrown, so the method still returns.
                try {
                    ownerService.unregisterReceiver(receiver)
                } catch (e: Exception) {

                    Logger.logErrorException("M", "Error unregistering null receiver: $f", e)
                }
            }
        }
        return i
    }

    /**
     * Created on the first volume or media-key registration.
     */
    val mediaSession by lazy {
        MediaKeyController(service)
    }

    /**
     * Passing the DynamicReceivers handler makes onReceive run on that worker instead of the main
     * thread. The return value is the sticky intent, if any.
     */
    fun getDynamicReceiverFilter(receiver: ReceiverDynamic, intentFilter: IntentFilter): Intent? =
        ownerService.registerReceiver(
            receiver,
            intentFilter,
            null,
            dynamicReceiversThread.handler
        )

    fun getProfilesThread() = profilesThread

    /**
     * A PublishSubject keeps nothing, so devices published before startBtNearListening subscribes
     * are dropped.
     */
    private val btDevicePublisher by lazy {
        PublishSubject.create<BluetoothDevice>()
    }

    private val btNearThread = HandlerKt.defaultHandlerWorker("BTNear")

    private var btDisposable: Disposable? = null

    /**
     * Disposing the old subscription first means repeated calls leave one pipeline, not several.
     * Devices are debounced by address over 10 seconds, then each goes to checkBtNear. An error is
     * reported and ends the stream until this is called again.
     */
    fun startBtNearListening() {
        btDisposable?.dispose()
        val disposable = btDevicePublisher
            .observeAndSubscribeIn(btNearThread)
            .debounceByKey(10, TimeUnit.SECONDS) { it.address }
            .flatMapCompletable { btDevice ->
                ownerService.checkBtNear(btDevice, 2, "btDevicePublisher")
            }
            .subscribe(
                {
                }, {
                    ThrowableUtils.reportError(it, ownerService, "btDevicePublisher")
                }
            )
        // Kept both in the helper's disposables and in btDisposable, so stopBtNearListening can
        // dispose this one alone.
        addDisposable(disposable)
        btDisposable = disposable
    }

    private var phoneStateDisposable: Disposable? = null

    /** The number of the call that rings, until it is answered or ends. */
    private var ringingNumber: String? = null

    private fun startPhoneStateSubscription() {
        phoneStateDisposable?.dispose()
        // The callback hands each inner subscription to addDisposable, so those are tracked along
        // with the rest.
        val grouped = phoneStateHandler.observePhoneState(ownerService, profilesThread) { addDisposable(it.subscribe()) }
        val disposable = grouped
            .observeIn(profilesThread)
            .subscribeIn(profilesThread)
            .subscribe({ phoneState ->
                val eventCode = phoneState.callStateCode
                // A state with no known code is logged and dropped, so it never reaches
                // ringingNumber tracking.
                if (eventCode == null) {
                    Logger.warn("M", "Unknown phone state: ${phoneState.state}")
                    return@subscribe
                }
                // code 6 carries the phone number, so the service builds that event itself
                val taskerEvent = if (eventCode == 6) {
                    ownerService.createCallEvent(phoneState.incomingNumber)
                } else {
                    EventContext(eventCode)
                }
                // Variables 20 and 30 are cleared before the code 4 event is reported, so tasks it
                // triggers already see them empty.
                if (eventCode == 4) {
                    ownerService.setVariable(20, "", true)
                    ownerService.setVariable(30, "", true)
                }
                onOccuredEvent(taskerEvent)
                // ringing that goes to idle with no offhook between is a missed call from that number
                when (eventCode) {
                    // Trace: code 6 with number "555" stores "555", then code 4 clears it and
                    // raises event 2003 with "555". If code 2 comes between them, 4 finds null and
                    // raises nothing. A null incoming number is stored as "", so the 2003 event
                    // still fires, with an empty string.
                    6 -> ringingNumber = phoneState.incomingNumber ?: ""
                    2 -> ringingNumber = null
                    4 -> ringingNumber?.let {
                        ringingNumber = null
                        onOccuredEvent(EventContext(2003).apply { setStr(0, it) })
                    }
                }
            }, {
                // Printing is all the error handling; the Rx error ends this subscription.
                it.printStackTrace()
            })
        addDisposable(disposable)
        phoneStateDisposable = disposable
    }

    fun stopBtNearListening() {
        btDisposable?.dispose()
        btDisposable = null
    }

    /**
     * A null device or a missing event code 2080 does nothing. Name and address are read on the
     * caller's thread; the query, the output device and the RSSI read are all built inside the
     * background job.
     */
    fun reportBluetoothConnection(bd: BluetoothDevice?, wasJustConnected: Boolean) {
        bd?.let { device ->
            if (ownerService.hasEventCode(2080)) {
                val deviceName = device.name
                val address = device.address
                runOnBackground {
                    val inputConnected = BluetoothDeviceQuery(deviceName, address, OutputBluetoothDevice::class.java)
                    val bluetoothDeviceToPass = OutputBluetoothDeviceKt.toOutputDevice(device, ownerService, wasJustConnected, device.readRssiOptional(ownerService, 1000, wasJustConnected))
                    // Requires a BluetoothConnectDisconnectEvent in the registry; if none is present,
                    // the cast of null to a non-null type throws inside the background job.
                    val event = EventRegistry.getAllEvents().values.firstOrNull { it is BluetoothConnectDisconnectEvent } as BluetoothConnectDisconnectEvent
                    event.trigger(ownerService, ownerService, inputConnected, bluetoothDeviceToPass, null, null)
                }
            }
        }
    }

    /**
     * Only reaches checkBtNear while the startBtNearListening pipeline is subscribed.
     */
    fun publishBtDevice(bd: BluetoothDevice) {
        btDevicePublisher.onNext(bd)
    }

    /**
     * Always appends one event 2076, even for a null bundle. Arg 0 and arg 1 are set only when the
     * matching bundle key holds a string.
     */
    fun addNfcEvent(occuredEvents: ArrayList<EventContext>, bundle: Bundle?) {
        EventContext(2076).apply {
            bundle?.getString("nfctvalue")?.let {
                setStr(0, it)
            }
            bundle?.getString("nfctpayload")?.let {
                setStr(1, it)
            }
        }.let {
            occuredEvents.add(it)
        }
    }

    /**
     * Unlike the Bluetooth path, this triggers the registered AppChangedEvent on the caller's
     * thread.
     */
    fun reportAppChanged(appPackage: String) {
        val input = AppChangedConfig(appPackage, AppBasic::class.java)
        val basic = AppBasic(context, appPackage)
        // Same precondition as the Bluetooth case: an AppChangedEvent must be registered, or the
        // cast throws.
        val event = EventRegistry.getAllEvents().values.firstOrNull { it is AppChangedEvent } as AppChangedEvent
        event.trigger(ownerService, ownerService, input, basic, null, null)
    }

    @TargetApi(26)
    fun startVolumeListening() {
        updateVolumeListening()
    }

    fun startKeyListening() {
        updateKeyListening()
    }

    @TargetApi(26)
    fun updateVolumeListening(listen: Boolean = ownerService.hasEventCode(2079)) {
        if (Compat.isLimited()) return

        if (listen) {
            val volumeEvents = getConnectedProfilesByFirst(2079)
                .filter { it.isEnabled }
                .map { it.eventContext }
                .filterNotNull()
            // arg 0: 0 = up, 1 = down, 2 = both
            val listenDown = volumeEvents.any { it.getIntArg(0)?.intValue.containsAny(1, 2) }
            // Example: enabled profiles with arg 0 set to 0 and to 1 make both flags true; a
            // single profile with 2 does the same.
            val listenUp = volumeEvents.any { it.getIntArg(0)?.intValue.containsAny(0, 2) }
            mediaSession.registerVolumeKeyListener(listenDown, listenUp, profilesThread.handler) { volumeKeyAndCount ->
                val event = EventContext(2079)
                // Any key other than Up is reported as 1. The repeat count goes both into arg 1
                // and into the %keycount extra.
                event.setInt(0, if (volumeKeyAndCount.volumeKey == VolumeKey.Up) 0 else 1)
                event.setStr(1, volumeKeyAndCount.repeatCount.toString())
                val bundle = Bundle()
                bundle.putString("%keycount", volumeKeyAndCount.repeatCount.toString())
                reportEvent(event, bundle = bundle)
            }
        } else {
            mediaSession.unregisterVolumeKeyListener()
        }
    }

    /**
     * Mirrors updateVolumeListening, but for state 105 and media keys. Keys are consumed when any
     * enabled profile's state 105 has bool arg 3 true; a missing arg counts as false.
     */
    fun updateKeyListening(listen: Boolean = ownerService.hasStateCode(105)) {
        if (Compat.isLimited()) return
        if (listen) {
            val keyStates = getConnectedProfilesBySecond(105)
                .filter { it.isEnabled }
                .map { it.getStatesWithCode(105) }
                .filter { it.size > 0 }
                .flatten()
            val consume = keyStates.any { it.getBoolArg(3)?.boolValue ?: false }
            mediaSession.registerMediaKeyListener(consume, profilesThread.handler) { ownerService.onKeyEvent(it) }
        } else mediaSession.unregisterMediaKeyListener()

    }

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var networkDisposable: CompositeDisposable? = null
    private val networkLock = Object()
    /**
     * Runs under networkLock and does nothing when no callback is stored. The disposable is
     * cleared only together with a stored callback.
     */
    fun stopNetworkCallback() {
        synchronized(networkLock) {
            networkCallback?.let { callback ->
                ownerService.connectivityManager?.unregisterNetworkCallback(callback)
                networkCallback = null
                networkDisposable?.let { it.dispose() }
                networkDisposable = null
            }
        }
    }

    /**
     * The first call creates publisherLight, which starts its debounce pipeline.
     */
    fun onSensorEvent(event: SensorEvent) {
        publisherLight.onNext(event)

    }

    /**
     * The workers are quit before super.onDestroy. handlerProfiles is the Profiles worker, reached
     * a second time through the getter.
     */
    override fun onDestroy() {
        dynamicReceiversThread.quit()
        profilesThread.quit()
        inbox.quit()
        handlerProfiles.quit()
        btNearThread.quit()

        super.onDestroy()
    }

    /**
     * Walks every enabled profile and each of its contexts. Type 7 is cast to EventContext and
     * types 4 to 6 to StateContext; other types are skipped. An action runs only when its filter
     * result passes isTrue(), and it gets the profile id, not the context index.
     */
    fun forEachEventContext(
        aptData: TaskerDataStore,
        eventFilter: ((EventContext) -> Boolean)?,
        eventAction: ((EventContext, Int) -> Unit)?,
        stateFilter: ((StateContext) -> Boolean)?,
        stateAction: ((StateContext, Int) -> Unit)?
    ) {
        aptData.profileIds.let { contexts ->
            contexts.forEach { context ->
                aptData.getProfile(context).let { task ->
                    if (task.isEnabled) {
                        task.contextCount.let {
                            (0 until it).forEach { j ->
                                val state = task.getContext(j)
                                when {
                                    task.getContextType(j) == 7 -> (state as EventContext).let {
                                        eventFilter?.invoke(it).isTrue().let { succeeded ->
                                            if (succeeded) {
                                                eventAction?.invoke(
                                                    it,
                                                    context
                                                )
                                            }
                                        }
                                    }
                                    task.getContextType(j) in 4..6 -> (state as StateContext).let {
                                        stateFilter?.invoke(it).isTrue().let { succeeded ->
                                            if (succeeded) {
                                                stateAction?.invoke(
                                                    it,
                                                    context
                                                )
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the old listeners, then adds one for each matching event or state. With none, it
     * returns without starting. Otherwise each reported change goes to broadcastSettingChange.
     */
    fun listenSecureSettings(aptData: TaskerDataStore, secureSettingListener: CustomSettingListener) {
        secureSettingListener.removeAllListeners()
        forEachEventContext(aptData,
            EventCodeFilter,
            { it, i -> addSettingListener(secureSettingListener, it, i) },
            StateCodeFilter,
            { it, i -> addSettingListener(secureSettingListener, it, i) }
        )

        if (!secureSettingListener.hasListeners) {
            Logger.log("M", "No Custom Setting listeners needed")
            return
        }

        Logger.log("M", "Listening for changes in ${secureSettingListener.listenerCount} Custom Settings")

        secureSettingListener.startListening({
            broadcastSettingChange(it)
        }, {
            it.printStackTrace()
        })
    }

    /**
     * The name is resolved through variables, and an empty resolved name adds nothing. The raw
     * text and the profile id i are stored with the listener.
     */
    fun addSettingListener(
        secureSettingListener: CustomSettingListener,
        esc: ElementHost,
        i: Int
    ) {
        val type = readSecureSettingType(esc)
        val name = readSettingName(esc)
        if (name.isEmpty()) return
        val secureSetting = SecureSetting(type, name)
        val unreplacedString = readSettingNameUnreplaced(esc)
        secureSettingListener.addListener(secureSetting, i, unreplacedString)
    }

    /**
     * A refresh-only change sends no intent but still calls handleChange(186, true). The last
     * sendIntent argument is true whenever this runs off the main thread.
     */
    private fun broadcastSettingChange(change: SecureSettingChange) {
        if (!change.isRefreshOnly) {
            val secureSetting = change.setting
            Intent(context, ReceiverStaticInternal::class.java).apply {
                action = "net.ixletro.android.tasker.CUSSETCHNG"
                putExtra("stttyp", secureSetting.type.ordinal)
                putExtra("sttname", secureSetting.key)
                putExtra("stvalue", secureSetting.value)
            }.let {
                MonitorService.sendIntent(context, it, Looper.myLooper() != Looper.getMainLooper())
            }
        }
        ownerService.handleChange(186, true)

    }

    private fun stopPhoneListening() {
        phoneStateDisposable.let {
            it?.dispose()
            phoneStateDisposable = null
        }
    }

    fun startListening() {
        addDisposable(RxEvents.register(this).subscribe())
        startPhoneStateSubscription()
    }

    fun stopListening() {
        RxEvents.unregister(this)
        stopPhoneListening()
    }

    /**
     * Looks up profile ids under this event code in eventProfileIds and loads each from data. A
     * missing map, key or data gives an empty list, and profiles that load as null are dropped.
     */
    fun getConnectedProfilesByFirst(first: Int): List<TaskerProfile> {
        return ownerService.eventProfileIds?.let {
            it.get(first)?.let { firstList ->
                firstList.mapNotNull { secondEventString ->
                    ownerService.data?.let {
                        it.getProfile(secondEventString)
                    }
                }
            }
        } ?: ArrayList()
    }

    /**
     * Same lookup as getConnectedProfilesByFirst, but through stateProfileIds and a state code.
     */
    fun getConnectedProfilesBySecond(second: Int): List<TaskerProfile> {
        return ownerService.stateProfileIds?.let {
            it.get(second)?.let { firstList ->
                firstList.mapNotNull { secondEventString ->
                    ownerService.data?.let {
                        it.getProfile(secondEventString)
                    }
                }
            }
        } ?: ArrayList()
    }

    /**
     * Null when reading arg 0 throws, when parsing its text throws, or when the parse yields no
     * number.
     */
    fun getEventStringOrNull(eventFull: EventContext): Int? {
        return tryOrNull { eventFull.getStringArg(0).value }?.let { text ->
            tryOrNull { IntFromString(text) }?.number
        }
    }

    /**
     * Returns arg 1 as stored, with no variable replacement, unlike readSettingName.
     */
    fun readSettingNameUnreplaced(esc: ElementHost): String {
        return esc.getStringArg(1).value
    }

    /**
     * Resolves the arg's text through TaskerVariables against the service.
     */
    fun readStringArg(esc: ElementHost, i: Int): String {
        val t = esc.getStringArg(i)
        return TaskerVariables.getValue(ownerService, t.value)
    }

    fun readSettingName(esc: ElementHost): String {
        return readStringArg(esc, 1)
    }

    /**
     * Maps int arg 0 to a settings table through ActionInfoUtil.
     */
    fun readSecureSettingType(esc: ElementHost): SettingsTable {
        val esvType = esc.getIntArg(0)
        return ActionInfoUtil.secureSettingType(esvType.intValue)
    }

    /**
     * blockingGet holds the calling thread until the setting is read. The single value is returned
     * as a one-element array.
     */
    fun readSettingValues(state: StateContext): Array<String> {
        return state.let { esc ->
            val settingType = readSecureSettingType(esc)
            val name = readSettingName(esc)

            SecureSetting(
                settingType,
                name
            ).let {
                SecureSettings.readSetting(ownerService, it).blockingGet()
            }
        }.let {
            arrayOf(it)
        }
    }

    /**
     * Sensor events are debounced by 800 ms and then observed on the Profiles worker before the
     * service processes them.
     */
    private val publisherLight: PublishSubject<SensorEvent> by lazy {
        PublishSubject.create<SensorEvent>().apply {
            subscribeObservable(
                this
                    .debounceSmart(800, TimeUnit.MILLISECONDS)
                    .observeIn(handlerProfiles)
            ) {
                service.processSensorEvent(it)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * True only when a receiver's filter matches (nulls ignored) and its id equals id. A null
     * receiver list gives false.
     */
    fun hasDynamicReceiver(filter: IntentFilter, id: Int): Boolean {
        return ownerService.dynamicReceivers?.any {
            it.filter.equalsIgnoreNulls(filter) && it.id == id
        } ?: false
    }

    /**
     * Posts what 0 to the Inbox worker. The result is sendMessage's own: false when the message
     * could not be queued.
     */
    fun addToInbox(intent: Intent?, code: Int, repeat: Boolean): Boolean {
        val handler = inbox.handler
        return handler.sendMessage(Message.obtain(handler, 0, InboxMessage(intent, code, repeat)))
    }

    /**
     * Called by RxEvents on a background thread, and also directly from the phone-state
     * subscription.
     */
    @OnEvent(threadMode = ThreadMode.Background)
    fun onOccuredEvent(occuredEvent: EventContext) {
        Logger.log("M", "occurred standalone event: ${occuredEvent.getLabel(ownerService)}")
        reportEvent(occuredEvent, "onOccuredEvent")
    }

    @OnEvent(threadMode = ThreadMode.Background)
    fun onOccuredEventWithExtras(eventWithExtras: EventWithExtras) {
        val event = eventWithExtras.event
        Logger.log("M", "occurred standalone event with extras: ${event.getLabel(ownerService)}")
        reportEvent(event, "onOccuredEvent", eventWithExtras.extraVars)
    }

    /**
     * The handling runs in the service's background runner under tag, passing -1 and the optional
     * extras bundle.
     */
    fun reportEvent(event: EventContext, tag: String = "reportEvent", bundle: Bundle? = null) {
        ownerService.runInBackground(Runnable {
            ownerService.handleEvent(-1, event, bundle)
        }, tag)
    }

    /**
     * Gives true or false when the action decides the state, otherwise null. Example:
     * CONNECTION_STATE_CHANGED with state 2 gives true, 0 gives false, 1 gives null, and a null
     * bundle gives null.
     */
    fun getBtConnectionState(action: String, bundle: Bundle?): Boolean? {
        return when (action) {
            "android.bluetooth.device.action.ACL_CONNECTED" -> true
            "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED" -> {
                if (bundle == null) return null
                when (bundle.getInt("android.bluetooth.adapter.extra.CONNECTION_STATE")) {
                    0 -> false
                    2 -> true
                    else -> null
                }
            }
            "android.bluetooth.device.action.ACL_DISCONNECTED" -> false
            else -> null
        }
    }

    val handlerProfiles get() = getProfilesThread()
    /**
     * Runs on the Inbox worker under lock. A message with a null intent is ignored entirely.
     * Otherwise the intent is queued, and processInboxCode runs only when repeat is set.
     */
    private val inbox = HandlerKt.handlerWorker("Inbox") { message: InboxMessage ->
        synchronized(lock) {
            message.intent?.let {
                service.inboxIntents.add(it)
                if (message.repeat) {
                    service.processInboxCode(message.code)
                }
            }
        }
    }

    /**
     * Carries addToInbox's arguments unchanged to the Inbox worker.
     */
    class InboxMessage(val intent: Intent?, val code: Int, val repeat: Boolean)

}
