package com.fenrotor.client

/** A screen that can show the platform's own dialogs; the game screen is not one. */
interface PlatformDialogHost
