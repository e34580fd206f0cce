// Stand-in for the Firebase Dynamic Links SDK: the data of a received link; does no network work.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData(val link: Uri?)
