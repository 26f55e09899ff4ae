/*
 * Adds a shortcut for inflating a layout resource with a ViewGroup as its parent.
 */
package fr.solrivo.smartguide.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * FunctionExtension
 */

// ViewGroups

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    // Passing this as parent lets the layout root's layout params be built for this ViewGroup.
    // With attachToRoot true, LayoutInflater adds the view and returns this ViewGroup instead of
    // the inflated view.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
