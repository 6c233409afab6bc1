package com.dratavia.ideallife.updater

/** How an update check ended: SKIP when nothing was shown to the user, FINISH after an update surface. */
enum class UpdateState { SKIP, FINISH }
