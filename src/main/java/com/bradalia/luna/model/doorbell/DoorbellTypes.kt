package com.bradalia.luna.model.doorbell

import com.bradalia.luna.model.Doorbell

/** Whether the doorbell is a camera (Eagle), set up over its own Wi-Fi. */
fun isEagle(type: Doorbell.DoorbellType) = type == Doorbell.DoorbellType.Eagle
