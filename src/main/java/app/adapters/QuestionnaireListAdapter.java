/*
 * Shows questionnaires, each row holding a title and a nested RecyclerView of its questions. Every
 * bind gives the nested list a new vertical LinearLayoutManager and a new
 * QuestionnaireQuestionAdapter. That adapter receives the question list, the item's saved answers,
 * the row position and the shared MainActionListener.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;
import app.util.QuestionnaireItem;
import interfaces.MainActionListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiGetQuestionnaireList.Result;
import om.gov.moh.phr.apimodels.ApiGetQuestionnaireList.Result.Question;

public class QuestionnaireListAdapter extends RecyclerView.Adapter {
	/**
	 * Elements must be QuestionnaireItem, each wrapping a Result and its answers.
	 */
	private ArrayList items;
	public Context context;
	private final MainActionListener listener;

	public static class QuestionnaireViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		public RecyclerView questionsView;
		
		public QuestionnaireViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(AppResourceIds.titleId);
			questionsView = itemView.findViewById(AppResourceIds.questionsId);
		}
	}

	public QuestionnaireListAdapter(ArrayList items, Context context, MainActionListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;

	}

	@Override
	public QuestionnaireViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new QuestionnaireViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.questionnaireItem, parent, false));
	}

	public void bindQuestionnaire(QuestionnaireViewHolder holder, final int position) {
		QuestionnaireItem questionnaireItem = (QuestionnaireItem) items.get(position);
		//List which contains questions of questionnaire
		LinearLayoutManager questionLayoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
		// The holder may be recycled from another row, so its layout manager is replaced on each
		// bind.
		holder.questionsView.setLayoutManager(questionLayoutManager);

		Result result = questionnaireItem.getResult();
		holder.titleView.setText(result.getTitle());
		final ArrayList<Question> questionnaireList = result.getQuestionnaireList();
		// The row position goes to the nested adapter alongside the answers. The nested view's own
		// context is used for inflating question rows.
		final QuestionnaireQuestionAdapter answerQuestionnaireAdapter = new QuestionnaireQuestionAdapter(questionnaireList, questionnaireItem.getAnswers(), position, holder.questionsView.getContext(), listener);
		holder.questionsView.setAdapter(answerQuestionnaireAdapter);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindQuestionnaire((QuestionnaireViewHolder) holder, position);
	}
}
