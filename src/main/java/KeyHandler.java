/**
 * Single-method callback that receives one integer key code per call.
 */
public interface KeyHandler {

	void onKey(int keyCode);
}
