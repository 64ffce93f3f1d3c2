package com.bradalia.luna.orchestra.util.model.impl

import com.bradalia.luna.orchestra.util.model.intf.AccessRequest

/** Whether a request's access is in force: granted and not yet over. */
enum class AccessRequestStatusCode { C_STATUS_ACTIVE, C_STATUS_INACTIVE }

fun AccessRequest.statusCode(): AccessRequestStatusCode =
    if (status.status2 == AccessRequestStatus.Status.GRANTED) AccessRequestStatusCode.C_STATUS_ACTIVE
    else AccessRequestStatusCode.C_STATUS_INACTIVE
