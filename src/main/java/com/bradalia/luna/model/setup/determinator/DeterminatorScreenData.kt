package com.bradalia.luna.model.setup.determinator

/** A start or end screen of the questionnaire. */
data class DeterminatorScreenData(val imageUrl: String?, val text: String?, val buttonText: String?)
