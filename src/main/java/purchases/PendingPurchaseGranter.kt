/*
 * Acknowledges every pending purchase of the stored user and returns how many there were.
 */
package purchases

import billing.BillingStore
import session.UserSession

object PendingPurchaseGranter {
    fun getInstance() = this

    fun grant(): Int {
        val pending = BillingStore.pendingPurchases(UserSession.getUserId())
        pending.forEach { BillingStore.acknowledge(it) }
        return pending.size
    }
}
