// Stand-in for the Brightcove Player SDK: an error from a catalog lookup; does no network work.
package com.brightcove.player.edge

class CatalogError(val error: String, val message: String) {

    override fun toString(): String = "CatalogError(error=$error, message=$message)"
}
