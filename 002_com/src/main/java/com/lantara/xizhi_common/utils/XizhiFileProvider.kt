package com.lantara.xizhi_common.utils

import android.support.v4.content.FileProvider

/**
 * The FileProvider of the authority <package>.fileProvider that FileProviderUtil names: a provider
 * class of its own, since the update agent's FileProvider holds the other authority and one
 * provider entry serves one authority.
 */
class XizhiFileProvider : FileProvider()
