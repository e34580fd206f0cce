/*
 * Carries an alert dialog's arguments between navigation destinations as Android Bundle entries.
 * AlertDialogArgs holds a required tag, an optional heading, message, two resource ids, a nested
 * extra Bundle and two flags. toBundle writes each field under a key equal to its property name,
 * and fromBundle reads those same keys back, filling in the constructor defaults for any key that
 * is absent. A value written by toBundle therefore reads back equal through fromBundle.
 */
package app.dialog

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * As a data class, equals and hashCode cover all eight properties, while toString is overridden
 * below.
 */
data class AlertDialogArgs(
        val tag :String,
        val heading: String = "",
        val message: String = "",
        val primaryResId: Int = 0,
        val secondaryResId: Int = 0,
        val extra: Bundle? = null,
        val cancellable: Boolean = false,
        val dismissOnUrlClick: Boolean = false
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AlertDialogArgs {
            // The class loader is set before any read, so that Parcelable values inside the
            // bundle, such as extra, can be unmarshalled with this app's classes.
            bundle.classLoader = app.dialog.AlertDialogArgs::class.java.classLoader
            val __tag: String
            // tag has no default, so both a missing key and a key mapped to null throw
            // IllegalArgumentException, and callers must always put a non-null tag.
            if (bundle.containsKey("tag")) {
                __tag = bundle.getString("tag")?:throw IllegalArgumentException("Argument \"tag\" is marked as non-null but was passed a null value.")
                        } else {
                throw IllegalArgumentException("Required argument \"tag\" is missing and does not have an android:defaultValue")
            }
            val __heading: String
            // A key that is present but mapped to null throws, while an absent key yields the
            // empty string. For example, a bundle holding only tag gives heading "".
            if (bundle.containsKey("heading")) {
                __heading = bundle.getString("heading")?:throw IllegalArgumentException("Argument \"heading\" is marked as non-null but was passed a null value.")
            } else {
                __heading = ""
            }
            val __message: String
            if (bundle.containsKey("message")) {
                __message = bundle.getString("message")?:throw IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.")
            } else {
                __message = ""
            }
            val __primaryResId : Int
            // An absent int key falls back to 0, which matches the constructor default.
            if (bundle.containsKey("primaryResId")) {
                __primaryResId = bundle.getInt("primaryResId")
            } else {
                __primaryResId = 0
            }
            val __secondaryResId : Int
            if (bundle.containsKey("secondaryResId")) {
                __secondaryResId = bundle.getInt("secondaryResId")
            } else {
                __secondaryResId = 0
            }
            val __extra : Bundle?
            if (bundle.containsKey("extra")) {
                // Bundle implements Parcelable, so this branch casts the stored value, and a
                // stored null gives a null extra.
                if (Parcelable::class.java.isAssignableFrom(Bundle::class.java) ||
                        Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                            __extra = bundle.get("extra") as Bundle?
                            } else {
                                throw UnsupportedOperationException(Bundle::class.java.name+" must implement Parcelable or Serializable or must be an Enum.")
                                }
                            } else {
                            __extra = null
                            }
            val __cancellable : Boolean
            // An absent flag falls back to false.
            if (bundle.containsKey("cancellable")) {
                __cancellable = bundle.getBoolean("cancellable")
            } else {
                __cancellable = false
            }
            val __dismissOnUrlClick : Boolean
            if (bundle.containsKey("dismissOnUrlClick")) {
                __dismissOnUrlClick = bundle.getBoolean("dismissOnUrlClick")
            } else {
                __dismissOnUrlClick = false
            }

            return AlertDialogArgs(
                    __tag,
                    __heading,
                    __message,
                    __primaryResId,
                    __secondaryResId,
                    __extra,
                    __cancellable,
                    __dismissOnUrlClick)
            }
        }

    /**
     * Every key is written, including extra when it is null, so fromBundle finds each key present
     * and restores each field exactly as stored.
     */
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("tag", this.tag)
        __result.putString("heading", this.heading)
        __result.putString("message", this.message)
        __result.putInt("primaryResId", this.primaryResId)
        __result.putInt("secondaryResId", this.secondaryResId)
        // Because Bundle is Parcelable, extra is stored through putParcelable.
        if (Parcelable::class.java.isAssignableFrom(Bundle::class.java)) {
            __result.putParcelable("extra", this.extra as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                __result.putSerializable("extra", this.extra as Serializable?)
                }
        __result.putBoolean("cancellable", this.cancellable)
        __result.putBoolean("dismissOnUrlClick", this.dismissOnUrlClick)
        return __result
    }

    /**
     * Lists all eight fields in declaration order, replacing the default text of the data class.
     */
    override fun toString(): String {
        return ("AlertDialogFragmentArgs("
                + "tag="
                + tag
                + ", "
                + "heading="
                + heading
                + ", "
                + "message="
                + message
                + ", "
                + "primaryResId="
                + primaryResId
                + ", "
                + "secondaryResId="
                + secondaryResId
                + ", "
                + "extra="
                + extra
                + ", "
                +"cancellable="
                +cancellable
                + ", "
                +"dismissOnUrlClick="
                +dismissOnUrlClick
                +")")
    }
}
