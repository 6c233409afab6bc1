package com.dratavia.module_common_business.data.owner

/** flag: the user has a room in the area. */
class VerifyRoomEntity(var flag: Boolean = false, var areaName: String? = null)
