package net.norratra.android.countriesvideoquiz;

public class Backgrounds {

	/**
	 * drawable resources used as backgrounds of the level icons
	 */
	public static final int[] ICON_BACKGROUNDS = new int[]{ 2130837509, 2130837506, 
		   2130837520, 2130837676, 2130837680 };
}
