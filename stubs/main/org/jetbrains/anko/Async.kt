/* Stand-in for Anko's doAsync (org.jetbrains.anko), which no registry here serves: runs the block on a background thread. */
package org.jetbrains.anko

fun <T> T.doAsync(task: T.() -> Unit) {
    Thread { task() }.start()
}
