/*
 * Carries a wrong-question filter between screens as a Parcelable: book, chapter, section,
 * subsection and pattern ids, plus a show_revised flag that defaults to 1. toWebJsonString emits
 * only the ids. The parcel path writes and reads all six fields in one fixed order.
 */
package com.lorvora.xizhi_wrongquestion.common.dto.data

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class WrongQuestionQueryData(
    var book_id: String? = null,
    var chapter_id: String? = null,
    var section_id: String? = null,
    var subsection_id: String? = null,
    var pattern_id: String? = null,
    var show_revised:Int = 1
) : Parcelable {
    /** The filter as the screens compare it: two queries with the same ids and show_revised are equal. */
    override fun toString(): String =
        "WrongQuestionQueryData(book_id=$book_id, chapter_id=$chapter_id, section_id=$section_id, " +
                "subsection_id=$subsection_id, pattern_id=$pattern_id, show_revised=$show_revised)"

    /** The filter for the knowledge map's page (filterData): the ids that are set. */
    fun toWebJsonString(): String {
        val json = JSONObject()
        // putOpt skips null values, so an unset id leaves no key, and with every id null the
        // result is {}; show_revised is never included.
        json.putOpt("book_id", book_id)
        json.putOpt("chapter_id", chapter_id)
        json.putOpt("section_id", section_id)
        json.putOpt("subsection_id", subsection_id)
        json.putOpt("pattern_id", pattern_id)
        return json.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order must match the reads in createFromParcel, because reordering or adding a
     * field on only one side shifts every later value.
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
                // Arguments are positional in constructor order, so each readString fills the id
                // written in the same slot, and a null string comes back as null.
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
