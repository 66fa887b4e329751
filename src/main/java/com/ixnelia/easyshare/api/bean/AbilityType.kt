/*
 * String names of device abilities, the kind of entries LinkDevice.abilitys holds; getListDevice
 * in CastAbility takes such a name.
 */
package com.ixnelia.easyshare.api.bean

interface AbilityType {
    companion object {
        const val SHARE = "abilityShare"
        const val CAST = "abilityCast"
        const val RELAY = "abilityRelay"
        const val RELAY_AUDIO = "abilityRelayAudio"
        const val RELAY_BYPASS = "abilityRelayBypass"
        const val SYSTEM_API = "systemApi"
        const val VIRTUAL_DEVICE = "virtualDevice"
        const val ALL = "all"

    }
}
