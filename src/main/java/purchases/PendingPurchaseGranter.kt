package purchases

import billing.BillingStore
import session.UserSession

/** Grants the signed-in user's purchases that the store holds as pending. */
object PendingPurchaseGranter {
    fun getInstance() = this

    fun grant(): Int {
        val pending = BillingStore.pendingPurchases(UserSession.getUserId())
        pending.forEach { BillingStore.acknowledge(it) }
        return pending.size
    }
}
