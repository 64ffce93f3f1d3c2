package com.bradalia.luna.utils

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.bradalia.luna.commons.model.AugDeviceType

/** The device type the server names ("lock", "alarm_hub", ...); null for a name the app doesn't know. */
fun String.toAugDeviceType(): AugDeviceType? = AugDeviceType.values().firstOrNull { it.name.equals(this, ignoreCase = true) }

/** The colour of the setup screens' progress spinners. */
@Composable
fun defaultProgressStyle(): Color = MaterialTheme.colors.primary
