// Small stand-in written for this project for the SmartRefreshLayout library (com.scwang.smartrefresh).
package com.scwang.smartrefresh.layout.constant

enum class RefreshState { None, PullDownToRefresh, ReleaseToRefresh, ReleaseToTwoLevel, Refreshing, TwoLevel }
