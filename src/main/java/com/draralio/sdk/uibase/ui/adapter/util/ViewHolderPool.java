/*
 * Maps item classes to ItemViewHolder binders and to small integer view types. register reads the
 * holder's first generic type argument as its item class. It stores the holder under that class
 * and appends the class to an ordered list, whose index becomes the view type. getItemViewType and
 * getViewHolder(int) then convert between an item's exact runtime class and that index. destroy
 * empties both collections, and indices start again from 0 after it.
 */
package com.draralio.sdk.uibase.ui.adapter.util;

import android.util.Log;

import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewHolderPool {

    public static final String TAG = ViewHolderPool.class.getSimpleName();

    /**
     * Created lazily by the first register call, and keyed by item class.
     */
    private Map<Class, ItemViewHolder> holderMap;
    /**
     * Registration order of item classes; a class's position in this list is its view type.
     */
    private List<Class> clazzList;
    private List<ItemViewHolder> holderList;

    /**
     * Registering the same item class twice replaces the holder but keeps the class's original
     * index, because the class is appended only on first sight.
     */
    public ViewHolderPool register(ItemViewHolder holder) {
        if (holderMap == null) {
            holderMap = new HashMap<>();
        }
        if (clazzList == null) {
            clazzList = new ArrayList<>();
        }

        // The key is the first type argument, e.g. a holder declared as extends
        // ItemViewHolder<Photo, VH> is stored under Photo. Holders whose argument cannot be
        // resolved all fall back to Object.class and replace one another.
        Class<Object> clazz = getSuperClassGenricType(holder.getClass(), 0);
        if (holderMap.get(clazz) != null) {
            Log.e(TAG, "ViewHolderPool has register entity:" + holder.getClass().getName() + ",will be replaced");
        } else {
            clazzList.add(clazz);
        }
        holderMap.put(clazz, holder);
        return this;
    }

    public <T> void register(Class<? extends T> clazz, ItemViewHolder<T, ?> holder, Linker<T> linker) {

    }

    /**
     * Matches the exact runtime class, so instances of a subclass of a registered class are not
     * found. An unknown class, or a pool with nothing registered, yields 0.
     */
    public int getItemViewType(Object item) {
        Class itemClazz = item.getClass();
        return itemClazz != null && clazzList != null && clazzList.contains(itemClazz) ?
                clazzList.indexOf(itemClazz) : 0;
    }

    public ItemViewHolder getViewHolder(Object item) {
        return holderMap.get(item.getClass());
    }

    /**
     * Returns null for an index outside the list, or when nothing has been registered yet.
     */
    public ItemViewHolder getViewHolder(int index) {
        ItemViewHolder holder = null;
        if (clazzList != null && index < clazzList.size() && index >= 0) {
            Class clazz = clazzList.get(index);
            holder = holderMap.get(clazz);
        }
        return holder;
    }

    public void destroy() {
        if (holderMap != null) holderMap.clear();
        if (clazzList != null) clazzList.clear();
    }

    /**
     * Finds the nearest parameterized generic superclass and returns its index-th type argument
     * when that argument is a plain Class; otherwise it returns Object.class.
     */
    public static Class<Object> getSuperClassGenricType(Class clazz, int index) {
        Type genType = clazz.getGenericSuperclass();
        Class saved = clazz;
        // Checks the class's own superclass and at most two more ancestors. For example, with C
        // extends B extends A<Foo>, C's superclass B is not parameterized, so one loop step
        // reaches A<Foo>.
        int count = 2;
        boolean checked = genType instanceof ParameterizedType;
        while (count > 0 && !checked) {
            count--;
            saved = saved.getSuperclass();
            genType = saved.getGenericSuperclass();
            checked = genType instanceof ParameterizedType;
        }
        if (!checked) return Object.class;

        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        // An out-of-range index falls back to Object.class. So does an argument that is not a
        // Class, such as a type variable or List<String>.
        return index < params.length && index >= 0 ?
                (params[index] instanceof Class ? (Class) params[index] : Object.class) :
                Object.class;
    }

}
