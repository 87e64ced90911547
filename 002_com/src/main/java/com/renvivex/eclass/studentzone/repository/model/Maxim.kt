/*
 * Holds a quote's text and author, both nullable and null by default.
 */
package com.renvivex.eclass.studentzone.repository.model

data class Maxim (
        var content :String? =null,
        var author :String? =null )
