/*
 * Slides a view in from, or out to, one view-height below its position over 500 ms, switching
 * visibility from the animation listener.
 */
package com.obraro.networks.goldenbluevips188.utill;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AGAnimationUil {
	public static void showTransAnimation( final View view )
	{
		// Y runs from 1 to 0 of the view's own height, so the view rises into place; it is set
		// visible only when the animation ends.
		TranslateAnimation showAnimation = new  TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				showAnimation.setDuration(500);
				view.setAnimation(showAnimation);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override public void onAnimationStart(Animation animation) { 
				view.setVisibility(View.INVISIBLE); 
			}			
			@Override public void onAnimationRepeat(Animation animation) { 
			}			
			@Override public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
		});		
	}
	
	public static void hideTransAnimation( final View view )
	{
		// Y runs from 0 to 1 of its own height, moving the view down out of place.
		TranslateAnimation hideAnimation = new  TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
				hideAnimation.setDuration(500);
				view.setAnimation(hideAnimation);				
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override public void onAnimationStart(Animation animation) { 
				view.setVisibility(View.INVISIBLE); 
			}			
			@Override public void onAnimationRepeat(Animation animation) { 
			}			
			@Override public void onAnimationEnd(Animation animation) {
				// GONE rather than INVISIBLE, so the hidden view stops taking layout space.
				view.setVisibility(View.GONE);
			}
		});	
	}
	
}
