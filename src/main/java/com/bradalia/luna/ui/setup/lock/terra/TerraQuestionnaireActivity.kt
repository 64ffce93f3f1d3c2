/*
 * Runs a questionnaire screen: it reads a questionnaire id from the launching intent, loads the
 * questions through Determinator and shows their start screen. Tapping the positive button asks
 * Determinator to determine a model from the loaded JSON, then shows the end screen and arms the
 * button to return that selection as the activity result. The loaded JSON is kept in a field
 * shared by both steps. All coroutines run on the main dispatcher in a scope cancelled in
 * onDestroy.
 */
package com.bradalia.luna.ui.setup.lock.terra

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.airbnb.lottie.LottieAnimationView
import com.bradalia.luna.R
import com.bradalia.luna.framework.BaseActivity
import com.bradalia.luna.model.setup.determinator.Determinator
import com.bradalia.luna.model.setup.determinator.DeterminatorScreenData
import com.bradalia.luna.model.setup.determinator.DeterminatorSelection
import com.bradalia.luna.utils.DataResult
import com.bumptech.glide.Glide

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import com.google.gson.JsonObject
import org.slf4j.LoggerFactory

class TerraQuestionnaireActivity : BaseActivity() {

    @BindView(R.id.questionnaire_imageView) lateinit var questionnaireImage: ImageView

    @BindView(R.id.header_action_bar_button) lateinit var backButton: ImageView

    @BindView(R.id.questionnaire_body) lateinit var bodyTextView: TextView

    @BindView(R.id.header_action_bar_title) lateinit var actionbarTitle: TextView

    @BindView(R.id.questionnaire_button_positive) lateinit var positiveButtonLayout: FrameLayout

    @BindView(R.id.questionnaire_button_positive_inner) lateinit var positiveButtonTextView: TextView

    @BindView(R.id.questionnaire_button_neutral) lateinit var neutralButtonLayout: FrameLayout

    @BindView(R.id.questionnaire_button_neutral_inner) lateinit var neutralButtonTextView: TextView

    @BindView(R.id.lottie_animation) lateinit var lottieAnimationView: LottieAnimationView

    /**
     * Assigned only when loading succeeds, so the positive-button listener checks isInitialized
     * and a tap before loading does nothing.
     */
    private lateinit var questionnaireJsonResponse: JsonObject
    private lateinit var determinator: Determinator

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others; onDestroy
     * cancels it and with it every launched coroutine.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire)
        ButterKnife.bind(this)
        val surveyId = intent?.getStringExtra("Questionnaire_ID")
        // A missing id ends the screen at once without setting a result.
        if (intent == null || surveyId == null) {
            LOG.debug("Questioner id cannot be null to move ahead")
            finish()
            return
        }
        determinator = Determinator(this)
        // The observer is tied to this activity, so results arrive only while it is in a state to
        // receive them.
        scope.launch { determinator.getQuestions(surveyId).observe(this@TerraQuestionnaireActivity){
            when(it){
                is DataResult.Success -> {
                    questionnaireImage.visibility = View.VISIBLE
                    questionnaireJsonResponse = it.data
                    // The "startScreen" key selects the first screen's text, image and button
                    // label from the loaded JSON.
                    val screenData = determinator.getScreenData(questionnaireJsonResponse, "startScreen")
                    applyScreenData(screenData)
                }
                is DataResult.Failure -> {
                    LOG.debug(it.exception.localizedMessage)
                    finish()
                }
            }
        } }

        positiveButtonLayout.setOnClickListener {
            if (::questionnaireJsonResponse.isInitialized) questionnaireDeterminator(questionnaireJsonResponse)
        }

    }

    /**
     * A null argument clears the body and button text. The neutral button is hidden on every call.
     */
    private fun applyScreenData(determinatorScreenData: DeterminatorScreenData?) {
        bodyTextView.text = determinatorScreenData?.text ?: null
        Glide.with(this)
            .asGif()
            .load(determinatorScreenData?.imageUrl)
            .into(questionnaireImage)
        neutralButtonLayout.visibility = View.GONE
        positiveButtonTextView.text = determinatorScreenData?.buttonText ?: null
    }

    private fun questionnaireDeterminator(responses: JsonObject) {
        scope.launch {
            val result = determinator.determineModel(responses)
            when(result){
                is DataResult.Success ->{
                    lottieAnimationView.visibility = View.INVISIBLE
                    questionnaireImage.visibility = View.VISIBLE
                    // Reading the field here is fine because this runs only after the
                    // isInitialized check passed.
                    val screenData = determinator.getScreenData(questionnaireJsonResponse, "endScreen")
                    applyScreenData(screenData)
                    // Replacing the listener makes the next tap return the result instead of
                    // running determination again.
                    positiveButtonLayout.setOnClickListener {
                        if (result.data is DeterminatorSelection.HostHardwareId) {
                            val hostHardwareId = (result.data as DeterminatorSelection.HostHardwareId).hostHardwareId
                            // The hardware id is also written as its own extra, alongside the full
                            // selection.
                            intent.putExtra("hostHardwareID", hostHardwareId)
                        }

                        val selectedAnswer = result.data
                        // The activity's launch intent is reused as the result, so it still
                        // carries the questionnaire id extra.
                        setResult(Activity.RESULT_OK, intent.putExtra("DeterminatorSelection", selectedAnswer))
                        finish()
                    }
                    // Hiding back leaves the positive button as the only way out of the end
                    // screen.
                    backButton.visibility = View.INVISIBLE
                }
                is DataResult.Failure -> { LOG.debug(result.exception.localizedMessage) }
            }
        }
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    @OnClick(R.id.header_action_bar_button)
    fun backButtonClicked(){
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object{
        private val LOG = LoggerFactory.getLogger(TerraQuestionnaireActivity::class.java)

        /**
         * A null id makes onCreate finish immediately.
         */
        fun newIntent(context: Context, questionnaireID: String?): Intent{
            return Intent(context, TerraQuestionnaireActivity::class.java)
                    .putExtra("Questionnaire_ID", questionnaireID)
        }
    }

}
