/*
 * Runs the wrapped fragment's doRequest whenever this Runnable is executed.
 */
package com.bravanor.module.trade

internal class RequestRunnable(private val fragment: BrokerListFragment) : Runnable {

    override fun run() {
        fragment.doRequest()
    }
}
