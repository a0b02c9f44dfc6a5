/*
 * Implements ServiceControl by delegating to a BaseConnectionService. stop ends the connection
 * before the service and always reports 0.
 */
package com.cydalin.mobilego.daemon;

/**
 * An adapter help to operate with Connection Service.
 */
class ServiceControlAdapter implements ServiceControl
{
    final BaseConnectionService service;

    ServiceControlAdapter(BaseConnectionService service)
    {
        this.service = service;
    }

    public int stop()
    {
        service.stopConnection();

        service.stopService();

        return 0;
    }

    public ConnectionMode getMode()
    {
        return service.getMode();
    }

    public boolean isConnected()
    {
        return service.hasConnection();
    }

}
