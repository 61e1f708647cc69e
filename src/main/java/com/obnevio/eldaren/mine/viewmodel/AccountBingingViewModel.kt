/*
 * View model with no state or behavior of its own.
 */
package com.obnevio.eldaren.mine.viewmodel

import androidx.lifecycle.ViewModel

class AccountBingingViewModel : ViewModel() {
}
