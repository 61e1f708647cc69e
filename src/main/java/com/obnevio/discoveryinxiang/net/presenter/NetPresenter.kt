/*
 * Declares an empty interface that NetRequestPresenter implements.
 */
package com.obnevio.discoveryinxiang.net.presenter

interface NetPresenter {
}
