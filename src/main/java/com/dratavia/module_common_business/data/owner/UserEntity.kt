package com.dratavia.module_common_business.data.owner

class UserEntity(var userId: String? = null, var userPhone: String? = null, var userName: String? = null)
