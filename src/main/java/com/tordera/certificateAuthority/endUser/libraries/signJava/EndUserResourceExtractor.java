/*
 * Locates, unpacks and loads the native libraries and data files that the signing code needs,
 * chosen by operating system and CPU. A static initializer detects the platform and decides where
 * the files are: inside the jar, beside the jar on disk, or on the system library path. That
 * decision is kept in shared static flags, which every later method reads. ExtractResources copies
 * the files into a versioned install directory, either from the jar or from a downloaded,
 * hash-checked zip, and can preload them. LoadLibrary then loads single libraries by name from
 * that directory or from the system path.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class EndUserResourceExtractor {

    /**
     * Base directory for the install path; empty means the JVM temp directory. The static
     * initializer sets it to the jar's directory when the probe library is found there.
     */
    private static String path = "";
    /**
     * When true, ExtractResources loads every listed library, in list order, after any extraction.
     */
    private static boolean preLoad = false;
    /**
     * True when the first required library exists inside the jar under the platform resource
     * location. Only then does the install path get a versioned subdirectory and does extraction
     * happen.
     */
    private static boolean isExtractableResources = true;
    /**
     * Chooses System.load with an absolute install path over System.loadLibrary. It is false when
     * nothing is in the jar, unless a copy is found beside the jar.
     */
    private static boolean loadFromPath = true;
    /**
     * Suppresses the working-directory change made after the utils library is preloaded.
     */
    private static boolean forbidChdir = false;
    /**
     * Appended to the install directory name, so a different value leads to a fresh directory and
     * a fresh extraction.
     */
    private static String version = "1.3.164";

    /**
     * Per-platform file lists under the keys required and optional. The first required name is the
     * probe used to detect jar contents, and all required names must exist for an install to count
     * as complete.
     */
    private static final Map winResourcesNames = Collections.unmodifiableMap(new HashMap() {{
        put("required", new String[]{"EUSignJava.dll",
                "EUSignCP.dll",
                "CSPBase.dll",
                "CSPIBase.dll",
                "CSPExtension.dll",
                "PKIFormats.dll",
                "KM.dll",
                "CAConnectors.dll",
                "LDAPClient.dll",
                "RF.dll"});

        put("optional", new String[]{"CAGUI.dll",
                "KM.EKeyAlmaz1C.dll",
                "KM.EKeyCrystal1.dll",
                "KM.FileSystem.dll",
                "KM.TCTEllipseSCard.dll",
                "KM.PKCS11.dll",
                "KM.NCMGryada301.dll",
                "PKCS11.EKeyAlmaz1C.dll",
                "PKCS11.EKeyCrystal1.dll",
                "NCMGryada301.dll",
                "NCHostCP.dll",
                "DSTU4145Parameters.cap",
                "ECDHParameters.cap",
                "GOST28147SBox.cap",
                "PRNGParameters.cap",
                "RSAParameters.cap"});
    }});

    private static final Map nixResourcesNames = Collections.unmodifiableMap(new HashMap() {{
        put("required", new String[]{"libEUSignJavaUtils.so",
                "libosi.so",
                "libEUSignJava.so",
                "euscp.so",
                "cspb.so",
                "cspib.so",
                "cspe.so",
                "pkif.so",
                "km.so",
                "cac.so",
                "ldapc.so"});

        put("optional", new String[]{"cagui.so",
                "libusb.so",
                "km.ekc1.so",
                "ekc1.so",
                "km.eka1c.so",
                "km.fs.so",
                "km.ncmg301.so",
                "ncmg301.so",
                "nchcp.so",
                "km.pkcs11.so",
                "pkcs11.ekc1.so",
                "pkcs11.eka1c.so",
                "osplm.ini",
                "DSTU4145Parameters.cap",
                "ECDHParameters.cap",
                "GOST28147SBox.cap",
                "PRNGParameters.cap",
                "RSAParameters.cap"});
    }});

    private static final Map macResourcesNames = Collections.unmodifiableMap(new HashMap() {{
        put("required", new String[]{"libEUSignJavaUtils.dylib",
                "osi.dylib",
                "libEUSignJava.dylib",
                "euscp.dylib",
                "cspb.dylib",
                "cspib.dylib",
                "cspe.dylib",
                "pkif.dylib",
                "km.dylib",
                "cac.dylib",
                "ldapc.dylib"});
        
        put("optional", new String[]{"cagui.dylib",
                "cagui.bundle.zip",
                "libusb.dylib",
                "km.ekc1.dylib",
                "ekc1.dylib",
                "km.eka1c.dylib",
                "km.fs.dylib",
                "km.pkcs11.dylib",
                "pkcs11.ekc1.dylib",
                "pkcs11.eka1c.dylib",
                "osplm.ini",
                "DSTU4145Parameters.cap",
                "ECDHParameters.cap",
                "GOST28147SBox.cap",
                "PRNGParameters.cap",
                "RSAParameters.cap"});
    }});

    private static final Map androidResourcesNames = Collections.unmodifiableMap(new HashMap() {{
        put("required", new String[]{"libEUSignJavaUtils.so",
                "libosi.so",
                "libEUSignJava.so",
                "libeuscp.so",
                "libcspb.so",
                "libcspib.so",
                "libcspe.so",
                "libpkif.so",
                "libkm.so",
                "libcac.so",
                "libldapc.so"});
        
        put("optional", new String[]{"libcagui.so",
                "libusb.so",
                "libkm.ekc1.so",
                "libekc1.so",
                "libkm.eka1c.so",
                "libkm.fs.so",
                "libkm.pkcs11.so",
                "libpkcs11.ekc1.so",
                "libpkcs11.eka1c.so",
                "osplm.ini",
                "DSTU4145Parameters.cap",
                "ECDHParameters.cap",
                "GOST28147SBox.cap",
                "PRNGParameters.cap",
                "RSAParameters.cap"});
    }});

    /**
     * Base URL against which the platform zip name is resolved when the jar holds no libraries; it
     * must be set before ExtractResources in that case.
     */
    public static URL codebaseURL = null;

    /**
     * Platform flags, filled once by the static initializer and read by every path and name
     * builder. Several can be true at once, so each method tests them in its own fixed order.
     */
    private static boolean isWindows = false;
    private static boolean isSunOS = false;
    private static boolean isMacOS = false;
    private static boolean isFreeBSD = false;
    private static boolean isAIX = false;
    private static boolean isHPUX = false;
    private static boolean isAndroid = false;
    private static boolean isARM64 = false;
    private static boolean isARM = false;
    private static boolean isSPARC = false;
    private static boolean isX86 = false;

    static {
        try {
            String osName = System.getProperty("os.name").toLowerCase();
            String osArch = System.getProperty("os.arch").toLowerCase();

            isWindows = osName.indexOf("win") >= 0;
            isSunOS = osName.indexOf("sunos") >= 0;
            isMacOS = osName.indexOf("mac") >= 0;
            isFreeBSD = osName.indexOf("freebsd") >= 0;
            isAIX = osName.indexOf("aix") >= 0;
            isHPUX = osName.indexOf("hp-ux") >= 0;
            // Must be set before GetResourcesLocation and GetResources run below, since both
            // branch on it.
            isAndroid = GetIsAndroidSafe();
            isARM64 = osArch.indexOf("aarch64") >= 0;
            isARM = !isARM64 && osArch.indexOf("arm") >= 0;
            isSPARC = osArch.indexOf("sparc") >= 0;
            // Only exact 32-bit names count as x86; amd64 or x86_64 fall through to the 64-bit
            // paths and names.
            isX86 = "x86".compareTo(osArch) == 0 ||
                    "i386".compareTo(osArch) == 0 ||
                    "i686".compareTo(osArch) == 0;
            boolean isApplet = false;
            try {
                // Reflection keeps this working where the applet API is absent; any failure counts
                // as not an applet.
                isApplet = Class.forName("java.applet.Applet").isAssignableFrom(EndUser.class);

            } catch (Exception e) {}
            // Applets outside Android skip detection and keep the defaults, extractable and loaded
            // from path, so extraction there goes through codebaseURL.
            if (isAndroid || !isApplet) {
                // isExtractableResources is still true at this point, so on Android this yields
                // the /libs location.
                String resourcePath = GetResourcesLocation();
                String resourceName = ((String[]) GetResources().get("required"))[0];
                // On Linux amd64, for example, the probe is
                // /Libraries/Nix/64/libEUSignJavaUtils.so.
                isExtractableResources = IsResourceExistsInJar(resourcePath + "/" + resourceName);
                if (!isExtractableResources)
                    loadFromPath = false;

                // Outside Android, this falls back to the directory holding the jar. If the probe
                // file sits there, libraries load from it directly, and because
                // isExtractableResources stays false, GetInstallPath returns that directory
                // unchanged.
                if (!isExtractableResources && !isAndroid) {
                    String jarPath = GetJarLibraryPath();
                    if (jarPath != null &&
                            IsResourceExistsInFileSystem(jarPath + "/" + resourceName)) {
                        path = jarPath;
                        loadFromPath = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during detection falls back to 32-bit Windows settings.
            isWindows = true;
            isSPARC = false;
            isAIX = false;
            isHPUX = false;
            isARM = false;
            isARM64 = false;
            isX86 = true;
            isAndroid = false;
        }
    }

    /**
     * Returns true only when the file's SHA-256 equals the bytes of the classpath resource
     * /Hashes/<fileName>.hash, so that resource must hold the raw 32-byte digest. Any exception,
     * including a missing hash resource, yields false.
     */
    private static boolean CheckFileHash(String filePath, String fileName) {
        boolean result = false;
        byte[] buffer = new byte[1024];

        try {
            InputStream fileInputStream = new FileInputStream(
                    new File(filePath + "/" + fileName));

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            do {
                int n = fileInputStream.read(buffer);
                if (n == -1) {
                    break;
                }
                md.update(buffer, 0, n);
            } while (true);
            byte[] hash = md.digest();
            fileInputStream.close();

            fileInputStream = EndUserResourceExtractor.class.getResourceAsStream(
                    "/Hashes/" + fileName + ".hash");

            int offset = 0;
            byte[] hashFromFile = new byte[hash.length];
            do {
                int n = fileInputStream.read(buffer);
                if (n == -1) {
                    break;
                }
                // A hash resource longer than the 32-byte digest is rejected at once.
                if (offset + n > hashFromFile.length) {
                    fileInputStream.close();
                    return result;
                }
                System.arraycopy(buffer, 0, hashFromFile, offset, n);
                offset += n;
            } while (true);
            fileInputStream.close();

            result = Arrays.equals(hash, hashFromFile);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * True only if every required file is present. Optional files are not checked, so a directory
     * that lacks only optional files is not extracted again.
     */
    private static boolean CheckRequiredResources(String installPath) {
        String[] requiredResources = (String[]) GetResources().get("required");
        for (int i = 0; i < requiredResources.length; i++) {
            if (!IsResourceExistsInFileSystem(installPath + "/" + requiredResources[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized so that concurrent callers do not extract into the same directory at once.
     * Returns the install path whether or not anything was extracted.
     */
    public static synchronized String ExtractResources() throws Exception {
        String installPath = GetInstallPath();
        String resourcesLocation = GetResourcesLocation();
        String[] resourcesNames = GetResourcesNames();

        File installDirectory = new File(installPath);
        // Extraction runs only for in-jar resources, and only when the directory is absent or a
        // required file is missing; otherwise existing files are reused as they are.
        if (isExtractableResources &&
                (!installDirectory.exists() || !CheckRequiredResources(installPath))) {
            // mkdir creates one level only, so the parent (temp dir or path) must already exist.
            installDirectory.mkdir();
            try {
                // If the first listed file is in the jar, every name is copied from it; names
                // absent from the jar are skipped silently by WriteResourceToFile.
                if (IsResourceExistsInJar(resourcesLocation + "/" + resourcesNames[0])) {
                    for (int i = 0; i < resourcesNames.length; i++)
                        WriteResourceToFile(resourcesLocation + "/" + resourcesNames[i],
                                installPath + "/" + resourcesNames[i]);
                } else {
                    // Otherwise the platform zip is downloaded relative to codebaseURL, for
                    // example EUSignJavaLibs.Nix.64.zip on Linux amd64.
                    WriteResourcesToPath(new URL(codebaseURL, GetLibrariesZipFileName()), installPath);
                }
                // extract zip files
                for (int i = 0; i < resourcesNames.length; i++) {
                    // Listed names ending in .zip, such as cagui.bundle.zip on macOS, are unpacked
                    // into a sibling directory after copying.
                    String resourcesPath = installPath + "/" + resourcesNames[i];
                    if (resourcesPath.endsWith(".zip") && IsResourceExistsInFileSystem(resourcesPath)) {
                        UnzipFile(resourcesPath);
                    }
                }
            } catch (Exception e) {
                // On any failure the whole install directory is deleted, including files that were
                // there before, so the next call starts over; the original exception is then
                // rethrown.
                RemoveDirectory(installDirectory);
                throw e;
            }
        }

        if (preLoad) {
            // When loadFromPath is false, preloading uses the jar resource paths instead, and
            // PreLoadResource turns each path into a library name for the system search path.
            String preLoadBase = loadFromPath ? installPath : resourcesLocation;
            for (int i = 0; i < resourcesNames.length; i++) {
                PreLoadResource(preLoadBase + "/" + resourcesNames[i]);
            }
        }
        return installPath;
    }

    public static boolean GetForbidChdir() {
        return forbidChdir;
    }

    /**
     * With the default path on Linux amd64 and /tmp as the temp dir, this gives /tmp/EUSign-x64-
     * followed by the version field. When resources are not extractable, the base comes back as
     * is.
     */
    public static String GetInstallPath() {
        String installPath;

        if (path.equals("")) {
            installPath = System.getProperty("java.io.tmpdir");
        } else {
            installPath = path;
        }

        if (isExtractableResources) {
            // Avoids a doubled slash when the base already ends in '/'.
            if (installPath.charAt(installPath.length() - 1) != '/') {
                installPath += "/";
            }
            installPath += "EUSign";
            // ARM is tested before SPARC and x86, and anything else, including 64-bit ARM, gets
            // -x64-.
            if (isARM) {
                installPath += "-arm-";
            } else if (isSPARC) {
                installPath += "-sparc-";
            } else if (isX86) {
                installPath += "-x86-";
            } else {
                installPath += "-x64-";
            }
            installPath += version;
        }

        return installPath;
    }

    /**
     * Reads three properties separately, so a missing one only skips that check instead of
     * aborting detection.
     */
    private static boolean GetIsAndroidSafe() {
        boolean isAndroid = false;
        try {
            isAndroid |= System.getProperty("java.vendor").toLowerCase().indexOf("android") >= 0;
        } catch (Exception e) {}
        try {
            isAndroid |= System.getProperty("java.runtime.name").toLowerCase().indexOf("android") >= 0;
        } catch (Exception e) {}
        try {
            isAndroid |= System.getProperty("java.specification.vendor").toLowerCase().indexOf("android") >= 0;
        } catch (Exception e) {}
        return isAndroid;
    }

    /**
     * Returns the directory containing this class's code source, normally the jar, without a
     * trailing slash, or null if any step fails.
     */
    private static String GetJarLibraryPath() {
        String path;

        try {
            CodeSource codeSource = EndUserResourceExtractor.class.getProtectionDomain().getCodeSource();
            File jarFile = new File(codeSource.getLocation().toURI().getPath());
            path = jarFile.getParentFile().getPath();
            if (path.charAt(path.length() - 1) == '/') {
                path = path.substring(0, path.length() - 1);
            }
        } catch (Exception e) {
            path = null;
        }

        return path;
    }

    /**
     * Builds the download name from OS, OS variant and CPU, so it must match a bundled /Hashes
     * entry. For example, Windows x86 gives EUSignJavaLibs.Win.zip and Linux amd64 gives
     * EUSignJavaLibs.Nix.64.zip; Android gets an empty name.
     */
    private static String GetLibrariesZipFileName() {
        String result;
        if (isAndroid) {
            result = "";
        } else {
            String zipFileName = "EUSignJavaLibs";
            if (isWindows) {
                zipFileName += ".Win";
            } else if (isMacOS) {
                zipFileName += ".Mac";
            } else {
                zipFileName += ".Nix";
            }

            if (isSunOS) {
                zipFileName += ".SunOS";
            } else if (isFreeBSD) {
                zipFileName += ".FreeBSD";
            } else if (isAIX) {
                zipFileName += ".AIX";
            } else if (isHPUX) {
                zipFileName += ".HPUX";
            }

            if (isARM) {
                zipFileName += ".arm";
            } else if (isSPARC) {
                zipFileName += ".sparc";
            } else if (!isX86) {
                zipFileName += ".64";
            }
            zipFileName += ".zip";
            result = zipFileName;
        }

        return result;
    }

    public static String GetPath() {
        return path;
    }

    public static boolean GetPreLoad() {
        return preLoad;
    }

    /**
     * Windows is tested first, then macOS, then Android; every other system uses the Unix list.
     */
    private static Map GetResources() {
        return isWindows ? winResourcesNames : (isMacOS ? macResourcesNames : (isAndroid ? androidResourcesNames : nixResourcesNames));
    }

    /**
     * Builds the jar path as base folder by OS, then an optional OS-variant folder, then a CPU
     * folder. For example, Linux amd64 gives /Libraries/Nix/64 and extractable Android arm64 gives
     * /libs/arm64-v8a.
     */
    private static String GetResourcesLocation() {
        String resourcesLocation;
        if (isWindows) {
            resourcesLocation = "/Libraries/Win";
        } else if (isMacOS) {
            resourcesLocation = "/Libraries/Mac";
        } else if (isAndroid) {
            // After the initializer has set isExtractableResources false, later calls on Android
            // use /lib instead.
            if (isExtractableResources) {
                resourcesLocation = "/libs";
            } else {
                resourcesLocation = "/lib";
            }
        } else {
            resourcesLocation = "/Libraries/Nix";
        }

        if (isSunOS) {
            resourcesLocation += "/SunOS";
        } else if (isFreeBSD) {
            resourcesLocation += "/FreeBSD";
        } else if (isAIX) {
            resourcesLocation += "/AIX";
        } else if (isHPUX) {
            resourcesLocation += "/HPUX";
        }

        if (isAndroid) {
            if (isARM) {
                // 32-bit ARM prefers the armeabi-v7a folder when it holds the probe library, and
                // falls back to armeabi otherwise.
                String resourceName = ((String[]) GetResources().get("required"))[0];
                if (IsResourceExistsInJar(resourcesLocation + "/armeabi-v7a/" + resourceName)) {
                    resourcesLocation += "/armeabi-v7a";
                } else {
                    resourcesLocation += "/armeabi";
                }
            } else if (isARM64) {
                resourcesLocation += "/arm64-v8a";
            } else if (isX86) {
                resourcesLocation += "/x86";
            } else {
                resourcesLocation += "/x86_64";
            }
        } else if (isARM) {
            resourcesLocation += "/arm";
        } else if (isSPARC) {
            resourcesLocation += "/sparc";
        } else if (!isX86) {
            resourcesLocation += "/64";
        }

        return resourcesLocation;
    }

    /**
     * Required names come first, so index 0 is the probe library and required files are written
     * and preloaded before optional ones.
     */
    private static String[] GetResourcesNames() {
        Map resources = GetResources();
        String[] required = (String[])resources.get("required");
        String[] optional = (String[])resources.get("optional");
        String[] result = new String[required.length + optional.length];
        System.arraycopy(required, 0, result, 0, required.length);
        System.arraycopy(optional, 0, result, required.length, optional.length);
        return result;
    }

    /**
     * Returns null when the settings resource is not on the classpath.
     */
    public static InputStream GetSettingsFile(String fileName) {
        InputStream stream = null;
        try {
            stream = EndUserResourceExtractor.class.getResourceAsStream("/Settings/" + fileName);
        } catch (Exception e) {}

        return stream;
    }

    public static boolean IsExtractableResources() {
        return isExtractableResources;
    }

    private static boolean IsResourceExistsInFileSystem(String resourceName) {
        File resourceFile = new File(resourceName);
        return resourceFile.exists();
    }

    /**
     * Opens and immediately closes the stream only to test presence on the classpath.
     */
    private static boolean IsResourceExistsInJar(String resourceName) {
        InputStream resourceStream = EndUserResourceExtractor.class.getResourceAsStream(resourceName);
        if (resourceStream != null) try { resourceStream.close(); } catch (IOException e) {}
        return resourceStream != null;
    }

    public static boolean IsWindows() {
        return isWindows;
    }

    /**
     * For example, EUSignJava on Linux becomes <install path>/libEUSignJava.so; without
     * loadFromPath, the name is resolved through java.library.path.
     */
    public static void LoadLibrary(String libraryName) {
        if (loadFromPath) {
            String libPath = GetInstallPath() + "/" + MapLibraryName(libraryName);
            System.load(libPath);
        } else {
            System.loadLibrary(libraryName);
        }
    }

    public static String MapLibraryName(String fileName) {
        // macOS, AIX and Android get an explicit lib<name> file name with .dylib or .so; other
        // systems use System.mapLibraryName.
        return isMacOS ? "lib" + fileName + ".dylib" : (isAIX ? "lib" + fileName + ".so" : (isAndroid ? "lib" + fileName + ".so" : System.mapLibraryName(fileName)));
    }

    /**
     * Only existing paths containing .dll, .so or .dylib are loaded; .cap and .ini files are
     * skipped.
     */
    private static void PreLoadResource(String filePath) throws Exception {
        if ((loadFromPath ? IsResourceExistsInFileSystem(filePath) : IsResourceExistsInJar(filePath)) &&
                (filePath.indexOf(".dll") >= 0 ||
                filePath.indexOf(".so") >= 0 ||
                filePath.indexOf(".dylib") >= 0)) {
            if (loadFromPath) {
                System.load(filePath);
            } else {
                // Strips the folder, the last extension and any lib prefix, so
                // /Libraries/Nix/64/libosi.so becomes osi.
                String libraryName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
                if (libraryName.startsWith("lib")) {
                    libraryName = libraryName.substring(3);
                }
                System.loadLibrary(libraryName);
            }

            // On non-Windows systems, loading the utils library moves the working directory to the
            // install path unless forbidChdir is set. That library is first in the required list,
            // so this happens before the others load; failures are ignored.
            if (!isWindows && !forbidChdir &&
                    ((isMacOS && filePath.indexOf("libEUSignJavaUtils.dylib") >= 0) ||
                    filePath.indexOf("libEUSignJavaUtils.so") >= 0)) {
                try {
                    EndUserLibraryUtils libraryUtils = new EndUserLibraryUtils();
                    libraryUtils.SetCurrentDirectory(GetInstallPath());
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Deletes depth-first, since a directory can only be removed once empty; any failed delete
     * stops the walk with FileNotFoundException.
     */
    private static void RemoveDirectory(File file) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
                RemoveDirectory(files[i]);
        }
        if (!file.delete())
            throw new FileNotFoundException();
    }

    public static void SetForbidChdir(boolean forbidChdir) {
        EndUserResourceExtractor.forbidChdir = forbidChdir;
    }

    /**
     * Overrides the jar directory the initializer may have chosen, but only affects later calls.
     */
    public static void SetPath(String path) {
        EndUserResourceExtractor.path = path;
    }

    public static void SetPreLoad(boolean preLoad) {
        EndUserResourceExtractor.preLoad = preLoad;
    }

    /**
     * Always false on Windows; on other systems any failure in the native call is reported as
     * false.
     */
    public static boolean SetUSBDevice(int fd, byte[] descriptors) {
        boolean success = false;
        if (!isWindows) {
            try {
                EndUserLibraryUtils libraryUtils = new EndUserLibraryUtils();
                success = libraryUtils.SetUSBDevice(fd, descriptors);
            } catch (Exception e) {}
        }
        return success;
    }

    /**
     * Unpacks into a directory named after the archive minus its last four characters, for example
     * cagui.bundle.zip into cagui.bundle.
     */
    public static void UnzipFile(String zipFile) throws Exception {
        byte[] buffer = new byte[1024];

        File file = new File(zipFile);

        ZipFile zip = new ZipFile(file);

        String newPath = zipFile.substring(0, zipFile.length() - 4);

        File directory = new File(newPath);
        directory.mkdir();

        Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

        while (zipFileEntries.hasMoreElements()) {
            ZipEntry zipEntry = zipFileEntries.nextElement();
            File destinationFile = new File(newPath, zipEntry.getName());
            // Rejects any entry whose canonical path leaves the target directory, such as one
            // containing ../, before anything is written for it.
            if (!destinationFile.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                throw new SecurityException();
            }
            if (zipEntry.isDirectory()) {
                // mkdir makes one level only, so a directory entry's parent must exist before it
                // is reached.
                destinationFile.mkdir();
                continue;
            }
            BufferedInputStream inputStream = new BufferedInputStream(zip.getInputStream(zipEntry));
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile), buffer.length);
            int n;
            while ((n = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            outputStream.close();
            inputStream.close();
        }
        zip.close();
    }

    /**
     * A missing classpath resource is skipped without error and leaves no file.
     */
    private static void WriteResourceToFile(String resourceName, String fileName) throws Exception {
        byte[] buffer = new byte[1024];

        InputStream resourceStream = EndUserResourceExtractor.class.getResourceAsStream(resourceName);
        if (resourceStream != null) {
            File outputFile = new File(fileName);
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            while (true) {
                int n = resourceStream.read(buffer);
                if (n == -1) {
                    break;
                }
                outputStream.write(buffer, 0, n);
            }
            outputStream.close();
            resourceStream.close();
        }
    }

    /**
     * Copies the URL stream to the file, overwriting any existing file with that name.
     */
    private static void WriteResourceToFile(URL resourceURL, String fileName) throws Exception {
        byte[] buffer = new byte[1024];

        InputStream resourceStream = resourceURL.openStream();

        File outputFile = new File(fileName);
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
        while (true) {
            int n = resourceStream.read(buffer);
            if (n == -1) {
                break;
            }
            outputStream.write(buffer, 0, n);
        }
        outputStream.close();
        resourceStream.close();
    }

    /**
     * Saves the downloaded zip into extractPath and checks its SHA-256 against the bundled hash. A
     * mismatch throws IOException before any entry is unpacked. Entries go directly under
     * extractPath, and the zip itself is left there.
     */
    private static void WriteResourcesToPath(URL resourceURL, String extractPath) throws Exception {
        String zipFileName = extractPath + "/" + GetLibrariesZipFileName();
        WriteResourceToFile(resourceURL, zipFileName);

        byte[] buffer = new byte[1024];

        if (!CheckFileHash(extractPath, GetLibrariesZipFileName())) {
            throw new IOException();
        }

        InputStream fileInputStream = new FileInputStream(new File(zipFileName));
        ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        while (zipEntry != null) {
            String fileName = zipEntry.getName();
            File newFile = new File(extractPath + "/" + fileName);
            // Same escape check as in UnzipFile; an entry outside extractPath throws
            // SecurityException, and ExtractResources then removes the directory.
            if (!newFile.getCanonicalPath().startsWith(new File(extractPath).getCanonicalPath() + File.separator)) {
                throw new SecurityException();
            }
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(newFile));
            while (true) {
                int n = zipInputStream.read(buffer);
                if (n == -1) {
                    break;
                }
                outputStream.write(buffer, 0, n);
            }
            outputStream.close();
            zipInputStream.closeEntry();
            zipEntry = zipInputStream.getNextEntry();
        }
        zipInputStream.close();
    }
}
