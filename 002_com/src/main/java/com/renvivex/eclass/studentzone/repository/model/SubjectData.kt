/*
 * Wraps a mutable list of subject code-name items, empty by default.
 */
package com.renvivex.eclass.studentzone.repository.model

data class SubjectData(
    var data: ArrayList<Item> = ArrayList()
) {
    data class Item(var subjectCode: String = "", var subjectName: String = "") {
        /**
         * True if either field is empty, e.g. a code with no name.
         */
        fun isEmpty(): Boolean {
            return subjectCode.isEmpty() || subjectName.isEmpty()
        }
    }
}
