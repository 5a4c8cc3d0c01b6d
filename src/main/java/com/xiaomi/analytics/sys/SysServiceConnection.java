/*
 * Tracks the binding to the analytics system service for a SysAnalyticsClient. On connect it sets
 * the client's connected flag and IAnalytics proxy, then wakes threads waiting on client.lock. On
 * disconnect it only clears the flag.
 */
package com.xiaomi.analytics.sys;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.analytics.service.IAnalytics;

class SysServiceConnection implements ServiceConnection
{
    final SysAnalyticsClient client;

    SysServiceConnection(SysAnalyticsClient client)
    {
        this.client = client;
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Log.d("Analytics-SysAnalytics", "onServiceDisconnected");
        // client.service keeps its last value; only the flag changes.
        this.client.connected = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Log.d("Analytics-SysAnalytics", "onServiceConnected");
        this.client.connected = true;
        // Assigned before notifyAll, so woken threads find the proxy already set.
        this.client.service = IAnalytics.Stub.asInterface(service);

        Log.d("Analytics-SysAnalytics", "onServiceConnected " + this.client.service);

        // wake up threads waiting for the service to be bound
        synchronized (this.client.lock)
        {
            try
            {
                // notifyAll needs the client.lock monitor, which the enclosing synchronized block
                // holds.
                this.client.lock.notifyAll();
            }
            catch (Exception ignored)
            {
            }
        }
    }
}
