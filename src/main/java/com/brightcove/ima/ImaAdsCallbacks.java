/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.brightcove.ima;

public final class ImaAdsCallbacks {
}
