/*
 * Routes many unrelated callback interfaces through one class. Each instance stores a target
 * object and an integer kind. Each overridden method casts target to the type it expects, and
 * where several behaviours share one method it switches on kind. Callers must pair each kind with
 * a matching target, because a mismatch only shows up as a ClassCastException when the callback
 * fires. The Task completion handler turns auth results into replies on a PendingResult, the
 * one-argument invoke feeds player and metrics listeners, createInstance builds objects by
 * constructor or allocator, and removeListener edits shared snapshot observer state under its
 * lock.
 */
package app.bridge

import actioncode.ActionData

import analytics.EventTime
import analytics.MetricsListener

import android.app.Activity

import auth.ActionCodeResult
import auth.EmailChangeInfo
import auth.SignInResult

import authbridge.ActionCodeDataMessage
import authbridge.ActionCodeInfoMessage
import authbridge.Converters
import authbridge.PendingResult

import channel.MethodResult
import channel.ReplyHandler

import com.adapty.flutter.AdaptyFlutterPlugin
import com.adapty.internal.crossplatform.ActivityProvider
import com.adapty.internal.crossplatform.ResultCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import errors.ExceptionMapper

import flac.StreamInfo
import flac.TimestampConverter

import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList

import jsoninternal.Allocator
import jsoninternal.InstanceConstructor

import jsonreflect.ReflectionUtil

import keyevent.HandledCallback

import mapping.Mapper

import mediautil.ListenerEvent
import mediautil.MediaUtil
import mediautil.ValueConsumer

import payload.Payload

import playback.DecoderStats
import playback.PlayerComponentListener

import player.MediaInfo
import player.PlaybackError
import player.PlayerListener
import player.TimedMetadata
import player.TrackSelectionSettings

import plugin.PluginBinding

import relay.Relay

import snapshot.SnapshotState

import source.LoadData
import source.LoadInfo

import text.CueList

import transform.Transformable
import transform.Transformer

/**
 * Shared callback: [kind] selects what each interface method does and
 * [target] holds the object that behaviour works on.
 */
class TaggedCallback(@JvmField val target: Any?, @JvmField val kind: Int) :
    TimestampConverter,
    InstanceConstructor<Any?>,
    Mapper<Any?, Any?>,
    ValueConsumer<Any?>,
    ReplyHandler<Any?>,
    ActivityProvider,
    ResultCallback<Any?>,
    ListenerEvent<Any?>,
    OnCompleteListener<Any?> {

    /**
     * Only target and kind are kept, so this behaves exactly like the primary constructor with the
     * same two values.
     */
    constructor(eventTime: EventTime?, target: Any?, kind: Int) : this(target, kind)

    /**
     * Stores only loadData, with kind 19. Because invoke(v) has no branch for 19, such a callback
     * takes the default branch there, which copies loadData.dataType into the MetricsListener's
     * ioErrorType.
     */
    constructor(
        eventTime: EventTime?,
        loadInfo: LoadInfo?,
        loadData: LoadData?,
        error: IOException?,
        wasCanceled: Boolean
    ) : this(loadData, 19)

    /**
     * Wraps an observer with kind 7, and removeListener later compares the registered observers
     * against this stored target.
     */
    constructor(observer: Function2<*, *, *>?) : this(observer, 7)

    override fun seekToSampleIndex(value: Long): Long {
        val info = (target as StreamInfo)
        // Scales the value by sampleRate / 1,000,000 and clamps the result to the range 0 through
        // totalSamples - 1. For example, 500000 at 44100 Hz gives 22050, and with 10000 total
        // samples that is clamped to 9999.
        return MediaUtil.constrainValue(value * info.sampleRate / 1000000L, 0L, info.totalSamples - 1L)
    }

    override fun accept(v: Any?) {
        // The nullable cast lets a null value reach deliver, and target must be a Relay.
        val payload = v as Payload?
        (target as Relay).deliver(payload)
    }

    override fun apply(v: Any?): Any? {
        val res = v as Transformable?
        target as Transformer
        // The value is returned as given, so this mapping is an identity on Transformable values.
        // Target must still be a Transformer, or the cast above throws.
        return res
    }

    override fun createInstance(): Any {
        // Kind 1 means target is a no-arg Constructor. Every other kind treats target as a Class
        // and creates it through Allocator.DEFAULT.
        return when (kind) {
            1 -> {
                val constructor = target as Constructor<*>
                try {
                    constructor.newInstance()
                } catch (ex: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describeConstructor(constructor) + "' with no args", ex)
                } catch (ex2: InvocationTargetException) {
                    // The constructor's own exception is used as the cause instead of the
                    // reflective wrapper, so stack traces point at the failing constructor body.
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describeConstructor(constructor) + "' with no args", ex2.cause)
                } catch (ex3: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        ex3
                    )
                }
            }
            else -> {
                val type = target as Class<*>
                try {
                    Allocator.DEFAULT.newInstance(type)
                } catch (ex: Exception) {
                    // Any allocation failure is rethrown unchecked with the type named, so callers
                    // of both branches see RuntimeException.
                    throw RuntimeException(
                        "Unable to create instance of " + type +
                            ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        ex
                    )
                }
            }
        }
    }

    // Drops the first occurrence of this observer from the registered apply observers.
    fun removeListener() {
        // The list is rebuilt and reassigned rather than edited in place, so code holding the
        // previous list keeps seeing it unchanged. Holding SnapshotState.lock across the read and
        // the reassignment stops other holders of that lock from interleaving.
        synchronized(SnapshotState.lock) {
            val observers = SnapshotState.applyObservers as List<*>
            val remaining = ArrayList<Any?>(observers.size)
            var removed = false
            for (observer in observers) {
                // Only the first equal entry is dropped: with observers [a, b, a] and target a,
                // the result is [b, a]. If nothing matches, a copy with the same contents is
                // stored.
                if (!removed && observer == target) {
                    removed = true
                } else {
                    remaining.add(observer)
                }
            }
            SnapshotState.applyObservers = remaining
        }
    }

    override fun onEventReply(reply: Any?) {
        // A null reply counts as not handled, and a reply whose handled field cannot be read as a
        // boolean logs the error and also reports false. Target is another TaggedCallback whose
        // own target is the HandledCallback that receives the answer.
        var handled = false
        if (reply != null) {
            try {
                handled = (reply as org.json.JSONObject).getBoolean("handled")
            } catch (e: org.json.JSONException) {
                android.util.Log.e("KeyEventChannel", "Unable to unpack JSON message: ".plus(e))
            }
        }
        ((target as TaggedCallback).target as HandledCallback).onHandled(handled)
    }

    override fun invoke(): Activity {
        // Asks for the Activity from the stored PluginBinding on every call rather than caching
        // it.
        return AdaptyFlutterPlugin.a(target as PluginBinding?)
    }

    override fun onComplete(task: Task<Any?>) {
        // Every branch follows one pattern. On success, the converted task result goes to
        // result.success or result.complete, and on failure the task's exception is mapped to a
        // Flutter error. Kinds 21, 22, 25, 27 and 28 reply with a user credential, 24 with a
        // String, 23 and unlisted kinds with no value, and 26 with an action code message.
        when (kind) {
            21 -> {
                val result = target as PendingResult
                if (task.isSuccessful) {
                    result.success(Converters.toUserCredential(task.result as SignInResult?))
                } else {
                    result.error(ExceptionMapper.toFlutterError(task.exception))
                }
            }
            22 -> {
                val result = target as PendingResult
                if (task.isSuccessful) {
                    result.success(Converters.toUserCredential(task.result as SignInResult?))
                } else {
                    result.error(ExceptionMapper.toFlutterError(task.exception))
                }
            }
            23 -> {
                val result = target as PendingResult
                if (task.isSuccessful) {
                    result.complete()
                } else {
                    result.error(ExceptionMapper.toFlutterError(task.exception))
                }
            }
            24 -> {
                val result = target as PendingResult
                if (task.isSuccessful) {
                    result.success(task.result as String?)
                } else {
                    result.error(ExceptionMapper.toFlutterError(task.exception))
                }
            }
            25 -> {
                val result = target as PendingResult
                if (task.isSuccessful) {
                    result.success(Converters.toUserCredential(task.result as SignInResult?))
                } else {
                    result.error(ExceptionMapper.toFlutterError(task.exception))
                }
            }
            26 -> {
                val result = target as PendingResult
                if (task.isSuccessful) {
                    val actionCodeResult = task.result as ActionCodeResult
                    // For example, operation 1 becomes message value 3. Code 3 or any unlisted
                    // code becomes 0, which makes the check below throw IllegalStateException out
                    // of onComplete instead of reporting through result.error.
                    val operationCode = actionCodeResult.operation
                    // Message value for the operation code; 0 means no known operation.
                    val operation = when (operationCode) {
                        0 -> 2
                        1 -> 3
                        2 -> 4
                        4 -> 5
                        5 -> 6
                        6 -> 7
                        else -> 0
                    }
                    var email: String? = null
                    val info: ActionData? = actionCodeResult.info
                    val previousEmail: String?
                    if (info != null && operationCode == 1 || operationCode == 0) {
                        email = info!!.emailAddress()
                        previousEmail = null
                    } else if (operationCode != 2 && operationCode != 5) {
                        previousEmail = null
                    } else {
                        val emailChange = info as EmailChangeInfo
                        email = emailChange.email as String?
                        previousEmail = emailChange.previousEmail
                    }
                    // The data message is filled before the operation check, but it is only
                    // delivered once operation is known to be non-zero.
                    val data = ActionCodeDataMessage()
                    data.email = email
                    data.previousEmail = previousEmail
                    val message = ActionCodeInfoMessage()
                    if (operation == 0) {
                        throw IllegalStateException("Nonnull field \"operation\" is null.")
                    }
                    message.operation = operation
                    message.data = data
                    result.success(message)
                } else {
                    result.error(ExceptionMapper.toFlutterError(task.exception))
                }
            }
            27 -> {
                val result = target as PendingResult
                if (task.isSuccessful) {
                    result.success(Converters.toUserCredential(task.result as SignInResult?))
                } else {
                    result.error(ExceptionMapper.toFlutterError(task.exception))
                }
            }
            28 -> {
                val result = target as PendingResult
                if (task.isSuccessful) {
                    result.success(Converters.toUserCredential(task.result as SignInResult?))
                } else {
                    result.error(ExceptionMapper.toFlutterError(task.exception))
                }
            }
            else -> {
                val result = target as PendingResult
                if (task.isSuccessful) {
                    result.complete()
                } else {
                    result.error(ExceptionMapper.toFlutterError(task.exception))
                }
            }
        }
    }

    override fun invoke(v: Any?) {
        // Here v is the listener being notified and target is the data it receives. Kinds 11 to 15
        // call PlayerListener methods, while 17, 18 and the default branch update MetricsListener
        // fields. Kind 10 passes v as a String along with target as the MethodResult.
        when (kind) {
            10 -> {
                AdaptyFlutterPlugin.b(target as MethodResult?, v as String?)
            }
            11 -> {
                (v as PlayerListener).onMediaMetadataChanged(target as MediaInfo?)
            }
            12 -> {
                (v as PlayerListener).onTrackSelectionParametersChanged(target as TrackSelectionSettings?)
            }
            13 -> {
                (v as PlayerListener).onCues(target as CueList?)
            }
            // Metadata is read from the player when the listener is invoked, not when this
            // callback was built.
            14 -> {
                (v as PlayerListener).onMediaMetadataChanged((target as PlayerComponentListener).player.mediaMetadata)
            }
            15 -> {
                (v as PlayerListener).onMetadata(target as TimedMetadata?)
            }
            // Overwrites any earlier pending error, and a null target clears it.
            17 -> {
                (v as MetricsListener).pendingPlayerError = target as PlaybackError?
            }
            18 -> {
                val listener = v as MetricsListener
                val counters = target as DecoderStats
                // Counts are added, so repeated calls accumulate: a listener at 3 dropped frames
                // given 2 more ends at 5.
                listener.droppedFrames += counters.droppedBufferCount
                listener.playedFrames += counters.renderedOutputBufferCount
            }
            else -> {
                // Reached by kind 19 from the five-argument constructor and by any other unlisted
                // kind, all of which need a LoadData target.
                val listener = v as MetricsListener
                listener.ioErrorType = (target as LoadData).dataType
            }
        }
    }
}
