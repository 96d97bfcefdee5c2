/*
 * Fades out a TextView's text when it is wider than a maximum width read from the "w_rl_app"
 * dimension resource. The check runs on each size change. A horizontal gradient shader is
 * installed on the text paint only when the measured text overflows. Once installed, the shader is
 * never removed by this class.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import old.com.addgame.anim.util.resource.ResourceUtil;

public class GradientTextView extends TextView {
	/** 渐变颜色 */
	private LinearGradient gradient;  
	/** 画笔 */
	private Paint paint;  
	/** view宽度 */
	private int viewWidth = 0;
	/** 设置的textview的的宽度 */
	private int maxWidth = 0;
	
	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//获取画笔
		paint = getPaint();
		//获取当前view宽度
		viewWidth = getMeasuredWidth();
		// maxWidth is resolved from the resource on the first size change and then cached.
		if (maxWidth == 0) {
			//获取设置的textview的宽度
			maxWidth = ResourceUtil.getDimen(getContext(), "w_rl_app");
		}
		//判断当前text的宽度和设置的最大宽度进行对比
		float textwidth = paint.measureText(getText().toString());
		//如果大于则设置渐变文字效果
		if (textwidth > maxWidth) {
			// The gradient runs across the full view width: solid white up to 30%, about 30% alpha
			// at 80%, and zero alpha at the end (0xFFFFFF has no alpha bits), so the tail fades
			// out.
			gradient = new LinearGradient(0, 0,
					viewWidth, 0, 
					new int[] {Color.WHITE, Color.WHITE, 0x4DFFFFFF, 0xFFFFFF}, 
					new float[] {0f, 0.3f, 0.8f, 1.0f}, 
					Shader.TileMode.MIRROR);
			paint.setShader(gradient);
		}
	}
	
}
