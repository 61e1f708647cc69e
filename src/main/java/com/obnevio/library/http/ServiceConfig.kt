/*
 * Marker annotation retained at runtime, so reflection can find it.
 */
package com.obnevio.library.http

@Retention(AnnotationRetention.RUNTIME)
annotation class ServiceConfig {
  companion object
}
