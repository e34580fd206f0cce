package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * LiveData helpers.
 */
object LiveDataUtils {

    /** The same LiveData, typed read-only for observers. */
    @JvmStatic
    fun <T> readOnly(liveData: MutableLiveData<T>): LiveData<T> = liveData

    /** True when the LiveData holds a non-null value. */
    @JvmStatic
    fun hasValue(liveData: LiveData<*>): Boolean = liveData.value != null
}
