/*
 * Starts screens for a parent activity, sending every start through ActivityHooks.prepare and then
 * ActivityHooks.execute with a StartActivityRunnable. launchActivityByName resolves a class name
 * relative to the app's package. An Activity subclass is started with CLEAR_TOP. Any other class
 * is instantiated, and its declared methods named runIntent are called with the parent.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
    public static void launchIntent(Activity parent, Intent intent)
    {
        ActivityHooks.prepare();
        ActivityHooks.execute(parent, new StartActivityRunnable(parent, intent));
    }

    public static void launchActivityByName(Activity parent, String className, String screenType)
    {
        // Class names are resolved relative to the package name, so package a.b with className
        // "Settings" gives "a.b.Settings".
        String name = parent.getPackageName() + "." + className;
        try
        {
            Class<?> activityClass = Class.forName(name);
            if (Activity.class.isAssignableFrom(activityClass))
            {
                Intent intent = new Intent(parent, activityClass);
                // CLEAR_TOP finishes any activities above an existing instance of the target in
                // the task instead of stacking a new copy on them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityHooks.prepare();
                ActivityHooks.execute(parent, new StartActivityRunnable(parent, intent));
            }
            else
            {
                // newInstance needs an accessible no-argument constructor. Otherwise the exception
                // is caught below and nothing runs.
                Object instance = activityClass.newInstance();
                Method[] declaredMethods = activityClass.getDeclaredMethods();
                for (Method method : declaredMethods)
                {
                    // Methods are matched by name alone, so each declared method named runIntent
                    // is invoked with parent.
                    if (method.getName().equals("runIntent"))
                    {
                        try
                        {
                            // An exception thrown inside runIntent arrives wrapped in
                            // InvocationTargetException; it is dropped, and the loop goes on to
                            // the next method.
                            method.invoke(instance, parent);
                        }
                        catch (InvocationTargetException ignored)
                        {

                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            // An unknown class name ends the call with nothing launched.
            String message = "Unknown class '" + name + "' for '" + screenType + "' activity.";
        }
        catch (InstantiationException ignored)
        {

        }
        catch (IllegalAccessException ignored)
        {

        }
    }
}
