/*
 * Wraps a script object that JSEngine exported under a name, reading its properties and calling
 * its functions through the engine's Rhino context, with each result passed through JS.convert.
 */
package com.garlavo.android.nfl.library.tracker.adobe.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

@SuppressWarnings("unused")
public class JSModule extends JS {

    private final String mName;

    private final JSEngine mEngine;

    private final Scriptable mScriptable;

    JSModule(JSEngine engine, String name, Scriptable scriptable) {
        mName = name;
        mEngine = engine;
        mScriptable = scriptable;
    }

    public String myName() {
        return mName;
    }

    public JSEngine myEngine() {
        return mEngine;
    }

    public Object filed(String name) {
        return convert(mScriptable.get(name, mScriptable));
    }

    /**
     * Wrapper arguments are replaced by their raw Rhino objects inside the caller's own array. The
     * function runs with the module object as both scope and this, so call it on the thread that
     * entered the engine; a property that is not a function fails the cast.
     */
    public Object function(String name, Object... parameters) {
        for (int i = 0; i < parameters.length; i++) {
            Object parameter = parameters[i];
            if (parameter instanceof JSWrapper) {
                parameters[i] = ((JSWrapper) parameter).raw();
            }
        }
        Context context = mEngine.myRhino();
        Function function = (Function) mScriptable.get(name, mScriptable);
        Object result = function.call(context, mScriptable, mScriptable, parameters);
        return convert(result);
    }

    @Override
    public String toString() {
        return mName + " [" + mScriptable.getClass().getSimpleName() + "/" + mScriptable.getClassName() + "]";
    }

}
