package com.brasavia.naaccrprep.gui;

import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for launching processes of the application.
 */
public class ProcessLauncher {

    /**
     * Key passed on the command line to the launched process.
     */
    public static String STARTUP_KEY = "^Zt88pDriHMRaaQw^Zt84*5BsKRCOeK_pEvF";

    private int _exitCode = 0;

    private StringWriter _inputs;

    private StringWriter _errors;

    /**
     * Starts MainFrame in a new JVM with the memory settings below, then blocks until that process
     * exits. Its stdout and stderr are collected.
     */
    public ProcessLauncher(List<String> filesToOpen) throws Exception {
        // Java executable
        String jre = System.getProperty("java.home");
        if (jre == null)
            throw new IllegalStateException("java.home");
        String os = System.getProperty("os.name");
        if (os == null)
            throw new IllegalStateException("os.name");
        // The executable name and path separator depend on the OS name reported by the JVM.
        File exe = StringUtils.startsWithIgnoreCase(os, "windows") ? new File(jre, "bin\\java.exe") : new File(jre, "bin/java");
        if (!exe.isFile())
            throw new FileNotFoundException(exe.toString());

        // Our own executable jar
        File cp = new File(MainFrame.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        // The code-source path can arrive URL-encoded, with a space as %20, so it is decoded
        // before use on the command line.
        String classPath = URLDecoder.decode(cp.toString(), StandardCharsets.UTF_8);

        // Create call to java executable
        List<String> params = new ArrayList<>();
        params.add(exe.toString());
        int xmx = getXmxParameter();
        params.add("-Xms256m");
        params.add("-Xmx" + xmx + "m");
        params.add("-cp");
        params.add(classPath);
        params.add(MainFrame.class.getName());
        // The key goes before the files, so the files always follow it in the argument list.
        params.add(STARTUP_KEY);
        params.addAll(filesToOpen);

        // Launch the process
        _inputs = new StringWriter();
        _errors = new StringWriter();
        ProcessBuilder pb = new ProcessBuilder(params);
        Process process = pb.start();

        // Pipe streams
        StreamReader inputReader = new StreamReader(process.getInputStream(), new PrintWriter(_inputs, true));
        StreamReader errorReader = new StreamReader(process.getErrorStream(), new PrintWriter(_errors, true));
        inputReader.start();
        errorReader.start();

        // Sync with process
        _exitCode = process.waitFor();

        // wait for all output
        inputReader.join();
        errorReader.join();
    }

    public String getErrors() {
        return _errors.toString();
    }

    public int getExitCode() {
        return _exitCode;
    }

    /**
     * @return a good value for the -Xmx parameter (in MB), based on the amount of free physical memory
     * of the machine
     */
    public static int getXmxParameter() {
        OperatingSystemMXBean bean = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        long availableMemory = bean.getFreePhysicalMemorySize();

        // use 80% of the free physical memory
        double memory = availableMemory / 1024.0 / 1024 / 1024 * 0.8;

        // but we want at least 2 GB or more
        memory = Math.max(2, memory);

        // no more than 8GB
        memory = Math.min(8, memory);

        return (int)(memory * 1024);
    }

    /**
     * Copies a stream line by line into the writer until end of stream. Read errors are printed,
     * not rethrown.
     */
    static class StreamReader extends Thread {

        // a thread to pipe streams

        private InputStream _stream;

        private PrintWriter _writer;

        public StreamReader(InputStream stream, PrintWriter writer) {
            _stream = stream;
            _writer = writer;
        }

        @Override
        public void run() {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(_stream));
                String line;
                while ((line = br.readLine()) != null)
                    _writer.println(line);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (br != null)
                        br.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
