/*
 * The ways a start is told apart: system, protocol launch or push notification.
 */
package com.fenrotor.client.startup

enum class StartedForEnum {
    SYSTEM,
    PROTOCOL_LAUNCH,
    LOADED_FROM_PUSH_NOTIFICATION,
}
