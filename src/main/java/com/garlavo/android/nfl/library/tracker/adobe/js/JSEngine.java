/*
 * Runs JavaScript on Rhino with one engine per thread and keeps a registry of named modules that
 * Java can call into. enter builds the engine on a thread's first use: it enters a Rhino context,
 * creates a scope holding the standard objects plus the __INVOKER bridge, and evaluates a core
 * script. exit must later be called on the same thread. require evaluates a source, then export
 * pulls the named global, or module.exports, into a JSModule stored by name. Scripts call back
 * through __INVOKE, which hands a module name to JSEngineInvoker; it validates the arguments and
 * onInvoke logs the call.
 */
package com.garlavo.android.nfl.library.tracker.adobe.js;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

@SuppressWarnings({"WeakerAccess", "unused"})
public class JSEngine extends JS {

    // Holds each thread's engine, so repeated enter calls on a thread reuse one Rhino context
    // instead of entering again.
    private static ThreadLocal<JSEngine> THREAD_LOCAL = new ThreadLocal<>();

    private static final String CORE_SCRIPT;

    static {
        StringBuilder script = new StringBuilder();

        // Shared holder for a module's exports.
        script.append("var module = {'exports': null};\n\n");

        // Tags an exported object with its module name.
        {
            script.append("function __EXPORT(name, target) {\n\n");
            script.append("    module.exports = null;\n\n");
            script.append("    if (target) {\n\n");
            script.append("        target.__MODULE = name;\n");
            script.append("    }\n\n");
            script.append("    return target;\n");
            script.append("}\n\n");
        }

        // Forwards a script call to the Java invoker.
        {
            script.append("function __INVOKE(target, func, params)");
            script.append(" {\n\n");
            // A module object is reduced to the name __EXPORT stored on it, so the Java side can
            // look the module up by name in mModules.
            script.append("    if (target) target = target.__MODULE;\n\n");
            script.append("    __INVOKER.invoke(target, func, params);\n");
            script.append("}");
        }

        CORE_SCRIPT = script.toString();

        // wrapScript edits the builder in place, so this logging must run after CORE_SCRIPT has
        // been copied out.
        DEBUG(wrapScript(script).toString());
    }

    // The context is entered only once per thread however often enter is called, so a single exit
    // balances it.
    public static JSEngine enter() {
        JSEngine engine = THREAD_LOCAL.get();
        if (engine == null) {
            engine = new JSEngine(Context.enter());
            THREAD_LOCAL.set(engine);
        }
        return engine;
    }

    // Also forgets the engine, so the next enter on this thread builds a fresh engine with an
    // empty module registry.
    public void exit() {
        Context.exit();
        THREAD_LOCAL.remove();
    }

    private final JSEngineInvoker mInvoker;

    private final Context mRhino;

    private final Scriptable mScope;

    private final HashMap<String, JSModule> mModules;

    // Order matters: the invoker must exist before the scope exposes it, and the scope must exist
    // before the core script is evaluated into it.
    private JSEngine(Context rhino) {
        mInvoker = new JSEngineInvoker();
        mModules = new HashMap<>();
        mRhino = initializeRhino(rhino);
        mScope = initializeScope(rhino);
        evaluate(CORE_SCRIPT);
    }

    /**
     * Initializing context, runs in interpreted mode.
     *
     * @param rhino The Rhino. Remember call  <b>Context.enter()</b>
     *              first.
     * @return The Rhino you changed.
     * @see Context#enter()
     */
    private Context initializeRhino(Context rhino) {
        rhino.setOptimizationLevel(-1);
        return rhino;
    }

    /**
     * Initializing scope with the standard objects and the invoker.
     *
     * @param rhino The Rhino. Remember call  <b>Context.enter()</b>
     *              first.
     * @return The scope you changed.
     * @see Context#enter()
     */
    private Scriptable initializeScope(Context rhino) {
        ScriptableObject scope = rhino.initStandardObjects();
        // Exposes the invoker to scripts as __INVOKER.
        ScriptableObject.putProperty(scope, "__INVOKER", Context.javaToJS(mInvoker, scope));
        return scope;
    }

    public Context myRhino() {
        return mRhino;
    }

    public Scriptable myScope() {
        return mScope;
    }

    public JSModule getModule(String name) {
        return getModule(name, true);
    }

    public void require(String source) {
        require((String) null, source);
    }

    // With a null name the lookup always misses and export does nothing, so the source is
    // evaluated again on every call.
    public void require(String name, String source) {
        if (getModule(name, false) == null) {
            evaluate(source, name);
            export(name);
        }
    }

    public void require(File source) {
        require(null, source);
    }

    public void require(String name, File source) {
        require(name, new FileReaderFactory(source));
    }

    public void require(AssetManager assets, String source) {
        require(null, assets, source);
    }

    public void require(String name, AssetManager assets, String source) {
        require(name, new AssetReaderFactory(assets, source));
    }

    public void require(ReaderFactory factory) {
        require(null, factory);
    }

    // An I/O failure is printed and swallowed, so the module stays unregistered and a later
    // require with that name tries again.
    public void require(String name, ReaderFactory factory) {
        if (getModule(name, false) == null) {
            try {
                evaluate(factory);
                export(name);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Object evaluate(String source) {
        return evaluate(source, null);
    }

    public Object evaluate(File source) throws IOException {
        return evaluate(new FileReaderFactory(source), null);
    }

    public Object evaluate(ReaderFactory factory) throws IOException {
        return evaluate(factory, null);
    }

    private Object evaluate(String source, String name) {
        // The name labels errors and is null for anonymous code; line numbering starts at 1 and no
        // security domain is passed.
        return mRhino.evaluateString(mScope, source, name, 1, null);
    }

    private Object evaluate(ReaderFactory factory, String name) throws IOException {
        // The reader is closed in finally whether evaluation returns or throws; a failure to close
        // is only printed, so it cannot replace the result or the original exception.
        Reader reader = null;
        try {
            reader = factory.createReader();
            return mRhino.evaluateReader(mScope, reader, name, 1, null);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private JSModule export(String name) {
        JSModule module = null;
        if (name != null) {
            // Exports the global named object, or module.exports if it is undefined.
            StringBuilder script = new StringBuilder();
            // For the name track this builds __EXPORT('track', typeof track != 'undefined' ? track
            // : module.exports); the name is pasted both as a string literal and as an identifier,
            // so it must be a plain JavaScript identifier.
            script.append("__EXPORT('").append(name).append("', typeof ").append(name)
                    .append(" != 'undefined' ? ").append(name).append(" : module.exports);");
            String invoke = script.toString();
            {
                DEBUG(wrapScript(script).toString());
            }
            Object exports = evaluate(invoke, name);
            // Only a script object is registered; a null, undefined or primitive result leaves the
            // registry unchanged and returns null.
            if (exports instanceof Scriptable && !(exports instanceof Undefined)) {
                module = new JSModule(this, name, (Scriptable) exports);
                mModules.put(name, module);
                {
                    INFO("[EXPORT MOUDLE SUCCESSFULLY] " + module);
                }
            } else {
                {
                    ERROR("[FAILED TO EXPORT MOUDLE] " + name + "is undefined.");
                }
            }
        }
        return module;
    }

    // With autoCreate, an unregistered name is tried as an export of an existing global, so
    // objects defined by plain evaluate calls can still become modules.
    private JSModule getModule(String name, boolean autoCreate) {
        JSModule module = null;
        if (name != null) {
            module = mModules.get(name);
            if (module == null && autoCreate) {
                module = export(name);
            }
        }
        return module;
    }

    // The IllegalArgumentException propagates out through the script call that reached the
    // invoker.
    private void onError(String msg) {
        {
            ERROR(msg);
        }
        throw new IllegalArgumentException(msg);
    }

    // Nothing is dispatched here: both branches only build a description of the call and log it.
    private void onInvoke(JSModule module, String function, JSObject parameters) {
        if (module == null) {
            // Global function invoke, only logged.
            {
                StringBuilder invoke = new StringBuilder();
                invoke.append("GLOBAL_INVOKE:\n");
                appendFunction(invoke, function);
                appendParameters(invoke, parameters);
                DEBUG(invoke.toString());
            }
        } else {
            // Module function invoke, only logged.
            {
                StringBuilder invoke = new StringBuilder();
                invoke.append("MODULE_INVOKE (").append(module.myName()).append("):\n");
                appendFunction(invoke, function);
                appendParameters(invoke, parameters);
                DEBUG(invoke.toString());
            }
        }
    }

    private static void appendFunction(StringBuilder invoke, String function) {
        invoke.append("    function: ").append(function);
    }

    private static void appendParameters(StringBuilder invoke, JSObject parameters) {
        invoke.append("\n    parameters: ");
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            invoke.append("\n        '").append(entry.getKey()).append("': ").append(entry.getValue());
        }
    }

    // Inner class bound to this engine and exposed to scripts as __INVOKER, so its lookups use
    // this engine's module registry.
    public class JSEngineInvoker {

        public final void invoke(Object module, Object function, Object parameters) {
            JSModule jsModule;
            String funcName;
            JSObject jsParam;
            if (module == null) {
                jsModule = null;
            } else if (!(module instanceof String)) {
                onError("Illegal module: " + module);
                return;
            } else {
                // A name that was never exported is logged and ignored rather than thrown, unlike
                // a wrongly typed argument.
                jsModule = getModule((String) module, false);
                if (jsModule == null) {
                    ERROR("No such module: " + module);
                    return;
                }
            }
            if (function == null || !(function instanceof String)) {
                onError("Illegal function name: " + function);
                return;
            }
            funcName = (String) function;
            // Parameters may be null or a plain script object; anything else is rejected.
            if (parameters == null || parameters instanceof NativeObject) {
                jsParam = new JSObject((NativeObject) parameters);
            } else {
                onError("Illegal parameters: " + parameters);
                return;
            }
            onInvoke(jsModule, funcName, jsParam);
        }

    }

    public interface ReaderFactory {

        Reader createReader() throws IOException;

    }

    public static class FileReaderFactory implements ReaderFactory {

        private final File mFile;

        @SuppressWarnings("WeakerAccess")
        public FileReaderFactory(File file) {
            mFile = file;
        }

        @Override
        public Reader createReader() throws IOException {
            try {
                // Bytes are decoded with the platform default charset; FileNotFoundException is
                // rewrapped so callers see a plain IOException that carries it as the cause.
                return new InputStreamReader(new FileInputStream(mFile));
            } catch (FileNotFoundException e) {
                throw new IOException(e);
            }
        }

    }

    public static class AssetReaderFactory implements ReaderFactory {

        private final String mFile;

        private final AssetManager mManager;

        @SuppressWarnings("WeakerAccess")
        public AssetReaderFactory(AssetManager manager, String file) {
            mFile = file;
            mManager = manager;
        }

        @Override
        public Reader createReader() throws IOException {
            // Opens the asset afresh on each call, so one factory can serve repeated evaluations.
            return new InputStreamReader(mManager.open(mFile));
        }

    }

}
