/*
 * Callbacks for applying the current skin or resetting its key alpha.
 */
package com.brinedor.myphotokeyboard.skin;

public interface SkinActionListener {
	public void onApplySkin();

	public void onResetKeyAlpha();
}
