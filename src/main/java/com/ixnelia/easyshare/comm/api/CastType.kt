/*
 * Runtime-retained annotation for String parameters that take one of these cast type names.
 */
package com.ixnelia.easyshare.comm.api

@Retention(AnnotationRetention.RUNTIME)
annotation class CastType {
    companion object {
        const val FLYME_AUTO = "FLYME_AUTO"
        const val ICCOA = "ICCOA"
        const val XR = "XR"
    }
}
