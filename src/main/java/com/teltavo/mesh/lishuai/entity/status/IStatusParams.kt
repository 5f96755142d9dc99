/*
 * Marker type that makes each implementing status class Java-Serializable without adding any
 * members.
 */
package com.teltavo.mesh.lishuai.entity.status

import java.io.Serializable

interface IStatusParams : Serializable
