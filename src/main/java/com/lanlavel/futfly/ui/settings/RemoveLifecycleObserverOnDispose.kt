/*
 * Returned from a DisposableEffect to detach the given observer from the owner's lifecycle when
 * the effect leaves composition or restarts.
 */
package com.lanlavel.futfly.ui.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class RemoveLifecycleObserverOnDispose(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {

  override fun dispose(
    ) {
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
