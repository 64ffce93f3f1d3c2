package com.bradalia.luna.utils.viewmodel

object ResourceUtils {

    /**
     * The value a resource holds, or null for an error or while nothing is cached.
     */
    @JvmStatic
    fun <T> dataOf(resource: Resource<T>): T? = when (resource) {
        is Resource.Success -> resource.data
        is Resource.Cached -> resource.data
        is Resource.Error -> null
    }
}
