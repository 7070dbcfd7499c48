package com.obnelix.ui.dynamic.people

import com.netease.nimlib.sdk.RequestCallbackWrapper

/**
 * Receives the code, string list or exception from a NetEase NIM SDK request.
 */
class SuperLikeRequestCallback : RequestCallbackWrapper<List<String>>() {
    override fun onResult(code: Int, result: List<String>?, exception: Throwable?) {
    }
}
