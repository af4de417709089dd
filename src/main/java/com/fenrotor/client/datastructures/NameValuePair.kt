/*
 * A name and a text value, as sent with analytics events.
 */
package com.fenrotor.client.datastructures

data class NameValuePair(val name: String, val value: String)
