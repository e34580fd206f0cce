// Stand-in for the Taboola SDK: the publisher the SDK is set up for; does no network work.
package com.taboola.android

class TBLPublisherInfo(val publisherName: String)
