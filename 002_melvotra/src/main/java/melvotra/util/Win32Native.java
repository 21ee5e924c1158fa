package melvotra.util;

/**
 * A set of Win32 native calls.
 */
public class Win32Native
{
    public static final int PROXY_CONFIG_UNKNOWN = -1;
    public static final int PROXY_CONFIG_DIRECT = 0; // Proxy type: direct
    public static final int PROXY_CONFIG_NAMED  = 1; // Proxy type: named proxy


    public native static void allowSetForegroundWindow(int pid);

    public static class ProxyConfig
    {
        public ProxyConfig()
        {
        }
        /**
         * Starts as PROXY_CONFIG_UNKNOWN until the native code fills it in.
         */
        public int    type  = -1;
        public String proxy = "";
    }

    /**
     * Read the system proxy config natively; returns null on failure.
     */
    public static ProxyConfig getProxyConfig()
    {
        try
        {
            return jniGetProxyConfig();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first index whose element matches term ignoring case, or -1 if none does.
     */
    private static int findi(String[] list, String term)
    {
        for (int j = 0; j < list.length; ++j)
            if (list[j].equalsIgnoreCase(term))
                return j;
        return -1;
    }

    /**
     * Tell the JVM's system properties to use the given proxy config string.
     */
    public static void setJVMDefaultProxyProps(ProxyConfig proxyConfig)
    {
        // Direct and unknown configurations leave the JVM proxy properties untouched.
        if (proxyConfig.type == Win32Native.PROXY_CONFIG_UNKNOWN
                || proxyConfig.type == 0) return;
        // The string is split on '=', ':' and ';' alike, so "http=h:80;https=h:443" yields [http,
        // h, 80, https, h, 443].
        String[] parts = proxyConfig.proxy.split(            "[=:;]");
        // The format of proxy is usually http=host:port;https=host:port
        // (though it might be just host:port), so break it apart.
        if (parts.length == 1)
        {
            System.setProperty("http.proxyHost", parts[0]);
            System.setProperty("https.proxyHost", parts[0]);
        }
        else if (parts.length == 2)
        {
            System.setProperty("http.proxyHost", parts[0]);
            System.setProperty("http.proxyPort", parts[1]);
            System.setProperty("https.proxyHost", parts[0]);
            System.setProperty("https.proxyPort", parts[1]);
        }
        else
        {
            // Find http=
            int httpIndex = findi(parts, "http");
            int httpsIndex = findi(parts, "https");
            // The http entry is applied to https as well, and a following https entry then
            // overrides it; a missing port becomes an empty string.
            if (httpIndex != -1)
            {
                String host = parts[httpIndex+1];
                String port = parts.length>httpIndex+2 ? parts[httpIndex+2] : "";
                System.setProperty("http.proxyHost", host);
                System.setProperty("http.proxyPort", port);
                System.setProperty("https.proxyHost", host);
                System.setProperty("https.proxyPort", port);
            }
            if (httpsIndex != -1)
            {
                String host = parts[httpsIndex+1];
                String port = parts.length>httpsIndex+2 ? parts[httpsIndex+2] : "";
                System.setProperty("https.proxyHost", host);
                System.setProperty("https.proxyPort", port);
            }
        }
    }

    /// RAW NATIVE METHODS ////////////////////////////
    private native static ProxyConfig jniGetProxyConfig();
}
