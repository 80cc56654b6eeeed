/*
 * The README's example of the SDK: a session on the engine-host stand-in's sample project.
 */
package com.ixvovex.stubs.example;

import com.ixvovex.aimmssdk.IConfig;
import com.ixvovex.aimmssdk.IScalarData;
import com.ixvovex.aimmssdk.ISession;
import com.ixvovex.aimmssdk.IXVOVEX;

public class SdkExample
{
    public static void main(String[] args)
    {
        IConfig config = IXVOVEX.createDefaultConfig();
        config.setHostFolder("stubs/enginehost/host");
        ISession session = IXVOVEX.openSession("stubs/enginehost/install", "stubs/enginehost/sample.prj", config);
        try
        {
            IScalarData ratio = session.openScalar("Ratio");
            System.out.println("Ratio was " + ratio.asDouble());
            ratio.setValue(4.25);
            session.updateData();
            System.out.println("Ratio is " + ratio.asDouble());
        }
        finally
        {
            session.close();
        }
    }
}
