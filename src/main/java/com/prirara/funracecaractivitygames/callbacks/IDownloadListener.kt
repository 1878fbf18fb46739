/*
 * Reports a download's progress, finished file path, or failure.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IDownloadListener {
    fun onProgress(percentage: Int, text: String)
    fun onFinish(path: String)
    fun onError(code: Int?, message: String)
}
