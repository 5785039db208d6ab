package patched.org.mozilla.javascript.commonjs.module;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.Require;

/**
 * Rhino's require function whose module cache can be dropped. Require keeps its cache private, so
 * this function hands each call to a Require that invalidateCachedModules replaces.
 */
public class PatchedRequire extends BaseFunction {

    private static final long serialVersionUID = 1L;

    private final Scriptable nativeScope;
    private final ModuleScriptProvider moduleScriptProvider;
    private final Script preExec;
    private final Script postExec;
    private final boolean sandboxed;
    private Require require;

    public PatchedRequire(Context cx, Scriptable nativeScope, ModuleScriptProvider moduleScriptProvider,
                          Script preExec, Script postExec, boolean sandboxed) {
        this.nativeScope = nativeScope;
        this.moduleScriptProvider = moduleScriptProvider;
        this.preExec = preExec;
        this.postExec = postExec;
        this.sandboxed = sandboxed;
        require = new Require(cx, nativeScope, moduleScriptProvider, preExec, postExec, sandboxed);
    }

    /**
     * Forgets every module loaded so far: the next require(id) runs the module anew.
     */
    public void invalidateCachedModules() {
        require = new Require(Context.getCurrentContext(), nativeScope, moduleScriptProvider, preExec, postExec, sandboxed);
    }

    public void install(Scriptable scope) {
        ScriptableObject.putProperty(scope, "require", this);
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        return require.call(cx, scope, thisObj, args);
    }
}
