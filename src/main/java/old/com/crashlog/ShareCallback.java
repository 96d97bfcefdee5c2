/*
 * Two-method callback that receives an untyped result on success or on failure.
 */
package old.com.crashlog;

public interface ShareCallback {
	public void onSuccess(Object result);
	public void onFailure(Object result);
}
