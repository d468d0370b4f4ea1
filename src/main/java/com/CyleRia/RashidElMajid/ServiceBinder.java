/*
 * A service returns it from onBind; a client in the same process that receives it can cast it and
 * call getService() to use the service object directly, typed by S.
 */
package com.CyleRia.RashidElMajid;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of a local service: a bound client gets the service object itself through getService().
 */
public class ServiceBinder<S extends Service> extends Binder {
	private final S service;

	public ServiceBinder(final S service) {
		this.service = service;
	}

	public S getService() {
		return service;
	}
}
