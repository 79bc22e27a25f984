/*
 * Builds a feedback questionnaire at runtime from questions fetched from the server, and posts the
 * answers back. feedbackType decides which question endpoint is used. setupViews wires the layout
 * and starts loadQuestions, whose callback turns each question into a tab strip, slider, radio
 * group, checkbox list or text field. Each of these views gets the server's paramId, and its
 * choices get option ids, as their view ids. buildPayload reads those ids back when the submit
 * button fires submitFeedback, so the views kept in the list fields are the only record of the
 * answers. Tab and slider questions also add to maxScores and answerScores, which a successful
 * type 2 submit compares in checkDonateThreshold to decide whether to store a donate flag.
 */
package om.gov.moh.phr.fragments

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.network.ApiUtils

import com.google.android.material.slider.Slider
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.wang.avi.AVLoadingIndicatorView

import interfaces.FragmentNavigator
import interfaces.NavigationHost

import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape

import okhttp3.ResponseBody

import om.gov.moh.phr.apimodels.ApiHomeHolder
import om.gov.moh.phr.apimodels.ApiVisitFeedbackHolder
import om.gov.moh.phr.dialogfragments.ServicesFeedbackBottomSheet
import om.gov.moh.phr.network.ApiService

import org.json.JSONObject

import res.Colors
import res.Drawables
import res.Ids
import res.Layouts
import res.Strings
import res.Styles

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import app.util.AppUtils
import app.util.BottomSheetDialogs

class VisitFeedbackFragment : Fragment() {
    /**
     * Sent as the text encounterId for type 2 and parsed to a Long reservationId for type 6;
     * buildPayload sends it for no other type.
     */
    private var recordId: String? = null
    /**
     * Passed to HomePHRFragment.onItemAction after a successful type 2 or type 6 submit.
     */
    private var itemPosition = 0
    /**
     * Chooses the question endpoint, the save endpoint, the title texts, the toolbar visibility
     * and which extra payload keys are sent; stays 0 when the fragment has no arguments.
     */
    private var feedbackType = 0
    /**
     * Set in onAttach; both network callbacks test it for null before touching any view.
     */
    private var context: Context? = null
    private var userSession: FragmentNavigator? = null
    private var listener: NavigationHost? = null
    private var apiService: ApiService? = null
    private var loadingIndicator: AVLoadingIndicatorView? = null
    private var contentLayout: LinearLayout? = null
    private var submitButton: Button? = null
    /**
     * Created only for type 1, after the questions are built; its text goes to userEmail.
     */
    private var emailEditText: EditText? = null
    /**
     * Holds the field of the last "otherComments" question built; its text goes to the top-level
     * otherComments key, not to the values list.
     */
    private var commentsEditText: EditText? = null
    private var cardView: CardView? = null
    /**
     * The views for each question kind, kept in the order they were built. buildPayload walks them
     * kind by kind, so the values list groups answers by widget kind, not by question order.
     */
    private var tabLayouts: MutableList<TabLayout> = ArrayList()
    private var textInputs: MutableList<EditText> = ArrayList()
    private val radioGroups: MutableList<RadioGroup> = ArrayList()
    private val checkBoxGroups: MutableList<LinearLayout> = ArrayList()
    private val sliderLayouts: MutableList<ConstraintLayout> = ArrayList()
    private val sliderValues: MutableList<Int> = ArrayList()
    /**
     * Rebuilt on each buildPayload: one entry per tab strip (5 down to 1 by position) plus each
     * slider's value with its fraction dropped.
     */
    private var answerScores = IntArray(0)
    /**
     * Grows in loadQuestions by 5 per tab strip and by the top option value per slider;
     * removeMaxScore can shrink it.
     */
    var maxScores = IntArray(0)

    companion object Factory {
        @JvmStatic
        fun newInstance(recordId: String?, itemPosition: Int, feedbackType: Int): VisitFeedbackFragment {
            // newInstance must be used so that onCreate finds these three arguments.
            val fragment = VisitFeedbackFragment()
            val args = Bundle()
            // "param1" holds the record id, "param2" the item position and "param3" the feedback
            // type, as read back in onCreate.
            args.putString("param1", recordId)
            args.putInt("param2", itemPosition)
            args.putInt("param3", feedbackType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The snackbar is anchored to submitButton, so setupViews must have run. Every call also
     * refreshes the host, so a type 2 save, which shows both the saved and the thanks message,
     * refreshes it twice.
     */
    private fun showMessage(message: String) {
        Snackbar.make(submitButton!!, message, Snackbar.LENGTH_SHORT)
            .setBackgroundTint(ContextCompat.getColor(requireContext(), Colors.primary))
            .show()
        listener!!.refresh()
    }

    /**
     * setOnCheckedChangeListener replaces any earlier listener. This runs after each group is
     * added, so every group built so far ends up with the same listener, and any change enables
     * submit.
     */
    private fun bindRadioGroups() {
        if (radioGroups.isNotEmpty()) {
            for (r in radioGroups) {
                r.setOnCheckedChangeListener { _, _ ->
                    enableButton(submitButton!!)
                }
            }
        }
    }

    /**
     * Finds the option whose optionId equals tab.id, which createTab set. It returns early when
     * the tab has no custom view or no option matches. A selected tab gets the filled image and an
     * unselected tab the plain one. When the image that is needed is null, only the title is made
     * visible and the image is left as it was.
     */
    private fun updateTabIcon(tab: TabLayout.Tab, optionMasts: List<ApiVisitFeedbackHolder.OptionMast>, isSelected: Boolean) {
        val customView = tab.customView ?: return

        val imageView = customView.findViewById<ImageView>(Ids.tabIcon)
        val titleTextView = customView.findViewById<TextView>(Ids.tabTitle)

        val option = optionMasts.find { it.optionId == tab.id } ?: return

        if (isSelected && option.imageResourceForFill() != null) {
            imageView.setImageBitmap(null)
            imageView.setImageResource(option.imageResourceForFill()!!)
            // Resetting the layout params to wrap content lets the size of the new drawable set
            // the size of the icon.
            imageView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        } else if (!isSelected && option.imageResource() != null) {
            imageView.setImageBitmap(null)
            imageView.setImageResource(option.imageResource()!!)
            imageView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        else {
            titleTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Runs only when at least one tab strip exists. It spotlights the first strip and lists the
     * five rating captions, each prefixed by a glyph escape, in a fixed order below the tutorial
     * title.
     */
    private fun showTutorial() {
        if (tabLayouts.size > 0) {
            val builder = FancyShowCaseView.Builder(requireActivity()).focusOn(tabLayouts[0])
            val title = context?.resources?.getString(Strings.tutorialTitle)
            val smiling = context?.resources?.getString(Strings.ratingSmiling)
            val slightSmile = context?.resources?.getString(Strings.ratingSlightSmile)
            val neutral = context?.resources?.getString(Strings.ratingNeutral)
            val slightFrown = context?.resources?.getString(Strings.ratingSlightFrown)
            val frowning = context?.resources?.getString(Strings.ratingFrowning)
            builder.title(title +
                    "\n\n     \uD83D\uDE0A $smiling"   +
                    "\n     \uD83D\uDE42 $slightSmile"   +
                    "\n     \uD83D\uDE10 $neutral"   +
                    "\n     \uD83D\uDE41 $slightFrown"   +
                    "\n     ☹️ $frowning")
                .focusShape(FocusShape.ROUNDED_RECTANGLE).titleSize(20, TypedValue.COMPLEX_UNIT_SP).closeOnTouch(true).focusDashedBorder(10f, 10f).backgroundColor(ContextCompat.getColor(requireContext(), Colors.primary)).enableAutoTextPosition().build().show()
        }
    }

    /**
     * Clears clickable and focusable as well as enabled, and dims the button to 0.6 alpha;
     * enableButton restores all four.
     */
    private fun disableButton(b: Button) {
        b.isEnabled = false
        b.isClickable = false
        b.isFocusable = false
        b.alpha = 0.6f
    }

    private fun enableButton(b: Button) {
        b.isEnabled = true
        b.isClickable = true
        b.isFocusable = true
        b.alpha = 1f
    }

    /**
     * Builds the request body for submitFeedback, which calls it just before enqueuing.
     * answerScores is cleared first so that repeated submits do not add scores on top of each
     * other.
     */
    private fun buildPayload(): Map<String, Any?> {
        val map: MutableMap<String, Any?> = HashMap()
        answerScores = IntArray(0)
        // toLong throws NumberFormatException when the civil id is not numeric.
        map["civilId"] = userSession!!.getUserInfo().civilId.toLong()
        // Both checks run: when both are true the second value overwrites the first, and when
        // neither is true appType is absent.
        if (AppUtils.isPlayServicesAvailable(context)) map["appType"] = "Android"
        if (AppUtils.isNotSupported(context)) map["appType"] = "Huawei"
        map["feedbackType"] = feedbackType
        // Any selected language other than "en" is sent as "ar".
        if (AppUtils.getSelectedLanguage(context) == "en") map["feedbackLang"] = "en" else map["feedbackLang"] = "ar"
        if (feedbackType == 1) map["userEmail"] = emailEditText?.text.toString()
        val sharedPref = context?.applicationContext?.getSharedPreferences(
            "UserMobileNo",Context.MODE_PRIVATE
        )
        // Read from the "UserMobileNo" preferences, with an empty string when nothing is stored;
        // the value is null only when context is null.
        map["userMobile"] = sharedPref?.getString("mobileNo","")
        // recordId.toLong() keeps null as null but throws on non-numeric text.
        when (feedbackType) {
            2 -> map["encounterId"] = recordId
            6 -> map["reservationId"] = recordId?.toLong()
        }
        map["declineYn"] = "N"
        val arr = ArrayList<JsonObject>()
        for (t in tabLayouts) {
            val ob = JSONObject()
            ob.put("paramId", t.id)
            val info = t.getTabAt(t.selectedTabPosition)
            // Example: position 0 scores 5 and position 4 scores 1. With no tab selected the
            // position is -1, which falls to the else branch; removeMaxScore(-1) leaves maxScores
            // as it is and adds 0.
            answerScores = answerScores+ when(t.selectedTabPosition) {
                0 -> 5
                1 -> 4
                2 -> 3
                3 -> 2
                4 -> 1
                else -> removeMaxScore(t.selectedTabPosition)
            }

            // The tab id is the optionId set in createTab. With no selection getTabAt(-1) gives
            // null and the entry carries only paramId.
            if (info != null) {
                ob.put("value", info.id)
            }
            // Each org.json object is re-parsed into a Gson JsonObject, so arr holds only Gson
            // elements.
            val convertedObject = JsonParser.parseString(ob.toString()).asJsonObject
            arr.add(convertedObject)
        }
        for (t in radioGroups) {
            val ob = JSONObject()
            ob.put("paramId", t.id)
            // The checked id is the optionId set on the button in loadQuestions, or -1 when no
            // button is checked.
            ob.put("value", t.checkedRadioButtonId)
            val convertedObject = JsonParser.parseString(ob.toString()).asJsonObject
            arr.add(convertedObject)
        }
        for (t in sliderLayouts) {
            val ob = JSONObject()
            ob.put("paramId", t.id)
            // The layout id is the paramId; only the first Slider child is read.
            for (index in 0 until t.childCount) {
                val view = t.getChildAt(index) ?: continue
                if (view is Slider) {
                    val sliderValue = view.value

                    answerScores = answerScores+ sliderValue.toInt()

                    // The tag maps each numeric option name to its optionId, for example {0.0→31,
                    // 5.0→32, 10.0→33}. A value of 5.0 sends 32. If the slider sits on a value
                    // that is not a key, get gives null, and org.json's put with null removes the
                    // key, so value is absent.
                    ob.put("value", (t.tag as? Map<*, *>)?.get(view.value))
                    break
                }
            }
            val convertedObject = JsonParser.parseString(ob.toString()).asJsonObject
            arr.add(convertedObject)
        }
        for (t in checkBoxGroups) {
            val ob = JSONObject()
            val childCount = t.childCount
            val selectedOptions = ArrayList<String>()
            for (i in 0 until childCount) {
                val view = t.getChildAt(i)
                // The cast assumes every child is a CheckBox, which holds because loadQuestions
                // adds nothing else to these layouts.
                val checkBox = view as CheckBox
                if (checkBox.isChecked) {
                    selectedOptions.add(checkBox.id.toString())
                }
            }
            // Example: checked ids 12 and 15 give "12,15"; with nothing checked the builder stays
            // empty and the value is empty text.
            val sb = StringBuilder()
            for (option in selectedOptions) {
                sb.append(option)
                sb.append(",")
            }
            // Drops the trailing comma left by the loop above.
            if (sb.isNotEmpty()) {
                sb.deleteCharAt(sb.length - 1)
            }
            ob.put("paramId", t.id)
            ob.put("value", sb)
            val convertedObject = JsonParser.parseString(ob.toString()).asJsonObject
            arr.add(convertedObject)
        }
        if (commentsEditText != null) {
            map["otherComments"] = commentsEditText?.text.toString()
        }
        for (t in textInputs) {
            val ob = JSONObject()
            ob.put("paramId", t.id)
            // The value is the field's Editable content; the field id is the paramId set in
            // loadQuestions.
            ob.put("value", t.text)
            val convertedObject = JsonParser.parseString(ob.toString()).asJsonObject
            arr.add(convertedObject)
        }
        map["values"] = arr
        return map
    }

    // Drops the max score at the given position; contributes nothing to the answer score
    private fun removeMaxScore(index: Int): Int {
        // Indices out of range, including -1, leave the array unchanged. Example: maxScores
        // [5,5,10] with index 1 becomes [5,10].
        if (index in maxScores.indices) {
            maxScores = maxScores.filterIndexed { idx, _ -> idx != index }.toIntArray()
        }
        return 0
    }

    /**
     * Fetches the questions and appends a label plus an answer widget for each one to
     * contentLayout, registering each widget in its list field for buildPayload.
     */
    private fun loadQuestions() {
        val colorOnPrimary = ContextCompat.getColor(context!!, Colors.uncheckedTint)
        val colorPrimary = ContextCompat.getColor(context!!, Colors.primary)
        // One tint list serves every radio button and checkbox: uncheckedTint when unchecked and
        // primary when checked.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val colors = intArrayOf(colorOnPrimary, colorPrimary)

        val colorStateList = ColorStateList(states, colors)

        // Both callbacks hide the spinner only while the fragment is still attached.
        loadingIndicator!!.show()
        val authHeader: String = ApiUtils.bearerHeader(userSession!!.getSession().accessToken)
        // Types 1, 2 and 6 have their own endpoints; any other type is passed as a parameter to
        // the service-feedback endpoint.
        val call: Call<ApiVisitFeedbackHolder>? = when (feedbackType) {
            1 -> apiService?.getFeedbackQuestions(authHeader)
            2 -> apiService?.getShifaVisitQuestions(authHeader)
            6 -> apiService?.getDefaultersQuestions(authHeader)
            else -> apiService?.getServiceFeedbackQuestions(authHeader,feedbackType)
        }
        call?.enqueue(object : Callback<ApiVisitFeedbackHolder> {
            override fun onResponse(
                call: Call<ApiVisitFeedbackHolder>, response: Response<ApiVisitFeedbackHolder>
            ) {
                if (context == null || !this@VisitFeedbackFragment.isAdded) return
                if (response.isSuccessful) {
                    // A successful response other than 200 builds nothing but still hides the
                    // spinner below.
                    if (response.code() == 200) {
                        val result = response.body()!!.result
                        for (i in result!!.indices) {
                            // The card becomes visible only once there is at least one question,
                            // so an empty result leaves it hidden.
                            if (cardView != null) cardView!!.visibility = View.VISIBLE
                            val questionTextView = TextView(context)
                            questionTextView.setTextColor(
                                ContextCompat.getColor(
                                    context!!, Colors.textColor
                                )
                            )
                            if (AppUtils.getSelectedLanguage(context) == "en") {
                                // The !! throws when the text for the selected language is
                                // missing.
                                questionTextView.text = result[i].paramValue!!

                            } else {
                                questionTextView.text = result[i].paramValueNls!!
                            }
                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            // The first question gets no top margin; each later one gets 60 above
                            // and 20 below, in pixels.
                            if (i != 0) params.setMargins(0, 60, 0, 20)
                            questionTextView.setTextAppearance(Styles.questionText)
                            questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                            questionTextView.layoutParams = params
                            contentLayout!!.addView(questionTextView)

                            // dataType is matched by substring and the first branch that matches
                            // wins. A dataType that matches no branch gets only its label.
                            if (result[i].dataType.contains("radio")) {

                                val tabLayout =
                                    layoutInflater.inflate(Layouts.feedbackTabs, null) as TabLayout
                                // Each tab strip adds 5 to maxScores, the score of position 0 in
                                // buildPayload.
                                maxScores=maxScores.plus(5)
                                (tabLayout.getChildAt(0) as? LinearLayout)?.let { layout ->
                                    layout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                                    // A 2 by 1 drawable in the divider colour, padded by 10,
                                    // separates adjacent tabs.
                                    val divider = GradientDrawable().apply {
                                        setColor(ContextCompat.getColor(context!!, Colors.divider))
                                        setSize(2, 1)
                                    }
                                    layout.dividerPadding = 10
                                    layout.dividerDrawable = divider
                                }

                                for (optionValues in result[i].optionMast!!) {
                                    // The strip id is the paramId; it is set inside the loop, so a
                                    // question with no options leaves the id unset.
                                    tabLayout.id = result[i].paramId
                                    // Passing false adds each tab unselected, so the submit button
                                    // stays disabled until the user picks one.
                                    tabLayout.addTab(
                                        createTab(
                                            tabLayout,
                                            optionValues.imageResource(),
                                            optionValues.optionId,
                                            optionValues.optionName,
                                            optionValues.optionNameNls
                                        ), false
                                    )
                                }

                                tabLayouts.add(tabLayout)
                                contentLayout!!.addView(
                                    tabLayout,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )

                                attachTabListener(tabLayout,result[i].optionMast!!)
                            }
                            else if (result[i].dataType.contains("slider")) {
                                val sliderLayout =
                                    layoutInflater.inflate(Layouts.feedbackSlider, null) as ConstraintLayout
                                // These defaults, 0 to 10, stand only when no option has a name.
                                var minOptionName = 0F
                                var maxOptionName = 10F
                                val slider = sliderLayout.findViewById<Slider>(Ids.slider)
                                val optionNames: MutableList<Float> = ArrayList()
                                val optionIds = HashMap<Float, Int>()
                                for (option in result[i].optionMast!!) {
                                    val name = option.optionName
                                    if (name != null) {
                                        // Each option name must parse as a float; non-numeric text
                                        // throws NumberFormatException.
                                        val floatValue = name.toFloat()
                                        optionNames.add(floatValue)
                                        optionIds[floatValue] = option.optionId
                                    }
                                    sliderValues.add(option.optionId)
                                }

                                if (optionNames.isNotEmpty()) {
                                    minOptionName = optionNames.min()
                                    maxOptionName = optionNames.max()

                                }
                                // The top of the range is the maximum score; for names 0, 5 and 10
                                // this adds 10.
                                maxScores=maxScores.plus(maxOptionName.toInt())
                                val distinctNames = optionNames.distinct().sorted()
                                // The step is the gap between the two largest distinct values: 0,
                                // 5 and 10 give 5, and a single value gives 1.
                                val stepSize = if (distinctNames.size > 1) distinctNames[distinctNames.size - 1] - distinctNames[distinctNames.size - 2] else 1F
                                slider.stepSize = stepSize
                                slider.valueFrom = minOptionName
                                slider.valueTo = maxOptionName
                                sliderLayout.id = result[i].paramId
                                // The map from value to optionId is kept on the layout so that
                                // buildPayload can turn the slider position back into an option
                                // id.
                                sliderLayout.tag = optionIds
                                sliderLayouts.add(sliderLayout)
                                contentLayout!!.addView(
                                    sliderLayout,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                            } else if (result[i].dataType.contains("otherComments")) {


                                val commentLayout = layoutInflater.inflate(
                                    Layouts.feedbackComment,
                                    null
                                ) as ConstraintLayout
                                // Its id becomes the paramId, but it is not added to textInputs. A
                                // later "otherComments" question replaces this reference.
                                commentsEditText =
                                    commentLayout.findViewById(Ids.commentsField)
                                commentsEditText?.id = result[i].paramId
                                contentLayout!!.addView(commentLayout)
                            } else if (result[i].dataType.contains("select") && !result[i].dataType.contains("multiselect")) {
                                val radioGroup = RadioGroup(context)
                                radioGroup.id = result[i].paramId
                                for (option in result[i].optionMast!!) {

                                    val radioButton = RadioButton(context)
                                    // The button id is the optionId, which buildPayload reads back
                                    // through checkedRadioButtonId.
                                    radioButton.id = option.optionId
                                    radioButton.setTextAppearance(Styles.optionText)
                                    radioButton.buttonTintList = colorStateList
                                    radioButton.setTextColor(
                                        ContextCompat.getColor(
                                            context!!, Colors.textColor
                                        )
                                    )
                                    if (AppUtils.getSelectedLanguage(context) == "en") {
                                        radioButton.text = option.optionName
                                    } else {
                                        radioButton.text = option.optionNameNls
                                    }
                                    radioGroup.addView(radioButton)
                                }
                                radioGroups.add(radioGroup)
                                contentLayout!!.addView(radioGroup)
                                bindRadioGroups()
                            } else if (result[i].dataType.contains("multiselect")) {
                                val linearLayout = LinearLayout(context)
                                linearLayout.orientation = LinearLayout.VERTICAL

                                linearLayout.id = result[i].paramId
                                for (option in result[i].optionMast!!) {

                                    val checkBox = CheckBox(context)
                                    checkBox.setTextAppearance(Styles.optionText)
                                    // Checkbox ids are option ids, joined by buildPayload. Ticking
                                    // a box does not enable submit.
                                    checkBox.id = option.optionId
                                    if (AppUtils.getSelectedLanguage(context) == "en") {
                                        checkBox.text = option.optionName
                                    } else {
                                        checkBox.text = option.optionNameNls
                                    }
                                    checkBox.buttonTintList = colorStateList
                                    checkBox.setTextColor(
                                        ContextCompat.getColor(
                                            context!!, Colors.textColor
                                        )
                                    )
                                    linearLayout.addView(checkBox)
                                }
                                checkBoxGroups.add(linearLayout)
                                contentLayout!!.addView(linearLayout)
                            } else if (result[i].dataType.contains("text")) {

                                val commentLayout = layoutInflater.inflate(
                                    Layouts.feedbackComment,
                                    null
                                ) as ConstraintLayout
                                val commentsTextInputEditText =
                                    commentLayout.findViewById<TextInputEditText>(Ids.commentsField)
                                // The inflated field's id becomes the paramId, and its text is
                                // sent under that paramId in the values list.
                                commentsTextInputEditText.id = result[i].paramId
                                textInputs.add(commentsTextInputEditText)
                                contentLayout!!.addView(commentLayout)
                            }
                        }

                        // Type 1 adds an email field after all questions, and its watcher enables
                        // or disables submit as the text changes.
                        if (feedbackType == 1) {
                            val emailLayout = layoutInflater.inflate(
                                Layouts.feedbackEmail,
                                null
                            ) as ConstraintLayout
                            emailEditText = emailLayout.findViewById(Ids.emailField)
                            contentLayout!!.addView(emailLayout)
                            emailEditText?.addTextChangedListener(FeedbackTextWatcher(this@VisitFeedbackFragment))
                        }
                    }
                }
                else {
                    // A 401 or 403 logs the user out first; every unsuccessful response then shows
                    // the layout dialog.
                    if (response.code()==401||response.code()==403) { AppUtils.logout(context) }
                    BottomSheetDialogs.showLayoutDialog(context!!)
                }
                loadingIndicator!!.hide()
                // For type 2 the tutorial appears after the load, whatever the result, though it
                // shows nothing when no tab strip was built.
                if (feedbackType == 2) showTutorial()
            }

            override fun onFailure(call: Call<ApiVisitFeedbackHolder>, t: Throwable) {
                // Errors are reported, and the spinner is hidden, only while the fragment is still
                // attached.
                if (context!=null&&isAdded) {
                    BottomSheetDialogs.showStringDialog(context!!)
                    loadingIndicator!!.hide()
                }
            }
        })
    }


    /**
     * Stores the flag under "PARAM_DONATE" in the "PREFS_DONATE" preferences; apply writes it
     * asynchronously. The only caller passes true.
     */
    private fun saveDonatePreference(donate: Boolean) {

            val appContext = context!!.applicationContext
            val sharedPreferences: SharedPreferences =
                appContext.getSharedPreferences("PREFS_DONATE", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("PARAM_DONATE", donate)
            editor.apply()

    }

    /**
     * The click handler disables the button before calling this; both callbacks enable it again
     * once the call ends.
     */
    private fun submitFeedback(button: Button) {

        loadingIndicator!!.show()
        val authHeader: String = ApiUtils.bearerHeader(userSession!!.getSession().accessToken)
        // Type 2 uses its own save endpoint; every other type uses saveFeedback. buildPayload runs
        // in either branch before the call is enqueued.
        val call: Call<ResponseBody> = if (feedbackType==2) {
         apiService!!.saveShifaVisitFeedback(authHeader, buildPayload())
        } else {
            apiService!!.saveFeedback(authHeader, buildPayload())
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                if (context == null || !this@VisitFeedbackFragment.isAdded) return
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    val responseJson = JSONObject(response.body()!!.string())
                                    // Only a body code of 0 counts as saved; any other code shows
                                    // the failed-feedback snackbar.
                                    if (responseJson.getInt("code") == 0) {
                                        if (feedbackType == 2) {
                                            // Carries the encounter id so that the home fragment
                                            // can mark that visit item as done.
                                            val visitFeedback = ApiHomeHolder().VisitFeedback()
                                                visitFeedback.encounterId = recordId
                                            // Reads the answerScores that buildPayload filled for
                                            // this submit.
                                            checkDonateThreshold()
                                            if(HomePHRFragment.getInstance()!=null)
                                                HomePHRFragment.getInstance()
                                                    .onItemAction(visitFeedback,"DONE",itemPosition)
                                            showMessage(getString(Strings.feedbackSaved))
                                        }
                                        if (feedbackType == 6) {
                                            // A bare defaulter object is passed; only the "DONE"
                                            // action and itemPosition identify the item.
                                            val visitFeedback = ApiHomeHolder.ApiDefaulter()
                                            if(HomePHRFragment.getInstance()!=null)
                                                HomePHRFragment.getInstance()
                                                    .onItemAction(visitFeedback,"DONE",itemPosition)
                                            showMessage(getString(Strings.feedbackSaved))
                                        }
                                        // Types 1 and 2 end with a thanks message. Every other
                                        // type dismisses the ServicesFeedbackBottomSheet cast from
                                        // targetFragment, if that result is not null.
                                        if (feedbackType == 1||feedbackType == 2) {
                                            showMessage(getString(Strings.feedbackThanks))
                                        } else {
                                            val sheet =
                                                targetFragment as ServicesFeedbackBottomSheet?
                                            sheet?.dismissSheet()
                                        }
                                    } else {
                                        val resources = requireContext().resources
                                        if (resources != null) {
                                            val message =
                                                resources.getString(Strings.feedbackFailed)
                                            Snackbar.make(button, message, Snackbar.LENGTH_SHORT)
                                                .setBackgroundTint(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        Colors.primary
                                                    )
                                                )
                                                .show()
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                else {
                    // As in loadQuestions, a 401 or 403 logs the user out, and every unsuccessful
                    // response shows the layout dialog.
                    if (response.code()==401||response.code()==403) { AppUtils.logout(context) }
                    BottomSheetDialogs.showLayoutDialog(context!!)
                }
                loadingIndicator!!.hide()
                // The button is re-enabled after success too, so the same answers can be sent
                // again.
                enableButton(button)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (context!=null&&isAdded) {
                    BottomSheetDialogs.showStringDialog(context!!)
                    loadingIndicator!!.hide()
                    enableButton(button)
                }
            }
        })
    }

    /**
     * Sets the tab id to the option id, which updateTabIcon and buildPayload read back. The image
     * layout is used when an image resource is given, otherwise the text layout.
     */
    private fun createTab(
        tabLayout: TabLayout, imageResource: Int?,id:Int,optionName:String?,optionNameNls:String?
    ): TabLayout.Tab {
        val tab = tabLayout.newTab()
        tab.id = id
        val inflater = LayoutInflater.from(context)
        val tabCustomView = if (imageResource != null) {
            inflater.inflate(Layouts.tabImage, null)
        } else {
            inflater.inflate(Layouts.tabText, null)
        }
        if (imageResource != null) {
            // set the image
            val tabIcon = tabCustomView.findViewById<ImageView>(Ids.tabIcon)
            tabIcon.setImageResource(imageResource)
        } else {
            // set text
            val tabText = tabCustomView.findViewById<TextView>(Ids.tabTitle)
            // The tab text is the English name when "en" is selected, otherwise the localized
            // name.
            tabText.text = if (AppUtils.getSelectedLanguage(context?.applicationContext)=="en")optionName else optionNameNls
        }
        tab.customView = tabCustomView
        return tab
    }

    private fun attachTabListener(tabLayout: TabLayout, body: List<ApiVisitFeedbackHolder.OptionMast>) {
        // Reselecting does nothing. Selecting enables submit and swaps in the filled icon;
        // unselecting restores the plain icon.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Do something for unselected tab
                updateTabIcon(tab, body, false)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Do something for selected tab
                enableButton(submitButton!!)
                updateTabIcon(tab, body, true)
            }
        })
    }

    /**
     * contentLayout and loadingIndicator are assigned before loadQuestions because its callback
     * uses both. submitButton is assigned just after the request is enqueued, which works because
     * Retrofit posts the callback to the main thread, and it cannot run until this method returns.
     */
    private fun setupViews(baseView: View) {
        val toolbar = baseView.findViewById<View>(Ids.toolbar)
        // Types 3, 4 and 5 hide the toolbar.
        if (feedbackType == 3 || feedbackType == 4 || feedbackType == 5) {
            toolbar.visibility = View.GONE
        }
        val titleTextView = baseView.findViewById<TextView>(Ids.titleText)
        val descriptionTextView = baseView.findViewById<TextView>(Ids.descriptionText)
        val helpButton = baseView.findViewById<ImageButton>(Ids.helpButton)
        cardView = baseView.findViewById(Ids.questionsCard)
        // Only type 2 shows the help button, which replays the tutorial.
        if (feedbackType == 2) {
            titleTextView.text = context?.resources?.getString(Strings.visitFeedbackTitle)
            descriptionTextView.text = context?.resources?.getString(Strings.visitFeedbackDescription)
            helpButton.setImageResource(Drawables.tutorialIcon)
            helpButton.visibility = View.VISIBLE
            helpButton.setOnClickListener { showTutorial() }
        }
        else if (feedbackType == 6) {
            titleTextView.text = context?.resources?.getString(Strings.visitFeedbackTitle)
            descriptionTextView.text = context?.resources?.getString(Strings.defaulterFeedbackDescription)
        }
        else {
            titleTextView.text = context?.resources?.getString(Strings.feedbackTitle)
            descriptionTextView.text = context?.resources?.getString(Strings.feedbackDescription)
        }
        val backButton = baseView.findViewById<ImageButton>(Ids.backButton)
        // The title and the back button both navigate to destination 0 and refresh the host.
        titleTextView.setOnClickListener {
            listener!!.navigateTo(0)
            listener!!.refresh()
        }
        backButton.setOnClickListener {
            listener!!.navigateTo(0)
            listener!!.refresh()
        }
        contentLayout = baseView.findViewById(Ids.contentLayout)
        loadingIndicator = baseView.findViewById(Ids.loadingIndicator)
        loadingIndicator!!.smoothToHide()
        loadQuestions()
        submitButton = baseView.findViewById(Ids.submitButton)
        disableButton(submitButton!!)
        // The button is disabled before submitting so that a second tap cannot send a duplicate
        // request until a callback re-enables it.
        submitButton!!.setOnClickListener {
            disableButton(submitButton!!)
            if (submitButton != null) submitFeedback(submitButton!!)
        }
    }

    /**
     * The casts throw ClassCastException when the host does not implement both interfaces.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        userSession = context as FragmentNavigator
        listener = context as NavigationHost
    }

    /**
     * Without arguments the defaults stand: recordId null, itemPosition 0, feedbackType 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            recordId = args.getString("param1")
            itemPosition = args.getInt("param2")
            feedbackType = args.getInt("param3")

        }
    }
    /**
     * Validates the type 1 email field on each change and toggles submit. It reaches the
     * fragment's private members through the reference passed in.
     */
    class FeedbackTextWatcher(private val fragment: VisitFeedbackFragment) : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {



            // Type 2 skips validation and always enables submit. Text that is only whitespace
            // counts as empty and also enables it.
            if (fragment.feedbackType != 2) {
                // Check if text is not just whitespace
                val trimmedText = fragment.emailEditText?.text.toString().trim { it <= ' ' }

                // If the field is not entirely empty
                if (trimmedText != "") {
                    // Check if the field matches an email format
                    val isValidAddress = fragment.isValidEmail(fragment.emailEditText?.text.toString())

                    // isValidEmail returns null only for null input, and toString never gives
                    // null, so the !! does not throw here.
                    if(!isValidAddress!!) {
                        // If the pattern does not match, show an error message and disable the button
                        fragment.emailEditText?.error =fragment.context?.resources?.getString(Strings.invalidEmail)
                        fragment.emailEditText?.requestFocus()
                        fragment.disableButton(fragment.submitButton!!)
                        return
                    }
                }
            }

            // If the field matches the pattern or is empty, enable the submit button
            fragment.enableButton(fragment.submitButton!!)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {}
    }
    /**
     * Saves the donate flag when the answers reach at least 60 percent of the maximum. Example:
     * answerScores [5,4,3] against maxScores [5,5,5] gives 12/15 = 80 percent, so the flag is
     * saved.
     */
    fun checkDonateThreshold() {
        var answerScore = 0
        var maxScoreArraySum = 0

        for (score in answerScores) {
            answerScore += score
        }
        for (maxScore in maxScores) {
            maxScoreArraySum += maxScore
        }

        // With both sums at zero the Double division gives NaN, which fails the comparison, so
        // nothing is saved.
        if (answerScore.toDouble() / maxScoreArraySum * 100 >= 60.0) {
            // Save the preference as true
            saveDonatePreference(true)
        }
    }

    /**
     * Creates the API service against a fixed base address on each view creation, then setupViews
     * builds the screen and starts the question load.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val baseView = inflater.inflate(Layouts.fragmentVisitFeedback, container, false)
        apiService = ApiService::class.java.let {
            ApiUtils.retrofit(
                "https://health-records.example/api/",
                context
            ).create(it)
        }
        setupViews(baseView)
        return baseView
    }
    /**
     * Returns null only for null input; otherwise it reports whether the whole text matches the
     * platform's email pattern.
     */
    fun isValidEmail(email: CharSequence?): Boolean? {
        return if (email != null) Patterns.EMAIL_ADDRESS.matcher(email).matches() else null
    }
    /**
     * Each pause sends the host to destination 0.
     */
    override fun onPause() {
        super.onPause()
        listener!!.navigateTo(0)
    }
}
