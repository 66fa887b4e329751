/*
 * Cast component name and its ability key, equal to AbilityType.CAST.
 */
package com.ixnelia.easyshare.comm.const_

object CastConst {
    const val CAST_COMP = "cast"
    const val CAST_ABILITY = "abilityCast"
}
