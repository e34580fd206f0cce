// Stand-in for the Taboola SDK: keeps the publisher and hands out pages; does no network work.
package com.taboola.android

object Taboola {
    /**
     * The publisher of the last init call, for tests to read.
     */
    @Volatile
    var publisherInfo: TBLPublisherInfo? = null
        private set

    @JvmStatic
    fun init(publisherInfo: TBLPublisherInfo) {
        this.publisherInfo = publisherInfo
    }

    @JvmStatic
    fun getClassicPage(pageUrl: String, pageType: String): TBLClassicPage = TBLClassicPage(pageUrl, pageType)
}
