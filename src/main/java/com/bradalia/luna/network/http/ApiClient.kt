package com.bradalia.luna.network.http

import com.google.gson.JsonObject

/** The REST calls that coroutine code makes, on top of the app's AugustAPI. */
class ApiClient(private val api: AugustAPI) {
    /** The questionnaire document with its id; call it off the main thread. */
    fun getQuestionnaire(questionnaireId: String): JsonObject = api.getQuestionnaire(questionnaireId).blockingGet()
}
