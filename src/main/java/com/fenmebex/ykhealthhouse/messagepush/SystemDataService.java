/*
 * Runs request commands on an IntentService worker thread and reports the results by broadcast.
 * onHandleIntent reads requestID, action and request from the extras, stores the action, and hands
 * the command to a DataResolveInterface along with this service, which serves as the network
 * callback. processPackage sends the package through Network, and processRetData broadcasts the
 * resolved list within the package under the stored action. actionIntent must be set before a
 * result is broadcast; onHandleIntent does this before it starts the request.
 */
package com.fenmebex.ykhealthhouse.messagepush;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.network.DataPackage;
import com.fenmebex.ykhealthhouse.network.DataResolveInterface;
import com.fenmebex.ykhealthhouse.network.DataResolveInterfaceImpl;
import com.fenmebex.ykhealthhouse.network.Network;
import com.fenmebex.ykhealthhouse.network.SystemNetworkInterface;
import com.fenmebex.ykhealthhouse.utils.ActivityContext;

import java.util.ArrayList;

public class SystemDataService extends IntentService implements SystemNetworkInterface
{
    public Network network = Network.getInstance();

    private DataResolveInterface dataResolve;

    private String actionIntent;

    public SystemDataService()
    {
        super("workthread");
    }

    public void processRequestCommand(int command, ActivityContext parm)
    {
        // Passes this service as the callback, so the resolver's package returns through
        // processPackage.
        getDataResolveInterface().setRequestPackage(this, command, parm);
    }

    public void setActionIntent(String actionIntent)
    {
        this.actionIntent = actionIntent;
    }

    public DataResolveInterface getDataResolveInterface()
    {
        // Created lazily on first use and reused for every later request handled by this instance.
        if (dataResolve == null)
        {
            dataResolve = new DataResolveInterfaceImpl();
        }
        return dataResolve;
    }

    private void sendBroadCast(int id, ArrayList<ActivityContext> dataList)
    {
        Intent broastCastIntent = new Intent(actionIntent);
        broastCastIntent.setPackage(AppApplication.getContext().getPackageName());
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("requestID", id);
        dataBundle.putParcelableArrayList("content", dataList);
        broastCastIntent.putExtras(dataBundle);
        AppApplication.getContext().sendBroadcast(broastCastIntent);
    }

    public void processRetData(DataPackage pkg)
    {
        if (pkg != null)
        {
            sendBroadCast(pkg.reqId, getDataResolveInterface().getData(pkg));
        }
        else
        {
            // Failure is signalled with requestID 0 and null content, so receivers can tell it
            // apart from real results.
            sendBroadCast(0, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            Bundle dataBundle = intent.getExtras();
            // If the intent has no extras, dataBundle is null and the next line throws; the catch
            // then drops the request without any broadcast.
            int command = dataBundle.getInt("requestID");
            String layoutName = dataBundle.getString("action");
            setActionIntent(layoutName);
            ActivityContext parm = (ActivityContext) dataBundle.getParcelable("request");
            processRequestCommand(command, parm);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void processPackage(DataPackage pkg)
    {
        try
        {
            DataPackage tempPackage = network.processPackage(pkg);
            processRetData(tempPackage);
        }
        catch (Exception e)
        {
            // A failed network call is caught here and reported like a null package.
            e.printStackTrace();
            processRetData(null);
        }
    }
}
