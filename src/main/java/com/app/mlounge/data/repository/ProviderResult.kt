package com.app.mlounge.data.repository

import com.app.mlounge.data.remote.model.ChqStream

/** What one provider of the fan-out found. */
data class ProviderResult(val name: String, val streams: List<ChqStream>)
