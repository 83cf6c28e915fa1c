package com.mivorio.dev260045.app448077;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service hands to its clients: it gives them the service itself.
 */
public class ServiceBinder extends Binder {
  private final Service service;

  public ServiceBinder(Service service) {
    this.service = service;
  }

  public Service getService() {
    return service;
  }
}
