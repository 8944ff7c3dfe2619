/*
 * Reports whether the active network is Wi-Fi, and answers false when there is no connectivity
 * service, no active network, or any exception.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * NetworkUtil
 * 获取网络状态工具类
 */
public class NetworkUtil {
    /**
     * 返回网络是否连接Wifi状态
     */
    public static boolean isWifiConnected(Context context){
        boolean isWifiConnected=false;
        // Exceptions are swallowed, so callers always get a boolean.
        try {
            ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager !=null && connectivityManager.getActiveNetworkInfo()!=null && connectivityManager.getActiveNetworkInfo().getType()==ConnectivityManager.TYPE_WIFI){
                isWifiConnected=true;
            }
        }catch (Exception e){
        }
        return isWifiConnected;
    }
}
