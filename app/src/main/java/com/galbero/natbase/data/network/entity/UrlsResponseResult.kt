package com.galbero.natbase.data.network.entity

import com.galbero.natbase.data.entity.ApiUrl

/**
 * The service addresses the server gives this device.
 */
class UrlsResponseResult(val apiUrls: List<ApiUrl>)
