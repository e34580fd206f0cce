// Stand-in for the Google Mobile Ads SDK: an ad request that keeps what it was given; does no network work.
package com.google.android.gms.ads.admanager

import android.os.Bundle

class AdManagerAdRequest private constructor(
    val customTargeting: Map<String, String>,
    private val networkExtras: Map<Class<*>, Bundle>,
) {

    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val customTargeting = LinkedHashMap<String, String>()
        private val networkExtras = LinkedHashMap<Class<*>, Bundle>()

        fun addCustomTargeting(key: String, value: String): Builder = apply {
            customTargeting[key] = value
        }

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder = apply {
            this.networkExtras[adapterClass] = networkExtras
        }

        fun build(): AdManagerAdRequest =
            AdManagerAdRequest(LinkedHashMap(customTargeting), LinkedHashMap(networkExtras))
    }
}
