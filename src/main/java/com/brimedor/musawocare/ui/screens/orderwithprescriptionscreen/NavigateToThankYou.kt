/*
 * Runs the given navigation callback exactly once and returns nothing.
 */
package com.brimedor.musawocare.ui.screens.orderwithprescriptionscreen

fun navigateToThankYou(onNavigateToThankYou: () -> Unit) {
                onNavigateToThankYou.invoke()
            }
