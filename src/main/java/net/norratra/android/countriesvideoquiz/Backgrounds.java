package net.norratra.android.countriesvideoquiz;

public class Backgrounds {

	/**
	 * drawable resources used as backgrounds of the level icons
	 */
	public static final int[] ICON_BACKGROUNDS = new int[]{ R.drawable.green_rectangle, R.drawable.blue_rectangle, 
		   R.drawable.purple_rectangle, R.drawable.red_rectangle, R.drawable.yellow_rectangle };
}
