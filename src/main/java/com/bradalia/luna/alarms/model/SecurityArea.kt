package com.bradalia.luna.alarms.model

/** One of a hub's security areas, armed and disarmed on its own. */
data class SecurityArea(val id: String = "", val name: String = "")
