package com.lorvora.xizhi_net.util

import com.google.gson.Gson

object GsonUtil {
    val gson: Gson = Gson()
}
