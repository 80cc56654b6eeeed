/*
 * Works out how to launch the host executable: its path, its arguments, and a library search path
 * put in one environment variable. prepareAndValidate must run first. It checks the install
 * folders and picks the executable name, from build-parameters.json or else from the architecture
 * in the core library's binary header. It can fall back to the IXVOVEX_SDK_HOME folder and fills
 * m_listArguments and m_strSearchPathPrepend. The IProcessStartInfo getters then read those two
 * fields. Windows uses PATH and Unix uses LD_LIBRARY_PATH.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IConfig;
import com.ixvovex.armi.IProcessStartInfo;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Version;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host-process-info for starting the a3host process
 */
class HostProcessStartInfo implements IProcessStartInfo
{

    private static Logger logger = LoggerFactory.getLogger(HostProcessStartInfo.class);

    private String m_strIxvovexFolder;
    private IConfig m_Config;
    private String m_strHostStartFolder;
    private String m_strHostLogFile;
    private String m_strHostCml;
    /**
     * Resolved path of the host executable, set by prepareAndValidate.
     */
    private File m_strHostSrvExe;
    /**
     * Launch arguments. The first entry is the executable path itself.
     */
    private List<String> m_listArguments = new ArrayList<>();
    /**
     * Library search path, handed out as the value of environment variable 0.
     */
    private String m_strSearchPathPrepend;

    /**
     * Base name of the executable, to which a toolset suffix or an architecture suffix is added.
     */
    private final static String BaseHostExeName = "aimmssdk_a3host";

    /**
     * Computed once, when the class loads, from os.name.
     */
    private static final String g_strSearchPathSeparator = getSearchPathSeparator();

    /**
     * A null IXVOVEX folder or host folder becomes the current folder ".". A null log config or
     * command line is kept and later skipped.
     */
    HostProcessStartInfo(String strIxvovexFolder, IConfig config)
    {
        this.m_strIxvovexFolder = (strIxvovexFolder == null) ? "." : strIxvovexFolder;
        this.m_Config = config;
        this.m_strHostStartFolder = (config.getHostFolder() == null) ? "." : config.getHostFolder();
        this.m_strHostLogFile = config.getHostLoggerConfigFileName();
        this.m_strHostCml = config.getHostCommandLine();

    }

    String getHostName()
    {
        // Builds the host name from serverToolset in build-parameters.json in the IXVOVEX folder.
        // For example, toolset "vc141" gives "aimmssdk_a3host-vc141.exe". The result is "" when
        // the file is absent, unreadable or unparsable, or the toolset is missing or empty.
        String strHostSrvExe = BaseHostExeName + "-";
        String jsonfile = this.m_strIxvovexFolder + "\\build-parameters.json";
        File f = new File(jsonfile);
        if (f.exists())
        {
            try (FileReader reader = new FileReader(jsonfile))
            {
                JSONParser parser = new JSONParser();

                Object obj = parser.parse(reader);
                JSONObject json = (JSONObject) obj;
                // serverToolset must be a JSON string, for example {"serverToolset":"vc141"}.
                String toolset = (String) json.get("serverToolset");
                if (toolset == null || toolset.isEmpty())
                {
                    return "";
                }
                strHostSrvExe += toolset + ".exe";
                return strHostSrvExe;
            }
            catch (IOException ex)
            {
                return "";
            }
            catch (ParseException ex)
            {
                return "";
            }
        }
        return "";
    }

    /**
     * Checks each needed folder and file in turn and stops at the first missing one with a
     * RuntimeException, after logging it. Calling it twice would append the arguments a second
     * time.
     */
    void prepareAndValidate()
    {
        File ixvovexRootFolder;
        ixvovexRootFolder = new File(this.m_strIxvovexFolder);

        if (!ixvovexRootFolder.exists())
        {
            logger.error("Unable to access IXVOVEX folder '" + ixvovexRootFolder + "'.");
            throw new RuntimeException("Unable to access IXVOVEX folder '" + ixvovexRootFolder + "'.");
        }
        File ixvovexDllFolder = null;
        // Libraries live in Lib on Unix and in Bin on other systems.
        if (this.isUnix())
        {
            ixvovexDllFolder = new File(ixvovexRootFolder, "Lib");
        }
        else
        {
            ixvovexDllFolder = new File(ixvovexRootFolder, "Bin");
        }
        if (!ixvovexDllFolder.exists())
        {
            logger.error("Unable to access IXVOVEX folder '" + ixvovexDllFolder + "'.");
            throw new RuntimeException("Unable to access IXVOVEX folder '" + ixvovexDllFolder + "'.");
        }
        // The search path is built in order: library folder, then the solver folder on Unix, then
        // the SDK or host folder, each followed by the separator. On Unix this gives e.g.
        // "/opt/ixvovex/Lib:/opt/ixvovex/Solvers:/opt/host:".
        this.m_strSearchPathPrepend = ixvovexDllFolder.toString();
        if (this.isUnix())
        {
            File ixvovexSolverFolder = new File(ixvovexRootFolder, "Solvers");
            if (!ixvovexSolverFolder.exists())
            {
                logger.error("Unable to access IXVOVEX solver folder '" + ixvovexSolverFolder + "'.");
                throw new RuntimeException("Unable to access IXVOVEX solver folder '" + ixvovexSolverFolder + "'.");

            }
            this.m_strSearchPathPrepend += HostProcessStartInfo.g_strSearchPathSeparator;
            this.m_strSearchPathPrepend += ixvovexSolverFolder.toString();
        }
        // The core library is libaimms3.so on Unix and libaimms3.dll otherwise. When no toolset is
        // known, its header also decides the architecture.
        File fileIxvovexLib = new File(ixvovexDllFolder, "libaimms3." + (this.isUnix() ? "so" : "dll"));
        if (!fileIxvovexLib.exists())
        {
            logger.error("Unable to access '" + fileIxvovexLib + "'.");
            throw new RuntimeException("Unable to access  '" + fileIxvovexLib + "'.");
        }
        String strHostSrvExe = this.getHostName();
        // Without a toolset, Windows gets a vc120 name with an architecture part, for example
        // "aimmssdk_a3host-vc120_x64_Release.exe" for a 64-bit PE. On Unix the name stays
        // "aimmssdk_a3host", though the ELF header is still checked.
        if (strHostSrvExe.isEmpty())
        {
            strHostSrvExe = HostProcessStartInfo.BaseHostExeName;
            //determine the architecture in case no toolset suffix is given
            HostArchitecture ha = this.determineHostArchitecture(fileIxvovexLib);
            if (HostProcessStartInfo.isWindows())
            {
                strHostSrvExe += "-vc120_";
                switch (ha)
                {
                case HostArch_x86:
                    strHostSrvExe += "Win32_";
                    break;
                case HostArch_x64:
                    strHostSrvExe += "x64_";
                    break;
                default:
                }
                strHostSrvExe += "Release.exe";

            }
            else if (!HostProcessStartInfo.isUnix())
            {
                throw new java.lang.UnsupportedOperationException("Not supported yet.");
            }
        }
        // The executable is first looked for in the configured host folder, which is "." when none
        // was given.
        this.m_strHostSrvExe = new File(this.m_strHostStartFolder, strHostSrvExe);
        if (!this.m_strHostSrvExe.exists())
        {
            File hostSrvExeFail = this.m_strHostSrvExe;
            // The SDK fallback is tried only for a Config whose host folder was not set
            // explicitly. An explicitly set folder fails at once, and any other IConfig type fails
            // too.
            if (this.m_Config instanceof Config)
            {
                Config cfg = (Config) this.m_Config;
                if (cfg.getHostFolderWasSet())
                {
                    logger.error(this.m_strHostSrvExe + " does not exist.");
                    throw new RuntimeException(this.m_strHostSrvExe + " not found.");
                }
            }
            else
            {
                throw new RuntimeException("Could not handle the configuration.");
            }
            logger.warn("The a3host could not be located at '{}', falling back to locate by using env-var IXVOVEX_SDK_HOME.", this.m_strHostSrvExe);
            // Every failure from here on reports the first path tried, hostSrvExeFail, not the
            // fallback path.
            String strIxvovexSdkHome = System.getenv().get("IXVOVEX_SDK_HOME");
            if (strIxvovexSdkHome == null)
            {
                logger.warn("IXVOVEX_SDK_HOME environment variable is not set.");
                throw new RuntimeException(hostSrvExeFail + " not found");
            }
            File sdkHome = new File(strIxvovexSdkHome);
            if (!sdkHome.exists())
            {
                logger.warn(strIxvovexSdkHome + " (IXVOVEX_SDK_HOME) does not exist.");
                throw new RuntimeException(hostSrvExeFail + " not found");
            }
            // The SDK layout has a gcc61 subfolder for both bin and lib. Newer IXVOVEX versions
            // select that subfolder.
            boolean gcc61 = this.needsGcc61Compiler();
            if (gcc61)
            {
                // Gives, for example, <sdkHome>/cpp/bin/gcc61/aimmssdk_a3host.
                this.m_strHostSrvExe = new File(new File(new File(new File(sdkHome, "cpp"), "bin"), "gcc61"), strHostSrvExe);
            }
            else
            {
                this.m_strHostSrvExe = new File(new File(new File(sdkHome, "cpp"), "bin"), strHostSrvExe);
            }
            if (!this.m_strHostSrvExe.exists())
            {
                logger.warn(this.m_strHostSrvExe + " does not exist.");
                throw new RuntimeException(hostSrvExeFail + " not found.");
            }
            // On Unix, the SDK lib folder, with gcc61 when needed, joins the search path so the
            // fallback host can load its libraries.
            if (this.isUnix())
            {
                File sdkLibPath = new File(new File(sdkHome, "cpp"), "lib");
                if (gcc61)
                {
                    sdkLibPath = new File(sdkLibPath, "gcc61");
                }
                if (!sdkLibPath.exists())
                {
                    logger.warn(sdkLibPath + " does not exist");
                    throw new RuntimeException(hostSrvExeFail + " not found.");
                }
                this.m_strSearchPathPrepend += HostProcessStartInfo.g_strSearchPathSeparator;
                this.m_strSearchPathPrepend += sdkLibPath;
            }
        }
        else
        {
            // The host was found in its own folder. On Unix that folder joins the search path.
            if (this.isUnix())
            {
                this.m_strSearchPathPrepend += HostProcessStartInfo.g_strSearchPathSeparator;
                this.m_strSearchPathPrepend += this.m_strHostStartFolder;
            }
        }
        this.m_strSearchPathPrepend += HostProcessStartInfo.g_strSearchPathSeparator;

        logger.info("using a3host '{}'", this.m_strHostSrvExe);
        // Arguments come in this order: executable path, "--service", then optionally "--logcfg"
        // with an absolute path, then the extra command-line words.
        this.m_listArguments.add(this.m_strHostSrvExe.toString());
        this.m_listArguments.add("--service");
        if (this.m_strHostLogFile != null)
        {
            File hostLogFile = new File(this.m_strHostLogFile);
            // A relative log config path is resolved against the working directory before it is
            // checked.
            File fiAbs = hostLogFile.getAbsoluteFile();
            if (!fiAbs.exists())
            {
                logger.error("Unable to access host log config file '" + fiAbs + "'.");
                throw new RuntimeException("Unable to access host log config file '" + fiAbs + "'.");
            }
            this.m_strHostLogFile = fiAbs.toString();
            this.m_listArguments.add("--logcfg");
            this.m_listArguments.add(this.m_strHostLogFile);
        }
        if (this.m_strHostCml != null)
        {
            // The extra command line is split on single spaces, so two spaces in a row give an
            // empty argument and quotes are not treated specially.
            this.m_listArguments.addAll(Arrays.asList(this.m_strHostCml.split(" ")));
        }
    }

    @Override
    public int getNumberOfArguments()
    {
        // This is 0 until prepareAndValidate has run.
        return m_listArguments.size();
    }

    @Override
    public String getArgument(int argNo)
    {
        logger.trace("getArgument({})", argNo);
        // An index outside the list throws IndexOutOfBoundsException.
        return m_listArguments.get(argNo);
    }

    @Override
    public boolean getMergeEnvironment()
    {
        return true;
    }

    @Override
    public int getNumberOfEnvVars()
    {
        // Exactly one variable is described, the library search path at index 0.
        return 1;
    }

    @Override
    public String getEnvVarsKey(int argNo)
    {
        logger.trace("getEnvVarsKey({})", argNo);
        // The key is null for any index but 0, and also on a system that is neither Windows nor
        // Unix.
        if (argNo == 0)
        {
            if (HostProcessStartInfo.isWindows())
            {
                return "PATH";
            }
            else if (HostProcessStartInfo.isUnix())
            {
                return "LD_LIBRARY_PATH";
            }
        }
        return null;
    }

    @Override
    public String getEnvVarsVal(int argNo)
    {
        if (argNo == 0)
        {
            logger.trace("getEnvVarsVal({}) : {}", argNo, this.m_strSearchPathPrepend);
            // This is null until prepareAndValidate has built the path.
            return this.m_strSearchPathPrepend;
        }
        return null;
    }

    @Override
    public int getEnvVarsMode(int argNo)
    {
        logger.trace("getEnvVarsMode({})", argNo);
        if (argNo == 0)
        {
            return 1;
        }
        return 2;
    }

    /**
     * Can be used to see if we are running Windows
     *
     * @return
     */
    public static boolean isWindows()
    {
        // The tests match substrings of the lowercased os.name. "Windows 10" contains "win", and
        // "Linux" contains "nux" for isUnix.
        String os = System.getProperty("os.name").toLowerCase();

        return (os.indexOf("win") >= 0);
    }

    /**
     * Can be used to see if we are running mac
     *
     * @return
     */
    public static boolean isMac()
    {
        String os = System.getProperty("os.name").toLowerCase();

        return (os.indexOf("mac") >= 0);
    }

    /**
     * Can be used to see if we are running unix OS
     *
     * @return
     */
    public static boolean isUnix()
    {
        String os = System.getProperty("os.name").toLowerCase();

        return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);
    }

    /**
     * Can be used to see if we are running Solaris
     *
     * @return
     */
    public static boolean isSolaris()
    {
        String os = System.getProperty("os.name").toLowerCase();

        return (os.indexOf("sunos") >= 0);
    }

    /**
     * The path separator is ";" on Windows and ":" everywhere else.
     */
    private static String getSearchPathSeparator()
    {
        if (HostProcessStartInfo.isWindows())
        {
            return ";";
        }
        else
        {
            return ":";
        }
    }

    /**
     * Reads a string from a Windows version resource through JNA's Version API. The whole resource
     * is loaded first, then one entry in the string table is queried.
     */
    private String getLibProperty(File library, String propertyName)
    {
        String fileName = library.getAbsoluteFile().toString();
        IntByReference dwDummy
                = new IntByReference(0);

        int versionInfoSize = Version.INSTANCE.GetFileVersionInfoSize(fileName, dwDummy);
        Pointer pData = new Memory(versionInfoSize);
        Version.INSTANCE.GetFileVersionInfo(fileName, dwDummy.getValue(), versionInfoSize, pData);

        int language = 0x0409; // US English
        int codePage = 1200;   // Unicode encoding

        // The language and code page are formatted as hex, which gives
        // "\StringFileInfo\040904b0\ProductVersion" for ProductVersion.
        String queryPath = String.format("\\StringFileInfo\\%04x%04x\\%s", language, codePage, propertyName);

        IntByReference byteSize = new IntByReference();
        PointerByReference pValue = new PointerByReference();
        Version.INSTANCE.VerQueryValue(pData, queryPath, pValue, byteSize);

        // The value is read as a wide (UTF-16) string, because of the true argument.
        return pValue.getValue().getString(0, true);
    }

    private String getVersionInfo(File fileIxvovexLib)
    {
        return this.getLibProperty(fileIxvovexLib, "ProductVersion");
    }

    /**
     * Reads the core library's binary header: ELF on Unix, PE on Windows. Any other system, an
     * unknown class or magic value, or an I/O error ends in a RuntimeException.
     */
    private HostArchitecture determineHostArchitecture(File fileIxvovexLib)
    {
        FileInputStream fis = null;
        try
        {
            if (isUnix())
            {
                //peek into the elf
                byte[] e_ident = new byte[16];
                fis = new FileInputStream(fileIxvovexLib);
                fis.read(e_ident);
                // In the ELF identification bytes, byte 4 is the file class: 1 means 32-bit and 2
                // means 64-bit.
                switch (e_ident[4])
                {
                case 1:
                    return HostArchitecture.HostArch_x86;
                case 2:
                    return HostArchitecture.HostArch_x64;
                default:
                    logger.error("Inappropriate image type '" + fileIxvovexLib + "'.");
                    throw new RuntimeException("Inappropriate image type '" + fileIxvovexLib + "'.");
                }
            }
            else if (isWindows())
            {
                fis = new FileInputStream(fileIxvovexLib);
                //first we have to read the DOS Compatibility stub
                byte[] dosHeader = new byte[60];
                // The 60 bytes of the DOS header come before e_lfanew, which sits at offset 60.
                fis.read(dosHeader);

                //read e_lfanew, the offset of the PE signature
                byte[] int32Buf = new byte[4];
                ByteBuffer bb = ByteBuffer.wrap(int32Buf);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                fis.read(int32Buf);
                bb.position(0);
                bb.limit(4);
                int e_lfanew = bb.getInt();
                //skip until we reach "PE\0\0"
                fis.skip(e_lfanew - dosHeader.length - int32Buf.length);

                // read signature
                fis.read(int32Buf);
                bb.position(0);
                bb.limit(4);
                int magic = bb.getInt();
                // "PE\0\0" read as a little-endian int is 0x00004550.
                if (magic != 0x00004550) //PE00
                {
                    logger.error("Inappropriate image type '" + fileIxvovexLib + "'.");
                    throw new RuntimeException("Inappropriate image type '" + fileIxvovexLib + "'.");
                }
                // we now have to skip the image file header as well
                byte[] imageFileHeader = new byte[20];
                fis.read(imageFileHeader);
                //next is the magic that contains the architecture
                byte[] shortBuf = new byte[2];
                ByteBuffer bbShort = ByteBuffer.wrap(shortBuf);
                bbShort.order(ByteOrder.LITTLE_ENDIAN);
                fis.read(shortBuf);
                bbShort.position(0);
                bbShort.limit(2);
                // The optional header magic is 0x10b for PE32 (32-bit) and 0x20b for PE32+
                // (64-bit).
                short Magic = bbShort.getShort();
                switch (Magic)
                {
                case 0x010b:
                    return HostArchitecture.HostArch_x86;
                case 0x020b:
                    return HostArchitecture.HostArch_x64;
                default:
                    logger.error("Inappropriate image type '" + fileIxvovexLib + "'.");
                    throw new RuntimeException("Inappropriate image type '" + fileIxvovexLib + "'.");
                }
            }
            else
            {
                throw new RuntimeException("Inappropriate image type '" + fileIxvovexLib + "'.");
            }
        }
        catch (BufferUnderflowException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
        finally
        {
            // The stream is closed on every path, and an error while closing is ignored.
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (IOException ex)
            {

            }
        }
    }

    /**
     * Reads the first line of Bin/SuiteVersion.txt as major.minor. The result is true for major >
     * 4, or for major 4 with minor > 28. For example, "4.28.3" gives false, and "4.29.0" and "5.1"
     * give true. A missing, unreadable or empty file, or a major 4 with no minor, gives false.
     */
    private boolean needsGcc61Compiler()
    {
        // This is always false outside Unix, so the gcc61 subfolders are used only there.
        if (!this.isUnix()) return false;

        File versionfile = new File(new File(new File(this.m_strIxvovexFolder), "Bin"), "SuiteVersion.txt");

        if (!versionfile.exists()) return false;

        try (BufferedReader reader = new BufferedReader(new FileReader(versionfile)))
        {
            String strVersion = reader.readLine();
            if (strVersion == null) return false;
            String[] versions = strVersion.split("\\.");

            // A part that is not a number makes parseInt throw NumberFormatException. The catch
            // blocks here do not cover it, so it reaches the caller.
            int major = Integer.parseInt(versions[0]);
            if (major > 4)
            {
                return true;
            }
            else if (major < 4)
            {
                return false;
            }
            if (versions.length < 2) return false;
            int minor = Integer.parseInt(versions[1]);
            if (minor <= 28)
            {
                return false;
            }
            return true;
        }
        catch (FileNotFoundException ex)
        {
            return false;
        }
        catch (IOException ex)
        {
            return false;
        }
    }
}
