// Stand-in for the Google Mobile Ads SDK: why an ad didn't load; does no network work.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String) {

    override fun toString(): String = "LoadAdError(code=$code, message=$message)"

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
