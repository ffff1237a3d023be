package dalravex.bankcard;

import android.graphics.Rect;

/**
 * 自定义布局（BankManager.setView）时由回调对象实现
 */
public interface ViewEvent {
	/**
	 * 取指定方向下的扫描框区域
	 * @param orientation BankManager.ORIENTATION_*
	 */
	Rect getRectByOrientation(int orientation);

	/**
	 * 方向变化时重绘自定义布局
	 * @param orientation BankManager.ORIENTATION_*
	 */
	void invalideView(int orientation);
}
