/*
 * Parses one question of the hardware questionnaire from a Gson JsonObject and maps each answer to
 * a DeterminatorSelection. Missing or JSON-null text keys become null, and a missing answers array
 * leaves answers null rather than empty.
 */
package com.bradalia.luna.model.setup.determinator

import com.google.gson.JsonObject

/** One question of the questionnaire JSON, with its answers. */
class Question(
    val titleText: String?,
    val questionText: String?,
    val animationUrl: String?,
    val answers: List<Answer>?
) {
    /** An answer leads to another question (destination) or ends with a host hardware id or "unknown". */
    class Answer(val text: String?, val destination: String?, val hostHardwareId: Int?, val unknown: Boolean) {
        /**
         * A host hardware id wins over the unknown flag, so an answer with id 5 and unknown true
         * still gives HostHardwareId(5).
         */
        fun toDeterminatorSelection(): DeterminatorSelection = when {
            hostHardwareId != null -> DeterminatorSelection.HostHardwareId(hostHardwareId)
            unknown -> DeterminatorSelection.UnknownType
            else -> DeterminatorSelection.NoSelection
        }
    }

    companion object {
        private fun JsonObject.string(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString

        fun fromJson(json: JsonObject) = Question(
            json.string("title"),
            json.string("question"),
            json.string("animation"),
            json.getAsJsonArray("answers")?.map { element ->
                val answer = element.asJsonObject
                // The id is read as text and then parsed, so 12 and "12" both give 12; a missing
                // unknown counts as false.
                Answer(
                    answer.string("text"),
                    answer.string("destination"),
                    answer.string("hostHardwareId")?.toInt(),
                    answer.get("unknown")?.asBoolean ?: false
                )
            }
        )
    }
}
