package net.norratra.android.countriesvideoquiz;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.norratra.android.countriesvideoquiz.model.Question;

/*
 * a view that contains a list of possible answers.
 * the clicks on the answers are handled by the listener.
 */
public class AnswersView {

	public static int COLUMNS_NB = 2;
	private static final int ANIMATION_DELAY = 50;

	
	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * view that contains all the buttons
	 */
	private LinearLayout rootView;
	private OnAnswerClickListener onAnswerClickListener;
	
	/**
	 * question to show
	 */
	private Question question;
	private HashMap<String, View> answersViews;
	
	public interface OnAnswerClickListener{
		void onAnswerClick(String answer);
	}
	
	public AnswersView(Activity activity, LinearLayout rootView){
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.rootView = rootView;
	}
	
	/**
	 * set a new question, a question with possible answers
	 * @param question
	 */
	public void setQuestion(Question question){
		this.question = question;
	}
	
	public void clear(){
		rootView.removeAllViews();
	}
	
	/**
	 * create the views of the answers
	 */
	public void loadViews(){
		answersViews = new HashMap<String, View>();
		LinearLayout lastRow = null;
		// One row is started every COLUMNS_NB answers, so with 2 columns and 5 answers there are
		// rows of 2, 2 and 1.
		for(int i = 0; i < question.possibleAnswers.size(); i++){
			if(i % COLUMNS_NB == 0){
				lastRow = createRow();
				rootView.addView(lastRow);
			}
			final String answer = question.possibleAnswers.get(i);
			View answerView = createAnswerView(answer);
			// The listener is read at click time, so it may be set or changed after the views are
			// built.
			answerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getOnAnswerClickListener() != null){
						getOnAnswerClickListener().onAnswerClick(answer);
					}
				}
			});
			
			lastRow.addView(answerView);
			
			// Views are keyed by answer text, so two equal answers keep only the last view in the
			// map, though both are shown.
			answersViews.put(answer, answerView);
		}
	}
	
	/**
	 * set all the answers visible
	 */
	public void show(){
		// Needs loadViews to have run for this question, or the lookup finds no view.
		for(String key : question.possibleAnswers){
			answersViews.get(key).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * set all the answers visible with animation
	 */
	public void showAnimation(){
		// Starting at 1 staggers the answers by 50 ms each: the first shows at 50 ms, the fourth
		// at 200 ms.
		int i = 1;
		for(String key : question.possibleAnswers){
			final View answerView = answersViews.get(key);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					answerView.setVisibility(View.VISIBLE);			
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
					answerView.startAnimation(animation);
				}
			}, i++ * ANIMATION_DELAY);
		}
	}
	
	private View createAnswerView(String answer){
		// Inflating with the root but without attaching gives the row layout params while the
		// caller decides where to add it.
		TextView view = (TextView)layoutInflater.inflate(R.layout.answer_view, rootView, false);
		view.setText(answer.toUpperCase());
		// Answers start invisible so that show or showAnimation can reveal them.
		view.setVisibility(View.INVISIBLE);
		return view;
	}
	
	private LinearLayout createRow(){
		return (LinearLayout)layoutInflater.inflate(R.layout.answers_row, rootView, false);
	}

	/**
	 * make the view of the answer, which title is passed, green
	 * @param title
	 */
	public void setCorrectAnswer(String title){
		// The title must be one of the loaded answers; otherwise the lookup returns null.
		View answerView = answersViews.get(title);
		answerView.setBackgroundResource(R.drawable.green_button_bg);
	}
	
	/**
	 * make the view of the answer, which title is passed, red
	 * @param title
	 */
	public void setWrongAnswer(String title){
		View answerView = answersViews.get(title);
		answerView.setBackgroundResource(R.drawable.red_button_bg);
	}

	public OnAnswerClickListener getOnAnswerClickListener() {
		return onAnswerClickListener;
	}

	public void setOnAnswerClickListener(OnAnswerClickListener onAnswerClickListener) {
		this.onAnswerClickListener = onAnswerClickListener;
	}	
}
