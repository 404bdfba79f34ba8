/*
 * Builds dialog objects by reflection from class names registered per integer type, and records
 * which type is current. Callers register names with putUiMode first; createDialog looks up the
 * name, finds a public constructor taking (Context, IUIManager) and invokes it, and creatAllDialog
 * does this for every registered type, filling a map the caller owns. Both the registry and the
 * current type are static, so all callers share them.
 */
package com.yunos.tv.baseui;

import android.content.Context;

import com.yunos.tv.kernel.ui.IUIManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DialogFactory {

    public static final int DIALOG_NONE = 0;
    public static final int DIALOG_TYPE_TV_MAIN = 1;
    public static final int DIALOG_TYPE_REMOTE_MAIN = 2;

    public static final int DIALOG_TYPE_REMOTE_GUIDE = 3;

    /**
     * Holds the type last chosen for display; MainDialogManager sets it each time a recording
     * starts.
     */
    private static int curDialogType = DialogFactory.DIALOG_NONE;

    /**
     * Maps each dialog type to a fully qualified class name; a type with no entry yields no
     * dialog, and registering a type again replaces its name.
     */
    private static HashMap<Integer, String> uiMap = new HashMap<Integer, String>();

    /**
     * Returns null when the type is unregistered, the class or constructor cannot be found, or
     * construction throws; errors are only printed.
     */
    public static IUIManager createDialog(int type, Context mContext, MainDialogManager listener) {
        IUIManager mainDialogInterface = null;
        Constructor<?> mConstructor = null;
        String mainDialogClass = uiMap.get(type);
        if (mainDialogClass != null) {
            mConstructor = getConstructorByParams(mainDialogClass, Context.class, IUIManager.class);
        }
        if (mConstructor != null) {
            try {
                mainDialogInterface = (IUIManager) mConstructor.newInstance(mContext, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mainDialogInterface;
    }

    public static void putUiMode(int type, String uiClassName) {
        uiMap.put(type, uiClassName);
    }

    /**
     * Finds only public constructors whose parameter types match exactly; any failure is printed
     * and gives null.
     */
    private static Constructor<?> getConstructorByParams(String className, Class<?>... typeArgs) {
        Constructor<?> mConstructor = null;
        try {
            try {
                Class<?> clz = Class.forName(className);
                mConstructor = clz.getConstructor(typeArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }

        return mConstructor;
    }

    // 创建所有的dialog
    public static void creatAllDialog(HashMap<Integer, IUIManager> listener, Context mContext, MainDialogManager mainDialogManager) {
        // Every registered type is visited, and the caller's map gets an entry for each one whose
        // dialog could be obtained.
        Set<Integer> set = uiMap.keySet();
        Iterator<Integer> iter = set.iterator();
        while (iter.hasNext()) {
            Integer key = iter.next();
            String mainDialogClass = uiMap.get(key);
            if (mainDialogClass != null) {
                // A class registered for several types gets one dialog, so a status sent to every
                // dialog reaches it once.
                IUIManager mInterface = null;
                for (Integer other : set) {
                    if (!other.equals(key) && mainDialogClass.equals(uiMap.get(other)) && listener.get(other) != null) {
                        mInterface = listener.get(other);
                    }
                }
                // Example: types 1 and 2 both name the same class; whichever is visited first is
                // created, and the other finds it in the map and reuses the same instance.
                if (mInterface == null) {
                    mInterface = createDialog(key, mContext, mainDialogManager);
                }
                // If creation fails, any entry already in the map for this key is kept.
                if (mInterface != null) {
                    if (listener.get(key) != null) {
                        listener.remove(key);
                    }
                    listener.put(key, mInterface);
                }
            }
        }
    }

    public static int getCurDialogType() {
        return curDialogType;
    }

    public static void setCurDialogType(int curDialogType) {
        DialogFactory.curDialogType = curDialogType;
    }

}
