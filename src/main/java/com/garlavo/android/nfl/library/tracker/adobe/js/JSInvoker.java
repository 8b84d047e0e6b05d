/*
 * Abstract invoker that checks the module and function arguments of a script call are strings,
 * reports bad ones through onError, and passes the raw parameters on to the subclass's onInvoke.
 */
package com.garlavo.android.nfl.library.tracker.adobe.js;

@SuppressWarnings("WeakerAccess")
public abstract class JSInvoker {

    public final void invoke(Object module, Object function, Object parameters) {
        String module2, function2;
        if (module != null) {
            if (!(module instanceof String)) {
                onError("Illegal module: " + module);
            }
            module2 = (String) module;
        } else {
            module2 = null;
        }
        if (function == null || !(function instanceof String)) {
            onError("Illegal function name: " + function);
        }
        {
            function2 = (String) function;
        }
        onInvoke(module2, function2, parameters);
    }

    /**
     * The default throws, so invoke reaches onInvoke only with string arguments.
     */
    protected void onError(String msg) {
        throw new IllegalArgumentException(msg);
    }

    protected abstract void onInvoke(String module, String function, Object parameters);

}
