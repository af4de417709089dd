/*
 * Starts store purchases and grants pending ones, and when tellUser is set shows a long toast if a
 * purchase comes back unpaid or some were granted.
 */
package com.fenrotor.client.purchase

import android.app.Activity
import android.widget.Toast
import app.R
import billing.BillingStore
import purchases.PendingPurchaseGranter

/** In-app purchases through the app store; with [tellUser] the user hears how they ended. */
class IAPPurchaseManager(private val activity: Activity, private val tellUser: Boolean) {
    fun promptPurchase(userId: Long, productId: String) = promptPurchaseWithPayload(userId, productId, null)

    fun promptPurchaseWithPayload(userId: Long, productId: String, payload: String?) {
        // A false result from BillingStore.purchase is taken as unpaid.
        if (!BillingStore.purchase(userId, productId, payload) && tellUser) tell(activity, R.string.purchase_unpaid)
    }

    companion object {
        fun grantPendingPurchases(activity: Activity, tellUser: Boolean) {
            if (PendingPurchaseGranter.grant() > 0 && tellUser) tell(activity, R.string.purchases_granted)
        }

        /**
         * runOnUiThread lets callers on any thread show the toast.
         */
        private fun tell(activity: Activity, text: Int) = activity.runOnUiThread { Toast.makeText(activity, text, Toast.LENGTH_LONG).show() }
    }
}
