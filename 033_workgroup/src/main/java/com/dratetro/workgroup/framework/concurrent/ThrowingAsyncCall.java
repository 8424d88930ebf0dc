package com.dratetro.workgroup.framework.concurrent;

/**
 * Utility to create a {@link com.dratetro.workgroup.framework.concurrent.IAsyncCall}
 * that will immediately throw a given exception when called immediately.
 */
public class ThrowingAsyncCall {
	
	/**
	 * Create an {@link com.dratetro.workgroup.framework.concurrent.IAsyncCall} 
	 * that will immediately throw a given exception when called immediately.
	 * 
	 * @param throwable     Throwable to throw.
	 * 
	 * @return A {@link com.dratetro.workgroup.framework.concurrent.IAsyncCall} 
	 *         that will immediately throw <em>throwable</em> when called immediately.
	 */
	public static <T> IAsyncCall<T> make (final Throwable throwable) {
		AsyncCall<T> call = new AsyncCall<T> (new ICallable<T> () {
			
			@Override
			public T call() throws Throwable {
				throw throwable;
			}
		});
		// The callable's only outcome is throwing the given throwable. It is triggered here,
		// before the call is handed back, so callers need not start it.
		call.callImmediately();
		return call;
	}
}
