/*
 * Holds a thumbnail URL and a display URL, both null until assigned.
 */
package com.renvivex.eclass.studentzone.repository.model

class EnsModel {
    var thumbnailUrl: String? = null
    var showUrl: String? = null
}
