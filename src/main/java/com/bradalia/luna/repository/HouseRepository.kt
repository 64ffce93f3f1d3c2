package com.bradalia.luna.repository

import com.bradalia.luna.model.House
import com.bradalia.luna.network.http.AugustAPIClient
import javax.inject.Inject

/** A house with its locks as the server lists them, or null when it can't be had. */
class HouseRepository @Inject constructor() {

    fun getHouseById(houseId: String?): House? =
        houseId?.let { runCatching { AugustAPIClient.getHouse(it).blockingGet() }.getOrNull() }

    /** Fetches the house again and stores it with its locks. */
    fun syncHouse(houseId: String) {
        getHouseById(houseId)?.writeToDB()
    }

    /** The stored house with its stored locks, else the server's. */
    fun getHouse(houseId: String): House? = House.getFromDB(houseId) ?: getHouseById(houseId)

    /** The stored house. */
    fun findHouse(houseId: String?): House? = houseId?.let { House.getFromDB(it) }

    /** Stores the house with its locks. */
    fun updateHouse(house: House) = house.writeToDB()
}
