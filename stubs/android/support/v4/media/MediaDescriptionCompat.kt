// Stand-in for media-compat's MediaDescriptionCompat (android.support.v4.media): a queue item's
// description, read back from a Parcel through CREATOR.
package android.support.v4.media

import android.os.Parcel
import android.os.Parcelable

class MediaDescriptionCompat(@JvmField val mediaId: String?, @JvmField val title: CharSequence?) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Parcels only the id and title; media-compat's class also writes subtitle, description, icon,
     * extras and URIs.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaId)
        dest.writeString(title?.toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaDescriptionCompat> = object : Parcelable.Creator<MediaDescriptionCompat> {
            override fun createFromParcel(source: Parcel): MediaDescriptionCompat =
                MediaDescriptionCompat(source.readString(), source.readString())

            override fun newArray(size: Int): Array<MediaDescriptionCompat?> = arrayOfNulls(size)
        }
    }
}
