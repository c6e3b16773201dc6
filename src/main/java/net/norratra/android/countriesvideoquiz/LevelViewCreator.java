/*
 * Builds each row of the level list in code: a horizontal box with a square status icon, followed
 * by a column holding the level name and, once the level has been played, its points. All sizes
 * come from the screen width, which is read once in the constructor. The two fixed view ids let
 * callers find the name and points views inside a returned row.
 */
package net.norratra.android.countriesvideoquiz;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.norratra.android.countriesvideoquiz.model.Level;
import net.norratra.android.countriesvideoquiz.tools.Screen;
import net.norratra.android.countriesvideoquiz.view.VerdanaTextView;

public class LevelViewCreator {
	
	/**
	 * These ids are unique only within one row, so callers must look them up through the row view
	 * rather than the activity.
	 */
	public static final int NAME_VIEW_ID = 2,
			POINTS_VIEW_ID = 1;

	private Activity activity;
	private int screenWidth;

	private int[] iconBackgrounds;
	
	public LevelViewCreator(Activity activity){
		this.activity = activity;
		screenWidth = Screen.getScreenWidth(activity);
		iconBackgrounds = Backgrounds.ICON_BACKGROUNDS;
	}

	public View createView(Level level, int position){
		LinearLayout levelBox = createLevelBox(level);
		ImageView imageView = createLevelIcon(level, position);
		levelBox.addView(imageView);
		LinearLayout levelDetailsView = createLevelDetailsView(level);
		levelBox.addView(levelDetailsView);
		
		// Side padding is a twelfth of the screen width, so a 720 px screen gives 60 px on each
		// side.
		int padding = Math.round((float)screenWidth / 12);
		levelBox.setPadding(padding, 0, padding, 0);
		return levelBox;
	}

	private LinearLayout createLevelDetailsView(Level level) {
		LinearLayout detailsView = new LinearLayout(activity);
		detailsView.setOrientation(LinearLayout.VERTICAL);
		
		TextView levelName = createLevelNameView(level);
		detailsView.addView(levelName);

		TextView levelStatus = createLevelStatusView(level);
		detailsView.addView(levelStatus);
		
		return detailsView;
	}

	private TextView createLevelStatusView(Level level) {
		VerdanaTextView levelStatus = new VerdanaTextView(activity);
		levelStatus.setId(POINTS_VIEW_ID);
		levelStatus.setTextColor(activity.getResources().getColor(R.color.black));
		levelStatus.setTextSize(18);
		
		// An unplayed level gets a GONE points view, which takes no space; the view still exists,
		// so a lookup by POINTS_VIEW_ID finds it.
		if(level.played > 0){		
			levelStatus.setText(level.countPoints() + " points");
		}
		else{
			levelStatus.setVisibility(View.GONE);
		}

		return levelStatus;
	}

	private LinearLayout createLevelBox(Level level){
		LinearLayout levelBox = new LinearLayout(activity);	
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 0, 0, 10);
		levelBox.setLayoutParams(llp);
		levelBox.setGravity(Gravity.CENTER_VERTICAL);
		levelBox.setOrientation(LinearLayout.HORIZONTAL);
		if(level.locked){
			// A locked level is drawn at 20% opacity but still stays in the list.
			levelBox.setAlpha(0.2f);
		}
		return levelBox;
	}

	private TextView createLevelNameView(Level level) {
		VerdanaTextView levelName = new VerdanaTextView(activity);
		levelName.setId(NAME_VIEW_ID);
		levelName.setText(level.name);
		levelName.setTextColor(activity.getResources().getColor(R.color.black));
		levelName.setTextSize(20);
		
		return levelName;
	}

	private ImageView createLevelIcon(Level level, int position){
		// On a 720 px screen the box is 206 px (720 / 3.5 = 205.7), the right margin is 21 px
		// (20.6) and the padding is 52 px (51.5).
		int boxWidth = Math.round(screenWidth / 3.5f);
		int rightMargin = Math.round((float)boxWidth / 10);
		int padding = Math.round((float)boxWidth / 4);
		
		ImageView imageView = new ImageView(activity);
		LinearLayout.LayoutParams imageViewllp = new LinearLayout.LayoutParams(boxWidth, boxWidth);                
		imageViewllp.rightMargin = rightMargin;                
		imageView.setLayoutParams(imageViewllp);
		
		// Locked takes precedence over passed; otherwise a tick marks a passed level and a play
		// icon marks every other level.
		if(level.locked){
			imageView.setImageResource(R.drawable.lock);
		}
		else{
			if(level.passed()){
				imageView.setImageResource(R.drawable.tick);
			}
			else{
				imageView.setImageResource(R.drawable.play);
			}
		}
		// Backgrounds cycle by list position over the five colours, so position 5 reuses the first
		// colour.
		int iconBg = position % iconBackgrounds.length;
		imageView.setBackgroundResource(iconBackgrounds[iconBg]);
		imageView.setPadding(padding, padding, padding, padding);
		return imageView;
	}
}
