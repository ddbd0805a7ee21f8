/*
 * Keeps one sensor monitor per id, each registering a platform sensor listener and turning its
 * readings into action inputs that a subclass handles. startMonitor derives an id from the profile
 * and state, reuses or builds the monitor for it and starts it, while stopMonitor and
 * stopAllMonitors halt monitors and drop them from the map. Each monitor's readings pass through a
 * forwarder, which either hands them straight to a result handler or pushes them into a
 * BehaviorSubject whose rate-limited stream calls that same handler. The handler builds the
 * ActionInput, adds the sensor type, prefixes the variable names and calls handleMonitorEvent.
 */
package com.fenvolia.taskerm.monitor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.TriggerEvent
import android.os.Handler
import com.fenvolia.taskerm.event.sensor.AnySensorInput
import com.fenvolia.taskerm.event.sensor.MinIntervalType
import com.fenvolia.taskerm.event.sensor.OutputAnySensor
import com.fenvolia.taskerm.inputoutput.value.ActionInput
import com.fenvolia.taskerm.inputoutput.value.VariableOutput
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.util.findSensor
import com.fenvolia.taskerm.util.isNotNullOrEmpty
import com.fenvolia.taskerm.util.isOneShot
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import net.ixletro.android.taskerm.ElementHost
import net.ixletro.android.taskerm.MonitorService
import net.ixletro.android.taskerm.TaskerProfile

@Suppress("DEPRECATION")
abstract class SensorMonitor<THasArguments : ElementHost, TId>(
    private val conditionBase: MonitoredConfigurable<*, *, *, *, *, *>,
    val variablePrefix: String
) {
    /**
     * A plain HashMap with no locking of its own, created on first use; an entry exists only for a
     * monitor that was built successfully.
     */
    private val monitorsById by lazy { HashMap<TId, SensorMonitor2<AnySensorInput, THasArguments>>() }

    private fun createMonitor(
        service: MonitorService,
        id: TId,
        input: AnySensorInput,
        state: THasArguments
    ): SensorMonitor2<AnySensorInput, THasArguments>? {
        // Either lookup failing returns null, so startMonitor stores nothing and reports false.
        val sensorType = input.getType(service) ?: return null
        val sensor = service.findSensor(sensorType.toString()) ?: return null
        // One handler per monitor, holding the id and state so every emission reaches
        // handleMonitorEvent with the arguments the monitor was created with.
        val handler = SensorResultHandler(service, sensor, input, id, state)
        // values only go through a stream when they have to be rate-limited
        val subject = when {
            // A stream is created only when a real rate-limiting mode is chosen. Null and None
            // both deliver each value straight to the handler. The stream subscribes on a
            // background thread after the sensor is registered: it keeps the latest reading for it.
            input.minIntervalType != null && input.minIntervalType != MinIntervalType.None -> io.reactivex.subjects.BehaviorSubject.create<Any>()
            else -> null
        }
        // The operator is chosen by minIntervalType, and minIntervalNotNull is used as its window
        // in milliseconds; when subject is null there is no subscription, and stopMonitor's
        // dispose does nothing.
        val subscription = subject?.let {
            when (input.minIntervalType) {
                MinIntervalType.Throttle -> RxUtils.throttle(
                    it,
                    input.minIntervalNotNull.toLong(),
                    TimeUnit.MILLISECONDS
                )
                MinIntervalType.Debounce -> RxUtils.debounce(
                    it,
                    input.minIntervalNotNull.toLong(),
                    TimeUnit.MILLISECONDS
                )
                MinIntervalType.Sample -> RxUtils.sample(
                    it,
                    input.minIntervalNotNull.toLong(),
                    TimeUnit.MILLISECONDS
                )
                // Buffer emits lists, which are converted to arrays, so the handler receives an
                // Array<Any> holding every reading from one window.
                MinIntervalType.Buffer -> RxUtils.buffer(
                    it,
                    input.minIntervalNotNull.toLong(),
                    TimeUnit.MILLISECONDS
                )
                    .map(Function<List<Any>, Array<Any>> { list -> list.toTypedArray() })
                else -> it
            }
        }
            ?.subscribe(Consumer<Any> { result ->
                handler.emit(result)
            })
        // Both monitor variants below share this forwarder, so they route values in the same way.
        val forwarder = SubscriptionForwarder(subject, handler)

        // One-shot sensors get a trigger-event monitor, and all other sensors get a sensor-event
        // monitor with a sampling period and a report latency.
        val monitor: SensorMonitor2<AnySensorInput, THasArguments> =
            if (sensor.isOneShot) {
                object : TriggerSensorMonitor<AnySensorInput, THasArguments>("Any Sensor $sensorType", conditionBase) {
                    private val sensorTypeCode = sensorType
                    private val wakeUp = sensor.isWakeUpSensor

                    override fun getSensorType(): Int {
                        return sensorTypeCode
                    }

                    override fun onValue(service: MonitorService, value: Any?) {
                        forwarder.forward(value)
                    }

                    override fun convertEvent(event: TriggerEvent): Any {
                        return OutputAnySensor(event)
                    }

                    /**
                     * The base stop runs first, and then the rate-limiting stream is disposed so
                     * no buffered value reaches the handler afterwards.
                     */
                    override fun stopMonitor(service: MonitorService) {
                        super.stopMonitor(service)
                        subscription?.dispose()
                    }

                    override fun isContinuous(): Boolean {
                        return wakeUp
                    }
                }
            } else {
                object : SensorEventMonitor<AnySensorInput, THasArguments>(
                    "Any Sensor $sensorType",
                    conditionBase
                ) {
                    private val samplingPeriod: Int = input.delayNotNull
                    /**
                     * With no rate limiting the requested latency is used as is; otherwise it is
                     * scaled to 80% and rounded, so 1000 becomes 800 and 333 becomes 266.
                     */
                    private val maxReportLatency: Int = if (input.isMinIntervalTypeNone)
                        input.maxLatencyNotNull
                    else
                        (input.maxLatencyNotNull.toFloat() * 0.8).roundToInt()
                    /**
                     * The callback handler is taken from the monitor thread once, when the monitor
                     * is built, and sensor callbacks are delivered on it.
                     */
                    private val callbackHandler = service.threadManager.getMonitorThread().getHandler()
                    private val sensorTypeCode = sensorType
                    private val wakeUp = sensor.isWakeUpSensor

                    override fun getSamplingPeriod(): Int = samplingPeriod
                    override fun getMaxReportLatency(): Int = maxReportLatency
                    override fun getHandler(): Handler? {
                        return callbackHandler
                    }

                    override fun getSensorType(): Int {
                        return sensorTypeCode
                    }

                    override fun onValue(service: MonitorService, value: Any?) {
                        forwarder.forward(value)
                    }

                    override fun convertEvent(event: SensorEvent): Any {
                        return OutputAnySensor(event)
                    }

                    override fun isContinuous(): Boolean {
                        return wakeUp
                    }

                    /**
                     * As with the trigger variant, the stream is disposed only after the base stop
                     * has run.
                     */
                    override fun stopMonitor(service: MonitorService) {
                        super.stopMonitor(service)
                        subscription?.dispose()
                    }
                }
            }

        return monitor
    }

    fun stop(service: MonitorService) {
        stopAllMonitors(service)
    }

    fun startMonitor(service: MonitorService, profile: TaskerProfile, state: THasArguments, input: AnySensorInput): Boolean {
        val id = createMonitorId(service, profile, state)
        // A monitor already stored for the id is reused and started again; otherwise a new one is
        // built, and if building fails the method returns false without touching the map.
        val monitor = monitorsById[id] ?:
            createMonitor(service, id, input, state) ?:
                return false
        // For a reused monitor this store changes nothing; for a new one it lets stopMonitor and
        // stopAllMonitors find it later.
        monitorsById[id] = monitor
        monitor.startMonitor(service)
        return true
    }

    fun stopAllMonitors(service: MonitorService) {
        // onEach returns the same map, so clear runs only after every monitor has been halted.
        monitorsById.onEach {
            it.value.halt(service)
        }.clear()
    }

    fun stopMonitor(service: MonitorService, profile: TaskerProfile, state: THasArguments, input: AnySensorInput) {
        val id = createMonitorId(service, profile, state)
        // For an id with no monitor both calls do nothing.
        monitorsById[id]?.halt(service)
        monitorsById.remove(id)
    }

    fun isEnabled(service: MonitorService): Boolean {
        return true
    }

    @Suppress("WeakerAccess")
    abstract fun createMonitorId(context: Context, profile: TaskerProfile, state: THasArguments): TId

    abstract fun handleMonitorEvent(service: MonitorService, input: AnySensorInput, actionInput: ActionInput, id: TId, state: THasArguments)

    private inner class SubscriptionForwarder(
        private val subject: io.reactivex.subjects.BehaviorSubject<Any>?,
        private val handler: SensorResultHandler
    ) {
        fun forward(value: Any?) {
            value ?: return
            // With a subject, onNext returns Unit and the elvis is skipped; without one, the safe
            // call yields null, so the value goes straight to the handler.
            subject?.onNext(value) ?: handler.emit(value)
        }
    }

    private inner class SensorResultHandler(
        private val service: MonitorService,
        private val sensor: Sensor,
        private val input: AnySensorInput,
        private val id: TId,
        private val state: THasArguments
    ) {
        fun emit(result: Any?) {
            val actionInput = ActionInput()
            actionInput.populate(service, result)
            // The sensor type is added before prefixing, so it gets the prefix like every other
            // output.
            actionInput.add(VariableOutput("as", "sensor_type", sensor.type.toString()))
            // Each output name gets variablePrefix prepended, so prefix "x" turns "sensor_type"
            // into "xsensor_type".
            if (variablePrefix.isNotNullOrEmpty()) {
                actionInput.onEach {
                    it.name = variablePrefix + it.name
                }
            }

            // The id and state passed on are the ones captured when the monitor was built, not
            // values looked up again.
            handleMonitorEvent(service, input, actionInput, id, state)
        }
    }
}
