package com.bradalia.luna.orchestra.util.model.intf

import android.os.Parcelable

/** A credential (entry code) given for an access request. */
interface AccessCredential : Parcelable
