package com.obnevio.rxbus

/**
 * Marks a one-parameter method that [bus.RxBus.register] subscribes to the posted events of the
 * parameter's type. A sticky subscriber also gets the last such event posted before it registered.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class RxBusSubscribe(val sticky: Boolean = false)
