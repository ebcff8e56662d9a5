/*
 * Shows a progress bar whose input is an amount against the total held in paperSize as a string.
 * The bar stores the amount as a 0–100 percentage and draws that percentage in white, centered on
 * the bar.
 */
package com.welratix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarWithText extends ProgressBar{

	String paperSize;
	String text;
	Paint paint;
	public ProgressBarWithText(Context context) {
		super(context);
		initText();
	}

	public ProgressBarWithText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}

	public ProgressBarWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	@Override
	public void setProgress(int progress) {
		// Zero skips the division, so paperSize is read only for nonzero progress, and it must
		// then parse as an int.
		if(progress==0){
			setText(0);
			super.setProgress(0);
		}else{
			// For example, progress 500 with paperSize "2000" gives 25. Any amount at or above the
			// total is clamped to 100.
			int result =  (int) (((double)progress/Integer.parseInt(paperSize))*100.0);
			if(result>=100)result=100;
			setText(result);
			super.setProgress(result);
		}
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text height is half of the bar height. The average character width, such as 10px for a
		// 30px-wide "25%", is used as a rough vertical offset, so the baseline sits at half height
		// plus 5.
		float paintTextSize = (float) (getHeight()/2.0);
		paint.setTextSize(paintTextSize);
		
		float textw = paint.measureText(text);
		float textSize = textw/text.length();
		
		int viewX = getWidth();
		int viewY = getHeight();
		
		int textX = (int) (viewX/2.0 - textw/2.0);
		int textY = (int) (viewY/2.0 + textSize/2.0);
		canvas.drawText(text, textX, textY, paint);
	}
	
	private void initText(){
	    paint = new Paint();
        paint.setColor(Color.WHITE);
     }
	
	private void setText(int progress){
        text =String.valueOf(progress)+"%";
    }

	public String getPaperSize() {
		return paperSize;
	}
	
	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}
	
}
