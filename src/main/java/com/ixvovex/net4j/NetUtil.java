package com.ixvovex.net4j;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Address helpers shared by the transport and the connection store.
 */
public final class NetUtil
{
    private NetUtil()
    {
    }

    /**
     * One URI per address of the URI's host, with the same scheme, port and path, written as the
     * channels write their URIs. An unknown host gives an empty list.
     */
    public static List<URI> resolveToIpList(URI uri)
    {
        List<URI> result = new ArrayList<>();
        try
        {
            for (InetAddress address : InetAddress.getAllByName(uri.getHost()))
            {
                result.add(new URI(uri.getScheme(), toAuthority(address, uri.getPort()), uri.getPath(), null, null));
            }
        }
        catch (UnknownHostException | URISyntaxException ex)
        {
            // nothing to match
        }
        return result;
    }

    static String toAuthority(InetAddress address, int port)
    {
        String host = address.getHostAddress();
        if (host.indexOf(':') >= 0)
        {
            host = "[" + host + "]";
        }
        return host + ":" + port;
    }

    static String toURI(String scheme, InetSocketAddress address)
    {
        return scheme + "://" + toAuthority(address.getAddress(), address.getPort());
    }
}
