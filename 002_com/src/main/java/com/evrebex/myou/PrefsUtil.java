/*
 * Opens the private (mode 0) shared preferences file mengyou_general_pref for the given context.
 */
package com.evrebex.myou;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil
{
  public static SharedPreferences getGeneralPrefs(Context context)
  {
    return context.getSharedPreferences("mengyou_general_pref", 0);
  }
}
