package com.fenrotor.client.startup

/** Why the game screen was started; sent in its intent. */
enum class StartedForEnum {
    SYSTEM,
    PROTOCOL_LAUNCH,
    LOADED_FROM_PUSH_NOTIFICATION,
}
