package com.ralnevan.sdk;

/**
 * Retries the device registration with the push server.
 */
public class RegistrationRetryRunnable implements Runnable {

    private final RalnevanIntentReceiver service;

    public RegistrationRetryRunnable(RalnevanIntentReceiver service) {
        this.service = service;
    }

    @Override
    public void run() {
        Registrar.registerDevice(service.getApplicationContext());
    }
}
