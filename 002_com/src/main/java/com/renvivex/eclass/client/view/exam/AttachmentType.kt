package com.renvivex.eclass.client.view.exam

object AttachmentType {
    const val IMAGE = 1
    const val AUDIO = 2
}
