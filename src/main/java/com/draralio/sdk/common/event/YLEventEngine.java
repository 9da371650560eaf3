/*
 * Dispatches posted event objects to subscriber methods marked with YLSubscribe, which it finds by
 * reflection. register records an object under its runtime class. The first time a class is seen,
 * it scans that class and its superclasses for annotated one-parameter methods, filling methods
 * and the parameter-type index typeClass. post looks up the classes indexed under the event's
 * exact class and invokes every matching method on every registered instance of each class, on the
 * thread its ThreadMode asks for. unregister only drops the instance, so the scanned tables stay
 * for later registrations of the same class.
 */
package com.draralio.sdk.common.event;

import android.os.Looper;

import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.common.util.FSLogcat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @描述: 事件引擎
 */
public class YLEventEngine {

    private static final String TAG = "YL_EventCore";
    /**
     * Volatile so the double-checked locking in getDefault publishes a fully built engine.
     */
    private static volatile YLEventEngine eventCore;

    /**
     * 属性
     * key:注册的类字节码对象
     * value:注册的对象
     */
    private ConcurrentHashMap<Class, CopyOnWriteArrayList<Object>> receivers
            = new ConcurrentHashMap<>();

    /**
     * 方法
     * key:注册的类字节码对象
     * value:注册类里的方法集合
     */
    private ConcurrentHashMap<Class, CopyOnWriteArrayList<EventMethod>> methods
            = new ConcurrentHashMap<>();

    /**
     * 参数集合
     * key:参数类型字节码
     * value:注册类集合
     */
    private ConcurrentHashMap<Class, CopyOnWriteArrayList<Class>> typeClass
            = new ConcurrentHashMap<>();

    /**
     * Private, so instances come only from getDefault.
     */
    private YLEventEngine() {
    }

    public static YLEventEngine getDefault() {
        if (eventCore == null) {
            synchronized (YLEventEngine.class) {
                if (eventCore == null) {
                    eventCore = new YLEventEngine();
                }
            }
        }
        return eventCore;
    }

    /**
     * 发送事件
     *
     * @param param 事件参数
     */
    public void post(final Object param) {
        // Matching is by exact runtime class, because the key is param.getClass(): posting an
        // Integer reaches only methods whose parameter type is Integer, not ones taking Number or
        // Object. A null event, or one with no indexed class, is dropped without any message.
        if (param != null && typeClass.containsKey(param.getClass())) {
            CopyOnWriteArrayList<Class> arrayList = typeClass.get(param.getClass());
            if (arrayList != null) {
                Class c;
                for (int i = 0; i < arrayList.size(); i++) {
                    c = arrayList.get(i);
                    try {
                        // Classes stay indexed in typeClass after their instances unregister, so
                        // these checks and the emptiness checks below are what skip a class with
                        // no live instances.
                        if (receivers.containsKey(c) && methods.containsKey(c)) {
                            CopyOnWriteArrayList<Object> objects = receivers.get(c);
                            if (objects != null && !objects.isEmpty()) {
                                CopyOnWriteArrayList<EventMethod> ms = methods.get(c);
                                if (ms != null && !ms.isEmpty()) {
                                    for (final EventMethod method : ms) {
                                        // One class may subscribe to several event types, so each
                                        // of its methods is filtered again by its own parameter
                                        // type.
                                        if (method.eventType.equals(param.getClass())) {
                                            for (final Object o : objects) {
                                                doPostInThread(method, o, param);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Throwable e) {
                        // A throwable escaping one class's delivery is printed here and the loop
                        // goes on to the next class.
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * 处理
     *
     * @param method 响应方法
     * @param o      订阅者
     * @param param  参数
     */
    private void doPostInThread(final EventMethod method, final Object o, final Object param) {
        // DEFAULT runs synchronously on the posting thread, so post returns only after the method
        // finishes.
        if (method.threadMode == ThreadMode.DEFAULT) {
            doPost(method, o, param);
        } else if (method.threadMode == ThreadMode.MAIN) {
            // MAIN runs inline when the caller is already on the main looper, keeping order with
            // the caller. Otherwise it is queued to the main thread and post returns before the
            // method runs.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                doPost(method, o, param);
            } else {
                ExecutorUtil.instance.executeInMain(new Runnable() {
                    @Override
                    public void run() {
                        doPost(method, o, param);
                    }
                });
            }
        } else if (method.threadMode == ThreadMode.BACKGROUND) {
            // BACKGROUND is always handed to ExecutorUtil, even when the poster is already off the
            // main thread, so it never runs inline.
            ExecutorUtil.instance.execute(new Runnable() {
                @Override
                public void run() {
                    doPost(method, o, param);
                }
            });
        }
    }

    private void doPost(EventMethod method, Object o, Object param) {

        try {
            // Lets private and package-private subscriber methods be invoked.
            method.method.setAccessible(true);
            method.method.invoke(o, param);
        } catch (IllegalAccessException e) {
            // An exception thrown inside the subscriber arrives here wrapped in
            // InvocationTargetException; its message and cause are logged, and it does not reach
            // the poster.
            FSLogcat.e(TAG, "msg:" + e.getMessage() + "  cause:" + e.getCause());
        } catch (InvocationTargetException e) {
            FSLogcat.e(TAG, "msg:" + e.getMessage() + "  cause:" + e.getCause());
        }
    }

    /**
     * 注册对象
     *
     * @param cl 注册对象
     */
    public void register(Object cl) {
        // Instances are grouped by exact runtime class, so a subclass instance gets its own entry
        // and its own scan.
        Class c = cl.getClass();
        CopyOnWriteArrayList<Object> objs;
        // The first registration of a class triggers the scan; putIfAbsent keeps an existing list
        // if another thread stored one first.
        if (!receivers.containsKey(c)) {
            objs = new CopyOnWriteArrayList<>();
            receivers.putIfAbsent(c, objs);
            initEventMethod(c);
        }
        objs = receivers.get(c);
        if (objs != null) {
            // contains compares with equals, so registering the same or an equal object twice
            // keeps one entry, and that entry receives each event once.
            if (!objs.contains(cl)) {
                objs.add(cl);
            }
        }
    }

    private void initEventMethod(Class c) {
        if (!methods.containsKey(c)) {
            //标识方法集合
            CopyOnWriteArrayList<EventMethod> list = new CopyOnWriteArrayList<>();
            Class clzz = c;
            //父类为null、Object的时候停止查找
            while (clzz != null && !clzz.getName().equals("java.lang.Object")) {
                Method[] methods = clzz.getDeclaredMethods();
                for (Method method : methods) {
                    //得到方法上面指定的注解
                    YLSubscribe annotation = method.getAnnotation(YLSubscribe.class);
                    //获取方法参数
                    Class<?>[] params = method.getParameterTypes();
                    //有注解且只有一个参数
                    if (annotation != null && params.length == 1 && !isOverridden(list, method)) {
                        EventMethod eventMethod = new EventMethod(method, annotation.threadMode(), params[0]);
                        list.add(eventMethod);
                        // The index is keyed by the declared parameter type and records c, the
                        // registered class, not the class declaring the method, so post then finds
                        // the method through receivers and methods under c.
                        if (!typeClass.containsKey(params[0])) {
                            typeClass.put(params[0], new CopyOnWriteArrayList<Class>());
                        }
                        if (!typeClass.get(params[0]).contains(c)) {
                            typeClass.get(params[0]).add(c);
                        }
                    }
                }
                //得到父类,然后赋给自己
                clzz = clzz.getSuperclass();
            }
            // Stored even when empty, so a class without subscriber methods is not scanned again.
            this.methods.put(c, list);
        }
    }

    /**
     * Reports whether a method already collected from a subclass hides this one: both must be
     * non-private, with the same name and parameter types. Example: if Child and Base each declare
     * a public annotated onEvent(String), only Child's is kept; if both are private, both are kept
     * and both are invoked on a Child instance.
     */
    private boolean isOverridden(CopyOnWriteArrayList<EventMethod> list, Method method) {
        if (Modifier.isPrivate(method.getModifiers())) {
            return false;
        }
        for (EventMethod em : list) {
            if (!Modifier.isPrivate(em.method.getModifiers())
                    && em.method.getName().equals(method.getName())
                    && Arrays.equals(em.method.getParameterTypes(), method.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解除注册
     *
     * @param o 注册对象
     */
    public void unregister(Object o) {
        //取消注册的时候，不需要去掉typeClass的注册对象
        CopyOnWriteArrayList<Object> objects = receivers.get(o.getClass());
        // Only the receivers list shrinks, so a later register of the same class reuses the stored
        // scan instead of rescanning.
        if (objects != null) {
            objects.remove(o);
        }
    }
}
