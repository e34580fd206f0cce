package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Read-only view of this live data, for exposing it outside its owner. */
fun <T> MutableLiveData<T>.toLiveData(): LiveData<T> = this
