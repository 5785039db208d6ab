/*
 * Runs JavaScript app scripts with Rhino on one event loop thread, and keeps a fixed pool of four
 * worker threads for other jobs. The constructor queues setup of the Rhino context, the global
 * scope, console, setTimeout/clearTimeout and require as the first event loop task, so every
 * script queued later finds them ready. runScript compiles the source as a function and calls it
 * with a context object, the params and a callback. The script reports its result by calling that
 * callback, which forwards to OnScriptExecutedCallBack. runScriptSynchronously blocks on that
 * callback with a latch and a timeout.
 */
package com.prirero.android.appscripts;

import com.couchbase.lite.javascript.CustomWrapFactory;
import com.couchbase.lite.javascript.FixedScopeFunctionObject;
import com.couchbase.lite.util.Log;
import com.prirero.android.appscripts.context.AsContext;
import com.prirero.android.appscripts.utils.AsObjectFactory;
import com.prirero.android.appscripts.utils.LoggingRunnableDecorator;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrapFactory;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

import patched.org.mozilla.javascript.commonjs.module.PatchedRequire;

/**
 * Executes app scripts on a single event loop thread.
 */
public class AsExecutor {

    /**
     * Single shared executor, created lazily by getInstance and replaced by restartExecutors.
     */
    private static AsExecutor instance;
    protected static final String TAG = AsExecutor.class.getSimpleName();
    /**
     * Set only on the event loop thread, where Context.enter binds it to that thread; this is why
     * all script work, including fired timeouts, is posted to the event loop.
     */
    private Context mContext;
    private Scriptable mScope;
    private WrapFactory mWrapFactory;
    private PatchedRequire mRequire;

    /**
     * Pending setTimeout tasks keyed by their id. Scripts running on the event loop add and remove
     * entries through setTimeout and clearTimeout, and a timeout removes its own entry on the
     * event loop when it fires.
     */
    private Map<Integer, SimpleTask> timeouts = new HashMap<>();

    /**
     * A single thread runs tasks strictly in submission order and never overlaps them, so the
     * setup task submitted by the constructor always runs first.
     */
    private ExecutorService eventLoopExecutorService =
            Executors.newSingleThreadExecutor(new EventLoopThreadFactory());

    private ExecutorService workersExecutorService =
            Executors.newFixedThreadPool(4, new JsDefaultThreadFactory());

    /**
     * Returns before setup finishes, because setup runs asynchronously as the first event loop
     * task.
     */
    private AsExecutor() {
        eventLoopExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                mContext = Context.enter();
                // Level -1 makes Rhino interpret scripts rather than generate JVM bytecode.
                mContext.setOptimizationLevel(-1);

                // The global scope is an AppScriptsFunctionContainer so that registerFunction can
                // find setTimeout and clearTimeout among its declared methods.
                mScope = new AppScriptsFunctionContainer(Context.getCurrentContext());
                mWrapFactory = new CustomWrapFactory(mScope);
                mContext.setWrapFactory(mWrapFactory);

                mScope.put("console", mScope, Context.javaToJS(new AsConsole(), mScope));

                registerFunction("setTimeout", mScope);
                registerFunction("clearTimeout", mScope);
                // If require cannot be set up, the error is only logged and scripts run without
                // require.
                try {
                    ModuleSourceProvider sourceProvider = new AppScriptsModuleProvider(AppScripts.getInstance());
                    ModuleScriptProvider scriptProvider = new SoftCachingModuleScriptProvider(sourceProvider);

                    mRequire = new PatchedRequire(mContext, mScope, scriptProvider, null, null, true);
                    mRequire.setParentScope(mScope);
                    mRequire.setPrototype(mScope);
                    mRequire.install(mScope); // make require function available to scripts
                } catch (Exception e) {
                    Log.e("CBLite", "Unable to load require function!", e);
                }
            }
        });
    }

    public static synchronized AsExecutor getInstance() {
        if (instance == null) {
            instance = new AsExecutor();
        }
        return instance;
    }

    /**
     * @param scriptSource          JavaScript sourceCode that will be evaluated
     * @param params                params that will be available to JavaScript source code
     * @param jsSourceName          JS source name for debugging puproses
     * @param callbackFunction      Wrap result to this callback
     */
    public void runScript(final String scriptSource, final Map<String, Object> params,
                          final String jsSourceName, final OnScriptExecutedCallBack callbackFunction) {
        // Both guard failures are reported through the callback on the caller's thread, before
        // anything is queued.
        if (scriptSource == null) {
            callbackFunction.handleErrorResult("Unable to execute null script for path: " + jsSourceName);
            return;
        }

        if (AppScripts.appScriptsEnabled() == false) {
            callbackFunction.handleErrorResult("App Script is not enabled");
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callbackFunction.setJsScriptNameAndParams(jsSourceName, params);
                Function callBackWrapper = new CallBackWrapper(callbackFunction);

                try {
                    Object[] functionParams = new Object[3];

                    functionParams[0] = AsObjectFactory.newObject(mScope, AsContext.class);
                    // Null or empty params become an empty JS object, so scripts can always read
                    // properties of the second argument.
                    functionParams[1] = (params != null && !params.isEmpty()) ? Context.javaToJS(params, mScope) : new NativeObject();
                    functionParams[2] = callBackWrapper;

                    // The source must be a single function expression; it is compiled again on
                    // every run and called with (context, params, callback). Its return value is
                    // dropped, so results reach Java only when the script calls the third
                    // argument.
                    Function fct = mContext.compileFunction(mScope, scriptSource, jsSourceName, 1, null);
                    fct.call(mContext, mScope, mScope, functionParams);

                } catch (Exception e) {
                    PrireRoLog.e(TAG, "Unable to execute JS: " + jsSourceName, e);
                    // Only exceptions thrown while compiling or during this synchronous call land
                    // here. Errors inside later setTimeout callbacks are only logged.
                    callbackFunction.handleErrorResult(e);
                }
            }
        };
        executeOnEventLoop(runnable);
    }

    public void clearRequireCache() {
        eventLoopExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                mRequire.invalidateCachedModules();
            }
        });
    }

    /**
     * @param scriptSource JavaScript source code that will be evaluated
     * @param params      params for script
     *
     * @return result of evaluated script
     * @throws Throwable
     */
    public Object runScriptSynchronously(final String scriptSource, final Map<String, Object> params,
                                         final String jsSourceName) throws Throwable {
        // Waits at most 30 seconds.
        return runScriptSynchronously(scriptSource, params, jsSourceName, 30);
    }

    /**
     * Runs script synchronously
     *
     * @param jsSourceName JS source name for debugging purposes
     * @param params                params that will be available to JavaScript source code
     * @param maxSecondsToWaitJsExecution   how long to wait
     *
     * @return result of Script
     * @throws InterruptedException
     * @throws Throwable
     */
    public Object runScriptSynchronously(final String scriptSource, final Map<String, Object> params,
                                         final String jsSourceName, int maxSecondsToWaitJsExecution)
            throws InterruptedException, Throwable, ErrorResultException {

        // Counted down when either the success callback or the error callback runs, which releases
        // the await below.
        final CountDownLatch jsFinishedLatch = new CountDownLatch(1);
        final AtomicReference<Object> resultReference = new AtomicReference<Object>();
        final AtomicReference<Throwable> errorReference = new AtomicReference<Throwable>();

        OnScriptExecutedCallBack callBack = new OnScriptExecutedCallBack() {

            @Override
            protected void onSuccessResult(Object resultObj) {
                resultReference.set(resultObj);
                jsFinishedLatch.countDown();
            }

            @Override
            protected void onErrorResult(Throwable error) {
                errorReference.set(error);
                jsFinishedLatch.countDown();
            }
        };
        runScript(scriptSource, params, jsSourceName, callBack);
        // Calling this on the event loop thread would wait out the whole timeout, because the
        // queued script can start only after the current task ends. A script that never calls its
        // callback also ends in the TimeoutException below.
        boolean scriptExecuted = jsFinishedLatch.await(maxSecondsToWaitJsExecution,
                TimeUnit.SECONDS);

        if (!scriptExecuted) {
            throw new TimeoutException("Execution of JS (" + jsSourceName + ") took more then " +
                    maxSecondsToWaitJsExecution + " seconds.");
        }
        // An error takes precedence over a result and is rethrown as is, so callers see the
        // original Throwable rather than a wrapper.
        Throwable errorFromJs = errorReference.get();
        if (errorFromJs != null) {
            throw errorFromJs;
        }
        return resultReference.get();
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. The new instance builds a fresh
     * context, scope and require cache, so callers that hold the old reference must fetch the new
     * one again through getInstance.
     */
    public void restartExecutors() {
        workersExecutorService.shutdownNow();
        eventLoopExecutorService.shutdownNow();

        instance = new AsExecutor();
    }

    public void executeOnEventLoop(Runnable runnable) {
        eventLoopExecutorService.submit(new LoggingRunnableDecorator(runnable));
    }

    /**
     * Worker threads are not bound to mContext, so work that needs mContext or mScope must be
     * posted back with executeOnEventLoop.
     */
    public void executeAppScriptsWorkers(Runnable runnable) {
        workersExecutorService.submit(new LoggingRunnableDecorator(runnable));
    }

    /**
     * Wraps the first declared method of AppScriptsFunctionContainer with the given name as a JS
     * function bound to scope. If no method matches, nothing is registered and no error is raised.
     */
    private void registerFunction(String name,  Scriptable scope) {
        try {
            Method[] methods = AppScriptsFunctionContainer.class.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals(name)) {
                    FunctionObject fn = new FixedScopeFunctionObject(name, method, scope, scope);
                    scope.put(name, scope, fn);
                    return;
                }
            }
        } catch (SecurityException e) {
            Log.w("CBLite", String.format("Unable to get method '%s' from class '%s'.", name,
                    AppScriptsFunctionContainer.class.getName()));
        }
    }

    class AppScriptsFunctionContainer extends ImporterTopLevel {

        private static final long serialVersionUID = -1747645576543133567L;

        public AppScriptsFunctionContainer(Context cx) {
            super(cx);
        }

        // If the delay has been passed function will be scheduled to be executed in JS sandbox
        // thread and not in this thread!
        public int setTimeout(final Function function, final Double delay) {
            // Random id returned to the script, which passes it to clearTimeout to cancel.
            final int timeoutId = randomWithRange(0, Integer.MAX_VALUE);

            SimpleTask task = new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    // The wait happens in the SimpleTask's background work, so the event loop
                    // keeps running other scripts during the delay.
                    Thread.sleep(CouchTyper.toInt(delay));

                    // The JS function is posted back to the event loop because mContext and mScope
                    // may only be used there. What it throws is logged there.
                    executeOnEventLoop(new Runnable() {
                        @Override
                        public void run() {
                            // the timeout has fired, so it is no longer pending
                            timeouts.remove(timeoutId);
                            function.call(mContext, mScope, mScope, ScriptRuntime.emptyArgs);
                        }
                    });
                }
            };

            // Registered before the task starts, so the entry exists by the time the fired
            // callback removes it on the event loop.
            timeouts.put(timeoutId, task);
            task.execute();
            return timeoutId;
        }

        public void clearTimeout(final int timeoutId) {
            // Unknown ids and ids that have already fired are ignored.
            SimpleTask task = timeouts.get(timeoutId);
            if (task != null) {
                task.cancel(true);
                timeouts.remove(timeoutId);
            }
        }

        private int randomWithRange(int min, int max) {
            int range = (max - min) + 1;
            return Math.abs((int) (Math.random() * range) + min);
        }
    }

    public static class EventLoopThreadFactory extends JsDefaultThreadFactory {
        @Override
        protected String getThreadPoolName() {
            return "event-loop-pool";
        }
    }

    /**
     * JS-callable function handed to scripts as the third argument. Each call passes all its
     * arguments to OnScriptExecutedCallBack.onDone and gives undefined back to the script.
     */
    private class CallBackWrapper extends BaseFunction {

        private static final long serialVersionUID = 7774618789289040750L;

        private final OnScriptExecutedCallBack callback;

        public CallBackWrapper(OnScriptExecutedCallBack callback) {
            this.callback = callback;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] callBackData) {
            callback.onDone(callBackData);

            return Undefined.instance;
        }
    }
}
