package app.util.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Exposes this MutableLiveData as a read-only LiveData.
 */
fun <T> MutableLiveData<T>.readOnly(): LiveData<T> = this
