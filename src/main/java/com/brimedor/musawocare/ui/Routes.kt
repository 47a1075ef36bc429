/*
 * Holds navigation route names as compile-time string constants, so screen registration and
 * navigation calls share one spelling; all values are distinct, lowercase and contain no argument
 * placeholders.
 */
package com.brimedor.musawocare.ui

object Routes {
    const val HomeRoute = "home"

    const val DoctorsRoute = "doctors"

    const val SearchRoute = "search"

    const val CartRoute = "cart"
    const val ProductDetailRoute = "productdetail"

    const val ProductsRoute = "products"

    const val PharmacyRoute = "pharmacy"

    const val LabsRoute = "lab"

    const val ArticleRoute = "article"

    const val  LocationRoute = "locationroute"

    const val ThankYouRoute = "thankyou"

    const val VideoRoute = "video"

    const val RegisterRoute = "register"
    const val OrderWithPrescriptionRoute = "orderwithprescription"
}
