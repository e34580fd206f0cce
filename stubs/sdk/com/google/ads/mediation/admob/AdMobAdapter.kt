// Stand-in for the Google Mobile Ads SDK: the AdMob adapter class, used as a key for network extras; does no network work.
package com.google.ads.mediation.admob

class AdMobAdapter
