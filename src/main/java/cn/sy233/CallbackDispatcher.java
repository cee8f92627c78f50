/*
 * Routes named callbacks to registered objects by reflection. An object registers under a string
 * tag, and dispatch looks for methods annotated with CallbackMethad whose id matches, then runs
 * every match. Each call is wrapped in a MethodInvoker, which spreads the arguments and, if that
 * fails, retries with them packed as one array. The invoker runs on the main thread through a
 * Handler or on a single background thread. All callers share the one registry map held by the
 * process-wide instance.
 */
package cn.sy233;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.sy233.sdk.callback.CallbackMethad;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public class CallbackDispatcher {
    private static final String TAG = CallbackDispatcher.class.getSimpleName();
    private static CallbackDispatcher instance;
    public static boolean debugMode = false;
    /**
     * With one worker thread, background callbacks run one at a time in submission order.
     */
    public ThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    /**
     * The no-argument Handler binds to the Looper of whichever thread first calls getInstance;
     * posts reach the main thread only if that first call happens there, and a thread without a
     * Looper throws here.
     */
    private Handler mainHandler = new Handler();
    private ConcurrentHashMap<String, Object> registry = new ConcurrentHashMap<>();

    public static synchronized CallbackDispatcher getInstance() {
        synchronized (CallbackDispatcher.class) {
            if (instance == null) {
                instance = new CallbackDispatcher();
            }
            return instance;
        }
    }

    private CallbackDispatcher() {
    }

    /**
     * Registering again under the same tag replaces the earlier object.
     */
    public synchronized void register(String tag, Object handler) {
        this.registry.put(tag, handler);
    }

    public synchronized void unregister(String tag) {
        this.registry.remove(tag);
    }

    /**
     * Not synchronized; removing entries inside the loop is allowed because ConcurrentHashMap
     * iterators do not throw on concurrent change.
     */
    public void finishActivities() {
        for (Map.Entry<String, Object> entry : this.registry.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Activity) {
                this.registry.remove(entry.getKey());
                ((Activity) value).finish();
            }
        }
    }

    /**
     * A null target means every registered object, otherwise only the one under that tag;
     * onMainThread is unboxed, so it must not be null.
     */
    public synchronized void dispatch(String methodId, String target, Boolean onMainThread, Object... args) {
        for (Map.Entry<String, Object> entry : this.registry.entrySet()) {
            Object obj = entry.getValue();
            if (target == null || entry.getKey().equals(target)) {
                // Only the object's own class and its direct superclass are searched, and every
                // annotated match is invoked, whatever their number per object.
                Method[] methods = obj.getClass().getDeclaredMethods();
                Method[] superMethods = obj.getClass().getSuperclass().getDeclaredMethods();
                Method[] allMethods = new Method[(methods.length + superMethods.length)];
                System.arraycopy(methods, 0, allMethods, 0, methods.length);
                System.arraycopy(superMethods, 0, allMethods, methods.length, superMethods.length);
                for (Method method : allMethods) {
                    CallbackMethad annotation = method.getAnnotation(CallbackMethad.class);
                    if (annotation != null && annotation.id().equalsIgnoreCase(methodId)) {
                        method.setAccessible(true);
                        MethodInvoker invoker = new MethodInvoker(obj, method, args);
                        if (onMainThread) {
                            // On the main thread the callback runs at once, still inside this
                            // synchronized call; from any other thread it is posted and runs
                            // later.
                            if (isMainThread()) {
                                invoker.run();
                            } else {
                                this.mainHandler.post(invoker);
                            }
                        } else {
                            this.executor.execute(invoker);
                        }
                    }
                }
            }
        }
    }

    public synchronized void dispatch(String methodId, Boolean onMainThread, Object... args) {
        dispatch(methodId, null, onMainThread, args);
    }

    public synchronized void dispatch(String methodId, String target, Boolean onMainThread) {
        dispatch(methodId, target, onMainThread, new Object[0]);
    }

    public synchronized void dispatch(String methodId, Boolean onMainThread) {
        dispatch(methodId, null, onMainThread, new Object[0]);
    }

    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    class MethodInvoker implements Runnable {
        Object[] args;
        Method method;
        Object target;

        public MethodInvoker(Object target, Method method, Object[] args) {
            this.target = target;
            this.method = method;
            this.args = args;
        }

        @Override
        public void run() {
            try {
                // args is spread as the parameter list; a wrong count or type raises
                // IllegalArgumentException, which is caught by the last clause.
                this.method.invoke(this.target, this.args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e2) {
                // An exception thrown inside the callback itself arrives here and is only printed;
                // there is no retry.
                e2.printStackTrace();
            } catch (Exception e3) {
                // Retry passing the whole argument array as a single parameter
                try {
                    this.method.invoke(this.target, new Object[]{this.args});
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
    }
}
