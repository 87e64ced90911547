package com.lorvora.xizhi_wrongquestion.common.dto.data

import android.os.Parcel
import android.os.Parcelable

class WrongQuestionQueryData(
    var book_id: String? = null,
    var chapter_id: String? = null,
    var section_id: String? = null,
    var subsection_id: String? = null,
    var pattern_id: String? = null,
    var show_revised:Int = 1
) : Parcelable {
    /**
     * Zero because nothing written is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel exactly: five nullable strings, then
     * show_revised.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(book_id)
        dest.writeString(chapter_id)
        dest.writeString(section_id)
        dest.writeString(subsection_id)
        dest.writeString(pattern_id)
        dest.writeInt(show_revised)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WrongQuestionQueryData> =
            object : Parcelable.Creator<WrongQuestionQueryData> {
                override fun createFromParcel(source: Parcel): WrongQuestionQueryData =
                    WrongQuestionQueryData(
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readInt()
                    )

                override fun newArray(size: Int): Array<WrongQuestionQueryData?> = arrayOfNulls(size)
            }
    }
}
