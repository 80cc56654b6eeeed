/*
 * Opens a session on a host and then opens a project in it. The public openSession checks its
 * arguments, logs the SDK version and the settings, and picks a route from the form of the
 * location. That route is either createSession, which starts a local child process, or the private
 * openSession, which connects to a running host by URI. Both helpers build an ARMI config from
 * sessionConfig, create a core, look up the remote "Server" object and hand the core to a new
 * Session. The core is shut down in their finally block only while no Session has taken it over.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IConfig;
import com.ixvovex.aimmssdk.ISession;
import com.ixvovex.armi.ARMI;
import com.ixvovex.armi.IChildProcess;
import com.ixvovex.armi.IChildProcessFactory;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IObjectRegister;
import com.ixvovex.armi.IRemoteObject;
import com.ixvovex.armi.InvalidUseException;
import com.ixvovex.rapi4jvm.generated.RAPI.IServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceProvider {

	private static Logger logger = LoggerFactory.getLogger(InstanceProvider.class);

	/**
	 * Starts a local host process from strIxvovexFolder and connects to its "Server" object. The
	 * returned session is already activated but has no project open yet.
	 */
	private static ISession createSession(IConfig sessionConfig, String strIxvovexFolder) {
		logger.debug("createSession");
		HostProcessStartInfo hpsi = new HostProcessStartInfo(strIxvovexFolder, sessionConfig);
		// Runs before any ARMI core exists, so anything it raises leaves no core to shut down.
		hpsi.prepareAndValidate();
		com.ixvovex.armi.IConfig           config = ARMI.createStandardConfig();
		// sessionConfig holds both timeouts in seconds and they are scaled by 1000, so a
		// configured 30 becomes 30000.
		config.setConnectTimeout(sessionConfig.getConnectTimeout() * 1000);
        config.setInvocationTimeout(sessionConfig.getTimeout() * 1000);
        try {
        	config.load(sessionConfig.getCommunicationConfig());
        	// The caller's communication config is loaded and then replaced in sessionConfig by
        	// what the ARMI config stores, so the caller afterwards sees the form that was
        	// applied.
        	sessionConfig.setCommunicationConfig(config.store());
        } catch (Exception ex) {
        	logger.error("error while loading communication config:", ex);
        	throw new RuntimeException(ex);
        }
        ICore   armiCore = ARMI.createInstance(ARMI.createDefaultResourceResolver(), config);
        Session theSession = null;
        try {
        	IChildProcessFactory			factory  = armiCore.getChildProcessFactory();
        	IChildProcess 					childProcess = factory.createProcess(hpsi);
        	IObjectRegister 				objReg = childProcess.getObjectRegister();
        	IRemoteObject 					remoteObject = objReg.lookupRemoteObject("Server");
        	IServer server = IServer.Factory.getInstance().create(remoteObject);
        	// A null wrapper is turned into an exception so that the catch below handles it like
        	// any other startup failure.
        	if (server == null) throw new RuntimeException("unable to startup host");
        	theSession = new Session(armiCore, server, sessionConfig, childProcess);
        	// The Session now holds the core, so nulling the local keeps the finally block from
        	// shutting down a core that belongs to the returned or closed session.
        	armiCore = null;
        	theSession.activate();
        	return theSession;
        } catch (Exception ex) {
        	logger.error("exception caught: {}", ex);
        	// If activate fails, the session that already holds the core and child process is
        	// closed before the error is rethrown.
        	if (theSession != null) theSession.close();
        	throw new RuntimeException(ex);
        }
        finally {
        	if (armiCore != null) {
            	armiCore.shutdown();
            }
		}
  	}

	public static IConfig createDefaultConfig() {
		return new Config();
	}

	/**
	 * Connects to an already running host at strURI instead of starting a process, so the Session
	 * gets no child process.
	 */
	private static ISession openSession(IConfig sessionConfig, String strURI, String connectionOptions) {
        com.ixvovex.armi.IConfig   config = ARMI.createStandardConfig();
        config.setConnectTimeout(sessionConfig.getConnectTimeout() * 1000);
        config.setInvocationTimeout(sessionConfig.getTimeout() * 1000);
        try {
        	config.load(sessionConfig.getCommunicationConfig());
        	sessionConfig.setCommunicationConfig(config.store());
        } catch (Exception ex) {
        	logger.error("error while loading communication config:", ex);
        	throw new RuntimeException(ex);
        }
        ICore   armiCore = ARMI.createInstance(ARMI.createDefaultResourceResolver(), config);
        Session theSession = null;
        try {
        	// connectionOptions are passed through unchanged with the URI to reach the remote
        	// object register.
        	IObjectRegister objReg = armiCore.getRemoteObjectRegister(strURI, connectionOptions);
        	IRemoteObject remoteObject = objReg.lookupRemoteObject("Server");
        	IServer server = IServer.Factory.getInstance().create(remoteObject);
        	if (server == null) throw new RuntimeException("unable to startup host");
        	theSession = new Session(armiCore, server, sessionConfig, null /*childProcess*/);
        	armiCore = null;
        	theSession.activate();
        	return theSession;
        } catch (Exception ex) {
        	logger.error("exception caught: {}", ex);
        	if (theSession != null) {
        		try {
        			// Errors from close are dropped so that the exception rethrown below is the
        			// original failure.
        			theSession.close();
        		} catch (Exception ignore) {}
        	}
        	throw new RuntimeException(ex);
        }
        finally {
        	if (armiCore != null) {
            	armiCore.shutdown();
            }
		}
	}

	/**
	 * All three arguments are required. The form of ixvovexLocation decides whether a local host
	 * process is started or a running host is connected to.
	 */
	public static ISession openSession(String ixvovexLocation, String projectLocation, IConfig sessionConfig, String connectionOptions) {
		if (ixvovexLocation == null) {
			throw new InvalidUseException("The ixvovexLocation argument cannot be null.");
		}
		if (projectLocation == null) {
			throw new InvalidUseException("The projectLocation argument cannot be null.");
		}
		if (sessionConfig == null) {
			throw new InvalidUseException("The sessionConfig argument cannot be null.");
		}
    	ISession session = null;
    	// SDKVersion.txt is looked up through the thread's context class loader.
    	URL filename = Thread.currentThread().getContextClassLoader().getResource("SDKVersion.txt");

    	byte[] versionarray  = new byte[100];
    	int len = 0; 
    	try (InputStream is = filename.openStream()) {
    		// A single read takes at most 100 bytes, and len stays 0 on IOException or becomes -1
    		// for an empty file, so the version is logged only when some bytes were read.
    		len = is.read(versionarray);
    	}
    	catch (IOException ex) {
    		logger.error("Couldn't read version file");
    	}
    	if (len > 0) {
    	    String version = new String(versionarray, 0, len);
        	logger.info("IXVOVEX SDK java {}", version);
    	}

     	logger.info("configuration in use:");
   		logger.info("  IxvovexLocation='{}'", ixvovexLocation);
   		logger.info("  ProjectLocation='{}'", projectLocation);
		logger.info("  Timeout={}", sessionConfig.getTimeout());
		logger.info("  MaxBufferSize={}", sessionConfig.getMaxBufferSize());
		logger.info("  MaxFlushInBackground={}", sessionConfig.getMaxFlush());
		logger.info("  CommunicationConfig='{}'", sessionConfig.getCommunicationConfig());
		logger.info("  IxvovexCommandLine='{}'", sessionConfig.getIxvovexCommandLine());
		logger.info("  HostFolder()='{}'", sessionConfig.getHostFolder());
		logger.info("  HostCommandLine={}'", sessionConfig.getHostCommandLine());
		logger.info("  HostLoggerConfigFile={}'", sessionConfig.getHostLoggerConfigFileName());
		logger.info("  ConnectTimeout={}", sessionConfig.getConnectTimeout());
		logger.info("  Wait for procedure cancel={}", sessionConfig.getWaitForProcedureCancel());

		URI ixvovexURI = null;

   		/*
   		 * take care of file://
   		 */
    	if (ixvovexLocation.startsWith("file://")) ixvovexLocation = ixvovexLocation.substring(7);
    	else {
    		try {
        		// A parse failure leaves ixvovexURI null, which selects the local process route
        		// below.
        		ixvovexURI = new URI(ixvovexLocation);
    		}
    		catch(Exception ex) {
    			//ignore the exception. It is meant to decide whether we create
    			//a child process or connect to available host
    			logger.trace("unable to parse uri, assuming local create process");
    		}
    	}

		// An unparsable, relative or file-scheme location, or one whose one-letter scheme is a
		// drive letter, starts a local process. Any other absolute URI connects to a running host.
		if (    ixvovexURI == null
				|| !ixvovexURI.isAbsolute()
				|| "file".equals(ixvovexURI.getScheme())
				|| ixvovexURI.getScheme().length() == 1) {
			session = InstanceProvider.createSession(sessionConfig, ixvovexLocation); //create process
		}
		else {
			session = InstanceProvider.openSession(sessionConfig, ixvovexLocation, connectionOptions); //connect
		}
		// session is nulled only after openProject succeeds, so the finally block closes the
		// session just when openProject threw, and that exception then propagates to the caller.
		try {
			((Session)session).openProject(projectLocation);
			ISession nicelyOpenedSession = session;
			session = null;
			return nicelyOpenedSession;
		} finally {
			if (session != null) {
				try {
					session.close();
				}
				catch (Exception ex) {
					// A failing close is only logged, so the caller still receives the exception
					// from openProject.
					logger.error("exception during close in finally: ", ex);
				}
			}
		}
	}
}
