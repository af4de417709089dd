package com.fenrotor.client

/** A screen that shows the platform's own dialogs; the game screen is not one. */
interface PlatformDialogHost
