/*
 * A fragment that builds one FAQ tab's view in code. The title argument picks a category from
 * CATEGORIES, whose paired string arrays give the plain questions and answers. CARD_QUESTIONS and
 * cards then add one fold per custom answer card. The folds are added in order, plain questions
 * first and then cards, so the focus index counts across both groups. The list sits in a
 * ScrollView.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.FAQFoldView
import bravevel.mp3cutter.musiceditor.view.FaqAnswer
import bravevel.mp3cutter.musiceditor.view.FaqAnswerDeletePart
import bravevel.mp3cutter.musiceditor.view.FaqAnswerFadeFunctions
import bravevel.mp3cutter.musiceditor.view.FaqAnswerFormatTypes
import bravevel.mp3cutter.musiceditor.view.FaqAnswerOutputStore
import bravevel.mp3cutter.musiceditor.view.FaqAnswerSort
import bravevel.mp3cutter.musiceditor.view.FaqAnswerTextAndImage
import bravevel.mp3cutter.musiceditor.view.FaqAnswerTrimQuickly
import bravevel.mp3cutter.musiceditor.view.FaqAnswerWithImage
import dev.android.player.framework.data.model.FAQItemData
import helpers.AnimationLoader
import strings.StringDecoder

/**
 * One FAQ tab (FaqFragment's page): the questions of the category named by the title argument, each
 * folding open to its answer. The question at the focus index starts unfolded.
 */
class RingtoneOutputsViewModel : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without arguments the title is 0, which no category has, so the tab stays empty.
        val titleRes = arguments?.getInt(StringDecoder.decode("", ""), 0) ?: 0
        // The default of -1 matches no child, so no question starts unfolded.
        val focusIndex = arguments?.getInt(StringDecoder.decode("", ""), -1) ?: -1
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val entries = CATEGORIES[titleRes]
        if (entries != null) {
            val questions = resources.getStringArray(entries.first)
            val answers = resources.getStringArray(entries.second)
            // The answers array must be at least as long as the questions array, or answers[index]
            // throws.
            questions.forEachIndexed { index, question ->
                val answer = FaqAnswerWithImage(requireContext())
                answer.setAnswerContent(answers[index], R.drawable.ic_faq_answer_image)
                val item = FAQFoldView(requireContext())
                // A question's id is its place in the tab, for example 0 to 3 for four plain
                // questions.
                item.setData(FAQItemData(index, 0, question), answer)
                list.addView(item)
            }
            // A title with no card questions adds no cards.
            val cardQuestions = CARD_QUESTIONS[titleRes]?.let { resources.getStringArray(it) } ?: emptyArray()
            // zip stops at the shorter list. For example, three card questions and two cards give
            // two folds, with ids following the plain ones: 4 and 5 after four questions.
            cardQuestions.zip(cards(requireContext(), titleRes)).forEachIndexed { index, (question, answer) ->
                val item = FAQFoldView(requireContext())
                item.setData(FAQItemData(questions.size + index, 0, question), answer)
                list.addView(item)
            }
            (list.getChildAt(focusIndex) as? FAQFoldView)?.let {
                it.updateContent(false)
                it.updateIndicator(false)
            }
        }
        // Only the list scrolls, so a long tab stays reachable.
        return ScrollView(requireContext()).apply { addView(list) }
    }

    companion object {
        /** Tab title -> (questions, answers). */
        val CATEGORIES = mapOf(
            R.string.faq_item_1_title to (R.array.faq_questions_1 to R.array.faq_answers_1),
            R.string.faq_item_6_title to (R.array.faq_questions_6 to R.array.faq_answers_6),
            R.string.faq_item_2_title to (R.array.faq_questions_2 to R.array.faq_answers_2),
            R.string.faq_item_3_title to (R.array.faq_questions_3 to R.array.faq_answers_3),
            R.string.faq_item_4_title to (R.array.faq_questions_4 to R.array.faq_answers_4)
        )

        /** Tab title -> the questions answered by a card of their own, in the order of [cards]. */
        val CARD_QUESTIONS = mapOf(
            R.string.faq_item_1_title to R.array.faq_card_questions_1,
            R.string.faq_item_6_title to R.array.faq_card_questions_6,
            R.string.faq_item_2_title to R.array.faq_card_questions_2,
            R.string.faq_item_3_title to R.array.faq_card_questions_3,
            R.string.faq_item_4_title to R.array.faq_card_questions_4
        )

        /** The answer cards of the tab's card questions (a question without a card yet is left out). */
        fun cards(context: Context, titleRes: Int): List<FaqAnswer> = when (titleRes) {
            // The order of each list must match the order of the card questions in that title's
            // array.
            R.string.faq_item_1_title -> listOf(FaqAnswerTrimQuickly(context), FaqAnswerDeletePart(context))
            R.string.faq_item_6_title -> listOf(FaqAnswerFormatTypes(context))
            R.string.faq_item_2_title -> listOf(
                FaqAnswerFadeFunctions(context),
                FaqAnswerSort(context).apply { setAnimationUrl(AnimationLoader.resUrls[2]) }
            )
            R.string.faq_item_3_title -> listOf(FaqAnswerOutputStore(context))
            R.string.faq_item_4_title -> listOf(FaqAnswerTextAndImage(context).apply {
                setAnswerContent(context.getString(R.string.faq_card_answer_4_1))
                // Uses the first of AnimationLoader's urls.
                setResUrl(AnimationLoader.resUrls[0])
            })
            else -> emptyList()
        }
    }
}
