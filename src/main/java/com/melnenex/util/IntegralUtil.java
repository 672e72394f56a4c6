/*
 * Maps a score to one of 14 level indexes and looks up the level name in the levelstrs string
 * array.
 */
package com.melnenex.util;

import android.content.Context;

import com.melnenex.act.R;

public class IntegralUtil {

	private Context context;
	
	public IntegralUtil(Context context){
		this.context = context;
	}
	
	/**
	 * 根据积分算取级别的名称
	 * @param integral
	 * @return
	 */
	public String getLevelString(int integral){
		// The array needs at least 14 entries, since getLevel returns up to 13.
		String[] strings = context.getResources().getStringArray(R.array.levelstrs);
		return strings[getLevel(integral)];
	}
	
	/**
	 * 根据积分算取级别
	 * @param integral
	 * @return
	 */
	public int getLevel(int integral){
		int i = 0;
		// Upper bounds are inclusive: 100 gives 0, 101 gives 1, 2500 gives 7. Zero and negative
		// scores give 0, and anything above 20000 gives 13.
		if(integral<=100){
			i = 0;
		}else if(integral>100&&integral<=200){
			i = 1;
		}else if(integral>200&&integral<=400){
			i = 2;
		}else if(integral>400&&integral<=800){
			i = 3;
		}else if(integral>800&&integral<=1200){
			i = 4;
		}else if(integral>1200&&integral<=1600){
			i = 5;
		}else if(integral>1600&&integral<=2000){
			i = 6;
		}else if(integral>2000&&integral<=2500){
			i = 7;
		}else if(integral>2500&&integral<=3000){
			i = 8;
		}else if(integral>3000&&integral<=4000){
			i = 9;
		}else if(integral>4000&&integral<=6000){
			i = 10;
		}else if(integral>6000&&integral<=10000){
			i = 11;
		}else if(integral>10000&&integral<=20000){
			i = 12;
		}else{
			i = 13;
		}
		return i;
	}
	
	
}
