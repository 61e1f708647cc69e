/*
 * Empty marker interface that limits which classes EldarenApiManager will build and cache.
 */
package com.obnevio.eldaren.http

interface ServiceApi {

}
