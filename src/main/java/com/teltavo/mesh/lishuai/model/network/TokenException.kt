/*
 * Unchecked exception that NetErrorUtils checks first, showing a toast and closing all activities.
 */
package com.teltavo.mesh.lishuai.model.network

class TokenException(message: String) : RuntimeException(message)
