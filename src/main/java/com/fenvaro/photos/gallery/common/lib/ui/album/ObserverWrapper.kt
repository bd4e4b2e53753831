/*
 * Adapts a Kotlin function to a LiveData Observer whose equality and hash code come from the
 * wrapped function, so two wrappers of one function count as the same observer.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class ObserverWrapper<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun equals(other: Any?) = other is Observer<*> && other is FunctionAdapter &&
            function == other.functionDelegate

    override fun hashCode() = function.hashCode()

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: T) = function.invoke(value)
}
