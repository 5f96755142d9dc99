package com.teltavo.mesh.lishuai.entity.mesh

/**
 * Pairing progress of a scanned device: provisioning, key binding, then the status publication.
 */
enum class NetworkingState {
    IDLE,
    PROVISIONING,
    PROVISION_FAIL,
    BINDING,
    BIND_SUCCESS,
    BIND_FAIL,
    TIME_PUB_SETTING,
    TIME_PUB_SET_SUCCESS,
    TIME_PUB_SET_FAIL,
}
