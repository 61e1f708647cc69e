package bus

import android.util.Log
import com.obnevio.rxbus.RxBusSubscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import logging.Logger2
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's event bus. [register] subscribes every method of the object (and its superclasses)
 * annotated with @RxBusSubscribe and taking one parameter; each gets, on the main thread, the
 * posted events of its parameter type. The last event of each type is kept: a sticky subscriber
 * gets it at once on registering, until [removeSticky] drops it.
 */
class RxBus private constructor() {

    private val subject = PublishSubject.create<Any>().toSerialized()
    private val stickyEvents = ConcurrentHashMap<Class<*>, Any>()
    private val subscriptions = HashMap<Any, CompositeDisposable>()

    fun post(event: Any) {
        stickyEvents[event.javaClass] = event
        subject.onNext(event)
    }

    fun register(subscriber: Any) {
        synchronized(subscriptions) {
            if (subscriptions.containsKey(subscriber)) return
        }
        val disposables = CompositeDisposable()
        val subscribed = HashSet<String>() // name and parameter of each overridable method subscribed
        var cls: Class<*>? = subscriber.javaClass
        while (cls != null && cls != Any::class.java) {
            for (method in cls.declaredMethods) {
                val annotation = method.getAnnotation(RxBusSubscribe::class.java) ?: continue
                if (method.parameterTypes.size != 1) continue
                // a superclass's method that a subclass overrides and subscribes: invoking it runs the override again
                if (!Modifier.isPrivate(method.modifiers) && !subscribed.add(method.name + method.parameterTypes[0].name)) continue
                method.isAccessible = true
                val type = boxed(method.parameterTypes[0])
                var events: Observable<Any> = subject.filter { type.isInstance(it) }
                if (annotation.sticky) {
                    val sticky = stickyEvents.values.filter { type.isInstance(it) }
                    if (sticky.isNotEmpty()) events = events.startWith(sticky)
                }
                disposables.add(events.observeOn(AndroidSchedulers.mainThread())
                        .subscribe { deliver(method, subscriber, it) })
            }
            cls = cls.superclass
        }
        synchronized(subscriptions) {
            subscriptions.put(subscriber, disposables)?.dispose()
        }
    }

    fun unregister(subscriber: Any) {
        synchronized(subscriptions) {
            subscriptions.remove(subscriber)
        }?.dispose()
    }

    /** Drops the kept event of this type, so later sticky subscribers don't get it. */
    fun removeSticky(type: Class<*>) {
        stickyEvents.remove(type)
    }

    private fun deliver(method: Method, subscriber: Any, event: Any) {
        try {
            method.invoke(subscriber, event)
        } catch (e: InvocationTargetException) {
            Logger2.log(Log.ERROR, null, e.targetException, "RxBus: ${method.name} failed")
        }
    }

    private fun boxed(type: Class<*>): Class<*> = if (type.isPrimitive) {
        (java.lang.reflect.Array.newInstance(type, 1) as Any).let { java.lang.reflect.Array.get(it, 0)!!.javaClass }
    } else {
        type
    }

    companion object {
        private val DEFAULT = RxBus()

        @JvmStatic
        fun getDefault(): RxBus = DEFAULT

        @JvmStatic
        fun getInstance(): RxBus = DEFAULT

        @JvmStatic
        fun instance(): RxBus = DEFAULT

        @get:JvmName("instanceField")
        val instance: RxBus
            get() = DEFAULT
    }
}
