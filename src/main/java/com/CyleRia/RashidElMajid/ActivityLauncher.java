package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
	// Launch an activity directly
	public static void launch(final Activity owner, final Intent intent) {
		LifecycleHelper.prepare();
		LifecycleHelper.post(owner, new IntentStarter(owner, intent));
	}

	// Launch an activity by name
	public static void launchByName(final Activity owner, final String label, final String rid) {
		// The label is resolved relative to the app's package, e.g. label "Main" in package "a.b"
		// gives class "a.b.Main".
		final String fullName = owner.getPackageName() + "." + label;

		// Lookup and instantiation failures are swallowed, so an unknown label launches nothing.
		try {
			// Attempt to find the class
			Class<?> clazz = Class.forName(fullName);

			// Treat as real activity
			if (Activity.class.isAssignableFrom(clazz)) { // Create an intent for launching the activity
				final Intent intent = new Intent(owner, clazz);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Use CLEAR_TOP to bring the activity to the front

				LifecycleHelper.prepare();
				LifecycleHelper.post(owner, new IntentStarter(owner, intent));
			} else { // Otherwise, instantiate it and call its runIntent methods
				// Needs an accessible no-argument constructor; every declared runIntent is invoked
				// with the owner, and an exception thrown inside one does not stop the rest.
				final Object object = clazz.newInstance();

				for (Method method: clazz.getDeclaredMethods())
					if (method.getName().equals("runIntent")) {
						try { method.invoke(object, owner); }
						catch (final InvocationTargetException e) { /* ignored */ }
					}
			}
		} catch (ClassNotFoundException e) { /* unknown class: ignored */ }
		catch (InstantiationException e) { /* ignored */ }
		catch (IllegalAccessException e) { /* ignored */ }
	}
}
