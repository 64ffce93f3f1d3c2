/*
 * Runs a lock-identification questionnaire on a TerraQuestionnaireActivity and returns the
 * selection that the user's answers lead to. determineModel walks a JSON graph of questions. It
 * starts at the key under "firstQuestion" and shows each question's texts and animation. It then
 * suspends in waitForButtonClick until one of two answer buttons or back is tapped, and either
 * follows the chosen answer's destination or returns its selection. The mutable destination field
 * carries the current question key from one loop pass to the next. getQuestions fetches the
 * questionnaire JSON on the IO dispatcher into LiveData, and getScreenData reads optional fields
 * of a named screen.
 */
package com.bradalia.luna.model.setup.determinator

import android.app.Activity
import android.view.animation.Animation
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.afollestad.materialdialogs.DialogAction
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.ui.setup.lock.terra.TerraQuestionnaireActivity
import com.bradalia.luna.utils.DataResult
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers

class Determinator(val activity: TerraQuestionnaireActivity) {

    private val apiClient = ApiClient(AugustAPIRestAdapter.getAugustAPI())
    /**
     * Key of the question being shown; it starts from "firstQuestion" and is replaced by each
     * answer's destination.
     */
    private var destination: String? = null

    companion object {
        private const val QUESTIONNAIRE = "questionnaire"
        private const val QUESTIONNAIRE_START_KEY = "firstQuestion"

        //Images & animations
        private const val LOTTIE_PATH = "lottie/questionnaire/"
        private const val EURO_CYLINDER_PATH = "${LOTTIE_PATH}c2_euro_cylinder.json"
        private const val DEADBOLT_PATH = "${LOTTIE_PATH}c3_deadbolt.json"
        private const val FLIP_UP_HANDLE_PATH = "${LOTTIE_PATH}c4c6_flip_up_handle.json"
        private const val LEVER_HANDLE_PATH = "${LOTTIE_PATH}c5_lever_handle.json"
        private const val THUMBTURN_LATCH_PATH = "${LOTTIE_PATH}c7_thumbturn_latch.json"

        //Animation process keys
        private const val EURO_CYLINDER_KEY = "c2EuroCylinder"
        private const val DEADBOLT_KEY = "c3Deadbolt"
        private const val FLIP_UP_HANDLE_KEY = "c4c6FlipUpHandle"
        private const val LEVER_HANDLE_KEY = "c5LeverHandle"
        private const val THUMBTURN_LATCH_KEY = "c7ThumbturnLatch"

        //Screen data
        private const val IMAGE_URL = "imageUrl"
        private const val TEXT = "text"
        private const val BUTTON_TEXT = "buttonText"
    }

    private fun nullifyClickListeners() {
        activity.positiveButtonLayout.setOnClickListener(null)
        activity.neutralButtonLayout.setOnClickListener(null)
        activity.backButton.setOnClickListener(null)
    }

    /**
     * Returns Success only when an answer maps to a real selection. Back, an UnknownType answer, a
     * missing "questionnaire" object, a question without answers, or a destination that names no
     * question all end in Failure. Back and UnknownType also finish the activity.
     */
    suspend fun determineModel(questionsJson: JsonObject): DataResult<DeterminatorSelection> {
        activity.neutralButtonLayout.isVisible = true
        activity.questionnaireImage.isInvisible = true
        activity.lottieAnimationView.isVisible = true

        // When the start key is absent, destination keeps whatever value an earlier call on this
        // instance left in it.
        questionsJson.get(QUESTIONNAIRE_START_KEY)?.let { destination = it.asString }

        val questionnaire = questionsJson.get(QUESTIONNAIRE)?.asJsonObject
            ?: return DataResult.Failure(Throwable("Unable to determine lock host hardware ID"))

        // Follow answer destinations until one resolves to a selection
        while (questionnaire.has(destination)) {
            // Each pass reads the question stored under the current destination, so the loop ends
            // as soon as a destination names no key.
            val jsonQuestion = questionnaire.get(destination).asJsonObject
            val question = Question.fromJson(jsonQuestion)

            activity.actionbarTitle.text = question.titleText
            activity.bodyTextView.text = question.questionText
            question.let {
                // The value is either one of the built-in animation keys or a URL; selectAnimation
                // decides which.
                question.animationUrl?.let { animationName ->
                    selectAnimation(animationName)
                }
                // Only the first two answers are used: index 0 labels the neutral button and index
                // 1 the positive one. A question with null answers returns Failure at once.
                question.answers?.let { answerList ->
                    activity.neutralButtonTextView.text =
                        answerList[0].text?.uppercase(Locale.getDefault())
                    activity.positiveButtonTextView.text =
                        answerList[1].text?.uppercase(Locale.getDefault())
                    // Suspends here until one of the three buttons is tapped.
                    when (val action = waitForButtonClick()) {
                        DialogAction.NEGATIVE -> {
                            activity.setResult(Activity.RESULT_CANCELED)
                            activity.finish()
                            return DataResult.Failure(Throwable("Questionnaire cancelled"))
                        }
                        DialogAction.NEUTRAL,
                        DialogAction.POSITIVE -> {
                            // POSITIVE picks answerList[1]; NEUTRAL picks answerList[0], matching
                            // the button labels set above.
                            val answer =
                                if (action == DialogAction.POSITIVE) answerList[1] else answerList[0]
                            when (val d = answer.toDeterminatorSelection()) {
                                // NoSelection means "ask another question". The loop continues
                                // with the answer's destination, or exits to the final Failure if
                                // that key is not in the questionnaire.
                                DeterminatorSelection.NoSelection -> destination =
                                    answer.destination
                                DeterminatorSelection.UnknownType -> {
                                    activity.setResult(Activity.RESULT_CANCELED)
                                    activity.finish()
                                    return DataResult.Failure(Throwable("Unknown selection type"))
                                }
                                else -> return DataResult.Success(d)
                            }
                        }
                    }
                } ?: return DataResult.Failure(Throwable("Unable to determine lock host hardware ID"))
            }
        }
        // Reached when destination is not a key of the questionnaire, including on the first pass.
        return DataResult.Failure(Throwable("Unable to determine lock host hardware ID"))
    }

    /**
     * Each of the three buttons gets a one-shot listener. The first tap resumes the coroutine and
     * clears every listener, so a second tap cannot resume the same continuation twice.
     */
    private suspend fun waitForButtonClick() =
        suspendCancellableCoroutine<DialogAction> { cont ->
            activity.positiveButtonLayout.setOnClickListener {
                cont.resume(DialogAction.POSITIVE)
                nullifyClickListeners()
            }
            activity.neutralButtonLayout.setOnClickListener {
                cont.resume(DialogAction.NEUTRAL)
                nullifyClickListeners()
            }
            activity.backButton.setOnClickListener {
                cont.resume(DialogAction.NEGATIVE)
                nullifyClickListeners()
            }
        }

    /**
     * The five known keys map to Lottie files bundled under lottie/questionnaire/; any other
     * string is loaded as a remote URL.
     */
    private fun selectAnimation(imageProcessKey: String) {
        when (imageProcessKey) {
            LEVER_HANDLE_KEY -> startAnimation(LEVER_HANDLE_PATH)
            THUMBTURN_LATCH_KEY -> startAnimation(THUMBTURN_LATCH_PATH)
            EURO_CYLINDER_KEY -> startAnimation(EURO_CYLINDER_PATH)
            DEADBOLT_KEY -> startAnimation(DEADBOLT_PATH)
            FLIP_UP_HANDLE_KEY -> startAnimation(FLIP_UP_HANDLE_PATH)
            else -> startAnimationFromUrl(imageProcessKey)
        }
    }

    private fun startAnimation(path: String) {
        activity.lottieAnimationView.setAnimation(path)
        // Clears the load listener left by the previous question, so listeners do not pile up and
        // replay setup for every composition loaded later.
        activity.lottieAnimationView.removeAllLottieOnCompositionLoadedListener()
        activity.lottieAnimationView.addLottieOnCompositionLoadedListener { // play once the composition has loaded
            // Shrinks the view to 65% and loops the animation until another one replaces it.
            activity.lottieAnimationView.apply { scaleX = .65f; scaleY = .65f }
            activity.lottieAnimationView.repeatCount = Animation.INFINITE
            activity.lottieAnimationView.playAnimation()
        }
    }

    /**
     * Same playback setup as startAnimation, but the composition is fetched from a URL instead of
     * the assets.
     */
    private fun startAnimationFromUrl(path: String) {
        activity.lottieAnimationView.setAnimationFromUrl(path)
        activity.lottieAnimationView.removeAllLottieOnCompositionLoadedListener()
        activity.lottieAnimationView.addLottieOnCompositionLoadedListener { // play once the composition has loaded
            activity.lottieAnimationView.apply { scaleX = .65f; scaleY = .65f }
            activity.lottieAnimationView.repeatCount = Animation.INFINITE
            activity.lottieAnimationView.playAnimation()
        }
    }

    /**
     * Runs the network call on Dispatchers.IO and returns LiveData that receives exactly one
     * value: Success with the JSON, or Failure wrapping any thrown Exception.
     */
    suspend fun getQuestions(
        questionnaireId: String
    ): LiveData<DataResult<JsonObject>> {
        val data = MutableLiveData<DataResult<JsonObject>>()
        return withContext(Dispatchers.IO) {
            try {
                val qResponse = apiClient.getQuestionnaire(questionnaireId)
                // postValue is used because this runs off the main thread; observers get the value
                // later on the main thread.
                data.postValue(DataResult.Success(qResponse))
            } catch (e: Exception) {
                data.postValue(DataResult.Failure(e))
            }
            data
        }
    }

    /**
     * Returns null when the screen key is missing. Otherwise each of the image URL, text and
     * button text is null when its field is absent.
     */
    fun getScreenData(jsonObject: JsonObject, screenIdentifier: String): DeterminatorScreenData? {
        val containsElement = jsonObject.has(screenIdentifier)
        if (containsElement) {
            val screen = jsonObject.get(screenIdentifier).asJsonObject
            return DeterminatorScreenData(
                screen.get(IMAGE_URL)?.asString,
                screen.get(TEXT)?.asString,
                screen.get(BUTTON_TEXT)?.asString
            )
        }

        return null
    }
}
