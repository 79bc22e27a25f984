/*
 * Renders a section's questions as RecyclerView rows with a Yes/No radio pair and an optional
 * details field, and relays each answer to the listener. The answers list is shared with the
 * caller and indexed by question position. Click and text listeners are attached once in
 * onCreateViewHolder and read the holder's current position when they fire, so a recycled row
 * reports for the question it now shows; onBindViewHolder only restores the text, the checked
 * option and the field's visibility.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;
import app.util.AppUtils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import interfaces.MainActionListener;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiGetQuestionnaireList.Result.Question;

/**
 * The questions of one questionnaire section, each answered Yes ("Y", option 0) or No ("N",
 * option 1), with a details field where the question asks for details. Each answer goes to the
 * listener with the section position, the question position, the option and any details; the
 * chosen option is kept in answers (-1 while unanswered), so a redrawn row shows it again.
 */
public class QuestionnaireQuestionAdapter extends RecyclerView.Adapter {
    private static final String[] ANSWER_VALUES = {"Y", "N"};

    private final ArrayList<Question> questions;
    /**
     * Raw list of Integer options, one per question and as long as questions; the (int) casts
     * unbox its entries, so each must be a non-null Integer.
     */
    private final ArrayList answers;
    /**
     * Section index, passed back unchanged with every answer so the listener can tell sections
     * apart.
     */
    private final int parentPos;
    private final Context context;
    private final MainActionListener listener;

    public QuestionnaireQuestionAdapter(ArrayList<Question> questions, ArrayList answers, int parentPos, Context context, MainActionListener listener) {
        this.questions = questions;
        this.answers = answers;
        this.parentPos = parentPos;
        this.context = context;
        this.listener = listener;
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final TextView questionText;
        final RadioGroup answerGroup;
        final RadioButton answerYes;
        final RadioButton answerNo;
        final EditText detailsInput;

        QuestionViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(AppResourceIds.questionText);
            answerGroup = itemView.findViewById(AppResourceIds.answerGroup);
            answerYes = itemView.findViewById(AppResourceIds.answerYes);
            answerNo = itemView.findViewById(AppResourceIds.answerNo);
            detailsInput = itemView.findViewById(AppResourceIds.detailsInput);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.questionnaireQuestionItem, parent, false);
        QuestionViewHolder holder = new QuestionViewHolder(view);
        // Set here, not in onBindViewHolder, so each view gets one listener rather than a new one
        // on every bind.
        holder.answerYes.setOnClickListener(v -> reportAnswer(holder, 0));
        holder.answerNo.setOnClickListener(v -> reportAnswer(holder, 1));
        holder.detailsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Details typed after the answer replace the answer reported before.
                int position = holder.getAdapterPosition();
                // Only typing in the focused field counts, and only for a question already
                // answered (option 0 or 1); that option is sent again with the new details.
                if (holder.detailsInput.hasFocus() && position != RecyclerView.NO_POSITION && (int) answers.get(position) >= 0) {
                    reportAnswer(holder, (int) answers.get(position));
                }
            }
        });
        return holder;
    }

    private void reportAnswer(QuestionViewHolder holder, int option) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Recorded first, so the row shows the choice again when it is bound later.
        answers.set(position, option);
        // Example: Yes on the third question of section 2 sends "Y", 2, 2, 0, the question id and
        // the trimmed details; the details text is read even when the field is hidden.
        listener.onAnswerSelected(ANSWER_VALUES[option], parentPos, position, option,
                questions.get(position).getQuestionId(), holder.detailsInput.getText().toString().trim());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        QuestionViewHolder holder = (QuestionViewHolder) viewHolder;
        Question question = questions.get(position);
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            holder.questionText.setText(question.getQuestion());
        } else {
            holder.questionText.setText(question.getQuestionNls());
        }
        // check and clearCheck change the radio state without firing the buttons' click listeners,
        // so binding reports nothing to the listener.
        int option = (int) answers.get(position);
        if (option == 0) {
            holder.answerGroup.check(holder.answerYes.getId());
        } else if (option == 1) {
            holder.answerGroup.check(holder.answerNo.getId());
        } else {
            holder.answerGroup.clearCheck();
        }
        // Only "Y", in any case, shows the details field; getDetailsYn must not be null.
        holder.detailsInput.setVisibility(question.getDetailsYn().equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
