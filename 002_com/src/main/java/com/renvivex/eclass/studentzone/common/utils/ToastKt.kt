package com.renvivex.eclass.studentzone.common.utils

import android.content.Context
import android.support.annotation.StringRes
import android.widget.Toast

/** Shows a short toast of a string resource. */
fun Context.showToast(@StringRes resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
