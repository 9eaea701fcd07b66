/*
 * Enumerates the four notification permission states the settings UI works with.
 */
package com.lanlavel.futfly.ui.settings

internal enum class NotificationPermissionStatus() {

  Loading,

  NotDetermined,

  Denied,

  Enabled;
}
